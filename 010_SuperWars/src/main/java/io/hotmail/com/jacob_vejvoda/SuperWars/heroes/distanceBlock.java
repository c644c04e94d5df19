/*
 * Pairs a Location with a distance value, held in public fields that stay assignable after
 * construction.
 */
package io.hotmail.com.jacob_vejvoda.SuperWars.heroes;

import org.bukkit.Location;

class distanceBlock {
	public double distance;
	public Location location;
	
	distanceBlock(double dist, Location loc) {
		this.distance = dist;
		this.location = loc;
	}
	
	public String toString() {
		return "Distance: " + distance + " Location: " + location;
	}
	
}
