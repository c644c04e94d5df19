/*
 * Keeps configured items pinned to player inventory slots 0 to 39 in the worlds listed under
 * enabledworlds (or every world when that list holds "<all>"). Each slotlock.<n> entry gives an
 * item id, amount, name, lore, permission, and optionally a command and a book key into books.yml.
 * setItems rebuilds those stacks and writes them back; event handlers call it at once or on a
 * scheduled tick after the game has applied a change. wasSlotLocked strips locked items that a
 * worn backpack frees or that the player lacks permission for. Backpacks are configured chest
 * items, registered as recipes, that free the slots they list.
 */
package io.hotmail.com.jacob_vejvoda.slot_lock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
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
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class slot_lock extends JavaPlugin implements Listener {

	/**
	 * Book definitions from books.yml, looked up by writeBook under the slotlock.<n>.book key;
	 * null until onEnable runs, and reassigned by the reload command.
	 */
	FileConfiguration books = null;

	/**
	 * Registers this class as the listener and loads config and books. It then registers the
	 * backpack recipes, because setItems and isSlotPack read all of these from the first event on.
	 */
	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);

		// Writes the bundled default config only when none exists on disk.
		if (!new File(getDataFolder(), "config.yml").exists()) {
			saveDefaultConfig();
		}

		File f = new File(getDataFolder(), "books.yml");
		if (f.exists()) {
			books = YamlConfiguration.loadConfiguration(f);
		} else {
			// A missing books.yml is created empty so that later reloads find a file. If creation
			// fails, the trace is printed and loading still proceeds on the same path.
			try {
				new File(getDataFolder(), "books.yml").createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			books = YamlConfiguration.loadConfiguration(f);
		}
		addRecipes();
	}

	/**
	 * Creative mode is excluded everywhere else: setItems and checkLocked both test the player's
	 * current mode. That is why restoring must wait until the new mode is in place.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerChangeMode(PlayerGameModeChangeEvent event) {
		final Player player = event.getPlayer();
		final String world = player.getWorld().getName();

		// Entering creative strips locked items. Any other mode restores them a tick later, once
		// the mode has changed.
		if (event.getNewGameMode().equals(GameMode.CREATIVE)) {
			removeLockedSlots(player, world);
		} else {
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(slot_lock.this, new Runnable() {
				public void run() {
					setItems(player, world);
				}
			}, 1L);
		}
	}

	/**
	 * Runs the held slot's configured command as the player, then schedules a refill of every
	 * locked slot.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerInteract(PlayerInteractEvent event) {
		final Player player = event.getPlayer();
		final String world = player.getWorld().getName();
		final int slot = event.getPlayer().getInventory().getHeldItemSlot();
		if (getConfig().getList("enabledworlds").contains(world)
				|| getConfig().getList("enabledworlds").contains("<all>")) {
			String perm = getConfig().getString("slotlock." + slot + ".permission");
			// checkLocked is tested first, so hasPermission is reached only for a configured slot,
			// whose permission string was read from config.
			if ((checkLocked(slot, world, player)) && player.hasPermission(perm)) {
				if (getConfig().getString("slotlock." + slot + ".command") != null) {
					String command = getConfig().getString("slotlock." + slot + ".command");
					Bukkit.dispatchCommand(player, command);
				}
			}
		}
		// Items that isFood accepts, and an empty hand, wait 40 ticks (two seconds at 20 ticks per
		// second) before the refill. Every other item waits one tick.
		if (event.getItem() != null && (!isFood(event.getItem().getData().getItemTypeId()))) {
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(slot_lock.this, new Runnable() {
				public void run() {
					setItems(player, world);
				}
			}, 1L);
		} else {
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(slot_lock.this, new Runnable() {
				public void run() {
					setItems(player, world);
				}
			}, 40L);
		}
	}

	/**
	 * Fills empty or matching locked slots before the picked-up stack is placed, then fully
	 * restores them one tick later.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerPickupItem(PlayerPickupItemEvent event) {
		final Player player = event.getPlayer();
		final String world = player.getWorld().getName();

		// Skipped in creative and in worlds not enabled; the scheduled setItems below still runs
		// and makes the same checks itself.
		if ((getConfig().getList("enabledworlds").contains(world)
				|| getConfig().getList("enabledworlds").contains("<all>"))
				&& (player.getGameMode().equals(GameMode.CREATIVE) == false)) {

			for (int i = 0; i <= 39; i++) {

				// Slots freed by a worn backpack are left open so the pickup can land there.
				if (!isSlotPack(i, player)) {
					if (getConfig().getString("slotlock." + (i)) != null) {

						String perm = getConfig().getString("slotlock." + (i) + ".permission");
						if (player.hasPermission(perm) && (player.getInventory().getItem(i) == null
								|| player.getInventory().getItem(i).isSimilar(getItem(i)))) {

							int setItem = getConfig().getInt("slotlock." + (i) + (".item"));
							int setAmount = getConfig().getInt("slotlock." + (i) + (".amount"));
							String name = getConfig().getString("slotlock." + (i) + (".name"));

							ItemStack is = new ItemStack(setItem, setAmount);
							ItemMeta itemMeta = is.getItemMeta();
							itemMeta.setDisplayName(" " + name + " ");
							is.setItemMeta(itemMeta);

							player.getInventory().setItem(i, is);
						}
					}
				}
			}
		}
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(slot_lock.this, new Runnable() {
			public void run() {
				setItems(player, world);
			}
		}, 1L);
	}

	/**
	 * Guards clicks in the player's own inventory area. A click on a locked slot is cancelled, and
	 * the slots are re-checked once the click has been applied.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerClick(InventoryClickEvent event) {
		int slot = (event.getSlot());
		int rawslot = (event.getRawSlot());
		int size = (event.getInventory().getSize());

		// A raw slot of -999 is Bukkit's value for a click outside the inventory window, so there
		// is no slot to protect.
		if (rawslot == -999) {
			return;
		}
		// A number-key swap also moves the item in the hotbar slot it names; a locked one there is
		// tested as a click on it in the player's own inventory would be.
		if (checkLocked(event.getHotbarButton(), event.getWhoClicked().getWorld().getName(), (Player) event.getWhoClicked())
				&& !isSlotPack(event.getHotbarButton(), (Player) event.getWhoClicked())) {
			slot = event.getHotbarButton();
			rawslot = size;
		}
		// Raw slots at or above the top inventory's size belong to the player's inventory. For
		// example, with a 27-slot chest open, raw slot 30 is checked and raw slot 5 is not.
		if (rawslot >= size) {
			final Player player = (Player) event.getWhoClicked();
			final String world = event.getWhoClicked().getWorld().getName();

			// Clearing backpack-freed and unpermitted slots first keeps the cancel-and-refill
			// below from acting on stale contents.
			wasSlotLocked(player);

			if (!isSlotPack(slot, player)) {
				if (checkLocked(slot, world, player)) {
					event.setCancelled(true);
					setItems(player, world);
				}
			}
			// The click result only exists after this event returns, so both sweeps repeat a tick
			// later.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(slot_lock.this, new Runnable() {
				public void run() {
					wasSlotLocked(player);
					setItems(player, world);
				}
			}, 1L);
		}
	}

	/**
	 * Any damage to a player runs the wasSlotLocked sweep; damage to other entity types is
	 * ignored.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerDamageEvent(EntityDamageEvent event) {
		if (event.getEntityType().equals(EntityType.PLAYER)) {
			Player player = (Player) event.getEntity();
			wasSlotLocked(player);
		}
	}

	/**
	 * In enabled worlds, vanilla drops are replaced by a manual drop that leaves locked items out.
	 * Those items are removed instead, and onPlayerRespawn rebuilds them through setItems.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerDieEvent(PlayerDeathEvent event) {
		final Player player = event.getEntity().getPlayer();
		final String world = event.getEntity().getPlayer().getWorld().getName();
		Inventory inventory = player.getInventory();

		// Armour is read before the loop below can clear locked armour slots, so these references
		// still hold what was worn at death.
		ItemStack helm = player.getInventory().getHelmet();
		ItemStack ches = player.getInventory().getChestplate();
		ItemStack legg = player.getInventory().getLeggings();
		ItemStack boot = player.getInventory().getBoots();

		if (getConfig().getList("enabledworlds").contains(world)
				|| getConfig().getList("enabledworlds").contains("<all>")) {
			event.getDrops().clear();

			for (int i = 0; i <= 39; i++) {
				if (getConfig().getString("slotlock." + i) != null) {

					String perm = getConfig().getString("slotlock." + (i) + ".permission");

					ItemStack currentItem = null;
					if (player.getInventory().getItem(i) != null) {
						currentItem = player.getInventory().getItem(i);
					}
					ItemStack must = getItem(i);

					if (currentItem != null && must != null) {

						// An item is kept back only if it matches the locked definition, whatever its
						// amount, and the player has that slot's permission.
						if (player.hasPermission(perm) && (currentItem.isSimilar(must))) {
							inventory.setItem(i, null);
						}
					}
				}
			}

			// Everything still in the inventory after the locked stacks were cleared is dropped at
			// the death location.
			for (ItemStack i : inventory.getContents()) {
				if (i != null) {
					player.getWorld().dropItemNaturally(player.getLocation(), i);
					inventory.remove(i);
				}
			}
			// Bukkit numbers the armour slots 39 helmet, 38 chestplate, 37 leggings, 36 boots. A
			// worn piece is dropped unless it exactly equals the definition configured for its
			// slot.
			if ((getItem(39) == null || (!(getItem(39).equals(helm)))) && helm != null) {
				player.getWorld().dropItemNaturally(player.getLocation(), helm);
			}
			if ((getItem(38) == null || ((!getItem(38).equals(ches)))) && ches != null) {
				player.getWorld().dropItemNaturally(player.getLocation(), ches);
			}
			if ((getItem(37) == null || ((!getItem(37).equals(legg)))) && legg != null) {
				player.getWorld().dropItemNaturally(player.getLocation(), legg);
			}
			if ((getItem(36) == null || (!getItem(36).equals(boot))) && boot != null) {
				player.getWorld().dropItemNaturally(player.getLocation(), boot);
			}
		}
	}

	/**
	 * Stops players without slot.lock.drop from throwing away the locked item in the held slot;
	 * with that permission the slot is refilled a tick later.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerDropItemEvent(PlayerDropItemEvent event) {
		int slot = event.getPlayer().getInventory().getHeldItemSlot();
		final Player player = event.getPlayer();
		final String world = event.getPlayer().getWorld().getName();
		if (getConfig().getList("enabledworlds").contains(world)
				|| getConfig().getList("enabledworlds").contains("<all>")) {
			if (!player.hasPermission("slot.lock.drop")) {
				if (getConfig().getString("slotlock." + slot) != null) {
					ItemStack currentItem = event.getItemDrop().getItemStack();
					ItemStack shouldBe = getItem(slot);

					// equals also compares amount, so this matches only when the dropped stack's
					// count equals the configured amount.
					if (currentItem.equals(shouldBe)) {
						// The event is not cancelled: the dropped entity is deleted and setItems
						// puts a new copy straight back into the slot.
						event.getItemDrop().remove();
						setItems(player, world);
					}
				}
			} else {
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(slot_lock.this, new Runnable() {
					public void run() {
						setItems(player, world);
					}
				}, 1L);
			}
		}
		// Runs in every world; wasSlotLocked checks enabledworlds itself.
		wasSlotLocked(player);
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerRespawn(PlayerRespawnEvent event) {
		final Player player = event.getPlayer();
		final String world = player.getWorld().getName();
		setItems(player, world);
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerJoin(PlayerJoinEvent event) {
		final Player player = event.getPlayer();
		final String world = player.getWorld().getName();
		setItems(player, world);
	}

	/**
	 * Stops a locked block in the held slot from being placed and used up, unless the player has
	 * slot.lock.blocks.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onBlockPlace(BlockPlaceEvent event) {
		int slot = event.getPlayer().getInventory().getHeldItemSlot();
		final Player player = event.getPlayer();

		wasSlotLocked(player);

		final String world = player.getWorld().getName();
		if (checkLocked(slot, world, player) && !player.hasPermission("slot.lock.blocks")) {
			event.setCancelled(true);
			setItems(player, world);
		}
	}

	/**
	 * The teleport event fires before the move, so world here is the origin. A move across worlds
	 * is handled again by onPlayerChangedWorld with the destination.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerTeleport(PlayerTeleportEvent event) {
		final Player player = event.getPlayer();
		final String world = player.getWorld().getName();
		setItems(player, world);
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
		final Player player = event.getPlayer();
		final String world = player.getWorld().getName();
		setItems(player, world);
	}

	/**
	 * Fills a book stack's meta from the books.yml entry named by the slot's book key. Page keys 0
	 * to 50 are read in order and missing ones are skipped, so pages "0" and "3" become pages one
	 * and two.
	 */
	public void writeBook(ItemStack is, int slot) {
		BookMeta meta = (BookMeta) is.getItemMeta();
		String book = getConfig().getString("slotlock." + (slot) + (".book"));
		String author = books.getString(book + ".author");
		String title = books.getString(book + ".title");

		meta.setAuthor(author);
		meta.setTitle(title);
		for (int t = 0; t <= 50; t++) {
			if (books.getString(book + ".pages." + (t)) != null) {
				final String page = books.getString(book + ".pages." + (t));
				meta.addPage(page);
			}
		}
		is.setItemMeta(meta);
	}

	public void removeLockedSlots(Player player, String world) {
		if (getConfig().getList("enabledworlds").contains(world)
				|| getConfig().getList("enabledworlds").contains("<all>")) {
			for (int i = 0; i <= 39; i++) {

				if (getConfig().getString("slotlock." + (i)) != null) {

					if (player.getInventory().getItem(i) != null) {

						ItemStack currentItem = player.getInventory().getItem(i);

						int setItem = getConfig().getInt("slotlock." + (i) + (".item"));
						int setAmount = getConfig().getInt("slotlock." + (i) + (".amount"));
						String name = getConfig().getString("slotlock." + (i) + (".name"));
						String lore = getConfig().getString("slotlock." + (i) + (".lore"));
						ArrayList<String> loreArray = new ArrayList<String>();
						loreArray.add(lore);
						ItemStack is2 = new ItemStack(setItem, setAmount);
						ItemMeta itemMeta = is2.getItemMeta();
						itemMeta.setDisplayName(name);
						itemMeta.setLore(loreArray);
						is2.setItemMeta(itemMeta);

						if (is2.getType().equals(Material.WRITTEN_BOOK)
								|| is2.getType().equals(Material.BOOK_AND_QUILL)) {
							writeBook(is2, i);
						}

						if (currentItem.equals(is2)) {
							player.getInventory().setItem(i, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Matches a numeric item type id against a fixed list. Only onPlayerInteract uses it, to
	 * choose how long to wait before refilling.
	 */
	public boolean isFood(int input) {
		if (input == 260) {
			return true;
		}
		if (input == 282) {
			return true;
		}
		if (input == 297) {
			return true;
		}
		if (input == 319) {
			return true;
		}
		if (input == 320) {
			return true;
		}
		if (input == 322) {
			return true;
		}
		if (input == 349) {
			return true;
		}
		if (input == 350) {
			return true;
		}
		if (input == 357) {
			return true;
		}
		if (input == 360) {
			return true;
		}
		if (input == 363) {
			return true;
		}
		if (input == 364) {
			return true;
		}
		if (input == 365) {
			return true;
		}
		if (input == 366) {
			return true;
		}
		if (input == 367) {
			return true;
		}
		if (input == 373) {
			return true;
		}
		if (input == 391) {
			return true;
		}
		if (input == 392) {
			return true;
		}
		if (input == 393) {
			return true;
		}
		if (input == 394) {
			return true;
		}
		if (input == 396) {
			return true;
		}
		if (input == 400) {
			return true;
		}
		if (input == 375) {
			return true;
		}
		if (input == 382) {
			return true;
		}

		return false;
	}

	/**
	 * Builds a fresh definition stack for slot i, or returns null when slotlock.<i> is absent.
	 * removeLockedSlots, wasSlotLocked and setItems repeat this construction inline, so a change
	 * to the item format has to be made in each of them.
	 */
	public ItemStack getItem(int i) {
		if (getConfig().getString("slotlock." + (i)) != null) {
			int setItem = getConfig().getInt("slotlock." + (i) + (".item"));
			int setAmount = getConfig().getInt("slotlock." + (i) + (".amount"));
			String name = getConfig().getString("slotlock." + (i) + (".name"));
			String lore = getConfig().getString("slotlock." + (i) + (".lore"));
			ArrayList<String> loreArray = new ArrayList<String>();
			loreArray.add(lore);
			ItemStack is2 = new ItemStack(setItem, setAmount);
			ItemMeta itemMeta = is2.getItemMeta();
			itemMeta.setDisplayName(name);
			itemMeta.setLore(loreArray);
			is2.setItemMeta(itemMeta);

			if (is2.getType().equals(Material.WRITTEN_BOOK) || is2.getType().equals(Material.BOOK_AND_QUILL)) {
				writeBook(is2, i);
			}
			return is2;
		}
		return null;
	}

	/**
	 * Registers a shaped recipe for each backpacks.<n> entry, using n from 0 to 39. The nine-entry
	 * recipe list fills the 3x3 grid row by row: entry index 4 is the centre, '5'. A list shorter
	 * than nine entries throws at slots.get.
	 */
	public void addRecipes() {
		for (int i = 0; i <= 39; i++) {
			if (getConfig().getString("backpacks." + (i)) != null) {

				int setItem = getConfig().getInt("backpacks." + i + (".item"));
				String name = getConfig().getString("backpacks." + i + (".name"));
				String lore = getConfig().getString("backpacks." + i + (".lore"));
				ArrayList<String> loreArray = new ArrayList<String>();
				loreArray.add(lore);

				ItemStack backPack = new ItemStack(setItem, 1);
				ItemMeta meta = backPack.getItemMeta();
				meta.setDisplayName(name);
				meta.setLore(loreArray);
				backPack.setItemMeta(meta);

				List<Integer> slots = getConfig().getIntegerList("backpacks." + i + ".recipe");
				int x1 = slots.get(0);
				int x6 = slots.get(5);
				int x2 = slots.get(1);
				int x7 = slots.get(6);
				int x3 = slots.get(2);
				int x8 = slots.get(7);
				int x4 = slots.get(3);
				int x9 = slots.get(8);
				int x5 = slots.get(4);

				ShapedRecipe backPackRecipe = new ShapedRecipe(backPack).shape("123", "456", "789");

				// An id of 0 leaves that grid cell without an ingredient.
				if (x1 != 0) {
					backPackRecipe.setIngredient('1', Material.getMaterial(x1));
				}
				if (x2 != 0) {
					backPackRecipe.setIngredient('2', Material.getMaterial(x2));
				}
				if (x3 != 0) {
					backPackRecipe.setIngredient('3', Material.getMaterial(x3));
				}
				if (x4 != 0) {
					backPackRecipe.setIngredient('4', Material.getMaterial(x4));
				}
				if (x5 != 0) {
					backPackRecipe.setIngredient('5', Material.getMaterial(x5));
				}
				if (x6 != 0) {
					backPackRecipe.setIngredient('6', Material.getMaterial(x6));
				}
				if (x7 != 0) {
					backPackRecipe.setIngredient('7', Material.getMaterial(x7));
				}
				if (x8 != 0) {
					backPackRecipe.setIngredient('8', Material.getMaterial(x8));
				}
				if (x9 != 0) {
					backPackRecipe.setIngredient('9', Material.getMaterial(x9));
				}
				getServer().addRecipe(backPackRecipe);
			}
		}
	}

	/**
	 * True when the player has a backpack's permission, wears a chestplate equal to that backpack,
	 * and the slot is in that backpack's slots list. Callers use it to exempt the slot from
	 * locking.
	 */
	public boolean isSlotPack(int slot, Player player) {
		String world = player.getWorld().getName();
		if (getConfig().getList("enabledworlds").contains(world)
				|| getConfig().getList("enabledworlds").contains("<all>")) {
			for (int i = 0; i <= 39; i++) {
				if (getConfig().getString("backpacks." + i) != null) {

					String perm = getConfig().getString("backpacks." + i + ".permission");
					if (player.hasPermission(perm)) {
						if (player.getInventory().getChestplate() != null) {
							ItemStack currentItem = player.getInventory().getChestplate();

							int setItem = getConfig().getInt("backpacks." + i + (".item"));
							String name = getConfig().getString("backpacks." + i + (".name"));
							String lore = getConfig().getString("backpacks." + i + (".lore"));
							ArrayList<String> loreArray = new ArrayList<String>();
							loreArray.add(lore);

							ItemStack backPack = new ItemStack(setItem, 1);
							// The worn item's durability is copied onto the template, so a damaged
							// backpack still compares equal.
							backPack.setDurability(currentItem.getDurability());
							ItemMeta meta = backPack.getItemMeta();
							meta.setDisplayName(name);
							meta.setLore(loreArray);
							backPack.setItemMeta(meta);

							if (currentItem.equals(backPack)) {
								List<Integer> slots = getConfig().getIntegerList("backpacks." + i + ".slots");
								for (int tmpNum : slots) {
									if (tmpNum == slot) {
										return true;
									}
								}
							}
						}
					}
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Clears a slot holding the exact locked definition when a worn backpack frees that slot or
	 * the player lacks its permission. It never adds items, which leaves that job to setItems.
	 */
	public void wasSlotLocked(Player player) {
		String world = player.getWorld().getName();
		if (getConfig().getList("enabledworlds").contains(world)
				|| getConfig().getList("enabledworlds").contains("<all>")) {
			for (int i = 0; i <= 39; i++) {

				if (getConfig().getString("slotlock." + (i)) != null) {
					String perm = getConfig().getString("slotlock." + (i) + ".permission");

					if (player.getInventory().getItem(i) != null) {

						ItemStack currentItem = player.getInventory().getItem(i);

						int setItem = getConfig().getInt("slotlock." + (i) + (".item"));
						int setAmount = getConfig().getInt("slotlock." + (i) + (".amount"));
						String name = getConfig().getString("slotlock." + (i) + (".name"));
						String lore = getConfig().getString("slotlock." + (i) + (".lore"));
						ArrayList<String> loreArray = new ArrayList<String>();
						loreArray.add(lore);
						ItemStack is2 = new ItemStack(setItem, setAmount);
						ItemMeta itemMeta = is2.getItemMeta();
						itemMeta.setDisplayName(name);
						itemMeta.setLore(loreArray);
						is2.setItemMeta(itemMeta);

						if (is2.getType().equals(Material.WRITTEN_BOOK)
								|| is2.getType().equals(Material.BOOK_AND_QUILL)) {
							writeBook(is2, i);
						}

						if (currentItem.equals(is2) && isSlotPack(i, player)) {
							player.getInventory().setItem(i, null);
						}

						if (!player.hasPermission(perm) && currentItem.equals(is2)) {
							player.getInventory().setItem(i, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Puts the full locked definition into every configured slot the player has permission for,
	 * unless a worn backpack frees it. Anything else found in the slot is dropped at the player's
	 * feet first.
	 */
	public void setItems(Player player, String world) {
		if ((getConfig().getList("enabledworlds").contains(world)
				|| getConfig().getList("enabledworlds").contains("<all>"))
				&& (player.getGameMode().equals(GameMode.CREATIVE) == false)) {

			for (int i = 0; i <= 39; i++) {

				if (getConfig().getString("slotlock." + (i)) != null) {

					if (!isSlotPack(i, player)) {

						ItemStack currentItem = null;
						if (player.getInventory().getItem(i) != null) {
							currentItem = player.getInventory().getItem(i);
						}

						int setItem = getConfig().getInt("slotlock." + (i) + (".item"));
						int setAmount = getConfig().getInt("slotlock." + (i) + (".amount"));
						String name = getConfig().getString("slotlock." + (i) + (".name"));
						String lore = getConfig().getString("slotlock." + (i) + (".lore"));
						ArrayList<String> loreArray = new ArrayList<String>();
						loreArray.add(lore);
						ItemStack is = new ItemStack(setItem, setAmount);
						ItemMeta itemMeta = is.getItemMeta();
						itemMeta.setDisplayName(name);
						itemMeta.setLore(loreArray);
						is.setItemMeta(itemMeta);

						if (is.getType().equals(Material.WRITTEN_BOOK)
								|| is.getType().equals(Material.BOOK_AND_QUILL)) {
							writeBook(is, i);
						}

						// Padded-name variant, as placed by the pickup handler
						ItemStack is2 = new ItemStack(setItem, setAmount);
						ItemMeta itemMeta2 = is2.getItemMeta();
						itemMeta2.setDisplayName(" " + name + " ");
						is2.setItemMeta(itemMeta2);

						String perm = getConfig().getString("slotlock." + (i) + ".permission");
						if (player.hasPermission(perm)) {

							if (currentItem != null) {
								// isSimilar ignores amount, so a locked stack with a changed count
								// is refilled in place; anything else is dropped first.
								if ((!currentItem.isSimilar(is)) && (!currentItem.isSimilar(is2))) {
									player.getWorld().dropItemNaturally(player.getLocation(),
											player.getInventory().getItem(i));
								}
							}
							player.getInventory().setItem(i, is);
							// Sends the rewritten slots to the client.
							player.updateInventory();
						}
					}
				}
			}
		}
	}

	/**
	 * True only for a configured slot outside creative, in an enabled world, when the player has
	 * that slot's permission. Backpacks are not considered, so callers pair it with isSlotPack.
	 */
	public boolean checkLocked(int slot, String world, Player player) {
		if ((getConfig().getString("slotlock." + slot)) != null && (!player.getGameMode().equals(GameMode.CREATIVE))
				&& ((getConfig().getList("enabledworlds").contains(world)
						|| getConfig().getList("enabledworlds").contains("<all>")))) {

			String perm = getConfig().getString("slotlock." + slot + ".permission");
			if (player.hasPermission(perm)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Handles the subcommands reload, help and info. It returns true on every path, so Bukkit
	 * never prints the plugin.yml usage text.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (!cmd.getName().equals("slotlock") && !cmd.getName().equals("sl")) {
			sender.sendMessage("§cWrong arguments!");
			throwError(sender);

		} else {
			if (args.length == 1 && args[0].equals("reload")) {

				ArrayList<String> playerList = new ArrayList<String>();

				for (Player all : getServer().getOnlinePlayers()) {
					playerList.add(all.getName());
				}

				// Items matching the old definitions are stripped before the reload, because
				// getItem reads the live config. Stripping afterwards would compare against the
				// new definitions and leave the old items behind.
				for (String name : playerList) {
					Player player = Bukkit.getPlayer(name);

					for (int i = 0; i <= 39; i++) {
						if (player.getInventory().getItem(i) != null && getItem(i) != null) {
							ItemStack currentItem = player.getInventory().getItem(i);
							ItemStack shouldBe = getItem(i);

							if (currentItem.equals(shouldBe)) {
								player.getInventory().setItem(i, null);
							}
						}
					}
				}
				// Books and config are re-read, and the recipes re-added, before setItems hands
				// out the new definitions.
				File f = new File(getDataFolder(), "books.yml");
				books = YamlConfiguration.loadConfiguration(f);
				this.reloadConfig();
				addRecipes();

				for (String name : playerList) {
					Player player = Bukkit.getPlayer(name);
					final String world = player.getWorld().getName();
					setItems(player, world);
				}

				sender.sendMessage("Config reloaded!");
				return true;

			} else if (args.length == 1 && args[0].equals("help")) {
				throwError(sender);

			} else if (args.length == 1 && args[0].equals("info")) {

				sender.sendMessage("--Slot Lock--");
				sender.sendMessage("Version 1.6");

			} else {
				sender.sendMessage("§cWrong arguments!");
				throwError(sender);

			}
		}
		return true;
	}

	/**
	 * Sends the one-line usage text; the help subcommand and both wrong-argument paths use it.
	 */
	public void throwError(CommandSender sender) {
		sender.sendMessage("Usage: /sl reload");
	}
}
