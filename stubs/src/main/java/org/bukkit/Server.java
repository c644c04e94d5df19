// Stand-in for the Minecraft server with Bukkit: holds worlds, players, plug-ins, commands and the tick clock.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Bukkit's Server is an interface; this stub is a class, and the methods marked Host have no
 * Bukkit counterpart.
 */
public class Server {
    private final File pluginsFolder;
    private final List<World> worlds = new ArrayList<>();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<String, OfflinePlayer> known = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final List<Recipe> recipes = new ArrayList<>();
    private final Logger logger = Logger.getLogger("Minecraft");

    public Server(File folder) {
        this.pluginsFolder = new File(folder, "plugins");
        pluginsFolder.mkdirs();
        Bukkit.server = this;
        addWorld("world");
        // A memory-only Economy service is always registered, which a Bukkit server lacks without
        // Vault and an economy plug-in.
        servicesManager.register(Economy.class, new MemoryEconomy(), null, ServicePriority.Normal);
    }

    /** Host: adds a world with a flat ground. */
    public World addWorld(String name) {
        World world = new World(this, name);
        worlds.add(world);
        return world;
    }

    public boolean unloadWorld(World world, boolean save) {
        // The save flag is ignored and any world is removed, while Bukkit refuses the main world
        // or one holding players.
        return worlds.remove(world);
    }

    /** Host: loads and enables the plug-in whose plugin.yml is on the classpath. */
    public JavaPlugin loadPlugin() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return load(loader, loader.getResource("plugin.yml"));
    }

    /** Host: loads and enables the plug-in in a jar. */
    public JavaPlugin loadPlugin(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
        return load(loader, loader.findResource("plugin.yml"));
    }

    private JavaPlugin load(ClassLoader loader, URL yml) {
        try (InputStream in = yml.openStream()) {
            PluginDescriptionFile description = new PluginDescriptionFile(in);
            JavaPlugin plugin = JavaPlugin.create(this, description, new File(pluginsFolder, description.getName()),
                loader, yml);
            pluginManager.enable(plugin);
            return plugin;
        } catch (Exception e) {
            throw new IllegalStateException("cannot load plug-in from " + yml, e);
        }
    }

    /** Host: a player logs in and joins. */
    public Player join(String name) {
        Player player = (Player) known.get(name.toLowerCase());
        if (player == null) {
            player = new Player(this, name, UUID.nameUUIDFromBytes(name.getBytes()));
        }
        PlayerLoginEvent login = new PlayerLoginEvent(player);
        pluginManager.callEvent(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            player.sendMessage(login.getKickMessage());
            return player;
        }
        online.put(name.toLowerCase(), player);
        known.put(name.toLowerCase(), player);
        player.setOnline(true);
        pluginManager.callEvent(new PlayerJoinEvent(player, name + " joined the game"));
        return player;
    }

    /** Host: a player leaves. */
    public void removePlayer(Player player) {
        online.remove(player.getName().toLowerCase());
        player.getWorld().removeEntity(player);
    }

    /** Host: lets n ticks pass. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            scheduler.tick();
            for (World world : getWorlds()) {
                world.tick();
            }
        }
    }

    /** Host: stops the server, disabling every plug-in. */
    public void stop() {
        pluginManager.disablePlugins();
    }

    public Logger getLogger() {
        return logger;
    }

    public String getName() {
        return "StandIn";
    }

    public String getVersion() {
        return "stand-in";
    }

    public World getWorld(String name) {
        for (World world : worlds) {
            if (world.getName().equals(name)) {
                return world;
            }
        }
        return null;
    }

    public World getWorld(UUID id) {
        for (World world : worlds) {
            if (world.getUID().equals(id)) {
                return world;
            }
        }
        return null;
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(online.values());
    }

    public Player getPlayerExact(String name) {
        return name == null ? null : online.get(name.toLowerCase());
    }

    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null || name == null) {
            return exact;
        }
        // Returns the first prefix match in join order; Bukkit picks the shortest matching name.
        for (Player player : online.values()) {
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())) {
                return player;
            }
        }
        return null;
    }

    public Player getPlayer(UUID id) {
        for (Player player : online.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        OfflinePlayer player = known.get(name.toLowerCase());
        // The UUID comes from the name bytes alone; an offline-mode Bukkit server hashes the name
        // prefixed with OfflinePlayer:.
        return player != null ? player : new Player(this, name, UUID.nameUUIDFromBytes(name.getBytes()));
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (OfflinePlayer player : known.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        // Unknown ids give null here, while Bukkit builds a new OfflinePlayer.
        return null;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public int broadcastMessage(String message) {
        // Every online player gets it, with no check of bukkit.broadcast.user as Bukkit makes.
        for (Player player : online.values()) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
        return online.size();
    }

    /** Runs a command line (no slash) as the sender: alias lookup, permission, usage on false. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        if (sender instanceof ConsoleCommandSender) {
            // This stub fires ServerCommandEvent for every console dispatch, which Bukkit's
            // dispatchCommand does not do.
            ServerCommandEvent event = new ServerCommandEvent(sender, line);
            pluginManager.callEvent(event);
            if (event.isCancelled()) {
                return false;
            }
            line = event.getCommand();
        }
        String[] words = line.trim().split(" +");
        String label = words[0];
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        Command command = pluginManager.getCommand(label);
        if (command == null && label.equalsIgnoreCase("say") && args.length > 0) {
            // The game's own /say (permission minecraft.command.say, ops by default): "[name] message" to all.
            if (!sender.hasPermission("minecraft.command.say")) {
                sender.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command.");
                return true;
            }
            broadcastMessage("[" + (sender instanceof Player ? sender.getName() : "Server") + "] " + String.join(" ", args));
            return true;
        }
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            // This fixed text is sent even where Bukkit would send the command's own
            // permission-message.
            sender.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command.");
            return true;
        }
        boolean done;
        try {
            done = command.getPlugin().onCommand(sender, command, label, args);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            return false;
        }
        if (!done && command.getUsage() != null) {
            for (String usage : command.getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(usage);
            }
        }
        return done;
    }

    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        if (title.length() > 32) {
            throw new IllegalArgumentException("Title must be less than 32 characters");
        }
        return new Inventory(holder, size, title);
    }

    public Inventory createInventory(InventoryHolder holder, int size) {
        // No check that size is a multiple of 9, which Bukkit enforces.
        return new Inventory(holder, size, "Chest");
    }

    public boolean addRecipe(Recipe recipe) {
        recipes.add(recipe);
        return true;
    }

    public List<Recipe> getRecipes() {
        return recipes;
    }
}
