// Stand-in for Bukkit's Enderman.
package org.bukkit.entity;

import org.bukkit.Location;

public class Enderman extends LivingEntity {
    public Enderman(Location location) {
        super(location);
    }
}
