// Stand-in for Bukkit's PotionEffectType: each effect with its legacy id.
package org.bukkit.potion;

import java.util.ArrayList;
import java.util.List;

public class PotionEffectType {
    private static final List<PotionEffectType> ALL = new ArrayList<>();
    public static final PotionEffectType SPEED = new PotionEffectType("SPEED", 1);
    public static final PotionEffectType SLOW = new PotionEffectType("SLOW", 2);
    public static final PotionEffectType FAST_DIGGING = new PotionEffectType("FAST_DIGGING", 3);
    public static final PotionEffectType SLOW_DIGGING = new PotionEffectType("SLOW_DIGGING", 4);
    public static final PotionEffectType INCREASE_DAMAGE = new PotionEffectType("INCREASE_DAMAGE", 5);
    public static final PotionEffectType HEAL = new PotionEffectType("HEAL", 6);
    public static final PotionEffectType HARM = new PotionEffectType("HARM", 7);
    public static final PotionEffectType JUMP = new PotionEffectType("JUMP", 8);
    public static final PotionEffectType CONFUSION = new PotionEffectType("CONFUSION", 9);
    public static final PotionEffectType REGENERATION = new PotionEffectType("REGENERATION", 10);
    public static final PotionEffectType DAMAGE_RESISTANCE = new PotionEffectType("DAMAGE_RESISTANCE", 11);
    public static final PotionEffectType FIRE_RESISTANCE = new PotionEffectType("FIRE_RESISTANCE", 12);
    public static final PotionEffectType WATER_BREATHING = new PotionEffectType("WATER_BREATHING", 13);
    public static final PotionEffectType INVISIBILITY = new PotionEffectType("INVISIBILITY", 14);
    public static final PotionEffectType BLINDNESS = new PotionEffectType("BLINDNESS", 15);
    public static final PotionEffectType NIGHT_VISION = new PotionEffectType("NIGHT_VISION", 16);
    public static final PotionEffectType HUNGER = new PotionEffectType("HUNGER", 17);
    public static final PotionEffectType WEAKNESS = new PotionEffectType("WEAKNESS", 18);
    public static final PotionEffectType POISON = new PotionEffectType("POISON", 19);
    public static final PotionEffectType WITHER = new PotionEffectType("WITHER", 20);
    public static final PotionEffectType HEALTH_BOOST = new PotionEffectType("HEALTH_BOOST", 21);
    public static final PotionEffectType ABSORPTION = new PotionEffectType("ABSORPTION", 22);
    public static final PotionEffectType SATURATION = new PotionEffectType("SATURATION", 23);

    private final String name;
    private final int id;

    private PotionEffectType(String name, int id) {
        this.name = name;
        this.id = id;
        ALL.add(this);
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public static PotionEffectType getByName(String name) {
        for (PotionEffectType type : ALL) {
            // A null name matches nothing, so this gives null; Bukkit throws
            // IllegalArgumentException for a null name.
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    public static PotionEffectType[] values() {
        return ALL.toArray(new PotionEffectType[0]);
    }

    @Override
    public String toString() {
        return "PotionEffectType[" + id + ", " + name + "]";
    }
}
