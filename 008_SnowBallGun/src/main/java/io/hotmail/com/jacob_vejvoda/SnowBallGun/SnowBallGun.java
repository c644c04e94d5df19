/*
 * Turns a configured item into a snowball launcher: interacting while holding an item equal to
 * getGun() cancels the event, spends one shot from the per-player count in playerAmmo and fires a
 * tagged snowball. The shot that empties the count schedules a refill after coolTime seconds.
 * onEntityAttack sets the damage of tagged snowballs thrown by players to snowBallDamage. getGun
 * rebuilds the item from config on each call, so a reload through the command changes which item
 * counts as the gun.
 */
package io.hotmail.com.jacob_vejvoda.SnowBallGun;

import java.io.File;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class SnowBallGun extends JavaPlugin implements Listener {

	/**
	 * Keyed by player name; a missing entry means the player has not fired yet and is filled with
	 * the configured shots on first use.
	 */
	HashMap<String, Integer> playerAmmo = new HashMap<String, Integer>();

	@Override
	public void onEnable(){
		this.getServer().getPluginManager().registerEvents(this, this);
		if(!(new File(this.getDataFolder(), "config.yml").exists())) {
			this.saveDefaultConfig();
		}
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerInteract(PlayerInteractEvent e){
		final Player p = e.getPlayer();
		ItemStack gun = getGun();
		// ItemStack equality covers type, amount and meta, so a held stack of two guns or a
		// renamed gun does not fire.
		if(p.getItemInHand().equals(gun)){
			e.setCancelled(true);
			if(playerAmmo.get(p.getName()) == null){
				playerAmmo.put(p.getName(), getConfig().getInt("shots"));
			}
			int ammo = playerAmmo.get(p.getName());
			// At zero the interaction is still cancelled but nothing fires until the scheduled
			// refill runs.
			if(ammo > 0){				
				Snowball ball = p.getWorld().spawn(p.getEyeLocation(), Snowball.class);
				ball.setShooter(p);
				ball.setMetadata("damage", new MyMetadata(this, "damage"));
				ball.setVelocity(p.getLocation().getDirection().multiply(3));
				playerAmmo.put(p.getName(), ammo - 1);
				// Only the shot that takes the count to zero schedules a refill; with shots=3 the
				// third shot stores 0 and queues it.
				if(ammo - 1 <= 0){
					// Refill the ammo once the cool time has passed
					int time = getConfig().getInt("coolTime");
					// The delay is in server ticks, 20 per second, so coolTime 5 waits 100 ticks.
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){

						@Override
						public void run() {
							try{
								playerAmmo.put(p.getName(), getConfig().getInt("shots"));
							}catch(Exception e){

							}
						}
					}, time * 20);
				}
			}
		}
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onEntityAttack(EntityDamageByEntityEvent event) {
		try{
			Entity eAttacker = event.getDamager();
			if (eAttacker instanceof Snowball) {
				Snowball sb = ((Snowball)eAttacker);
				if(sb.getShooter() instanceof Player){	
					// The tag added when firing separates gun snowballs from ordinary ones, which
					// keep their normal damage.
					if(!sb.getMetadata("damage").isEmpty()){
						event.setDamage(getConfig().getInt("snowBallDamage"));
					}
				}
			}
		}catch(Exception e){
		}
	}

	public ItemStack getGun(){
		ItemStack stack;
		String setItemString = getConfig().getString("gunItem");
		// "12:3" becomes item id 12 with data value 3; without a colon the whole string is the id.
		if(setItemString.contains(":")){
			String[] split = setItemString.split(":");
			int setItem = Integer.parseInt(split[0]);
			int subtype = Integer.parseInt(split[1]);
			stack = new ItemStack(setItem, 1, (short)subtype);
		}else{
			int setItem = Integer.parseInt(setItemString);
			stack = new ItemStack(setItem, 1);
		}
		String name = null;
		if(getConfig().getString("gunName") != null){
			name = getConfig().getString("gunName");
			name = ChatColor.translateAlternateColorCodes('&', name);
		}
		ItemMeta meta = stack.getItemMeta();
		if(name != null){
			meta.setDisplayName(name);
		}
		if(meta != null){
			stack.setItemMeta(meta);
		}
		return stack;
	}

	public void giveGun(Player p){
		p.getInventory().addItem(getGun());
		p.sendMessage("§7You got a snow ball gun!");
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(cmd.getName().equalsIgnoreCase("snowballgun")){
			try{
				// Only the exact arguments "reload" and "help" are special; anything else gives a
				// player the gun.
				if(args.length == 1 && args[0].equals("reload")){
					reloadConfig();
					sender.sendMessage("§7Snow Ball Gun> §eConfig reloaded!");
				}else if((args.length == 1 && args[0].equals("help"))){
					sender.sendMessage("§7Snow Ball Gun> §cWrong command!");
					sender.sendMessage("§7Snow Ball Gun> §cType /snowballgun");
					sender.sendMessage("§7Snow Ball Gun> §cType /snowballgun reload");
				}else if(sender instanceof Player){	
					Player p = (Player)sender;
					giveGun(p);
				}else{
					sender.sendMessage("§cOnly players can use that command!");
				}
			}catch(Exception ex){
				if(sender instanceof Player){
					Player p = (Player)sender;
					giveGun(p);
				}else{
					sender.sendMessage("§cOnly players can use that command!");
				}
			}
		}
		return true;
	}
}
