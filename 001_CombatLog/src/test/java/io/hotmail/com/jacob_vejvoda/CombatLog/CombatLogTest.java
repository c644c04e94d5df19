/*
 * Drives the combat-log plugin through a server built over a temporary folder: players join,
 * damage events are fired by hand, ticks are advanced, and each player's chat is compared as a
 * whole list. Every test starts from a fresh server with Alice and Bob online, so bans and config
 * carry over only where a test itself restarts on the same folder.
 */
package io.hotmail.com.jacob_vejvoda.CombatLog;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.*;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CombatLogTest {
    /**
     * Colour codes are part of the text, and the assertions compare full message lists, so any
     * wording change in the plugin fails these tests.
     */
    static final String START = "§cYou are in combat! Do not log out.", LEAVE = "§aYou are no longer in combat.";
    @TempDir File dir;
    Server server;
    Player a, b;

    @BeforeEach
    void setUp() {
        server = new Server(dir);
        server.loadPlugin();
        a = server.join("Alice");
        b = server.join("Bob");
    }

    /**
     * Fires a one-damage melee event through the plugin manager so every registered listener sees
     * it as a real hit.
     */
    void hit(Entity damager, Player victim) {
        server.getPluginManager().callEvent(new EntityDamageByEntityEvent(damager, victim, DamageCause.ENTITY_ATTACK, 1));
    }

    @Test
    void playerHitStartsCombatOnceAndEachHitResetsTheTime() {
        // The second hit lands 100 ticks after the first; 199 ticks later Alice still has only
        // START, and one more tick brings LEAVE, so the timer runs 200 ticks from the latest hit
        // and a repeat hit sends no second START.
        hit(b, a);
        server.tick(100);
        hit(b, a);
        server.tick(199);
        assertEquals(List.of(START), a.getMessages());
        server.tick(1);
        assertEquals(List.of(START, LEAVE), a.getMessages());
        assertEquals(List.of(START, LEAVE), b.getMessages());
    }

    @Test
    void projectileShotByPlayerPutsShooterInCombat() {
        for (Class<? extends Projectile> c : List.of(Arrow.class, Snowball.class, ThrownPotion.class)) {
            Player shooter = server.join(c.getSimpleName());
            // The damager here is the projectile itself, so the shooter has to be traced back from
            // it for START to reach them.
            hit(shooter.launchProjectile(c), a);
            assertEquals(List.of(START), shooter.getMessages());
        }
    }

    @Test
    void reloadedConfigDecidesWorldsAndMobCombat() throws Exception {
        // Written straight into the plugin's data folder before "cl reload"; only "world" is
        // enabled and mob hits no longer count.
        Files.writeString(new File(dir, "plugins/CombatLog/config.yml").toPath(), "enabledworlds: [world]\nenableMobCombat: false\n");
        server.dispatchCommand(a, "cl reload");
        World nether = server.addWorld("nether");
        hit(a.getWorld().spawnEntity(a.getLocation(), EntityType.ZOMBIE), a);
        b.teleport(nether.getSpawnLocation());
        Player c = server.join("Carol");
        c.teleport(nether.getSpawnLocation());
        hit(c, b);
        assertEquals(List.of("§7Combat Log> §eConfig reloaded!"), a.getMessages());
        // Bob and Carol fight in "nether", which is not listed, so neither gets a message.
        assertEquals(List.of(), b.getMessages());
        hit(c, a);
        // Index 1 because the reload reply comes first; a player hit in "world" still starts
        // combat.
        assertEquals(START, a.getMessages().get(1));
    }

    @Test
    void mobHitPutsVictimInCombat() {
        hit(a.getWorld().spawnEntity(a.getLocation(), EntityType.ZOMBIE), a);
        assertEquals(List.of(START), a.getMessages());
    }

    @Test
    void combatLogKillsBansAndKicksUntilTheBanRunsOut() {
        hit(b, a);
        a.quit();
        assertTrue(a.isDead());
        // Quitting in combat kills Alice; 221 ticks after the quit the kick reports 49 seconds
        // left, and after 49 seconds' worth of further ticks she is let back in.
        server.tick(220);
        server.join("Alice");
        server.tick(1);
        assertFalse(a.isOnline());
        assertEquals(List.of(START, "Alice died", "§cYou combat logged! Banned for 49 seconds."), a.getMessages());
        server.tick(49 * 20);
        server.join("Alice");
        server.tick(1);
        assertTrue(a.isOnline());
    }

    @Test
    void bansAreSavedOnDisableAndReadBackOnEnable() {
        hit(b, a);
        a.quit();
        server.tick(20);
        // Stopping disables the plugin, which writes the bans; a new server on the same folder
        // must read them back, and the fresh player object sees only the kick message.
        server.stop();
        server = new Server(dir);
        server.loadPlugin();
        Player again = server.join("Alice");
        server.tick(1);
        assertEquals(List.of("§cYou combat logged! Banned for 58 seconds."), again.getMessages());
    }

    @Test
    void removebanAndUsage() {
        hit(b, a);
        a.quit();
        // The first pardon clears the ban, so the second, through the long alias, finds none; a
        // bare "cl" prints the error and two usage lines, all sent to Bob.
        server.dispatchCommand(b, "cl removeban Alice");
        server.dispatchCommand(b, "combatlog removeban Alice");
        server.dispatchCommand(b, "cl");
        assertEquals(List.of(START, "Alice died", "§7Combat Log> §eYou have pardoned Alice §efor their combat log.",
            "§7Combat Log> §cThe player Alice §cis has not combat logged!", "§7Combat Log> §cWrong command!",
            "§7Combat Log> §f/cl reload", "§7Combat Log> §f/cl removeban <player>"), b.getMessages());
    }
}
