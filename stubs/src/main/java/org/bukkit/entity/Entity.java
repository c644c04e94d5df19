// Stand-in for Bukkit's Entity: something in a world with a place, a velocity, fire ticks and metadata.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.metadata.Metadatable;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

/**
 * Keeps an entity's place, velocity, fire ticks and metadata in memory, and fire ticks only fall
 * when the host calls tick. Unlike Bukkit, teleport succeeds even for a dead entity, and
 * isOnGround only checks whether the block just below the feet is solid.
 */
public class Entity implements Metadatable {
    private static int nextId = 1;
    private final int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private EntityType type;
    protected Location location;
    private Vector velocity = new Vector();
    private int fireTicks;
    private boolean dead;
    private final Map<String, List<MetadataValue>> metadata = new LinkedHashMap<>();

    public Entity(Location location) {
        this.location = location;
    }

    /** Host: creates an entity of a stand-in class at a place (not yet in the world). */
    public static <T extends Entity> T create(Class<T> kind, Location location) {
        try {
            T entity = kind.getConstructor(Location.class).newInstance(location);
            ((Entity) entity).type = EntityType.fromClass(kind);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot spawn " + kind, e);
        }
    }

    /** Host: which type a generic stand-in class was spawned as. */
    public void setType(EntityType type) {
        this.type = type;
    }

    protected void setUniqueId(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public EntityType getType() {
        return type;
    }

    public Server getServer() {
        return location.getWorld().getServer();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    /**
     * Bukkit returns a null argument unchanged; here a null target throws NullPointerException.
     */
    public Location getLocation(Location into) {
        into.setWorld(location.getWorld());
        into.setX(location.getX());
        into.setY(location.getY());
        into.setZ(location.getZ());
        into.setYaw(location.getYaw());
        into.setPitch(location.getPitch());
        return into;
    }

    /** Moves the entity, from one world's list to the other's when the world changes. */
    public boolean teleport(Location to) {
        if (to.getWorld() != location.getWorld()) {
            location.getWorld().removeEntity(this);
            to.getWorld().addEntity(this);
        }
        location = to.clone();
        return true;
    }

    public boolean teleport(Entity to) {
        return teleport(to.getLocation());
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    public boolean isOnGround() {
        return location.clone().subtract(0, 0.01, 0).getBlock().getType().isSolid();
    }

    public boolean isDead() {
        return dead;
    }

    public boolean isValid() {
        return !dead;
    }

    protected void setDead(boolean dead) {
        this.dead = dead;
    }

    public void remove() {
        dead = true;
        location.getWorld().removeEntity(this);
    }

    /** The other entities of this world within the box around this one. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> near = new ArrayList<>();
        for (Entity other : location.getWorld().getEntities()) {
            Location l = other.location;
            if (other != this && Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y
                    && Math.abs(l.getZ() - location.getZ()) <= z) {
                near.add(other);
            }
        }
        return near;
    }

    /** Host: one tick of the entity's own clock. */
    public void tick() {
        if (fireTicks > 0) {
            fireTicks--;
        }
    }

    @Override
    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    @Override
    public List<MetadataValue> getMetadata(String key) {
        return new ArrayList<>(metadata.getOrDefault(key, new ArrayList<>()));
    }

    @Override
    public boolean hasMetadata(String key) {
        return !metadata.getOrDefault(key, new ArrayList<>()).isEmpty();
    }

    @Override
    public void removeMetadata(String key, Plugin owner) {
        List<MetadataValue> values = metadata.get(key);
        if (values != null) {
            values.removeIf(v -> v.getOwningPlugin() == owner);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + id;
    }
}
