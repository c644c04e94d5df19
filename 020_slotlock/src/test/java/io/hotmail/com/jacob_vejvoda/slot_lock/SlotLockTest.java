/*
 * Exercises a slot-locking plugin whose entries give items as id or id:data strings, with name,
 * numbered lore keys, enchantments, a book reference, canUse and a command run by the player or by
 * the console. setUp sets the menu's name and lore and the bow's enchantment, then writes
 * config.yml, loads the plugin, joins the player and ticks once so that the fill has run. Helpers
 * fire events through the plugin manager, check refills of slot 8, and list dropped item entities.
 * The commands test also reads back config.yml and books.yml to check what lockhand wrote to them.
 */
package io.hotmail.com.jacob_vejvoda.slot_lock;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.*;
import org.bukkit.event.Event;
import org.bukkit.event.block.*;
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
    /**
     * Both fields get their meta in setUp, and each test creates a fresh instance, so they always
     * match the config entries.
     */
    final ItemStack menu = new ItemStack(345, 1);
    final ItemStack bow = new ItemStack(261, 1);
    /**
     * The three lines that bare sl prints, used to check which sender a command ran as.
     */
    final List<String> usage = List.of("§e--- Slot Lock v2.0 ---", "Usage: /sl reload", "Usage: /sl lockhand <perm>");

    @BeforeEach
    void setUp() throws Exception {
        ItemMeta m = menu.getItemMeta();
        m.setDisplayName("§aMenu");
        m.setLore(List.of("§7Click me"));
        menu.setItemMeta(m);
        bow.addUnsafeEnchantment(Enchantment.ARROW_INFINITE, 1);
        server = new Server(dir);
        new File(dir, "plugins/SlotLock").mkdirs();
        Files.writeString(new File(dir, "plugins/SlotLock/config.yml").toPath(), """
            slotlock:
              '0': {item: '261:0', permission: slot.lock.use, canUse: true, command: sl,
                enchantments: {'0': {enchantment: ARROW_INFINITE, level: 1}}}
              '6': {item: '387', permission: slot.lock.use, book: book1}
              '7': {item: '1', amount: 64, permission: slot.lock.use, canUse: false}
              '8': {item: '345', permission: slot.lock.use, name: '&aMenu', lore0: '&7Click me', canUse: false,
                command: sl, commandUser: console}
            """);
        plugin = server.loadPlugin();
        p = server.join("Alice");
        inv = p.getInventory();
        server.tick(1);
    }

    <T extends Event> T call(T e) {
        server.getPluginManager().callEvent(e);
        return e;
    }

    void refilled(Runnable action) {
        inv.setItem(8, null);
        action.run();
        assertEquals(menu, inv.getItem(8));
    }

    List<ItemStack> dropped() {
        return p.getWorld().getEntitiesByClass(Item.class).stream().map(Item::getItemStack).toList();
    }

    @Test
    void fillsPermittedSlots() {
        assertEquals(List.of(bow, new ItemStack(1, 64), menu), List.of(inv.getItem(0), inv.getItem(7), inv.getItem(8)));
        BookMeta book = (BookMeta) inv.getItem(6).getItemMeta();
        // No books.yml is written, yet slot 6 still gets a book with this author, title and page.
        assertEquals(List.of("§6Server", "§eRules", List.of("Be nice.")), List.of(book.getAuthor(), book.getTitle(), book.getPages()));
        refilled(() -> { p.setHealth(0); p.respawn(); });
        refilled(() -> p.teleport(p.getLocation()));
        refilled(() -> p.teleport(server.addWorld("nether").getSpawnLocation()));
        p.setGameMode(GameMode.CREATIVE);
        assertNull(inv.getItem(0));
        refilled(() -> { p.setGameMode(GameMode.SURVIVAL); server.tick(1); });
        // Revoking slot.lock.use before the teleport clears slot 8 instead of refilling it.
        p.addAttachment(plugin, "slot.lock.use", false);
        p.teleport(p.getLocation());
        assertNull(inv.getItem(8));
    }

    @Test
    void interactRunsCommandWithCooldownAndCancelsUnlessCanUse() {
        ItemStack worn = bow.clone();
        worn.setDurability((short) 9);
        // Slot 0 is held by default. The worn bow may be used (canUse true), its sl command runs
        // as the player, and one tick later it is replaced by a fresh bow.
        inv.setItem(0, worn);
        assertFalse(call(new PlayerInteractEvent(p, Action.LEFT_CLICK_AIR, worn, null, BlockFace.SELF)).isCancelled());
        assertEquals(usage, p.getMessages());
        server.tick(1);
        assertEquals(bow, inv.getItem(0));
        inv.setHeldItemSlot(8);
        PlayerInteractEvent use = new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, menu, null, BlockFace.SELF);
        // The menu has canUse false, so the interact is cancelled. The console sees no output from
        // this first use; only the use repeated after 20 ticks reaches it.
        assertTrue(call(use).isCancelled());
        assertTrue(server.getConsoleSender().getMessages().isEmpty());
        server.tick(20);
        call(use);
        assertEquals(usage, server.getConsoleSender().getMessages());
    }

    @Test
    void toolResetLeavesAToolHeldSinceTheClick() {
        inv.setItem(1, new ItemStack(Material.IRON_PICKAXE));
        // Switching to the pickaxe before the tick means the pending reset must not touch it.
        call(new PlayerInteractEvent(p, Action.LEFT_CLICK_AIR, bow, null, BlockFace.SELF));
        inv.setHeldItemSlot(1);
        server.tick(1);
        assertEquals(new ItemStack(Material.IRON_PICKAXE), inv.getItem(1));
    }

    @Test
    void launchReplacesTool() {
        inv.getItem(0).setDurability((short) 9);
        // Launching a projectile replaces the worn bow at once, with no tick.
        p.launchProjectile(Arrow.class);
        assertEquals(bow, inv.getItem(0));
    }

    @Test
    void clickDropPlaceAndDeath() {
        InventoryView v = p.getOpenInventory();
        refilled(() -> {
            // Clicking locked hotbar slot 8 (raw 44) is cancelled, and the tick that follows
            // refills the emptied slot.
            assertTrue(call(new InventoryClickEvent(v, SlotType.QUICKBAR, 44, ClickType.LEFT, InventoryAction.PICKUP_ALL)).isCancelled());
            server.tick(1);
        });
        assertFalse(call(new InventoryClickEvent(v, SlotType.QUICKBAR, 37, ClickType.LEFT, InventoryAction.PICKUP_ALL)).isCancelled());
        p.openInventory(server.createInventory(null, 27));
        p.getOpenInventory().getTopInventory().setItem(0, new ItemStack(1, 8));
        p.getOpenInventory().getTopInventory().setItem(1, new ItemStack(3, 1));
        // Lowers slot 7's stone to 63 before the chest clicks below.
        inv.getItem(7).setAmount(63);
        // Each triple is raw chest slot, hotbar key (-1 for shift-click) and whether the click is
        // cancelled. A swap with locked slot 8 is refused and one with slot 2 is allowed.
        // Shift-clicking the stone in chest slot 0 is refused and the dirt in chest slot 1 moves.
        for (int[] c : new int[][] {{1, 8, 1}, {1, 2, 0}, {0, -1, 1}, {1, -1, 0}}) {
            assertEquals(c[2] == 1, call(new InventoryClickEvent(p.getOpenInventory(), null, c[0], c[1] < 0 ? ClickType.SHIFT_LEFT
                : ClickType.NUMBER_KEY, c[1] < 0 ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.HOTBAR_SWAP, c[1])).isCancelled());
        }
        inv.setHeldItemSlot(8);
        inv.setItem(8, null);
        // The dropped menu is taken back: slot 8 is refilled and no item entity remains.
        call(new PlayerDropItemEvent(p, p.getWorld().dropItem(p.getLocation(), menu)));
        assertEquals(menu, inv.getItem(8));
        assertTrue(dropped().isEmpty());
        inv.setHeldItemSlot(7);
        Block b = p.getWorld().getBlockAt(0, 64, 0);
        // Slot 7's stone has canUse false, so placing it is cancelled.
        assertTrue(call(new BlockPlaceEvent(b, new BlockState(b), b.getRelative(BlockFace.DOWN), inv.getItem(7), p, true)).isCancelled());
        inv.setItem(20, new ItemStack(3, 2));
        p.setHealth(0);
        assertEquals(List.of(new ItemStack(3, 2)), dropped());
    }

    @Test
    void commands() {
        ItemStack hat = new ItemStack(298, 1);
        LeatherArmorMeta m = (LeatherArmorMeta) hat.getItemMeta();
        m.setDisplayName("§bHat");
        m.setLore(List.of("a", "b"));
        m.setColor(Color.fromRGB(1, 2, 3));
        hat.setItemMeta(m);
        hat.addUnsafeEnchantment(Enchantment.DURABILITY, 2);
        inv.setHeldItemSlot(2);
        inv.setItem(2, hat);
        // Locks the held hat under its own permission. Slot 3 is empty, so the next lockhand only
        // reports holding nothing.
        server.dispatchCommand(p, "sl lockhand slot.lock.hat");
        inv.setHeldItemSlot(3);
        server.dispatchCommand(p, "sl lockhand x");
        // Copies the book from slot 6 into slot 4 so that locking it also records its book.
        inv.setItem(4, inv.getItem(6));
        inv.setHeldItemSlot(4);
        server.dispatchCommand(p, "sl lockhand slot.lock.use");
        server.dispatchCommand(server.getConsoleSender(), "sl lockhand x");
        server.dispatchCommand(p, "sl reload");
        server.dispatchCommand(p, "sl x");
        assertEquals(List.of("§eItem in hand locked.", "§cYou are holding nothing!", "§eItem in hand locked.", "Slot Lock's config reloaded!"), p.getMessages().subList(0, 4));
        assertEquals(usage, p.getMessages().subList(4, 7));
        assertEquals("§cOnly players can use this command!", server.getConsoleSender().getMessages().get(0));
        YamlConfiguration c = YamlConfiguration.loadConfiguration(new File(dir, "plugins/SlotLock/config.yml"));
        // Reads back what lockhand saved for slot 2: item as id:data, name, each lore line under
        // its own key, the enchantment, RGB colour as comma-separated values, and book2 as slot
        // 4's book reference.
        assertEquals("298:0 §bHat a b DURABILITY 2 1,2,3 book2", String.join(" ", c.getString("slotlock.2.item"), c.getString("slotlock.2.name"),
            c.getString("slotlock.2.lore0"), c.getString("slotlock.2.lore1"), c.getString("slotlock.2.enchantments.0.enchantment"),
            c.getString("slotlock.2.enchantments.0.level"), c.getString("slotlock.2.colour"), c.getString("slotlock.4.book")));
        // The copied book's author is saved under the new book2 entry in books.yml.
        assertEquals("§6Server", YamlConfiguration.loadConfiguration(new File(dir, "plugins/SlotLock/books.yml")).getString("book2.author"));
        // Only once slot.lock.hat is granted does a tick restore the hat.
        p.addAttachment(plugin, "slot.lock.hat", true);
        inv.setItem(2, null);
        server.tick(1);
        assertEquals(hat, inv.getItem(2));
        inv.setHeldItemSlot(8);
        inv.setItem(8, new ItemStack(3, 1));
        // Locking dirt onto slot 8 replaces the menu entry, so the teleport fill keeps the dirt
        // there.
        server.dispatchCommand(p, "sl lockhand slot.lock.use");
        p.teleport(p.getLocation());
        assertEquals(new ItemStack(3, 1), inv.getItem(8));
    }
}
