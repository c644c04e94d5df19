// Stand-in for Bukkit's PlayerRespawnEvent.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Cancellable here, unlike in Bukkit.
 */
public class PlayerRespawnEvent extends PlayerEvent {
    private Location respawnLocation;

    /**
     * isBedSpawn is not kept, unlike Bukkit.
     */
    public PlayerRespawnEvent(Player player, Location respawnLocation, boolean isBedSpawn) {
        super(player);
        this.respawnLocation = respawnLocation;
    }

    public Location getRespawnLocation() {
        return respawnLocation;
    }
}
