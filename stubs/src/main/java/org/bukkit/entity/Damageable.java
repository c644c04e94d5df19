// Stand-in for Bukkit's Damageable: something with health that can be hurt.
package org.bukkit.entity;

public interface Damageable {
    double getHealth();

    void setHealth(double health);

    double getMaxHealth();

    void setMaxHealth(double health);

    void damage(double amount);

    void damage(double amount, Entity source);
}
