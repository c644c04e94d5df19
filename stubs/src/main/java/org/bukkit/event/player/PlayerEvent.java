// Stand-in for Bukkit's PlayerEvent: an event about one player.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

public abstract class PlayerEvent extends CancellableEvent {
    protected Player player;

    protected PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
