/*
 * Keeps chosen hotbar slots filled with fixed items and stops players from moving, dropping or
 * placing those items. A config entry slotlock.<n> marks hotbar slot n (1 to 9) with an item id
 * and amount, and the enabledworlds list, which may hold "<all>", limits the worlds where this
 * applies. Join, respawn, teleport and world-change events call setItems to rewrite the locked
 * slots. Click, drop and block-place events ask checkLocked about the slot involved, and if it is
 * locked they cancel the event and rewrite the slots.
 */
package io.hotmail.com.jacob_vejvoda.slot_lock;

import java.io.File;

import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class slot_lock extends JavaPlugin implements Listener {
    
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
        // The bundled default is written only when no config.yml exists, so an edited config is
        // kept.
        if (!(new File(getDataFolder(), "config.yml")).exists()) saveDefaultConfig();
    }
 
    public void onDisable() {
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerClick(InventoryClickEvent event) {
        int slot = event.getSlot();
        Player player = (Player) event.getWhoClicked();
        // Turns the clicked index into the 1-based config number: outside creative, slot 3 becomes
        // 4; in creative the index drops by 8, so slot 12 becomes 4.
        if (player.getGameMode().equals(GameMode.CREATIVE)) {
            slot = slot - 8;
        } else {
            slot++;
        }
        String world = event.getWhoClicked().getWorld().getName();
        // A number key also swaps the hotbar slot it names, and a shift-click can stack its item
        // onto a hotbar slot holding a similar, not full stack or fill an empty one.
        boolean hotbar = false;
        // Hotbar index i is checked as config number i + 1. getHotbarButton gives -1 when no
        // number key was used, so then only the shift-click term can match; && binds tighter than
        // ||.
        for (int i = 0; i < 9; i++) {
            ItemStack there = player.getInventory().getItem(i);
            if ((event.getHotbarButton() == i || event.isShiftClick() && (there == null || there.isSimilar(event.getCurrentItem()) && there.getAmount() < there.getMaxStackSize()))
                    && checkLocked(i + 1, world, InventoryType.SlotType.QUICKBAR)) {
                hotbar = true;
            }
        }
        
        // After cancelling, setItems rewrites every locked slot, so the inventory matches the
        // config again.
        if (hotbar || checkLocked(slot, world, event.getSlotType())) {
            event.setCancelled(true);
            setItems(player, world);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDropItemEvent(PlayerDropItemEvent event) {
        // The held slot is where the dropped item came from.
        int slot = event.getPlayer().getInventory().getHeldItemSlot();
        slot++;
        Player player = event.getPlayer();
        String world = event.getPlayer().getWorld().getName();
        if (checkLocked(slot, world, InventoryType.SlotType.QUICKBAR)) {
            event.setCancelled(true);
            setItems(player, world);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        String world = player.getWorld().getName();
        setItems(player, world);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        String world = player.getWorld().getName();
        setItems(player, world);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockPlace(BlockPlaceEvent event) {
        int slot = event.getPlayer().getInventory().getHeldItemSlot();
        // config slots are numbered from 1
        slot++;
        Player player = event.getPlayer();
        String world = player.getWorld().getName();
        if (checkLocked(slot, world, InventoryType.SlotType.QUICKBAR)) {
            event.setCancelled(true);
            setItems(player, world);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();
        String world = player.getWorld().getName();
        setItems(player, world);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        String world = player.getWorld().getName();
        setItems(player, world);
    }
    
    public void setItems(Player player, String world) {
        // Nothing is written unless the world is named in enabledworlds or that list holds
        // "<all>".
        if (!getConfig().getList("enabledworlds").contains(world) && !getConfig().getList("enabledworlds").contains("<all>")) return;
        for (int i = 1; i <= 9; i++) {
            // A non-null result means the slotlock.<n> entry exists, and that marks slot n as
            // locked; a missing item or amount reads as 0.
            if (getConfig().getString("slotlock." + i) != null) {
                int setItem = getConfig().getInt("slotlock." + i + ".item");
                int setAmount = getConfig().getInt("slotlock." + i + ".amount");
                ItemStack item = new ItemStack(setItem, setAmount);
                // Config number n goes to inventory index n - 1, replacing whatever item is there.
                player.getInventory().setItem((i - 1), item);
                player.updateInventory();
            }
        }
    }
    
    /**
     * Returns true only for a QUICKBAR slot type with a slotlock entry in an enabled world. The
     * world rule is the same as in setItems, so a slot is blocked only where it is also refilled.
     */
    public boolean checkLocked(int slot, String world, InventoryType.SlotType slotType) {
        if (slotType.equals(InventoryType.SlotType.QUICKBAR)) {
            if (getConfig().getString("slotlock." + slot) != null) {
                if (getConfig().getList("enabledworlds").contains(world) || getConfig().getList("enabledworlds").contains("<all>")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if ((cmd.getName().equals("slotlock")) || (cmd.getName().equals("sl"))) {
            if ((args.length == 1) && (args[0].equals("reload"))) {
                sender.sendMessage("Config reloaded!");
                reloadConfig();
            } else {
                // Help prints the usage without the error line; any other arguments get both.
                if ((args.length == 1) && (args[0].equals("help"))) {
                    throwError(sender);
                } else {
                    sender.sendMessage("§cWrong arguments!");
                    throwError(sender);
                }
            }
        } else {
            sender.sendMessage("§cWrong arguments!");
            throwError(sender);
        }
        // Returning true tells Bukkit the command was handled, so it never adds its own usage
        // message.
        return true;
    }

    public void throwError(CommandSender sender) {
        sender.sendMessage("Usage: /sl reload");
    }
}
