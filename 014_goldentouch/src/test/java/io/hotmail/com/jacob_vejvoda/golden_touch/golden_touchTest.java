/*
 * Tests the four toggle commands, the goldtools kit and what each toggle does. Gold touch turns
 * clicked blocks into gold blocks and freezes a touched player in gold armour; gold aura gilds
 * blocks around a moving player; gold drop swaps dropped items for gold ones. Events are built by
 * hand and passed to the plugin manager through call, so each handler runs before the next line
 * and its result can be checked right away. Alice and Bob join in setUp; Alice usually acts and
 * Bob is usually the target. Messages are compared as exact ordered lists.
 */
package io.hotmail.com.jacob_vejvoda.golden_touch;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class golden_touchTest {
    @TempDir
    File dir;
    Server server;
    JavaPlugin plugin;
    Player alice, bob;

    @BeforeEach
    void setUp() {
        server = new Server(dir);
        plugin = server.loadPlugin();
        alice = server.join("Alice");
        bob = server.join("Bob");
    }

    /**
     * Passes the event straight to the registered listeners, so the event's cancel flag and any
     * changes the handler made can be read right after.
     */
    void call(org.bukkit.event.Event e) {
        server.getPluginManager().callEvent(e);
    }

    /**
     * From and to are the same location, so the test sees only the handler's side effects on the
     * player, never an actual move.
     */
    void move(Player p) {
        call(new PlayerMoveEvent(p, p.getLocation(), p.getLocation()));
    }

    @Test
    void onOffHelpForEachCommand() {
        // Each row pairs a command with the name the plugin uses in its replies.
        String[][] cmds = {{"goldtouch", "Gold Touch"}, {"goldaura", "Gold Aura"}, {"golddrop", "Gold Drop"},
                {"goldall", "All Gold elements"}};
        for (String[] c : cmds) {
            // The messages are cleared for each command, so the assertion sees only this round's
            // six lines.
            alice.getMessages().clear();
            alice.chat("/" + c[0] + " on");
            // Adding a player name switches the effect for that player, and the reply then ends
            // with "for Bob".
            alice.chat("/" + c[0] + " off Bob");
            alice.chat("/" + c[0] + " help");
            // With no arguments the plugin answers "Wrong arguments!" followed by the same usage
            // line that help prints.
            alice.chat("/" + c[0]);
            assertEquals(List.of(c[1] + " enabled!", c[1] + " disabled for Bob!", "--Help--",
                    "Usage: /" + c[0] + " <on/off> <player>", "Wrong arguments!",
                    "Usage: /" + c[0] + " <on/off> <player>"), alice.getMessages());
        }
    }

    @Test
    void unknownPlayerAndConsoleRefused() {
        alice.chat("/goldtouch on Zed");
        // An unknown player name gives an error line followed by a short syntax line.
        assertEquals(List.of("The Player Zed dose not exist!", "/goldtouch <on/off/help> [player]"),
                alice.getMessages());
        // From the console, a toggle with no player name and goldtools with no name are refused.
        // With a name, the console acts on that player.
        server.dispatchCommand(server.getConsoleSender(), "goldaura on");
        server.dispatchCommand(server.getConsoleSender(), "goldtools");
        server.dispatchCommand(server.getConsoleSender(), "golddrop on Bob");
        server.dispatchCommand(server.getConsoleSender(), "goldtools Zed");
        assertEquals(List.of("This command can only be run by a player!",
                "This command can only be run by a player!", "Gold Drop enabled for Bob!",
                "The Player Zed dose not exist!", "/goldtools [player]"),
                server.getConsoleSender().getMessages());
    }

    @Test
    void goldToolsGivesEnchantedKit() {
        server.dispatchCommand(server.getConsoleSender(), "goldtools Bob");
        assertEquals("You got Gold Tools!", server.getConsoleSender().getMessages().get(0));
        PlayerInventory inv = bob.getInventory();
        assertEquals(Material.GOLD_HELMET, inv.getHelmet().getType());
        // Samples the armour pieces and hotbar slots 0 and 4, each with an exact enchantment
        // level.
        assertEquals(100, inv.getHelmet().getEnchantmentLevel(Enchantment.OXYGEN));
        assertEquals(100, inv.getChestplate().getEnchantmentLevel(Enchantment.THORNS));
        assertEquals(10, inv.getBoots().getEnchantmentLevel(Enchantment.PROTECTION_FALL));
        assertEquals(Material.GOLD_SWORD, inv.getItem(0).getType());
        assertEquals(100, inv.getItem(0).getEnchantmentLevel(Enchantment.DAMAGE_ALL));
        assertEquals(Material.GOLD_HOE, inv.getItem(4).getType());
        assertEquals(50, inv.getItem(4).getEnchantmentLevel(Enchantment.DIG_SPEED));
    }

    @Test
    void touchTurnsClickedBlocksToGold() {
        Block stone = alice.getWorld().getBlockAt(0, 60, 0), chest = alice.getWorld().getBlockAt(1, 60, 0);
        chest.setType(Material.CHEST);
        // Before /goldtouch on, a click leaves the stone as it is.
        call(new PlayerInteractEvent(alice, Action.LEFT_CLICK_BLOCK, null, stone, BlockFace.UP));
        assertEquals(Material.STONE, stone.getType());
        alice.chat("/goldtouch on");
        for (Block b : List.of(stone, chest))
            call(new PlayerInteractEvent(alice, Action.LEFT_CLICK_BLOCK, null, b, BlockFace.UP));
        assertEquals(Material.GOLD_BLOCK, stone.getType());
        // The chest is left as it is while the stone turns to gold, so a chest is not gilded.
        assertEquals(Material.CHEST, chest.getType());
    }

    @Test
    void touchingAPlayerFreezesInGoldArmour() {
        Player carol = server.join("Carol");
        // gold.pass exempts Carol: touching her leaves her helmet slot empty.
        carol.addAttachment(plugin, "gold.pass", true);
        // The diamond helmet is Bob's earlier armour, and the plugin must give it back when the
        // effect ends.
        bob.getInventory().setHelmet(new ItemStack(Material.DIAMOND_HELMET));
        alice.chat("/goldtouch on");
        call(new PlayerInteractEntityEvent(alice, bob));
        call(new PlayerInteractEntityEvent(alice, carol));
        assertNull(carol.getInventory().getHelmet());
        assertEquals(List.of("You have been turned to gold!", "If you exit the game while you are gold,",
                "you will loose your previous armor!"), bob.getMessages());
        ItemStack hat = bob.getInventory().getHelmet();
        assertEquals(Material.GOLD_HELMET, hat.getType());
        // The helmet and boots carry ARROW_DAMAGE, and Bob also gets SLOW, which is what freezes
        // him.
        assertTrue(hat.containsEnchantment(Enchantment.ARROW_DAMAGE));
        assertTrue(bob.getInventory().getBoots().containsEnchantment(Enchantment.ARROW_DAMAGE));
        assertTrue(bob.hasPotionEffect(PotionEffectType.SLOW));
        server.tick(50);
        // This second touch while Bob is gold must not overwrite his saved diamond helmet with the
        // gold one. After 150 ticks in all and one move, the diamond helmet comes back.
        call(new PlayerInteractEntityEvent(alice, bob)); // touched again while gold
        server.tick(100);
        // The old armour returns on this move after the effect has run out. The boots go back to
        // null because Bob had none before.
        move(bob);
        assertEquals(Material.DIAMOND_HELMET, bob.getInventory().getHelmet().getType());
        assertNull(bob.getInventory().getBoots());
    }

    @Test
    void markedArmourCantBeClickedAndFallsOrClearsOnMove() {
        alice.chat("/goldtouch on");
        bob.teleport(new Location(bob.getWorld(), 0.5, 70, 0.5));
        call(new PlayerInteractEntityEvent(alice, bob));
        // stderr is redirected during the move, so any exception text the event system prints
        // while the handler runs shows up in log.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log));
        move(bob);
        System.setErr(err);
        assertEquals("", log.toString()); // the teleport down is not passed back to the move handler
        // Bob, placed at y 70 and still slowed, is moved down one block to y 69 by the move
        // handler.
        assertEquals(69, bob.getLocation().getY());
        // In the player's own view, raw slot 5 is the helmet slot and the click there must be
        // cancelled. Raw slot 36 is hotbar slot 0 and stays clickable.
        for (int raw : new int[] {5, 36}) {
            InventoryClickEvent click = new InventoryClickEvent(bob.getOpenInventory(), SlotType.ARMOR, raw,
                    ClickType.LEFT, InventoryAction.PICKUP_ALL);
            call(click);
            assertEquals(raw == 5, click.isCancelled());
        }
        // Removing SLOW stands in for the effect ending. The next move then clears the marked
        // helmet and boots, since Bob had no earlier armour, and he does not drop further.
        bob.removePotionEffect(PotionEffectType.SLOW);
        move(bob);
        assertNull(bob.getInventory().getHelmet());
        assertNull(bob.getInventory().getBoots());
        assertEquals(69, bob.getLocation().getY());
    }

    @Test
    void auraGildsBlocksUnderAndBeside() {
        alice.chat("/goldaura on");
        move(alice);
        // Alice stands over (0, 63, 0). The block under her and its four side neighbours turn to
        // gold, while the diagonal (1, 63, 1) stays grass.
        for (int[] xz : new int[][] {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}})
            assertEquals(Material.GOLD_BLOCK, alice.getWorld().getBlockAt(xz[0], 63, xz[1]).getType());
        assertEquals(Material.GRASS, alice.getWorld().getBlockAt(1, 63, 1).getType());
    }

    @Test
    void dropTurnsItemsToGold() {
        alice.chat("/golddrop on");
        // Each pair is a numeric item id to drop and the id it must turn into. The amount of 12
        // must carry over unchanged.
        int[][] ids = {{1, 41}, {260, 322}, {391, 396}, {264, 266}};
        for (int[] id : ids) {
            Item item = alice.getWorld().dropItem(alice.getLocation(), new ItemStack(id[0], 12));
            call(new PlayerDropItemEvent(alice, item));
            // The handler replaces the dropped entity's stack in place, so the same Item is read
            // back.
            assertEquals(new ItemStack(id[1], 12), item.getItemStack());
        }
    }
}
