/*
 * Checks that the plugin puts a random share of spawned endermen into plugin.tramplerList, removes
 * one from the list when it dies, and every 200 ticks moves each trampler onto nearby farmland.
 * spawnTrampler keeps spawning until the list grows, so the tests get a trampler without depending
 * on one random draw. The jump tests put SOIL near the spawn point (0.5, 64, 0.5) and count ticks
 * to check when the move happens, where the enderman lands, its upward velocity and the need for
 * free space above.
 */
package io.hotmail.com.jacob_vejvoda.enderman_trample;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class enderman_trampleTest {
	@TempDir File dir;
	Server server;
	enderman_trample plugin;
	World w;

	@BeforeEach
	void setUp() {
		server = new Server(dir);
		plugin = (enderman_trample) server.loadPlugin();
		w = server.getWorld("world");
	}

	/**
	 * Returns the first enderman that made tramplerList grow. Endermen spawned before it were not
	 * listed, but they stay in the world.
	 */
	Entity spawnTrampler() {
		int n = plugin.tramplerList.size();
		Entity e;
		do e = w.spawnEntity(new Location(w, 0.5, 64, 0.5), EntityType.ENDERMAN);
		while (plugin.tramplerList.size() == n);
		return e;
	}

	@Test
	void aboutTwoInElevenEndermenTrampleAndDeathDropsThem() {
		for (int i = 0; i < 110; i++) w.spawnEntity(new Location(w, 0.5, 64, 0.5), EntityType.ENDERMAN);
		int n = plugin.tramplerList.size();
		// Only a wide range is checked, because the share is random and a tight bound would fail
		// on unlucky draws. The size goes into the failure message.
		assertTrue(n > 0 && n < 110, "" + n);
		// The spawned zombie shows that a non-enderman does not join the list: after the trampler
		// dies, the size must come back to exactly n.
		w.spawnEntity(new Location(w, 0.5, 64, 0.5), EntityType.ZOMBIE);
		((LivingEntity) spawnTrampler()).setHealth(0);
		assertEquals(n, plugin.tramplerList.size());
	}

	@Test
	void tramplerJumpsOnFarmlandWithRoomAbove() {
		w.getBlockAt(-2, 63, -2).setType(Material.SOIL);
		Entity e = spawnTrampler();
		// At tick 199 the enderman has not moved yet; the move comes on tick 200.
		server.tick(199);
		assertEquals(0.5, e.getLocation().getX());
		server.tick(1);
		// The enderman lands on the block above the farmland (y 64 over soil at y 63) with a
		// velocity of 0.1 upward.
		assertEquals(w.getBlockAt(-2, 64, -2).getLocation(), e.getLocation());
		assertEquals(new Vector(0, 0.1, 0), e.getVelocity());
		w.getBlockAt(-2, 63, -2).setType(Material.DIRT);
		// The next round's farmland is at y 62 and the enderman lands at y 63, so the landing
		// height follows the soil and not the enderman's current y.
		w.getBlockAt(1, 62, -5).setType(Material.SOIL);
		server.tick(200);
		assertEquals(w.getBlockAt(1, 63, -5).getLocation(), e.getLocation());
	}

	@Test
	void tramplingGoesOnWhenAWorldIsUnloaded() {
		World w2 = server.addWorld("w2");
		do w2.spawnEntity(new Location(w2, 0.5, 64, 0.5), EntityType.ENDERMAN);
		while (plugin.tramplerList.isEmpty());
		// w2 is unloaded while its trampler is still listed; the next round must still move the
		// trampler in the remaining world.
		server.unloadWorld(w2, false);
		w.getBlockAt(-2, 63, -2).setType(Material.SOIL);
		Entity e = spawnTrampler();
		server.tick(200);
		assertEquals(w.getBlockAt(-2, 64, -2).getLocation(), e.getLocation());
	}

	@Test
	void noJumpWithoutRoomAbove() {
		w.getBlockAt(-2, 63, -2).setType(Material.SOIL);
		// Stone at y 66, two blocks above the landing block, is enough to stop the jump.
		w.getBlockAt(-2, 66, -2).setType(Material.STONE);
		Entity e = spawnTrampler();
		server.tick(200);
		assertEquals(new Location(w, 0.5, 64, 0.5), e.getLocation());
	}
}
