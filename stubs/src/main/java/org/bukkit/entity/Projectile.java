// Stand-in for Bukkit's Projectile: an entity with the one who shot it.
package org.bukkit.entity;

import org.bukkit.Location;

public class Projectile extends Entity {
    private LivingEntity shooter;

    public Projectile(Location location) {
        super(location);
    }

    public LivingEntity getShooter() {
        return shooter;
    }

    public void setShooter(LivingEntity shooter) {
        this.shooter = shooter;
    }
}
