/*
 * Tests SlotLock with a config written before the plugin loads. It has lock entries for slots 0,
 * 1, 9 and 39, and a backpack entry whose recipe and slots list tie it to slot 9. Alice joins
 * after the plugin loads, and an empty permission attachment lets tests take away or grant nodes.
 * The helpers fire events through the plugin manager and return them so cancellation can be
 * checked; they also read a slot's material, list item entities in the world and act out a hotbar
 * drop. The tests cover when lock items are filled, refilled or removed, protection against
 * clicks, drops and placing, and what drops on death.
 */
package io.hotmail.com.jacob_vejvoda.slot_lock;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.*;
import java.util.List;
import org.bukkit.*;
import org.bukkit.block.Block;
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

class slot_lock_orgTest {
    @TempDir File dir;
    Server s;
    Player p;
    PlayerInventory inv;
    PermissionAttachment perm;

    @BeforeEach
    void load() throws Exception {
        s = new Server(dir);
        new File(dir, "plugins/SlotLock").mkdirs();
        Files.writeString(Path.of(dir + "/plugins/SlotLock/config.yml"), "backpacks: {0: {item: 299, name: B, lore: L,"
            + " permission: slot.lock.backpack, recipe: [0, 0, 0, 0, 54, 0, 0, 0, 0], slots: [9]}}\nslotlock: {0: {item: 345,"
            + " amount: 1, name: '&bMenu', lore: '&7Right-click', permission: slot.lock.use, command: say player used the menu,"
            + " commandUser: console}, 1: {item: 35, sub-type: 14, amount: 1, name: '&cWool', lore: L, permission: slot.lock.use},"
            + " 9: {item: 35, amount: 1, name: F, lore: L, permission: slot.lock.use}, 39: {item: 310, amount: 1, name: C,"
            + " lore: L, permission: slot.lock.use}}");
        s.loadPlugin();
        p = s.join("Alice");
        // Nodes set on perm override Alice's defaults. Without changes she already holds
        // slot.lock.use, as the filled slots show.
        perm = p.addAttachment(null);
        inv = p.getInventory();
    }

    <T extends Event> T call(T e) {
        s.getPluginManager().callEvent(e);
        // Returning the same event lets a caller chain isCancelled or other getters of its exact
        // type.
        return e;
    }

    /**
     * An empty slot gives null, so one helper serves both assertNull and assertEquals checks.
     */
    Material at(int i) {
        return inv.getItem(i) == null ? null : inv.getItem(i).getType();
    }

    List<Item> items() {
        return p.getWorld().getEntitiesByClass(Item.class);
    }

    /**
     * Fires a plain left-click pickup on a raw slot of Alice's own view and reports whether the
     * plugin cancelled it. Raw 36 is hotbar slot 0; raw 9 is storage slot 9.
     */
    boolean click(int raw) {
        return call(new InventoryClickEvent(p.getOpenInventory(), null, raw, ClickType.LEFT, InventoryAction.PICKUP_ALL))
            .isCancelled();
    }

    /**
     * Acts out a real drop: the held stack is spawned as an entity and the hand is emptied before
     * the event, so the handler sees the slot already empty.
     */
    Item drop(int slot) {
        inv.setHeldItemSlot(slot);
        Item it = p.getWorld().dropItem(p.getLocation(), p.getItemInHand());
        p.setItemInHand(null);
        call(new PlayerDropItemEvent(p, it));
        return it;
    }

    @Test
    void fillsOnJoinRespawnTeleportWorldChangeAndLaunchDroppingWhatIsInTheWay() {
        // The config's & colour codes come back as §.
        assertEquals("§bMenu", inv.getItem(0).getItemMeta().getDisplayName());
        assertEquals(List.of("§7Right-click"), inv.getItem(0).getItemMeta().getLore());
        assertEquals(14, inv.getItem(1).getDurability());
        assertEquals(DIAMOND_HELMET, at(39));
        // Before each trigger, slot 1 is overwritten with dirt. The triggers are a repeat join, a
        // respawn, a teleport, a world change, and an arrow launch followed by 5 ticks.
        for (Runnable r : new Runnable[] {() -> s.join("Alice"), p::respawn, () -> p.teleport(p.getLocation()),
                () -> call(new PlayerChangedWorldEvent(p, s.addWorld("w2"))), () -> {
                    p.launchProjectile(Arrow.class);
                    s.tick(5);
                }}) {
            inv.setItem(1, new ItemStack(DIRT));
            r.run();
            assertEquals(WOOL, at(1));
        }
        // Each of the five triggers dropped the dirt that was in the way, which leaves five item
        // entities.
        assertEquals(5, items().size());
    }

