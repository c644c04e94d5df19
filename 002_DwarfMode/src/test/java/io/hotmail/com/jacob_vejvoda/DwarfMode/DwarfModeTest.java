/*
 * Checks that DwarfMode applies effects by depth: each test ticks 20 times so the plugin's
 * periodic pass has run, then reads fire ticks and potion amplifiers. At spawn under open sky the
 * player burns and gets every effect, while at y 50 only mining fatigue shows.
 */
package io.hotmail.com.jacob_vejvoda.DwarfMode;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DwarfModeTest {
    @TempDir File dir;
    Server server;
    Player p;

    @BeforeEach
    void setUp() {
        server = new Server(dir);
        server.loadPlugin();
        p = server.join("Alice");
    }

    /**
     * Returns -1 when the effect is absent, so presence and level compare in one list; 0 means
     * level I.
     */
    int amplifier(PotionEffectType type) {
        for (PotionEffect e : p.getActivePotionEffects()) {
            if (e.getType().equals(type)) {
                return e.getAmplifier();
            }
        }
        return -1;
    }

    @Test
    void openSkyAndEveryLevelBelowGiveTheirEffects() {
        // Set at amplifier 5 but expected to read 1 afterwards, so the plugin's weakness takes the
        // place of a stronger one already held.
        p.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 1000, 5));
        server.tick(20);
        assertTrue(p.getFireTicks() > 0);
        assertEquals(List.of(0, 0, 0, 1), List.of(amplifier(PotionEffectType.BLINDNESS),
            amplifier(PotionEffectType.SLOW_DIGGING), amplifier(PotionEffectType.SLOW), amplifier(PotionEffectType.WEAKNESS)));
    }

    @Test
    void underGroundBetweenLevelsGivesOnlyTheLowerLevel() {
        p.teleport(new Location(p.getWorld(), 0.5, 50, 0.5));
        server.tick(20);
        assertEquals(0, p.getFireTicks());
        assertEquals(List.of(-1, 0, -1), List.of(amplifier(PotionEffectType.BLINDNESS),
            amplifier(PotionEffectType.SLOW_DIGGING), amplifier(PotionEffectType.SLOW)));
    }

    @Test
    void reloadReadsTheConfigAgain() throws Exception {
        // With enableSkyFire false after the reload, open sky no longer burns, yet blindness still
        // applies.
        Files.writeString(new File(dir, "plugins/DwarfMode/config.yml").toPath(), "enableSkyFire: false\n");
        p.chat("/dwm reload");
        server.tick(20);
        assertEquals(List.of("§eReloaded config!"), p.getMessages());
        assertEquals(List.of(false, true), List.of(p.getFireTicks() > 0, p.hasPotionEffect(PotionEffectType.BLINDNESS)));
    }

    @Test
    void tearGivesGhastTearsToPlayersOnlyAndOtherWordsShowUsage() {
        p.chat("/gg tear 3");
        p.chat("/dwm tear x");
        p.chat("/dwarfmode");
        server.dispatchCommand(server.getConsoleSender(), "dwm tear");
        // Three tears from "/gg tear 3" plus one from "/dwm tear x" make four in slot 0, so an
        // unreadable amount still gives one tear.
        assertEquals(new ItemStack(Material.GHAST_TEAR, 4), p.getInventory().getItem(0));
        assertEquals(List.of("§eTear(s) given!", "§eTear(s) given!", "§cWrong command!", "§e/gg tear <amount>", "§e/gg reload"),
            p.getMessages());
        // Checked with contains because the console may hold other output.
        assertTrue(server.getConsoleSender().getMessages().contains("§cThis command can only be run by a player!"));
    }
}
