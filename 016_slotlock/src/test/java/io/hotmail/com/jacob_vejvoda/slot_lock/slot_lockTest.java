/*
 * Tests SlotLock when Alice is already online before the plugin loads, so her first fill has to
 * come from enabling the plugin, and setup then runs 5 ticks. The config uses numeric and
 * 'id:data' item ids, an enchantment, a stack of 16, a canUse entry, commands run as console or as
 * the player with <player> filled in, and a book slot fed from books.yml. The use helper selects a
 * hotbar slot and fires an interact event for it. The tests cover filling, refill triggers,
 * creative mode, losing permission, click protection including from an open chest, drops, placing
 * and use, renewing worn tools, death drops and commands.
 */
package io.hotmail.com.jacob_vejvoda.slot_lock;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.*;
import org.bukkit.event.Event;
import org.bukkit.event.block.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.permissions.PermissionAttachment;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class slot_lockTest {
    @TempDir File dir;
    Server s;
    Player p;
    PlayerInventory inv;
    PermissionAttachment perm;

    @BeforeEach
    void load() throws Exception {
        s = new Server(dir);
        new File(dir, "plugins/SlotLock").mkdirs();
        Files.writeString(new File(dir, "plugins/SlotLock/books.yml").toPath(), "rules: {author: '&6Me', title: T, pages: {0: Hi}}");
        Files.writeString(new File(dir, "plugins/SlotLock/config.yml").toPath(), "slotlock: {0: {item: 276, name: '&bSword',"
            + " enchantments: {0: {enchantment: DAMAGE_ALL, level: 2}}, permission: slot.lock.use}, 1: {item: 261, permission:"
            + " slot.lock.use}, 2: {item: '35:14', permission: slot.lock.use, command: say <player> opened the menu, commandUser:"
            + " console}, 3: {item: 1, amount: 16, permission: slot.lock.use, canUse: true, command: say <player> used the stone},"
            + " 8: {item: 387, permission: slot.lock.use, book: rules}, 39: {item: 310, permission: slot.lock.use}}");
        // Because Alice joins before loadPlugin, her items can only come from the fill that runs
        // when the plugin is enabled.
        p = s.join("Alice");
        perm = p.addAttachment(null);
        inv = p.getInventory();
        s.loadPlugin();
        // Five ticks let any delayed fill finish before a test looks at the slots.
        s.tick(5);
    }

    <T extends Event> T call(T e) {
        s.getPluginManager().callEvent(e);
        return e;
    }

    Material at(int i) {
        return inv.getItem(i) == null ? null : inv.getItem(i).getType();
    }

    /**
     * The slot is selected first, so the event carries that slot's item and the handler checks
     * that slot.
     */
    boolean use(Action a, int slot) {
        inv.setHeldItemSlot(slot);
        return call(new PlayerInteractEvent(p, a, p.getItemInHand(), null, null)).isCancelled();
    }

    @Test
    void fillsOnEnableAndJoinDroppingWhatIsInTheWay() {
        assertEquals("§bSword", inv.getItem(0).getItemMeta().getDisplayName());
        assertEquals(2, inv.getItem(0).getEnchantmentLevel(Enchantment.DAMAGE_ALL));
        // For '35:14', the part after the colon becomes durability 14.
        assertEquals(14, inv.getItem(2).getDurability());
        assertEquals(16, inv.getItem(3).getAmount());
        assertEquals(List.of("Hi"), ((BookMeta) inv.getItem(8).getItemMeta()).getPages());
        assertEquals(DIAMOND_HELMET, at(39));
        // Bob joins while the plugin is running. Dirt put into locked slot 1 is replaced by the
        // bow within a tick and dropped as an entity.
        Player b = s.join("Bob");
        b.getInventory().setItem(1, new ItemStack(DIRT));
        s.tick(1);
        assertEquals(BOW, b.getInventory().getItem(1).getType());
        assertEquals(DIRT, b.getWorld().getEntitiesByClass(Item.class).get(0).getItemStack().getType());
    }

    @Test
    void refillsOnRespawnTeleportAndWorldChange() {
        // inv.clear empties every slot, so each trigger has to refill slot 0 from nothing.
        for (Runnable r : new Runnable[] {p::respawn, () -> p.teleport(p.getLocation()),
                () -> call(new PlayerChangedWorldEvent(p, s.addWorld("w2")))}) {
            inv.clear();
            r.run();
            assertEquals(DIAMOND_SWORD, at(0));
        }
    }

    @Test
    void creativeEmptiesLockedSlotsAndLeavingItRefills() {
        // Creative mode also empties a locked slot that holds a foreign item, here the dirt in
        // slot 1.
        inv.setItem(1, new ItemStack(DIRT));
        p.setGameMode(GameMode.CREATIVE);
        assertNull(at(0));
        assertNull(at(1));
        p.setGameMode(GameMode.SURVIVAL);
        s.tick(1);
        assertEquals(DIAMOND_SWORD, at(0));
    }

    @Test
    void lockedItemsGoWithThePermission() {
        // After a respawn without the permission, the lock items are gone, but the dirt in slot 1
        // stays.
        perm.setPermission("slot.lock.use", false);
        inv.setItem(1, new ItemStack(DIRT));
        p.respawn();
        assertNull(at(0));
        assertEquals(DIRT, at(1));
    }

    @Test
    void clickOnOwnLockedSlotIsCancelledAndRunsItsCommand() {
        InventoryView v = p.getOpenInventory();
        // Raw 38 is hotbar slot 2, so the click is cancelled and runs its console command. Raw 40
        // (slot 4) is free. Raw 2 is a crafting slot in this view, not inventory slot 2.
        assertTrue(call(new InventoryClickEvent(v, null, 38, ClickType.LEFT, InventoryAction.PICKUP_ALL)).isCancelled());
        assertEquals(List.of("[Server] Alice opened the menu"), p.getMessages());
        assertFalse(call(new InventoryClickEvent(v, null, 40, ClickType.LEFT, InventoryAction.PICKUP_ALL)).isCancelled());
        assertFalse(call(new InventoryClickEvent(v, null, 2, ClickType.LEFT, InventoryAction.PICKUP_ALL)).isCancelled());
        p.openInventory(s.createInventory(null, 27));
        p.getOpenInventory().getTopInventory().setItem(0, new ItemStack(STONE, 8));
        p.getOpenInventory().getTopInventory().setItem(1, new ItemStack(DIRT));
        // Each row is the raw chest slot, the hotbar key (-1 means a shift-click) and whether the
        // click is cancelled. Swapping with hotbar 0 is blocked, swapping with hotbar 5 is
        // allowed, and shift-clicking the stone is cancelled while shift-clicking the dirt is not.
        for (int[] c : new int[][] {{1, 0, 1}, {1, 5, 0}, {0, -1, 1}, {1, -1, 0}}) {
            assertEquals(c[2] == 1, call(new InventoryClickEvent(p.getOpenInventory(), null, c[0], c[1] < 0 ? ClickType.SHIFT_LEFT
                : ClickType.NUMBER_KEY, c[1] < 0 ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.HOTBAR_SWAP, c[1])).isCancelled());
        }
    }

    @Test
    void droppedLockedItemComesBackUnlessDropIsAllowed() {
        // The sword comes back with durability 9, so the dropped stack itself is returned and not
        // a fresh one.
        inv.getItem(0).setDurability((short) 9);
        inv.setHeldItemSlot(0);
        Item worn = p.getWorld().dropItem(p.getLocation(), p.getItemInHand());
        p.setItemInHand(null);
        call(new PlayerDropItemEvent(p, worn));
        assertFalse(worn.isValid());
        assertEquals(9, inv.getItem(0).getDurability());
        // Without slot.lock.drop, the wool entity is removed and slot 2 is refilled. With it, the
        // entity stays and slot 2 stays empty.
        for (boolean allowed : new boolean[] {false, true}) {
            perm.setPermission("slot.lock.drop", allowed);
            inv.setHeldItemSlot(2);
            Item it = p.getWorld().dropItem(p.getLocation(), p.getItemInHand());
            p.setItemInHand(null);
            call(new PlayerDropItemEvent(p, it));
            assertEquals(allowed, it.isValid());
            assertEquals(allowed ? null : WOOL, at(2));
        }
    }

    @Test
    void placingFromLockedSlotIsCancelledUnlessCanUse() {
        Block b = p.getWorld().getBlockAt(0, 64, 0);
        inv.setHeldItemSlot(2);
        // Slot 2 has no canUse, so placing from it is cancelled; slot 3 has canUse: true.
        assertTrue(call(new BlockPlaceEvent(b, null, b, p.getItemInHand(), p, true)).isCancelled());
        inv.setHeldItemSlot(3);
        assertFalse(call(new BlockPlaceEvent(b, null, b, p.getItemInHand(), p, true)).isCancelled());
    }

    @Test
    void useRunsTheCommandAsConsoleOrPlayerAndIsCancelledUnlessCanUse() {
        // Granting say lets slot 3's command, run as the player, succeed; [Alice] marks it. Slot
        // 2's console command shows as [Server].
        perm.setPermission("minecraft.command.say", true);
        assertTrue(use(Action.RIGHT_CLICK_AIR, 2));
        assertFalse(use(Action.RIGHT_CLICK_AIR, 3));
        assertEquals(List.of("[Server] Alice opened the menu", "[Alice] Alice used the stone"), p.getMessages());
    }

    @Test
    void usedToolsAndLaunchedBowsAreRenewedButNotAToolScrolledTo() {
        inv.getItem(0).setDurability((short) 9);
        // A swing with the worn sword resets its durability from 9 to 0 one tick later.
        use(Action.LEFT_CLICK_AIR, 0);
        s.tick(1);
        assertEquals(0, inv.getItem(0).getDurability());
        inv.setItem(4, new ItemStack(IRON_AXE));
        // Switching to slot 4 before the tick means the pending renewal does not touch the axe
        // held there.
        use(Action.LEFT_CLICK_AIR, 0);
        inv.setHeldItemSlot(4);
        s.tick(1);
        assertEquals(IRON_AXE, at(4));
        inv.setHeldItemSlot(1);
        inv.getItem(1).setDurability((short) 9);
        // Launching from the held bow resets its durability at once, with no tick needed.
        p.launchProjectile(Arrow.class);
        assertEquals(0, inv.getItem(1).getDurability());
    }

    @Test
    void deathDropsAllButLockedItems() {
        inv.setItem(4, new ItemStack(DIRT));
        // Only the dirt drops; every configured lock item stays out of the drops.
        p.setHealth(0);
        List<Item> drops = p.getWorld().getEntitiesByClass(Item.class);
        assertEquals(1, drops.size());
        assertEquals(DIRT, drops.get(0).getItemStack().getType());
    }

    @Test
    void commands() throws Exception {
        // The rewritten config enables all worlds and has a single entry, slot 5 with a string id.
        Files.writeString(new File(dir, "plugins/SlotLock/config.yml").toPath(),
            "enabledworlds: ['<all>']\nslotlock: {5: {item: '3', permission: slot.lock.use}}");
        for (String c : new String[] {"sl info", "slotlock help", "sl x", "sl reload"}) {
            s.dispatchCommand(s.getConsoleSender(), c);
        }
        assertEquals(List.of("--Slot Lock--", "Version 2.2", "Usage: /sl reload", "§cWrong arguments!",
            "Usage: /sl reload", "Slot Lock's config reloaded!"), s.getConsoleSender().getMessages());
        // After the reload and a tick, slot 5 holds dirt. Using slot 2 is no longer cancelled,
        // because slot 2 has no entry in the new config.
        s.tick(1);
        assertEquals(DIRT, at(5));
        assertFalse(use(Action.RIGHT_CLICK_AIR, 2));
    }
}
