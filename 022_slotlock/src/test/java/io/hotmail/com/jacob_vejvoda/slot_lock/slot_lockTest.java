/*
 * Tests a permission-gated slot of the SlotLock plug-in: the config fills index 8 with item 102
 * named Locked with the lore Locked slot, only for players holding slot.lock.slot.8. setUp loads
 * the plug-in, joins a player, selects index 8 as the held slot and only then grants the
 * permission, so the join itself sees none. Each test fires events through the plug-in manager and
 * checks refills, cancellation flags, death drops and command replies against filler.
 */
package io.hotmail.com.jacob_vejvoda.slot_lock;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class slot_lockTest {
	@TempDir File dir;
	Server server;
	JavaPlugin plugin;
	World w;
	Player p;
	PlayerInventory inv;
	PermissionAttachment perm;
	ItemStack filler = named("Locked", List.of("Locked slot"));

	@BeforeEach
	void setUp() throws Exception {
		server = new Server(dir);
		new File(dir, "plugins/SlotLock").mkdirs();
		Files.writeString(new File(dir, "plugins/SlotLock/config.yml").toPath(),
				"slotlock: {8: {item: 102, amount: 1, name: Locked, lore: Locked slot, permission: slot.lock.slot.8}}\n");
		plugin = server.loadPlugin();
		w = server.getWorld("world");
		p = server.join("Alice");
		inv = p.getInventory();
		inv.setHeldItemSlot(8);
		perm = p.addAttachment(plugin, "slot.lock.slot.8", true);
	}

	/**
	 * ItemStack equality compares the meta, so both name and lore must match the stack the plug-in
	 * builds.
	 */
	static ItemStack named(String name, List<String> lore) {
		ItemStack s = new ItemStack(102, 1);
		ItemMeta m = s.getItemMeta();
		m.setDisplayName(name);
		m.setLore(lore);
		s.setItemMeta(m);
		return s;
	}

	/**
	 * Casts to Cancellable, so an event that cannot be cancelled throws ClassCastException after
	 * it has already been fired.
	 */
	boolean cancelled(Event e) {
		server.getPluginManager().callEvent(e);
		return ((Cancellable) e).isCancelled();
	}

	/**
	 * Drop and pickup events need an Item entity in the world, so the stack is dropped at the
	 * player's location.
	 */
	Item drop(ItemStack s) {
		return w.dropItem(p.getLocation(), s);
	}

	@Test
	void joinRespawnTeleportAndWorldChangeFillPermittedSlot() {
		assertNull(inv.getItem(8)); // no permission at join
		p.respawn();
		assertEquals(filler, inv.getItem(8));
		// A foreign item in the slot must be replaced on teleport, not only an empty slot.
		inv.setItem(8, new ItemStack(Material.DIRT));
		p.teleport(new Location(w, 5, 64, 5));
		assertEquals(filler, inv.getItem(8));
		inv.setItem(8, null);
		p.teleport(server.addWorld("nether").getSpawnLocation());
		assertEquals(filler, inv.getItem(8));
		p.removeAttachment(perm);
		inv.setItem(8, null);
		p.quit();
		p.setOp(true);
		// Rejoining by the same name returns the same Player object from the known map, so inv
		// still refers to its inventory; with the attachment gone, op status alone is expected to
		// grant the slot.
		server.join("Alice");
		assertEquals(filler, inv.getItem(8));
	}

	@Test
	void pickupPadsSlotAndTickOrInteractRefills() {
		server.getPluginManager().callEvent(new PlayerPickupItemEvent(p, drop(new ItemStack(Material.DIRT)), 0));
		// Right after the pickup index 8 holds item 102 named with surrounding spaces and no lore;
		// one tick later the proper filler is back.
		assertEquals(named(" Locked ", null), inv.getItem(8));
		server.tick(1);
		assertEquals(filler, inv.getItem(8));
		inv.setItem(8, null);
		// Null item, block and face describe a click in the air; the refill only shows after a
		// tick.
		server.getPluginManager().callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, null, null, null));
		server.tick(1);
		assertEquals(filler, inv.getItem(8));
	}

	@Test
	void clickOnLockedSlotIsCancelled() {
		// Raw slot 44 is hotbar index 8 in the player's own view and 43 is index 7; a number-key
		// swap from 43 with button 8 still reaches the locked slot.
		assertTrue(cancelled(new InventoryClickEvent(p.getOpenInventory(), SlotType.QUICKBAR, 44, ClickType.LEFT, InventoryAction.PICKUP_ALL)));
		assertEquals(filler, inv.getItem(8));
		assertFalse(cancelled(new InventoryClickEvent(p.getOpenInventory(), SlotType.QUICKBAR, 43, ClickType.LEFT, InventoryAction.PICKUP_ALL)));
		assertTrue(cancelled(new InventoryClickEvent(p.getOpenInventory(), SlotType.QUICKBAR, 43, ClickType.NUMBER_KEY, InventoryAction.HOTBAR_SWAP, 8)));
		p.openInventory(server.createInventory(null, 27));
		// With a 27-slot chest open, raw slot 0 lies in the chest, yet button 8 still swaps with
		// the locked hotbar slot.
		assertTrue(cancelled(new InventoryClickEvent(p.getOpenInventory(), SlotType.CONTAINER, 0, ClickType.NUMBER_KEY, InventoryAction.HOTBAR_SWAP, 8)));
	}

	@Test
	void damageClearsFillerOnceThePermissionIsGone() {
		p.respawn();
		p.removeAttachment(perm);
		// A fall-damage event of 1 is the trigger here: after it, the slot must be empty.
		server.getPluginManager().callEvent(new EntityDamageEvent(p, EntityDamageEvent.DamageCause.FALL, 1));
		assertNull(inv.getItem(8));
	}

	@Test
	void deathDropsAllButLockedSlots() {
		p.respawn();
		inv.setItem(0, new ItemStack(Material.DIRT, 5));
		inv.setHelmet(new ItemStack(Material.IRON_HELMET));
		p.setHealth(0);
		// Only the dirt and the helmet become Item entities, in that order; the filler in index 8
		// is not dropped.
		assertEquals(List.of(new ItemStack(Material.DIRT, 5), new ItemStack(Material.IRON_HELMET)),
				w.getEntities().stream().filter(e -> e instanceof Item).map(e -> ((Item) e).getItemStack()).toList());
	}

	@Test
	void deathDropsBothEqualStacks() {
		ItemStack c = new ItemStack(Material.COBBLESTONE, 64);
		inv.setItem(3, c.clone());
		inv.setItem(4, c.clone());
		p.setHealth(0);
		// List.of(c, c) needs two Item entities: equal 64-stacks in indexes 3 and 4 must both
		// drop.
		assertEquals(List.of(c, c), w.getEntities().stream().filter(e -> e instanceof Item).map(e -> ((Item) e).getItemStack()).toList());
	}

	@Test
	void dropFromLockedSlotIsCancelledUnlessAllowed() {
		assertTrue(cancelled(new PlayerDropItemEvent(p, drop(filler.clone()))));
		assertEquals(filler, inv.getItem(8));
		// slot.lock.drop lets the drop through, and index 8, cleared first, is refilled anyway.
		p.addAttachment(plugin, "slot.lock.drop", true);
		inv.setItem(8, null);
		assertFalse(cancelled(new PlayerDropItemEvent(p, drop(filler.clone()))));
		assertEquals(filler, inv.getItem(8));
		p.removeAttachment(perm);
		assertTrue(cancelled(new PlayerDropItemEvent(p, drop(filler.clone())))); // filler without the permission
	}

	@Test
	void placingFromLockedSlotIsCancelledUnlessAllowed() {
		Block b = w.getBlockAt(0, 64, 0);
		assertTrue(cancelled(new BlockPlaceEvent(b, null, w.getBlockAt(0, 63, 0), filler, p, true)));
		assertEquals(filler, inv.getItem(8));
		p.addAttachment(plugin, "slot.lock.blocks", true);
		assertFalse(cancelled(new BlockPlaceEvent(b, null, w.getBlockAt(0, 63, 0), filler, p, true)));
	}

	@Test
	void commands() throws Exception {
		Files.writeString(new File(dir, "plugins/SlotLock/config.yml").toPath(), "slotlock: {}\n");
		server.dispatchCommand(p, "sl reload");
		server.dispatchCommand(p, "slotlock help");
		server.dispatchCommand(p, "sl");
		assertEquals(List.of("Config reloaded!", "Usage: /sl reload", "§cWrong arguments!", "Usage: /sl reload"), p.getMessages());
		p.respawn();
		// The permission is still attached, but the reloaded config locks no slots, so respawn
		// leaves index 8 empty.
		assertNull(inv.getItem(8));
	}
}
