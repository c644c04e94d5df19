/*
 * Keeps configured items fixed in chosen inventory slots for players who hold each slot's
 * permission, in worlds named under enabledworlds or in every world when that list holds "<all>".
 * Join, respawn, teleport, world change, game mode, drop, launch, interact, click and block-place
 * events all lead to updateSlots, often on a short delay, which rebuilds each locked slot from
 * config through getItem and drops any other item found there. checkLocked decides whether a slot
 * is locked for a player, and the click and interact handlers cancel actions on locked slots and
 * may run a per-slot command throttled by usedList. lockHand writes the held item into config and
 * books.yml, and getItem and getBook read it back. Creative mode is exempt unless lockCreative is
 * true.
 */
package io.hotmail.com.jacob_vejvoda.slot_lock;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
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
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.Metrics;

public class slot_lock extends JavaPlugin implements Listener {
	/**
	 * books.yml in the data folder, loaded when the plugin object is built; it holds author, title
	 * and numbered pages under keys such as book1, read by getBook and written by saveBook.
	 */
	File booksYML = new File(getDataFolder(), "books.yml");
	YamlConfiguration bookFile = YamlConfiguration.loadConfiguration(booksYML);
	/**
	 * Numeric type ids filled by addTools; a held item whose id is listed is swapped back to a
	 * fresh configured item after a launch or an interaction on a locked slot.
	 */
	ArrayList<Integer> toolList = new ArrayList<Integer>();
	/**
	 * UUIDs of players whose slot command ran recently; runCommand adds an id only when it is
	 * absent and a delayed task removes it after commandCoolTicks ticks.
	 */
	ArrayList<UUID> usedList = new ArrayList<UUID>();