    @Test
    void creativeRemovesLockItemsAndLeavingItRefills() {
        p.setGameMode(GameMode.CREATIVE);
        assertNull(at(0));
        p.setGameMode(GameMode.SURVIVAL);
        // The refill after leaving creative comes one tick later, not during the game mode change
        // itself.
        s.tick(1);
        assertEquals(COMPASS, at(0));
    }

    @Test
    void damageRemovesLockItemsWhosePermissionIsGone() {
        perm.setPermission("slot.lock.use", false);
        // Damage triggers the permission check; with slot.lock.use taken away, the menu item in
        // slot 0 is removed.
        p.damage(1);
        assertNull(at(0));
    }

    @Test
    void clickOnOwnLockedSlotIsCancelled() {
        // Raw 36 maps to locked slot 0, so the click is cancelled. Raw 40 maps to slot 4, which
        // has no entry.
        assertTrue(click(36));
        assertFalse(click(40));
        p.openInventory(s.createInventory(null, 27));
        // With a chest open, a number-key swap aimed at hotbar 0 is cancelled even though the
        // clicked slot is in the chest. A swap with key 5 is allowed.
        for (int key : new int[] {0, 5}) {
            assertEquals(key == 0, call(new InventoryClickEvent(p.getOpenInventory(), null, 0, ClickType.NUMBER_KEY,
                InventoryAction.HOTBAR_SWAP, key)).isCancelled());
        }
    }

    @Test
    void droppedLockItemComesBackUnlessAllowedAndOtherDropsKeepTheirAmount() {
        // The dropped lock item's entity is removed and the compass is back in slot 0.
        Item it = drop(0);
        assertFalse(it.isValid());
        assertEquals(COMPASS, at(0));
        // An ordinary stack dropped from the same slot keeps all 64 items.
        inv.setItem(0, new ItemStack(STONE, 64));
        assertEquals(64, drop(0).getItemStack().getAmount());
        // With slot.lock.drop granted, a dropped lock item stays in the world.
        perm.setPermission("slot.lock.drop", true);
        assertTrue(drop(1).isValid());
    }

    @Test
    void placingFromLockedSlotIsCancelled() {
        Block b = p.getWorld().getBlockAt(0, 64, 0);
        inv.setHeldItemSlot(1);
        // Slot 1 holds a lock item, so placing from it is cancelled. Slot 4 has no entry, so
        // placing from it goes through.
        assertTrue(call(new BlockPlaceEvent(b, null, b, p.getItemInHand(), p, true)).isCancelled());
        inv.setHeldItemSlot(4);
        assertFalse(call(new BlockPlaceEvent(b, null, b, p.getItemInHand(), p, true)).isCancelled());
    }

    @Test
    void useOfLockedSlotRunsItsCommandWithoutCancelling() {
        // A PHYSICAL interaction with the menu item runs its command without cancelling the event.
        // The word player in the config becomes Alice, and [Server] shows the console ran it.
        assertFalse(call(new PlayerInteractEvent(p, Action.PHYSICAL, p.getItemInHand(), null, null)).isCancelled());
        assertEquals(List.of("[Server] Alice used the menu"), p.getMessages());
    }

    @Test
    void pickedUpCopyDoesNotStackIntoTheLockSlot() {
        // Right after picking up a copy of the wool, slot 1's name is padded with spaces. After a
        // click and one tick, the plain name is back and one item entity remains in the world.
        Item it = p.getWorld().dropItem(p.getLocation(), inv.getItem(1));
        call(new PlayerPickupItemEvent(p, it, 0));
        assertEquals(" §cWool ", inv.getItem(1).getItemMeta().getDisplayName());
        click(36);
        s.tick(1);
        assertEquals("§cWool", inv.getItem(1).getItemMeta().getDisplayName());
        assertEquals(1, items().size());
        // Picking up ordinary stone is left alone, and the entity keeps its 64 items.
        Item stone = p.getWorld().dropItem(p.getLocation(), new ItemStack(STONE, 64));
        call(new PlayerPickupItemEvent(p, stone, 0));
        assertEquals(64, stone.getItemStack().getAmount());
    }

