/*
 * Adds ghosts, which are invisible zombies wearing a skull helmet and a white leather chestplate.
 * They are spawned by /ghost spawn, or by chance when a player right-clicks a block with the named
 * daylight-detector tool from /ghost tool. After spawning, two self-rescheduling tasks drive each
 * ghost until it dies: beGhost every 120 ticks and ghostMove every 2 ticks. The damage listeners
 * treat any zombie with a skull-item helmet as a ghost.
 */
package io.hotmail.com.jacob_vejvoda.GhostBuster;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.WitherSkull;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class GhostBuster extends JavaPlugin implements Listener {
	
	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);
		
		// The bundled default config is copied out only when no config.yml exists yet, so an
		// edited file is never overwritten on startup.
		File configFile = new File(getDataFolder(), "config.yml");
		if(!configFile.exists()) {
			saveDefaultConfig();
		}
		
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onEntityDamaged(EntityDamageEvent e) {
		if(e.getEntity() instanceof Zombie) {
			Zombie z = (Zombie) e.getEntity();
			// The skull helmet is the ghost marker set in spawnGhost, so this cancels fall damage
			// for ghosts only and leaves ordinary zombies alone.
			if(z.getEquipment().getHelmet().getType().equals(Material.SKULL_ITEM) && e.getCause().equals(EntityDamageEvent.DamageCause.FALL)) {
					e.setCancelled(true);
			}
		}
	}
	
	// Ghosts can only be hurt by players holding an item with Smite
	@EventHandler(priority = EventPriority.HIGH)
	public void onEntityDamaged(EntityDamageByEntityEvent e) {
		try {
			if(e.getDamager() instanceof Player) {
				Player p = (Player) e.getDamager();
				if(e.getEntity() instanceof Zombie) {
					Zombie z = (Zombie) e.getEntity();
					if(z.getEquipment().getHelmet().getType().equals(Material.SKULL_ITEM)) {
						boolean hasUndead = false;
						if(p.getItemInHand() != null) {
							for(Enchantment en : p.getItemInHand().getEnchantments().keySet()) {
								// Enchantments are matched by name, so Smite at any level counts.
								if(en.getName().equals(Enchantment.DAMAGE_UNDEAD.getName())) {
									hasUndead = true;
									break;
								}
							}
						}
						if(hasUndead == false)
							e.setCancelled(true);
					}
				}
			}
		}catch(Exception ex) {}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerInteract(PlayerInteractEvent e) {
		Player p = e.getPlayer();
		if(p.getItemInHand().getType().equals(Material.DAYLIGHT_DETECTOR) && p.getItemInHand().getItemMeta() != null) {
			if(p.getItemInHand().getItemMeta().getDisplayName() != null) {
				if(e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
					// The display name must match exactly, colour code included, the name set by
					// the tool command; a renamed detector is ignored.
					if(p.getItemInHand().getItemMeta().getDisplayName().equals("§7Ghost Buster Tool")) {
						// Cancelling stops the detector from being placed, and updateInventory
						// resyncs the client's view of the held item.
						e.setCancelled(true);
						p.updateInventory();
						int min = 1;
						int max = 50;
						// nextInt(50) + 1 gives 1 to 50. The bands don't overlap: 45 to 50 (6
						// values, 12%) is low, 1 to 3 (6%) is high, exactly 25 (2%) spawns a
						// ghost, and the other 40 values find nothing.
						int rn = new Random().nextInt((max - min) + 1) + min;
						if(rn >= 45) {
							p.sendMessage("§7Low levels of ghostliness found.");
							// Durations are in ticks, so 100 is 5 seconds at 20 ticks per second.
							p.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 100, 5));
							p.getWorld().playSound(p.getLocation(), Sound.AMBIENCE_CAVE, 5, 1);
						}else if(rn <= 3) {
							p.sendMessage("§7High levels of ghostliness found!");
							p.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 240, 5));
							p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 80, 2));
							p.getWorld().playSound(p.getLocation(), Sound.AMBIENCE_CAVE, 5, 1);
							p.getWorld().playSound(p.getLocation(), Sound.BLAZE_BREATH, 5, 1);
						}else if(rn == 25) {
							p.sendMessage("§7You have discoverd a ghost!");
							p.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 440, 5));
							p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 120, 2));
							p.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 80, 2));
							p.getWorld().playSound(p.getLocation(), Sound.AMBIENCE_CAVE, 5, 1);
							p.getWorld().playSound(p.getLocation(), Sound.BLAZE_BREATH, 5, 1);
							p.getWorld().playSound(p.getLocation(), Sound.GHAST_MOAN, 5, 1);
							Location l = p.getLocation();
							// The ghost spawns one block above the player's feet.
							l.setY(l.getY() + 1);
							spawnGhost(l);
						}else {
							p.sendMessage("§7Nothing ghostly here whatsoever.");
						}
					}
				}
			}
		}
	}
	
	public void spawnGhost(Location l) {
		Zombie g = (Zombie) l.getWorld().spawnCreature(l, EntityType.ZOMBIE);
		// 199999980 ticks is about 115 days, so the invisibility lasts for all practical purposes.
		g.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 199999980, 1));
		g.setCanPickupItems(true);
		g.getEquipment().setHelmet(new ItemStack(Material.SKULL_ITEM, 1));
		ItemStack chest = new ItemStack(Material.LEATHER_CHESTPLATE, 1);
		dye(chest, Color.WHITE);
		g.getEquipment().setChestplate(chest);
		g.getEquipment().setHelmetDropChance(15);
		g.getEquipment().setChestplateDropChance(0);
		int min = 1;
		int max = 5;
		// A 1-in-5 roll gives the ghost a stone hoe, which lets beGhost fire wither skulls.
		int rn = new Random().nextInt((max - min) + 1) + min;
		if(rn == 1) {
			g.getEquipment().setItemInHand(new ItemStack(Material.STONE_HOE, 1));
			g.getEquipment().setItemInHandDropChance(0);
		}
		// Both loops start here and keep themselves going through the scheduler.
		beGhost(g);
		ghostMove(g);
	}
	
	public void beGhost(final Zombie g) {
		if(g.isDead()) {
			return;
		}
		int min = 1;
		int max = 5;
		// The checks below are not exclusive. For example, rn 1 plays all three sounds, 2 plays
		// breath and moan, and 3 plays moan only. 4 blinds every player within 6 blocks, and 5
		// fires a skull only if the ghost holds the hoe.
		int rn = new Random().nextInt((max - min) + 1) + min;
		if(rn == 1) {
			g.getWorld().playSound(g.getLocation(), Sound.AMBIENCE_CAVE, 5, 1);
		}
		if(rn <= 2) {
			g.getWorld().playSound(g.getLocation(), Sound.BLAZE_BREATH, 5, 1);
		}
		if(rn <= 3) {
			g.getWorld().playSound(g.getLocation(), Sound.GHAST_MOAN, 5, 1);
		}
		if(rn == 4) {
			for(Entity e : g.getNearbyEntities(6, 6, 6)) {
				if(e instanceof Player) {
					((Player) e).addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 120, 2));
				}
			}
		}
		if(rn == 5) {
			if(g.getEquipment().getItemInHand() != null) {
				if(g.getEquipment().getItemInHand().getType().equals(Material.STONE_HOE)) {
					g.launchProjectile(WitherSkull.class);
				}
			}
		}
		// Reschedules itself 120 ticks (6 seconds) later. The isDead check at the top ends the
		// chain, because a dead ghost schedules nothing further.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
				try{
					beGhost(g);
				}catch(Exception e) {}
			}
		}, 120);
	}
	
	public void ghostMove(final Entity g) {
		if(g.isDead()) {
			return;
		}
		// The ghost's facing direction is scaled to 0.3 and set as its velocity every 2 ticks, so
		// it drifts the way it looks.
		Vector v = g.getLocation().getDirection().multiply(0.3);
		g.setVelocity(v);
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
				try{
				ghostMove(g);
				}catch(Exception e) {}
			}
		}, 2);
	}
	
	public void dye(ItemStack item, Color color){
		try
        {
            // A non-leather item makes this cast throw; the exception is swallowed and the item
            // stays unchanged.
            LeatherArmorMeta meta = (LeatherArmorMeta)item.getItemMeta();
            meta.setColor(color);
            item.setItemMeta(meta);
        }
        catch(Exception ex){}
    }
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(cmd.getName().equals("ghost") || cmd.getName().equals("gb")) {
			try{
				// With no arguments, args[0] throws, the exception is printed, and the usage lines
				// below are sent.
				if(args[0].equals("reload")) {
					reloadConfig();
					sender.sendMessage("§eReloaded config!");
					return true;
				}
				if(args[0].equals("tool")) {
					if(sender instanceof Player) {
						Player p = (Player) sender;
						ItemStack tool = new ItemStack(Material.DAYLIGHT_DETECTOR, 1);
						ItemMeta m = tool.getItemMeta();
						m.setDisplayName("§7Ghost Buster Tool");
						ArrayList<String> ll = new ArrayList<String>();
						ll.add("§8Right-click to inspect block");
						m.setLore(ll);
						tool.setItemMeta(m);
						p.getInventory().addItem(tool);
						sender.sendMessage("§eTool given!");
						return true;
					}else {
						sender.sendMessage("§cThis command can only be run by a player!");
						return true;
					}
				}
				if(args[0].equals("spawn")) {
					if(sender instanceof Player) {
						Player p = (Player) sender;
						// A null transparent set treats only air as see-through, and the search
						// reaches at most 100 blocks. The ghost appears on top of the targeted
						// block.
						Location l = p.getTargetBlock(null, 100).getLocation();
						l.setY(l.getY() + 1.0);
						spawnGhost(l);
					}else {
						sender.sendMessage("§cThis command can only be run by a player!");
					}
					return true;
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			sender.sendMessage("§cWrong command!");
			sender.sendMessage("§e/ghost tool");
			sender.sendMessage("§e/ghost reload");
			sender.sendMessage("§e/ghost spawn");
			return true;
		}
		// Returning true for other commands means Bukkit never shows their usage text.
		return true;
	}
}
