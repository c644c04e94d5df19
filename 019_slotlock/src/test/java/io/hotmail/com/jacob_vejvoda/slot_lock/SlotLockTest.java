/*
 * Exercises a slot-locking plugin whose 0-based entries lock hotbar and main slots to items with a
 * name, lore, permission, optional command and optional book, and whose backpacks section
 * registers a crafting recipe for an item that frees slots when worn. setUp writes config.yml and
 * no books.yml before loading the plugin. Tests fire events through the plugin manager with call,
 * check refills with refilled on the menu in slot 8, and read drops from item entities in the
 * world. Some restores happen inside the event, and others only after server.tick.
 */
package io.hotmail.com.jacob_vejvoda.slot_lock;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.Event;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.*;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class SlotLockTest {
    @TempDir File dir;
    Server server;
    JavaPlugin plugin;
    Player p;
    PlayerInventory inv;
    World world;
    /**
     * Matches entry 8 of the config; refilled and several assertions compare slot 8 against it.
     */
    final ItemStack menu = item(345, "§aMenu", "§7Click to use");

    static ItemStack item(int id, String name, String lore) {
        // Builds the item with one lore line, the same shape the config entries describe.
        ItemStack s = new ItemStack(id, 1);
        ItemMeta m = s.getItemMeta();
        m.setDisplayName(name);
        m.setLore(List.of(lore));
        s.setItemMeta(m);
        return s;
    }

    @BeforeEach
    void setUp() throws Exception {
        server = new Server(dir);
        new File(dir, "plugins/SlotLock").mkdirs();
        Files.writeString(new File(dir, "plugins/SlotLock/config.yml").toPath(), """
            slotlock:
              6: {item: 102, amount: 1, name: §7Locked, lore: §8Locked slot, permission: slot.lock.use}
              7: {item: 387, amount: 1, permission: slot.lock.use, book: rules}
              8: {item: 345, amount: 1, name: §aMenu, lore: §7Click to use, permission: slot.lock.use, command: sl info}
              9: {item: 102, amount: 1, name: §7Locked, lore: §8Craft a backpack, permission: slot.lock.use}
            backpacks:
              0: {item: 299, name: §6Backpack, lore: §7Frees slot 9, permission: slot.lock.backpack,
                recipe: [334, 334, 334, 334, 54, 334, 334, 334, 334], slots: [9]}
            """);
        plugin = server.loadPlugin();
        p = server.join("Alice");
        inv = p.getInventory();
        world = p.getWorld();
    }

    <T extends Event> T call(T e) {
        server.getPluginManager().callEvent(e);
        return e;
    }

    void refilled(Runnable action) {
        // Empties slot 8 before the action, so the assertion proves that the action put the menu
        // back.
        inv.setItem(8, null);
        action.run();
        assertEquals(menu, inv.getItem(8));
    }

    List<ItemStack> dropped() {
        return p.getWorld().getEntitiesByClass(Item.class).stream().map(Item::getItemStack).toList();
    }

    @Test
    void fillsPermittedSlots() {
        // books.yml is missing on first start: the book slot must not stop the later slots
        assertEquals(menu, inv.getItem(8));
        assertEquals(item(102, "§7Locked", "§8Craft a backpack"), inv.getItem(9));
        refilled(() -> { p.setHealth(0); p.respawn(); });
        refilled(() -> p.teleport(new Location(world, 5, 64, 5)));
        refilled(() -> p.teleport(server.addWorld("nether").getSpawnLocation()));
        // Creative clears the slot at once. It is refilled only after returning to survival and
        // one tick.
        p.setGameMode(GameMode.CREATIVE);
        assertNull(inv.getItem(8));
        refilled(() -> { p.setGameMode(GameMode.SURVIVAL); server.tick(1); });
        // A foreign stack in a locked slot is pushed out by the teleport fill and lands in the
        // world as an item entity.
        inv.setItem(8, new ItemStack(1, 3));
        p.teleport(p.getLocation());
        assertEquals(menu, inv.getItem(8));
        assertEquals(List.of(new ItemStack(1, 3)), dropped());
        // With slot.lock.use revoked, a fall-damage event is enough to clear the slot that needs
        // it.
        p.addAttachment(plugin, "slot.lock.use", false);
        call(new EntityDamageEvent(p, EntityDamageEvent.DamageCause.FALL, 1));
        assertNull(inv.getItem(8));
    }

    @Test
    void interactRunsCommandAndRefills() {
        inv.setHeldItemSlot(8);
        // Right-clicking the menu runs its configured command, sl info, as the player.
        call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, menu, null, BlockFace.SELF));
        assertEquals(List.of("--Slot Lock--", "Version 1.6"), p.getMessages());
        // The refill happens on the next tick, not inside the interact event.
        refilled(() -> server.tick(1));
    }

    @Test
    void pickupPadsThenRefills() {
        call(new PlayerPickupItemEvent(p, world.dropItem(p.getLocation(), new ItemStack(102, 1)), 0));
        // Picking up an item of the locked slot's type leaves slot 6 with a space-padded name
        // until the next tick restores the configured item.
        assertEquals(" §7Locked ", inv.getItem(6).getItemMeta().getDisplayName());
        server.tick(1);
        assertEquals(item(102, "§7Locked", "§8Locked slot"), inv.getItem(6));
        // With a foreign stack in slot 6, the pickup and the tick push that stack out into the
        // world.
        inv.setItem(6, new ItemStack(1, 3));
        call(new PlayerPickupItemEvent(p, world.dropItem(p.getLocation(), new ItemStack(102, 1)), 0));
        server.tick(1);
        assertTrue(dropped().contains(new ItemStack(1, 3)));
        assertEquals(item(102, "§7Locked", "§8Locked slot"), inv.getItem(6));
    }

    @Test
    void clicksOnLockedSlotsAreCancelledUntilBackpackFreesThem() {
        InventoryView v = p.getOpenInventory();
        // Raw 44 is hotbar slot 8 and raw 9 is main slot 9; both are locked. Raw 10 is free.
        assertTrue(call(new InventoryClickEvent(v, SlotType.QUICKBAR, 44, ClickType.LEFT, InventoryAction.PICKUP_ALL)).isCancelled());
        assertFalse(call(new InventoryClickEvent(v, SlotType.CONTAINER, 10, ClickType.LEFT, InventoryAction.PICKUP_ALL)).isCancelled());
        assertTrue(call(new InventoryClickEvent(v, SlotType.CONTAINER, 9, ClickType.LEFT, InventoryAction.PICKUP_ALL)).isCancelled());
        ItemStack pack = item(299, "§6Backpack", "§7Frees slot 9");
        // The backpack entry registers a recipe whose result is the named chestplate.
        assertEquals(pack, server.getRecipes().get(0).getResult());
        inv.setChestplate(pack);
        // Wearing the backpack and then taking damage clears slot 9 and releases it for clicks.
        call(new EntityDamageEvent(p, EntityDamageEvent.DamageCause.FALL, 1));
        assertNull(inv.getItem(9));
        assertFalse(call(new InventoryClickEvent(v, SlotType.CONTAINER, 9, ClickType.LEFT, InventoryAction.PICKUP_ALL)).isCancelled());
        p.openInventory(server.createInventory(null, 27));
        // In a chest view, a number-key swap with locked hotbar slot 8 is cancelled; one with slot
        // 5 is not.
        for (int key : new int[] {8, 5}) {
            assertEquals(key == 8, call(new InventoryClickEvent(p.getOpenInventory(), SlotType.CONTAINER, 0, ClickType.NUMBER_KEY,
                InventoryAction.HOTBAR_SWAP, key)).isCancelled());
        }
    }

    @Test
    void deathDropsOnlyUnlockedItems() {
        inv.setItem(20, new ItemStack(3, 2));
        // Even a locked stack whose amount has changed is kept out of the death drops.
        inv.getItem(6).setAmount(2);
        p.setHealth(0);
        assertEquals(List.of(new ItemStack(3, 2)), dropped());
    }

    @Test
    void dropAndPlaceFromLockedSlots() {
        inv.setHeldItemSlot(8);
        Item drop = world.dropItem(p.getLocation(), menu);
        // The dropped menu entity is removed and slot 8 is refilled within the drop event itself.
        refilled(() -> call(new PlayerDropItemEvent(p, drop)));
        assertTrue(dropped().isEmpty());
        inv.setHeldItemSlot(6);
        Block b = world.getBlockAt(0, 64, 0);
        BlockPlaceEvent place = new BlockPlaceEvent(b, new BlockState(b), b.getRelative(BlockFace.DOWN), inv.getItem(6), p, true);
        assertTrue(call(place).isCancelled());
        // Granting slot.lock.blocks lets the same place event through. The cancel flag is reset
        // first so that only the plugin's decision counts.
        p.addAttachment(plugin, "slot.lock.blocks", true);
        place.setCancelled(false);
        assertFalse(call(place).isCancelled());
    }

    @Test
    void commandsAndBooks() throws Exception {
        // Writes the book named by entry 7. After the reload, slot 7's book takes author, title
        // and pages from it.
        Files.writeString(new File(dir, "plugins/SlotLock/books.yml").toPath(), "rules: {author: Admin, title: Rules, pages: {0: Be nice}}\n");
        server.dispatchCommand(p, "sl reload");
        BookMeta book = (BookMeta) inv.getItem(7).getItemMeta();
        assertEquals(List.of("Admin", "Rules", List.of("Be nice")), List.of(book.getAuthor(), book.getTitle(), book.getPages()));
        server.dispatchCommand(p, "sl help");
        server.dispatchCommand(p, "slotlock info");
        server.dispatchCommand(p, "sl");
        // help and info each answer as shown. The bare sl command reports wrong arguments followed
        // by usage.
        assertEquals(List.of("Config reloaded!", "Usage: /sl reload", "--Slot Lock--", "Version 1.6", "§cWrong arguments!", "Usage: /sl reload"), p.getMessages());
    }
}
