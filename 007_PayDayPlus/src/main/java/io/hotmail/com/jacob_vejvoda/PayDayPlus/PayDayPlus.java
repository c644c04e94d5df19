/*
 * Pays online players money and items on a repeating schedule, per group defined under "groups" in
 * the config. onEnable loads the config, finds a Vault economy and seeds groupTime with each
 * group's countdown in seconds. It then runs payTimer once a second on the main thread; when a
 * countdown reaches zero, payTime rewards every qualifying player, building items with getItem.
 * onCommand edits groups and enabled worlds in the config and keeps groupTime in step; addGroup
 * stores the player's inventory through setItem in the same key layout that getItem reads back.
 */
package io.hotmail.com.jacob_vejvoda.PayDayPlus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.block.banner.Pattern;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.Metrics;

public class PayDayPlus extends JavaPlugin implements Listener {

	/**
	 * Stays null when no Vault economy provider is registered; payTime then skips the deposit but
	 * still sends the message and gives items.
	 */
	public Economy eco;

	/**
	 * Group name to seconds left until its next payout; payTimer decrements every value once a
	 * second, and the keys follow the config groups through reload, addGroup and removeGroup.
	 */
	HashMap<String, Integer> groupTime = new HashMap<String, Integer>();

	@Override
	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);

		if (!new File(getDataFolder(), "config.yml").exists()) {
			saveDefaultConfig();
		}
		try {
			Metrics metrics = new Metrics(this);
			metrics.start();
		} catch (IOException e) {
			// Metrics are optional
		}

		// The result of setupEconomy is ignored. addPayTimers needs the config to hold a "groups"
		// section, because it calls getKeys on that section directly.
		setupEconomy();
		addPayTimers();

		// Starts after 5 ticks and repeats every 20 ticks (about one second), which is why group
		// times in minutes are multiplied by 60 elsewhere.
		Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			public void run() {
				payTimer();
			}
		}, 5L, 20L);

	}

	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager()
				.getRegistration(net.milkbowl.vault.economy.Economy.class);
		if (economyProvider != null) {
			eco = economyProvider.getProvider();
		}
		
		return (eco != null);
	}

	/**
	 * putIfAbsent leaves a group's running countdown alone, so after a reload existing groups keep
	 * their remaining time and only new groups start fresh; for example, time 30 gives 1800
	 * seconds.
	 */
	private void addPayTimers() {
		for (String g : getConfig().getConfigurationSection("groups").getKeys(false)) {
			groupTime.putIfAbsent(g, (getConfig().getInt("groups." + g + ".time") * 60));
		}
	}

	@SuppressWarnings("unchecked")
	private void payTimer() {
		// Loops over a snapshot while writing the new values back into groupTime.
		HashMap<String, Integer> tmp = (HashMap<String, Integer>) groupTime.clone();
		for (Map.Entry<String, Integer> hm : tmp.entrySet()) {
			int time = hm.getValue();
			time--;
			// A value of 1 drops to 0 and fails this test, so the group pays and restarts. With
			// time 1 that is every 60 seconds; with time 0 it restarts at 0, goes to -1 on the
			// next tick and pays every second.
			if (time > 0) {
				groupTime.put(hm.getKey(), time);
			} else {
				groupTime.put(hm.getKey(), getConfig().getInt("groups." + hm.getKey() + ".time") * 60);
				payTime(hm.getKey());
			}
		}
	}

	/**
	 * Only players whose world is listed in enabledWorlds and who hold the group's permission are
	 * rewarded. Each one gets the message, the money and then the items, in that order.
	 */
	public void payTime(String group) {
		for (Player p : getServer().getOnlinePlayers()) {
			if (getConfig().getList("enabledWorlds").contains(p.getWorld().getName())) {
				if (p.hasPermission(getConfig().getString("groups." + group + ".permission"))) {
					int money = getConfig().getInt("groups." + group + ".money");
					// '&' is turned into the section sign before <money> is filled in, so colour
					// codes in the configured message take effect.
					p.sendMessage(getConfig().getString("groups." + group + ".message").replace("&", "§")
							.replace("<money>", money + ""));
					// A missing money key reads as 0, so groups without money only send the
					// message and give items.
					if (!(money == 0) && eco != null) {
						eco.depositPlayer(p.getName(), money);
					}
					// A group with no items section makes getConfigurationSection return null, and
					// the catch turns that into no items. An exception partway through also stops
					// the remaining items for that player.
					try {
						for (String i : getConfig().getConfigurationSection("groups." + group + ".items").getKeys(false)) {
							ItemStack item = getItem("groups." + group + ".items." + i, getConfig());
							if (item != null) {
								p.getInventory().addItem(item);
							}
						}
					} catch (Exception e) {
						// Do nothing, there aren't items
					}
				}
			}

		}
	}

	@SuppressWarnings("deprecation")
	private void setItem(ItemStack s, String path, FileConfiguration fc) {
		if (s != null) {
			fc.set(path + ".item", s.getTypeId());
			fc.set(path + ".amount", s.getAmount());
			fc.set(path + ".durability", s.getDurability());
			if (s.getItemMeta() != null) {
				if (s.getItemMeta().getDisplayName() != null) {
					fc.set(path + ".name", s.getItemMeta().getDisplayName());
				}
				if (s.getItemMeta().getLore() != null) {
					// Lore lines are flat keys lore0, lore1 and so on; getItem reads lore0 to
					// lore10 and any further lines that follow on without a gap.
					for (int l = 0; l < s.getItemMeta().getLore().size(); l++) {
						if (s.getItemMeta().getLore().get(l) != null) {
							fc.set(path + ".lore" + l, s.getItemMeta().getLore().get(l));
						}
					}
				}
			}
			if (s.getEnchantments() != null) {
				for (Map.Entry<Enchantment, Integer> hm : s.getEnchantments().entrySet()) {
					Enchantment e = hm.getKey();
					int level = hm.getValue();
					// Enchantments go into the first free numbered slot from 0 to 12, which
					// matches the slots getItem scans. Once all 13 slots are taken, further
					// enchantments are not written.
					for (int ei = 0; ei < 13; ei++) {
						if (fc.getString(path + ".enchantments." + ei) == null) {
							fc.set(path + ".enchantments." + ei + ".enchantment", e.getName());
							fc.set(path + ".enchantments." + ei + ".level", level);
							break;
						}
					}
				}
			}
			if (s.getType().equals(Material.ENCHANTED_BOOK)) {
				EnchantmentStorageMeta em = (EnchantmentStorageMeta) s.getItemMeta();
				if (em.getStoredEnchants() != null) {
					for (Map.Entry<Enchantment, Integer> hm : em.getStoredEnchants().entrySet()) {
						Enchantment e = hm.getKey();
						int level = hm.getValue();
						// Stored book enchantments share the same slot numbers as normal
						// enchantments, so getItem can tell them apart only by the item type.
						for (int ei = 0; ei < 13; ei++) {
							if (fc.getString(path + ".enchantments." + ei) == null) {
								fc.set(path + ".enchantments." + ei + ".enchantment", e.getName());
								fc.set(path + ".enchantments." + ei + ".level", level);
								break;
							}
						}
					}
				}
			}
			if (s.getType().equals(Material.WRITTEN_BOOK) || s.getType().equals(Material.BOOK_AND_QUILL)) {
				BookMeta meta = (BookMeta) s.getItemMeta();
				if (meta.getAuthor() != null) {
					fc.set(path + ".author", meta.getAuthor());
				}
				if (meta.getTitle() != null) {
					fc.set(path + ".title", meta.getTitle());
				}
				int i = 0;
				if (meta.getPages() != null) {
					for (String p : meta.getPages()) {
						// Pages are keyed 0, 1, 2… in book order; getItem adds them back in the
						// order of the section keys.
						fc.set(path + ".pages." + i, p);
						i++;
					}
				}
			}
			if (s.getType().equals(Material.BANNER)) {
				BannerMeta b = (BannerMeta) s.getItemMeta();
				List<Pattern> patList = b.getPatterns();
				if (!patList.isEmpty()) {
					// The Pattern objects are written as a list of configuration-serializable
					// values, and getItem reads them back with getList.
					fc.set(path + ".patterns", patList);
				}
			}
			if (s.getType().equals(Material.LEATHER_BOOTS) || s.getType().equals(Material.LEATHER_CHESTPLATE)
					|| s.getType().equals(Material.LEATHER_HELMET) || s.getType().equals(Material.LEATHER_LEGGINGS)) {
				LeatherArmorMeta l = (LeatherArmorMeta) s.getItemMeta();
				final Color c = l.getColor();
				// Stored as "r,g,b" text, for example "255,0,0", which getItem splits on commas
				// and parses back into a Color.
				final String color = c.getRed() + "," + c.getGreen() + "," + c.getBlue();
				fc.set(path + ".colour", color);
			}
			// The owner is stored only for skull items with durability 3, the same check getItem
			// uses before it sets an owner.
			if (s.getType().equals(Material.SKULL_ITEM) && s.getDurability() == 3) {
				SkullMeta sm = (SkullMeta) s.getItemMeta();
				fc.set(path + ".owner", sm.getOwner());
			}
		} else {
			System.out.println("Item is null!");
		}

		saveConfig();
	}

	/**
	 * Builds an ItemStack from the keys under path; amount defaults to 1 when absent. Any
	 * exception, such as a bad colour string, is printed and turns into null, which payTime skips.
	 */
	private ItemStack getItem(String path, FileConfiguration fc) {
		try {
			int item = fc.getInt(path + ".item");
			int setAmount = 1;
			if (fc.getString(path + ".amount") != null) {
				setAmount = fc.getInt(path + ".amount");
			}
			final ItemStack stack = new ItemStack(item, setAmount);

			if (fc.getString(path + ".durability") != null) {
				stack.setDurability((short) fc.getInt(path + ".durability"));
			}

			String name = null;
			if (fc.getString(path + ".name") != null) {
				name = fc.getString(path + ".name");
				name = ChatColor.translateAlternateColorCodes('&', name);
			}

			final ArrayList<String> loreList = new ArrayList<String>();
			// Indices 0 to 10 are always checked, so gaps there are allowed. Past 10 the loop goes
			// on only while keys are consecutive; with lore0, lore5, lore11 and lore12, all four
			// are read, and reading stops at lore13.
			for (int i = 0; i <= 10 || fc.getString(path + ".lore" + i) != null; i++) {
				if (fc.getString(path + ".lore" + i) != null) {
					String lore = fc.getString(path + ".lore" + i);
					lore = ChatColor.translateAlternateColorCodes('&', lore);
					loreList.add(lore);
				}
			}
			if (fc.getString(path + ".colour") != null) {
				final String c = fc.getString(path + ".colour");
				final String[] split = c.split(",");
				final Color colour = Color.fromRGB(Integer.parseInt(split[0]), Integer.parseInt(split[1]),
						Integer.parseInt(split[2]));
				// Dyeing happens before the meta is fetched below, so that fetched copy already
				// holds the colour when the name and lore are added and it is set back.
				dye(stack, colour);
			}

			ItemMeta meta = stack.getItemMeta();
			if (name != null) {
				meta.setDisplayName(name);
			}
			if (!loreList.isEmpty()) {
				meta.setLore(loreList);
			}
			if (meta != null) {
				stack.setItemMeta(meta);
			}

			for (int e = 0; e <= 12; e++) {
				if (fc.getString(path + ".enchantments." + e) != null) {

					final String enchantment = fc.getString(path + ".enchantments." + e + ".enchantment");
					final int level = fc.getInt(path + ".enchantments." + e + ".level");
					// Enchanted books keep enchantments as stored enchants in their meta; other
					// items take them directly. Both paths ignore level limits.
					if (stack.getType().equals(Material.ENCHANTED_BOOK)) {
						EnchantmentStorageMeta enchantMeta = (EnchantmentStorageMeta) stack.getItemMeta();
						enchantMeta.addStoredEnchant(Enchantment.getByName(enchantment), level, true);
						stack.setItemMeta(enchantMeta);
					} else {
						stack.addUnsafeEnchantment(Enchantment.getByName(enchantment), level);
					}
				}
			}
			if (stack.getType().equals(Material.WRITTEN_BOOK) || stack.getType().equals(Material.BOOK_AND_QUILL)) {
				final BookMeta bMeta = (BookMeta) stack.getItemMeta();
				if (fc.getString(path + ".author") != null) {
					String author = fc.getString(path + ".author");
					author = ChatColor.translateAlternateColorCodes('&', author);
					bMeta.setAuthor(author);
				}
				if (fc.getString(path + ".title") != null) {
					String title = fc.getString(path + ".title");
					title = ChatColor.translateAlternateColorCodes('&', title);
					bMeta.setTitle(title);
				}
				if (fc.getString(path + ".pages") != null) {
					for (String i : fc.getConfigurationSection(path + ".pages").getKeys(false)) {
						String page = fc.getString(path + ".pages." + i);
						page = ChatColor.translateAlternateColorCodes('&', page);
						bMeta.addPage(page);
					}
				}
				stack.setItemMeta(bMeta);
			}
			if (stack.getType().equals(Material.BANNER)) {
				final BannerMeta b = (BannerMeta) stack.getItemMeta();
				// An empty list is the default, so a banner without saved patterns gets its
				// patterns set to none.
				final List<?> patList = fc.getList(path + ".patterns", new ArrayList<Pattern>());
				b.setPatterns((List<Pattern>) patList);
				stack.setItemMeta(b);
			}
			if (stack.getType().equals(Material.SKULL_ITEM) && stack.getDurability() == 3) {
				final String owner = fc.getString(path + ".owner");
				final SkullMeta sm = (SkullMeta) stack.getItemMeta();
				sm.setOwner(owner);
				stack.setItemMeta(sm);
			}

			return stack;
		} catch (Exception e) {
			System.out.println("Error: " + e);
			System.out.println("Error in item builder: No valid items found!");
			return null;
		}
	}

	/**
	 * When the item's meta is not leather armour meta, the cast fails and the exception is
	 * silently ignored, leaving the item unchanged.
	 */
	public void dye(ItemStack item, Color color) {
		try {
			LeatherArmorMeta meta = (LeatherArmorMeta) item.getItemMeta();
			meta.setColor(color);
			item.setItemMeta(meta);
		} catch (Exception e) {

		}
	}

	/**
	 * Each subcommand checks its name, argument count and, for all but check, the payday.admin
	 * permission. Any mismatch falls through to the help text, as does any exception, such as a
	 * missing args[0] or a non-numeric number.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("paydayplus") || cmd.getName().equals("payday") || cmd.getName().equals("pdp") || cmd.getName().equals("pd")) {
			try {
				if (args[0].equalsIgnoreCase("reload") && sender.hasPermission("payday.admin")) {
					reloadConfig();
					// Drops countdowns for groups no longer in the config; addPayTimers then adds
					// the new ones and leaves surviving ones running.
					groupTime.keySet().retainAll(getConfig().getConfigurationSection("groups").getKeys(false));
					addPayTimers();
					sender.sendMessage("§eReloaded config!");
					return true;
				} else if (args[0].equalsIgnoreCase("addGroup") && args.length >= 6
						&& sender.hasPermission("payday.admin")) {
					if (getConfig().getString("groups." + args[1]) == null) {
						// Arguments are name, minutes, permission, money and message. For "/pd
						// addGroup vip 30 pay.vip 100 Thanks &afor playing" that is time 30, money
						// 100 and the message "Thanks &afor playing".
						final int money = Integer.parseInt(args[4]);
						final int time = Integer.parseInt(args[2]);

						String msg = "";
						for (int i = 5; i < args.length; i++) {
							msg += args[i] + " ";
						}
						msg = msg.trim();

						getConfig().set("groups." + args[1] + ".permission", args[3]);
						getConfig().set("groups." + args[1] + ".message", msg);
						getConfig().set("groups." + args[1] + ".time", time);
						// Money 0 is not written, and reading the missing key later still gives 0.
						if (!(money == 0)) {
							getConfig().set("groups." + args[1] + ".money", money);
						}
						this.saveConfig();
						if (sender instanceof Player) {
							final Player p = ((Player) sender);
							int i = 0;
							// Non-empty slots are numbered consecutively from 0, skipping empty
							// ones. Each setItem call saves the config again.
							for (ItemStack s : p.getInventory()) {
								if (s != null) {
									setItem(s, "groups." + args[1] + ".items." + i, getConfig());
									i++;
								}
							}
						}
						// The countdown starts right away at the full interval, so the first
						// payout comes time minutes after creation.
						groupTime.put(args[1], time * 60);
						sender.sendMessage("§eGroup " + args[1] + " created.");
					} else {
						sender.sendMessage("§cThat group already exists!");
					}
					return true;
				} else if (args[0].equalsIgnoreCase("removeGroup") && args.length == 2
						&& sender.hasPermission("payday.admin")) {
					if (getConfig().getString("groups." + args[1]) != null) {
						getConfig().set("groups." + args[1], null);
						this.saveConfig();
						// Removing the countdown stops payTimer from paying a group whose config
						// section is now gone.
						groupTime.remove(args[1]);
						sender.sendMessage("§eGroup " + args[1] + " removed.");
					} else {
						sender.sendMessage("§cThat group does not exist!");
					}
					return true;
				} else if (args[0].equalsIgnoreCase("list") && sender.hasPermission("payday.admin")) {
					sender.sendMessage("§6List of groups:");
					for (String g : getConfig().getConfigurationSection("groups").getKeys(false)) {
						sender.sendMessage("§e" + g);
					}
					return true;
				} else if (args[0].equalsIgnoreCase("info") && args.length == 2
						&& sender.hasPermission("payday.admin")) {
					if (getConfig().getString("groups." + args[1]) != null) {
						sender.sendMessage("§6§l" + args[1] + "§6§l:");
						sender.sendMessage(
								"§ePermission: §f" + getConfig().getString("groups." + args[1] + ".permission"));
						sender.sendMessage("§eMessage: §f" + getConfig().getString("groups." + args[1] + ".message")
								.replace("&", "§"));
						sender.sendMessage("§eTime: §f" + getConfig().getInt("groups." + args[1] + ".time"));
						sender.sendMessage("§eMoney: §f" + getConfig().getInt("groups." + args[1] + ".money"));
						sender.sendMessage("§eItems: §f"
								+ (getConfig().getConfigurationSection("groups." + args[1] + ".items") == null ? 0
										: getConfig().getConfigurationSection("groups." + args[1] + ".items").getKeys(false)
												.size()));
					} else {
						sender.sendMessage("§cThat group does not exist!");
					}
					return true;
				} else if (args[0].equalsIgnoreCase("check")) {
					// Picks the group with the least time left among those the sender has
					// permission for. The group stays "none" and the time stays 99999 when nothing
					// matches.
					String group = "none";
					int time = 99999;
					for (Map.Entry<String, Integer> hm : groupTime.entrySet()) {
						if (sender.hasPermission(getConfig().getString("groups." + hm.getKey() + ".permission"))) {
							if (hm.getValue() < time) {
								group = hm.getKey();
								time = hm.getValue();
							}
						}
					}
					String t = "seconds";
					// Integer division: 150 seconds shows as 2 minutes, while 59 stays 59 seconds.
					if ((time / 60) > 0) {
						time = time / 60;
						t = "minutes";
					}
					sender.sendMessage(getConfig().getString("payCheckMessage").replace("<time>", time + "")
							.replace("<group>", group).replace("<type>", t).replace("&", "§"));
					return true;
				} else if (args[0].equalsIgnoreCase("enable") && args.length == 2
						&& sender.hasPermission("payday.admin")) {
					ArrayList<String> worlds = new ArrayList<String>();
					if (getConfig().getList("enabledWorlds") != null) {
						// The list object from the config is cast to ArrayList, edited and then
						// set back before saving.
						worlds = (ArrayList<String>) getConfig().getList("enabledWorlds");
					}
					if (!worlds.contains(args[1])) {
						worlds.add(args[1]);
						getConfig().set("enabledWorlds", worlds);
						this.saveConfig();
						sender.sendMessage("§eThe world " + args[1] + " has been enabled!");
					} else {
						sender.sendMessage("§cThat world is already enabled!");
					}
					return true;
				} else if (args[0].equalsIgnoreCase("disable") && args.length == 2
						&& sender.hasPermission("payday.admin")) {
					// Same steps as enable, in reverse: the world is removed from the list and the
					// list is saved back.
					ArrayList<String> worlds = new ArrayList<String>();
					if (getConfig().getList("enabledWorlds") != null) {
						worlds = (ArrayList<String>) getConfig().getList("enabledWorlds");
					}
					if (worlds.contains(args[1])) {
						worlds.remove(args[1]);
						getConfig().set("enabledWorlds", worlds);
						this.saveConfig();
						sender.sendMessage("§eThe world " + args[1] + " has been disabled!");
					} else {
						sender.sendMessage("§cThat world is already disabled!");
					}
					return true;
				}
			} catch (Exception e) {
				// No valid arguments
			}

			// Reached when no subcommand handled the call. Only check is listed for senders
			// without payday.admin.
			sender.sendMessage("§6--- PayDayPlus v"
					+ Bukkit.getServer().getPluginManager().getPlugin("PayDayPlus").getDescription().getVersion()
					+ " ---");
			if (sender.hasPermission("payday.admin")) {
				sender.sendMessage("§e/pd reload");
				sender.sendMessage("§e/pd addGroup <name> <minutes> <perm> <money> <msg>");
				sender.sendMessage("§fIf you're a player and you run addGroup, all the items");
				sender.sendMessage("§fyou have in your inventory will be added to the group's items.");
				sender.sendMessage("§e/pd removeGroup <name>");
				sender.sendMessage("§e/pd list");
				sender.sendMessage("§e/pd info <group>");
				sender.sendMessage("§e/pd enable <world>");
				sender.sendMessage("§e/pd disable <world>");
			}
			sender.sendMessage("§e/pd check");
			return true;
		}
		// Any other command name is reported as handled without output.
		return true;
	}
}
