// Stand-in for Bukkit's EntityEquipment: the armour and held item of a living entity (AIR when empty), with drop chances.
package org.bukkit.inventory;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Entity;

public class EntityEquipment {
    private final Entity holder;
    private final PlayerInventory gear;
    private final Map<Integer, Float> dropChances;

    /** dropChances: the holder's chance of dropping each gear slot at death. */
    public EntityEquipment(Entity holder, PlayerInventory gear, Map<Integer, Float> dropChances) {
        this.holder = holder;
        this.gear = gear;
        this.dropChances = dropChances;
    }

    private static ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public Entity getHolder() {
        return holder;
    }

    public ItemStack getItemInHand() {
        return gear.getItemInHand();
    }

    public void setItemInHand(ItemStack item) {
        gear.setItemInHand(item);
    }

    public ItemStack getHelmet() {
        return orAir(gear.getHelmet());
    }

    public void setHelmet(ItemStack item) {
        gear.setHelmet(item);
    }

    public ItemStack getChestplate() {
        return orAir(gear.getChestplate());
    }

    public void setChestplate(ItemStack item) {
        gear.setChestplate(item);
    }

    public ItemStack getLeggings() {
        return orAir(gear.getLeggings());
    }

    public void setLeggings(ItemStack item) {
        gear.setLeggings(item);
    }

    public ItemStack getBoots() {
        return orAir(gear.getBoots());
    }

    public void setBoots(ItemStack item) {
        gear.setBoots(item);
    }

    public ItemStack[] getArmorContents() {
        return gear.getArmorContents();
    }

    public void setArmorContents(ItemStack[] items) {
        gear.setArmorContents(items);
    }

    public void clear() {
        gear.clear();
    }

    /**
     * Any holder is accepted here; CraftBukkit refuses to set drop chances on a player's
     * equipment.
     */
    public void setHelmetDropChance(float chance) {
        dropChances.put(39, chance);
    }

    public void setChestplateDropChance(float chance) {
        dropChances.put(38, chance);
    }

    public void setItemInHandDropChance(float chance) {
        dropChances.put(gear.getHeldItemSlot(), chance);
    }
}
