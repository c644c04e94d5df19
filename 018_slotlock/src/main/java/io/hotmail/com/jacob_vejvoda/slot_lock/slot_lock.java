/*
 * Locks configured items into hotbar slots. Each entry under `slotlock` in the config gives a slot
 * number, a permission and a serialized item. Players holding that permission in an enabled world
 * get the item written into the slot, and the event handlers cancel or undo drops, clicks, uses
 * and block placement from it. Most handlers end by scheduling `updateSlots`, which rewrites the
 * slots. `clearOld`, `clearOldSlot` and `clearLockedSlots` empty the slots when a permission is
 * lost, on death and on world change. `setItem` and `getItem` store and rebuild items under
 * `slotlock.<id>`, and the `/slotlock` or `/sl` command creates and edits entries.
 */
package io.hotmail.com.jacob_vejvoda.slot_lock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.banner.Pattern;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.Metrics;

public class slot_lock extends JavaPlugin implements Listener {
	
	@Override
	public void onEnable(){
		// Registers this object as its own listener, so the `@EventHandler` methods below receive
		// events.
		getServer().getPluginManager().registerEvents(this, this);
		// The bundled config is only written when no `config.yml` exists yet, so an existing
		// config is left alone.
		if(!new File(getDataFolder(), "config.yml").exists()){
			saveDefaultConfig();
		}
		try {
			// A failure to start stats submission is swallowed, so enabling carries on without it.
			Metrics metrics = new Metrics(this);
			metrics.start();
		} catch (IOException e) {
			// Failed to submit the stats
		}
		// Resyncs players who are already online, five ticks after enabling. The try wraps the
		// whole loop, so an exception for one player ends the loop for every player after it.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){public void run() {
			try{for(Player p : getServer().getOnlinePlayers()){
					updateSlots(p);
				}}catch(Exception e){}
		}}, 5L);
		// Fills `toolList`, which `onLaunch` and `onPlayerInteract` use to decide when a used item
		// in a locked slot must be replaced.
		addTools();
		// Called only for its side effect: with a null player, `getSlotId` walks every entry and
		// writes a `.slot` value into any entry that lacks one, then saves. The returned id is
		// discarded.
		getSlotId(999, null); // convert slots
	}
	/**
	 * Item type ids, compared against `getTypeId()` of the held item. When one of these is used
	 * from a locked slot, it is overwritten with a fresh copy of the configured item.
	 */
	ArrayList<Integer> toolList = new ArrayList<Integer>();
	/**
	 * Players whose slot command is on cooldown. `runCommand` adds them and a delayed task removes
	 * them after `commandCoolTicks`.
	 */
	ArrayList<UUID> usedList = new ArrayList<UUID>();
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerRespawn(PlayerRespawnEvent e){
		final Player p = e.getPlayer();
		updateSlots(p);
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerJoin(PlayerJoinEvent e){
		final Player p = e.getPlayer();
		// Join is handled one tick later rather than inside the event.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){public void run() {
				updateSlots(p);
		}}, 1L);
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerTeleport(PlayerTeleportEvent e){
		final Player p = e.getPlayer();
		updateSlots(p);
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerChangedWorld(PlayerChangedWorldEvent e){
		final Player p = e.getPlayer();
		// Empties the locked slots at once, then reapplies them eight ticks later. The later
		// `updateSlots` checks the new world, so a player entering a world missing from
		// `enabledworlds` keeps the slots empty.
		clearLockedSlots(p);
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){public void run() {
				updateSlots(p);
		}}, 8L);
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerChangeMode(PlayerGameModeChangeEvent e){
		final Player p = e.getPlayer();
		World w = p.getWorld();
		// A world counts as enabled when `enabledworlds` holds its name or the literal `<all>`;
		// the same test recurs in most handlers.
		if(!getConfig().getList("enabledworlds").contains(w.getName()) && !getConfig().getList("enabledworlds").contains("<all>")){
			return;
		}
		// Entering creative with `lockCreative` off removes the locked items. Any other change
		// reapplies them after eight ticks, because the event fires before the new mode takes
		// effect.
		if(e.getNewGameMode().equals(GameMode.CREATIVE) && !(getConfig().getBoolean("lockCreative"))){
			clearLockedSlots(p);
		}else{
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){public void run() {
					updateSlots(p);
			}}, 8L);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerDropItemEvent(PlayerDropItemEvent e){
		// The held slot is read here, so the item in hand is judged against the slot it was
		// dropped from.
		final int slot = e.getPlayer().getInventory().getHeldItemSlot();
		final Player p = e.getPlayer();
		World w = p.getWorld();
		if(!getConfig().getList("enabledworlds").contains(w.getName()) && !getConfig().getList("enabledworlds").contains("<all>")){
			return;
		}
		if(p.getGameMode().equals(GameMode.CREATIVE) && !(getConfig().getBoolean("lockCreative"))){
			return;
		}
		// Removes a stale locked item from this slot first, in case the player has lost the
		// permission for it.
		clearOldSlot(p, slot);
		// Players with `slot.lock.drop` may drop locked items freely.
		if(!p.hasPermission("slot.lock.drop")){
			if(getSlotId(slot, p) != null){
				// The amount of the configured item is copied onto a clone of the dropped stack,
				// so the comparison ignores how many were dropped.
				ItemStack stack1 = e.getItemDrop().getItemStack().clone();
				ItemStack stack2 = getItem("slotlock." + getSlotId(slot, p), getConfig());
				stack1.setAmount(stack2.getAmount());
				if(stack1.equals(stack2)){
					// On a match the dropped stack goes back into the hand and the item entity is
					// removed, which cancels the drop without cancelling the event.
					p.getInventory().setItemInHand(e.getItemDrop().getItemStack());
					e.getItemDrop().remove();
				}
			}
		}
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){public void run() {
			updateSlots(p);
		}}, 1L);
	}
	/**
	 * Returns the first entry, in the section's key order, whose slot equals `slot` and whose
	 * permission the player holds; with a null player the permission test is skipped. Example:
	 * entry `0` at slot 0 with permission a, and entry `5` at slot 0 with permission b; a player
	 * holding only b gets `5`, and a player holding neither gets null.
	 */
	private String getSlotId(int slot, Player p){
		for(String id : getConfig().getConfigurationSection("slotlock").getKeys(false)){
			// An entry missing `.slot` gets its own key as the slot (0 when the key is not a
			// number), and the config is saved at once.
			if(getConfig().getString("slotlock." + id + ".slot") == null){
				int ns = 0; 
				try{ns = Integer.parseInt(id);}catch(Exception e){}
				getConfig().set("slotlock." + id + ".slot", ns);
				saveConfig();
			}
			if(getConfig().getInt("slotlock." + id + ".slot") == slot){
				if(p != null){
					String perm = getConfig().getString("slotlock." + id + ".permission");
					if(!p.hasPermission(perm)){
						continue;
					}
				}
				return id;
			}
		}
		return null;
	}
	/**
	 * Returns the lowest key from 0 to 63 that is not yet present under `slotlock`. Keys that are
	 * not numbers never collide, and -1 comes back when all 64 are taken.
	 */
	private int getNextId(){
		for(int i = 0; i < 64; i ++){
			if(getConfig().getString("slotlock." + i) == null){
				return i;
			}
		}
		return -1;
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onLaunch(ProjectileLaunchEvent e){
		// Only launches by players are handled; for any other shooter the method does nothing.
		if(e.getEntity().getShooter() instanceof Player){
			final Player p = (Player) e.getEntity().getShooter();
			if(p.getGameMode().equals(GameMode.CREATIVE) && !(getConfig().getBoolean("lockCreative"))){
				return;
			}
			// A stale item is cleared before the lock test, so a player who lost the permission is
			// not given a replacement.
			clearOldSlot(p, p.getInventory().getHeldItemSlot());
			if((getConfig().getList("enabledworlds").contains(p.getWorld().getName()) || getConfig().getList("enabledworlds").contains("<all>"))){
				if(checkLocked(p, p.getInventory().getHeldItemSlot())){
					// A launched tool item in a locked slot is swapped for a freshly built copy of
					// the configured item.
					if(toolList.contains(p.getItemInHand().getTypeId())){
						p.setItemInHand(getItem("slotlock." + getSlotId(p.getInventory().getHeldItemSlot(), p), getConfig()));
					}
				}
			}
			// Resyncs three ticks later; exceptions there are swallowed so the scheduler task ends
			// quietly.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){public void run() {
				try{updateSlots(p);}catch(Exception e){}
			}}, 3L);
		}
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerInteract(PlayerInteractEvent e){
		// Physical actions, such as stepping on a plate, never count as using the slot.
		if(e.getAction().equals(Action.PHYSICAL)){
			return;
		}
		try{
		final Player p = e.getPlayer();
		final World w = p.getWorld();
		final int slot = p.getInventory().getHeldItemSlot();		
		if(p.getGameMode().equals(GameMode.CREATIVE) && !(getConfig().getBoolean("lockCreative"))){
			return;
		}
		clearOldSlot(p, slot);
		if((getConfig().getList("enabledworlds").contains(w.getName()) || getConfig().getList("enabledworlds").contains("<all>"))){
			if(checkLocked(p, slot)){
				// Each click on a locked slot tries to run the slot's command; `runCommand`
				// applies the cooldown.
				runCommand(p, slot);
				// A missing `canUse` reads as false, so use is cancelled unless it is explicitly
				// allowed. `updateInventory` resends the slot to the client.
				if(!getConfig().getBoolean("slotlock." + getSlotId(slot, p) + ".canUse")){
					e.setCancelled(true);
					p.updateInventory();
				}else{
					// With use allowed, a right click holding a material whose lowercased name
					// contains `bow` or `sword` returns here, before any restore task is
					// scheduled.
					if((e.getAction().equals(Action.RIGHT_CLICK_AIR) || e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) && (p.getItemInHand().getType().toString().toLowerCase().contains("bow") || p.getItemInHand().getType().toString().toLowerCase().contains("sword"))){
						return;
					}
				}
				// A non-tool item gets a full resync 40 ticks later plus the tool restore. A tool
				// only gets the restore, one tick later.
				if(!toolList.contains(p.getItemInHand().getTypeId())){
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){public void run() {
						try{
						updateSlots(p);
						if(getConfig().getList("enabledworlds").contains(p.getWorld().getName()) || getConfig().getList("enabledworlds").contains("<all>")){
							if(checkLocked(p, p.getInventory().getHeldItemSlot())){
								if(toolList.contains(p.getItemInHand().getTypeId())){
									p.setItemInHand(getItem("slotlock." + getSlotId(p.getInventory().getHeldItemSlot(), p), getConfig()));
								}
							}
						}}catch(Exception e){}
					}}, 40L);
				}else{
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){public void run() {								
						try{
						// The world is the one captured at click time; the lock test and the item
						// lookup both use the slot held when the task runs.
						if((getConfig().getList("enabledworlds").contains(w.getName()) || getConfig().getList("enabledworlds").contains("<all>"))){
							if(checkLocked(p, p.getInventory().getHeldItemSlot())){
								if(toolList.contains(p.getItemInHand().getTypeId())){
									p.setItemInHand(getItem("slotlock." + getSlotId(p.getInventory().getHeldItemSlot(), p), getConfig()));
								}
							}
						}}catch(Exception e){}
					}}, 1L);
				}
			}
		}}catch(Exception x){}
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerClick(InventoryClickEvent e){
		int slot = e.getSlot();
		int rawSlot = e.getRawSlot();
		// A number-key swap also moves the item in the hotbar slot it names, and a shift-click can
		// stack its item onto a hotbar slot holding a similar, not full stack or fill an empty one; a locked one
		// there is tested as a click on it in the player's own inventory would be.
		for(int i = 0; i < 9; i++){
			ItemStack there = e.getWhoClicked().getInventory().getItem(i);
			// `&&` binds tighter than `||`: either the number key names slot i, or a shift-click
			// finds slot i empty or holding a similar stack below its maximum; slot i must also be
			// locked. `getHotbarButton` is -1 without a number key, so it matches no i. When
			// several slots qualify, the highest i wins.
			if((e.getHotbarButton() == i || e.isShiftClick() && (there == null || there.isSimilar(e.getCurrentItem()) && there.getAmount() < there.getMaxStackSize())) && checkLocked((Player) e.getWhoClicked(), i)){
				slot = i;
				// Setting `rawSlot` to the top inventory's size makes the `rawSlot >= size` test
				// below treat this as a click in the player's own inventory.
				rawSlot = e.getInventory().getSize();
			}
		}
		int size = e.getInventory().getSize();
		final Player p = (Player) e.getWhoClicked();
		World w = p.getWorld();
		if(p.getGameMode().equals(GameMode.CREATIVE) && !(getConfig().getBoolean("lockCreative"))){
			return;
		}
		clearOldSlot(p, slot);
		// A raw slot of -999 is a click outside the window and is ignored.
		if((getConfig().getList("enabledworlds").contains(w.getName()) || getConfig().getList("enabledworlds").contains("<all>")) && rawSlot != -999){
			// Raw slots at or above the top inventory's size are in the player's inventory, where
			// `getSlot` gives hotbar indices 0 to 8, the same numbers the config uses.
			if(rawSlot >= size){
				if(checkLocked(p, slot)){
					runCommand(p, slot);
					e.setCancelled(true);
					p.updateInventory();
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){public void run() {updateSlots(p);}}, 1L);
				}
			}
		}
	}
	/**
	 * Runs the command of the entry `getSlotId` picks for this slot, unless the player is on
	 * cooldown. Colour codes with `&` are translated and `<player>` is replaced by the player's
	 * name. Only when `commandUser` is exactly `console` does the console send it; otherwise the
	 * player chats it with a leading slash, so it runs with the player's own permissions.
	 */
	public void runCommand(Player p, int slot){
		UUID id = p.getUniqueId();
		if(!usedList.contains(p.getUniqueId())){
			if(getConfig().getString("slotlock." + getSlotId(slot, p) + ".command") != null){
				String command = getConfig().getString("slotlock." + getSlotId(slot, p) + ".command");
				command = ChatColor.translateAlternateColorCodes('&', command);
				command = command.replace("<player>", p.getName());
				if(getConfig().getString("slotlock." + getSlotId(slot, p) + ".commandUser") != null && getConfig().getString("slotlock." + getSlotId(slot, p) + ".commandUser").equals("console")){
					Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
				}else{
					p.chat("/" + command);
				}
				usedList.add(p.getUniqueId());
				// The cooldown length is read when the command runs. A missing `commandCoolTicks`
				// reads as 0, so removal is scheduled for the next possible tick.
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){public void run() {usedList.remove(id);}}, getConfig().getInt("commandCoolTicks"));
			}
		}
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerDieEvent(PlayerDeathEvent e){
		Player p = e.getEntity();
		World w = p.getWorld();
		if(!getConfig().getList("enabledworlds").contains(w.getName()) && !getConfig().getList("enabledworlds").contains("<all>")){
			return;
		}
		// `getGameRuleValue` returns a string, so `keepInventory` is compared with the text
		// `true`.
		if(w.getGameRuleValue("keepInventory").equals("true")){
			return;
		}
		// With nothing to drop, the locked items stay in place.
		if(e.getDrops().size() <= 0){
			return;
		}
		// Replaces the server's drop list. Locked items are removed first, then every remaining
		// inventory and armor item is dropped at the death location by hand, so locked items are
		// never dropped.
		e.getDrops().clear();
		clearLockedSlots(p);
		for(ItemStack s : p.getInventory()){
			if(s != null && !s.getType().equals(Material.AIR)){
				w.dropItemNaturally(p.getLocation(), s);
			}
		}
		for(ItemStack s : p.getInventory().getArmorContents()){
			if(s != null && !s.getType().equals(Material.AIR)){
				w.dropItemNaturally(p.getLocation(), s);
			}
		}
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onBlockPlace(BlockPlaceEvent e){
		final int slot = e.getPlayer().getInventory().getHeldItemSlot();
		final Player p = e.getPlayer();
		if(p.getGameMode().equals(GameMode.CREATIVE) && !(getConfig().getBoolean("lockCreative"))){
			return;
		}
		clearOldSlot(p, slot);
		if(checkLocked(p, slot)){
			// A place from a locked slot without `canUse` is cancelled and the slot is rewritten
			// at once.
			if(!getConfig().getBoolean("slotlock." + getSlotId(slot, p) + ".canUse")){
				e.setCancelled(true);
				updateSlots(p);
			}
		}
		// A resync follows 20 ticks after every block place by a player not skipped for creative,
		// locked slot or not.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){public void run() {try{updateSlots(p);}catch(Exception e){}}}, 20L);
	}
	/**
	 * True only in an enabled world, when `getSlotId` finds an entry for this slot and player and
	 * that entry has a permission the player holds. Any exception, such as a missing `slotlock`
	 * section, yields false.
	 */
	public boolean checkLocked(Player p, int slot){
		World w = p.getWorld();
		try{
			if(!getConfig().getList("enabledworlds").contains(w.getName()) && !getConfig().getList("enabledworlds").contains("<all>")){
				return false;
			}
			String id = getSlotId(slot, p);
			String perm = null;
			if(id != null){
				perm = getConfig().getString("slotlock." + id + ".permission");
			}
			if(perm == null){
				return false;
			}
			if(p.hasPermission(perm)){
				return true;
			}
		}catch(Exception e){
			return false;
		}
		return false;
	}
	/**
	 * For every entry whose permission the player lacks, empties the entry's slot only if it holds
	 * an item equal to the configured one, amount and durability included. Other items in the slot
	 * are left alone.
	 */
	public void clearOld(Player p){
		try{
			for(String id : getConfig().getConfigurationSection("slotlock").getKeys(false)){
				String perm = getConfig().getString("slotlock." + id + ".permission");
				if(!(p.hasPermission(perm))){
					ItemStack stack = getItem("slotlock." + id, getConfig());
					if(p.getInventory().getItem(getConfig().getInt("slotlock." + id + ".slot")) != null && p.getInventory().getItem(getConfig().getInt("slotlock." + id + ".slot")).equals(stack)){
						p.getInventory().setItem(getConfig().getInt("slotlock." + id + ".slot"), null);
					}
				}
			}
			p.updateInventory();
		}catch(Exception x){
			x.printStackTrace();
		}
	}
	/**
	 * Same test as `clearOld` but only for entries at `slot`. It stops after the first item it
	 * removes.
	 */
	public void clearOldSlot(Player p, int slot){
		try{
			for(String id : getConfig().getConfigurationSection("slotlock").getKeys(false)){
				if(getConfig().getInt("slotlock." + id + ".slot") == slot){
					String perm = getConfig().getString("slotlock." + id + ".permission");
					if(!(p.hasPermission(perm))){
						ItemStack stack = getItem("slotlock." + id, getConfig());
						if(p.getInventory().getItem(getConfig().getInt("slotlock." + id + ".slot")) != null && p.getInventory().getItem(getConfig().getInt("slotlock." + id + ".slot")).equals(stack)){
							p.getInventory().setItem(getConfig().getInt("slotlock." + id + ".slot"), null);
							p.updateInventory();
							return;
						}
					}
				}
			}
		}catch(Exception x){
			x.printStackTrace();
		}
	}
	/**
	 * After `clearOld`, empties the slot of every entry whose permission the player holds,
	 * whatever the slot contains. Those items are deleted, not dropped.
	 */
	public void clearLockedSlots(Player p){
		clearOld(p);
		try{
			for(String id : getConfig().getConfigurationSection("slotlock").getKeys(false)){
				String perm = getConfig().getString("slotlock." + id + ".permission");
				if(p.hasPermission(perm)){
					p.getInventory().setItem(getConfig().getInt("slotlock." + id + ".slot"), null);
				}
			}
			p.updateInventory();
		}catch(Exception x){
			x.printStackTrace();
		}
	}
	/**
	 * Runs clearOld before the world and creative checks, so unheld entries are cleared even where
	 * locking is off. For each entry the player holds that getSlotId picks for its slot, whatever
	 * sits in that slot is dropped at the player's feet unless it matches the configured item once
	 * amount and durability are ignored. The configured item is then written over the slot, so a
	 * worn or partial copy is replaced silently, not dropped.
	 */
	public void updateSlots(Player p){
		World w = p.getWorld();
		clearOld(p);
		try{
			if(!getConfig().getList("enabledworlds").contains(w.getName()) && !getConfig().getList("enabledworlds").contains("<all>")){
				return;
			}
			if(p.getGameMode().equals(GameMode.CREATIVE) && !(getConfig().getBoolean("lockCreative"))){
				return;
			}
			for(String id : getConfig().getConfigurationSection("slotlock").getKeys(false)){
				String perm = getConfig().getString("slotlock." + id + ".permission");
				if(p.hasPermission(perm) && id.equals(getSlotId(getConfig().getInt("slotlock." + id + ".slot"), p))){
					ItemStack stack = getItem("slotlock." + id, getConfig());
					if(p.getInventory().getItem(getConfig().getInt("slotlock." + id + ".slot")) != null){
					    // Example: the configured item has amount 1 and durability 0, and the slot
					    // holds the same item with amount 5 and durability 10. The copy takes 5
					    // and 10 and equals the slot, so nothing drops, and the slot is then reset
					    // to amount 1 and durability 0.
					    ItemStack stack2 = stack.clone();
					    stack2.setAmount(p.getInventory().getItem(getConfig().getInt("slotlock." + id + ".slot")).getAmount());
					    stack2.setDurability(p.getInventory().getItem(getConfig().getInt("slotlock." + id + ".slot")).getDurability());
					    if(!stack2.equals(p.getInventory().getItem(getConfig().getInt("slotlock." + id + ".slot")))){
							p.getWorld()
								.dropItemNaturally(
									p.getLocation(),
									p.getInventory().getItem(getConfig().getInt("slotlock." + id + ".slot"))
								);
					    }
				    }
					p.getInventory().setItem(getConfig().getInt("slotlock." + id + ".slot"), stack);
				}
				// `updateInventory` runs once per entry, whether or not that entry was written.
				p.updateInventory();
			}
		}catch(Exception x){
			x.printStackTrace();
		}
	}
	/**
	 * Serializes a stack under `path`: type id, amount and durability, plus the name, lore as
	 * `lore0`, `lore1`… and enchantments as numbered subsections. Book, banner, leather colour and
	 * skull data are added only for matching types, and the config is saved at the end. `getItem`
	 * reads this layout back.
	 */
	private void setItem(ItemStack s, String path, FileConfiguration fc){
		if(s != null){
			fc.set(path + ".item", s.getTypeId());
			fc.set(path + ".amount", s.getAmount());
			fc.set(path + ".durability", s.getDurability());
			if(s.getItemMeta() != null){
			    if(s.getItemMeta().getDisplayName() != null)
			        fc.set(path + ".name", s.getItemMeta().getDisplayName());
			        // Lore is written whether or not a display name exists. `getItem` reads back
			        // only `lore0` through `lore10`.
			        if(s.getItemMeta().getLore() != null) {
					for(int l = 0; l < s.getItemMeta().getLore().size(); l++){
						if(s.getItemMeta().getLore().get(l) != null){
							fc.set(path + ".lore" + l, s.getItemMeta().getLore().get(l));
						}
					}
			    }
			}
			if(s.getEnchantments() != null){
				for(Map.Entry<Enchantment, Integer> hm : s.getEnchantments().entrySet()){
					Enchantment e = hm.getKey();
					int level = hm.getValue();
					// Each enchantment takes the first free index from 0 to 12, and any beyond the
					// thirteenth are skipped. `lockHand` empties the entry beforehand, so
					// numbering starts at 0.
					for(int ei = 0; ei < 13; ei ++){
						if(fc.getString(path + ".enchantments." + ei) == null){
							fc.set(path + ".enchantments." + ei + ".enchantment", e.getName());
							fc.set(path + ".enchantments." + ei + ".level", level);
							break;
						}
					}
				}
			}
			if(s.getType().equals(Material.ENCHANTED_BOOK)){
				EnchantmentStorageMeta em = (EnchantmentStorageMeta) s.getItemMeta();
				if(em.getStoredEnchants() != null){
					// Stored book enchantments share the same `enchantments` list. `getItem` turns
					// them back into stored enchants because the type is `ENCHANTED_BOOK`.
					for(Map.Entry<Enchantment, Integer> hm : em.getStoredEnchants().entrySet()){
						Enchantment e = hm.getKey();
						int level = hm.getValue();
						for(int ei = 0; ei < 13; ei ++){
							if(fc.getString(path + ".enchantments." + ei) == null){
								fc.set(path + ".enchantments." + ei + ".enchantment", e.getName());
								fc.set(path + ".enchantments." + ei + ".level", level);
								break;
							}
						}
					}
				}
			}
			if(s.getType().equals(Material.WRITTEN_BOOK) || s.getType().equals(Material.BOOK_AND_QUILL)){
				BookMeta meta = (BookMeta) s.getItemMeta();
				if(meta.getAuthor() != null){
					fc.set(path + ".author", meta.getAuthor());
				}
				if(meta.getTitle() != null){
					fc.set(path + ".title", meta.getTitle());
				}
				int i = 0;
				if(meta.getPages() != null){
					for(String p : meta.getPages()){
						fc.set(path + ".pages." + i, p);
						i ++;
					}
				}
			}
			if(s.getType().equals(Material.BANNER)){
			    BannerMeta b = (BannerMeta) s.getItemMeta();
			    List<Pattern> patList = b.getPatterns();
			    if(!patList.isEmpty()){
				    // The pattern objects are stored as a list, and `getItem` reads them back with
				    // `getList`.
				    fc.set(path + ".patterns", patList);
                }
			}
			if(s.getType().equals(Material.LEATHER_BOOTS) || s.getType().equals(Material.LEATHER_CHESTPLATE) || s.getType().equals(Material.LEATHER_HELMET) || s.getType().equals(Material.LEATHER_LEGGINGS)){
				LeatherArmorMeta l = (LeatherArmorMeta) s.getItemMeta();
				Color c = l.getColor();
				// Stored as `r,g,b`, for example `160,101,64`; `getItem` splits it on commas and
				// passes it to `dye`.
				String color = c.getRed()+","+c.getGreen()+","+c.getBlue();
				fc.set(path + ".colour", color);
			}
			if(s.getType().equals(Material.SKULL_ITEM) && s.getDurability() == (byte) 3){
				SkullMeta sm = (SkullMeta) s.getItemMeta();
				fc.set(path + ".owner", sm.getOwner());
			}
		}else{
			System.out.println("Item is null!");
		}
		slot_lock.this.saveConfig();
	}
	/**
	 * Rebuilds the stack written by `setItem`. Amount defaults to 1 and durability is set only
	 * when stored. Book and banner meta are applied before the generic meta is fetched, so that
	 * fetch already contains them. Any exception is printed and null is returned.
	 */
	private ItemStack getItem(String path, FileConfiguration fc){
	    try{
		int item = fc.getInt(path + ".item");
		int setAmount = 1;
		if(fc.getString(path + ".amount") != null)
			setAmount= fc.getInt(path + ".amount");
		ItemStack stack = new ItemStack(Material.getMaterial(item), setAmount);
		if(fc.getString(path + ".durability") != null)
			stack.setDurability((short) fc.getInt(path + ".durability"));
		String name = null;
		if(fc.getString(path + ".name") != null){
			name = fc.getString(path + ".name");
			name = ChatColor.translateAlternateColorCodes('&', name);
		}
		ArrayList<String> loreList = new ArrayList<String>();
		// Missing lore indices are skipped, so stored lines `lore0` and `lore2` become a two-line
		// lore.
		for(int i = 0; i <= 10; i ++){
			if(fc.getString(path + ".lore" + i) != null){
				String lore = fc.getString(path + ".lore" + i);
				lore = ChatColor.translateAlternateColorCodes('&', lore);
				loreList.add(lore);
			}
		}
		if(fc.getString(path + ".colour") != null){
			String c = fc.getString(path + ".colour");
			String[] split = c.split(",");
			Color colour = Color.fromRGB(
				Integer.parseInt(split[0]),
				Integer.parseInt(split[1]),
				Integer.parseInt(split[2]));
			dye(stack, colour);
		}
		if(stack.getType().equals(Material.WRITTEN_BOOK) || stack.getType().equals(Material.BOOK_AND_QUILL)){
			BookMeta meta = (BookMeta) stack.getItemMeta();
			if(fc.getString(path + ".author") != null){
				String author = fc.getString(path + ".author");
				author = ChatColor.translateAlternateColorCodes('&', author);
				meta.setAuthor(author);
			}
			if(fc.getString(path + ".title") != null){
				String title = fc.getString(path + ".title");
				title = ChatColor.translateAlternateColorCodes('&', title);
				meta.setTitle(title);
			}
			if(fc.getString(path + ".pages") != null){
				// Pages are added in the section's key order.
				for(String i : fc.getConfigurationSection(path + ".pages").getKeys(false)){
				    String page = fc.getString(path + ".pages." + i);
				    page = ChatColor.translateAlternateColorCodes('&', page);
					meta.addPage(page);
				}
			}
			stack.setItemMeta(meta);
		}
		if(stack.getType().equals(Material.BANNER)){
		    BannerMeta b = (BannerMeta) stack.getItemMeta();
		    List<Pattern> patList = (List<Pattern>) fc.getList(path + ".patterns", new ArrayList<Pattern>());
		    b.setPatterns(patList);
		    stack.setItemMeta(b);
		}
		ItemMeta meta = stack.getItemMeta();
		if(name != null){
			meta.setDisplayName(name);
		}
		if(!loreList.isEmpty()){
			meta.setLore(loreList);
		}
		// The name and lore are only applied when the stack has meta.
		if(meta != null){
			stack.setItemMeta(meta);
		}
		// Enchantments are applied after the setItemMeta above. Setting that earlier meta snapshot
		// afterwards would drop them. Reads indices 0 to 12; enchanted books get stored enchants,
		// everything else unsafe ones, so levels are not capped.
		for(int e = 0; e < 13; e ++){
			if(fc.getString(path + ".enchantments." + e) != null){
				String enchantment = fc.getString(path + ".enchantments." + e + ".enchantment");
				int level = fc.getInt(path + ".enchantments." + e + ".level");
				if(stack.getType().equals(Material.ENCHANTED_BOOK)){
					EnchantmentStorageMeta enchantMeta = (EnchantmentStorageMeta) stack.getItemMeta();
					enchantMeta.addStoredEnchant(Enchantment.getByName(enchantment), level, true);
					stack.setItemMeta(enchantMeta);
				}else{
					stack.addUnsafeEnchantment(Enchantment.getByName(enchantment), level);
				}
			}
		}
		// Only a skull item whose durability is 3 gets an owner, matching what `setItem` stores.
		if(stack.getType().equals(Material.SKULL_ITEM) && stack.getDurability() == (byte) 3){
			String owner = fc.getString(path + ".owner");
			SkullMeta sm = (SkullMeta) stack.getItemMeta();
			sm.setOwner(owner);
			stack.setItemMeta(sm);
		}
		return stack;
	    }catch(Exception e){
		    System.out.println("Error: " + e);
		    e.printStackTrace();
		    System.out.println("Error in item builder: No valid items found!");
	    }
	    return null;
	}
	/**
	 * Reuses the id `getSlotId` returns for this player and slot, otherwise takes `getNextId`.
	 * Setting the entry to null first wipes any earlier `command`, `commandUser` and `canUse`. The
	 * config is saved even when the hand is empty.
	 */
	public void lockHand(Player p, String perm, int slot){
		if(!p.getItemInHand().getType().equals(Material.AIR)){
			ItemStack s = p.getItemInHand();
			String id = null;
			if(getSlotId(slot, p) != null){
				id = getSlotId(slot, p);
			}else{
				id = getNextId() + "";
			}
			getConfig().set("slotlock." + id, null);
			getConfig().set("slotlock." + id + ".permission", perm);
			getConfig().set("slotlock." + id + ".slot", slot);
			setItem(s, "slotlock." + id, getConfig());
			p.sendMessage("§eItem in hand locked to slot " + slot + "!");
		}else{
			p.sendMessage("§cYou are holding nothing!");
		}
		saveConfig();
	}
	/**
	 * For items whose meta is not leather armor meta, the cast throws and is silently caught, so
	 * the colour is ignored.
	 */
	public void dye(ItemStack item, Color color) {
	    try {
	        LeatherArmorMeta meta = (LeatherArmorMeta)item.getItemMeta();
	        meta.setColor(color);
	        item.setItemMeta(meta);
	    } catch(Exception e){}
	 }
	/**
	 * The ids are appended on every call; `onEnable` calls this once.
	 */
	public void addTools(){
		toolList.add(256);
		toolList.add(257);
		toolList.add(258);
		toolList.add(259);
		toolList.add(261);
		toolList.add(268);
		toolList.add(269);
		toolList.add(270);
		toolList.add(271);
		toolList.add(272);
		toolList.add(273);
		toolList.add(274);
		toolList.add(275);
		toolList.add(276);
		toolList.add(277);
		toolList.add(278);
		toolList.add(279);
		toolList.add(283);
		toolList.add(284);
		toolList.add(285);
		toolList.add(286);
		toolList.add(290);
		toolList.add(291);
		toolList.add(292);
		toolList.add(293);
		toolList.add(294);
		toolList.add(298);
		toolList.add(299);
		toolList.add(300);
		toolList.add(301);
		toolList.add(302);
		toolList.add(303);
		toolList.add(304);
		toolList.add(305);
		toolList.add(306);
		toolList.add(307);
		toolList.add(308);
		toolList.add(309);
		toolList.add(310);
		toolList.add(311);
		toolList.add(312);
		toolList.add(313);
		toolList.add(314);
		toolList.add(315);
		toolList.add(316);
		toolList.add(317);
		toolList.add(346);
		toolList.add(398);
		toolList.add(359);
		toolList.add(373);
	}
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(cmd.getName().equals("slotlock") || cmd.getName().equals("sl")) {
			try{
				// Empty `args` throws on `args[0]`, and the catch below falls through to the usage
				// text.
				if(args[0].equals("reload") && args.length == 1){
					reloadConfig();
					sender.sendMessage("Slot Lock's config reloaded!");
					// After a reload, every online player is resynced one tick later against the
					// new config.
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){public void run() {
						try{for(Player p : getServer().getOnlinePlayers()){
								updateSlots(p);
							}}catch(Exception e){}
					}}, 1L);
					return true;
				}else if(args[0].equals("lockhand") && args.length >= 2){
					if(sender instanceof Player){
						Player p = (Player) sender;
						int slot = p.getInventory().getHeldItemSlot();
						// The optional third argument picks the slot; when it is missing or not a
						// number, the held slot is used.
						try{slot = Integer.parseInt(args[2]);}catch(Exception e){}
						lockHand(p, args[1], slot);
						return true;
					}else{sender.sendMessage("§cOnly players can use this command!");return true;}
				}else if(args[0].equals("setCommand") && args.length >= 3){
					if(sender instanceof Player){
						Player p = (Player) sender;
						int slot = p.getInventory().getHeldItemSlot();
						if(getSlotId(slot, p) != null){
							String id = getSlotId(slot, p);
							String command = "";
							for(int i = 2; i < args.length; i ++){
								command += args[i] + " ";
							}
							command = command.trim();
							getConfig().set("slotlock." + id + ".command", command);
							getConfig().set("slotlock." + id + ".commandUser", args[1]);
							saveConfig();
							sender.sendMessage("§eSlots command set!");
							return true;
						}else{
							sender.sendMessage("§cYou don't have an item locked in that slot!");
							return true;
						}
					}else{sender.sendMessage("§cOnly players can use this command!");return true;}
				}else if(args[0].equals("setCanUse") && args.length == 2){
					if(sender instanceof Player){
						Player p = (Player) sender;
						int slot = p.getInventory().getHeldItemSlot();
						if(getSlotId(slot, p) != null){
							String id = getSlotId(slot, p);
							// `Boolean.parseBoolean` gives true only for `true` in any case; every
							// other word stores false.
							getConfig().set("slotlock." + id + ".canUse", Boolean.parseBoolean(args[1]));
							saveConfig();
							sender.sendMessage("§eSlot's can use set to " + args[1]);
							return true;
						}else{
							sender.sendMessage("§cYou don't have an item locked in that slot!");
							return true;
						}
					}else{sender.sendMessage("§cOnly players can use this command!");return true;}
				}else if(args[0].equals("world") && args.length == 3){
					ArrayList<String> worlds = new ArrayList<String>();
					if(getConfig().getList("enabledworlds") != null){
						worlds = (ArrayList<String>) getConfig().getList("enabledworlds");
					}
					if(args[1].equals("enable")){
						if(!worlds.contains(args[2])){
							worlds.add(args[2]);
							getConfig().set("enabledworlds", worlds);
							saveConfig();
							sender.sendMessage("§eThe world " + args[2] + " has been enabled!");
						}else{
							sender.sendMessage("§cThat world is already enabled!");
						}
					}else{
						if(worlds.contains(args[2])){
							worlds.remove(args[2]);
							getConfig().set("enabledworlds", worlds);
							saveConfig();
							sender.sendMessage("§eThe world " + args[2] + " has been disabled!");
						}else{
							sender.sendMessage("§cThat world is not enabled!");
						}
					}
					return true;
				}
			}catch(Exception e){
			}
			// Unknown subcommands and wrong argument counts end here and print the usage text.
			throwError(sender);
			return true;
		}
		return true;
	}
	/**
	 * The version shown is read from the plugin registered under the name `SlotLock`.
	 */
	public void throwError(CommandSender sender){
		sender.sendMessage("§e--- Slot Lock v"+Bukkit.getServer().getPluginManager().getPlugin("SlotLock").getDescription().getVersion()+" ---");
		sender.sendMessage("Usage: /sl reload");
		sender.sendMessage("Usage: /sl lockhand <perm>");
		sender.sendMessage("Usage: /sl lockhand <perm> <slot>");
		sender.sendMessage("Usage: /sl setCommand <player/console> <command>");
		sender.sendMessage("Usage: /sl setCanUse <true/flase>");
		sender.sendMessage("Usage: /sl world <enable/disable> <world>");
	}
}
