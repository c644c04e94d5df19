/*
 * Drives the rain-blocking plugin on an in-memory server and checks its effect on world storms,
 * its config file and its chat messages. setUp creates a second world before the plugin loads, so
 * the first start sees both worlds. stormThenDisable is shared by two tests: it lets a storm begin
 * in an allowed world, disables that world through the file and reloads, which leaves a storm the
 * plugin must then clear. Time moves only through server.tick, so every delay is counted in ticks.
 */
package io.hotmail.com.jacob_vejvoda.NoRain;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NoRainTest {
    @TempDir File dir;
    Server server;
    World w, nether;
    File config;

    @BeforeEach
    void setUp() {
        server = new Server(dir);
        nether = server.addWorld("nether");
        server.loadPlugin();
        w = server.getWorld("world");
        config = new File(dir, "plugins/NoRain/config.yml");
    }

    // A storm that began while rain was allowed, then rain turned off in the file and reloaded.
    void stormThenDisable(int ticks) throws Exception {
        server.dispatchCommand(server.getConsoleSender(), "rain enable world");
        w.setStorm(true);
        server.tick(ticks);
        // Overwriting the whole file keeps only the main world's entry, set to false.
        Files.writeString(config.toPath(), "rain: {world: false}\n");
        server.dispatchCommand(server.getConsoleSender(), "rain reload");
        // The reload must not clear the storm at once; clearing comes later.
        assertTrue(w.hasStorm());
    }

    @Test
    void firstStartDisablesRainInEveryWorldAndRainCannotStart() {
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(config);
        assertEquals(List.of(false, false), List.of(saved.get("rain.world"), saved.get("rain.nether")));
        w.setStorm(true);
        assertFalse(w.hasStorm());
    }

    @Test
    void stormInDisabledWorldIsClearedFiveTicksAfterTheChange() throws Exception {
        stormThenDisable(0);
        assertTrue(server.getConsoleSender().getMessages().contains("§eReloaded config!"));
        // The clear is delayed: after 4 ticks the storm remains, and the fifth tick removes it.
        server.tick(4);
        assertTrue(w.hasStorm());
        server.tick(1);
        assertFalse(w.hasStorm());
    }

    @Test
    void playerToggledownfallIsCancelledInDisabledWorld() {
        Player p = server.join("Alice");
        p.chat("/toggledownfall");
        assertEquals(List.of("§cRain is disabled in this world!"), p.getMessages());
    }

    @Test
    void consoleToggledownfallIsUndoneTwentyTicksLater() throws Exception {
        stormThenDisable(5);
        // The storm must last 19 ticks after the console command and be gone on the 20th.
        server.dispatchCommand(server.getConsoleSender(), "toggledownfall");
        server.tick(19);
        assertTrue(w.hasStorm());
        server.tick(1);
        assertFalse(w.hasStorm());
    }

    @Test
    void enableAndDisableCommands() {
        Player p = server.join("Alice");
        // A bare enable acts on the sender's own world, global disables every world with one
        // message each, and norain works the same as rain.
        p.chat("/rain enable");
        p.chat("/rain disable global");
        p.chat("/norain enable nether");
        p.chat("/rain disable mars");
        // A bare rain prints an error followed by both usage lines.
        p.chat("/rain");
        // From the console, a subcommand that needs the sender's world is refused.
        server.dispatchCommand(server.getConsoleSender(), "rain disable");
        assertEquals(List.of("§eRain enabled in world: world", "§eRain disabled in world: world", "§eRain disabled in world: nether",
            "§eRain enabled in world: nether", "§cWorld mars not found!", "§cWrong command!", "§e/rain reload",
            "§e/rain <enable/disable> <optional world/global>"), p.getMessages());
        assertTrue(server.getConsoleSender().getMessages().contains("§cThis command can only be run by a player!"));
        // Nether was re-enabled above, so a storm there now stays and its saved flag is true.
        nether.setStorm(true);
        assertTrue(nether.hasStorm());
        assertTrue(YamlConfiguration.loadConfiguration(config).getBoolean("rain.nether"));
    }
}
