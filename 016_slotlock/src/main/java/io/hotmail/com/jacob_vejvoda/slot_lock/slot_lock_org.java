/*
 * Keeps configured lock items in fixed player inventory slots (0 to 39) in enabled worlds, and
 * lets worn chestplate backpacks, craftable through added recipes, free some of those slots. The
 * item for slot i is rebuilt on each use from config keys under slotlock.i, with the book text
 * read from books.yml; setItems puts these items in place, wasSlotLocked and removeLockedSlots
 * take them out, and checkLocked decides whether a slot is locked for a player. The event handlers
 * call these helpers, often through delayed scheduler tasks so they run after the server has
 * applied the event. The plugin config and the books configuration are the shared state, and /sl
 * reload replaces both.
 */
package io.hotmail.com.jacob_vejvoda.slot_lock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.Metrics;

/**
 * Registers itself as the listener in onEnable, and every handler runs at HIGH priority, so it
 * sees events after lower-priority listeners.
 */
public class slot_lock_org extends JavaPlugin implements Listener{
	
	/**
	 * Holds books.yml keyed by book name, read by writeBook. It is null until onEnable runs, and
	 * /sl reload replaces it.
	 */
	FileConfiguration books = null;
	
	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);	
		
		File config = new File (getDataFolder(), "config.yml");
		if(!config.exists()){
			
			// Writes the bundled default config only when none exists yet, so an edited config.yml
			// is kept across restarts.
			saveDefaultConfig();
		}
		
		File booksFile = new File(getDataFolder(), "books.yml");
		
		// books is loaded whether the file already exists or is newly created empty here.
		if(booksFile.exists()){
			books = YamlConfiguration.loadConfiguration(booksFile);
		}else{
			try {
				new File(getDataFolder(), "books.yml").createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			books = YamlConfiguration.loadConfiguration(booksFile);
		}
		
	
		// Runs after the config is available, because each recipe's shape and result come from the
		// backpacks section.
		addRecipes();
		try {
			Metrics metrics = new Metrics(this);
			metrics.start();
		} catch (IOException e) {
			// Failed to start metrics
		}
		
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerChangeMode(PlayerGameModeChangeEvent event){
		
		//Get player and world
		Player player = event.getPlayer();
		// The world name is captured now so the delayed task uses the world the player was in when
		// the mode changed.
		String world = player.getWorld().getName();
		
		// Only a switch to creative with lockCreative off removes the lock items. Every other mode
		// change puts them back one tick later, once getGameMode reports the new mode.
		if(event.getNewGameMode().equals(GameMode.CREATIVE) && getConfig().getBoolean("lockCreative")==false){
			
			// Runs at once rather than delayed because removeLockedSlots checks only the world and
			// the config, not the game mode.
			removeLockedSlots(player, world);
			
		}else{
			
			getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
				public void run() {
					setItems(player, world);
				}
			}, 1L);
		}
		
	}
	
	/**
	 * After a player-shot projectile, refills the locked slots five ticks later; shooters that are
	 * not players fail the instanceof check and are ignored.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onLaunch(ProjectileLaunchEvent event){
		
		if(event.getEntity().getShooter() instanceof Player){
			
			final Player player = (Player) event.getEntity().getShooter();
			final String world = player.getWorld().getName();
			
			//Do this after a delay of 5 ticks
		    getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
		        public void run() {
		            setItems(player, world);
		        }
		    }, 5L);
		    
			
		}
		
		
	}
	
	/**
	 * Runs the configured command of a locked held slot, then schedules a refill whose delay
	 * depends on what is held; holdable items skip the refill entirely.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerInteract(PlayerInteractEvent event){
		
		//Get event player and their world
		final Player player = event.getPlayer();
		final String world = player.getWorld().getName();
		
		// The held hotbar index (0 to 8) is the slot number used as the slotlock key.
		int slot =  event.getPlayer().getInventory().getHeldItemSlot();
		
		// The world is enabled either by its exact name in enabledworlds or by the entry "<all>",
		// which enables every world.
		if(getConfig().getList("enabledworlds").contains(world) || getConfig().getList("enabledworlds").contains("<all>")){
			
			String perm = getConfig().getString("slotlock."+slot+".permission");
			if(checkLocked(slot, world, player)){
				
				if(player.hasPermission(perm)){
					
					if(getConfig().getString("slotlock."+slot+".command")!=null){
						
						// Every occurrence of the text "player" in the command is replaced with
						// the player's name, e.g. "spawn player" becomes "spawn Alex".
						String command = getConfig().getString("slotlock."+slot+".command");
						
						// Translate color codes
				        command = ChatColor.translateAlternateColorCodes('&', command);
				        
				        // Replace keywords with data
				        command = command.replace("player", player.getName());
				        
				        // Run as console or as the player
				        if(getConfig().getString("slotlock."+slot+".commandUser")!=null){
				        	// Only the value "console" runs the command as the console; any other
				        	// value, or no commandUser key, runs it as the player.
				        	if(getConfig().getString("slotlock."+slot+".commandUser").equals("console")){
				        		Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
				        	}else{
				        		Bukkit.dispatchCommand(player, command);
				        	}
						}else{
							Bukkit.dispatchCommand(player, command);
						}
						
					}
					
				}
			}
			
		}
		//Allow them to use food
		if(event.getItem()!=null){
		
		// Item ids in isHoldable return early, so no refill is scheduled for them.
		if(isHoldable(event.getItem().getData().getItemTypeId())){
			return;
		}
		
		}
		// An empty hand or a food id waits 40 ticks (two seconds at 20 ticks per second) before
		// the refill; any other item waits 1 tick.
		if(event.getItem()==null || isFood(event.getItem().getData().getItemTypeId())){
		    getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
		        public void run() {		   
		        	setItems(player, world);
		        }
		    }, 40L);
			
		}else{
		    getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
		        public void run() {		   
		            setItems(player, world);
		        }
		    }, 1L);
			
		}
		
		
		
		
	}
	
	/**
	 * Briefly gives a matching lock item a different name while a copy of it is picked up, then
	 * refills all locked slots.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerPickupItem(PlayerPickupItemEvent event){
		
		//Get event player and their world
		final Player player = event.getPlayer();
		final String world = player.getWorld().getName();
		
		if(getConfig().getList("enabledworlds").contains(world) || getConfig().getList("enabledworlds").contains("<all>")){
			
				if(!player.getGameMode().equals(GameMode.CREATIVE) || getConfig().getBoolean("lockCreative") == true){
					// The clone keeps the event's stack intact while its amount is overwritten for
					// the comparison below.
					ItemStack item = event.getItem().getItemStack().clone();
					// Indexes 0 to 39 cover the player's main inventory (0 to 35) and the armor
					// slots (36 to 39).
					for(int i = 0; i <= 39 ; i++){
				
						ItemStack checkItem = getItem(i);
				
						if(checkItem != null){
							// Copying the lock item's amount makes the equals test ignore amount.
							// For example, a pickup of 5 matches a lock item of amount 1 once its
							// amount is set to 1.
							item.setAmount(checkItem.getAmount());
						}
					
						if(item.equals(checkItem)){
						
							final ItemStack finalStack = checkItem;
							final int finalIndex = i;
							// The slot gets a copy whose display name is padded with spaces, so
							// the picked-up stack no longer equals it and cannot merge into it.
							// The real lock item goes back one tick later.
							ItemStack badItem = getItem(i);
							
							ItemMeta lockMeta = badItem.getItemMeta();
							lockMeta.setDisplayName(" " + lockMeta.getDisplayName() + " ");
							badItem.setItemMeta(lockMeta);
							player.getInventory().setItem(i, badItem);
							getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
						        public void run() {
						           player.getInventory().setItem(finalIndex, finalStack);
						        }
						    }, 1L);
							}
				}
			}
		}
		
		
	    // Two ticks lets the 1-tick restores above run first, and setItems accepts the padded
	    // variant in the meantime.
	    getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
	        public void run() {		    
	        	setItems(player, world);
	        }
	    }, 2L);
		
		
	}
	
	/**
	 * Cancels clicks on locked slots in the player's own inventory and refills; a second cleanup
	 * and refill runs one tick after the click is applied.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerClick(InventoryClickEvent event){
		
		// Where they click
		int slot = event.getSlot();
		// Raw slots below the top inventory's size belong to the open top inventory, so only
		// rawSlot >= size reaches the player's own inventory.
		int rawSlot = event.getRawSlot();
		int size = event.getInventory().getSize();
		
		final Player player = (Player) event.getWhoClicked();
		final String world = event.getWhoClicked().getWorld().getName();
		
		// A number-key swap also moves the item in the hotbar slot it names; a locked one there is
		// tested as a click on it in the player's own inventory would be.
		if(isSlotPack(event.getHotbarButton(), player)==false && checkLocked(event.getHotbarButton(), world, player)){
			// getHotbarButton is -1 when no number key was used, and no "slotlock.-1" section
			// exists, so checkLocked is false and this branch is skipped. Setting rawSlot to size
			// forces the own-inventory branch below.
			slot = event.getHotbarButton();
			rawSlot = size;
		}
		
		// -999 is the raw slot Bukkit reports for a click outside the window, which never touches
		// a slot.
		if(rawSlot!=-999 && rawSlot >= size){
			// Clears lock items the player may no longer hold, or that sit in backpack-freed
			// slots, before testing the clicked slot.
			wasSlotLocked(player);
			if(isSlotPack(slot, player)==false && checkLocked(slot, world, player)){
				
				// Cancelling stops the item in the locked slot from moving, and setItems restores
				// the slot in case it had already changed.
				event.setCancelled(true);
				setItems(player, world);
			}
		}
		
		//Do this after a delay of 1 tick
	    getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
	        public void run() {		    
	        	wasSlotLocked(player);
	        	setItems(player, world);
	        }
	    }, 1L);
	    	
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerDamageEvent(EntityDamageEvent event){
		
		// Each time a player takes damage, lock items the player may no longer keep are removed.
		if(event.getEntityType().equals(EntityType.PLAYER)){
		Player player = (Player) event.getEntity();
		
		wasSlotLocked(player);
		}
	}
	
	@SuppressWarnings("deprecation")
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerDieEvent(PlayerDeathEvent event){
		
		/* Override if keep inventory is on */
		Player player = event.getEntity().getPlayer();
		World world = event.getEntity().getPlayer().getWorld();
		// The game rule is read as text, so any value other than "true" (case ignored) counts as
		// off.
		boolean keepInventory = Boolean.parseBoolean(world.getGameRuleValue("keepInventory"));
		
		System.out.println("KE " + keepInventory);
		if(keepInventory){
			return;
		}
		
		PlayerInventory inventory = player.getInventory();
		
		// Armor is captured before the loop below, which may clear armor slots 36 to 39.
		ItemStack helm = player.getInventory().getHelmet();
		ItemStack ches = player.getInventory().getChestplate();
		ItemStack legg = player.getInventory().getLeggings();
		ItemStack boot = player.getInventory().getBoots();
		if(getConfig().getList("enabledworlds").contains(world.getName()) || getConfig().getList("enabledworlds").contains("<all>")){
		// Clearing the server's drops avoids dropping items twice, since the code below drops each
		// kept item itself.
		event.getDrops().clear();
		
		for(int i = 0; i <= 39 ;i++){
			
			if(getConfig().getString("slotlock."+i)!=null){

				String perm = getConfig().getString("slotlock."+i+".permission");
				ItemStack item = null;
				if(player.getInventory().getItem(i) != null){
					
					item = player.getInventory().getItem(i);
				}
				
				ItemStack checkItem = getItem(i);
				
				// isSimilar ignores amount, so a lock stack of any size is removed, but only for
				// players holding that slot's permission.
				if(item != null && checkItem != null && player.hasPermission(perm) && item.isSimilar(checkItem) ){
					
					inventory.setItem(i, null);
				}
				
				}
			}
		
		// Each remaining stack is dropped at the player's position; remove then takes out every
		// stack equal to it.
		for(ItemStack stack: inventory.getContents()){
			
			if(stack!=null){
				player.getWorld().dropItemNaturally(player.getLocation(), stack);
				inventory.remove(stack);
			}
			
		}
		
		// Armor pieces are paired with lock slots by index: 39 helmet, 38 chestplate, 37 leggings,
		// 36 boots. A piece that equals its slot's lock item is not dropped.
		if(getItem(39) == null || !getItem(39).equals(helm)){
			if(helm != null){
			player.getWorld().dropItemNaturally(player.getLocation(), helm);
			}
		}
		if(getItem(38) == null || !getItem(38).equals(ches)){
			if(ches != null){
			player.getWorld().dropItemNaturally(player.getLocation(), ches);
			}
		}
		if(getItem(37) == null || !getItem(37).equals(legg)){
			if(legg != null){
			player.getWorld().dropItemNaturally(player.getLocation(), legg);
			}
		}
		if(getItem(36) == null || !getItem(36).equals(boot)){
			if(boot != null){
			player.getWorld().dropItemNaturally(player.getLocation(), boot);
			}
		}
	}
}
	/**
	 * Without slot.lock.drop, a dropped stack that matches the held slot's lock item, ignoring
	 * amount, is taken back. The dropped entity is removed and the stack set in the hand again
	 * instead of cancelling the event.
	 */
	@SuppressWarnings("deprecation")
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerDropItemEvent(PlayerDropItemEvent event){
		
		// Held slot
		int slot = event.getPlayer().getInventory().getHeldItemSlot();
		final Player player = event.getPlayer();
		final String world = event.getPlayer().getWorld().getName();
		if(getConfig().getList("enabledworlds").contains(world) || getConfig().getList("enabledworlds").contains("<all>")){
			if(!player.hasPermission("slot.lock.drop")){
					System.out.println("Remove!");
					if(getConfig().getString("slotlock."+slot)!=null){
						ItemStack item = event.getItemDrop().getItemStack().clone();
						ItemStack checkItem = getItem(slot);
						// Setting the amount from the lock item makes equals compare everything
						// except the amount.
						item.setAmount(checkItem.getAmount());
						if(item.equals(checkItem)){
							System.out.println("Cancelled");
							event.getItemDrop().remove();
							event.getPlayer().getInventory().setItemInHand(event.getItemDrop().getItemStack());
					}
				}
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerRespawn(PlayerRespawnEvent event){
		
		//Get event player and their world
		final Player player = event.getPlayer();
		final String world = player.getWorld().getName();
		    // On respawn the locked slots are filled at once from the current config.
		    setItems(player, world);
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerJoin(PlayerJoinEvent event){
		
		//Get event player and their world
		final Player player = event.getPlayer();
		final String world = player.getWorld().getName();
		    // A joining player gets the lock items straight away, without waiting for other
		    // events.
		    setItems(player, world);
	}
	
	@SuppressWarnings("deprecation")
	@EventHandler(priority = EventPriority.HIGH)
	public void onBlockPlace(BlockPlaceEvent event){
		
		// Held slot
		int slot = event.getPlayer().getInventory().getHeldItemSlot();
		final Player player = event.getPlayer();
		wasSlotLocked(player);
		final String world = player.getWorld().getName();
		if(checkLocked(slot, world, player)){
			
		event.setCancelled(true);
		setItems(player, world);	
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerTeleport(PlayerTeleportEvent event){
		
		//Get event player and their world
		final Player player = event.getPlayer();
		final String world = player.getWorld().getName();
		    // Refills at once; the world is read before the teleport moves the player, so it is
		    // the departure world.
		    setItems(player, world);
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerChangedWorld(PlayerChangedWorldEvent event){
		
		//Get event player and their world
		final Player player = event.getPlayer();
		final String world = player.getWorld().getName();
		    // This event fires after the move, so the world here is the new one and its
		    // enabledworlds entry decides the refill.
		    setItems(player, world);
	}
		
	/**
	 * Fills the book meta of book from books.yml. Callers pass only WRITTEN_BOOK or BOOK_AND_QUILL
	 * items, whose meta is BookMeta.
	 */
	public void writeBook(ItemStack book, int slot){
		BookMeta bookMeta = (BookMeta) book.getItemMeta();
		String bookName = getConfig().getString("slotlock."+slot+".book");
		// Translate color codes
		bookName = ChatColor.translateAlternateColorCodes('&', bookName);
		// The lookup key is the name after colour translation, so a name using &-codes must appear
		// in books.yml with § codes. A book missing there, as on a first start, leaves the item as
		// it is.
		if(books.getString(bookName) == null){
			return;
		}
		String author = books.getString(bookName + ".author");
		// Translate color codes
		author = ChatColor.translateAlternateColorCodes('&', author);
		String title = books.getString(bookName + ".title");
		// Translate color codes
		title = ChatColor.translateAlternateColorCodes('&', title);
		bookMeta.setAuthor(author);
		bookMeta.setTitle(title);
		
		// Pages are read from keys pages.0 through pages.50 in order, and missing keys are
		// skipped; pages 0, 1 and 3 give a three-page book.
		for(int j = 0; j <= 50 ; j++){
			if(books.getString(bookName + ".pages." + j)!=null){
				String page = books.getString(bookName + ".pages." + j);
				// Translate color codes
				page = ChatColor.translateAlternateColorCodes('&', page);
				
				bookMeta.addPage(page);
			}
		}
		
		book.setItemMeta(bookMeta);
		
	}
	
	/**
	 * Clears a slot only when its item exactly equals the freshly built lock item, amount
	 * included. A lock amount of 1 against a held stack of 2 leaves the slot unchanged. Unlike
	 * wasSlotLocked, permission is not checked.
	 */
	public void removeLockedSlots(Player player, String world){
		
		if(getConfig().getList("enabledworlds").contains(world) || getConfig().getList("enabledworlds").contains("<all>")){
			
			for(int i = 0; i <= 39 ; i++){
				
				if(getConfig().getString("slotlock."+i)!=null){
				
				
					if(player.getInventory().getItem(i) != null){
					
					ItemStack item = player.getInventory().getItem(i);
						
					
					
					int setItem = getConfig().getInt("slotlock."+i+".item");
					int setAmount = getConfig().getInt("slotlock."+i+".amount");
	
					String name = getConfig().getString("slotlock."+i+".name");
					
					// Translate color codes
					name = ChatColor.translateAlternateColorCodes('&', name);
					
					String lore = getConfig().getString("slotlock."+i+".lore");
					
					// Translate color codes
					lore = ChatColor.translateAlternateColorCodes('&', lore);
					
					//Creating lore as a list
					ArrayList<String> finalLore = new ArrayList<String>();
					// Lore is always a single line, taken whole from the lore key.
					finalLore.add(lore);
					
					int subtype = 0;
					ItemStack finalItem;
					
					// Making an item with the sub type if needed
					if(getConfig().getString( "slotlock."+i+".sub-type")!=null){
						
						subtype = getConfig().getInt( "slotlock."+i+".sub-type");
						finalItem = new ItemStack(setItem, setAmount, (short)subtype);
						
					}else{
						finalItem = new ItemStack(setItem, setAmount);
					}	
					
					
					ItemMeta finalMeta = finalItem.getItemMeta();
					finalMeta.setDisplayName(name);
					finalMeta.setLore(finalLore);
					finalItem.setItemMeta(finalMeta);
					
					if(finalItem.getType().equals(Material.WRITTEN_BOOK) || finalItem.getType().equals(Material.BOOK_AND_QUILL)){
						
						writeBook(finalItem, i);
						
					}
	
					// The item here is built exactly as getItem builds it, so equals compares
					// type, amount, data value, name, lore and book text.
					if(item.equals(finalItem)){
					
						player.getInventory().setItem(i, null);
					
				}
				
			}
		}
	}
		}
	}
	
	/**
	 * Returns true for a fixed set of numeric item type ids from getData().getItemTypeId().
	 * onPlayerInteract uses it to choose the longer refill delay.
	 */
	public boolean isFood(int item){
		
		if(item == 260){
			return true;
		}if(item == 282){
			return true;
		}if(item == 297){
			return true;
		}if(item == 319){
			return true;
		}if(item == 320){
			return true;
		}if(item == 322){
			return true;
		}if(item == 349){
			return true;
		}if(item == 350){
			return true;
		}if(item == 357){
			return true;
		}if(item == 360){
			return true;
		}if(item == 363){
			return true;
		}if(item == 364){
			return true;
		}if(item == 365){
			return true;
		}if(item == 366){
			return true;
		}if(item == 367){
			return true;
		}if(item == 373){
			return true;
		}if(item == 391){
			return true;
		}if(item == 392){
			return true;
		}if(item == 393){
			return true;
		}if(item == 394){
			return true;
		}if(item == 396){
			return true;
		}if(item == 400){
			return true;
		}if(item == 375){
			return true;
		}if(item == 382){
			return true;
		}else{
			return false;
		}
	
	}
	
	/**
	 * A fixed set of numeric item type ids for which onPlayerInteract schedules no refill at all.
	 */
	public boolean isHoldable(int item){
		
		if(item == 346){
			return true;
		}if(item == 261){
			return true;
		}if(item == 283){
			return true;
		}if(item == 276){
			return true;
		}if(item == 272){
			return true;
		}if(item == 268){
			return true;
		}if(item == 267){
			return true;
		}else{
			return false;
		}
	
	}
	
	/**
	 * Builds the lock item for slot i from the config, or returns null when slotlock.i has no
	 * section. The build steps are the same as those in setItems, wasSlotLocked and
	 * removeLockedSlots, so items built here compare equal to the ones placed in slots.
	 */
	public ItemStack getItem(int i){
		
		if(getConfig().getString("slotlock."+i)!=null){
			
					
					int setItem = getConfig().getInt("slotlock."+i+".item");
					// A missing amount reads as 0.
					int setAmount = getConfig().getInt("slotlock."+i+".amount");

					String name = getConfig().getString("slotlock."+i+".name");
					
					// Translate color codes
					name = ChatColor.translateAlternateColorCodes('&', name);
					
					String lore = getConfig().getString("slotlock."+i+".lore");
					
					// Translate color codes
					lore = ChatColor.translateAlternateColorCodes('&', lore);
					
					//Creating lore as a list
					ArrayList<String> finalLore = new ArrayList<String>();
					finalLore.add(lore);
					
					int subtype = 0;
					ItemStack finalItem;
					
					// Making an item with the sub type if needed
					if(getConfig().getString( "slotlock."+i+".sub-type")!=null){
						
						// The sub-type is read only when the key exists and is passed as the data
						// value; a sub-type of 3 gives data value 3.
						subtype = getConfig().getInt( "slotlock."+i+".sub-type");
						finalItem = new ItemStack(setItem, setAmount, (short)subtype);
						
					}else{
						finalItem = new ItemStack(setItem, setAmount);
					}	
					
					ItemMeta finalMeta = finalItem.getItemMeta();
					finalMeta.setDisplayName(name);
					finalMeta.setLore(finalLore);
					
					finalItem.setItemMeta(finalMeta);
					
					if(finalItem.getType().equals(Material.WRITTEN_BOOK) || finalItem.getType().equals(Material.BOOK_AND_QUILL)){
						
						writeBook(finalItem,i);
						
					}
	
					return finalItem;
			
		}else{
		return null;
		}
		
	}
	
	/**
	 * Adds one shaped recipe for each backpacks.i section, giving one backpack item with the
	 * configured name and lore.
	 */
	public void addRecipes(){
		
		for(int i = 0; i <= 39 ; i++){
			
			if(getConfig().getString("backpacks."+i)!=null){
				
				
				int setItem = getConfig().getInt("backpacks."+i+".item");
				
				String name = getConfig().getString("backpacks."+i+".name");
				
				// Translate color codes
				name = ChatColor.translateAlternateColorCodes('&', name);
				
				String lore = getConfig().getString("backpacks."+i+".lore");
				
				// Translate color codes
				lore = ChatColor.translateAlternateColorCodes('&', lore);
				
				//Creating lore as a list
				ArrayList<String> finalLore = new ArrayList<String>();
				finalLore.add(lore);
				
				ItemStack finalItem = new ItemStack(setItem, 1);	
				ItemMeta finalMeta = finalItem.getItemMeta();
				finalMeta.setDisplayName(name);
				finalMeta.setLore(finalLore);
				finalItem.setItemMeta(finalMeta);
				
				/* Add recipe */
				
				List<Integer> recipeNumbers = getConfig().getIntegerList("backpacks."+i+".recipe");
				int r1 = recipeNumbers.get(0);
				int r6 = recipeNumbers.get(5);
				
				int r2 = recipeNumbers.get(1);
				int r7 = recipeNumbers.get(6);
				
				int r3 = recipeNumbers.get(2);
				int r8 = recipeNumbers.get(7);
				
				int r4 = recipeNumbers.get(3);
				int r9 = recipeNumbers.get(8);
				
				int r5 = recipeNumbers.get(4);
				
				
				// Each digit is one grid cell, and a cell whose number is 0 gets no ingredient.
				ShapedRecipe backPackRecipe = new ShapedRecipe(finalItem).shape(new String[] {"123", "456", "789" });
				if(r1 != 0){
					backPackRecipe.setIngredient('1', Material.getMaterial(r1));
				}
				if(r2 != 0){
					backPackRecipe.setIngredient('2', Material.getMaterial(r2));
				}
				if(r3 != 0){
					backPackRecipe.setIngredient('3', Material.getMaterial(r3));
				}
				if(r4 != 0){
					backPackRecipe.setIngredient('4', Material.getMaterial(r4));
				}
				if(r5 != 0){
					backPackRecipe.setIngredient('5', Material.getMaterial(r5));
				}
				if(r6 != 0){
					backPackRecipe.setIngredient('6', Material.getMaterial(r6));
				}
				if(r7 != 0){
					backPackRecipe.setIngredient('7', Material.getMaterial(r7));
				}
				if(r8 != 0){
					backPackRecipe.setIngredient('8', Material.getMaterial(r8));
				}
				if(r9 != 0){
					backPackRecipe.setIngredient('9', Material.getMaterial(r9));
				}
				
			    getServer().addRecipe(backPackRecipe);
				
			}
		}
	}
	
	/**
	 * True when, in an enabled world, the player has backpack i's permission, wears a chestplate
	 * equal to backpack i's item, and slot is in that backpack's slots list. Such slots count as
	 * unlocked: setItems skips them, wasSlotLocked clears them, and onPlayerClick lets clicks
	 * through.
	 */
	public boolean isSlotPack(int slot, Player player){
		
		String world = player.getWorld().getName();
		
		if(getConfig().getList("enabledworlds").contains(world)|| getConfig().getList("enabledworlds").contains("<all>")){
			
			for(int i = 0; i <= 39 ; i++){
			
				if(getConfig().getString("backpacks."+i)!=null){
				
					String perm = getConfig().getString("backpacks."+i+".permission");
				
					if(player.hasPermission(perm)){
						
						if(player.getInventory().getChestplate() != null){
						
						ItemStack item = player.getInventory().getChestplate();
						
					
					
						int setItem = getConfig().getInt("backpacks."+i+".item");

						String name = getConfig().getString("backpacks."+i+".name");
					
						// Translate color codes
						name = ChatColor.translateAlternateColorCodes('&', name);
					
						String lore = getConfig().getString("backpacks."+i+".lore");
					
						// Translate color codes
						lore = ChatColor.translateAlternateColorCodes('&', lore);
					
						//Creating lore as a list
						ArrayList<String> finalLore = new ArrayList<String>();
						finalLore.add(lore);
					
					
						ItemStack finalItem = new ItemStack(setItem, 1);	
						// The worn item's durability is copied so the comparison ignores wear on
						// the chestplate.
						finalItem.setDurability(item.getDurability());
						ItemMeta finalMeta = finalItem.getItemMeta();
						finalMeta.setDisplayName(name);
						finalMeta.setLore(finalLore);
						finalItem.setItemMeta(finalMeta);
						
						if(item.equals(finalItem)){
							
							List<Integer> slots = getConfig().getIntegerList("backpacks."+i+".slots");
							
							for(int tmpNum : slots)
							{
								if(tmpNum == slot)
								{
									return true;
								}
							}
								
							}
						}
					}
				}
			}
		
			
		
		}
		return false;
	}
	
	/**
	 * Clears slot i when it holds its exact lock item and either a worn backpack frees the slot or
	 * the player lacks the slot's permission.
	 */
	public void wasSlotLocked(Player player){
		
		String world = player.getWorld().getName();
		
		if(getConfig().getList("enabledworlds").contains(world) || getConfig().getList("enabledworlds").contains("<all>")){
			for(int i = 0; i <= 39 ; i++){
			if(getConfig().getString("slotlock."+i)!=null){
				String perm = getConfig().getString("slotlock."+i+".permission");
				
				if(player.getInventory().getItem(i) != null){
					
					ItemStack item = player.getInventory().getItem(i);
					
					int setItem = getConfig().getInt("slotlock."+i+".item");
					int setAmount = getConfig().getInt("slotlock."+i+".amount");
	
					String name = getConfig().getString("slotlock."+i+".name");
					
					// Translate color codes
					name = ChatColor.translateAlternateColorCodes('&', name);
					
					String lore = getConfig().getString("slotlock."+i+".lore");
					
					// Translate color codes
					lore = ChatColor.translateAlternateColorCodes('&', lore);
					
					//Creating lore as a list
					ArrayList<String> finalLore = new ArrayList<String>();
					finalLore.add(lore);
					
					int subtype = 0;
					ItemStack finalItem;
					
					// Making an item with the sub type if needed
					if(getConfig().getString( "slotlock."+i+".sub-type")!=null){
						
						subtype = getConfig().getInt( "slotlock."+i+".sub-type");
						finalItem = new ItemStack(setItem, setAmount, (short)subtype);
						
					}else{
						finalItem = new ItemStack(setItem, setAmount);
					}	
					
					
					ItemMeta finalMeta = finalItem.getItemMeta();
					finalMeta.setDisplayName(name);
					finalMeta.setLore(finalLore);
					finalItem.setItemMeta(finalMeta);
					
					if(finalItem.getType().equals(Material.WRITTEN_BOOK) || finalItem.getType().equals(Material.BOOK_AND_QUILL)){
						
						writeBook(finalItem, i);
						
					}
	
					// Lock items in backpack-freed slots are removed so the player can use those
					// slots.
					if(item.equals(finalItem) && isSlotPack(i, player)){
					
						player.getInventory().setItem(i, null);
					
				}
				
				
				// Losing the permission removes a lock item the player still carries.
				if(!(player.hasPermission(perm))){
						if(item.equals(finalItem)){
						
						player.getInventory().setItem(i, null);
					}
				}
			}
		}
	}
		}
	}
	
	/**
	 * For each defined slot not freed by a backpack, puts a fresh lock item in place when the
	 * player has the slot's permission. A foreign item already in that slot is first dropped at
	 * the player's feet.
	 */
	public void setItems(Player player, String world){
		
		if(getConfig().getList("enabledworlds").contains(world) || getConfig().getList("enabledworlds").contains("<all>")){
			// Creative players are skipped unless lockCreative is true.
			if(!player.getGameMode().equals(GameMode.CREATIVE) || getConfig().getBoolean("lockCreative")){
				
			
			for(int i = 0; i <= 39 ; i++){
				
				if(getConfig().getString("slotlock."+i)!=null && !isSlotPack(i, player) ){
				
					
					ItemStack item = null;
					if(player.getInventory().getItem(i) != null){
					
						item = player.getInventory().getItem(i);
					
					}
					
					int setItem = getConfig().getInt("slotlock."+i+".item");
					int setAmount = getConfig().getInt("slotlock."+i+".amount");
	
					String name = getConfig().getString("slotlock."+i+".name");
					
					// Translate color codes
					name = ChatColor.translateAlternateColorCodes('&', name);
					
					String lore = getConfig().getString("slotlock."+i+".lore");
					
					// Translate color codes
					lore = ChatColor.translateAlternateColorCodes('&', lore);
					
					//Creating lore as a list
					ArrayList<String> finalLore = new ArrayList<String>();
					finalLore.add(lore);
					
					int subtype = 0;
					ItemStack finalItem;
					
					// Making an item with the sub type if needed
					if(getConfig().getString( "slotlock."+i+".sub-type")!=null){
						
						subtype = getConfig().getInt( "slotlock."+i+".sub-type");
						finalItem = new ItemStack(setItem, setAmount, (short)subtype);
						
					}else{
						finalItem = new ItemStack(setItem, setAmount);
					}	
					
					
					ItemMeta finalMeta = finalItem.getItemMeta();
					finalMeta.setDisplayName(name);
					finalMeta.setLore(finalLore);
					finalItem.setItemMeta(finalMeta);
					
					if(finalItem.getType().equals(Material.WRITTEN_BOOK) || finalItem.getType().equals(Material.BOOK_AND_QUILL)){
						
						writeBook(finalItem, i);
						
					}
				
					// The space-padded variant is the one onPlayerPickupItem places for one tick;
					// it is accepted here so it is not dropped as a foreign item.
					ItemStack badItem = finalItem.clone();
					ItemMeta badMeta = badItem.getItemMeta();
					badMeta.setDisplayName(" " + name + " ");
					badItem.setItemMeta(badMeta);
					
					String perm = getConfig().getString("slotlock."+i+".permission");
					
					if(player.hasPermission(perm)){
					
						if(item!=null && !item.isSimilar(finalItem) && !item.isSimilar(badItem)){
							
							player.getWorld().dropItemNaturally(player.getLocation(), player.getInventory().getItem(i));
						}
						
							
						// The slot is always overwritten, even when it already holds the lock
						// item; this also resets the amount.
						player.getInventory().setItem(i, finalItem);
					}
					
				}	
			}
		}
	}
	// Sends the inventory to the client on every call, even when the world is not enabled.
	player.updateInventory();
		
	}
	
	/**
	 * True only when slot has a definition, the player is not in creative or lockCreative is true,
	 * the world is enabled, and the player has the slot's permission. A defined slot 4 for a
	 * creative player with lockCreative false gives false.
	 */
	public boolean checkLocked(int slot, String world, Player player){
		
		if((getConfig().getString("slotlock."+slot)!= null && !player.getGameMode().equals(GameMode.CREATIVE)) || (getConfig().getString("slotlock."+slot)!= null && getConfig().getBoolean("lockCreative"))){
			
		
			if(getConfig().getList("enabledworlds").contains(world) || getConfig().getList("enabledworlds").contains("<all>")){
			
				String perm = getConfig().getString("slotlock."+slot+".permission");
			
				if(player.hasPermission(perm)){
					return true;
				}
			
			}
		}
		
		return false;
	}
	
	/**
	 * Handles /slotlock and /sl with the subcommands reload, help and info. It always returns
	 * true, so Bukkit never adds its own usage message.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		
		if(cmd.getName().equals("slotlock") || cmd.getName().equals("sl")){
			// /sl reload
			if(args.length == 1 && args[0].equals("reload")){
				// Names are collected first, and the players are looked up again for the strip
				// pass and the refill pass.
				ArrayList<String> playersOnline = new ArrayList<String>();
				
				for(Player all : getServer().getOnlinePlayers()){
					playersOnline.add(all.getName());
				}
				
				for(String s : playersOnline){
					Player player = Bukkit.getPlayer(s);
				
				for(int i = 0; i <= 39 ; i++){
				
					// Lock items are stripped with the old config, before the reload, so items
					// built from the old definitions still match and are removed.
					if(player.getInventory().getItem(i) != null && getItem(i)!= null){
						
						ItemStack item = player.getInventory().getItem(i);
						
						ItemStack checkItem = getItem(i);
						
						if(item.equals(checkItem)){
							
							player.getInventory().setItem(i, null);
						}
					}
				}
				}
				
				File booksFile = new File(getDataFolder(), "books.yml");
				
					// Books are reloaded before the refill so new book text is in the items that
					// setItems builds.
					books = YamlConfiguration.loadConfiguration(booksFile);
			
				
				reloadConfig();
				
				// Adds a recipe for each backpack section of the reloaded config.
				addRecipes();
				
				// The refill runs last, after config, books and recipes are all reloaded.
				for(String s : playersOnline){
					Player player = Bukkit.getPlayer(s);
					String world = player.getWorld().getName();
					setItems(player, world);
				}
				
				
				sender.sendMessage("Config reloaded!");
				return true;
				
			}else if(args.length == 1 && args[0].equals("help")){
				
				throwError(sender);
				
			}else if(args.length == 1 && args[0].equals("info")){
				
				sender.sendMessage("--Slot Lock--");
				sender.sendMessage("Version 2.1");
				
			}else{
				
				// Any arguments other than a single reload, help or info get this message followed
				// by the usage line.
				sender.sendMessage("§cWrong arguments!");
				throwError(sender);
			}
			
		}else{
			
			sender.sendMessage("§cWrong arguments!");
			throwError(sender);

		}	
		return true;
	}
	
	/**
	 * Sends the one usage line; help and wrong arguments both use it.
	 */
	public void throwError(CommandSender sender){
		
		sender.sendMessage("Usage: /sl reload");
		
	}
}
