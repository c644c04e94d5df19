// Stand-in for Bukkit's WeatherChangeEvent.
package org.bukkit.event.weather;

import org.bukkit.World;
import org.bukkit.event.CancellableEvent;

public class WeatherChangeEvent extends CancellableEvent {
    private final World world;
    /**
     * Unlike Bukkit, no toWeatherState reads this.
     */
    private final boolean to;

    public WeatherChangeEvent(World world, boolean to) {
        this.world = world;
        this.to = to;
    }

    public World getWorld() {
        return world;
    }
}