    @Test
    void aLockStackUsedInPartIsRefilledNotDropped() throws Exception {
        // The reloaded config holds only a slot 2 entry of 16 items.
        Files.writeString(Path.of(dir + "/plugins/SlotLock/config.yml"),
            "slotlock: {2: {item: 262, amount: 16, name: A, lore: L, permission: slot.lock.use}}");
        s.dispatchCommand(s.getConsoleSender(), "sl reload");
        // Setting the stack to 15 acts out a partly used stack. Launching an arrow refills it to
        // 16 without dropping anything, and death drops nothing either.
        inv.getItem(2).setAmount(15);
        p.launchProjectile(Arrow.class);
        s.tick(5);
        assertEquals(16, inv.getItem(2).getAmount());
        assertEquals(List.of(), items());
        inv.getItem(2).setAmount(15);
        p.setHealth(0);
        assertEquals(List.of(), items());
    }

    @Test
    void deathDropsAllButLockItemsUnlessKeepInventory() {
        inv.setItem(4, new ItemStack(DIRT));
        // With keepInventory true, nothing drops. After a respawn with it set to false, only the
        // dirt drops and the lock items stay out of the drops.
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
    void backpackRecipeIsAddedAndAWornBackpackFreesItsSlots() {
        // The backpack recipe is the first registered recipe. Key '5' is the fifth entry of the
        // nine-item recipe list, which must be a chest.
        ShapedRecipe r = (ShapedRecipe) s.getRecipes().get(0);
        assertEquals(CHEST, r.getIngredientMap().get('5').getType());
        // Wearing the recipe's result and taking damage frees slot 9: the slot empties, a click on
        // it is no longer cancelled, and it is still empty after a tick.
        inv.setChestplate(r.getResult());
        p.damage(1);
        assertNull(at(9));
        assertFalse(click(9));
        s.tick(1);
        assertNull(at(9));
    }

    @Test
    void commandsAndBooks() throws Exception {
        File data = new File(dir, "plugins/SlotLock");
        // The rules entry in books.yml supplies the pages for the book in slot 5.
        Files.writeString(new File(data, "books.yml").toPath(), "rules: {author: A, title: T, pages: {0: Hi}}");
        Files.writeString(new File(data, "config.yml").toPath(),
            "slotlock: {5: {item: 387, amount: 1, name: B, lore: L, permission: slot.lock.use, book: rules}}");
        for (String c : new String[] {"sl info", "slotlock help", "sl x", "sl reload"}) {
            s.dispatchCommand(s.getConsoleSender(), c);
        }
        // sl x is an unknown subcommand, so it gets the error followed by the usage line.
        assertEquals(List.of("--Slot Lock--", "Version 2.1", "Usage: /sl reload", "§cWrong arguments!",
            "Usage: /sl reload", "Config reloaded!"), s.getConsoleSender().getMessages());
        assertEquals(List.of("Hi"), ((BookMeta) inv.getItem(5).getItemMeta()).getPages());
        // After the reload, slot 0 is emptied because the new config has no entry for it.
        assertNull(at(0));
    }

    @Test
    void firstStartWithoutBooksYmlStillFillsABookSlot() throws Exception {
        // A second server in a subfolder starts with no books.yml. It must still load and give Bob
        // a written book in slot 5.
        File d = new File(dir, "2/plugins/SlotLock");
        d.mkdirs();
        Files.writeString(new File(d, "config.yml").toPath(),
            "slotlock: {5: {item: 387, amount: 1, name: B, lore: L, permission: slot.lock.use, book: rules}}");
        s = new Server(new File(dir, "2"));
        s.loadPlugin();
        assertEquals(WRITTEN_BOOK, s.join("Bob").getInventory().getItem(5).getType());
    }
}
