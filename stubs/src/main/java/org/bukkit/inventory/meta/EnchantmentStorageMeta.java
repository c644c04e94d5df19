// Stand-in for Bukkit's EnchantmentStorageMeta: the enchantments an enchanted book stores.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class EnchantmentStorageMeta extends ItemMeta {
    private Map<Enchantment, Integer> stored = new LinkedHashMap<>();

    public Map<Enchantment, Integer> getStoredEnchants() {
        return new LinkedHashMap<>(stored);
    }

    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // This ignores the flag and returns true; Bukkit returns false for an unchanged level or,
        // unflagged, an out-of-range one.
        stored.put(enchantment, level);
        return true;
    }

    @Override
    public EnchantmentStorageMeta clone() {
        EnchantmentStorageMeta copy = (EnchantmentStorageMeta) super.clone();
        copy.stored = new LinkedHashMap<>(stored);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && stored.equals(((EnchantmentStorageMeta) o).stored);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
