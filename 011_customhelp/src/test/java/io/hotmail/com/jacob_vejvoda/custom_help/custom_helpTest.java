/*
 * Tests the help plugin. The help command and its question-mark form print the configured lines,
 * help with one argument prints that topic's lines, and chelp gives usage. Each test rewrites the
 * config on disk and applies it with chelp reload before running the commands it checks.
 */
package io.hotmail.com.jacob_vejvoda.custom_help;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class custom_helpTest {
    static final String G1 = "§6--- Server help ---", G2 = "§e/help rules §7- the rules", RULE = "§c1. Be nice.";
    static final List<String> USAGE = List.of("Usage: /help", "Usage: /help <specific>", "Usage: /chelp reload");
    @TempDir File dir;
    Server server;
    Player p;

    @BeforeEach
    void setUp() {
        server = new Server(dir);
        server.loadPlugin();
        p = server.join("Alice");
    }

    @Test
    void helpAndQuestionMarkPrintTheLinesAndTopics() throws Exception {
        Files.writeString(new File(dir, "plugins/CustomHelp/config.yml").toPath(), "customHelp: ['&6--- Server help ---', '&e/help rules &7- the rules']\n"
            + "customHelpSpecific: {rules: ['&c1. Be nice.']}\n");
        p.chat("/chelp reload");
        p.chat("/help");
        p.chat("/?");
        p.chat("/help rules");
        // An unknown topic prints nothing.
        p.chat("/help nothing");
        assertEquals(List.of("§eCustomHelp Config Reloaded.", G1, G2, G1, G2, RULE), p.getMessages());
    }

    @Test
    void chelpHelpAndWrongArguments() {
        p.chat("/chelp help");
        p.chat("/chelp");
        // Two arguments, like a bare chelp, get an error and the three usage lines; chelp help
        // gets a header instead of the error.
        p.chat("/help a b");
        assertEquals(List.of("§e--Help--", USAGE.get(0), USAGE.get(1), USAGE.get(2), "§cWrong arguments!", USAGE.get(0),
            USAGE.get(1), USAGE.get(2), "§cWrong arguments!", USAGE.get(0), USAGE.get(1), USAGE.get(2)), p.getMessages());
    }

    @Test
    void reloadTurnsOnShortHelpAndDropsADeletedTopic() throws Exception {
        // Replacing the whole file drops the rules topic. With short help on, a bare chelp prints
        // the server help header instead of usage, and chelp rules prints nothing.
        Files.writeString(new File(dir, "plugins/CustomHelp/config.yml").toPath(), "useShortHelp: true\n");
        p.chat("/chelp reload");
        p.chat("/chelp");
        p.chat("/chelp rules");
        p.chat("/chelp help");
        assertEquals(List.of("§eCustomHelp Config Reloaded.", G1, "§e--Help--", USAGE.get(0), USAGE.get(1),
            USAGE.get(2)), p.getMessages());
    }
}
