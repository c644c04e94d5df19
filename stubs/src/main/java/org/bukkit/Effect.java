// Stand-in for Bukkit's Effect: visual and sound effects a world plays.
package org.bukkit;

public enum Effect {
    SMOKE, MOBSPAWNER_FLAMES, ENDER_SIGNAL, POTION_BREAK, STEP_SOUND, EXTINGUISH, GHAST_SHRIEK, BLAZE_SHOOT
}
