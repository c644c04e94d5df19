// Stand-in for Bukkit's WitherSkull.
package org.bukkit.entity;

import org.bukkit.Location;

public class WitherSkull extends Projectile {
    public WitherSkull(Location location) {
        super(location);
    }
}
