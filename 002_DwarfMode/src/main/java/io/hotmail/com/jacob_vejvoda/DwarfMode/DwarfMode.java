/*
 * Runs a repeating check on each online player that sets them on fire or blinds them when nothing
 * is above them, and adds potion effects for every configured height they are above, reading
 * config on every pass. onEnable writes the default config if it is absent and starts the loop.
 * Each pass reschedules itself 20 ticks later, so 100-tick effects are refreshed before they run
 * out.
 */
package io.hotmail.com.jacob_vejvoda.DwarfMode;

import java.io.File;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class DwarfMode extends JavaPlugin implements Listener {
	@SuppressWarnings("unchecked")
	@Override
	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);
		// Writes the default config only when no file exists, so an edited file is kept.
		if(!new File(getDataFolder(), "config.yml").exists()) {
			this.saveDefaultConfig();
		}
		timer();
	}
	
	private void timer() {
		for(Player p : this.getServer().getOnlinePlayers()) {
			//check if block above player or player itself is in sunlight
			if(p.getWorld().getHighestBlockAt(p.getLocation()).getY() <= p.getLocation().getBlockY()) {
				//if in sunlight process depending on config
				if(this.getConfig().getBoolean("enableSkyFire")) {
					// 100 ticks outlasts the 20-tick interval, so burning continues while the
					// player stays exposed.
					p.setFireTicks(100);
				}
				if(this.getConfig().getBoolean("enableSkyBlindness")) {
					applyEffect(p, new PotionEffect(PotionEffectType.BLINDNESS, 100, 0));
				}
			}
			ArrayList<PotionEffect> pes = new ArrayList<PotionEffect>();
			//process each height level storing effects to be applied
			for(String hlvlString : this.getConfig().getConfigurationSection("heightLevelEffects").getKeys(false)) {
				// Keys of heightLevelEffects must be integers, because a non-numeric key throws
				// here.
				int hlvl = Integer.parseInt(hlvlString);
				//check if player is at height
				if(p.getLocation().getBlockY() > hlvl) {
					//parse effects at height
					for(String fullEffectString : (ArrayList<String>) this.getConfig().getList("heightLevelEffects." + hlvl)) {
						String[] split = fullEffectString.split(":");
						String effect = split[0];
						// Entries look like NAME:strength with a 1-based strength, so SPEED:2
						// becomes amplifier 1 below.
						int strength = Integer.parseInt(split[1]);
						if(PotionEffectType.getByName(effect) == null) {
							continue;
						}
						PotionEffect pe = new PotionEffect(PotionEffectType.getByName(effect), 100, strength - 1);
						pes.add(pe);
					}
				}
			}
			//apply all effects
			if(!pes.isEmpty()) {
				for(PotionEffect pe : pes) {
					applyEffect(p, pe);
				}
			}
		}
		
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {  
		    public void run() {  
		    	timer();
		    }
		}, 20L);
	}
	
	private void applyEffect(Player p, PotionEffect pe) {
		// Removes any existing effect of the same type first, so the new duration and amplifier
		// replace it.
		if(p.hasPotionEffect(pe.getType())) {
			p.removePotionEffect(pe.getType());
		}
		p.addPotionEffect(pe);
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(cmd.getName().equals("dwarfmode") || cmd.getName().equals("dwm")) {
			// A missing first argument throws and falls through to the usage message.
			try {
				if(args[0].equals("reload")) {
					reloadConfig();
					sender.sendMessage("§eReloaded config!");
					return true;
				} else if(args[0].equals("tear")) {
					if(sender instanceof Player) {
						int amount = 1;
						try {
							// A missing or non-numeric amount leaves the default of 1.
							amount = Integer.parseInt(args[1]);
						} catch(Exception e) { }
						Player p = (Player) sender;
						p.getInventory().addItem(new ItemStack(Material.GHAST_TEAR, amount));
						sender.sendMessage("§eTear(s) given!");
					} else {
						sender.sendMessage("§cThis command can only be run by a player!");
					}
					return true;
				}
			} catch(Exception e) { }
			sender.sendMessage("§cWrong command!");
			sender.sendMessage("§e/gg tear <amount>");
			sender.sendMessage("§e/gg reload");
			return true;
		}
		return true;
	}
}
