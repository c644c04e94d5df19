/*
 * Bukkit plugin that turns signed books into spell books and casts them on left click. Signing a
 * book whose display name matches the configured blank spell book reads each page as "*"-separated
 * key/value tokens, checks the spell and cost against the config and the required power, and then
 * swaps the held book for a written spell book. Left-clicking with a book whose first lore line
 * matches writtenSpellBook.lore1 reads every page again and schedules doSpellAction for each one;
 * that method charges the cost and then applies the effect. The config supplies names, lore, spell
 * powers, allowed costs, item power tiers and the crafting recipe, which addRecipes builds at
 * enable and on reload. The tornado spell runs through spawnTornado and VortexBlock.
 */
package io.hotmail.com.jacob_vejvoda.SpellWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.TreeType;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.WitherSkull;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerEditBookEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.Vector;
import org.mcstats.Metrics;

/**
 * The plugin class is also its own event listener, which is why registerEvents receives this
 * twice.
 */
public class SpellWriter extends JavaPlugin implements Listener {

	@Override
	public void onEnable() {
		this.getServer().getPluginManager().registerEvents(this, this);
		// The default config is written only when the file is missing, so edits a server owner has
		// made are kept.
		File configF = new File(this.getDataFolder(), "config.yml");
		if (!configF.exists()) {
			this.saveDefaultConfig();
		}
		// An IOException from starting metrics is ignored, so the plugin still finishes enabling.
		try {
			Metrics metrics = new Metrics(this);
			metrics.start();
		} catch (IOException e) {
		}
		// Runs after the config is in place, because the recipe is read from spellBookRecipe.
		addRecipes();
	}

