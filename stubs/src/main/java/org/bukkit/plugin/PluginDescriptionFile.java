// Stand-in for Bukkit's PluginDescriptionFile: what a plug-in's plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> yml;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream in) {
        // Missing keys are not checked, so getName can give the string null; Bukkit throws
        // InvalidDescriptionException when name, main or version is absent.
        yml = new Yaml().load(in);
    }

    public String getName() {
        return String.valueOf(yml.get("name"));
    }

    public String getMain() {
        return String.valueOf(yml.get("main"));
    }

    public String getVersion() {
        return String.valueOf(yml.get("version"));
    }

    public String getFullName() {
        return getName() + " v" + getVersion();
    }

    public String getDescription() {
        return (String) yml.get("description");
    }

    /** Each declared permission's default (true, false, op, not op), by name; op when not given. */
    public Map<String, String> getPermissionDefaults() {
        Map<String, String> defaults = new LinkedHashMap<>();
        Object declared = yml.get("permissions");
        if (declared instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) declared).entrySet()) {
                Object body = entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get("default") : null;
                defaults.put(String.valueOf(entry.getKey()).toLowerCase(), body == null ? "op" : String.valueOf(body));
            }
        }
        return defaults;
    }

    /** Each command's map (aliases, usage, permission, description), by name. */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
        Object declared = yml.get("commands");
        if (declared instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) declared).entrySet()) {
                Map<String, Object> body = entry.getValue() instanceof Map ? (Map<String, Object>) entry.getValue()
                    : new LinkedHashMap<>();
                commands.put(String.valueOf(entry.getKey()), body);
            }
        }
        return commands;
    }
}
