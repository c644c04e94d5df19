/*
 * Keeps chosen player inventory slots filled with fixed lock items and stops players from moving,
 * dropping or placing them. This applies in the worlds listed under enabledworlds, or in every
 * world when that list holds "<all>". Each slot from 0 to 39 that has a slotlock.<n> config
 * section gives an item id, amount, display name, lore and permission, and only players with that
 * permission receive the item. The event handlers feed three helpers that share the plugin config:
 * setItems refills locked slots, checkLocked decides whether a slot is locked for a player, and
 * wasSlotLocked takes lock items away from players who lack the permission. Several handlers also
 * run setItems one tick later, after the server has applied the event's own inventory change.
 */
package io.hotmail.com.jacob_vejvoda.slot_lock;

import java.io.File;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The plugin is also its own listener, so every handler reads the same config object, and each
 * event reads it again.
 */
public class slot_lock extends JavaPlugin implements Listener{
	public void onEnable(){
		// Registration at enable is what makes every handler below receive events.
		getServer().getPluginManager().registerEvents(this, this);
		File config = new File(getDataFolder(), "config.yml");
		if(!config.exists()){
			// Copies the bundled default config only when no config.yml exists yet, so an edited
			// file is kept.
			saveDefaultConfig();
		}
	}
	
	@EventHandler(priority  = EventPriority.HIGH)
	public void onPlayerInteract(PlayerInteractEvent e){
		final Player player = e.getPlayer();
		final String world = player.getWorld().getName();
		@SuppressWarnings("deprecation")
		BukkitScheduler schedule = Bukkit.getServer().getScheduler();
		// Any interaction triggers a refill on the next tick (delay 1L), which restores whatever
		// the interaction changed in locked slots.
		schedule.scheduleSyncDelayedTask(this, new Runnable(){
			public void run(){
				setItems(player, world);
			}
		}, 1L);
	}
	
