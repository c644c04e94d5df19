// Stand-in for Bukkit's ConfigurationSection (MemorySection): a tree of values addressed by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final ConfigurationSection parent;
    private final String path;

    protected ConfigurationSection() {
        this.root = this;
        this.parent = null;
        this.path = "";
    }

    protected ConfigurationSection(ConfigurationSection parent, String key) {
        this.root = parent.root;
        this.parent = parent;
        this.path = parent.parent == null ? key : parent.path + "." + key;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    private ConfigurationSection defaultsSection() {
        ConfigurationSection defaults = root instanceof FileConfiguration ? ((FileConfiguration) root).getDefaults()
            : null;
        if (defaults == null || parent == null) {
            return defaults;
        }
        return defaults.getConfigurationSection(path);
    }

    private Object getDefault(String key) {
        ConfigurationSection defaults = defaultsSection();
        return defaults == null ? null : defaults.get(key);
    }

    public Object get(String key) {
        return get(key, getDefault(key));
    }

    public Object get(String key, Object def) {
        int dot = key.indexOf('.');
        if (dot < 0) {
            Object value = map.get(key);
            return value == null ? def : value;
        }
        Object child = map.get(key.substring(0, dot));
        if (!(child instanceof ConfigurationSection)) {
            return def;
        }
        return ((ConfigurationSection) child).get(key.substring(dot + 1), def);
    }

    public void set(String key, Object value) {
        int dot = key.indexOf('.');
        if (dot >= 0) {
            String head = key.substring(0, dot);
            Object child = map.get(head);
            if (!(child instanceof ConfigurationSection)) {
                if (value == null) {
                    return;
                }
                child = createSection(head);
            }
            ((ConfigurationSection) child).set(key.substring(dot + 1), value);
            return;
        }
        if (value == null) {
            map.remove(key);
        } else if (value instanceof Map) {
            ConfigurationSection section = createSection(key);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                section.set(String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            map.put(key, value);
        }
    }

    public ConfigurationSection createSection(String key) {
        int dot = key.indexOf('.');
        if (dot >= 0) {
            String head = key.substring(0, dot);
            Object child = map.get(head);
            if (!(child instanceof ConfigurationSection)) {
                child = createSection(head);
            }
            return ((ConfigurationSection) child).createSection(key.substring(dot + 1));
        }
        ConfigurationSection section = new ConfigurationSection(this, key);
        map.put(key, section);
        return section;
    }

    public boolean contains(String key) {
        return get(key) != null;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection) {
                for (String sub : ((ConfigurationSection) entry.getValue()).getKeys(true)) {
                    keys.add(entry.getKey() + "." + sub);
                }
            }
        }
        return keys;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String def) {
        // The configuration's defaults win over def here, and getInt, getDouble and getBoolean do
        // the same; in Bukkit, the typed getters that take a def argument skip the defaults and
        // give def for a missing key.
        Object value = get(key, getDefault(key));
        return value == null ? def : value.toString();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int def) {
        Object value = get(key, getDefault(key));
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public double getDouble(String key) {
        return getDouble(key, 0);
    }

    public double getDouble(String key, double def) {
        Object value = get(key, getDefault(key));
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        Object value = get(key, getDefault(key));
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public List<?> getList(String key) {
        Object value = get(key);
        return value instanceof List ? (List<?>) value : null;
    }

    public List<?> getList(String key, List<?> def) {
        Object value = get(key, def);
        return value instanceof List ? (List<?>) value : def;
    }

    public List<String> getStringList(String key) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(key);
        if (list != null) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean
                        || item instanceof Character) {
                    out.add(String.valueOf(item));
                }
            }
        }
        return out;
    }

    public List<Integer> getIntegerList(String key) {
        List<Integer> out = new ArrayList<>();
        List<?> list = getList(key);
        if (list != null) {
            for (Object item : list) {
                // A Character item is skipped here, while Bukkit adds its char code as an Integer.
                if (item instanceof Number) {
                    out.add(((Number) item).intValue());
                } else if (item instanceof String) {
                    try {
                        out.add(Integer.valueOf((String) item));
                    } catch (NumberFormatException e) {
                        // Bukkit passes over what is no number
                    }
                }
            }
        }
        return out;
    }

    public ConfigurationSection getConfigurationSection(String key) {
        Object value = get(key, null);
        if (value != null) {
            return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
        }
        return getDefault(key) instanceof ConfigurationSection ? createSection(key) : null;
    }

    /** The plain map tree under this section, as YAML writes it. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            out.put(entry.getKey(), value instanceof ConfigurationSection ? ((ConfigurationSection) value).toMap()
                : value);
        }
        return out;
    }

    @Override
    public String toString() {
        return "MemorySection[path='" + path + "', root='" + root.getClass().getSimpleName() + "']";
    }
}
