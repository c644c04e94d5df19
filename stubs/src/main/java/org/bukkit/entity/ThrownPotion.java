// Stand-in for Bukkit's ThrownPotion.
package org.bukkit.entity;

import org.bukkit.Location;

public class ThrownPotion extends Projectile {
    public ThrownPotion(Location location) {
        super(location);
    }
}
