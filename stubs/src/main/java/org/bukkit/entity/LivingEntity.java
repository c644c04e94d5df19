// Stand-in for Bukkit's LivingEntity: health, potion effects, equipment, eyes and death with drops.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.Vector;

/**
 * Keeps health, potion effects and equipment in memory. Potion effects count down in tick but
 * change nothing about the entity.
 */
public class LivingEntity extends Entity implements Damageable {
    private double health = 20;
    private double maxHealth = 20;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final PlayerInventory gear = new PlayerInventory(null);
    private final Map<Integer, Float> dropChances = new HashMap<>();
    private Entity leashHolder;
    private boolean canPickupItems;

    public LivingEntity(Location location) {
        super(location);
    }

    /** The inventory whose armour and held slots are the entity's equipment. */
    protected PlayerInventory gear() {
        return gear;
    }

    @Override
    public double getHealth() {
        return health;
    }

    /** At 0 the entity dies, as in the game. */
    @Override
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + " (" + health + ")");
        }
        this.health = health;
        if (health <= 0 && !isDead()) {
            die();
        }
    }

    @Override
    public double getMaxHealth() {
        return maxHealth;
    }

    @Override
    public void setMaxHealth(double health) {
        // Unlike Bukkit, which rejects a maximum of zero or less, any value is accepted here.
        maxHealth = health;
        this.health = Math.min(this.health, health);
    }

    @Override
    public void damage(double amount) {
        hurt(new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, amount));
    }

    @Override
    public void damage(double amount, Entity source) {
        hurt(new EntityDamageByEntityEvent(source, this, EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount));
    }

    private void hurt(EntityDamageEvent event) {
        getServer().getPluginManager().callEvent(event);
        if (!event.isCancelled() && !isDead()) {
            setHealth(Math.max(0, health - event.getDamage()));
        }
    }

    /** Host: the death the game runs when health reaches 0; worn or held items drop by their chance (default 0). */
    protected void die() {
        List<ItemStack> drops = new ArrayList<>();
        for (Map.Entry<Integer, Float> chance : dropChances.entrySet()) {
            ItemStack item = gear().getItem(chance.getKey());
            if (item != null && item.getType() != Material.AIR && Math.random() < chance.getValue()) {
                drops.add(item);
            }
        }
        EntityDeathEvent event = new EntityDeathEvent(this, drops);
        getServer().getPluginManager().callEvent(event);
        for (ItemStack drop : event.getDrops()) {
            getWorld().dropItemNaturally(getLocation(), drop);
        }
        remove();
    }

    public boolean addPotionEffect(PotionEffect effect) {
        return addPotionEffect(effect, false);
    }

    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        PotionEffect old = effects.get(effect.getType());
        // Bukkit refuses a second effect of a type it already has unless forced; this stub
        // replaces it when the new one is stronger, or as strong and at least as long.
        if (old != null && !force && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && old.getDuration() > effect.getDuration())) {
            return false;
        }
        effects.put(effect.getType(), effect);
        return true;
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    @Override
    public void tick() {
        super.tick();
        for (PotionEffect effect : new ArrayList<>(effects.values())) {
            if (effect.getDuration() <= 1) {
                effects.remove(effect.getType());
            } else {
                effects.put(effect.getType(), new PotionEffect(effect.getType(), effect.getDuration() - 1,
                    effect.getAmplifier(), effect.isAmbient()));
            }
        }
    }

    public EntityEquipment getEquipment() {
        return new EntityEquipment(this, gear(), dropChances);
    }

    public double getEyeHeight() {
        // Fixed at a player's height for every living entity, where Bukkit gives each kind its
        // own.
        return 1.62;
    }

    public Location getEyeLocation() {
        return getLocation().add(0, getEyeHeight(), 0);
    }

    /** The first block along the look direction that is not transparent (AIR when none is given). */
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        BlockIterator blocks = new BlockIterator(this, maxDistance);
        Block last = null;
        while (blocks.hasNext()) {
            last = blocks.next();
            boolean see = transparent == null ? last.getType() == Material.AIR : transparent.contains(last.getType());
            if (!see) {
                break;
            }
        }
        return last;
    }

    public boolean hasLineOfSight(Entity other) {
        Location from = getEyeLocation();
        Location to = other instanceof LivingEntity ? ((LivingEntity) other).getEyeLocation() : other.getLocation();
        if (from.getWorld() != to.getWorld()) {
            return false;
        }
        Vector step = to.toVector().subtract(from.toVector());
        double length = step.length();
        if (length == 0) {
            return true;
        }
        step.multiply(0.25 / length);
        Location at = from.clone();
        for (double d = 0; d < length; d += 0.25) {
            if (at.getBlock().getType().isSolid()) {
                return false;
            }
            at.add(step);
        }
        return true;
    }

    /** Spawns the projectile at the eyes, flying where the entity looks, and fires ProjectileLaunchEvent. */
    public <T extends Projectile> T launchProjectile(Class<T> kind) {
        T projectile = getWorld().spawn(getEyeLocation(), kind);
        projectile.setShooter(this);
        projectile.setVelocity(getLocation().getDirection().multiply(1.5));
        ProjectileLaunchEvent event = new ProjectileLaunchEvent(projectile);
        getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            projectile.remove();
        }
        return projectile;
    }

    public Arrow shootArrow() {
        return launchProjectile(Arrow.class);
    }

    public Entity getLeashHolder() {
        return leashHolder;
    }

    public boolean setLeashHolder(Entity holder) {
        // Bukkit returns false for entities that cannot be leashed; here every holder is accepted.
        leashHolder = holder;
        return true;
    }

    public void setCanPickupItems(boolean pickup) {
        canPickupItems = pickup;
    }
}
