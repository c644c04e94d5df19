// Stand-in for Bukkit's EntityEquipment: the armour and held item of a living entity.
package org.bukkit.inventory;

import org.bukkit.entity.Entity;

public class EntityEquipment {
    private final Entity holder;
    private final PlayerInventory gear;

    public EntityEquipment(Entity holder, PlayerInventory gear) {
        this.holder = holder;
        this.gear = gear;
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
        return gear.getHelmet();
    }

    public void setHelmet(ItemStack item) {
        gear.setHelmet(item);
    }

    public ItemStack getChestplate() {
        return gear.getChestplate();
    }

    public void setChestplate(ItemStack item) {
        gear.setChestplate(item);
    }

    public ItemStack getLeggings() {
        return gear.getLeggings();
    }

    public void setLeggings(ItemStack item) {
        gear.setLeggings(item);
    }

    public ItemStack getBoots() {
        return gear.getBoots();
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

    public void setHelmetDropChance(float chance) {
    }

    public void setChestplateDropChance(float chance) {
    }

    public void setItemInHandDropChance(float chance) {
    }
}
