// Stand-in for Bukkit's ItemStack: type, amount, durability and meta (name, lore, enchantments and kind).
package org.bukkit.inventory;

import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short durability) {
        this.type = type;
        this.amount = amount;
        this.durability = durability;
    }

    /**
     * The data byte is dropped here; Bukkit keeps it as the stack's MaterialData.
     */
    public ItemStack(Material type, int amount, short durability, Byte data) {
        this(type, amount, durability);
    }

    public ItemStack(int id) {
        this(Material.getMaterial(id));
    }

    public ItemStack(int id, int amount) {
        this(Material.getMaterial(id), amount);
    }

    public ItemStack(int id, int amount, short durability) {
        this(Material.getMaterial(id), amount, durability);
    }

    public ItemStack(ItemStack other) {
        this(other.type, other.amount, other.durability);
        this.meta = other.meta == null ? null : other.meta.clone();
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public int getTypeId() {
        return type.getId();
    }

    public void setTypeId(int id) {
        this.type = Material.getMaterial(id);
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return durability;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    public MaterialData getData() {
        return new MaterialData(type, (byte) durability);
    }

    public void setData(MaterialData data) {
        if (data != null) {
            durability = data.getData();
        }
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** A copy of the meta, of the kind the material has. */
    public ItemMeta getItemMeta() {
        // This gives a plain meta even for AIR, where Bukkit's item factory gives null.
        return meta == null ? ItemMeta.forMaterial(type) : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        // Any kind of meta is kept and true is returned; Bukkit returns false for meta that does
        // not apply to the material.
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return getItemMeta().getEnchants();
    }

    public boolean containsEnchantment(Enchantment enchantment) {
        return getEnchantments().containsKey(enchantment);
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        Integer level = getEnchantments().get(enchantment);
        return level == null ? 0 : level;
    }

    public void addEnchantment(Enchantment enchantment, int level) {
        // No checks are made here; Bukkit throws IllegalArgumentException for a level out of range
        // or an enchantment the item cannot take.
        addUnsafeEnchantment(enchantment, level);
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        ItemMeta m = getItemMeta();
        m.addEnchant(enchantment, level, true);
        setItemMeta(m);
    }

    /** Equal but for the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && other.durability == durability
            && getItemMeta().equals(other.getItemMeta());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack && ((ItemStack) o).amount == amount && isSimilar((ItemStack) o);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, durability);
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(this);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (durability != 0 ? ", " + durability : "")
            + (meta != null ? ", " + meta : "") + "}";
    }
}
