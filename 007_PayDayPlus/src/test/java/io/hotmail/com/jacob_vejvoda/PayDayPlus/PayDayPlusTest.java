/*
 * Exercises the payday plugin end to end. setUp writes a config with one timed group before the
 * server starts, then two players join and only the first gets the group's permission. Tests
 * advance ticks to trigger pay, read balances through the registered Vault Economy provider, and
 * inspect chat, console output and inventory slots. Groups can also be created from a player's
 * inventory, listed, removed, reloaded from disk and paused per world. Minutes become ticks at 20
 * per second, so the five-minute group pays at 5 × 60 × 20 = 6000 ticks.
 */
package io.hotmail.com.jacob_vejvoda.PayDayPlus;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.Color;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PayDayPlusTest {
    @TempDir
    File dir;
    Server server;
    JavaPlugin plugin;
    Player alice, bob;
    List<String> console;

    @BeforeEach
    void setUp() throws Exception {
        // The file is written before the server and plugin are created, so the first load already
        // sees the default group.
        Path cfg = Files.createDirectories(dir.toPath().resolve("plugins/PayDayPlus")).resolve("config.yml");
        Files.writeString(cfg, """
                groups:
                  default: {time: 5, permission: payday.group.default, money: 100, message: '&aPay day! You got &6$<money>&a.',
                    items: {'0': {item: 264, amount: 2, name: '&bBonus Diamond', lore0: '&7Thanks for playing',
                      enchantments: {'0': {enchantment: DURABILITY, level: 1}}}}}
                """);
        server = new Server(dir);
        plugin = server.loadPlugin();
        alice = server.join("Alice");
        bob = server.join("Bob");
        alice.addAttachment(plugin, "payday.group.default", true);
        // The list is fetched once and read after later commands, so the tests rely on it showing
        // messages sent afterwards.
        console = server.getConsoleSender().getMessages();
    }

    /**
     * Looks up the provider on every call instead of keeping it.
     */
    double balance(String name) {
        return server.getServicesManager().getRegistration(Economy.class).getProvider().getBalance(name);
    }

    /**
     * Returns the newest message; an empty list makes get(-1) throw, so callers use it only after
     * a message is expected.
     */
    String last(List<String> m) {
        return m.get(m.size() - 1);
    }

    @Test
    void groupPaysOnItsTimer() {
        // 5980 ticks is 20 short of 6000, so nothing is paid yet; the next 20 ticks reach the
        // boundary.
        server.tick(5980);
        assertTrue(alice.getMessages().isEmpty());
        server.tick(20);
        assertEquals(List.of("§aPay day! You got §6$100§a."), alice.getMessages());
        assertEquals(100, balance("Alice"));
        ItemStack d = alice.getInventory().getItem(0);
        assertEquals(Material.DIAMOND, d.getType());
        assertEquals(2, d.getAmount());
        assertEquals("§bBonus Diamond", d.getItemMeta().getDisplayName());
        assertEquals(List.of("§7Thanks for playing"), d.getItemMeta().getLore());
        assertEquals(1, d.getEnchantmentLevel(Enchantment.DURABILITY));
        // The second player lacks the permission and gets neither message nor money.
        assertTrue(bob.getMessages().isEmpty());
        assertEquals(0, balance("Bob"));
    }

    @Test
    void addGroupSavesInventoryItemsForPayout() {
        ItemStack hat = new ItemStack(Material.LEATHER_HELMET);
        LeatherArmorMeta lm = (LeatherArmorMeta) hat.getItemMeta();
        lm.setColor(Color.fromRGB(10, 20, 30));
        lm.setDisplayName("§cHat");
        lm.setLore(List.of("a", "b"));
        hat.setItemMeta(lm);
        hat.addUnsafeEnchantment(Enchantment.DURABILITY, 3);
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta bm = (BookMeta) book.getItemMeta();
        bm.setAuthor("Al");
        bm.setTitle("Tale");
        bm.addPage("one", "two");
        book.setItemMeta(bm);
        bob.getInventory().addItem(hat, book);
        bob.setOp(true);
        // The arguments are name, minutes, permission, money and a message whose remaining words
        // are joined and colour-coded into "Hi §ayou". The op's current inventory becomes the
        // group's items.
        bob.chat("/pd addGroup vip 1 vip.pay 25 Hi &ayou");
        assertEquals("§eGroup vip created.", last(bob.getMessages()));
        bob.chat("/pd addGroup vip 1 vip.pay 25 Hi");
        assertEquals("§cThat group already exists!", last(bob.getMessages()));
        // Clearing after creation proves that the payout items come from the saved group and not
        // from the inventory.
        bob.getInventory().clear();
        // One minute is 60 × 20 = 1200 ticks.
        server.tick(1200);
        assertEquals("Hi §ayou", last(bob.getMessages()));
        assertEquals(25, balance("Bob"));
        ItemStack h = bob.getInventory().getItem(0);
        // Full equality checks that colour, name, lore and enchantment all survived the save.
        assertEquals(hat, h);
        assertEquals(Color.fromRGB(10, 20, 30), ((LeatherArmorMeta) h.getItemMeta()).getColor());
        BookMeta b = (BookMeta) bob.getInventory().getItem(1).getItemMeta();
        assertEquals(List.of("Al", "Tale", List.of("one", "two")), List.of(b.getAuthor(), b.getTitle(), b.getPages()));
    }

    @Test
    void bannersInAGroupArePaidAfterReload() {
        ItemStack plain = new ItemStack(Material.BANNER), flag = new ItemStack(Material.BANNER);
        BannerMeta bm = (BannerMeta) flag.getItemMeta();
        bm.setPatterns(List.of(new Pattern(DyeColor.RED, PatternType.CROSS)));
        flag.setItemMeta(bm);
        List<ItemStack> items = List.of(plain, new ItemStack(Material.APPLE, 2), flag);
        bob.getInventory().addItem(items.toArray(new ItemStack[0]));
        bob.setOp(true);
        bob.chat("/pd addGroup flags 1 vip.pay 0 Hi");
        // Reloading sends the items through the file, so the banner patterns must round-trip from
        // disk.
        bob.chat("/pd reload");
        bob.getInventory().clear();
        server.tick(1200);
        // Only the first three slots are compared, in the order the items were added.
        assertEquals(items, Arrays.asList(bob.getInventory().getContents()).subList(0, 3));
    }

    @Test
    void removeGroupListAndInfo() {
        server.dispatchCommand(server.getConsoleSender(), "pd list");
        server.dispatchCommand(server.getConsoleSender(), "pd info default");
        assertEquals(List.of("§6List of groups:", "§edefault", "§6§ldefault§6§l:",
                "§ePermission: §fpayday.group.default", "§eMessage: §f§aPay day! You got §6$<money>§a.",
                "§eTime: §f5", "§eMoney: §f100", "§eItems: §f1"), console);
        server.dispatchCommand(server.getConsoleSender(), "pd removeGroup default");
        assertEquals("§eGroup default removed.", last(console));
        server.dispatchCommand(server.getConsoleSender(), "pd removeGroup nope");
        assertEquals("§cThat group does not exist!", last(console));
        server.dispatchCommand(server.getConsoleSender(), "pd info default");
        assertEquals("§cThat group does not exist!", last(console));
        // With the only group removed, a full 6000-tick period pays nothing.
        server.tick(6000);
        assertTrue(alice.getMessages().isEmpty());
    }

    @Test
    void paysItemsWithoutAnEconomy() {
        server = new Server(dir);
        // The economy is removed before the plugin loads, so setup finds no provider, yet items
        // are still paid. The config from setUp is reused because the directory is the same.
        server.getServicesManager().unregister(server.getServicesManager().getRegistration(Economy.class).getProvider());
        plugin = server.loadPlugin();
        Player a = server.join("Alice");
        a.addAttachment(plugin, "payday.group.default", true);
        server.tick(6000);
        assertEquals(Material.DIAMOND, a.getInventory().getItem(0).getType());
    }

    @Test
    void checkShowsSoonestPay() {
        alice.chat("/pd check");
        // At 5000 of 6000 ticks, 1000 ticks remain, which is 50 seconds, so seconds are shown
        // instead of minutes.
        server.tick(5000);
        alice.chat("/pd check");
        bob.chat("/pd check");
        assertEquals(List.of("§eNext pay from §6default§e in §65 minutes§e.",
                "§eNext pay from §6default§e in §650 seconds§e."), alice.getMessages());
        assertEquals(List.of("§eNext pay from §6none§e in §61666 minutes§e."), bob.getMessages());
    }

    @Test
    void enableAndDisableWorlds() {
        for (String c : List.of("disable", "disable", "enable nether", "enable nether"))
            server.dispatchCommand(server.getConsoleSender(), "pd " + c + (c.contains(" ") ? "" : " world"));
        assertEquals(List.of("§eThe world world has been disabled!", "§cThat world is already disabled!",
                "§eThe world nether has been enabled!", "§cThat world is already enabled!"), console);
        // With the main world disabled, the first player gets nothing over a full period.
        server.tick(6000);
        assertTrue(alice.getMessages().isEmpty());
    }

    @Test
    void reloadReadsTheFile() throws Exception {
        Path cfg = dir.toPath().resolve("plugins/PayDayPlus/config.yml");
        // Replacing "100" changes only the money value, because nothing else in the file contains
        // that text.
        Files.writeString(cfg, Files.readString(cfg).replace("100", "7"));
        server.dispatchCommand(server.getConsoleSender(), "pd reload");
        server.dispatchCommand(server.getConsoleSender(), "pd info default");
        assertEquals("§eReloaded config!", console.get(0));
        assertTrue(console.contains("§eMoney: §f7"));
        // Renaming the "default:" key leaves the permission string alone, since it has no colon
        // after "default". The first player therefore still qualifies for the renamed group, which
        // now lasts one minute.
        Files.writeString(cfg, Files.readString(cfg).replace("default:", "vip:").replace("time: 5", "time: 1"));
        server.dispatchCommand(server.getConsoleSender(), "pd reload");
        alice.chat("/pd check");
        assertEquals("§eNext pay from §6vip§e in §61 minutes§e.", last(alice.getMessages()));
        server.tick(1200);
        // One minute later the player receives the reloaded 7, not 100.
        assertEquals(7, balance("Alice"));
    }

    @Test
    void helpForAdminsAndOthers() {
        // A non-op who asks for reload gets only the header and the check line.
        bob.chat("/pd reload");
        assertEquals(List.of("§6--- PayDayPlus v1.0 ---", "§e/pd check"), bob.getMessages());
        server.dispatchCommand(server.getConsoleSender(), "payday");
        // The console sees the full help: eleven lines, with the addGroup usage third.
        assertEquals(11, console.size());
        assertEquals("§e/pd addGroup <name> <minutes> <perm> <money> <msg>", console.get(2));
    }
}
