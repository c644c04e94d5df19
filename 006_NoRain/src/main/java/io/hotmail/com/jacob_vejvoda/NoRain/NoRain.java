/*
 * Keeps storms out of every world whose "rain.<world>" config flag is false. onEnable seeds a
 * false flag for each loaded world when the config has no "rain" entry, then clears any current
 * storms. Weather-change events are cancelled or undone a few ticks later, and any command
 * containing toggledownfall schedules a sweep of all worlds. The rain or norain command writes
 * flags through enableRain and disableRain, which save the config at once, and every check rereads
 * the config.
 */
package io.hotmail.com.jacob_vejvoda.NoRain;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.Metrics;

public class NoRain extends JavaPlugin implements Listener {
	
	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);
		
		File config = new File(this.getDataFolder(), "config.yml");
		if (!config.exists()) {
			// First run
			this.saveDefaultConfig();
		}
		
		try {
		    Metrics metrics = new Metrics(this);
		    metrics.start();
		} catch (IOException e) {
		    // Failed to submit the stats
		}
		
    	// A config with no "rain" entry counts as first setup, so rain starts disabled in each
    	// loaded world. A world loaded later has no key, and getBoolean returns false for it too.
    	if (getConfig().getString("rain") == null) {
    		for (World w: this.getServer().getWorlds()) {
    			this.disableRain(null, w.getName());
    		}
    	}
    	
    	rainCheck();
    }
	
	@SuppressWarnings("unused")
	@EventHandler(priority = EventPriority.HIGH)
	public void onWeatherChange(WeatherChangeEvent e) {
		final World w = e.getWorld();
		
		// Cancels only when the world is not storming, meaning the event would start rain; an
		// event that ends a storm still goes through.
		if (!getConfig().getBoolean("rain." + w.getName())) {
			if (!w.hasStorm()) {
				// Raining not allowed
				e.setCancelled(true);
			}
		}
		
		// Run this task later, once hasStorm() reflects the change
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			@Override
			public void run() {
				try {
					// After 5 ticks, a quarter second, the flag is read again and any storm that
					// began anyway is cleared.
					if (!getConfig().getBoolean("rain." + w.getName())) {
						if (w.hasStorm()) {
							w.setStorm(false);
						}
					}
				} catch(Exception exc) { }
			}
		}, 5L); // Run after x ticks=1/20s
	}
	
	/**
	 * Used after toggledownfall (to stop possible uses)
	 */
	private void rainCheck() {
		// Flags are read fresh on each sweep, so edits loaded with reload apply on the next pass.
		for (World w: this.getServer().getWorlds()) {
			if (!getConfig().getBoolean("rain." + w.getName())) {
				if (w.hasStorm()) {
					w.setStorm(false);
				}
			}
		}
	}
	
	private void enableRain(CommandSender s, String wn) {
		getConfig().set("rain." + wn, true);
		saveConfig();
		
		if (s != null) {
			s.sendMessage("§eRain enabled in world: " + wn);
		} else {
			System.out.println("Rain enabled in world: " + wn);
		}
	}
	
	private void disableRain(CommandSender s, String wn) {
		getConfig().set("rain." + wn, false);
		saveConfig();
		
		if (s != null) {
			s.sendMessage("§eRain disabled in world: " + wn);
		} else {
			System.out.println("Rain disabled in world: " + wn);
		}
		
		World w = this.getServer().getWorld(wn);
		if (w.hasStorm()) {
			w.setStorm(false);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent e) {
		final Player p = e.getPlayer();
		// This is a substring match on the whole message, so any command containing the word
		// counts. The sweep is scheduled even when nothing was cancelled, because it checks every
		// world and not only the player's.
		if (e.getMessage().toLowerCase().contains("toggledownfall")) {
			if (!getConfig().getBoolean("rain." + p.getWorld().getName())) {
				e.setCancelled(true);
				p.sendMessage("§cRain is disabled in this world!");
			}
			
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
				@Override
				public void run() {
					try {
						rainCheck();
					} catch (Exception exc) { }
				}
			}, 20L); // Run after x ticks=1/20s
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onCommandPreprocess(ServerCommandEvent e) {
		// Console commands are not cancelled here; only the delayed sweep, 20 ticks or one second
		// later, undoes the storm.
		if (e.getCommand().toLowerCase().contains("toggledownfall")) {
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
				@Override
				public void run() {
					try {
						rainCheck();
					} catch (Exception exc) { }
				}
			}, 20L); // Run after x ticks=1/20s
		}
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equals("norain") || cmd.getName().equals("rain")) {
			try {
				// With no arguments, args[0] throws, and the catch below turns that into the usage
				// text.
				if (args[0].equals("reload")) {
					reloadConfig();
					sender.sendMessage("§eReloaded config!");
					return true;
				} else if (args[0].equals("enable")) {
					if (args.length == 2) {
						String wName = args[1];
						// "global" applies the change to each loaded world, so a world actually
						// named global cannot be picked by name.
						if (wName.equals("global")) {
							for (World w: this.getServer().getWorlds()) {
								enableRain(sender, w.getName());
							}
							return true;
						}
						
						if (this.getServer().getWorld(wName) != null) {
							enableRain(sender, wName);
							return true;
						} else {
							sender.sendMessage("§cWorld " + wName + " not found!");
							return true;
						}
					} else if (sender instanceof Player) {
						Player p = (Player) sender;
						enableRain(sender, p.getWorld().getName());
						return true;
					} else {
						sender.sendMessage("§cThis command can only be run by a player!");
						return true;
					}
				} else if (args[0].equals("disable")) {
					if (args.length == 2) {
						String wName = args[1];
						if (wName.equals("global")) {
							for (World w: this.getServer().getWorlds()) {
								disableRain(sender, w.getName());
							}
							return true;
						}
						
						if (this.getServer().getWorld(wName) != null) {
							disableRain(sender, wName);
						} else {
							sender.sendMessage("§cWorld " + wName + " not found!");
						}
					} else if (sender instanceof Player) {
						Player p = (Player) sender;
						disableRain(sender, p.getWorld().getName());
					} else {
						sender.sendMessage("§cThis command can only be run by a player!");
					}
					return true;
				}
			} catch (Exception e) { /* Wrong command */ }
			
			sender.sendMessage("§cWrong command!");
			sender.sendMessage("§e/rain reload");
			sender.sendMessage("§e/rain <enable/disable> <optional world/global>");
			return true;
		}
		
		// Commands with other names are also reported as handled.
		return true;
	}

}
