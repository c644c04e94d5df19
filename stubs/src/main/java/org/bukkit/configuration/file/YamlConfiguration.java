// Stand-in for Bukkit's YamlConfiguration: YAML read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        Map<String, Object> tree = toMap();
        return tree.isEmpty() ? "" : new Yaml(options).dump(tree);
    }

    @Override
    public void loadFromString(String text) {
        map.clear();
        Object tree = new Yaml().load(text);
        if (tree instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) tree).entrySet()) {
                set(String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (tree != null) {
            throw new IllegalArgumentException("Top level is not a Map.");
        }
    }

    /** A missing or unreadable file reads as empty, as in Bukkit. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (IOException | RuntimeException e) {
            if (file.exists()) {
                System.err.println("Cannot load " + file + ": " + e);
            }
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException e) {
            System.err.println("Cannot load configuration from stream: " + e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(InputStream stream) {
        return loadConfiguration(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }
}