	@EventHandler(priority  = EventPriority.HIGH)
	public void onPlayerPickupItem(PlayerPickupItemEvent e){
		final Player player = e.getPlayer();
		final String world = player.getWorld().getName();
		if(this.getConfig().getList("enabledworlds").contains(world) || this.getConfig().getList("enabledworlds").contains("<all>")){
			// The slot numbers follow PlayerInventory: 0–8 are the hotbar, 9–35 the main grid and
			// 36–39 the armor slots, so looping to 39 covers every one.
			for (int i = 0; i <= 39; i++) {
				if(this.getConfig().getString("slotlock." + i) != null){
					String perm = this.getConfig().getString("slotlock." + i + ".permission");
					if(player.hasPermission(perm)){
						int setItem = this.getConfig().getInt("slotlock." + i + ".item");
						int setAmount = this.getConfig().getInt("slotlock." + i + ".amount");
						String name = this.getConfig().getString("slotlock." + i + ".name");
						
						ItemStack item = new ItemStack(setItem, setAmount);
						ItemMeta meta = item.getItemMeta();
						// This first pass writes the name padded with one space on each side and
						// sets no lore. The task scheduled below replaces the slot one tick later
						// with the exact config name and lore.
						meta.setDisplayName(" " + name + " ");
						item.setItemMeta(meta);
						player.getInventory().setItem(i, item);
					}
				}
			}
		}
		@SuppressWarnings("deprecation")
		BukkitScheduler schedule = Bukkit.getServer().getScheduler();
		schedule.scheduleSyncDelayedTask(this, new Runnable(){
			public void run(){
				setItems(player, world);
			}
		}, 1L);
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerClick(InventoryClickEvent e){
		int slot = e.getSlot();
		int rawslot = e.getRawSlot();
		int openSize = e.getInventory().getSize();
		
		// Raw slot -999 is a click outside the inventory window, which touches no slot.
		if(rawslot == -999){
			return;
		}
		else if(rawslot >= openSize || e.getHotbarButton() >= 0){
			Player player = (Player)e.getWhoClicked();
			String world = e.getWhoClicked().getWorld().getName();
			// Stale lock items are stripped first, so a player who has lost a permission cannot
			// keep the item by clicking.
			wasSlotLocked(player);
			// For example, with a 27-slot chest open, raw slot 30 is at least 27, so getSlot() is
			// checked. If that slot is configured and the player holds its permission outside
			// creative, the click is cancelled and the slots are refilled.
			if((rawslot >= openSize && checkLocked(slot, world, player)) || checkLocked(e.getHotbarButton(), world, player)){
				e.setCancelled(true);
				setItems(player, world);
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerDamageEvent(EntityDamageEvent e){
		if(e.getEntityType().equals(EntityType.PLAYER)){
			Player player = (Player) e.getEntity();
			// Damage serves only as a frequent trigger for the purge; this handler never cancels
			// anything.
			wasSlotLocked(player);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerDieEvent(PlayerDeathEvent e){
		Player player = e.getEntity().getPlayer();
		String world = e.getEntity().getPlayer().getWorld().getName();
		PlayerInventory pI = player.getInventory();
		// Outside enabled worlds the server's normal death drops are left untouched.
		if(this.getConfig().getList("enabledworlds").contains(world) || this.getConfig().getList("enabledworlds").contains("<all>")){
			// Drops are rebuilt by hand. The player's own lock slots are emptied, then everything
			// left in slots 0–39 is dropped at the death location and removed, so those lock items
			// never fall to the ground.
			e.getDrops().clear();
			for (int i = 0; i <= 39; i++) {
				if(this.getConfig().getString("slotlock." + i) != null){
					String perm = this.getConfig().getString("slotlock." + i + ".permission");
					if(player.hasPermission(perm)){
						pI.setItem(i, null);
					}
				}
			}
			for(int s = 0; s <= 39; s++){
				ItemStack i = pI.getItem(s);
				if(i != null){
					player.getWorld().dropItemNaturally(player.getLocation(), i);
					pI.setItem(s, null);
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerDropItemEvent(PlayerDropItemEvent e){
		int slot = e.getPlayer().getInventory().getHeldItemSlot();
		final Player player = e.getPlayer();
		final String world = e.getPlayer().getWorld().getName();
		// slot and i both hold the held slot index; slot goes to checkLocked and i to the config
		// lookups.
		int i = e.getPlayer().getInventory().getHeldItemSlot();
		if(this.getConfig().getList("enabledworlds").contains(world) || this.getConfig().getList("enabledworlds").contains("<all>")){
			// A player without the slot's permission cannot drop a stack equal to the configured
			// lock item, compared by ItemStack.equals on id, amount, name and lore.
			if(this.getConfig().getString("slotlock." + i) != null){
				String perm = this.getConfig().getString("slotlock." + i + ".permission");
				ItemStack itemdrop = e.getItemDrop().getItemStack();
				int itemid = this.getConfig().getInt("slotlock." + i + ".item");
				int amount = this.getConfig().getInt("slotlock." + i + ".amount");
				String name = this.getConfig().getString("slotlock." + i + ".name");
				String lore = this.getConfig().getString("slotlock." + i + ".lore");
				ArrayList<String> loreli = new ArrayList<String>();
				loreli.add(lore);
				ItemStack item = new ItemStack(itemid, amount);
				ItemMeta meta = item.getItemMeta();
				meta.setDisplayName(name);
				meta.setLore(loreli);
				item.setItemMeta(meta);
				if(!player.hasPermission(perm)){
					if(itemdrop.equals(item)){
						e.setCancelled(true);
					}
				}
			}
		}
		wasSlotLocked(player);
		// Holders of slot.lock.drop may drop from locked slots; their slots are simply refilled
		// afterwards.
		if(player.hasPermission("slot.lock.drop")){
			setItems(player, world);
		}
		else{
			// Otherwise a drop from a locked held slot is cancelled and refilled both now and one
			// tick later, which covers any change the server applies after this handler returns.
			if(checkLocked(slot, world, player)){
				e.setCancelled(true);
				setItems(player, world);
				@SuppressWarnings("deprecation")
				BukkitScheduler schedule = Bukkit.getServer().getScheduler();
				schedule.scheduleSyncDelayedTask(this, new Runnable(){
					public void run(){
						setItems(player, world);
					}
				}, 1L);
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerRespawn(PlayerRespawnEvent e){
		Player player = e.getPlayer();
		String world = player.getWorld().getName();
		setItems(player, world);
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerJoin(PlayerJoinEvent e){
		Player player = e.getPlayer();
		String world = player.getWorld().getName();
		setItems(player, world);
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onBlockPlace(BlockPlaceEvent e){
		int slot = e.getPlayer().getInventory().getHeldItemSlot();
		Player player = e.getPlayer();
		wasSlotLocked(player);
		String world = player.getWorld().getName();
		// Placing from a locked held slot is cancelled unless the player has slot.lock.blocks.
		// Creative players are never blocked, because checkLocked returns false for them.
		if(checkLocked(slot, world, player)){
			if(!player.hasPermission("slot.lock.blocks")){
				e.setCancelled(true);
				setItems(player, world);
			}
		}
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerTeleport(PlayerTeleportEvent e){
		Player player = e.getPlayer();
		// PlayerTeleportEvent fires before the move, so this world name is the world being left.
		String world = player.getWorld().getName();
		setItems(player, world);
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerChangedWorld(PlayerChangedWorldEvent e){
		Player player = e.getPlayer();
		String world = player.getWorld().getName();
		// This event fires after the change, so the refill follows the rules of the arrival world.
		setItems(player, world);
	}
	/**
	 * Clears a slot only when the player lacks that slot's permission and the slot holds a stack
	 * equal to the item rebuilt from config; any other item in the slot stays.
	 */
	public void wasSlotLocked(Player player){
		String world = player.getWorld().getName();
		if(this.getConfig().getList("enabledworlds").contains(world) || this.getConfig().getList("enabledworlds").contains("<all>")){
			for(int i = 0; i <= 39; i++){
				if(this.getConfig().getString("slotlock." + i) != null){
					String perm = this.getConfig().getString("slotlock." + i + ".permission");
					
					if(player.getInventory().getItem(i) != null){
						
						ItemStack currentItem = player.getInventory().getItem(i);
						
						int itemid = this.getConfig().getInt("slotlock." + i + ".item");
						int amount = this.getConfig().getInt("slotlock." + i + ".amount");
						String name = this.getConfig().getString("slotlock." + i + ".name");
						String lore = this.getConfig().getString("slotlock." + i + ".lore");
						
						ArrayList<String> loreli = new ArrayList<String>();
						loreli.add(lore);
						
						// The comparison item is rebuilt from config on every call. After a reload
						// that changes name or lore, items handed out under the old settings no
						// longer match and are left alone.
						ItemStack slotLock = new ItemStack(itemid, amount);
						ItemMeta meta = slotLock.getItemMeta();
						meta.setDisplayName(name);
						meta.setLore(loreli);
						slotLock.setItemMeta(meta);
						
						if(!player.hasPermission(perm)){
							if(currentItem.equals(slotLock)){
								player.getInventory().setItem(i, null);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Replaces whatever sits in each configured slot the player has permission for, then sends the
	 * inventory to the client after each slot. Items already in those slots are overwritten, not
	 * moved.
	 */
	public void setItems(Player player, String world){
		if(this.getConfig().getList("enabledworlds").contains(world) || this.getConfig().getList("enabledworlds").contains("<all>")){
			for (int i = 0; i <= 39; i++) {
				if(this.getConfig().getString("slotlock." + i) != null){
					int setItem = this.getConfig().getInt("slotlock." + i + ".item");
					int setAmount = this.getConfig().getInt("slotlock." + i + ".amount");
					String name = this.getConfig().getString("slotlock." + i + ".name");
					String lore = this.getConfig().getString("slotlock." + i + ".lore");
					ArrayList<String> loreli = new ArrayList<String>();
					// The lore is a one-line list holding the configured string.
					loreli.add(lore);
					String perm = this.getConfig().getString("slotlock." + i + ".permission");
					if(player.hasPermission(perm)){

						ItemStack item = new ItemStack(setItem, setAmount);
						ItemMeta meta = item.getItemMeta();
						meta.setDisplayName(name);
						meta.setLore(loreli);
						item.setItemMeta(meta);
						player.getInventory().setItem(i, item);
						player.updateInventory();
					}
				}
			}
		}
	}
	
	/**
	 * Returns true only when all four checks pass: the slot is configured, the player is not in
	 * creative, the world is enabled, and the player holds the slot's permission. Holding the
	 * permission therefore means the slot is locked for that player, not that they may bypass it.
	 */
	public boolean checkLocked(int slot, String world, Player player){
		if(this.getConfig().getString("slotlock." + slot) != null){
			if(!player.getGameMode().equals(GameMode.CREATIVE)){
				if(this.getConfig().getList("enabledworlds").contains(world) || this.getConfig().getList("enabledworlds").contains("<all>")){
					String perm = this.getConfig().getString("slotlock." + slot + ".permission");
					if(player.hasPermission(perm)){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns true on every path, so Bukkit never prints a usage text of its own. Any arguments
	 * other than a single "reload" or "help" get an error line followed by the usage line.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if((cmd.getName().equals("slotlock")) || (cmd.getName().equals("sl"))){
			if((args.length == 1) && (args[0].equals("reload"))){
				// The reloaded config affects the next event handled, since every handler calls
				// getConfig afresh.
				sender.sendMessage("Config reloaded!");
				reloadConfig();
			}
			else if((args.length == 1) && (args[0].equals("help"))){
				throwError(sender);
			}
			else{
				sender.sendMessage("§cWrong arguments!");
				throwError(sender);
			}
		}
		else{
			sender.sendMessage("§cWrong arguments!");
			throwError(sender);
		}
		return true;
	}
	/**
	 * Only sends the one-line usage message and throws nothing.
	 */
	public void throwError(CommandSender sender){
		sender.sendMessage("Usage: /sl reload");
	}
}
