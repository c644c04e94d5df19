/*
 * Wraps one entity carried by the tornado. The entity is either a falling block lifted from a
 * solid block (which becomes air unless it is water), a falling block of the given material, or a
 * nearby existing entity that has been caught. The "vortex" metadata marks caught entities so tick
 * never captures them twice. Each tick sets a spiral velocity and returns any newly caught blocks
 * and entities for spawnTornado to adopt.
 */
package io.hotmail.com.jacob_vejvoda.SpellWriter;

import java.util.HashSet;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

class VortexBlock {
	private Entity entity;
	/**
	 * Decides whether remove() deletes the entity or only clears its tag. Caught entities are
	 * never deleted.
	 */
	public boolean removable;
	private float ticker_vertical;
	private float ticker_horisontal;
	private final JavaPlugin plugin;
	private final boolean spew;
	private final boolean explode;

	public VortexBlock(Location l, Material m, byte d, boolean spew, boolean explode,
			JavaPlugin plugin) {
		this.spew = spew;
		this.explode = explode;
		this.plugin = plugin;
		removable = true;
		ticker_vertical = 0;
		ticker_horisontal = (float) (Math.random() * 2 * Math.PI);
		if (l.getBlock().getType() != Material.AIR) {
			Block b = l.getBlock();
			entity = l.getWorld().spawnFallingBlock(l, b.getType(),
					b.getData());

			if (b.getType() != Material.WATER) {
				b.setType(Material.AIR);
			}
			removable = !spew;
		} else {
			entity = l.getWorld().spawnFallingBlock(l, m, d);
			removable = !explode;
		}
		addMetadata();
	}

	public VortexBlock(Entity e, boolean spew, boolean explode, JavaPlugin plugin) {
		this.spew = spew;
		this.explode = explode;
		this.plugin = plugin;
		removable = true;
		ticker_vertical = 0;
		ticker_horisontal = (float) (Math.random() * 2 * Math.PI);
		this.entity = e;
		removable = false;
		addMetadata();
	}

	private void addMetadata() {
		entity.setMetadata("vortex", new FixedMetadataValue(plugin, "protected"));
	}

	public void remove() {
		if (removable) {
			entity.remove();
		} 
		entity.removeMetadata("vortex", plugin);
	}

	public HashSet<VortexBlock> tick() {
		// The radius grows with the vertical ticker: at 0.05 it is about 0.1, and after about 20
		// ticks it reaches about 1.68 (2·sin 1). Meanwhile the angle advances 0.8 radians per
		// tick.
		double radius = Math.sin(verticalTicker()) * 2;
		float horisontal = horisontalTicker();
		Vector v = new Vector(radius * Math.cos(horisontal), 0.5, radius
				* Math.sin(horisontal));
		HashSet<VortexBlock> new_blocks = new HashSet<VortexBlock>();
		// Checks one block ahead along the velocity and lifts it if it is not air.
		Block b = entity.getLocation().add(v.clone().normalize()).getBlock();
		if (b.getType() != Material.AIR) {
			new_blocks.add(new VortexBlock(b.getLocation(), b.getType(), b
					.getData(), spew, explode, plugin));
		}
		
		List<Entity> entities = entity.getNearbyEntities(1, 1, 1);
		for (Entity e : entities) {
			if (!e.hasMetadata("vortex")) {
				new_blocks.add(new VortexBlock(e, spew, explode, plugin));
			}
		}
		setVelocity(v);
		return new_blocks;
	}

	@SuppressWarnings("deprecation")
	private void setVelocity(Vector v) {
		entity.setVelocity(v);
	}

	private float verticalTicker() {
		if (ticker_vertical < 1)
			ticker_vertical += .05F;
		return ticker_vertical;
	}

	private float horisontalTicker() {
		return ticker_horisontal += .8F;
	}

}