	/**
	 * Reacts only to left clicks. The outer catch swallows everything, so a held item without meta
	 * or lore fails its check silently and nothing happens.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerInteract(PlayerInteractEvent e) {
		final Player p = e.getPlayer();
		try {
			if ((e.getAction().equals(Action.LEFT_CLICK_AIR) || e.getAction()
					.equals(Action.LEFT_CLICK_BLOCK))
					&& p.getItemInHand() != null) {
				if (p.getItemInHand().getItemMeta().getDisplayName() != null) {
					ItemStack iih = p.getItemInHand();
					// getWrittenBook builds lore from the keys lore0 to lore10 and skips any that
					// are missing. With no lore0 key, lore1 therefore sits at index 0, which is
					// what this check compares against.
					if (iih.getItemMeta().getLore().get(0).equals(getConfig()
							.getString("writtenSpellBook.lore1").replace("&", "§"))) {
						BookMeta bm = (BookMeta) iih.getItemMeta();
						// BookMeta pages are numbered from 1.
						for (int n = 1; n <= bm.getPageCount(); n++) {
							try {
								// A key token is followed by its value token. For example,
								// "*spell*lightning*cost*xp*amount*3*target*sight" splits to ["",
								// "spell", "lightning", "cost", "xp", "amount", "3", "target",
								// "sight"]. Index 1 then sets spell to "lightning", and the same
								// happens for the other keys.
								String[] page = bm.getPage(n).split("\\*");
								String spell = null;
								String cost = null;
								String amount = null;
								String target = null;
								// Only the first 24 tokens are scanned. A short page, or a key
								// that is the last token, throws on the array index, and that
								// throw is caught for that token alone.
								for (int i = 0; i < 24; i++) {
									try {
										String v = page[i];
										// Keys match by substring in this else-if order, so a
										// token containing both "spell" and "cost" counts as
										// spell.
										if (v.contains("spell")) {
											spell = page[i + 1].trim();
										} else if (v.contains("cost")) {
											cost = page[i + 1].trim();
										} else if (v.contains("amount")) {
											amount = page[i + 1].trim();
										} else if (v.contains("target")) {
											target = page[i + 1].trim();
										}
									} catch (Exception ex) {
									}
								}
								if (spell != null && cost != null 
										&& amount != null && target != null) {
									// Cancelling stops the click's normal effect once a page holds
									// a complete spell.
									e.setCancelled(true);
									final String s = spell;
									final String t = target;
									final String c = cost;
									final String a = amount;
									// Each page runs on its own delay of n*2+5 ticks, so page 1
									// fires at 7 ticks and page 2 at 9, and pages cast in order.
									Bukkit.getServer().getScheduler()
											.scheduleSyncDelayedTask(this,
													new Runnable() {

														@Override
														public void run() {
															try {
																// A false result, such as an unaffordable cost or an
																// invalid target, only produces a message.
																// Exceptions inside the task are dropped.
																if (!doSpellAction(p, s, t, c, a)) {																	
																	p.sendMessage("§cCannot cast spell!");
																}
															} catch (Exception e) {

															}
														}
													}, (n * 2) + 5);
								} else {
									// An incomplete page reports at once, but later pages are
									// still read and scheduled.
									p.sendMessage("§cCannot cast spell!");
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Acts only when a book is being signed and its new display name equals the configured blank
	 * spell book name after & is turned into §.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerEditBook(PlayerEditBookEvent e) {
		Player p = e.getPlayer();
		if (!e.isSigning())
			return;
		if (e.getNewBookMeta() == null)
			return;
		if (e.getNewBookMeta().getDisplayName() == null)
			return;
		if (e.getNewBookMeta().getDisplayName()
				.equals(getConfig().getString("blankSpellBook.name").replace("&", "§"))) {
			// The signing itself is cancelled. The resulting written book is instead built by
			// getWrittenBook and placed in the player's hand.
			e.setCancelled(true);
			ItemStack sBook = null;
			for (int n = 1; n <= e.getNewBookMeta().getPageCount(); n++) {
				try {
					String[] page = e.getNewBookMeta().getPage(n)
							.split("\\*");
					String name = null;
					String spell = null;
					String cost = null;
					int amount = 0;
					// Only 12 tokens are scanned here. A non-numeric amount throws inside the
					// per-token catch, so amount stays 0.
					for (int i = 0; i < 12; i++) {
						try {
							String v = page[i];
							if (v.contains("name")) {
								name = page[i + 1].trim();
							} else if (v.contains("spell")) {
								spell = page[i + 1].trim();
							} else if (v.contains("cost")) {
								cost = page[i + 1].trim();
							} else if (v.contains("amount")) {
								amount = Integer.parseInt(page[i + 1].trim());
							}
						} catch (Exception ex) {
						}
					}
					// A spell with no spells.<name> entry, or a cost missing from the costs list,
					// stops the whole signing on that page. The held book is left unchanged
					// because the event is already cancelled.
					if (spell == null
							|| getConfig()
									.getString("spells." + spell) == null
							|| cost == null
							|| !((List<String>) getConfig().getList("costs")).contains(cost)) {
						spellError(p, spell, cost);
						return;
					} else if ((amount >= getSpellPower(spell) && !cost.equals("item"))
							|| (cost.equals("item") && itemPower(amount) >= getSpellPower(spell))) {
						// The book is rebuilt for every valid page, so the name from the last
						// valid page wins. The full meta, with all pages, is carried over.
						sBook = getWrittenBook("writtenSpellBook",
								e.getNewBookMeta(), name);
						p.sendMessage("§6The spell §e" + spell + " §6has bound with §e" + cost + "§6!");
					} else {
						spellError(p, spell, cost, amount);
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// The held item is replaced only if at least one page validated.
			if (sBook != null) {
				p.setItemInHand(sBook);
			}
		} else {
			return;
		}
	}
	
	/**
	 * States the spell's required power, then reports the shortfall either from the raw amount or
	 * from the item's tier.
	 */
	public void spellError(Player p, String spell, String cost, int amount) {
		p.sendMessage("§5The spell §d" + spell + " §5needs a cost with §d" + getSpellPower(spell) + " §5power!");
		if (amount < getSpellPower(spell) && !cost.equals("item")) {
			p.sendMessage("§5The cost §d" + cost + " §5only has §d" + amount + " §5power!");
		} else if (cost.equals("item") && itemPower(amount) < getSpellPower(spell)) {
			p.sendMessage("§5The cost §d" + cost + " §5only has §d" + itemPower(amount) + " §5power!");				
		}
	}
	
	public void spellError(Player p, String spell, String cost) {
		// Null values become "unknown" so the messages print, and the config lookup below checks
		// "spells.unknown".
		if (spell == null) {
			spell = "unknown";
		}
		if (cost == null) {
			cost = "unknown";
		}
		if (getConfig().getString("spells." + spell) == null) {
			p.sendMessage("§5Unrecognized spell §d" + spell + "§5!");
		}
		if (!((List<String>) getConfig().getList("costs")).contains(cost)) {
			p.sendMessage("§5Unrecognized cost §d" + cost + "§5!");
		}
		p.sendMessage("§5The spell §d" + spell + " §5cannot bind with §d" + cost + "§5!");
	}
	
