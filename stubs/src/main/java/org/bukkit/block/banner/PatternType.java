// Stand-in for Bukkit's banner PatternType.
package org.bukkit.block.banner;

public enum PatternType {
    BASE, STRIPE_BOTTOM, STRIPE_TOP, STRIPE_LEFT, STRIPE_RIGHT, STRIPE_CENTER, CROSS, BORDER, CREEPER, SKULL, FLOWER
}
