/*
 * Tests the snowball gun by firing it through synthetic right-click events and inspecting the
 * snowballs left in the world. fire sends one interact event per shot with the held item and
 * returns every snowball in the world, so counts add up across calls within a test. The gun holds
 * a limited number of shots, which come back after a delay counted in ticks. Only balls it fires
 * carry the damage metadata that raises hit damage.
 */
package io.hotmail.com.jacob_vejvoda.SnowBallGun;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SnowBallGunTest {
	@TempDir File dir;
	Server server;
	World w;
	Player p;

	@BeforeEach
	void setUp() {
		server = new Server(dir);
		server.loadPlugin();
		w = server.getWorld("world");
		p = server.join("Alice");
	}

	List<Snowball> fire(int times) {
		for (int i = 0; i < times; i++)
			server.getPluginManager().callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, p.getItemInHand(), null, null));
		return w.getEntitiesByClass(Snowball.class).stream().toList();
	}

	@Test
	void commands() {
		server.dispatchCommand(p, "snowballgun");
		assertEquals(Material.getMaterial(369), p.getItemInHand().getType());
		assertEquals("§bSnow Ball Gun", p.getItemInHand().getItemMeta().getDisplayName());
		server.dispatchCommand(p, "snowballgun reload");
		server.dispatchCommand(p, "snowballgun help");
		assertEquals(List.of("§7You got a snow ball gun!", "§7Snow Ball Gun> §eConfig reloaded!", "§7Snow Ball Gun> §cWrong command!",
				"§7Snow Ball Gun> §cType /snowballgun", "§7Snow Ball Gun> §cType /snowballgun reload"), p.getMessages());
		// The console is refused because only a player can hold the gun.
		server.dispatchCommand(server.getConsoleSender(), "snowballgun");
		assertTrue(server.getConsoleSender().getMessages().contains("§cOnly players can use that command!"));
	}

	@Test
	void gunShootsUntilEmptyThenRefills() {
		server.dispatchCommand(p, "snowballgun");
		// Six clicks yield five snowballs, so the sixth click finds the gun empty.
		List<Snowball> balls = fire(6);
		assertEquals(5, balls.size());
		for (Snowball b : balls) {
			assertSame(p, b.getShooter());
			assertFalse(b.getMetadata("damage").isEmpty());
			// Each ball's velocity is the look direction scaled by 3.
			assertEquals(p.getLocation().getDirection().multiply(3), b.getVelocity());
		}
		// After 59 ticks the gun is still empty; the 60th tick refills it, raising the running
		// count from 5 to 6.
		server.tick(59);
		assertEquals(5, fire(1).size());
		server.tick(1);
		assertEquals(6, fire(1).size());
	}

	@Test
	void heldSnowballGunIsNotThrown() throws Exception {
		Path cfg = dir.toPath().resolve("plugins/SnowBallGun/config.yml");
		// Swapping the configured id and reloading makes the next gun a snowball item. A click
		// must then be cancelled so the item stays in hand rather than being thrown.
		Files.writeString(cfg, Files.readString(cfg).replace("369", "332"));
		server.dispatchCommand(p, "snowballgun reload");
		server.dispatchCommand(p, "snowballgun");
		var e = new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, p.getItemInHand(), null, null);
		server.getPluginManager().callEvent(e);
		assertEquals(Material.SNOW_BALL, p.getItemInHand().getType());
		assertTrue(e.isCancelled());
	}

	@Test
	void onlyGunSnowballsGetTheDamage() {
		server.dispatchCommand(p, "snowballgun");
		Snowball gunBall = fire(1).get(0);
		Snowball plain = p.launchProjectile(Snowball.class);
		var z = w.spawnEntity(p.getLocation(), EntityType.ZOMBIE);
		var hit = new EntityDamageByEntityEvent(gunBall, z, DamageCause.PROJECTILE, 1);
		var other = new EntityDamageByEntityEvent(plain, z, DamageCause.PROJECTILE, 1);
		server.getPluginManager().callEvent(hit);
		server.getPluginManager().callEvent(other);
		// The gun's ball raises 1 damage to 4, while a plain snowball from the same player leaves
		// it at 1.
		assertEquals(4, hit.getDamage());
		assertEquals(1, other.getDamage());
	}
}
