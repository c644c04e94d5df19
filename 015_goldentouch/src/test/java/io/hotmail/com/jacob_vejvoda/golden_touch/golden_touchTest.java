/*
 * Tests /goldtouch on its own: turning it on and off for yourself or for a named player, and that
 * while it is on, a right click turns the clicked block into gold. The click helper fires a
 * RIGHT_CLICK_BLOCK event at (x, 63, 0) in "world" and returns the block's type afterwards, so a
 * GRASS result means the handler left the block alone.
 */
package io.hotmail.com.jacob_vejvoda.golden_touch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class golden_touchTest {
	@TempDir File dir;
	Server server;
	ConsoleCommandSender console;
	Player p;

	@BeforeEach
	void setUp() {
		server = new Server(dir);
		server.loadPlugin();
		console = server.getConsoleSender();
		p = server.join("Alice");
	}

	/**
	 * The event goes directly to the plugin manager and the block is read back after it. y 63 is
	 * the grass surface here, as the GRASS result at x 1 shows.
	 */
	Material click(Player who, int x) {
		Block b = server.getWorld("world").getBlockAt(x, 63, 0);
		server.getPluginManager().callEvent(new PlayerInteractEvent(who, Action.RIGHT_CLICK_BLOCK, null, b, BlockFace.UP));
		return b.getType();
	}

	@Test
	void touchOnTurnsClickedBlockGoldAndOffStops() {
		server.dispatchCommand(p, "goldtouch on");
		assertEquals(Material.GOLD_BLOCK, click(p, 0));
		// A click on air carries no block. It must go through the handler without throwing, or the
		// test fails at this line.
		server.getPluginManager().callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, null, null, BlockFace.UP));
		server.dispatchCommand(p, "goldtouch off");
		assertEquals(Material.GRASS, click(p, 1));
		assertEquals(List.of("Gold Touch enabled!", "Gold Touch disabled!"), p.getMessages());
	}

	@Test
	void namedPlayerMustHaveLoggedIn() {
		// Bob has not joined yet, so naming him fails; the same command works after he joins.
		server.dispatchCommand(console, "goldtouch on Bob");
		// Without a name, the console has no player to switch the effect for, so the command is
		// refused.
		server.dispatchCommand(console, "goldtouch on");
		Player bob = server.join("Bob");
		server.dispatchCommand(console, "goldtouch on Bob");
		// The console can switch off another player's touch by naming them.
		server.dispatchCommand(console, "goldtouch off Alice");
		assertEquals(List.of("The Player Bob dose not exist!", "/goldtouch <on/off/help> [player]",
				"This command can only be run by a player!", "Gold Touch enabled for Bob!", "Gold Touch disabled for Alice!"),
				console.getMessages());
		// The console turned on Bob's touch, so his click gilds the block.
		assertEquals(Material.GOLD_BLOCK, click(bob, 0));
	}

	@Test
	void helpAndWrongArguments() {
		server.dispatchCommand(p, "goldtouch help");
		server.dispatchCommand(p, "goldtouch");
		// Bare /goldtouch gives "Wrong arguments!", the usage line and then the short syntax line.
		assertEquals(List.of("--Help--", "Usage: /goldtouch <on/off> <player>", "Wrong arguments!",
				"Usage: /goldtouch <on/off> <player>", "/goldtouch <on/off/help> [player]"), p.getMessages());
	}
}
