/*
 * Tests spell books. A blank book from the plugin's recipe is filled with pages in a starred key
 * format, signing binds each page's spell to a cost, and a left click casts the pages. pg builds
 * one page, sign puts a fresh blank book in hand and fires a signing edit event, and cast signs,
 * clicks and then advances ticks. Pages run in order, spaced over ticks, and each pays its cost
 * only if its spell succeeds. Effects are read back from the player, world blocks, spawned
 * entities and the world's recorded events.
 */
package io.hotmail.com.jacob_vejvoda.SpellWriter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import org.bukkit.*;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.*;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class SpellWriterTest {
    @TempDir File dir;
    Server server;
    Player p;
    World w;

    @BeforeEach
    void setUp() {
        server = new Server(dir);
        server.loadPlugin();
        p = server.join("Alice");
        w = p.getWorld();
    }

    /**
     * Produces "*name*Zap*spell*<spell>*cost*<cost>*amount*<n>*target*<target>", so every page
     * built here is named Zap.
     */
    static String pg(String spell, String cost, int amount, String target) {
        return "*name*Zap*spell*" + spell + "*cost*" + cost + "*amount*" + amount + "*target*" + target;
    }

    PlayerEditBookEvent sign(String... pages) {
        // The first registered recipe's result is the blank spell book, so each call starts from
        // an unsigned book and replaces whatever was held.
        p.setItemInHand(server.getRecipes().get(0).getResult());
        BookMeta m = (BookMeta) p.getItemInHand().getItemMeta();
        m.setPages(pages);
        // The final true marks the edit as a signing; the tests expect the event to be cancelled
        // once the book binds.
        PlayerEditBookEvent e = new PlayerEditBookEvent(p, 0, m, m, true);
        server.getPluginManager().callEvent(e);
        return e;
    }

    void cast(int ticks, String... pages) {
        sign(pages);
        // A left click into the air with the signed book in hand starts the cast.
        server.getPluginManager().callEvent(new PlayerInteractEvent(p, Action.LEFT_CLICK_AIR, p.getItemInHand(), null, BlockFace.SELF));
        server.tick(ticks);
    }

    String last() {
        return p.getMessages().get(p.getMessages().size() - 1);
    }

    @Test
    void recipeAndCommands() {
        ShapedRecipe r = (ShapedRecipe) server.getRecipes().get(0);
        assertEquals("§5Blank Spell Book", r.getResult().getItemMeta().getDisplayName());
        assertEquals(Material.BOOK, r.getIngredientMap().get('4').getType());
        p.chat("/sw blankbook");
        assertEquals(r.getResult(), p.getInventory().getItem(0));
        p.chat("/sw reload");
        // After reload the server lists two recipes.
        assertEquals(2, server.getRecipes().size());
        // sb works like sw; an unknown subcommand prints an error followed by both usage lines.
        p.chat("/sb x");
        assertEquals(List.of("§7Spell Writer> §eBlank book given!", "§7Spell Writer> §eConfig reloaded!",
            "§7Spell Writer> §cWrong command!", "§7Spell Writer> §cType /sb reload", "§7Spell Writer> §cType /sb blankbook"),
            p.getMessages());
        server.dispatchCommand(server.getConsoleSender(), "sw blankbook");
        assertEquals(List.of("§7Spell Writer> §cThis command can only be run by players!"), server.getConsoleSender().getMessages());
    }

    @Test
    void signingBindsTheSpell() {
        assertTrue(sign(pg("lightning", "health", 3, "sight")).isCancelled());
        ItemStack b = p.getItemInHand();
        assertEquals(Material.WRITTEN_BOOK, b.getType());
        assertEquals("§5Spell: Zap", b.getItemMeta().getDisplayName());
        assertEquals(List.of("§dSpell Book"), b.getItemMeta().getLore());
        assertEquals("§6The spell §elightning §6has bound with §ehealth§6!", last());
        // Without a name key, the book is titled Unknown.
        sign("*spell*tornado*cost*item*amount*264");
        assertEquals("§5Spell: Unknown", p.getItemInHand().getItemMeta().getDisplayName());
    }

    @Test
    void signingRefusesUnknownOrWeakCosts() {
        // An unknown spell and cost give two messages plus a binding refusal. A cost that is too
        // weak gives both a need message and a have message. The book stays unsigned throughout.
        sign(pg("zap", "blood", 3, "self"));
        sign(pg("tornado", "xp", 2, "self"));
        sign(pg("tornado", "item", 4, "self"));
        assertEquals(Material.BOOK_AND_QUILL, p.getItemInHand().getType());
        assertEquals(List.of("§5Unrecognized spell §dzap§5!", "§5Unrecognized cost §dblood§5!",
            "§5The spell §dzap §5cannot bind with §dblood§5!",
            "§5The spell §dtornado §5needs a cost with §d3 §5power!", "§5The cost §dxp §5only has §d2 §5power!",
            "§5The spell §dtornado §5needs a cost with §d3 §5power!", "§5The cost §ditem §5only has §d1 §5power!"),
            p.getMessages());
    }

    @Test
    void castsEachPageInTurnPayingItsCost() {
        p.setLevel(5);
        // With level 5 and full health and food, heal costs 2 health (20 to 18), water costs 3
        // levels (5 to 2) and wither costs 3 food (20 to 17). The arrow page asks for 9 levels
        // with only 2 left, so it fails and spawns no arrow.
        cast(7, pg("heal", "health", 2, "self"), pg("water", "xp", 3, "self"), pg("wither", "food", 3, "self"),
            pg("arrow", "xp", 9, "self"));
        assertEquals(18, p.getHealth());
        assertTrue(p.hasPotionEffect(PotionEffectType.REGENERATION));
        // The pages are spaced in time: by tick 7 only the first is paid, levels drop between
        // ticks 7 and 9, and food drops by tick 13.
        assertEquals(5, p.getLevel());
        server.tick(2);
        assertEquals(2, p.getLevel());
        assertEquals(Material.WATER, w.getBlockAt(0, 65, 0).getType());
        server.tick(4);
        assertEquals(17, p.getFoodLevel());
        assertTrue(p.hasPotionEffect(PotionEffectType.WITHER));
        assertEquals("§cCannot cast spell!", last());
        assertTrue(w.getEntitiesByClass(Arrow.class).isEmpty());
    }

    @Test
    void failedCastCostsNothing() {
        p.setLevel(5);
        w.getBlockAt(0, 65, 0).setType(Material.STONE);
        // Stone fills the block where the water page placed water before, and no creature stands
        // in sight for poison, so both fail and neither health nor levels are charged.
        cast(9, pg("poison", "health", 2, "sight"), pg("water", "xp", 3, "self"));
        assertEquals(20, p.getHealth());
        assertEquals(5, p.getLevel());
        assertEquals("§cCannot cast spell!", last());
    }

    @Test
    void itemAndEffectCosts() {
        // The gravel in slot 5 pays the item-cost sand spell, and the falling block takes its
        // material.
        p.getInventory().setItem(5, new ItemStack(Material.GRAVEL));
        // The second sand page finds no gravel and fails. The other costs apply as effects:
        // poison, two zombies, an upward push of 2, money taken, and a teleport. The five snowball
        // pages all succeed.
        cast(7, pg("sand", "item", 13, "self"), pg("sand", "item", 13, "self"), pg("snowball", "poison", 1, "self"),
            pg("snowball", "zombie", 2, "self"), pg("snowball", "throw", 4, "self"), pg("snowball", "money", 3, "self"),
            pg("snowball", "teleport", 1, "self"));
        assertEquals(Material.GRAVEL, w.getEntitiesByClass(FallingBlock.class).get(0).getMaterial());
        server.tick(13);
        assertFalse(p.getInventory().contains(Material.GRAVEL));
        assertTrue(p.getMessages().contains("§cCannot cast spell!"));
        assertTrue(p.hasPotionEffect(PotionEffectType.POISON));
        assertEquals(2, w.getEntitiesByClass(Zombie.class).size());
        assertEquals(2, p.getVelocity().getY());
        assertEquals("§2$60 §2has been taken from you.", last());
        assertNotEquals(w.getSpawnLocation(), p.getLocation());
        assertEquals(5, w.getEntitiesByClass(Snowball.class).size());
        // A money cost of 5 fails here and sends the failure message.
        cast(0, "*spell*heal*cost*money*amount*5");
        assertEquals("§cCannot cast spell!", last());
    }

    @Test
    void spellsActOnTheCreatureInSight() {
        // The zombie is placed in the caster's line of sight, so every sight spell acts on it.
        LivingEntity z = (LivingEntity) w.spawnEntity(new Location(w, 0.5, 64, 6.5), EntityType.ZOMBIE);
        cast(30, pg("poison", "money", 5, "sight"), pg("wither", "money", 5, "sight"), pg("fire", "money", 5, "sight"),
            pg("lightning", "money", 5, "sight"), pg("doge", "money", 5, "sight"), pg("golem", "money", 5, "sight"),
            pg("villager", "money", 5, "sight"), pg("teleport", "money", 5, "sight"));
        assertTrue(z.hasPotionEffect(PotionEffectType.POISON) && z.hasPotionEffect(PotionEffectType.WITHER));
        assertTrue(z.getFireTicks() > 0);
        assertTrue(w.getRecorded().contains("lightning 0,64,6"));
        for (EntityType t : List.of(EntityType.WOLF, EntityType.IRON_GOLEM, EntityType.VILLAGER)) {
            assertTrue(w.getEntities().stream().anyMatch(e -> e.getType() == t));
        }
        // The teleport spell moved the target to the caster's location.
        assertEquals(p.getLocation(), z.getLocation());
    }

    @Test
    void spellsShapeTheBlockInSight() {
        String[] s = {"lava", "water", "tree", "anvil", "teleport"};
        for (int x = 0; x < 5; x++) {
            // Casts start from columns 5 blocks apart, looking 45 degrees down, so the block in
            // sight is two blocks ahead at the same height.
            p.teleport(new Location(w, x * 5 + 0.5, 64, 0.5, 0, 45));
            cast(7, pg(s[x], "money", 5, x < 4 ? "sight" : "self"));
        }
        assertEquals(Material.LAVA, w.getBlockAt(0, 64, 2).getType());
        assertEquals(Material.WATER, w.getBlockAt(5, 64, 2).getType());
        assertTrue(w.getRecorded().contains("tree TREE 10,64,2"));
        // The anvil appears 19 blocks above the sighted spot, at height 83.
        assertEquals(Material.ANVIL, w.getBlockAt(15, 83, 2).getType());
        // A self teleport moves the caster to the sighted spot.
        assertEquals(new Location(w, 20, 64, 2), p.getLocation());
    }

    @Test
    void projectilesAndExplosionFromTheCaster() {
        cast(15, pg("fireball", "money", 5, "self"), pg("witherhead", "money", 5, "self"), pg("snowball", "money", 5, "self"),
            pg("arrow", "money", 5, "self"), pg("explosion", "money", 5, "self"));
        for (Class<? extends Projectile> k : List.of(Fireball.class, WitherSkull.class, Snowball.class, Arrow.class)) {
            assertEquals(p, w.getEntitiesByClass(k).get(0).getShooter());
        }
        // The explosion is recorded with power 2.0.
        assertTrue(w.getRecorded().contains("explosion 2.0"));
    }

    @Test
    void sandHurtsUntilItLandsAndTornadoLifts() {
        LivingEntity z = (LivingEntity) w.spawnEntity(new Location(w, 0.5, 65, 1.5), EntityType.ZOMBIE);
        cast(40, pg("sand", "money", 5, "self"));
        // The zombie beside the caster loses 4 health from the falling sand, and the block is gone
        // by 40 ticks.
        assertEquals(16, z.getHealth());
        assertTrue(w.getEntitiesByClass(FallingBlock.class).isEmpty());
        cast(30, pg("tornado", "money", 5, "self"));
        // Tornado lifts web as falling blocks, and none remain after another 800 ticks.
        assertTrue(w.getEntitiesByClass(FallingBlock.class).stream().anyMatch(f -> f.getMaterial() == Material.WEB));
        server.tick(800);
        assertTrue(w.getEntitiesByClass(FallingBlock.class).isEmpty());
    }

    @Test
    void sandBrokenInTheAirHurtsNoMore() {
        cast(7, pg("sand", "money", 5, "self"));
        FallingBlock f = w.getEntitiesByClass(FallingBlock.class).get(0);
        // Removing the falling block early ends its damage: a zombie spawned where it was keeps
        // full health.
        f.remove();
        LivingEntity z = (LivingEntity) w.spawnEntity(f.getLocation(), EntityType.ZOMBIE);
        server.tick(10);
        assertEquals(20, z.getHealth());
    }
}
