// Stand-in for Bukkit's Sound: the sounds the plug-ins play.
package org.bukkit;

public enum Sound {
    AMBIENCE_CAVE, BLAZE_BREATH, GHAST_MOAN, LEVEL_UP, ORB_PICKUP, CLICK, NOTE_PLING, EXPLODE, FIZZ
}
