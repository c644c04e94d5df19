// Stand-in for Bukkit's YamlConfiguration: YAML read and written with SnakeYAML; a banner Pattern is a serialized map.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.DyeColor;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        Map<String, Object> tree = toMap();
        return tree.isEmpty() ? "" : new Yaml(new PatternRepresenter(options), options).dump(tree);
    }

    /** Writes a Pattern as Bukkit's ConfigurationSerializable does: a map with its type under "==". */
    private static final class PatternRepresenter extends Representer {
        PatternRepresenter(DumperOptions options) {
            super(options);
            representers.put(Pattern.class, data -> {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("==", "Pattern");
                map.put("color", ((Pattern) data).getColor().name());
                map.put("pattern", ((Pattern) data).getPattern().name());
                return representMapping(Tag.MAP, map, options.getDefaultFlowStyle());
            });
        }
    }

    /** Reads such a map back as a Pattern. */
    private static final class PatternConstructor extends SafeConstructor {
        PatternConstructor() {
            super(new LoaderOptions());
            yamlConstructors.put(Tag.MAP, new ConstructYamlMap() {
                @Override
                public Object construct(Node node) {
                    Map<?, ?> map = (Map<?, ?>) super.construct(node);
                    // Only a map whose "==" key is "Pattern" becomes an object; Bukkit looks up
                    // any registered ConfigurationSerializable by that key, so other serialized
                    // types stay plain maps here.
                    return "Pattern".equals(map.get("==")) ? new Pattern(DyeColor.valueOf((String) map.get("color")),
                        PatternType.valueOf((String) map.get("pattern"))) : map;
                }
            });
        }
    }

    @Override
    public void loadFromString(String text) {
        map.clear();
        Object tree = new Yaml(new PatternConstructor()).load(text);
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
            // Bad YAML escapes this method as an unchecked exception, since only IOException is
            // caught; Bukkit also catches and logs InvalidConfigurationException and still returns
            // the configuration.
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
