// Stand-in for Bukkit's Snowball.
package org.bukkit.entity;

import org.bukkit.Location;

public class Snowball extends Projectile {
    public Snowball(Location location) {
        super(location);
    }
}