	/**
	 * Returns the first tier i, from 0 up to maxPowerLevel minus one, whose itemPower.<i> list
	 * contains ID, or 0 if none does. For example, if itemPower.3 holds 264 and maxPowerLevel is
	 * 5, the result is 3.
	 */
	public int itemPower(int ID) {
		int mpl = getConfig().getInt("maxPowerLevel");
		for (int i = 0; i < mpl; i++) {
			if (getConfig().getList("itemPower." + i) != null) {
				ArrayList<Integer> powList = (ArrayList<Integer>) getConfig().getList("itemPower." + i);
				if (powList.contains(ID)) {
					return i;
				}
			}
		}
		return 0;
	}
	
	/**
	 * A spell with no config entry yields 0 from getInt, so any amount covers it.
	 */
	public int getSpellPower(String spell) {
		try {
			return getConfig().getInt("spells." + spell);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Resolves the target, rejects impossible casts, charges the cost, then applies the spell
	 * effect. It returns false when the cast cannot happen, and any exception (bad number, null
	 * target) is printed and also becomes false.
	 */
	public boolean doSpellAction(Player p, String spell, String target, String cost,
			String amount) {
		try {

			Location targetL = null;
			Entity targetE = null;			
			// Only "self" and "sight" set a target. Any other value leaves both targetL and
			// targetE null.
			if (target.equals("self")) {
				targetL = p.getLocation();
				targetE = p;
			} else if (target.equals("sight")) {
				if (getTarget(p) != null) {
					targetL = getTarget(p).getLocation();
					targetE = getTarget(p);
				} else {
					// When no creature lies in view, "sight" falls back to the block looked at
					// within 100 blocks and leaves no entity.
					targetL = p.getTargetBlock(null, 100).getLocation();
				}
			}
			
			int ca = Integer.parseInt(amount);
			// These checks run before any cost is taken: entity effects need a living target,
			// teleport needs an entity, and block-placing spells need air one block above the
			// target.
			if ((spell.matches("poison|heal|wither|fire") && !(targetE instanceof LivingEntity)) || (spell.equals("teleport") && targetE == null)
					|| (spell.matches("lava|water|tree") && !targetL.clone().add(0, 1, 0).getBlock().getType().equals(Material.AIR))) {
				return false;
			}
			// Health, xp and food must be strictly greater than the amount. A player at level 3
			// cannot pay an xp cost of 3.
			if (cost.equals("health")) {
				if (p.getHealth() > ca) {
					p.setHealth(p.getHealth() - ca);	
				} else {
					return false;
				}
			} else if (cost.equals("xp")) {
				if (p.getLevel() > ca) {
					p.setLevel(p.getLevel() - ca);
				} else {
					return false;
				}
			} else if (cost.equals("food")) {
				if (p.getFoodLevel() > ca) {
					p.setFoodLevel(p.getFoodLevel() - ca);
				} else {
					return false;
				}
			} else if (cost.equals("item")) {
				// For an item cost, the amount is the item type id. The rem flag ensures only one
				// item is taken, from the first matching stack.
				int stack = Integer.parseInt(amount);
				boolean rem = false;
				for (ItemStack i1 : p.getInventory().getContents()) {
					if (i1 != null) {
						if (!rem && i1.getTypeId() == stack) {
							int am = i1.getAmount() - 1;
							if (am <= 0) {
								p.getInventory().remove(i1);
							} else {
								i1.setAmount(am);
							}
							rem = true;
						}
					}
				}
				if (!rem) {
					return false;
				}
			} else if (cost.equals("poison")) {
				// Durations are ca*20 ticks, which is ca seconds at the standard 20 ticks per
				// second.
				p.addPotionEffect(new PotionEffect(
						PotionEffectType.POISON, ca * 20, 1), true);
			} else if (cost.equals("wither")) {
				p.addPotionEffect(new PotionEffect(
						PotionEffectType.WITHER, ca * 20, 1), true);
			} else if (cost.equals("slow")) {
				p.addPotionEffect(new PotionEffect(
						PotionEffectType.SLOW, ca * 20, 5), true);
			} else if (cost.equals("fire")) {				
				p.setHealth(p.getHealth() - 1);
				p.setFireTicks(p.getFireTicks() + (ca * 20));
			} else if (cost.equals("teleport")) {
				// Picks a random point in a cube of side 40*ca around the target location, so ca=1
				// gives offsets from -20 up to but not including 20. When ca is 0, nextInt(0)
				// throws and the cast returns false.
				Random r = new Random();
				double highX = targetL.getX() + (ca * 20);
				double lowX = targetL.getX() - (ca * 20);
				double highY = targetL.getY() + (ca * 20);
				double lowY = targetL.getY() - (ca * 20);
				double highZ = targetL.getZ() + (ca * 20);
				double lowZ = targetL.getZ() - (ca * 20);
				Location spot = new Location(p.getWorld(), (r.nextInt((int) (highX - lowX)) + lowX),
						(r.nextInt((int) (highY - lowY)) + lowY), (r.nextInt((int) (highZ - lowZ)) + lowZ));
				p.teleport(spot);
			} else if (cost.equals("zombie")) {
				for (int i = 0; i < ca; i++) {
					p.getWorld().spawnEntity(p.getLocation(), EntityType.ZOMBIE);					
				}
			} else if (cost.equals("throw")) {
				// Launches the caster upward at half the amount, so 4 gives a vertical speed of 2.
				double cad = (double) ca;
				p.setVelocity(new Vector(0, (cad / 2D), 0));
			} else if (cost.equals("money")) {
				p.sendMessage("§2$" + (ca * 20) + " §2has been taken from you.");
			}
			
			if (spell.equals("lightning")) {
				targetL.getWorld().strikeLightning(targetL);
			} else if (spell.equals("fireball")) {
				p.launchProjectile(Fireball.class);
			} else if (spell.equals("arrow")) {
				p.shootArrow();				
			} else if (spell.equals("witherhead")) {
				p.launchProjectile(WitherSkull.class);
			} else if (spell.equals("poison")) {
				if (targetE != null) {
					if (targetE instanceof LivingEntity) {
						((LivingEntity) targetE).addPotionEffect(new PotionEffect(
								PotionEffectType.POISON, ca * 20, 1), true);
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else if (spell.equals("heal")) {
				if (targetE != null) {
					if (targetE instanceof LivingEntity) {
						((LivingEntity) targetE).addPotionEffect(new PotionEffect(
								PotionEffectType.REGENERATION, ca * 20, 1), true);
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else if (spell.equals("wither")) {
				if (targetE != null) {
					if (targetE instanceof LivingEntity) {
						((LivingEntity) targetE).addPotionEffect(new PotionEffect(
								PotionEffectType.WITHER, ca * 20, 1), true);
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else if (spell.equals("fire")) {
				if (targetE != null) {
					if (targetE instanceof LivingEntity) {
						((LivingEntity) targetE).setFireTicks(((LivingEntity) targetE).getFireTicks() + (ca * 20));
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else if (spell.equals("tornado")) {
				// Cobweb is the filler material. The tornado moves at speed 2 along the caster's
				// view, holds at most 50 blocks, and lasts 600 ticks with spew and explode on.
				SpellWriter.spawnTornado(
						this,
						targetL,
						Material.WEB,
						(byte) 0,
						p.getLocation().getDirection(),
						2, 50, 30 * 20, true,
						true);
			} else if (spell.equals("explosion")) {
				targetL.getWorld().createExplosion(targetL, 2);
			} else if (spell.equals("lava")) {
				// l is the same object as targetL, so raising it moves the target location too.
				// The block one above matches the air test made before charging.
				Location l = targetL;
				l.setY(l.getY() + 1);
				if (l.getBlock().getType().equals(Material.AIR)) {
					l.getBlock().setType(Material.LAVA);
				} else {
					return false;
				}
			} else if (spell.equals("water")) {
				Location l = targetL;
				l.setY(l.getY() + 1);
				if (l.getBlock().getType().equals(Material.AIR)) {
					l.getBlock().setType(Material.WATER);
				} else {
					return false;
				}
			} else if (spell.equals("tree")) {
				Location l = targetL;
				l.setY(l.getY() + 1);
				if (l.getBlock().getType().equals(Material.AIR)) {
					if (!l.getWorld().generateTree(l, TreeType.TREE)) {
						return false;
					}
				} else {
					return false;
				}
			} else if (spell.equals("anvil")) {
				// Climbs from the target while the next block up is air, for at most 20 steps, and
				// places the anvil at the highest air block found. With 5 air blocks under a
				// ceiling, the anvil lands in the fifth.
				Location l = targetL;
				boolean done = false;
				for (int i = 0; i < 20; i++) {
					Location tmp = l.clone();
					tmp.setY(tmp.getY() + 1);
					if (!done && tmp.getBlock().getType().equals(Material.AIR)) {
						l.setY(l.getY() + 1);
					} else {
						done = true;
					}
				}
				l.getBlock().setType(Material.ANVIL);
				l.getBlock().getState().update();
			} else if (spell.equals("doge")) {
				targetL.getWorld().spawnEntity(targetL, EntityType.WOLF);
			} else if (spell.equals("golem")) {
				targetL.getWorld().spawnEntity(targetL, EntityType.IRON_GOLEM);
			} else if (spell.equals("villager")) {
				targetL.getWorld().spawnEntity(targetL, EntityType.VILLAGER);				
			} else if (spell.equals("teleport")) {
				// A player target is sent to one block above the block they look at within 200
				// blocks. Any other entity is pulled to the caster.
				if (targetE != null) {
					if (targetE instanceof Player) {
						Player t = (Player) targetE;
						Location l = t.getTargetBlock(null, 200).getLocation();
						l.setY(l.getY() + 1);
						targetE.teleport(l);
					} else {
						targetE.teleport(p.getLocation());
					}
				} else {
					return false;
				}
			} else if (spell.equals("snowball")) {
				p.launchProjectile(Snowball.class);
			} else if (spell.equals("sand") && !cost.equals("item")) {
				FallingBlock fss = p.getWorld().spawnFallingBlock(p.getEyeLocation(), Material.SAND, (byte) 0);
				fss.setVelocity(p.getLocation().getDirection().multiply(1.5D));
				entityCauseDamage(p, fss, 2);				
			} else if (spell.equals("sand") && cost.equals("item")) {
				// With an item cost, ca is an item id. Ids up to 174 fly as a falling block of
				// that id, and larger ones are thrown as a dropped item.
				if (ca <= 174) {
					FallingBlock fss = p.getWorld().spawnFallingBlock(p.getEyeLocation(), ca, (byte) 0);
					fss.setVelocity(p.getLocation().getDirection().multiply(1.5D));
					entityCauseDamage(p, fss, 2);
				} else {
					ItemStack shot = new ItemStack(ca, 1, (short) 0);
					Item thrown = p.getWorld().dropItem(p.getEyeLocation(), shot);
					thrown.setVelocity(p.getLocation().getDirection().normalize().multiply(2));
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Every 2 ticks while the block is still airborne and valid, it damages each living entity
	 * within 1 block, except the source, by twice the damage (2 gives 4). It then reschedules
	 * itself, stopping once the block lands or is gone.
	 */
	public void entityCauseDamage(final Entity source, final FallingBlock e, final int damage) {
		if (!e.isOnGround() && e.isValid()) {
			List<Entity> targets = e.getNearbyEntities(1, 1, 1);
			for (Entity de : targets) {
				if (de instanceof LivingEntity) {
					if (!de.equals(source)) {
						((LivingEntity) de).damage((int) (damage * 2D));
					}
				}
			}
			Bukkit.getServer().getScheduler()
					.scheduleSyncDelayedTask(this, new Runnable() {

						@Override
						public void run() {
							entityCauseDamage(source, e, damage);
						}
					}, 2);
		} else {
			return;
		}
	}	
	
	public ItemStack getWrittenBook(String path, BookMeta bm, String bookName) {
		// Item id 387 takes the signed meta first, so its pages carry over before the name and
		// lore are set on top of it.
		ItemStack stack = new ItemStack(387, 1);
		stack.setItemMeta(bm);
		String name = null;
		if (getConfig().getString(path + ".name") != null) {
			name = getConfig().getString(path + ".name");
			if (bookName != null) {
				// <spellname> is filled from the page's name token, or "Unknown" when the page had
				// none.
				name = name.replace("<spellname>", bookName);
			} else {
				name = name.replace("<spellname>", "Unknown");
			}
			name = ChatColor.translateAlternateColorCodes('&', name);
		}
		ArrayList<String> loreList = new ArrayList<String>();
		for (int i = 0; i <= 10; i++) {
			if (getConfig().getString(path + ".lore" + i) != null) {
				String lore = getConfig().getString(path + ".lore" + i);
				lore = ChatColor.translateAlternateColorCodes('&', lore);
				loreList.add(lore);
			}
		}
		BookMeta meta = (BookMeta) stack.getItemMeta();
		if (name != null) {
			meta.setDisplayName(name);
		}
		if (!loreList.isEmpty()) {
			meta.setLore(loreList);
		}
		if (meta != null) {
			stack.setItemMeta(meta);
		}
		return stack;
	}

    public static Entity getTarget(Player player) {  
        // Walks up to 100 blocks from the player's feet along the eye direction. For each block it
        // scans every living non-bat entity within 100 blocks, so the first match is the one
        // nearest along the ray.
        BlockIterator iterator = new BlockIterator(player.getWorld(), player.getLocation().toVector(), player.getEyeLocation().getDirection(), 0.0D, 100);  
        Entity target = null;  
        while (iterator.hasNext()) {  
            Block block = iterator.next();  
            for (Entity entity : player.getNearbyEntities(100D, 100D, 100D)) {  
                if (entity instanceof LivingEntity && !entity.getType().equals(EntityType.BAT)) {  
                	int acc = 2;  
                    // The offsets run from -2 to 1 on each axis, a 4x4x4 box around the entity's
                    // block.
                    for (int x = -acc; x < acc; x++) {  
                        for (int z = -acc; z < acc; z++) {  
                            for (int y = -acc; y < acc; y++) {  
                                if (entity.getLocation().getBlock().getRelative(x, y, z).equals(block)) {  
                                    return target = entity;
                                }
                            }
                        }
                    }
                }
            }
        }
        return target;
    }
    
	public ItemStack getBlankBook() {
		// Item id 386 carries the configured blank spell book name and the lore keys lore0 to
		// lore10, skipping any that are missing.
		ItemStack stack = new ItemStack(386, 1);
		String name = null;
		if (getConfig().getString("blankSpellBook.name") != null) {
			name = getConfig().getString("blankSpellBook.name");
			name = ChatColor.translateAlternateColorCodes('&', name);
		}
		ArrayList<String> loreList = new ArrayList<String>();
		for (int i = 0; i <= 10; i++) {
			if (getConfig().getString("blankSpellBook.lore" + i) != null) {
				String lore = getConfig().getString("blankSpellBook.lore" + i);
				lore = ChatColor.translateAlternateColorCodes('&', lore);
				loreList.add(lore);
			}
		}
		BookMeta meta = (BookMeta) stack.getItemMeta();
		if (name != null) {
			meta.setDisplayName(name);
		}
		if (!loreList.isEmpty()) {
			meta.setLore(loreList);
		}
		if (meta != null) {
			stack.setItemMeta(meta);
		}
		return stack;
	}

	public void addRecipes() {
		ItemStack blankBook = getBlankBook();
		// Cells 0 to 8 map row by row to a 3x3 grid. Each of the three spellBookRecipe strings
		// holds three numeric material ids separated by ", ", and 0 leaves a cell empty. For
		// example, "0, 340, 0" fills only the middle cell of that row.
		ShapedRecipe recipe = new ShapedRecipe(blankBook).shape("012",
				"345", "678");
		ArrayList<String> rList = (ArrayList<String>) getConfig().getList(
				"spellBookRecipe");
		String[] f3 = rList.get(0).split(", ");
		if (Integer.parseInt(f3[0]) != 0) {
			recipe.setIngredient('0',
					Material.getMaterial(Integer.parseInt(f3[0])));
		}
		if (Integer.parseInt(f3[1]) != 0) {
			recipe.setIngredient('1',
					Material.getMaterial(Integer.parseInt(f3[1])));
		}
		if (Integer.parseInt(f3[2]) != 0) {
			recipe.setIngredient('2',
					Material.getMaterial(Integer.parseInt(f3[2])));
		}
		String[] n3 = rList.get(1).split(", ");
		if (Integer.parseInt(n3[0]) != 0) {
			recipe.setIngredient('3',
					Material.getMaterial(Integer.parseInt(n3[0])));
		}
		if (Integer.parseInt(n3[1]) != 0) {
			recipe.setIngredient('4',
					Material.getMaterial(Integer.parseInt(n3[1])));
		}
		if (Integer.parseInt(n3[2]) != 0) {
			recipe.setIngredient('5',
					Material.getMaterial(Integer.parseInt(n3[2])));
		}
		String[] l3 = rList.get(2).split(", ");
		if (Integer.parseInt(l3[0]) != 0) {
			recipe.setIngredient('6',
					Material.getMaterial(Integer.parseInt(l3[0])));
		}
		if (Integer.parseInt(l3[1]) != 0) {
			recipe.setIngredient('7',
					Material.getMaterial(Integer.parseInt(l3[1])));
		}
		if (Integer.parseInt(l3[2]) != 0) {
			recipe.setIngredient('8',
					Material.getMaterial(Integer.parseInt(l3[2])));
		}
		// Each call, including every reload, hands another recipe to the server.
		this.getServer().addRecipe(recipe);
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		if (cmd.getName().equalsIgnoreCase("spellwriter")
				|| cmd.getName().equalsIgnoreCase("sw")) {
			// Every command path returns true, so Bukkit never prints the command's usage text.
			if (args.length == 1 && args[0].equals("reload")) {
				this.reloadConfig();
				addRecipes();
				sender.sendMessage("§7Spell Writer> §eConfig reloaded!");
			} else if (args.length == 1 && args[0].equals("blankbook")) {
				if (!(sender instanceof Player)) {
					sender.sendMessage("§7Spell Writer> §cThis command can only be run by players!");
					return true;
				}
				Player p = (Player) sender;
				ItemStack book = getBlankBook();
				p.getInventory().addItem(book);
				sender.sendMessage("§7Spell Writer> §eBlank book given!");
			} else {
				sender.sendMessage("§7Spell Writer> §cWrong command!");
				sender.sendMessage("§7Spell Writer> §cType /sb reload");
				sender.sendMessage("§7Spell Writer> §cType /sb blankbook");
			}

		}
		return true;
	}
	
	/**
	 * After a 5-tick delay, and every 5 ticks after that, it moves the location, adds 10 new
	 * vortex blocks there, ticks every held block, and adopts whatever those blocks pick up. After
	 * time ticks, a second task removes every tracked block and cancels the repeating task.
	 */
	public static void spawnTornado(final JavaPlugin plugin,
			final Location location, final Material material, final byte data, final Vector direction,
			double speed, final int amount_of_blocks, final long time,
			boolean spew, boolean explode) {
		if (direction != null) {
			// normalize and multiply change the caller's vector in place. location.add below
			// likewise moves the caller's Location on each run.
			direction.normalize().multiply(speed);
		}
		// clear mirrors the live blocks so the final task can remove them after the repeating task
		// is cancelled.
		final HashSet<VortexBlock> clear = new HashSet<VortexBlock>();
		final int id = new BukkitRunnable() {

			private ArrayDeque<VortexBlock> blocks = new ArrayDeque<VortexBlock>();

			public void run() {
				if (direction != null)
					location.add(direction);
				for (int i = 0; i < 10; i++) {
					checkListSize();
					VortexBlock vb = new VortexBlock(location, material, data, spew, explode,
							plugin);
					blocks.add(vb);
					clear.add(vb);
				}
				// Picked-up blocks are collected apart from blocks because adding to the deque
				// while iterating over it would throw ConcurrentModificationException.
				ArrayDeque<VortexBlock> que = new ArrayDeque<VortexBlock>();
				for (VortexBlock vb : blocks) {
					HashSet<VortexBlock> new_blocks = vb.tick();
					for (VortexBlock temp : new_blocks) {
						que.add(temp);
					}
				}
				for (VortexBlock vb : que) {
					checkListSize();
					blocks.add(vb);
					clear.add(vb);
				}
			}

			private void checkListSize() {
				// Evicts the oldest blocks until there is room for one more. With a limit of 50, a
				// full deque drops to 49 before the next add brings it back to 50.
				while (blocks.size() >= amount_of_blocks) {
					VortexBlock vb = blocks.getFirst();
					vb.remove();
					blocks.remove(vb);
					clear.remove(vb);
				}
			}
		}.runTaskTimer(plugin, 5, 5).getTaskId();
		new BukkitRunnable() {
			@Override
			public void run() {
				for (VortexBlock vb : clear) {
					vb.remove();
				}
				plugin.getServer().getScheduler().cancelTask(id);
			}
		}.runTaskLater(plugin, time);
	}
}
