/*
 * Runs the SlotLock plug-in on the org.bukkit Server class and checks what it does to one player's
 * hotbar. Each test writes a config into a fresh temporary folder, loads the plug-in so it reads
 * that file, and joins a player, so the order config, load, join in setUp matters. Tests fire
 * Bukkit events through the plug-in manager and check refills, cancellation flags and command
 * replies.
 */
package io.hotmail.com.jacob_vejvoda.slot_lock;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.*;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class SlotLockTest {
    @TempDir File dir;
    Server server;
    Player p;
    PlayerInventory inv;
    final ItemStack compass = new ItemStack(345, 1);

    @BeforeEach
    void setUp() throws Exception {
        server = new Server(dir);
        new File(dir, "plugins/SlotLock").mkdirs();
        // Written before loadPlugin because the plug-in reads it when enabled; key 1 lands in
        // inventory index 0 and key 9 in index 8, as fillsLockedSlots checks.
        Files.writeString(new File(dir, "plugins/SlotLock/config.yml").toPath(), "hotbarlock: {1: {item: 345, amount: 1}, 9: {item: 347, amount: 1}}\n");
        server.loadPlugin();
        // Joining after the plug-in is enabled lets its join handling fill the locked slots.
        p = server.join("Alice");
        inv = p.getInventory();
    }

    /**
     * Clearing index 0 first gives the check meaning, since the join already put the compass
     * there.
     */
    void refilled(Runnable action) {
        inv.setItem(0, null);
        action.run();
        assertEquals(compass, inv.getItem(0));
    }

    @Test
    void fillsLockedSlots() {
        assertEquals(compass, inv.getItem(0));
        assertEquals(new ItemStack(347, 1), inv.getItem(8));
        assertNull(inv.getItem(1));
        refilled(() -> { p.setHealth(0); p.respawn(); });
        refilled(() -> p.teleport(new Location(p.getWorld(), 5, 64, 5)));
        World nether = server.addWorld("nether");
        refilled(() -> p.teleport(nether.getSpawnLocation()));
    }

    @Test
    void lockedHotbarClickIsCancelledAndRefilled() {
        // In the player's own view raw slots 36 to 44 are hotbar indexes 0 to 8, so 36 is the
        // locked index 0 and 37 the free index 1.
        InventoryClickEvent click = new InventoryClickEvent(p.getOpenInventory(), SlotType.QUICKBAR, 36, ClickType.LEFT, InventoryAction.PICKUP_ALL);
        refilled(() -> server.getPluginManager().callEvent(click));
        assertTrue(click.isCancelled());
        InventoryClickEvent free = new InventoryClickEvent(p.getOpenInventory(), SlotType.QUICKBAR, 37, ClickType.LEFT, InventoryAction.PICKUP_ALL);
        server.getPluginManager().callEvent(free);
        assertFalse(free.isCancelled());
        inv.setItem(9, compass);
        // The last argument is the hotbar button: key 0 would swap slot 9 with locked index 0,
        // while the shift move passes -1 for no button.
        InventoryClickEvent key = new InventoryClickEvent(p.getOpenInventory(), SlotType.CONTAINER, 9, ClickType.NUMBER_KEY, InventoryAction.HOTBAR_SWAP, 0);
        InventoryClickEvent shift = new InventoryClickEvent(p.getOpenInventory(), SlotType.CONTAINER, 9, ClickType.SHIFT_LEFT, InventoryAction.MOVE_TO_OTHER_INVENTORY, -1);
        server.getPluginManager().callEvent(key);
        server.getPluginManager().callEvent(shift);
        assertTrue(key.isCancelled() && shift.isCancelled());
    }

    @Test
    void dropAndPlaceFromLockedHeldSlotAreCancelled() {
        inv.setHeldItemSlot(0);
        PlayerDropItemEvent drop = new PlayerDropItemEvent(p, p.getWorld().dropItem(p.getLocation(), compass));
        refilled(() -> server.getPluginManager().callEvent(drop));
        assertTrue(drop.isCancelled());
        Block b = p.getWorld().getBlockAt(0, 64, 0);
        BlockPlaceEvent place = new BlockPlaceEvent(b, new BlockState(b), b.getRelative(0, -1, 0), compass, p, true);
        server.getPluginManager().callEvent(place);
        assertTrue(place.isCancelled());
        inv.setHeldItemSlot(1);
        BlockPlaceEvent free = new BlockPlaceEvent(b, new BlockState(b), b.getRelative(0, -1, 0), new ItemStack(1, 1), p, true);
        server.getPluginManager().callEvent(free);
        assertFalse(free.isCancelled());
    }

    @Test
    void commands() throws Exception {
        // Changed on disk only, so the plug-in sees it after sl reload: key 2 means index 1 with
        // five of item 1, limited to the nether world.
        Files.writeString(new File(dir, "plugins/SlotLock/config.yml").toPath(), "enabledworlds: [nether]\nhotbarlock: {2: {item: 1, amount: 5}}\n");
        server.dispatchCommand(p, "sl reload");
        server.dispatchCommand(p, "slotlock help");
        server.dispatchCommand(p, "sl info");
        assertEquals(List.of("Config reloaded!", "Usage: /sl reload", "§cWrong arguments!", "Usage: /sl reload"), p.getMessages());
        // Bob starts in the default world, which enabledworlds leaves out, so index 1 stays empty.
        assertNull(server.join("Bob").getInventory().getItem(1));
        World nether = server.addWorld("nether");
        // Clearing index 0 shows that the old key 1 lock no longer applies after the reload.
        inv.setItem(0, null);
        p.teleport(nether.getSpawnLocation());
        assertEquals(new ItemStack(1, 5), inv.getItem(1));
        assertNull(inv.getItem(0));
    }
}
