// Stand-in for Bukkit's Enchantment: each enchantment with its legacy id and maximum level.
package org.bukkit.enchantments;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers each constant in a list from its constructor, so ALL must be declared first; values
 * and getByName scan that list in declaration order. Unlike Bukkit, the maximum level is stored
 * but has no getMaxLevel to read it.
 */
public class Enchantment {
    private static final List<Enchantment> ALL = new ArrayList<>();
    public static final Enchantment PROTECTION_ENVIRONMENTAL = new Enchantment("PROTECTION_ENVIRONMENTAL", 0, 4);
    public static final Enchantment PROTECTION_FIRE = new Enchantment("PROTECTION_FIRE", 1, 4);
    public static final Enchantment PROTECTION_FALL = new Enchantment("PROTECTION_FALL", 2, 4);
    public static final Enchantment PROTECTION_EXPLOSIONS = new Enchantment("PROTECTION_EXPLOSIONS", 3, 4);
    public static final Enchantment PROTECTION_PROJECTILE = new Enchantment("PROTECTION_PROJECTILE", 4, 4);
    public static final Enchantment OXYGEN = new Enchantment("OXYGEN", 5, 3);
    public static final Enchantment WATER_WORKER = new Enchantment("WATER_WORKER", 6, 1);
    public static final Enchantment THORNS = new Enchantment("THORNS", 7, 3);
    public static final Enchantment DEPTH_STRIDER = new Enchantment("DEPTH_STRIDER", 8, 3);
    public static final Enchantment DAMAGE_ALL = new Enchantment("DAMAGE_ALL", 16, 5);
    public static final Enchantment DAMAGE_UNDEAD = new Enchantment("DAMAGE_UNDEAD", 17, 5);
    public static final Enchantment DAMAGE_ARTHROPODS = new Enchantment("DAMAGE_ARTHROPODS", 18, 5);
    public static final Enchantment KNOCKBACK = new Enchantment("KNOCKBACK", 19, 2);
    public static final Enchantment FIRE_ASPECT = new Enchantment("FIRE_ASPECT", 20, 2);
    public static final Enchantment LOOT_BONUS_MOBS = new Enchantment("LOOT_BONUS_MOBS", 21, 3);
    public static final Enchantment DIG_SPEED = new Enchantment("DIG_SPEED", 32, 5);
    public static final Enchantment SILK_TOUCH = new Enchantment("SILK_TOUCH", 33, 1);
    public static final Enchantment DURABILITY = new Enchantment("DURABILITY", 34, 3);
    public static final Enchantment LOOT_BONUS_BLOCKS = new Enchantment("LOOT_BONUS_BLOCKS", 35, 3);
    public static final Enchantment ARROW_DAMAGE = new Enchantment("ARROW_DAMAGE", 48, 5);
    public static final Enchantment ARROW_KNOCKBACK = new Enchantment("ARROW_KNOCKBACK", 49, 2);
    public static final Enchantment ARROW_FIRE = new Enchantment("ARROW_FIRE", 50, 1);
    public static final Enchantment ARROW_INFINITE = new Enchantment("ARROW_INFINITE", 51, 1);
    public static final Enchantment LUCK = new Enchantment("LUCK", 61, 3);
    public static final Enchantment LURE = new Enchantment("LURE", 62, 3);

    private final String name;
    private final int id;
    private final int maxLevel;

    private Enchantment(String name, int id, int maxLevel) {
        this.name = name;
        this.id = id;
        this.maxLevel = maxLevel;
        ALL.add(this);
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public static Enchantment getByName(String name) {
        for (Enchantment enchantment : ALL) {
            if (enchantment.name.equals(name)) {
                return enchantment;
            }
        }
        return null;
    }

    public static Enchantment[] values() {
        return ALL.toArray(new Enchantment[0]);
    }

    @Override
    public String toString() {
        return "Enchantment[" + id + ", " + name + "]";
    }
}
