/*
 * Exercises a slot-locking plugin whose config entries name their target slot, permission, item,
 * display name, enchantments, durability, amount, whether the item may be used, and a command with
 * the sender that runs it. setUp joins the player and attaches a permission holder before writing
 * config.yml and loading the plugin, then ticks so that delayed fills can finish. Fills triggered
 * by join, respawn, teleport or a game-mode change are checked only after the server has ticked.
 * The helpers fire events through the plugin manager and report whether they were cancelled. Later
 * tests check the lockhand, setCommand, setCanUse and world commands, which change the config
 * while the server runs.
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
import org.bukkit.inventory.meta.*;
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
        p = s.join("Alice");
        // The attachment lets each test grant or revoke permissions such as slot.lock.use and
        // slot.lock.drop on the spot.
        perm = p.addAttachment(null);
        inv = p.getInventory();
        new File(dir, "plugins/SlotLock").mkdirs();
        // Entries 0 to 3 fill hotbar slots 0 to 3, and entry 4 targets slot 39, the helmet slot.
        // Slot 2 may not be used and runs its command as the console; slot 3 may be used and runs
        // its command as the player.
        Files.writeString(new File(dir, "plugins/SlotLock/config.yml").toPath(), """
            slotlock:
              '0': {slot: 0, permission: slot.lock.use, item: 276, name: '&bSword', canUse: true,
                enchantments: {'0': {enchantment: DAMAGE_ALL, level: 2}}}
              '1': {slot: 1, permission: slot.lock.use, item: 261, canUse: true}
              '2': {slot: 2, permission: slot.lock.use, item: 35, durability: 14, canUse: false,
                command: say <player> opened the menu, commandUser: console}
              '3': {slot: 3, permission: slot.lock.use, item: 1, amount: 16, canUse: true,
                command: say <player> used the stone, commandUser: player}
              '4': {slot: 39, permission: slot.lock.use, item: 310}
            """);
        s.loadPlugin();
        // Gives fills that run after a delay time to finish before any test looks at the
        // inventory.
        s.tick(5);
    }

    <T extends Event> T call(T e) {
        s.getPluginManager().callEvent(e);
        return e;
    }

    Material at(int i) {
        // Returns the material in slot i, or null for an empty slot, so assertions can compare
        // types while ignoring meta.
        return inv.getItem(i) == null ? null : inv.getItem(i).getType();
    }

    boolean use(Action a, int slot) {
        // Selects the slot first so that getItemInHand returns that slot's item for the interact
        // event.
        inv.setHeldItemSlot(slot);
        return call(new PlayerInteractEvent(p, a, p.getItemInHand(), null, null)).isCancelled();
    }

    boolean click(int raw) {
        // Passes no slot type, so the plugin has only the raw index to go on.
        return call(new InventoryClickEvent(p.getOpenInventory(), null, raw, ClickType.LEFT, InventoryAction.PICKUP_ALL))
            .isCancelled();
    }

    List<Item> items() {
        return p.getWorld().getEntitiesByClass(Item.class);
    }

    @Test
    void fillsOnEnableAndJoinDroppingWhatIsInTheWay() {
        // The '&b' prefix from the config comes out as a '§b' colour code.
        assertEquals("§bSword", inv.getItem(0).getItemMeta().getDisplayName());
        assertEquals(2, inv.getItem(0).getEnchantmentLevel(Enchantment.DAMAGE_ALL));
        assertEquals(14, inv.getItem(2).getDurability());
        assertEquals(16, inv.getItem(3).getAmount());
        assertEquals(DIAMOND_HELMET, at(39));
        Player b = s.join("Bob");
        // Bob's slot 1 is filled only on a later tick. Whatever he puts there in the meantime is
        // dropped into the world to make room for the bow.
        b.getInventory().setItem(1, new ItemStack(DIRT));
        s.tick(1);
        assertEquals(BOW, b.getInventory().getItem(1).getType());
        assertEquals(DIRT, items().get(0).getItemStack().getType());
    }

    @Test
    void refillsOnRespawnTeleportAndWorldChange() {
        // After each of respawn, teleport and a world-change event the inventory is cleared, and
        // eight ticks must be enough to put the sword back.
        for (Runnable r : new Runnable[] {p::respawn, () -> p.teleport(p.getLocation()),
                () -> call(new PlayerChangedWorldEvent(p, s.addWorld("w2")))}) {
            inv.clear();
            r.run();
            s.tick(8);
            assertEquals(DIAMOND_SWORD, at(0));
        }
    }

    @Test
    void creativeEmptiesLockedSlotsAndLeavingItRefills() {
        p.setGameMode(GameMode.CREATIVE);
        // Switching to creative clears a locked slot at once; returning to survival only refills
        // it after ticks.
        assertNull(at(0));
        p.setGameMode(GameMode.SURVIVAL);
        s.tick(8);
        assertEquals(DIAMOND_SWORD, at(0));
    }

    @Test
    void lockedItemsGoWithThePermission() {
        // Once the permission is revoked, respawn removes the sword but leaves the dirt the player
        // put in slot 1 over the bow's slot.
        perm.setPermission("slot.lock.use", false);
        inv.setItem(1, new ItemStack(DIRT));
        p.respawn();
        assertNull(at(0));
        assertEquals(DIRT, at(1));
    }

    @Test
    void clickOnOwnLockedSlotIsCancelledAndRunsItsCommandOncePerCoolDown() {
        // Raw 38 is hotbar slot 2 (wool). Clicks on it are cancelled, while raw 40 (hotbar 4) and
        // raw 2 (a crafting-grid cell) are not.
        assertTrue(click(38));
        assertTrue(click(38));
        assertFalse(click(40));
        assertFalse(click(2));
        s.tick(20);
        click(38);
        // Two messages: the first click ran the console command, the second fell inside the
        // cool-down and ran nothing, and the click after 20 ticks ran it again.
        assertEquals(2, p.getMessages().size());
        assertEquals("[Server] Alice opened the menu", p.getMessages().get(1));
        p.openInventory(s.createInventory(null, 27));
        // With a 27-slot chest open, raw 0 is chest slot 0 and raw 55 is hotbar slot 1. Each
        // triple is raw slot, hotbar key and whether the click is cancelled. A swap is refused
        // when either the hotbar key or the clicked slot is a locked slot.
        for (int[] c : new int[][] {{0, 0, 1}, {55, 5, 1}, {0, 5, 0}}) {
            assertEquals(c[2] == 1, call(new InventoryClickEvent(p.getOpenInventory(), null, c[0], ClickType.NUMBER_KEY,
                InventoryAction.HOTBAR_SWAP, c[1])).isCancelled());
        }
        p.getOpenInventory().getTopInventory().setItem(0, new ItemStack(STONE, 8));
        p.getOpenInventory().getTopInventory().setItem(1, new ItemStack(DIRT));
        // Shift-clicking the stone stack, which matches the locked slot-3 item, is cancelled;
        // shift-clicking the dirt is not.
        for (int raw = 0; raw < 2; raw++) {
            assertEquals(raw == 0, call(new InventoryClickEvent(p.getOpenInventory(), null, raw, ClickType.SHIFT_LEFT,
                InventoryAction.MOVE_TO_OTHER_INVENTORY)).isCancelled());
        }
    }

    @Test
    void twoEntriesOnOneSlotFillItWithTheFirstAndDropNothing() {
        var c = s.getPluginManager().getPlugin("SlotLock").getConfig();
        // Adds an in-memory entry for slot 0 that the original sword entry already claims. Two
        // respawns must neither drop anything nor swap the sword for stone.
        c.set("slotlock.9.slot", 0);
        c.set("slotlock.9.permission", "slot.lock.use");
        c.set("slotlock.9.item", 1);
        p.respawn();
        p.respawn();
        assertEquals(List.of(), items());
        assertEquals(DIAMOND_SWORD, at(0));
    }

    @Test
    void droppedLockedItemComesBackUnlessDropIsAllowed() {
        // Toggles slot.lock.drop. Without it the dropped wool entity is removed and the wool comes
        // back in slot 2. With it the entity stays in the world and the slot stays empty.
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
        // Slot 2 has canUse false, so placing from it is refused; slot 3 has canUse true, so the
        // stone may be placed.
        assertTrue(call(new BlockPlaceEvent(b, null, b, p.getItemInHand(), p, true)).isCancelled());
        inv.setHeldItemSlot(3);
        assertFalse(call(new BlockPlaceEvent(b, null, b, p.getItemInHand(), p, true)).isCancelled());
    }

    @Test
    void useRunsTheCommandAsConsoleOrPlayerAndIsCancelledUnlessCanUse() {
        // Lets the player run say, which slot 3's player-run command needs.
        perm.setPermission("minecraft.command.say", true);
        assertTrue(use(Action.RIGHT_CLICK_AIR, 2));
        // Waits out the cool-down started by the slot-2 command so that the slot-3 command is not
        // skipped.
        s.tick(20);
        assertFalse(use(Action.RIGHT_CLICK_AIR, 3));
        // A console-run say is tagged [Server] and a player-run say is tagged with the player's
        // name. In both, <player> is replaced by Alice.
        assertEquals(List.of("[Server] Alice opened the menu", "[Alice] Alice used the stone"), p.getMessages());
    }

    @Test
    void usedToolsAndLaunchedBowsAreRenewedButNotAToolScrolledTo() {
        // Wears the sword down, left-clicks with slot 0 held, and after one tick expects it back
        // at full durability.
        inv.getItem(0).setDurability((short) 9);
        use(Action.LEFT_CLICK_AIR, 0);
        s.tick(1);
        assertEquals(0, inv.getItem(0).getDurability());
        inv.setItem(4, new ItemStack(IRON_AXE));
        use(Action.LEFT_CLICK_AIR, 0);
        // The held slot changes to the axe before the tick, and the axe must come through
        // untouched.
        inv.setHeldItemSlot(4);
        s.tick(1);
        assertEquals(IRON_AXE, at(4));
        inv.setHeldItemSlot(1);
        inv.getItem(1).setDurability((short) 9);
        // Firing a projectile restores the bow at once, with no tick.
        p.launchProjectile(Arrow.class);
        assertEquals(0, inv.getItem(1).getDurability());
    }

    @Test
    void deathDropsAllButLockedItemsUnlessKeepInventory() {
        inv.setItem(4, new ItemStack(DIRT));
        // With keepInventory on, death drops nothing. With it off, only the unlocked dirt is
        // dropped and the locked items are not.
        p.getWorld().setGameRuleValue("keepInventory", "true");
        p.setHealth(0);
        assertEquals(List.of(), items());
        p.respawn();
        p.getWorld().setGameRuleValue("keepInventory", "false");
        p.setHealth(0);
        assertEquals(DIRT, items().get(0).getItemStack().getType());
        assertEquals(1, items().size());
    }

    @Test
    void lockhandSavesTheHeldItemAsALockedSlot() {
        ItemStack c = new ItemStack(LEATHER_CHESTPLATE);
        LeatherArmorMeta m = (LeatherArmorMeta) c.getItemMeta();
        m.setColor(Color.RED);
        m.setDisplayName("§aC");
        m.setLore(List.of("x"));
        c.setItemMeta(m);
        c.addUnsafeEnchantment(Enchantment.DURABILITY, 3);
        ItemStack b = new ItemStack(WRITTEN_BOOK);
        BookMeta bm = (BookMeta) b.getItemMeta();
        bm.setAuthor("A");
        bm.setTitle("T");
        bm.addPage("Hi");
        b.setItemMeta(bm);
        inv.setItem(4, c);
        inv.setItem(5, b);
        inv.setItem(6, new ItemStack(BANNER));
        // The first character of each entry is the hotbar slot to hold; the rest is the command.
        // An optional last argument sets the target slot, so the banner held in slot 6 is locked
        // to slot 7. Slot 8 is empty and gets the holding-nothing message.
        for (String cmd : new String[] {"4 sl lockhand slot.lock.use", "5 sl lockhand slot.lock.use",
                "6 sl lockhand slot.lock.use 7", "8 sl lockhand slot.lock.use", "8 sl reload"}) {
            inv.setHeldItemSlot(cmd.charAt(0) - '0');
            p.chat("/" + cmd.substring(2));
        }
        inv.clear();
        s.tick(1);
        // Clearing the inventory after the reload and ticking must bring back items equal in every
        // respect: colour, name, lore, enchantment and book contents all survive the trip through
        // the saved config.
        assertEquals(c, inv.getItem(4));
        assertEquals(b, inv.getItem(5));
        assertEquals(BANNER, at(7));
        assertEquals(List.of("§eItem in hand locked to slot 4!", "§eItem in hand locked to slot 5!",
            "§eItem in hand locked to slot 7!", "§cYou are holding nothing!", "Slot Lock's config reloaded!"),
            p.getMessages());
    }

    @Test
    void lockhandOntoATakenSlotForgetsTheOldItem() {
        ItemStack a = new ItemStack(APPLE);
        ItemMeta m = a.getItemMeta();
        m.setDisplayName("A");
        m.setLore(List.of("x"));
        a.setItemMeta(m);
        a.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
        // Locks the apple, with name, lore and enchantment, to slot 5, then locks plain dirt to
        // slot 5. After respawn the slot holds a bare dirt stack, so none of the apple's meta
        // carries over.
        for (ItemStack h : new ItemStack[] {a, new ItemStack(DIRT)}) {
            p.setItemInHand(h);
            p.chat("/sl lockhand slot.lock.use 5");
        }
        p.respawn();
        assertEquals(new ItemStack(DIRT), inv.getItem(5));
    }

    @Test
    void setCommandAndSetCanUseChangeTheHeldLockedSlot() {
        inv.setHeldItemSlot(4);
        // Slot 4 holds no locked item, so the first command only produces the error.
        p.chat("/sl setCanUse true");
        inv.setHeldItemSlot(1);
        p.chat("/sl setCommand console say hi <player>");
        p.chat("/sl setCanUse false");
        // The bow slot now has canUse false and a console command, so using it is cancelled and
        // the command runs.
        assertTrue(use(Action.RIGHT_CLICK_AIR, 1));
        assertEquals(List.of("§cYou don't have an item locked in that slot!", "§eSlots command set!",
            "§eSlot's can use set to false", "[Server] hi Alice"), p.getMessages());
    }

    @Test
    void worldCommandEnablesAndDisablesWorlds() {
        // Disabling <all> makes respawn leave slot 0 empty. After that, world was not in the list,
        // so disabling it is refused. The first enable succeeds and the second reports that the
        // world is already enabled.
        for (String c : new String[] {"sl world disable <all>", "sl world disable world", "sl world enable world",
                "sl world enable world"}) {
            s.dispatchCommand(s.getConsoleSender(), c);
            if (c.contains("<all>")) {
                inv.clear();
                p.respawn();
                assertNull(at(0));
            }
        }
        p.respawn();
        assertEquals(DIAMOND_SWORD, at(0));
        assertEquals(List.of("§eThe world <all> has been disabled!", "§cThat world is not enabled!",
            "§eThe world world has been enabled!", "§cThat world is already enabled!"),
            s.getConsoleSender().getMessages());
    }

    @Test
    void consoleRefusalsAndUsage() {
        // lockhand, setCommand and setCanUse are refused for the console; reload and bare sl work.
        for (String c : new String[] {"sl lockhand x", "sl setCommand a b", "sl setCanUse true", "sl reload", "sl"}) {
            s.dispatchCommand(s.getConsoleSender(), c);
        }
        List<String> m = s.getConsoleSender().getMessages();
        String only = "§cOnly players can use this command!";
        assertEquals(List.of(only, only, only, "Slot Lock's config reloaded!", "§e--- Slot Lock v2.3 ---",
            "Usage: /sl reload"), m.subList(0, 6));
        // Bare sl prints the version header and then its usage lines, 11 messages in total.
        assertEquals(11, m.size());
    }
}
