/*
 * Tests lectern portals: right-clicking a lectern with a written book titled "Portal: <name>"
 * makes it a portal, saved in config.yml under a key built from its coordinates and world.
 * Clicking a portal sends the player to another lectern of the same name for one plain book, and
 * breaking a lectern removes its entry.
 */
package io.hotmail.com.jacob_vejvoda.LecternPortals;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LecternPortalsTest {
	@TempDir File dir;
	Server server;
	JavaPlugin plugin;
	World w;
	Player p;
	Block a, b;

	@BeforeEach
	void setUp() {
		server = new Server(dir);
		plugin = server.loadPlugin();
		w = server.getWorld("world");
		p = server.join("Alice");
		a = w.getBlockAt(5, 64, 5);
		b = w.getBlockAt(-3, 64, 12);
		a.setType(Material.LECTERN);
		b.setType(Material.LECTERN);
	}

	/**
	 * Uses the main-hand item and returns the event so tests can check whether the plugin
	 * cancelled it.
	 */
	PlayerInteractEvent click(Block l) {
		PlayerInteractEvent e = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, p.getInventory().getItemInMainHand(), l, BlockFace.UP);
		server.getPluginManager().callEvent(e);
		return e;
	}

	void portal(Block l, String title) {
		ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
		BookMeta m = (BookMeta) book.getItemMeta();
		m.setTitle(title);
		book.setItemMeta(m);
		p.getInventory().setItemInHand(book);
		click(l);
	}

	/**
	 * Reads config.yml from disk, so a match shows the plugin saved at once; null when the key is
	 * absent.
	 */
	String saved(String id) {
		return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml")).getString("portals." + id);
	}

	String last() {
		return p.getMessages().get(p.getMessages().size() - 1);
	}

	@Test
	void bookTitledPortalCreatesAndSaves() {
		portal(a, "Portal: Home");
		assertEquals(List.of("TITLE: Portal: Home", "§eLectern portal §6§lHome §r§ecreated!"), p.getMessages());
		// Block 5,64,5 in "world" gives the key 5!64!5!world.
		assertEquals("Home", saved("5!64!5!world"));
	}

	@Test
	void travelCostsOneBookEachWay() {
		portal(a, "Portal: Home");
		portal(b, "Portal: Home");
		// The hand is emptied and books sit in slots 3 and 4; one trip empties slot 3 only, so
		// exactly one book is taken, here from the lower slot.
		p.getInventory().setItemInHand(null);
		p.getInventory().setItem(3, new ItemStack(Material.BOOK));
		p.getInventory().setItem(4, new ItemStack(Material.BOOK));
		assertTrue(click(a).isCancelled());
		assertEquals("§eYou have gone through the lectern.", last());
		// Lectern b is block -3,64,12, so arrival is its centre at -2.5 and 12.5, one block up at
		// 65.
		assertEquals(new Location(w, -2.5, 65, 12.5), p.getLocation());
		assertNull(p.getInventory().getItem(3));
		assertEquals(Material.BOOK, p.getInventory().getItem(4).getType());
		click(b);
		assertEquals(new Location(w, 5.5, 65, 5.5), p.getLocation());
		// With no books left the click is still cancelled but the player stays put.
		assertTrue(click(a).isCancelled());
		assertEquals("§cYou are out of books!", last());
		assertEquals(new Location(w, 5.5, 65, 5.5), p.getLocation());
	}

	@Test
	void lonePortalThenBreakRemovesIt() {
		portal(a, "Portal: Home");
		portal(b, "Portal: Away");
		// With no same-named partner the click is left uncancelled, so the lectern acts as normal.
		assertFalse(click(a).isCancelled());
		assertEquals("§cNo other lectern portals with the same name!", last());
		server.getPluginManager().callEvent(new BlockBreakEvent(a, p));
		assertEquals("§eLectern portal removed!", last());
		assertNull(saved("5!64!5!world"));
		// Breaking one lectern removes only its own entry.
		assertEquals("Away", saved("-3!64!12!world"));
	}

	@Test
	void commands() {
		server.dispatchCommand(p, "lp reload");
		server.dispatchCommand(p, "lecternportals");
		assertEquals(List.of("§eReloaded config!", "§cWrong command!", "§e/lp reload"), p.getMessages());
	}
}
