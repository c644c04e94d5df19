// Stand-in for Bukkit's Particle: the particles a world shows.
package org.bukkit;

public enum Particle {
    HEART
}
