// Stand-in for a Bukkit world: a block store over a flat ground, its entities, weather, and a record of effects.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import java.util.Random;

import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class World {
    private final Server server;
    private final String name;
    private final UUID uid = UUID.randomUUID();
    private final Map<String, Block> blocks = new HashMap<>();
    private final Map<String, Chunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<String> recorded = new ArrayList<>();
    private final Map<String, String> gameRules = new HashMap<>();
    private boolean storm;
    private Location spawn;

    World(Server server, String name) {
        this.server = server;
        this.name = name;
        this.spawn = new Location(this, 0.5, 64, 0.5);
        gameRules.put("keepInventory", "false");
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    public Server getServer() {
        return server;
    }

    public Block getBlockAt(int x, int y, int z) {
        // Unlike a real world, whose blocks come from its generator, an unvisited position becomes
        // flat ground here: air above y 63, grass at 63, bedrock at 0, and stone at every other
        // height, negative ones included.
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(this, x, y, z,
            y > 63 ? Material.AIR : y == 63 ? Material.GRASS : y == 0 ? Material.BEDROCK : Material.STONE));
    }

    public Block getBlockAt(Location l) {
        return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ());
    }

    public int getHighestBlockYAt(int x, int z) {
        for (int y = getMaxHeight() - 1; y > 0; y--) {
            if (getBlockAt(x, y, z).getType() != Material.AIR) {
                return y + 1;
            }
        }
        return 0;
    }

    public int getHighestBlockYAt(Location l) {
        return getHighestBlockYAt(l.getBlockX(), l.getBlockZ());
    }

    public Block getHighestBlockAt(int x, int z) {
        return getBlockAt(x, getHighestBlockYAt(x, z), z);
    }

    public Block getHighestBlockAt(Location l) {
        return getHighestBlockAt(l.getBlockX(), l.getBlockZ());
    }

    public int getMaxHeight() {
        return 256;
    }

    public Chunk getChunkAt(Location l) {
        return getChunkAt(l.getBlockX() >> 4, l.getBlockZ() >> 4);
    }

    /** Host: loads a chunk that is not loaded yet, firing ChunkLoadEvent. */
    public void loadChunk(int x, int z) {
        if (!chunks.containsKey(x + "," + z)) {
            server.getPluginManager().callEvent(new ChunkLoadEvent(getChunkAt(x, z), false));
        }
    }

    public Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(x + "," + z, k -> new Chunk(this, x, z));
    }

    public Location getSpawnLocation() {
        return spawn.clone();
    }

    public boolean hasStorm() {
        return storm;
    }

    /** Fires WeatherChangeEvent; a cancelled event leaves the weather as it is. */
    public void setStorm(boolean storm) {
        WeatherChangeEvent event = new WeatherChangeEvent(this, storm);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            this.storm = storm;
        }
    }

    public String getGameRuleValue(String rule) {
        return gameRules.get(rule);
    }

    public boolean setGameRuleValue(String rule, String value) {
        // Any rule name and value are stored and true is returned, where Bukkit returns false for
        // a rule the game does not know; only keepInventory has a value from the start, so other
        // rules read as null until set.
        gameRules.put(rule, value);
        return true;
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public <T extends Entity> List<T> getEntitiesByClass(Class<T> kind) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (kind.isInstance(entity)) {
                found.add(kind.cast(entity));
            }
        }
        return found;
    }

    /** Host: puts an entity in this world. */
    public void addEntity(Entity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }

    /** Host: takes an entity out of this world. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** Creates the entity; a living one fires CreatureSpawnEvent (cancelled: it is not spawned). */
    public Entity spawnEntity(Location l, EntityType type) {
        Entity entity = Entity.create(type.getEntityClass(), l.clone());
        entity.setType(type);
        return add(entity);
    }

    public <T extends Entity> T spawn(Location l, Class<T> kind) {
        return add(Entity.create(kind, l.clone()));
    }

    private <T extends Entity> T add(T entity) {
        entities.add(entity);
        if (entity instanceof LivingEntity && !(entity instanceof Player)) {
            CreatureSpawnEvent event = new CreatureSpawnEvent((LivingEntity) entity,
                CreatureSpawnEvent.SpawnReason.CUSTOM);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                entity.remove();
            }
        }
        return entity;
    }

    public FallingBlock spawnFallingBlock(Location l, Material material, byte data) {
        FallingBlock block = spawn(l, FallingBlock.class);
        // The data byte is ignored here; Bukkit gives it to the falling block.
        block.setMaterial(material);
        return block;
    }

    public FallingBlock spawnFallingBlock(Location l, int blockId, byte data) {
        return spawnFallingBlock(l, Material.getMaterial(blockId), data);
    }

    /** A tree grows only on dirt or grass; recorded as "tree TREE x,y,z" (its blocks are not placed). */
    public boolean generateTree(Location l, TreeType type) {
        Material ground = l.getBlock().getRelative(0, -1, 0).getType();
        if (ground != Material.GRASS && ground != Material.DIRT) {
            return false;
        }
        recorded.add("tree " + type + " " + l.getBlockX() + "," + l.getBlockY() + "," + l.getBlockZ());
        return true;
    }

    public LivingEntity spawnCreature(Location l, EntityType type) {
        return (LivingEntity) spawnEntity(l, type);
    }

    /** An arrow flying along the direction at the speed, turned by a random spread as in the game. */
    public Arrow spawnArrow(Location l, Vector direction, float speed, float spread) {
        Random random = new Random();
        Vector v = direction.clone().normalize();
        v.add(new Vector(random.nextGaussian(), random.nextGaussian(), random.nextGaussian()).multiply(0.0075 * spread));
        Arrow arrow = spawn(l, Arrow.class);
        arrow.setVelocity(v.multiply(speed));
        return arrow;
    }

    public Item dropItem(Location l, ItemStack stack) {
        Item item = spawn(l, Item.class);
        item.setItemStack(stack);
        return item;
    }

    public Item dropItemNaturally(Location l, ItemStack stack) {
        // Drops at the exact location given; Bukkit's dropItemNaturally shifts the item by a small
        // random offset.
        return dropItem(l, stack);
    }

    /** Host: one tick of each entity's own clock. */
    public void tick() {
        for (Entity entity : getEntities()) {
            entity.tick();
        }
    }

    /** Effects nothing renders: sounds, particles, lightning, explosions, as lines like "sound GHAST_MOAN". */
    public List<String> getRecorded() {
        return recorded;
    }

    public void playSound(Location l, Sound sound, float volume, float pitch) {
        recorded.add("sound " + sound);
    }

    public void spawnParticle(Particle particle, Location l, int count, double offsetX, double offsetY, double offsetZ,
            double extra) {
        recorded.add("particle " + particle);
    }

    public boolean createExplosion(Location l, float power) {
        // Neither explosion overload breaks blocks, sets fire or hurts entities here, unlike
        // Bukkit; the effect is only recorded and true is returned.
        recorded.add("explosion " + power);
        return true;
    }

    public boolean createExplosion(double x, double y, double z, float power, boolean fire, boolean breakBlocks) {
        recorded.add("explosion " + power);
        return true;
    }

    public Entity strikeLightning(Location l) {
        recorded.add("lightning " + l.getBlockX() + "," + l.getBlockY() + "," + l.getBlockZ());
        // Returns null where Bukkit returns the lightning entity it spawned, and no entity is
        // added to the world.
        return null;
    }

    @Override
    public String toString() {
        return "World{name=" + name + "}";
    }
}
