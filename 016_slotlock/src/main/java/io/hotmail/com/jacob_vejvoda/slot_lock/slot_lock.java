/*
 * Keeps configured inventory slots filled with fixed items for players who hold each slot's
 * permission, in the worlds listed under enabledworlds (or every world when "<all>" is listed).
 * The event handlers react to drops, clicks, interactions, launches, block placement, death and
 * mode or world changes by cancelling the action, undoing it, or scheduling updateSlots a few
 * ticks later to restore the slots. updateSlots first calls clearOld, which removes configured
 * items from slots the player lacks permission for, then rebuilds each permitted slot's item with
 * getItem and, for books, writeBook. The books config and toolList are shared state set up in
 * onEnable, and /sl reload refreshes the books config.
 */
package io.hotmail.com.jacob_vejvoda.slot_lock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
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
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.Metrics;

public class slot_lock extends JavaPlugin implements Listener{
	
	/**
	 * Loaded from books.yml in onEnable only when that file already exists, and loaded again by
	 * /sl reload; writeBook reads titles, authors and pages from it.
	 */
	FileConfiguration books = null;
	/**
	 * Item type ids filled once by addTools; a locked held item whose id is listed here is
	 * replaced right away by a newly built copy after use, instead of waiting for the slower
	 * refresh.
	 */
	ArrayList<Integer> toolList = new ArrayList<Integer>();
	
