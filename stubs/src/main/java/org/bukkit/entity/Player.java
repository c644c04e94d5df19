// Stand-in for Bukkit's Player: a human who is a command sender, keeps the messages sent to it, and joins,
// quits, dies, respawns, teleports and changes game mode as the game does.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

/**
 * Messages to the player land in a list, and join, quit, death and respawn happen only when the
 * host calls them.
 */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final Server server;
    private final String name;
    private final List<String> messages = new ArrayList<>();
    private final List<PermissionAttachment> attachments = new ArrayList<>();
    private boolean online;
    private boolean op;
    private String displayName;
    private Location bedSpawn;
    private int level;
    private int foodLevel = 20;

    public Player(Server server, String name, UUID uuid) {
        super(server.getWorlds().get(0).getSpawnLocation());
        this.server = server;
        this.name = name;
        this.displayName = name;
        setUniqueId(uuid);
        setType(EntityType.PLAYER);
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    /** Host: marks the player online and puts it in its world. */
    public void setOnline(boolean online) {
        this.online = online;
        if (online) {
            getWorld().addEntity(this);
        }
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    @Override
    public void sendMessage(String[] lines) {
        for (String line : lines) {
            sendMessage(line);
        }
    }

    @Override
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void setOp(boolean op) {
        this.op = op;
    }

    /** An attachment's setting wins; then a plug-in's declared default; otherwise operators have every permission. */
    @Override
    public boolean hasPermission(String permission) {
        for (int i = attachments.size() - 1; i >= 0; i--) {
            Boolean value = attachments.get(i).getPermissions().get(permission.toLowerCase());
            if (value != null) {
                return value;
            }
        }
        for (Plugin plugin : server.getPluginManager().getPlugins()) {
            String value = plugin.getDescription().getPermissionDefaults().get(permission.toLowerCase());
            if (value != null) {
                // Bukkit's permission defaults also accept names such as isop, operator or admin;
                // here any value other than true, op, !op or notop counts as false, and the first
                // plug-in declaring the node decides.
                switch (value.toLowerCase().replace(" ", "")) {
                    case "true": return true;
                    case "op": return op;
                    case "!op": case "notop": return !op;
                    default: return false;
                }
            }
        }
        return op;
    }

    public PermissionAttachment addAttachment(Plugin plugin) {
        PermissionAttachment attachment = new PermissionAttachment(plugin);
        attachments.add(attachment);
        return attachment;
    }

    public PermissionAttachment addAttachment(Plugin plugin, String permission, boolean value) {
        PermissionAttachment attachment = addAttachment(plugin);
        attachment.setPermission(permission, value);
        return attachment;
    }

    public void removeAttachment(PermissionAttachment attachment) {
        attachments.remove(attachment);
    }

    /** A line typed in chat: a command goes through PlayerCommandPreprocessEvent first. */
    public void chat(String message) {
        if (message.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, message);
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled()) {
                server.dispatchCommand(this, event.getMessage().substring(1));
            }
        } else {
            // Bukkit fires AsyncPlayerChatEvent before a plain chat line is broadcast; this stub
            // broadcasts at once.
            server.broadcastMessage("<" + displayName + "> " + message);
        }
    }

    /** Host: the player leaves the server. */
    public void quit() {
        server.getPluginManager().callEvent(new PlayerQuitEvent(this, name + " left the game"));
        online = false;
        server.removePlayer(this);
    }

    public void kickPlayer(String message) {
        // Bukkit fires PlayerKickEvent first and sends the reason to the client; here the reason
        // only joins the message list before the usual quit.
        messages.add(message);
        quit();
    }

    /** Fires PlayerTeleportEvent, then PlayerChangedWorldEvent when the world changes. */
    @Override
    public boolean teleport(Location to) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to,
            PlayerTeleportEvent.TeleportCause.PLUGIN);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        World from = getWorld();
        super.teleport(event.getTo());
        if (from != getWorld()) {
            server.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
        }
        return true;
    }

    /** Fires PlayerGameModeChangeEvent before the mode changes. */
    @Override
    public void setGameMode(GameMode mode) {
        if (mode == getGameMode()) {
            return;
        }
        PlayerGameModeChangeEvent event = new PlayerGameModeChangeEvent(this, mode);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            super.setGameMode(mode);
        }
    }

    /** Drops what the inventory holds unless keepInventory; the player stays dead until respawn. */
    @Override
    protected void die() {
        setDead(true);
        boolean keep = Boolean.parseBoolean(getWorld().getGameRuleValue("keepInventory"));
        List<ItemStack> drops = new ArrayList<>();
        if (!keep) {
            for (int i = 0; i < getInventory().getSize(); i++) {
                if (getInventory().getItem(i) != null) {
                    drops.add(getInventory().getItem(i));
                }
            }
        }
        // The experience value is level times seven, unlike the game, which caps it at 100.
        PlayerDeathEvent event = new PlayerDeathEvent(this, drops, level * 7, name + " died");
        event.setKeepInventory(keep);
        server.getPluginManager().callEvent(event);
        if (!event.getKeepInventory()) {
            getInventory().clear();
        }
        for (ItemStack drop : event.getDrops()) {
            getWorld().dropItemNaturally(getLocation(), drop);
        }
        if (event.getDeathMessage() != null) {
            server.broadcastMessage(event.getDeathMessage());
        }
    }

    /** Host: the dead player respawns at the bed or the world spawn (PlayerRespawnEvent may change it). */
    public void respawn() {
        Location at = bedSpawn != null ? bedSpawn : server.getWorlds().get(0).getSpawnLocation();
        PlayerRespawnEvent event = new PlayerRespawnEvent(this, at, bedSpawn != null);
        server.getPluginManager().callEvent(event);
        setDead(false);
        setHealth(getMaxHealth());
        super.teleport(event.getRespawnLocation());
    }

    public Location getBedSpawnLocation() {
        return bedSpawn;
    }

    public void setBedSpawnLocation(Location location) {
        bedSpawn = location;
    }

    /**
     * Does nothing here; in Bukkit it resends the inventory to the client.
     */
    public void updateInventory() {
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Unlike Bukkit, where only this player hears it, the sound is passed on to the world's
        // playSound.
        getWorld().playSound(location, sound, volume, pitch);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int level) {
        foodLevel = level;
    }

    @Override
    public String toString() {
        return "Player{name=" + name + "}";
    }
}
