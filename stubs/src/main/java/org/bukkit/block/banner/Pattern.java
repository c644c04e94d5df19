// Stand-in for Bukkit's banner Pattern: a colour and a pattern type.
package org.bukkit.block.banner;

import org.bukkit.DyeColor;

/**
 * Bukkit's Pattern is ConfigurationSerializable; this one is not, so YamlConfiguration writes and
 * reads it by hand.
 */
public class Pattern {
    private final DyeColor color;
    private final PatternType pattern;

    public Pattern(DyeColor color, PatternType pattern) {
        this.color = color;
        this.pattern = pattern;
    }

    public DyeColor getColor() {
        return color;
    }

    public PatternType getPattern() {
        return pattern;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Pattern && ((Pattern) o).color == color && ((Pattern) o).pattern == pattern;
    }

    @Override
    public int hashCode() {
        return color.hashCode() * 31 + pattern.hashCode();
    }
}