	@SuppressWarnings("deprecation")
	public void onEnable() {
		// Registers this object as the listener for every @EventHandler method below, then makes
		// sure both data files exist on disk.
		getServer().getPluginManager().registerEvents(this, this);

		if (!new File(getDataFolder(), "config.yml").exists()) {
			saveDefaultConfig();
		}

		if (!new File(getDataFolder(), "books.yml").exists()) {
			saveDefaultBooks();
			// Reloaded only when the file was just copied; otherwise the load done by the field
			// initialiser stands.
			reloadBooks();
		}

		try {
			Metrics metrics = new Metrics(this);
			metrics.start();
		} catch (IOException e) {
			// Failed to submit the stats :-(
		}	

		// Five ticks after enabling, every player already online gets slots rebuilt; any exception
		// is ignored.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask( this, new Runnable() {
			public void run() {
				try {            	  
					for (Player p : getServer().getOnlinePlayers()) {
						updateSlots(p);
					}
				} catch(Exception e) {
				}
			}
		}, 5);

		// toolList stays empty until this runs, so the tool checks only match after enabling.
		addTools();
	}

	/**
	 * Rereads books.yml from disk and sets the bundled books.yml as defaults, so a key missing on
	 * disk falls back to the bundled value on lookup.
	 */
	public void reloadBooks() {
		if (booksYML == null) {
			booksYML = new File(getDataFolder(), "books.yml");
		}  
		bookFile = YamlConfiguration.loadConfiguration(booksYML);
		InputStream defConfigStream = this.getResource("books.yml");
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			bookFile.setDefaults(defConfig);
		}
	}	

	/**
	 * Copies the bundled books.yml only when none exists; saveResource with false would not
	 * overwrite an existing file anyway.
	 */
	public void saveDefaultBooks() {
		if (booksYML == null) {
			booksYML = new File(getDataFolder(), "books.yml");
		}
		if (!booksYML.exists())     {
			this.saveResource("books.yml", false);
		}        
	}

	//////////////////////////// EVENTS ///////////////////////////////////////

	//respawn
	@EventHandler(priority = EventPriority.HIGH) 
	public void onPlayerRespawn(PlayerRespawnEvent e) {
		final Player p = e.getPlayer();
		// Slots are rebuilt straight away on respawn, with no delay.
		updateSlots(p);	  
	}  

	//connect
	@EventHandler(priority = EventPriority.HIGH) 
	public void onPlayerJoin(PlayerJoinEvent e) {
		final Player p = e.getPlayer();		
		// The rebuild runs one tick after the join event instead of inside it.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask( this, new Runnable() {
			public void run() {
				updateSlots(p);
			}
		}, 1);
	} 

	//teleport
	@EventHandler(priority = EventPriority.HIGH) 
	public void onPlayerTeleport(PlayerTeleportEvent e) {
		final Player p = e.getPlayer();		
		// Runs while the event is in progress, so the world tests inside updateSlots see the world
		// being left; onPlayerChangedWorld covers the world arrived in.
		updateSlots(p);
	} 

	//world change
	@EventHandler(priority = EventPriority.HIGH) 
	public void onPlayerChangedWorld(PlayerChangedWorldEvent e) {
		final Player p = e.getPlayer();		
		updateSlots(p);
	} 

	@EventHandler(priority = EventPriority.HIGH) 
	public void onPlayerChangeMode(PlayerGameModeChangeEvent e) {
		final Player p = e.getPlayer();	
		World w = p.getWorld();
		// Only enabled worlds are handled; a switch to creative with lockCreative false empties
		// the locked slots, because updateSlots would skip a creative player and leave the items
		// in place.
		if(getConfig().getList("enabledworlds").contains(w.getName()) || getConfig().getList("enabledworlds").contains("<all>")) {
			if(e.getNewGameMode().equals(GameMode.CREATIVE)&&(!getConfig().getBoolean("lockCreative"))) {
				clearLockedSlots(p);
			} else {
				// Delayed one tick because during this event the player still reports the old game
				// mode, and updateSlots tests the current one.
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask( this, new Runnable() {
					public void run() {
						updateSlots(p);
					}
				}, 1);
			}
		}
	}

	//drop item
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerDropItemEvent(PlayerDropItemEvent e) {
		// The held slot is read before anything else so the dropped item can be matched against
		// that slot's configuration.
		final int slot = e.getPlayer().getInventory().getHeldItemSlot();
		final Player p = e.getPlayer();
		World w = p.getWorld();
		if(getConfig().getList("enabledworlds").contains(w.getName()) || getConfig().getList("enabledworlds").contains("<all>")) {	
			if(p.getGameMode().equals(GameMode.CREATIVE)&&(!getConfig().getBoolean("lockCreative"))) {
				return;
			} else {
				// Players with slot.lock.drop skip the restore, though their slots are still
				// rebuilt a tick later.
				if(!p.hasPermission("slot.lock.drop")) {
					// Non-null when config has an entry for this slot.
					if(getConfig().getString("slotlock." + slot) != null) {
						ItemStack stack1 = e.getItemDrop().getItemStack().clone();		
						ItemStack stack2 = getItem("slotlock." + slot);
						// The dropped copy takes the configured amount so only type, data and meta
						// decide the match; a match puts the stack back in hand and deletes the
						// dropped entity.
						stack1.setAmount(stack2.getAmount());
						if(stack1.equals(stack2)) {
							p.getInventory().setItemInHand(e.getItemDrop().getItemStack());
							e.getItemDrop().remove();
						}
					}
				}
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask( this, new Runnable() {
					public void run() {
						updateSlots(p);
					}
				}, 1);
			}
		}
	}

	//launch
	@EventHandler(priority = EventPriority.HIGH)
	public void onLaunch(ProjectileLaunchEvent e) {
		// Only player shooters are handled; the creative test comes before the world test.
		if(e.getEntity().getShooter() instanceof Player) {
			final Player p = (Player) e.getEntity().getShooter();
			if(p.getGameMode().equals(GameMode.CREATIVE)&&(!getConfig().getBoolean("lockCreative"))) {
				return;
			} else {
				if((getConfig().getList("enabledworlds").contains(p.getWorld().getName()))||(getConfig().getList("enabledworlds").contains("<all>"))) {
					// A locked slot holding a listed type id gets a fresh configured item at once,
					// and a full rebuild follows three ticks later.
					if(checkLocked(p, p.getInventory().getHeldItemSlot())) {
						if(toolList.contains(p.getItemInHand().getTypeId())) {
							p.setItemInHand(getItem("slotlock." + p.getInventory().getHeldItemSlot()));
						}
					}
				}
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask( this, new Runnable() {
					public void run() {
						try {
							updateSlots(p);
						} catch(Exception e) {
						}

					}
				}, 3);
			}
		}
	}


	//interact
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerInteract(final PlayerInteractEvent e) {
		if(e.getAction().equals(Action.PHYSICAL)) return; //pressure plates and other physical actions are ignored
		try {
			final Player p = e.getPlayer();	
			final World w = p.getWorld();
			final int slot = p.getInventory().getHeldItemSlot();
			// On a locked slot the slot command runs first, then canUse decides; getBoolean gives
			// false when the key is missing, so an unset canUse cancels the interaction.
			if(p.getGameMode().equals(GameMode.CREATIVE)&&(!getConfig().getBoolean("lockCreative"))) {
				return;
			} else {
				if((getConfig().getList("enabledworlds").contains(w.getName()))||(getConfig().getList("enabledworlds").contains("<all>"))) {				
					if(checkLocked(p, slot) == true) {
						runCommand(p, slot);

						if(getConfig().getBoolean("slotlock." + slot + ".canUse") == false) {
							e.setCancelled(true);
							// Resends the inventory so the client drops any change it predicted
							// for the cancelled action; execution then carries on to the delayed
							// reset below.
							p.updateInventory();
						} else {
							if(e.getAction().equals(Action.RIGHT_CLICK_AIR) || e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
								// When use is allowed, a right-click with an item whose type name
								// contains "bow" or "sword" (for example "diamond_sword" after
								// lowercasing) returns here, so no reset is scheduled.
								if(p.getItemInHand().getType().toString().toLowerCase().contains("bow") ||
										p.getItemInHand().getType().toString().toLowerCase().contains("sword")) {
									return;
								}
							}
						}
						// Items outside toolList wait 40 ticks before the slot is rebuilt and, if
						// a listed type id is then held in a locked slot, replaced; listed ids are
						// replaced after one tick.
						if(!toolList.contains(p.getItemInHand().getTypeId())) { //not a tool
							Bukkit.getServer().getScheduler().scheduleSyncDelayedTask( this, new Runnable() {
								public void run() {
									try {
										updateSlots(p);
										if((getConfig().getList("enabledworlds").contains(p.getWorld().getName()))||(getConfig().getList("enabledworlds").contains("<all>"))) {
											if(checkLocked(p, p.getInventory().getHeldItemSlot())) {
												if(toolList.contains(p.getItemInHand().getTypeId())) {
													p.setItemInHand(getItem("slotlock." + p.getInventory().getHeldItemSlot()));
												}
											}
										}
									} catch(Exception e) {
									}
								}
							}, 40);
						} else {
							Bukkit.getServer().getScheduler().scheduleSyncDelayedTask( this, new Runnable() {
								public void run() {
									try {
										// The world was captured when the event fired; the lock
										// test and the item path use the slot held now.
										if((getConfig().getList("enabledworlds").contains(w.getName()))||(getConfig().getList("enabledworlds").contains("<all>"))) {
											if(checkLocked(p, p.getInventory().getHeldItemSlot()) == true) {
												if(toolList.contains(p.getItemInHand().getTypeId())) {
													p.setItemInHand(getItem("slotlock." + p.getInventory().getHeldItemSlot()));
												}
											}
										}
									} catch(Exception e) {
									}
								}
							}, 1);
						}
					}					
				}
			}
		} catch(Exception x) {
		}
	}

	//inventory click
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerClick(InventoryClickEvent e) {
		// slot is the index inside the clicked inventory, rawSlot counts across the whole view,
		// and size is the top inventory's size; rawSlot at or above size means the player's own
		// inventory was clicked.
		int slot = e.getSlot();
		int rawSlot = e.getRawSlot();
		int size = e.getInventory().getSize();
		final Player p = (Player) e.getWhoClicked();
		World w = p.getWorld();
		// A number-key swap also moves the item in the hotbar slot it names, and a shift-click can
		// stack its item onto a hotbar slot holding a similar, not full stack or fill an empty one; a locked one
		// there is tested as a click on it in the player's own inventory would be.
		for(int i = 0; i < 9; i++) {
			ItemStack there = p.getInventory().getItem(i);
			if(((e.getHotbarButton() == i)||(e.isShiftClick()&&((there == null)||(there.isSimilar(e.getCurrentItem())&&(there.getAmount() < there.getMaxStackSize())))))&&(checkLocked(p, i))) {
				// Setting rawSlot to size makes the bottom-inventory test pass, so the click is
				// judged by checkLocked on slot i alone; when several hotbar slots match, the
				// highest index wins because later passes overwrite.
				slot = i;
				rawSlot = size;
			}
		}
		if(p.getGameMode().equals(GameMode.CREATIVE)&&(!getConfig().getBoolean("lockCreative"))) {
			return;
		} else {
			if((getConfig().getList("enabledworlds").contains(w.getName()))||(getConfig().getList("enabledworlds").contains("<all>"))) {
				// Clicks outside the window are reported with raw slot -999 and are never blocked.
				if(!(rawSlot == -999)) {
					// In a 27-slot chest view, raw slot 56 is hotbar slot 2, so rawSlot 56 ≥ 27
					// and checkLocked(p, 2) decide the cancel.
					if((rawSlot >= size)&&(checkLocked(p, slot)) == true) {
						runCommand(p, slot);
						e.setCancelled(true);
						p.updateInventory();					
						// The one-tick rebuild restores the slot if the client or the click
						// already moved its item.
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask( this, new Runnable() {
							public void run() {
								updateSlots(p);
							}
						}, 1);
					}
				}
			}
		}
	}

	//command
	public void runCommand(Player p, int slot) {
		// A player on cooldown runs nothing; the command text gets & colour codes translated and
		// <player> replaced, so "msg <player> hi" for a player named Alex becomes "msg Alex hi".
		if(!usedList.contains(p.getUniqueId())) {
			if(getConfig().getString("slotlock." + slot + ".command") != null) {
				String command = getConfig().getString("slotlock." + slot + ".command");
				command = ChatColor.translateAlternateColorCodes('&', command);
				command = command.replace("<player>", p.getName());
				// Only commandUser equal to "console" runs it from the console; any other value,
				// or none, makes the player chat it with a leading slash, under the player's own
				// permissions.
				if((getConfig().getString("slotlock." + slot + ".commandUser") != null) && 
						(getConfig().getString("slotlock." + slot + ".commandUser").equals("console"))) {
					Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
				} else {
					p.chat("/" + command);
				}
				// The cooldown starts only after a command was sent; getInt gives 0 when
				// commandCoolTicks is missing.
				usedList.add(p.getUniqueId());
				final UUID id = p.getUniqueId();
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask( this, new Runnable() {
					public void run() { 
						usedList.remove(id);
					}
				}, getConfig().getInt("commandCoolTicks"));
			}
		}	
	}

	//death
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerDieEvent(PlayerDeathEvent e) {
		final Player p = e.getEntity();	
		World w = p.getWorld();
		if((getConfig().getList("enabledworlds").contains(w.getName()))||(getConfig().getList("enabledworlds").contains("<all>"))) {
			// With keepInventory on, nothing is changed and the server keeps the inventory itself.
			if(!p.getWorld().getGameRuleValue("keepInventory").equals("true")) {
				// An empty drop list, for example one already cleared elsewhere, leaves the death
				// untouched.
				if(e.getDrops().size() <= 0) return; 
				e.getDrops().clear();
				// Locked slots must be emptied before the loops below, so every item still in the
				// inventory or armor can be dropped without the locked items coming along.
				clearLockedSlots(p);
				for(ItemStack s : p.getInventory()) {
					if(s != null) {
						if(!s.getType().equals(Material.AIR)) {
							w.dropItemNaturally(p.getLocation(), s);
						}
					}
				}
				for(ItemStack s : p.getInventory().getArmorContents()) {
					if(s != null) {
						if(!s.getType().equals(Material.AIR)) {
							w.dropItemNaturally(p.getLocation(), s);
						}
					}
				}	
			}
		}
	}

	//block place
	@EventHandler(priority = EventPriority.HIGH)
	public void onBlockPlace(BlockPlaceEvent e) {
		int slot = e.getPlayer().getInventory().getHeldItemSlot();
		final Player p = e.getPlayer();
		if(p.getGameMode().equals(GameMode.CREATIVE)&&(!getConfig().getBoolean("lockCreative"))) {
			return;
		} else {
			// Here the world is tested only inside checkLocked; a locked slot with canUse false
			// cancels placement and resyncs at once.
			if(checkLocked(p, slot) == true) {
				if(getConfig().getBoolean("slotlock." + slot + ".canUse") == false) {
					e.setCancelled(true);
					updateSlots(p);
				}
			}	
			// Twenty ticks later the slot is rebuilt, which refills a locked stack that placing
			// used up.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask( this, new Runnable() {
				public void run() {
					try {
						updateSlots(p);
					} catch(Exception e) {
					}
				}
			}, 20);
		}
	}

	///////////////////////// OTHER ///////////////////////////////////

	public void clearOld(Player p) {
		// For each configured slot whose permission the player lacks, the slot is emptied only if
		// it holds exactly the configured item, amount and durability included; this removes
		// locked items left after a permission is lost.
		try {
			// Slot keys are parsed as integers, so a non-numeric key or a missing slotlock section
			// ends the pass with a printed stack trace.
			for(String slot : getConfig().getConfigurationSection("slotlock").getKeys(false)) {
				String perm = getConfig().getString("slotlock." + slot + ".permission");
				if(!p.hasPermission(perm)) { //already lost perm
					ItemStack stack = getItem("slotlock." + slot);
					if(p.getInventory().getItem(Integer.parseInt(slot)) != null) {
						if(p.getInventory().getItem(Integer.parseInt(slot)).equals(stack)) {
							p.getInventory().setItem(Integer.parseInt(slot), null);
						}
					}
				}
			}
			p.updateInventory();
		} catch(Exception x) { 
			x.printStackTrace();
		}
	}

	/**
	 * Runs clearOld first, then empties every slot whose permission the player has, whatever it
	 * holds.
	 */
	public void clearLockedSlots(Player p) {
		clearOld(p);
		try {
			for(String slot : getConfig().getConfigurationSection("slotlock").getKeys(false)) {
				String perm = getConfig().getString("slotlock." + slot + ".permission");
				if(p.hasPermission(perm)) {
					p.getInventory().setItem(Integer.parseInt(slot), null);
				}
			}
			p.updateInventory();
		} catch(Exception x) { 
			x.printStackTrace();
		}
	}

	public void updateSlots(Player p) {
		World w = p.getWorld();

		// clearOld runs before the world and creative tests, so leftovers are removed in every
		// world and game mode.
		clearOld(p);

		try {
			if(!((getConfig().getList("enabledworlds").contains(w.getName()))||(getConfig().getList("enabledworlds").contains("<all>")))) {
				return;
			}
			if(p.getGameMode().equals(GameMode.CREATIVE)&&(!getConfig().getBoolean("lockCreative"))) {
				return;
			} else {
				for(String slot : getConfig().getConfigurationSection("slotlock").getKeys(false)) {
					String perm = getConfig().getString("slotlock." + slot + ".permission");
					if(p.hasPermission(perm)) {
						ItemStack stack = getItem("slotlock." + slot);
						if(p.getInventory().getItem(Integer.parseInt(slot)) != null) {
							// The clone takes the slot's amount and durability so only type, meta
							// and enchantments count: a configured sword against the same sword
							// worn to durability 50 matches and is not dropped, while dirt in that
							// slot is dropped at the player's feet.
							ItemStack stack2 = stack.clone();
							stack2.setAmount(p.getInventory().getItem(Integer.parseInt(slot)).getAmount());		
							stack2.setDurability(p.getInventory().getItem(Integer.parseInt(slot)).getDurability());
							if(!(stack2.equals(p.getInventory().getItem(Integer.parseInt(slot))))) {
								p.getWorld().dropItemNaturally(p.getLocation(), p.getInventory().getItem(Integer.parseInt(slot)));
							}

						}
						// The slot is always overwritten with a fresh configured item, which
						// resets amount and durability.
						p.getInventory().setItem(Integer.parseInt(slot), stack);
					}
					p.updateInventory();
				}
			} 
		} catch(Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * True only when the world is enabled and the player has the slot's permission; any exception
	 * during the checks, such as a missing enabledworlds list, gives false.
	 */
	public boolean checkLocked(Player p, int slot) {
		World w = p.getWorld();
		try {
			if(!((getConfig().getList("enabledworlds").contains(w.getName()))||(getConfig().getList("enabledworlds").contains("<all>")))) {
				return false;
			}
			String perm = getConfig().getString("slotlock." + slot + ".permission");
			if(!p.hasPermission(perm)) {
				return false;
			}
		} catch(Exception x) {
			return false;
		}	

		return true;
	}

	//////////////////////////////// ITEM BUILDER ////////////////////////////////////////////////////////

	public ItemStack getItem(String path) {
		// Builds the stack for a path such as "slotlock.3"; item is "id" or "id:data", so "12:3"
		// gives id 12 with data 3, and amount defaults to 1.
		try {
			String item = getConfig().getString(path + ".item");
			int setItem, subtype, setAmount = 1;
			ItemStack stack;
			//amount
			if(getConfig().getString(path + ".amount") != null) {
				setAmount = getConfig().getInt(path + ".amount");
			}
			//get item
			if(item.contains(":")) {
				String[] split = item.split(":");
				setItem = Integer.parseInt(split[0]);
				subtype = Integer.parseInt(split[1]);
				stack = new ItemStack(setItem, setAmount, (short) subtype);
			} else {				
				setItem = Integer.parseInt(item); 
				stack = new ItemStack(setItem, setAmount);
			}
			//name
			String name = null;
			if(getConfig().getString(path + ".name") != null) {
				name = getConfig().getString(path + ".name");
				name = ChatColor.translateAlternateColorCodes('&', name);
			}
			//lore
			String lore;
			ArrayList<String> loreList = new ArrayList<String>();		        		        	    	
			// Lore keys lore0 to lore10 are read in order; missing numbers are skipped without
			// leaving gaps.
			for(int i = 0; i <= 10; i++) {
				if(getConfig().getString(path + ".lore" + i) != null) {
					lore = getConfig().getString(path + ".lore" + i);
					lore = ChatColor.translateAlternateColorCodes('&', lore);
					loreList.add(lore);

				}
			}      
			// add colour to item
			if(getConfig().getString(path + ".colour") != null) {
				String c = getConfig().getString(path + ".colour");
				String [] split = c.split(",");
				Color colour = Color.fromRGB(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
				dye(stack, colour);
			}
			// if any settings found for meta below apply settings to meta	        		
			ItemMeta meta = stack.getItemMeta();            
			if(name != null) {
				meta.setDisplayName(name);
			}
			if(!loreList.isEmpty()) {
				meta.setLore(loreList);
			}
			if(meta != null) {
				stack.setItemMeta(meta);
			}  
			//enchantments
			String enchantment;
			int i = 0;
			// Enchantments are read from indexes 0 to 12 under the item's "enchantments" section.
			for(i = 0; i <= 12; i++) {
				if(getConfig().getString(path + ".enchantments." + i) != null) {
					enchantment = getConfig().getString(path + ".enchantments." + i + ".enchantment");
					int level = getConfig().getInt(path + ".enchantments." + i + ".level");
					// Enchanted books keep enchantments as stored ones in their meta; other items
					// take them unsafely, so levels outside normal limits are accepted.
					if(stack.getType().equals(Material.ENCHANTED_BOOK)) {
						EnchantmentStorageMeta enchantMeta = (EnchantmentStorageMeta) stack.getItemMeta();
						enchantMeta.addStoredEnchant(Enchantment.getByName(enchantment), level, true);
						stack.setItemMeta(enchantMeta);
					} else {
						stack.addUnsafeEnchantment(Enchantment.getByName(enchantment), level);
					}
				}
			}
			//books
			if(stack.getType().equals(Material.WRITTEN_BOOK) || stack.getType().equals(Material.BOOK_AND_QUILL)) {
				// The slot number comes from the path with "slotlock." removed, so this needs a
				// path of that exact form.
				getBook(stack, Integer.parseInt(path.replace("slotlock.", "")));
			}

			return stack;

		} catch(Exception e) {
			// Any parse or lookup failure prints these messages and returns null.
			System.out.println("Error: " + e);
			System.out.println("Error in item builder: No valid items found!");
			return null;
		}	       
	}

	///////////////////////////// BOOKS /////////////////////////////////////////////////////////

	public void getBook(ItemStack book, int slot) {
		// The slot's book entry names a section in books.yml; author, title and pages 0 to 50 are
		// copied in order with gaps skipped, and on failure the item is left unchanged.
		try {
			BookMeta meta = (BookMeta) book.getItemMeta();
			String bookName = getConfig().getString("slotlock." + slot + ".book");
			bookName = ChatColor.translateAlternateColorCodes('&', bookName);
			if(!(bookFile.getString(bookName + ".author") == null)) {
				String author = bookFile.getString(bookName + ".author");
				author = ChatColor.translateAlternateColorCodes('&', author);
				meta.setAuthor(author);
			}
			if(!(bookFile.getString(bookName + ".title") == null)) {
				String title = bookFile.getString(bookName + ".title");
				title = ChatColor.translateAlternateColorCodes('&', title);
				meta.setTitle(title);
			}
			for(int i = 0; i <= 50; i++) {
				if(bookFile.getString(bookName + ".pages." + i) != null) {
					String page = bookFile.getString(bookName + ".pages." + i);
					page = ChatColor.translateAlternateColorCodes('&', page);
					meta.addPage(page);
				}
			}
			book.setItemMeta(meta);
		} catch(Exception x) {
			x.printStackTrace();
			System.out.println("Slot Lock error: Book in slot " + slot + " not found!");
		}
	}

	public void lockHand(Player p, String perm) {
		// Writes the held item under slotlock.<held slot> so getItem can rebuild it; saveConfig
		// runs in both branches.
		if(p.getItemInHand() != null && !p.getItemInHand().getType().equals(Material.AIR)) {
			ItemStack s = p.getItemInHand();
			int slot = p.getInventory().getHeldItemSlot();
			// Clearing the whole section first stops lore, enchantment or colour keys from an
			// earlier lock on this slot from surviving.
			getConfig().set("slotlock." + slot, null);
			//item
			getConfig().set("slotlock." + slot + ".item", s.getTypeId() + ":" + s.getDurability());
			//amount
			getConfig().set("slotlock." + slot + ".amount", s.getAmount());
			//permission
			getConfig().set("slotlock." + slot + ".permission", perm);
			//name
			if(s.getItemMeta() != null) {
				if(s.getItemMeta().getDisplayName() != null) {
					getConfig().set("slotlock." + slot + ".name", s.getItemMeta().getDisplayName());
				}
				if(s.getItemMeta().getLore() != null) {
					for(int l = 0; l < s.getItemMeta().getLore().size(); l++) {
						if(s.getItemMeta().getLore().get(l) != null) {
							getConfig().set("slotlock." + slot + ".lore" + l, s.getItemMeta().getLore().get(l));
						}
					}
				}
			}
			//enchantments
			if(s.getEnchantments() != null) {
				for (Map.Entry<Enchantment, Integer> hm : s.getEnchantments().entrySet()) {
					Enchantment e = hm.getKey();
					int level = hm.getValue();
					// Each enchantment takes the first free index from 0 to 12; because the
					// section was just cleared they fill 0, 1, 2 and so on.
					for(int ei = 0; ei < 13; ei++) {
						if(getConfig().getString("slotlock." + slot + ".enchantments." + ei) == null) {
							getConfig().set("slotlock." + slot + ".enchantments." + ei  + ".enchantment", e.getName());
							getConfig().set("slotlock." + slot + ".enchantments." + ei + ".level", level);
							break;
						}
					}
				}
			}

			if(s.getType().equals(Material.LEATHER_BOOTS) || s.getType().equals(Material.LEATHER_CHESTPLATE) ||
					s.getType().equals(Material.LEATHER_HELMET)|| s.getType().equals(Material.LEATHER_LEGGINGS)) {
				LeatherArmorMeta l = (LeatherArmorMeta) s.getItemMeta();
				Color c = l.getColor();
				String color = c.getRed() + "," + c.getGreen() + "," + c.getBlue();
				getConfig().set("slotlock." + slot + ".colour", color);
			}

			if(s.getType().equals(Material.WRITTEN_BOOK) || s.getType().equals(Material.BOOK_AND_QUILL)) {
				saveBook(s, slot);
			}

			p.sendMessage("§eItem in hand locked.");
		} else {
			p.sendMessage("§cYou are holding nothing!");
		}
		saveConfig();
	}

	/**
	 * Stores the book under a new name from getBookName and points the slot's book key at it;
	 * books.yml is saved here, while config is saved later by lockHand.
	 */
	public void saveBook(ItemStack s, int slot) {
		try {
			BookMeta meta = (BookMeta) s.getItemMeta();
			String bookName = getBookName();
			String author = meta.getAuthor();
			String title = meta.getTitle();

			bookFile.set(bookName + ".author", author);
			bookFile.set(bookName + ".title", title);

			// Pages are stored by index from 0 and copying stops at the first null page.
			for(int i = 0; i < meta.getPages().size(); i++) {
				if(meta.getPages().get(i) != null) {
					String page = meta.getPages().get(i);
					bookFile.set(bookName + ".pages." + i, page);
				} else {
					break;
				}
			}

			getConfig().set("slotlock." + slot + ".book", bookName);

			try {
				bookFile.save(booksYML);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch(Exception x) {
			System.out.println("Slot Lock error: Error saving book!");       	 
		}
	}

	public String getBookName() {
		// Finds the first unused "bookN" key counting from 1: with book1 and book2 present it
		// returns "book3".
		int i = 0;
		for(i = 1; i < 999 && bookFile.get("book" + i) != null; i++) {	        		
		}
		return "book" + i;
	}

	///////////////////// COLOUR //////////////////////////////////////////////////////////

	public void dye(ItemStack item, Color color) {
		// Only leather armor meta accepts a colour; for any other item the failed cast is ignored
		// and the stack is unchanged.
		try {
			LeatherArmorMeta meta = (LeatherArmorMeta) item.getItemMeta();
			meta.setColor(color);
			item.setItemMeta(meta);
		} catch (Exception e) {
		}
	}

	///////////////////////////// TOOLS ////////////////////////////////////////

	public void addTools() {
		// Each call appends these ids again; contains() is unaffected by duplicates.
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

	/**
	 * Answers to both "slotlock" and "sl"; returning true in every case keeps the server from
	 * printing its own usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, final String[] args) {
		if(cmd.getName().equals("slotlock") || cmd.getName().equals("sl")) {
			try {

				if(args[0].equals("reload") && (args.length == 1)) {
					// Books are reloaded before config, and all online players are rebuilt one
					// tick later against the new settings.
					reloadBooks();
					reloadConfig();
					sender.sendMessage("Slot Lock's config reloaded!");
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask( this, new Runnable() {
						public void run() {
							try {            	  
								for (Player p : getServer().getOnlinePlayers()) {
									updateSlots(p);
								}
							} catch(Exception e) {
							}
						}
					}, 1);

					return true;
				}

				// lockhand needs exactly one argument, the permission that will guard the slot,
				// and a player sender.
				if(args[0].equals("lockhand") && (args.length == 2)) {
					if(sender instanceof Player) {
						Player p = (Player)sender;
						lockHand(p, args[1]);
					} else {
						sender.sendMessage("§cOnly players can use this command!");
					}
					return true;
				}
			} catch(Exception e) {
				// missing or invalid arguments fall through to the usage message
			}

			// No arguments, an unknown subcommand or a wrong argument count all end here with the
			// usage text.
			throwError(sender);
		}
		return true;
	}

	public void throwError(CommandSender sender) {
		// The version comes from the plugin registered as "SlotLock".
		sender.sendMessage("§e--- Slot Lock v"+ this.getServer().getPluginManager().getPlugin("SlotLock").getDescription().getVersion() +" ---");
		sender.sendMessage("Usage: /sl reload");
		sender.sendMessage("Usage: /sl lockhand <perm>");    	
	}

}