	@Override
	public void onEnable(){
		getServer().getPluginManager().registerEvents(this, this);
		// saveDefaultConfig runs only when config.yml is absent, so an edited config is kept.
		if(!new File(this.getDataFolder(), "config.yml").exists()){
			this.saveDefaultConfig();
		}
		File booksFile = new File(this.getDataFolder(), "books.yml");
		if(booksFile.exists()){
			books = YamlConfiguration.loadConfiguration(booksFile);
		}else{
			try {
				new File(this.getDataFolder(), "books.yml").createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Stats reporting is optional: an IOException from Metrics is ignored and enabling
		// continues.
		try {
		    Metrics metrics = new Metrics(this);
		    metrics.start();
		}catch (IOException e) {
		    // Failed to submit the stats :-(
		}
		// Players already online when the plugin enables get their slots filled 5 ticks later; any
		// exception stops the loop for the remaining players without a message.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
			public void run(){
				try{
					for(Player p : slot_lock.this.getServer().getOnlinePlayers()){
						updateSlots(p);
					}
				}catch(Exception z){
					return;
				}
			}
		}, 5L);
		addTools();
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerRespawn(PlayerRespawnEvent e){
		final Player p = e.getPlayer();
		// The death handler empties locked slots, so they are refilled here straight away.
		updateSlots(p);
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerJoin(PlayerJoinEvent e){
		final Player p = e.getPlayer();
		// The refill is delayed one tick after joining rather than run inside the event.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){

			@Override
			public void run() {
				updateSlots(p);	
			}
			
		}, 1L);
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerTeleport(PlayerTeleportEvent e){
		final Player p = e.getPlayer();
		// updateSlots checks the destination world itself, so in a world that isn't enabled this
		// only runs clearOld.
		updateSlots(p);
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerChangedWorld(PlayerChangedWorldEvent e){
		final Player p = e.getPlayer();
		updateSlots(p);
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerChangeMode(PlayerGameModeChangeEvent e){
		Player p = e.getPlayer();
		World w = p.getWorld();
		if(getConfig().getList("enabledworlds").contains(w.getName()) || getConfig().getList("enabledworlds").contains("<all>")){
			// Entering creative without lockCreative empties the locked slots. Any other mode
			// change refills them one tick later, once getGameMode reports the new mode.
			if(e.getNewGameMode().equals(GameMode.CREATIVE) && !getConfig().getBoolean("lockCreative")){
				clearLockedSlots(p);
			}else{
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
					@Override
					public void run() {
						updateSlots(p);
					}
				}, 1L);
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerDropItemEvent(PlayerDropItemEvent e){
		final int slot = e.getPlayer().getInventory().getHeldItemSlot();
		final Player p = e.getPlayer();
		World w = p.getWorld();
		if(getConfig().getList("enabledworlds").contains(w.getName()) || getConfig().getList("enabledworlds").contains("<all>")){
			if(p.getGameMode().equals(GameMode.CREATIVE) && !getConfig().getBoolean("lockCreative")){
				// Creative players without lockCreative may drop locked items freely.
				return;
			}
			// Players with slot.lock.drop skip the undo below but still get the refill one tick
			// later.
			if(!p.hasPermission("slot.lock.drop")){
				if(getConfig().getString("slotlock." + slot) != null){
					// Sets the dropped copy to the configured amount and durability so equals()
					// ignores stack size and wear. If it then matches the locked item, the stack
					// goes back into the hand and the dropped entity is removed, which undoes the drop.
					ItemStack stack1 = e.getItemDrop().getItemStack().clone();
					ItemStack stack2 = getItem("slotlock." + slot);
					// Book items must have their pages written before the comparison, because
					// equals also compares item meta.
					if(stack2.getType().equals(Material.WRITTEN_BOOK) || stack2.getType().equals(Material.BOOK_AND_QUILL)){
						writeBook(stack2, slot);}
					stack1.setAmount(stack2.getAmount());
					stack1.setDurability(stack2.getDurability());
					if(stack1.equals(stack2)){
						p.getInventory().setItemInHand(e.getItemDrop().getItemStack());
						e.getItemDrop().remove();
					}
				}
			}
			// The refill runs for every drop in an enabled world, so an emptied locked slot is
			// filled again even when the undo did not happen.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){

				@Override
				public void run() {
					updateSlots(p);	
				}
				
			}, 1L);
		}
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void onLaunch(ProjectileLaunchEvent e){
		// Only player shooters are handled; launches from other sources are ignored.
		if(e.getEntity().getShooter() instanceof Player){
			final Player p = (Player) e.getEntity().getShooter();
			if(p.getGameMode().equals(GameMode.CREATIVE) && !getConfig().getBoolean("lockCreative")){
				return;
			}
			if(getConfig().getList("enabledworlds").contains(p.getWorld().getName()) || getConfig().getList("enabledworlds").contains("<all>")){
				// Only tool-listed items in a locked held slot are swapped for a newly built copy
				// from getItem.
				if(checkLocked(p, p.getInventory().getHeldItemSlot())){
					if(toolList.contains(p.getItemInHand().getTypeId())){
						p.setItemInHand(getItem("slotlock." + p.getInventory().getHeldItemSlot()));
					}
				}
			}
			// This refresh is scheduled 3 ticks later for every player shooter, even in disabled
			// worlds, where updateSlots returns after clearOld.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){

				@Override
				public void run() {
					try{
						updateSlots(p);	
					}catch(Exception e){
						return;
					}
				}
				
			}, 3L);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerInteract(PlayerInteractEvent e){
		// Physical actions such as stepping on a pressure plate never trigger a command or a
		// refresh.
		if(e.getAction().equals(Action.PHYSICAL)){
			return;
		}
		try{
			final Player p = e.getPlayer();
			final World w = p.getWorld();
			final int slot = p.getInventory().getHeldItemSlot();
			if(p.getGameMode().equals(GameMode.CREATIVE) && !getConfig().getBoolean("lockCreative")){
				return;
			}
			if(getConfig().getList("enabledworlds").contains(w.getName()) || getConfig().getList("enabledworlds").contains("<all>")){
				if(checkLocked(p, slot)){
					// The slot's command runs on every non-physical interaction with a locked held
					// slot, whether or not use is allowed.
					runCommand(p, slot);
					// With canUse false the interaction is cancelled and the client inventory is
					// resent so the item stays visible.
					if(!getConfig().getBoolean("slotlock." + slot + ".canUse")){
						e.setCancelled(true);
						p.updateInventory();
					}else{
						if(e.getAction().equals(Action.RIGHT_CLICK_AIR) || e.getAction().equals(Action.RIGHT_CLICK_BLOCK)){
							// With canUse true, right-clicking with an item whose material name
							// contains "bow" or "sword" returns here, so neither scheduled refresh
							// below is created.
							if(p.getItemInHand().getType().toString().toLowerCase().contains("bow") || p.getItemInHand().getType().toString().toLowerCase().contains("sword")){
								return;
							}
						}
					}
					// Non-tool items get a full refresh after 40 ticks; the tool check inside then
					// looks at whichever slot is held at that moment, which may differ from the
					// slot used.
					if(!toolList.contains(p.getItemInHand().getTypeId())){
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){

							@Override
							public void run() {
								try{
									updateSlots(p);	
									if(getConfig().getList("enabledworlds").contains(p.getWorld().getName()) || getConfig().getList("enabledworlds").contains("<all>")){
										if(checkLocked(p, p.getInventory().getHeldItemSlot())){
											if(toolList.contains(p.getItemInHand().getTypeId())){
												p.setItemInHand(getItem("slotlock." + p.getInventory().getHeldItemSlot()));
											}
										}
									}
								}catch(Exception e){
									return;
								}
							}
							
						}, 40L);
					}else{
						// Tools are replaced one tick later; the world test uses w, captured when
						// the interaction happened.
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){

							@Override
							public void run() {
								try{
									if(getConfig().getList("enabledworlds").contains(w.getName()) || getConfig().getList("enabledworlds").contains("<all>")){
										if(checkLocked(p, p.getInventory().getHeldItemSlot())){
											if(toolList.contains(p.getItemInHand().getTypeId())){
												p.setItemInHand(getItem("slotlock." + p.getInventory().getHeldItemSlot()));
											}
										}
									}
								}catch(Exception e){
									return;
								}
							}
							
						}, 1L);
					}
				}
			}
		}catch(Exception z){
			// Any exception in the handler is swallowed, leaving the event as it was.
			return;
		}
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerClick(InventoryClickEvent e){
		// slot indexes the clicked inventory, while rawSlot counts across the whole view with the
		// top inventory first. For example, with a 27-slot chest open, rawSlot 27 and above fall
		// in the player's own inventory.
		int slot = e.getSlot();
		int rawSlot = e.getRawSlot();
		int size = e.getInventory().getSize();
		Player p = (Player) e.getWhoClicked();
		World w = p.getWorld();
		// A number-key swap also moves the item in the hotbar slot it names, and a shift-click can
		// stack its item onto a hotbar slot holding a similar, not full stack or fill an empty one; a locked one
		// there is tested as a click on it in the player's own inventory would be.
		for(int i = 0; i < 9; i++){
			ItemStack there = p.getInventory().getItem(i);
			// getHotbarButton is -1 when no number key was used, so it matches no i from 0 to 8.
			// Because the loop runs on, the last matching locked hotbar slot wins, and setting
			// rawSlot to size routes it through the player-inventory branch below.
			if((e.getHotbarButton() == i || e.isShiftClick() && (there == null || there.isSimilar(e.getCurrentItem()) && there.getAmount() < there.getMaxStackSize())) && checkLocked(p, i)){
				slot = i;
				rawSlot = size;
			}
		}
		if(p.getGameMode().equals(GameMode.CREATIVE) && !getConfig().getBoolean("lockCreative")){
			return;
		}
		if(getConfig().getList("enabledworlds").contains(w.getName()) || getConfig().getList("enabledworlds").contains("<all>")){
				// -999 is the raw slot Bukkit gives for a click outside the window. Only clicks in
				// the player's own inventory are checked, so the contents of a chest can be moved
				// freely.
				if(rawSlot != -999 && rawSlot >= size){
					if(checkLocked(p, slot)){
						runCommand(p, slot);
						e.setCancelled(true);
						p.updateInventory();
						// The slot is refilled one tick after the cancelled click, in case the
						// client view still changed.
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){

							@Override
							public void run() {
								updateSlots(p);	
							}
							
						}, 1L);
					}
				}
		}
	}
	
	/**
	 * Runs the slot's configured command, if any, after turning & colour codes into colour and
	 * replacing "<player>" with the player's name. commandUser "console" sends it as the console;
	 * any other value, or none, sends it as the player.
	 */
	public void runCommand(Player p, int slot){
		if(getConfig().getString("slotlock." + slot + ".command") != null){
			String command = getConfig().getString("slotlock." + slot + ".command");
			command = ChatColor.translateAlternateColorCodes('&', command);
			command = command.replace("<player>", p.getName());
			if(getConfig().getString("slotlock." + slot + ".commandUser") != null && getConfig().getString("slotlock." + slot + ".commandUser").equals("console")){
				Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
			}else{
				Bukkit.dispatchCommand(p, command);
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerDieEvent(PlayerDeathEvent e){
		Player p = e.getEntity();
		World w = p.getWorld();
		if(getConfig().getList("enabledworlds").contains(w.getName()) || getConfig().getList("enabledworlds").contains("<all>")){
			// An empty drop list, for example when inventories are kept on death, leaves the death
			// untouched.
			if(e.getDrops().size() <= 0){
				return;
			}
			// The normal drops are discarded and locked slots are emptied first, so the manual
			// drop below drops everything except locked items.
			e.getDrops().clear();
			clearLockedSlots(p);
			for(ItemStack s : p.getInventory()){
				if(s != null && !s.getType().equals(Material.AIR)){
					w.dropItemNaturally(p.getLocation(), s);
				}
			}
			// Armour is dropped separately because iterating the inventory does not cover the
			// armour slots.
			for(ItemStack s : p.getInventory().getArmorContents()){
				if(s != null && !s.getType().equals(Material.AIR)){
					w.dropItemNaturally(p.getLocation(), s);
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onBlockPlace(BlockPlaceEvent e){
		int slot = e.getPlayer().getInventory().getHeldItemSlot();
		final Player p = e.getPlayer();
		// checkLocked covers the world check here. When canUse is false, placing is cancelled (not in
		// creative without lockCreative), and a refresh follows 20 ticks later either way.
		if(checkLocked(p, slot) && !(p.getGameMode().equals(GameMode.CREATIVE) && !getConfig().getBoolean("lockCreative"))){
			if(!getConfig().getBoolean("slotlock." + slot + ".canUse")){
				e.setCancelled(true);
				// After a cancelled placement the slot is restored at once, and again by the
				// 20-tick task below.
				updateSlots(p);
			}
		}
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
			@Override
			public void run() {
				try{
					updateSlots(p);
				}catch(Exception y){
					return;
				}
			}
		}, 20L);
	}
	
	/**
	 * For each configured slot the player lacks permission for, empties that slot only when its
	 * content equals the configured item exactly, amount and durability included. A stack that
	 * differs in any way, such as a different amount, is left in place.
	 */
	public void clearOld(Player p){
		try{
			// Any exception, such as a missing slotlock section or a non-numeric slot key, is
			// printed and ends the pass; updateInventory is then skipped.
			for(String slot : getConfig().getConfigurationSection("slotlock").getKeys(false)){
				String perm = getConfig().getString("slotlock." + slot + ".permission");
				if(!p.hasPermission(perm)){
					ItemStack stack = getItem("slotlock." + slot);
					if(stack.getType().equals(Material.WRITTEN_BOOK) || stack.getType().equals(Material.BOOK_AND_QUILL)){
						writeBook(stack, Integer.parseInt(slot));}
					if(p.getInventory().getItem(Integer.parseInt(slot)) != null){
						if(p.getInventory().getItem(Integer.parseInt(slot)).equals(stack)){
							p.getInventory().setItem(Integer.parseInt(slot), null);
						}
					}
				}
				
			}
			p.updateInventory();
		}catch(Exception x){
			x.printStackTrace();
		}
	}
	
	/**
	 * Calls clearOld first for slots without permission, then empties every slot the player does
	 * have permission for, whatever it holds.
	 */
	public void clearLockedSlots(Player p){
		clearOld(p);
		try{
			for(String slot : getConfig().getConfigurationSection("slotlock").getKeys(false)){
				String perm = getConfig().getString("slotlock." + slot + ".permission");
				if(p.hasPermission(perm)){
					p.getInventory().setItem(Integer.parseInt(slot), null);
				}
			}
			p.updateInventory();
		}catch(Exception x){
			x.printStackTrace();
		}
	}
	
	/**
	 * clearOld runs before the world and creative checks, so items for lost permissions are
	 * removed even where locking is off. For each permitted slot, a different item is dropped at
	 * the player's feet before the configured one overwrites the slot.
	 */
	public void updateSlots(Player p){
		World w = p.getWorld();
		clearOld(p);
		try{
			if(!getConfig().getList("enabledworlds").contains(w.getName()) && !getConfig().getList("enabledworlds").contains("<all>")){
				return;
			}
			if(p.getGameMode().equals(GameMode.CREATIVE) && !getConfig().getBoolean("lockCreative")){
				return;
			}
			for(String slot : getConfig().getConfigurationSection("slotlock").getKeys(false)){
				String perm = getConfig().getString("slotlock." + slot + ".permission");
				if(p.hasPermission(perm)){
					ItemStack stack = getItem("slotlock." + slot);
					if(stack.getType().equals(Material.WRITTEN_BOOK) || stack.getType().equals(Material.BOOK_AND_QUILL)){
						writeBook(stack, Integer.parseInt(slot));}
					if(p.getInventory().getItem(Integer.parseInt(slot)) != null){
						// Amount and durability are copied from the current stack so only type and
						// meta are compared. For example, 3 of the configured item are not dropped
						// but are reset to the configured amount, while a different item type is
						// dropped.
						ItemStack stack2 = stack.clone();
						stack2.setAmount(p.getInventory().getItem(Integer.parseInt(slot)).getAmount());
						stack2.setDurability(p.getInventory().getItem(Integer.parseInt(slot)).getDurability());
						if(!stack2.equals(p.getInventory().getItem(Integer.parseInt(slot)))){
							p.getWorld().dropItemNaturally(p.getLocation(), p.getInventory().getItem(Integer.parseInt(slot)));	
						}
					}
					p.getInventory().setItem(Integer.parseInt(slot), stack);
				}
				// The client inventory is resent once for each slot key, including keys the player
				// has no permission for.
				p.updateInventory();
			}
		}catch(Exception x){
			x.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when the player's world is enabled and the player has the slot's
	 * permission; any exception while reading the config makes it false.
	 */
	public boolean checkLocked(Player p, int slot){
		World w = p.getWorld();
		try{
			if(!getConfig().getList("enabledworlds").contains(w.getName()) && !getConfig().getList("enabledworlds").contains("<all>")){
				return false;
			}
			String perm = getConfig().getString("slotlock." + slot + ".permission");
			if(!p.hasPermission(perm)){
				return false;
			}
		}catch(Exception f){
			return false;
		}
		return true;
	}
	
	/**
	 * Builds an item from the config section at path. The item value is "id" or "id:subtype", so
	 * "35:14" becomes ItemStack(35, amount, 14); amount defaults to 1 when the key is absent.
	 */
	public ItemStack getItem(String path){
		try{
			ItemStack stack = null;
			String setItemString = getConfig().getString(path + ".item");
			int setAmount = 1;
			if(getConfig().getString(path + ".amount") != null){
				setAmount = getConfig().getInt(path + ".amount");
			}
			if(setItemString.contains(":")){
				String[] split = setItemString.split(":");
				int setItem = Integer.parseInt(split[0]);
				int subtype = Integer.parseInt(split[1]);
				stack = new ItemStack(setItem, setAmount, (short) subtype);
			}else{
				int setItem = Integer.parseInt(setItemString);
				stack = new ItemStack(setItem, setAmount);
			}
			String name = null;
			if(getConfig().getString(path + ".name") != null){
				name = getConfig().getString(path + ".name");
				name = ChatColor.translateAlternateColorCodes('&', name);	
			}
			ArrayList<String> loreList = new ArrayList<String>();
			// Lore is read from lore0 to lore10, at most 11 lines; missing numbers are skipped, so
			// the lines move up to close gaps.
			for(int i = 0; i <= 10; i++){
				if(getConfig().getString(path + ".lore" + i) != null){
					String lore = getConfig().getString(path + ".lore" + i);
					lore = ChatColor.translateAlternateColorCodes('&', lore);
					loreList.add(lore);
				}
			}
			ItemMeta meta = stack.getItemMeta();
			if(name != null){
				meta.setDisplayName(name);
			}
			if(!loreList.isEmpty()){
				meta.setLore(loreList);
			}
			if(meta != null){
				stack.setItemMeta(meta);
			}
			// Enchantment entries 0 to 10 are read by name and level; an enchanted book stores
			// them as stored enchantments instead of applying them to the item.
			for(int e = 0; e <= 10; e++){
				if(getConfig().getString(path + ".enchantments." + e) != null){
					String enchantment = getConfig().getString(path + ".enchantments." + e + ".enchantment");
					int level = getConfig().getInt(path + ".enchantments." + e + ".level");
					if(stack.getType().equals(Material.ENCHANTED_BOOK)){	
					    EnchantmentStorageMeta enchantMeta = (EnchantmentStorageMeta) stack.getItemMeta();
					    enchantMeta.addStoredEnchant(Enchantment.getByName(enchantment), level, true);
					    stack.setItemMeta(enchantMeta);
					}else{
						stack.addUnsafeEnchantment(Enchantment.getByName(enchantment), level);
					}
				}
			}
			return stack;
		}catch(Exception e){
			System.out.println("Error: " + e);
			System.out.println("Slot Lock: error in item builder, no valid items found!");
		}
		return null;
	}
	
	/**
	 * Fills the given book's meta in place from the books.yml entry named by the slot's book key,
	 * with & colour codes translated. Pages 0 to 50 are added in order, with missing numbers
	 * skipped; setItemMeta comes last, so a failure part way leaves the book unchanged and only
	 * prints a message.
	 */
	public void writeBook(final ItemStack book, final int slot){
		BookMeta meta = null;
		try{
			meta = (BookMeta) book.getItemMeta();
			String bookName = getConfig().getString("slotlock." + slot + ".book");
			bookName = ChatColor.translateAlternateColorCodes('&', bookName);
			String author = books.getString(bookName + ".author");
			author = ChatColor.translateAlternateColorCodes('&', author);
			String title = books.getString(bookName + ".title");
			title = ChatColor.translateAlternateColorCodes('&', title);
			meta.setAuthor(author);
			meta.setTitle(title);
			for(int i = 0; i <= 50; i++){
				if(books.getString(bookName + ".pages." + i) != null){
					String page = books.getString(bookName + ".pages." + i);
					page = ChatColor.translateAlternateColorCodes('&', page);
					meta.addPage(page);
				}
			}
			book.setItemMeta(meta);
		}catch(Exception x){
			System.out.println("Slot Lock error: Book in slot " + slot + " not found!");
		}
	}
	
	/**
	 * Appends to toolList; it is called once from onEnable.
	 */
	public void addTools(){
		//item ids of tools, weapons and armor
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
		//Shears
		toolList.add(359);
		//Water Bottle
		toolList.add(373);
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Handles both slotlock and sl. On reload, the immediate updateSlots pass uses the config
		// still in memory; books.yml and config.yml are then reloaded, and a second pass one tick
		// later applies the new files.
		if(cmd.getName().equals("slotlock") || cmd.getName().equals("sl")){
			if(args.length == 1 && args[0].equals("reload")){
				// Names are collected first, and each player is then looked up by name for
				// updateSlots.
				ArrayList<String> playerList = new ArrayList<String>();
				for(Player all : getServer().getOnlinePlayers()){
					playerList.add(all.getName());
				}
				for(String name : playerList){
					updateSlots(Bukkit.getPlayer(name));	
				}
				File booksFile = new File(this.getDataFolder(), "books.yml");
				books = YamlConfiguration.loadConfiguration(booksFile);
				reloadConfig();
				sender.sendMessage("Slot Lock's config reloaded!");
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
					@Override
					public void run() {
						try{
							for(Player p : slot_lock.this.getServer().getOnlinePlayers()){
								updateSlots(p);
							}
						}catch(Exception x){
							return;
						}
					}
				}, 1L);
				return true;
			}else if(args.length == 1 && args[0].equals("help")){
				throwError(sender);
			}else if(args.length == 1 && args[0].equals("info")){
				sender.sendMessage("--Slot Lock--");
				sender.sendMessage("Version 2.2");
			}else{
				sender.sendMessage("§cWrong arguments!");
				throwError(sender);
			}
		}else{
			sender.sendMessage("§cWrong arguments!");
			throwError(sender);
		}
		// True is returned on every path, including wrong arguments, so the usage text sent here
		// is the only reply.
		return true;
	}
	
	/**
	 * Sends only the single usage line for reload.
	 */
	public void throwError(CommandSender sender){
		sender.sendMessage("Usage: /sl reload");
	}

}
