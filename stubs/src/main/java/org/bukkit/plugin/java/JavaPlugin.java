// Stand-in for Bukkit's JavaPlugin: a plug-in's main class, its data folder, config and resources.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private static Object[] loading;
    private final Server server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final URL base;
    private final Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** The loader sets what the plug-in is before it creates the main class, so field initialisers can use it. */
    protected JavaPlugin() {
        // Outside create, loading is null, so what[0] throws NullPointerException; Bukkit instead
        // throws IllegalStateException when the class was not loaded by its plug-in class loader.
        Object[] what = loading;
        this.server = (Server) what[0];
        this.description = (PluginDescriptionFile) what[1];
        this.dataFolder = (File) what[2];
        this.base = (URL) what[3];
        // A plain named java.util.logging logger; Bukkit gives a PluginLogger that prefixes each
        // message with the plug-in's name.
        this.logger = Logger.getLogger(description.getName());
    }

    /** Host: creates a plug-in's main class as the loader does. */
    public static JavaPlugin create(Server server, PluginDescriptionFile description, File dataFolder,
            ClassLoader loader, URL pluginYml) throws ReflectiveOperationException {
        loading = new Object[] {server, description, dataFolder, pluginYml};
        try {
            return (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor()
                .newInstance();
        } finally {
            loading = null;
        }
    }

    /** Host: enables or disables, running onEnable or onDisable. */
    public void setEnabled(boolean value) {
        if (enabled != value) {
            enabled = value;
            if (value) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getName() {
        return description.getName();
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /** A file of the plug-in's own jar (or classes folder), or null. */
    public InputStream getResource(String name) {
        try {
            return new URL(base, name).openStream();
        } catch (IOException e) {
            return null;
        }
    }

    public void saveResource(String name, boolean replace) {
        File out = new File(dataFolder, name);
        try (InputStream in = getResource(name)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found");
            }
            if (out.exists() && !replace) {
                // Returns silently here, whereas Bukkit logs a warning that the file already
                // exists.
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + out + ": " + e);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }

    @Override
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(defaults));
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config to " + new File(dataFolder, "config.yml") + ": " + e);
        }
    }

    @Override
    public String toString() {
        return description.getFullName();
    }
}
