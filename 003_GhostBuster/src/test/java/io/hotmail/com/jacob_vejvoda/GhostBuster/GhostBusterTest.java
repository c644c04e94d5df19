/*
 * Exercises GhostBuster, whose ghosts are zombies: its commands, the detector tool's right-click
 * scan, spawned ghosts with their repeating tasks, and its damage rules. The player stands above
 * block 0,63,0 so tool clicks hit that block. Scan results and ghost gear are random, so tests
 * repeat actions many times and keep what each outcome produced.
 */
package io.hotmail.com.jacob_vejvoda.GhostBuster;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.WitherSkull;
import org.bukkit.entity.Zombie;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GhostBusterTest {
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
		p.teleport(new Location(w, 0.5, 64, 0.5, 0, 90)); // looking down at the grass block 0,63,0
	}

	/**
	 * Counts every zombie in the world, so a plain zombie spawned by a test is counted as well.
	 */
	List<Zombie> ghosts() {
		return w.getEntitiesByClass(Zombie.class).stream().toList();
	}

	/**
	 * Fires the event synchronously and reads the flag; an event that is not Cancellable throws
	 * ClassCastException on the cast.
	 */
	boolean cancelled(Event e) {
		server.getPluginManager().callEvent(e);
		return ((Cancellable) e).isCancelled();
	}

	@Test
	void commands() {
		server.dispatchCommand(p, "ghost tool");
		assertEquals("§7Ghost Buster Tool", p.getItemInHand().getItemMeta().getDisplayName());
		server.dispatchCommand(p, "gb reload");
		server.dispatchCommand(p, "ghost x");
		assertEquals(List.of("§eTool given!", "§eReloaded config!", "§cWrong command!", "§e/ghost tool", "§e/ghost reload", "§e/ghost spawn"),
				p.getMessages());
		server.dispatchCommand(server.getConsoleSender(), "ghost tool");
		server.dispatchCommand(server.getConsoleSender(), "ghost spawn");
		List<String> c = server.getConsoleSender().getMessages();
		// Only the last two console lines are checked because the console may hold earlier output;
		// spawn from the console creates no ghost.
		assertEquals(List.of("§cThis command can only be run by a player!", "§cThis command can only be run by a player!"), c.subList(c.size() - 2, c.size()));
		assertTrue(ghosts().isEmpty());
	}

	@Test
	void toolScanReportsEachReading() {
		server.dispatchCommand(p, "ghost tool");
		Map<String, List<String>> seen = new HashMap<>();
		int found = 0;
		for (int i = 0; i < 2000; i++) {
			// Effects are cleared before each scan so only this scan's effects are read.
			for (PotionEffect pe : p.getActivePotionEffects())
				p.removePotionEffect(pe.getType());
			// n marks the end of the world's recorded list before the click; up to three entries
			// after it are this scan's sounds, with Math.min guarding a shorter tail.
			int n = w.getRecorded().size();
			assertTrue(cancelled(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, p.getItemInHand(), w.getBlockAt(0, 63, 0), BlockFace.UP)));
			String m = p.getMessages().get(p.getMessages().size() - 1);
			List<String> fx = new ArrayList<>(w.getRecorded().subList(n, Math.min(n + 3, w.getRecorded().size())));
			p.getActivePotionEffects().stream().map(pe -> pe.getType().getName()).sorted().forEach(fx::add);
			// Keyed by reply text, so each outcome keeps the sounds and sorted effect names of its
			// latest scan.
			seen.put(m, fx);
			if (m.equals("§7You have discoverd a ghost!"))
				found++;
		}
		// Each level adds to the one below: low gives the cave sound and confusion, high adds
		// blaze breath and blindness, a discovery adds ghast moan and night vision, and nothing
		// gives none.
		assertEquals(List.of("sound AMBIENCE_CAVE", "CONFUSION"), seen.get("§7Low levels of ghostliness found."));
		assertEquals(List.of("sound AMBIENCE_CAVE", "sound BLAZE_BREATH", "BLINDNESS", "CONFUSION"), seen.get("§7High levels of ghostliness found!"));
		assertEquals(List.of("sound AMBIENCE_CAVE", "sound BLAZE_BREATH", "sound GHAST_MOAN", "BLINDNESS", "CONFUSION", "NIGHT_VISION"),
				seen.get("§7You have discoverd a ghost!"));
		assertEquals(List.of(), seen.get("§7Nothing ghostly here whatsoever."));
		// Each discovery spawns one ghost, two blocks above the clicked block at y 63.
		assertEquals(found, ghosts().size());
		assertEquals(65, ghosts().get(0).getLocation().getBlockY());
	}

	@Test
	void spawnedGhostsAndTheirLoops() {
		// Sixty spawns make both hand outcomes, empty or a stone hoe, all but certain to appear.
		for (int i = 0; i < 60; i++)
			server.dispatchCommand(p, "ghost spawn");
		Set<Material> hands = new HashSet<>();
		for (Zombie g : ghosts()) {
			// Ghosts appear at the block corner 0,64,0 rather than at the player's 0.5 offsets.
			assertEquals(new Location(w, 0, 64, 0), g.getLocation());
			assertEquals(Material.SKULL_ITEM, g.getEquipment().getHelmet().getType());
			assertEquals(Color.WHITE, ((LeatherArmorMeta) g.getEquipment().getChestplate().getItemMeta()).getColor());
			assertTrue(g.hasPotionEffect(PotionEffectType.INVISIBILITY));
			hands.add(g.getEquipment().getItemInHand().getType());
		}
		assertEquals(60, ghosts().size());
		assertEquals(Set.of(Material.AIR, Material.STONE_HOE), hands);
		server.tick(2);
		// Two ticks after spawning, the first ghost moves at 0.3 along z.
		assertEquals(0.3, ghosts().get(0).getVelocity().getZ(), 1e-9);
		boolean blind = false;
		// Blindness may come and go, so it is OR-ed over five 120-tick windows.
		for (int i = 0; i < 5; i++) {
			server.tick(120);
			blind |= p.hasPotionEffect(PotionEffectType.BLINDNESS);
		}
		assertTrue(blind);
		assertFalse(w.getEntitiesByClass(WitherSkull.class).isEmpty());
		// Once every ghost is dead and one more window passes, 1200 further ticks record no sound,
		// so the loops end with their ghosts.
		ghosts().forEach(g -> g.setHealth(0));
		server.tick(120);
		int sounds = w.getRecorded().size();
		server.tick(1200);
		assertEquals(sounds, w.getRecorded().size());
	}

	@Test
	void ghostsTakeNoFallDamageAndOnlySmiteHurts() {
		server.dispatchCommand(p, "ghost spawn");
		Zombie g = ghosts().get(0);
		Zombie plain = (Zombie) w.spawnEntity(p.getLocation(), EntityType.ZOMBIE);
		assertTrue(cancelled(new EntityDamageEvent(g, DamageCause.FALL, 5)));
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Standard error goes to a buffer to catch any listener failure on a plain zombie, and is
		// restored before asserting so failures still print.
		System.setErr(new PrintStream(log));
		boolean plainCancelled = cancelled(new EntityDamageEvent(plain, DamageCause.FALL, 5));
		System.setErr(err);
		assertFalse(plainCancelled);
		assertEquals("", log.toString()); // handled, no "Could not pass event"
		// A bare-hand attack on a ghost is cancelled; only the Smite sword below gets through.
		assertTrue(cancelled(new EntityDamageByEntityEvent(p, g, DamageCause.ENTITY_ATTACK, 5)));
		ItemStack sword = new ItemStack(Material.IRON_SWORD);
		sword.addEnchantment(Enchantment.DAMAGE_UNDEAD, 1);
		p.setItemInHand(sword);
		assertFalse(cancelled(new EntityDamageByEntityEvent(p, g, DamageCause.ENTITY_ATTACK, 5)));
		g.setHealth(0);
		// A dead ghost leaves exactly one dropped item, a skull.
		assertEquals(List.of(Material.SKULL_ITEM), w.getEntitiesByClass(Item.class).stream().map(i -> i.getItemStack().getType()).toList());
	}
}
