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
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class slot_lock extends JavaPlugin implements Listener{
	@Override
	public void onEnable(){
		getServer().getPluginManager().registerEvents(this, this);
		if (!(new File(getDataFolder(), "config.yml")).exists()) {
			saveDefaultConfig();
		}
	}
	public void onDisable() {
		
	} 
/*
 * Checks if player clicked a slot that's locked and if so cancels the event and sets the slot contents
 * 
 */
	@EventHandler(priority=EventPriority.HIGH)
	public void onPlayerClick(final InventoryClickEvent event) {
		int slot = event.getSlot();
		Player player = (Player) event.getWhoClicked();
		SlotType slotType = event.getSlotType();
		String world = event.getWhoClicked().getWorld().getName();
		//adjusts the selection based on the players game-mode and if they are clicking on the hotbar
		if(slotType.equals(SlotType.QUICKBAR) && player.getGameMode().equals(GameMode.CREATIVE)){
			// Config keys are 1-based hotbar positions, so a creative raw index of 9 becomes key
			// 1.
			slot -= 8;
		}else if(slotType.equals(SlotType.QUICKBAR)){
			// Outside creative the raw hotbar index is 0-8, so adding 1 maps index 0 to key 1.
			slot += 1;
		} 
		// A number key also swaps the hotbar slot it names, and a shift-click can stack its item
		// onto a hotbar slot holding a similar, not full stack or fill an empty one.
		boolean hotbar = false;
		for(int i = 0; i < 9; i++){
			ItemStack there = player.getInventory().getItem(i);
			if((event.getHotbarButton() == i || event.isShiftClick() && (there == null || there.isSimilar(event.getCurrentItem()) && there.getAmount() < there.getMaxStackSize())) && checkLocked(i + 1, world, SlotType.QUICKBAR)){
				hotbar = true;
			}
		}
		// Only hotbar slots with a "hotbarlock" entry lock, and only in a world listed in
		// "enabledworlds" or when that list holds "<all>".
		if(hotbar || checkLocked(slot, world, slotType)){
			event.setCancelled(true);
			// Rewrites every locked slot, not just the one clicked, so any moved item is put back.
			setItems(player, world);
		}
	}
	
/*
 * Checks if the player has dropped an item from the selected slot and if so cancels the event and sets the slot contents
 * 	
 */
	@EventHandler(priority=EventPriority.HIGH)
	public void onPlayerDropItemEvent(final PlayerDropItemEvent event) {
		int slot = event.getPlayer().getInventory().getHeldItemSlot();
		// The held slot index 0-8 is shifted to the 1-9 keys used in config.yml.
		slot += 1;
		Player player = event.getPlayer();
		String world = event.getPlayer().getWorld().getName();
		if(checkLocked(slot, world, SlotType.QUICKBAR)){
			event.setCancelled(true);
			setItems(player, world);
		}
	}
	
/*
 * Sets slot contents after player respawns	
 */

	@EventHandler(priority=EventPriority.HIGH)
	public void onPlayerRespawn(final PlayerRespawnEvent event){
		Player player = event.getPlayer();
		String world = player.getWorld().getName();
		setItems(player, world);
	}
	
/*
 * Sets slot contents after player joins the server
 */

	@EventHandler(priority=EventPriority.HIGH)
	public void onPlayerJoin(final PlayerJoinEvent event){
		Player player = event.getPlayer();
		String world = player.getWorld().getName();
		setItems(player, world);
	}
	
/*
 * Checks if player has placed a block from the selected slot and if so cancels the event and sets the slot contents
 * 	
 */

	@EventHandler(priority=EventPriority.HIGH)
	public void onBlockPlace(BlockPlaceEvent event){
		int slot = event.getPlayer().getInventory().getHeldItemSlot();
		// Same 0-8 to 1-9 shift as for drops, so placing a block from a locked slot is cancelled.
		slot += 1;
		Player player = event.getPlayer();
		String world = player.getWorld().getName();
		if(checkLocked(slot, world, SlotType.QUICKBAR)){		
			event.setCancelled(true);
			setItems(player, world);
		}
	}

/*
 * Sets slot contents when a player is teleported
 * 	
 */

	@EventHandler(priority=EventPriority.HIGH)
	public void onPlayerTeleport(PlayerTeleportEvent event){
		Player player = event.getPlayer();
		String world = player.getWorld().getName();
		setItems(player, world);
	}

	
/*
 * Sets slot contents when a player goes to another world
 * 	
 */
	@EventHandler(priority=EventPriority.HIGH)
	public void onPlayerChangedWorld(PlayerChangedWorldEvent event){
		Player player = event.getPlayer();
		String world = player.getWorld().getName();
		setItems(player, world);
	}
	
	
/*
 * Gets item id, amount and slot from config.yml then sets player slot contents to match.
 */
	public void setItems(Player player, String world){
		//Make sure plugin is enabled for the current world
		if(getConfig().getList("enabledworlds").contains(world) || getConfig().getList("enabledworlds").contains("<all>")){
			//Loop through each slot in config.yml
			for(int i = 1; i <=9; i++){
				//Check if the slot is used. Unused slots have no content
				if(getConfig().getString("hotbarlock." + String.valueOf(i)) != null){
					//Set variables
					int setItem = getConfig().getInt("hotbarlock." + String.valueOf(i) +".item");
					int setAmount = getConfig().getInt("hotbarlock." + String.valueOf(i) +".amount");
					// A missing "amount" or "item" reads as 0 from getInt.
					ItemStack item = new ItemStack(setItem, setAmount);
					//Set the slot
					player.getInventory().setItem(i-1, item);
					// Sends the changed slots to the client so it shows the restored items at
					// once.
					player.updateInventory();
				}
			}
		}
	}
		
/*
 * Checks if the selected slot is locked
 */
	public boolean checkLocked(int slot, String world, SlotType slotType){
		//Makes sure they have a hotbar slot selcted and that the selected slot is in the config file
		if(slotType.equals(SlotType.QUICKBAR) && getConfig().getString("hotbarlock." + String.valueOf(slot)) != null){
			//Checks to make sure plugin is enabled for the current world
			if(getConfig().getList("enabledworlds").contains(world) || getConfig().getList("enabledworlds").contains("<all>")){	
				// The world check runs only after the slot check has passed.
				return true;
			} 
		}
		return false;	
	}
	
	
/*
 * Handles slotlock commands
 */	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(cmd.getName().equals("slotlock") || cmd.getName().equals("sl")){
			if(args.length == 1 && args[0].equals("reload")){
				sender.sendMessage("Config reloaded!");
				// Re-reads config.yml, so later lock checks and refills use the edited slots and
				// worlds.
				this.reloadConfig();
			} else if (args.length == 1 && args[0].equals("help")){
				throwError(sender);
			}else{
				sender.sendMessage("§cWrong arguments!");
				throwError(sender);
			}
		}else{
			sender.sendMessage("§cWrong arguments!");
			throwError(sender);
		}
		// Always true, so the server never adds the plugin.yml usage text after our own message.
		return true;
	}
	
	public void throwError(CommandSender sender){
			sender.sendMessage("Usage: /sl reload");	
	}

}
