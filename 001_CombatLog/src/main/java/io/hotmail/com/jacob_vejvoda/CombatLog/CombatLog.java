/*
 * Tracks which players are in combat and punishes those who quit while still in it. Damage events
 * put the victim, and any player who hit them directly or by arrow, snowball or thrown potion,
 * into loggedList with a countdown. Quitting while listed can kill the player and add them to
 * bannedList, and a listed player who joins is kicked one tick later. A self-rescheduling timer
 * lowers both maps once per second. Bans survive restarts: onDisable writes them to config, and
 * reloadBans reads them back and clears those keys.
 */
package io.hotmail.com.jacob_vejvoda.CombatLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class CombatLog extends JavaPlugin implements Listener {
	
	/**
	 * Maps a player name to the seconds of combat left; a player counts as in combat only while
	 * their name is a key here.
	 */
	public HashMap<String, Integer> loggedList = new HashMap<String, Integer>();
	/**
	 * Maps a player name to the seconds of ban left; it is filled from config at enable and
	 * written back at disable.
	 */
	public HashMap<String, Integer> bannedList = new HashMap<String, Integer>();
	
	@Override
	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);
		if(!new File(getDataFolder(), "config.yml").exists()) {
			saveDefaultConfig();
		}
		reloadBans();
		// logTimer runs one pass at once and then schedules itself, so this single call starts the
		// loop for the plugin's lifetime.
		logTimer();
	}
	
	@Override
	public void onDisable() {
		ArrayList<String> bannedPlayerList = new ArrayList<String>();
		
		if(bannedList == null) {
			return;
		}

		for(Map.Entry<String, Integer> l : bannedList.entrySet()){
			try { 
				String pName = l.getKey();
				int time = l.getValue();
				bannedPlayerList.add(pName);
				// Names go into the bannedList list and times into bannedListInfo.<name>, the two
				// keys reloadBans reads back.
				getConfig().set("bannedListInfo." + pName, time); 
			} catch(Exception e) { }
		}

		getConfig().set("bannedList", bannedPlayerList);
		saveConfig();
	}
	
	@EventHandler(priority=EventPriority.HIGH)
	public void onPlayerQuit(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		World world = player.getWorld();
		
		// The quit is handled only if the world's name is listed or the list holds the entry
		// "<all>".
		if((!getConfig().getList("enabledworlds").contains(world.getName())) &&
			(!getConfig().getList("enabledworlds").contains("<all>"))) {
			return;
		}
		if(loggedList == null) {
			return;
		}
		// Only players who are still in combat are punished for quitting.
		if(loggedList.get(player.getName()) == null) {
			return;
		}
		if(getConfig().getBoolean("killOnCombatLog")) {
			player.setHealth(0);
		}
		// A ban time of zero turns banning off; the value counts seconds, so 60 means kicks on
		// join for about one minute.
		if(getConfig().getInt("combatLogBanTime") != 0) {
			int time = getConfig().getInt("combatLogBanTime");
			bannedList.put(player.getName(), time);
		}
		// Removing the entry means a player who rejoins does not start out in combat.
		loggedList.remove(player.getName());
	}	

	@EventHandler(priority=EventPriority.HIGH)
	public void onPlayerJoin(PlayerJoinEvent event) {
		final Player player = event.getPlayer();
		System.out.println("CombatLog> Player " + player.getName() + " joined");
		
		if(bannedList == null) {
			return;
		}
		if(bannedList.containsKey(player.getName())) {
			// This is the time left when the player joins, and it fills the <time> placeholder in
			// the kick message.
			final int time = bannedList.get(player.getName());
			// Kick one tick later so the join has completed
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
				public void run() {
					try {
				       	String kickMSG = getConfig().getString("combatLogMSG");
				    	kickMSG = kickMSG.replace("<time>", time + "");
				    	kickMSG = ChatColor.translateAlternateColorCodes('&', kickMSG);
				    	player.kickPlayer(kickMSG);
					} catch(Exception e) { }
				}
			}, 1L);
		}
	}
	
	@EventHandler(priority=EventPriority.HIGH)
	public void onEntityDamage(EntityDamageByEntityEvent event) {
		if(!(event.getEntity() instanceof Player)) {
			return;
		}
		Player player = (Player) event.getEntity();
		World world = player.getWorld();
		System.out.println("CombatLog> Player " + player.getName() + " damaged");
		if((!getConfig().getList("enabledworlds").contains(world.getName())) &&
				(!getConfig().getList("enabledworlds").contains("<all>"))) {
				return;
		}
		// For each projectile type, the victim and the shooter enter combat only when the shooter
		// is a player.
		if(getConfig().getBoolean("enablePlayerCombat")) {
			if(event.getDamager() instanceof Player) {
				enterCombat(player);
				enterCombat((Player) event.getDamager());
			}
			if(event.getDamager() instanceof Arrow) {
				Arrow a = (Arrow) event.getDamager();
				if(a.getShooter() instanceof Player) {
					enterCombat(player);
					enterCombat((Player) a.getShooter());
				}
			}
			if(event.getDamager() instanceof Snowball) {
				Snowball s = (Snowball) event.getDamager();
				if(s.getShooter() instanceof Player) {
					enterCombat(player);
					enterCombat((Player) s.getShooter());
				}
			}
			if(event.getDamager() instanceof ThrownPotion) {
				ThrownPotion p = (ThrownPotion) event.getDamager();
				if(p.getShooter() instanceof Player) {
					enterCombat(player);
					enterCombat((Player) p.getShooter());
				}
			}
		}
		// With mob combat on, any damaging entity puts the victim into combat, whether or not it
		// is a player.
		if(getConfig().getBoolean("enableMobCombat")) {
			enterCombat(player);
		}
	}

	public void reloadBans() {
		if(getConfig().getList("bannedList") == null) {
			return;
		}
		ArrayList<String> bannedPlayerList = (ArrayList<String>) getConfig().getList("bannedList");

		for(String pName : bannedPlayerList) {
			int time = getConfig().getInt("bannedListInfo." + pName);
			bannedList.put(pName, time);
		}
		// The stored keys are cleared once loaded, because bans now live in memory until onDisable
		// writes them again.
		getConfig().set("bannedList", null);
		getConfig().set("bannedListInfo", null);
		saveConfig();
	}
	
	public void enterCombat(Player p) {
		// The start message is sent only on first entry; further hits just reset the timer to
		// combatTime.
		if(!loggedList.containsKey(p.getName())) {
			String starMSG = getConfig().getString("combatStartMSG");
			starMSG = ChatColor.translateAlternateColorCodes('&', starMSG);
			p.sendMessage(starMSG);
		}
		int time = getConfig().getInt("combatTime");
		loggedList.put(p.getName(), time);
	}
	
	public void leaveCombat(String pName) {
		try {
			// If the player is offline, the exception is caught, so the entry below is still
			// removed.
			Player p = getServer().getPlayer(pName);
           	String stopMSG = getConfig().getString("combatLeaveMSG");
           	stopMSG = ChatColor.translateAlternateColorCodes('&', stopMSG);
			p.sendMessage(stopMSG);
		} catch(Exception e) { }
		loggedList.remove(pName);
	}
	
	public void stopBan(String pName) {
		bannedList.remove(pName);
	}
	
	// Counts down combat and ban times once per second (20 ticks)
	public void logTimer() {
		HashMap<String, Integer> tmpLoggedList;
		
		if(loggedList != null) {
			// The loop works on a copy because leaveCombat removes keys from loggedList, which
			// would break iteration over the live map. For example, a value of 1 becomes 0 and
			// ends combat, while a value of 5 is stored back as 4.
			tmpLoggedList = new HashMap<String, Integer>(loggedList);
	
			for(Map.Entry<String, Integer> l : tmpLoggedList.entrySet()){
				try { 
					String pName = l.getKey();
					int time = l.getValue();
					time -= 1;
					if(time <= 0) {
						leaveCombat(pName);
					}
					else {
						loggedList.put(pName, time);
					}
				} catch(Exception e) { }
			}
		}
		if(bannedList != null) {
			tmpLoggedList = new HashMap<String, Integer>(bannedList);
	
			for(Map.Entry<String, Integer> l : tmpLoggedList.entrySet()){
				try { 
					String pName = l.getKey();
					int time = l.getValue();
					time -= 1;
					if(time <= 0) {
						stopBan(pName);
					}
					else {
						bannedList.put(pName, time);
					}
				} catch(Exception e) { }
			}
		}
		// Scheduling the next pass 20 ticks later gives one decrement per second.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
				logTimer();
			}
		}, 20L);
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(cmd.getName().equalsIgnoreCase("combatlog") || cmd.getName().equalsIgnoreCase("cl")) {
			// Subcommand names are matched case-sensitively and need exactly the stated number of
			// arguments.
			if(args.length == 1 && args[0].equals("reload")) {
				reloadConfig();
				sender.sendMessage("§7Combat Log> §eConfig reloaded!");
				return true;
			}
			else if(args.length == 2 && args[0].equals("removeban")) {
				if((bannedList == null) || (!bannedList.containsKey(args[1]))) {
					sender.sendMessage("§7Combat Log> §cThe player " + args[1] + " §cis has not combat logged!");
					return true;
				} 
				else {
					bannedList.remove(args[1]);
					sender.sendMessage("§7Combat Log> §eYou have pardoned " + args[1] + " §efor their combat log.");
					return true;
				}
			}
			sender.sendMessage("§7Combat Log> §cWrong command!");
			sender.sendMessage("§7Combat Log> §f/cl reload");
			sender.sendMessage("§7Combat Log> §f/cl removeban <player>");
			return true; 
		}
		// The method returns true for every command, so the server never prints its usage text.
		return true;
	}
}
