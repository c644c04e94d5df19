// Stand-in for Bukkit's Command: a command a plug-in declares in its plugin.yml.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * Unlike Bukkit's abstract Command, this class has no execute method, and its aliases have no
 * getter.
 */
public class Command {
    private final String name;
    private final List<String> aliases;
    private final String usage;
    private final String permission;
    private final String description;
    private final Plugin plugin;

    public Command(String name, List<String> aliases, String usage, String permission, String description,
            Plugin plugin) {
        this.name = name;
        this.aliases = aliases;
        this.usage = usage;
        this.permission = permission;
        this.description = description;
        this.plugin = plugin;
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }

    public String getPermission() {
        return permission;
    }

    public String getDescription() {
        return description;
    }

    public Plugin getPlugin() {
        return plugin;
    }
}
