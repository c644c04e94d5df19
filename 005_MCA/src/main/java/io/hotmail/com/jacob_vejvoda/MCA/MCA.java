/*
 * Turns Bukkit villagers into persistent characters with a name, sex, trait, mood and player-skin
 * disguise, and lets players talk to, gift, marry and have children with them or with each other.
 * Per-villager and per-player data lives in saves.yml under "villagers.<uuid>" and
 * "players.<uuid>". Most changes are saved straight away. Short-lived state is kept in maps keyed
 * by player name or villager UUID string. Right-clicks open nine-slot menus and store the target
 * in menuMap or playerMenuMap. onPlayerClick then routes clicks by inventory title and item
 * display name. Three self-rescheduling timers started in onEnable count down cooldowns, re-roll
 * moods, grow up babies and hand out random likes.
 */
package io.hotmail.com.jacob_vejvoda.MCA;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import me.libraryaddict.disguise.DisguiseAPI;
import me.libraryaddict.disguise.disguisetypes.PlayerDisguise;
import me.libraryaddict.disguise.disguisetypes.watchers.PlayerWatcher;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.Vector;
import org.mcstats.Metrics;

public class MCA extends JavaPlugin implements Listener {
	/**
	 * Both fields are set up when the plugin object is built, before onEnable makes sure the file
	 * exists. Every later change is written back through saveFile.save(saveYML).
	 */
	File saveYML = new File(getDataFolder(), "saves.yml");
	YamlConfiguration saveFile = YamlConfiguration.loadConfiguration(saveYML);
	/**
	 * Player name to the villager whose menu that player has open. onPlayerClick reads it to know
	 * which villager a button applies to.
	 */
	HashMap<String, Villager> menuMap = new HashMap<String, Villager>();
	/**
	 * Player name to the other player's name in the marry and procreate dialogs. marryAsk and
	 * procreateAsk add the reverse entry so the asked player's answer can find the asker.
	 */
	HashMap<String, String> playerMenuMap = new HashMap<String, String>();
	/**
	 * Player name to the seconds of aid cooldown left. fastTimer counts it down, and getAid
	 * refuses while an entry exists.
	 */
	HashMap<String, Integer> aidMap = new HashMap<String, Integer>();
	/**
	 * Player name to the UUID of the villager picked with the Gift button. The next right-click on
	 * that same villager hands over the held item.
	 */
	HashMap<String, UUID> giftMap = new HashMap<String, UUID>();
	/**
	 * Villager UUID string to a mood word followed by a level digit from 1 to 5, for example
	 * "anger3". interact and moodSwing parse the digit back out.
	 */
	HashMap<String, String> moodMap = new HashMap<String, String>();
	/**
	 * Baby villager UUID to the parent player's UUID string. The value can be null for babies
	 * found by disguise without a stored parent. slowTimer drops the entry once the villager has
	 * grown.
	 */
	HashMap<String, String> playerChildMap = new HashMap<String, String>();
	/**
	 * Villager UUID to the seconds of drunkenness left. interact checks only whether a key is
	 * present.
	 */
	HashMap<String, Integer> drunkMap = new HashMap<String, Integer>();
	ArrayList<ItemStack> aidItemList = new ArrayList<ItemStack>();
	/**
	 * Names of players who pressed Trade. onPlayerInteract lets their villager right-clicks
	 * through uncancelled. onInvClose removes the name when an inventory held by that player
	 * closes.
	 */
	ArrayList<String> tradeList = new ArrayList<String>();
	/**
	 * Player name to the villagers that like that player. like() uses the list size against
	 * maxLikes.
	 */
	HashMap<String, ArrayList<UUID>> likeMap = new HashMap<String, ArrayList<UUID>>();
	/**
	 * Villagers whose shootArrows loop is already running, so a second disguise call does not
	 * start another loop.
	 */
	ArrayList<UUID> bowList = new ArrayList<UUID>();
	
	public void onEnable() {	
		// Listeners go first so that spawns and chunk loads during the rest of startup are
		// handled.
		getServer().getPluginManager().registerEvents(this, this);
		
		if(!new File(getDataFolder(), "config.yml").exists()) {
			saveDefaultConfig();
		}
		
		if(!saveYML.exists()) {
			try {
				saveYML.createNewFile();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		
		// A failure to start the mcstats reporter is ignored and the plugin keeps enabling.
		try {
		    Metrics metrics = new Metrics(this);
		    metrics.start();
		} catch (IOException e) {
		}
		
		// Converts or re-disguises villagers already present in loaded worlds. Later ones are
		// handled by onVillagerSpawn and onChunkLoad.
		makeVillagers();
		
		// Expects config to hold an "aidItems" section. Each key is an item id string and each
		// value an amount.
		getAidItems();
		
		addRecipes();
		
		// Each timer does its work once now and then schedules its own next run.
		fastTimer();
		slowTimer();
		longTimer();
	}
	
	/**
	 * Runs every second. It counts every aid cooldown and drunk timer down by one and drops an
	 * entry only when it is already at 0. A cooldown of 3 therefore reads 3, 2, 1, 0 and is gone
	 * on the fifth run. The loops go over clones so the originals can be changed during iteration.
	 */
	public void fastTimer() {
		HashMap<String, Integer> aidCopy = (HashMap<String, Integer>)aidMap.clone();
    	for(Map.Entry<String, Integer> entry : aidCopy.entrySet()) {
    		if(entry.getValue() <= 0) {
    			aidMap.remove(entry.getKey());
    		} else {
    			aidMap.put(entry.getKey(), entry.getValue() - 1);
    		}
    	}
    	
    	HashMap<String, Integer> drunkCopy = (HashMap<String, Integer>)drunkMap.clone();
    	for(Map.Entry<String, Integer> entry : drunkCopy.entrySet()) {
    		if(entry.getValue() <= 0) {
    			drunkMap.remove(entry.getKey());
    		} else {
    			drunkMap.put(entry.getKey(), entry.getValue() - 1);
    		}
    	}
		
		//Every 1 sec
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
	    	public void run() {
	    		try {
	    			fastTimer();
	    		} catch(Exception x) {
	    		}
	    	}
		}, 20);
	}
	
	/**
	 * Runs every 120 ticks (six seconds). It re-rolls moods and notices children that have grown
	 * up.
	 */
	public void slowTimer() {
		//Cancel out moods
		HashMap<String, String> moodCopy = (HashMap<String, String>)moodMap.clone();
    	for(Map.Entry<String, String> entry : moodCopy.entrySet()) {
    		// Each mood has a 1 in 40 chance per run to be dropped. getMood then at once assigns a
    		// fresh random mood at level 1.
    		if(rand(1, 40) == 1) {
    			moodMap.remove(entry.getKey());
    			getMood(entry.getKey());
    		}
    	}
    	
    	//Grow up kid
    	HashMap<String, Villager> vMap = new HashMap<String, Villager>();
    	for(World w : getServer().getWorlds()) {
    		for(Entity e : w.getEntities()) {
	    		if(e instanceof Villager) {
	    			if(playerChildMap.containsKey(e.getUniqueId().toString())) {
	    				vMap.put(e.getUniqueId().toString(), (Villager)e);
	    			}
	    		}
    		}
    	}
    	HashMap<String, String> childCopy = (HashMap<String, String>)playerChildMap.clone();
    	for(Map.Entry<String, String> entry : childCopy.entrySet()) {
    		String id = entry.getKey();
    		Villager v = vMap.get(id);
    		// isBaby turning false is the grow-up signal. The parent is told if online, the baby
    		// slot is freed for a new child, tracking stops and the villager gets its player
    		// disguise, which babies never had.
    		if(v != null && !isBaby(v)) {
	    		String pid = entry.getValue();
	    		String n = saveFile.getString("villagers." + id + ".name");
	    		Player p = getPlayerByUuid(pid);
	    		if(p != null) {
	    			p.sendMessage("Your child " + n + " has grown up!");
	    		}
	    		saveFile.set("players." + pid + ".hasBaby", false);
	    		saveFile.set("players." + pid + ".baby", null);
	    		try {
					saveFile.save(saveYML);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
	    		playerChildMap.remove(id);
	    		disguise(v);
    		}
    	}
		
		//Every 6 secs
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
	    	public void run() {
	    		try {
	    			slowTimer();
	    		} catch(Exception x) {
	        		x.printStackTrace();
	        	}
	    	}
		}, 120);
	}
	
	/**
	 * Each online player has a 1 in 10 chance per run. Only the first qualifying villager within
	 * 30 blocks is acted on, because both branches break out of the scan.
	 */
	public void longTimer() {
    		//Like
	    	for(Player p : getServer().getOnlinePlayers()) {
		    	int r = rand(1,10);
		    	if(r == 1) {
		    		for(Entity e : p.getNearbyEntities(30, 30, 30)) {
		    			if(e instanceof Villager) {
		    				Villager v = (Villager)e;
		    				// A villager that already likes this player just gets its flower (item
		    				// id 38) back in hand.
		    				if(saveFile.getString("villagers." + v.getUniqueId() + ".likes") != null && saveFile.getString("villagers." + v.getUniqueId() + ".likes").equals(p.getUniqueId().toString())) {
		    					giveItem(v, new ItemStack(38));
		    					break;
		    				}
		    				String vSex = saveFile.getString("villagers." + v.getUniqueId() + ".sex");
    						String pSex =saveFile.getString("players." + p.getUniqueId() + ".sex");
		    				// Any villager whose stored sex differs from the player's starts
		    				// liking the player through like(), which also applies its own limits.
		    				if(!pSex.equals(vSex)) {	    					
		    					like(p, v);
		    					break;
		    				}
		    			}
		    		}
		    	}
	    	}
		
		//Repeats every "likeTimer" seconds
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
	    	public void run() {
	    		try {
	    			longTimer();
	    		} catch(Exception x) {
	        		x.printStackTrace();
	        	}
	    	}
		}, getConfig().getInt("likeTimer")*20);
	}
	
	/**
	 * Loops every 100 ticks for as long as the villager is alive. Each pass it fires one arrow at
	 * the first entity within shootRadius whose type name is listed in hostileMobs. The loop ends
	 * by not rescheduling once the villager is dead.
	 */
	public void shootArrows(Villager v) {
		if(v.isDead()) {
			return;
		}
		//Every 5 secs 
		int r = getConfig().getInt("shootRadius");
		for(Entity e : v.getNearbyEntities(r, r, r)) {
			if(getConfig().getList("hostileMobs").contains(e.getType().getName())) {
				shootArrow(v, e);
				break;
			}
		}
		
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
	    	public void run() {
	    		try {
	    			shootArrows(v);
	    		} catch(Exception x) {
	    			x.printStackTrace();
	    		}
	    	}
		}, 100);
	}
	
	/**
	 * Fires from the centre of the block one above the villager's feet, aimed straight at the
	 * victim's location, with speed 1 and spread 12. It then chooses a target for ArrowHomingTask
	 * separately from the victim.
	 */
	public void shootArrow(Villager shooter, Entity victim) {
		Location loc1 = victim.getLocation();
		Location loc2 = shooter.getLocation();
		loc2.setY(loc2.getY()+1);
		loc2.setX(loc2.getBlockX() + .5);
		loc2.setZ(loc2.getBlockZ() + .5);
		int arrowSpeed = 1;
		Arrow arrow = shooter.getWorld().spawnArrow(loc2, new Vector(loc1.getX()-loc2.getX(), loc1.getY()-loc2.getY(), loc1.getZ()-loc2.getZ()), arrowSpeed, 12F);
		arrow.setShooter(shooter);
		
		// 2π is larger than any angle Vector.angle can return, so the first visible living entity
		// always replaces it.
		double minAngle = 2 * Math.PI;
        Entity minEntity = null;

        // Picks the visible, living entity within 64 blocks whose direction from the shooter is
        // closest to the arrow's actual velocity. This can be an entity other than the victim
        // aimed at.
        for (Entity entity : shooter.getNearbyEntities(64, 64, 64)) {
            if (shooter.hasLineOfSight(entity) && entity instanceof LivingEntity && !entity.isDead()) {
                Vector toTarget = entity.getLocation().toVector().clone().subtract(shooter.getLocation().toVector());
                double angle = arrow.getVelocity().angle(toTarget);

                if (angle < minAngle) {
                    minAngle = angle;
                    minEntity = entity;
                }
            }
        }
        
        if (minEntity != null) {
	        new ArrowHomingTask(arrow, (LivingEntity)minEntity, this);
        }
	}
	
	/**
	 * Linear scan over online players comparing UUID strings. Returns null when that player is
	 * offline.
	 */
	public Player getPlayerByUuid(String uuid) {
		for(Player p : getServer().getOnlinePlayers()) {
			if(p.getUniqueId().toString().equals(uuid)) {
				return p;
			}
		}
		
		return null;
	}
	
	/**
	 * makeVillager changes nothing unless autoChangeVillagers is on. Villagers already registered
	 * in saves.yml have their disguise applied again.
	 */
	public void makeVillagers() {
		//Turn villager into Villager
		for(World w : getServer().getWorlds()) {
			for(Entity e : w.getEntities()) {
				if(e instanceof Villager) {
					if(!isVillager(e)) {
	    				makeVillager((Villager)e);
	    			} else {
	    				disguise((Villager)e);
	    			}
				}
			}
		}
	}
	
	public void getAidItems() {
		for(String id : getConfig().getConfigurationSection("aidItems").getKeys(false)) {
			// Item ids may be "id" or "id:data", as parsed by getItem. The items have no display
			// name or lore.
			aidItemList.add(getItem(id, null, getConfig().getInt("aidItems." + id), null));
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
    public void onPlayerInteract(PlayerInteractEntityEvent e) {
		Player p = e.getPlayer();
		// Right-clicks are only taken over when useVillagerInteractions is on. The checks below
		// run in order, and each return skips the menu.
		if(e.getRightClicked() instanceof Villager && getConfig().getBoolean("useVillagerInteractions")) {
			// A player who pressed Trade gets the normal villager behaviour, because the event is
			// left uncancelled.
			if(tradeList.contains(p.getName())) {
				return;
			}
			e.setCancelled(true);
			
			Villager v = (Villager)e.getRightClicked();
			
			//Villager that likes the player hands over its flower
			if(saveFile.getInt("villagers." + v.getUniqueId() + ".has") == 38) {
				String likes = saveFile.getString("villagers." + v.getUniqueId() + ".likes");
				if(p.getUniqueId().toString().equals(likes)) {
					p.getInventory().addItem(new ItemStack(38, 1));
					String trait = saveFile.getString("villagers." + v.getUniqueId() + ".trait");
					String pSex =saveFile.getString("players." + p.getUniqueId() + ".sex");
					String nice = "beautiful";
					String type = "girl";
					if(pSex.equals("male")) {
						nice = "handsome";
						type = "boy";
					}
					// Passing "Like" as the family makes getText read "speechLike.<trait>-gift".
					// giveItem(v, null) then clears the held flower.
					p.sendMessage(getText(trait.toLowerCase() + "-gift", "Like", p, v).replace("<nice>", nice).replace("<sex>", type));
					giveItem(v, null);
					return;
				}
			}
			
			//Use item on villager
			if(giftMap.get(p.getName()) != null && giftMap.get(p.getName()).equals(v.getUniqueId())) {
				giveGift(p, v);
				giftMap.remove(p.getName());
				return;
			}
			
			//Leash a villager
			try {
				if(p.getItemInHand().getType().equals(Material.LEASH)) {
					// setLeashHolder returns whether leashing worked, and one leash is used up
					// only then. The villager menu still opens afterwards.
					boolean l = v.setLeashHolder(p);
					if(l) {
						if(p.getItemInHand().getAmount() > 1) {
							p.getItemInHand().setAmount(p.getItemInHand().getAmount()-1);
						} else {
							p.setItemInHand(null);
						}
						p.updateInventory();
					}
				}
			} catch(Exception x) {
			}
			
			//Open villager interact menu
			openVillagerMenu(p, v);
		}
		
		else if(e.getRightClicked() instanceof Player && getConfig().getBoolean("enablePlayerMarriage")) {
			e.setCancelled(true);
			Player clicked = (Player)e.getRightClicked();
			//Already married: only the partner can be asked to procreate
			try {
				// A married player can only open the procreate menu, and only by clicking the
				// partner. Clicking anyone else does nothing. A missing partner key skips this
				// block and falls through to the marriage offer.
				if(saveFile.getString("players." + p.getUniqueId() + ".partner") != null) {
					if(saveFile.getString("players." + p.getUniqueId() + ".partner").equals(clicked.getUniqueId().toString())) {
						openPlayerProcreateMenu(p, clicked);
					}
					return;
				}
			} catch(Exception x) {
			}
			if(getConfig().getList("playerButtons").contains("marry")) {
				openPlayerMarryMenu(p, clicked);
			}
		}
	}
	
	/**
	 * Yes is a slime ball in slot 2 and No is item id 378 in slot 6. The asker-to-target name pair
	 * is stored so that a click on Yes can reach the target.
	 */
	public void openPlayerProcreateMenu(Player p, Player p2) {
		Inventory inv = getServer().createInventory(p, 9, "§0§lAsk to procreate?");
		ItemStack y = getItem(Material.SLIME_BALL.getId()+"", "§2Yes", 1, new ArrayList<String>(Arrays.asList("§8I want to ask", "§8" + p2.getName() + " to procreate")));
		inv.setItem(2, y);
		ItemStack n = getItem("378", "§cNo", 1, new ArrayList<String>(Arrays.asList("§8I don't want to ask", "§8" + p2.getName() + " to procreate")));
		inv.setItem(6, n);
		p.openInventory(inv);
		playerMenuMap.put(p.getName(), p2.getName());
	}
	
	public void openPlayerMarryMenu(Player p, Player p2) {
		Inventory inv = getServer().createInventory(p, 9, "§0§lAsk to marry?");
		ItemStack y = getItem(Material.SLIME_BALL.getId()+"", "§2Yes", 1, new ArrayList<String>(Arrays.asList("§8I want to ask", "§8" + p2.getName() + " to marry me")));
		inv.setItem(2, y);
		ItemStack n = getItem("378", "§cNo", 1, new ArrayList<String>(Arrays.asList("§8I don't want to ask", "§8" + p2.getName() + " to marry me")));
		inv.setItem(6, n);
		p.openInventory(inv);
		playerMenuMap.put(p.getName(), p2.getName());
	}
	
	public void marryAsk(Player p) {
		// p is the asker. The target is found by name, so if the target has gone offline getPlayer
		// gives null and the call throws, which onPlayerClick's catch swallows.
		Player p2 = getServer().getPlayer(playerMenuMap.get(p.getName()));
		Inventory inv = getServer().createInventory(p, 9, "§0§lAccept proposal?");
		ItemStack y = getItem(Material.SLIME_BALL.getId()+"", "§2Yes", 1, new ArrayList<String>(Arrays.asList("§8I want to", "§8marry " + p.getName())));
		inv.setItem(2, y);
		ItemStack n = getItem("378", "§cNo", 1, new ArrayList<String>(Arrays.asList("§8I don't want to", "§8marry " + p.getName())));
		inv.setItem(6, n);
		// The acceptance menu opens on the target's screen. The reverse mapping lets the target's
		// answer find the asker again.
		p2.openInventory(inv);
		playerMenuMap.put(p2.getName(), p.getName());
	}
	
	public void procreateAsk(Player p) {
		// Same flow as marryAsk, with the "Procreate?" title that onPlayerClick sends to
		// playerProcreate.
		Player p2 = getServer().getPlayer(playerMenuMap.get(p.getName()));
		Inventory inv = getServer().createInventory(p, 9, "§0§lProcreate?");
		ItemStack y = getItem(Material.SLIME_BALL.getId()+"", "§2Yes", 1, new ArrayList<String>(Arrays.asList("§8I want to procreate", "§8with " +  p.getName())));
		inv.setItem(2, y);
		ItemStack n = getItem("378", "§cNo", 1, new ArrayList<String>(Arrays.asList("§8I don't want to", "§8procreate with " + p.getName())));
		inv.setItem(6, n);
		p2.openInventory(inv);
		playerMenuMap.put(p2.getName(), p.getName());
	}
	
	public void openVillagerMenu(Player p, Villager v) {
		String name = saveFile.getString("villagers." + v.getUniqueId() + ".name");
		String title = saveFile.getString("villagers." + v.getUniqueId() + ".title");
		//Inventory titles are limited to 32 characters
		if(("§0§l" + name + title).length() > 32) {
			do {		
				name = name.substring(0, name.length()-1);
			} while(("§0§l" + name + title).length() > 32);
		}		
		Inventory inv = getServer().createInventory(p, 9, "§0§l" + name + title);
		// Buttons fill consecutive slots from 0 in this fixed order, and only those listed in the
		// config "buttons" list appear. Slot 8 is kept for the info item.
		int index = 0;
		if(getConfig().getList("buttons").contains("interact")) {
			ItemStack s = getItem(Material.SLIME_BALL.getId()+"", "§7Interact", 1, null);
			inv.setItem(index, s);
			index++;
		}
		if(getConfig().getList("buttons").contains("trade")) {
			ItemStack s = getItem(Material.SLIME_BALL.getId()+"", "§7Trade", 1, null);
			inv.setItem(index, s);
			index++;
		}
		if(getConfig().getList("buttons").contains("setHome")) {
			ItemStack s = getItem(Material.SLIME_BALL.getId()+"", "§7Set Home", 1, null);
			inv.setItem(index, s);
			index++;
		}
		// Aid can't be asked of one's own spouse or child.
		if(!isMarried(p, v) && !isChild(p ,v) && getConfig().getList("buttons").contains("requestAid")) {
			ItemStack s = getItem(Material.SLIME_BALL.getId()+"", "§7Request Aid", 1, null);
			inv.setItem(index, s);
			index++;	
		}
		// Divorce and adoption are offered only by adult priests. The profession name is compared
		// with "priest" ignoring case.
		if(!isBaby(v) && v.getProfession().toString().toLowerCase().equalsIgnoreCase("priest")) {
			if(getConfig().getList("buttons").contains("divorce")) {
				ItemStack s = getItem(Material.SLIME_BALL.getId()+"", "§7Divorce Spouse", 1, null);
				inv.setItem(index, s);
				index++;
			}
			if(getConfig().getList("buttons").contains("adopt")) {
				ItemStack s = getItem(Material.SLIME_BALL.getId()+"", "§7Adopt Baby", 1, null);
				inv.setItem(index, s);
				index++;
			}
		}
		ItemStack i = getInfo(p, v);
		inv.setItem(8, i);
		p.openInventory(inv);
		// Stored after opening so the click handler knows which villager the buttons refer to.
		menuMap.put(p.getName(), v);
	}
	
	public void openInteractMenu(Player p, Villager v) {
		try {
			String name = saveFile.getString("villagers." + v.getUniqueId() + ".name");
			// "§0§lInteract with " takes 18 characters, so names longer than 14 are cut down to
			// 14.
			while(("§0§lInteract with " + name).length() > 32) {
				name = name.substring(0, name.length()-1);
			}
			Inventory inv = getServer().createInventory(p, 9, "§0§lInteract with " + name);
			int index = 0;
			if(getConfig().getList("interactions").contains("gift")) {
				ItemStack s = getItem(Material.SLIME_BALL.getId()+"", "§7Gift", 1, null);
				inv.setItem(index, s);
				index++;
			}
			if(getConfig().getList("interactions").contains("chat")) {
				ItemStack s = getItem(Material.SLIME_BALL.getId()+"", "§7Chat", 1, null);
				inv.setItem(index, s);
				index++;
			}
			if(getConfig().getList("interactions").contains("joke")) {
				ItemStack s = getItem(Material.SLIME_BALL.getId()+"", "§7Joke", 1, null);
				inv.setItem(index, s);
				index++;
			}
			if(getConfig().getList("interactions").contains("shakeHand")) {
				ItemStack s = getItem(Material.SLIME_BALL.getId()+"", "§7Shake Hand", 1, null);
				inv.setItem(index, s);
				index++;
			}
			if(getConfig().getList("interactions").contains("story")) {
				ItemStack s = getItem(Material.SLIME_BALL.getId()+"", "§7Tell Story", 1, null);
				inv.setItem(index, s);
				index++;
			}
			// Non-children get flirt and kiss. A player's own grown child gets high five instead.
			// A baby gets neither, but any baby can be played with.
			if(!isChild(p, v)) {
				if(getConfig().getList("interactions").contains("flirt")) {
					ItemStack s = getItem(Material.SLIME_BALL.getId()+"", "§7Flirt", 1, null);
					inv.setItem(index, s);
					index++;
				}
				if(getConfig().getList("interactions").contains("kiss")) {
					ItemStack s = getItem(Material.SLIME_BALL.getId()+"", "§7Kiss", 1, null);
					inv.setItem(index, s);
					index++;
				}
			} else {
				if(!isBaby(v)) {
					if(getConfig().getList("interactions").contains("highfive")) {
						ItemStack s = getItem(Material.SLIME_BALL.getId()+"", "§7High Five", 1, null);
						inv.setItem(index, s);
						index++;
					}
				}
			}
			if(isBaby(v)) {
				if(getConfig().getList("interactions").contains("play")) {
					ItemStack s = getItem(Material.SLIME_BALL.getId()+"", "§7Play", 1, null);
					inv.setItem(index, s);
					index++;
				}
			}
			try {
				// Procreate appears once happiness with this villager is above 200, or for the
				// player's spouse. A missing happiness value reads as 0.
				if((saveFile.getInt("players." + p.getUniqueId() + ".happiness." + v.getUniqueId()) > 200 || isMarried(p, v)) && getConfig().getList("interactions").contains("procreate")) {
					ItemStack s = getItem(Material.SLIME_BALL.getId()+"", "§7Procreate", 1, null);
					inv.setItem(index, s);
					index++;
				}
			} catch(Exception x) {
				x.printStackTrace();
			}
			p.openInventory(inv);
			menuMap.put(p.getName(), v);
		} catch(Exception x) {
			x.printStackTrace();
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
    public void onPlayerClick(InventoryClickEvent e) {
		// Menus are told apart by title substrings, and buttons by display name.
		String name = e.getInventory().getName();
		Player p = (Player)e.getWhoClicked();
		
		try {
			Villager v = menuMap.get(p.getName());
			// The clicked item's name is read before any title check. Clicking an empty slot or an
			// item without meta throws here and is swallowed with the event left uncancelled.
			String n = e.getCurrentItem().getItemMeta().getDisplayName();
		
			// Every plugin title starts with "§0§l", so the more specific titles must be tested
			// before the generic villager-menu branch at the end.
			if(name.contains("§0§lInteract")) {
				e.setCancelled(true);
				if(n.equals("§7Gift")) {
					p.sendMessage("Right-click on a villager to give them the item in your hand.");
					// Only arms the gift. The item is handed over on the next right-click of this
					// villager in onPlayerInteract.
					giftMap.put(p.getName(), v.getUniqueId());
				} else if(n.equals("§7Chat")) {
					interact(p, v, "chat");
				} else if(n.equals("§7Joke")) {
					interact(p, v, "joke");
				} else if(n.equals("§7Shake Hand")) {
					interact(p, v, "shake");
				} else if(n.equals("§7Kiss")) {
					interact(p, v, "kiss");
				} else if(n.equals("§7Tell Story")) {
					interact(p, v, "story");
				} else if(n.equals("§7Flirt")) {
					interact(p, v, "flirt");
				} else if(n.equals("§7Procreate")) {
					procreate(p, v);
				} else if(n.equals("§7High Five")) {
					interact(p, v, "highFive");
				} else if(n.equals("§7Play")) {
					interact(p, v, "play");
				}
				// The interaction menu closes and forgets its villager after any click in it, even
				// on an item that matches no button.
				p.closeInventory();
				menuMap.remove(p.getName());
			} else if(name.contains("§0§lAsk to marry?")) {
				e.setCancelled(true);
				if(n.equals("§2Yes")) {
					p.closeInventory();
					marryAsk(p);					
				} else if(n.equals("§cNo")) {
					p.closeInventory();
				}
			} else if(name.contains("§0§lAsk to procreate?")) {
				e.setCancelled(true);
				if(n.equals("§2Yes")) {
					p.closeInventory();
					procreateAsk(p);					
				} else if(n.equals("§cNo")) {
					p.closeInventory();
				}
			} else if(name.contains("§0§lAccept proposal?")) {
				e.setCancelled(true);
				if(n.equals("§2Yes")) {
					p.closeInventory();
					playerMarry(p);
				} else if(n.equals("§cNo")) {
					p.closeInventory();
					// Only the asked player's mapping is removed. The asker's entry stays until it
					// is overwritten.
					Player p2 = getServer().getPlayer(playerMenuMap.get(p.getName()));
					p2.sendMessage(p.getName() + " declined your request.");
					playerMenuMap.remove(p.getName());
				}		
			} else if(name.contains("§0§lProcreate?")) {
				e.setCancelled(true);
				if(n.equals("§2Yes")) {
					p.closeInventory();
					playerProcreate(p);
				} else if(n.equals("§cNo")) {
					p.closeInventory();
					Player p2 = getServer().getPlayer(playerMenuMap.get(p.getName()));
					p2.sendMessage(p.getName() + " declined your request.");
					playerMenuMap.remove(p.getName());
				}
			} else if(name.contains("§0§l")) {
				e.setCancelled(true);
				if(n.equals("§7Interact")) {
					p.closeInventory();
					openInteractMenu(p, v);
					// Returning keeps menuMap from losing the entry that openInteractMenu has just
					// stored. Without it, the next menu's clicks would have no villager.
					return;
				} else if(n.equals("§7Trade")) {
					p.closeInventory();
					trade(p, v);
				} else if(n.equals("§7Request Aid")) {
					p.closeInventory();
					getAid(p, v);
				} else if(n.equals("§7Set Home")) {
					p.closeInventory();
					setHome(p, v);
				} else if(n.equals("§7Adopt Baby")) {
					p.closeInventory();
					adoptBaby(p);
				} else if(n.equals("§7Divorce Spouse")) {
					p.closeInventory();
					divorce(p);
				}
				menuMap.remove(p.getName());
			}
		} catch (Exception x) {
		}
	}
	
	/**
	 * p is the player who accepted. Only p's hasBaby flag is checked, and makePlayerBaby spawns
	 * the baby at p's location and gives p the baby slot.
	 */
	public void playerProcreate(Player p) {
		try {
			if(saveFile.getBoolean("players." + p.getUniqueId() + ".hasBaby")) {
				p.sendMessage(getConfig().getString("haveBabyMessage").replace("&", "§"));
				return;
			}
		} catch(Exception e) {
		}
		Player p2 = getServer().getPlayer(playerMenuMap.get(p.getName()));
		// In babyMessage, <player2> becomes the other player's name and & colour codes become §
		// codes.
		p.sendMessage(getConfig().getString("babyMessage").replace("<player2>", p2.getName()).replace("&", "§"));
		p2.sendMessage(getConfig().getString("babyMessage").replace("<player2>", p.getName()).replace("&", "§"));
		makePlayerBaby(p, p2);
		playerMenuMap.remove(p.getName());
	}
	
	/**
	 * Only the accepting player's existing partner is checked before both records are linked. The
	 * asker's own marriage was checked when they right-clicked.
	 */
	public void playerMarry(Player p) {
		try {
			if(saveFile.getString("players." + p.getUniqueId().toString() + ".partner") != null) {
				p.sendMessage("You are already married!");
				return;
			}
		} catch(Exception e) {
		}
		
		Player p2 = getServer().getPlayer(playerMenuMap.get(p.getName()));
		p.sendMessage("You have married " + p2.getName());
		p2.sendMessage("You have married " + p.getName());
		
		// Both sides are marked married="player" and point at each other's UUID. divorce and
		// deathMessage use the "married" value as a record type.
		saveFile.set("players." + p.getUniqueId().toString() + ".married", "player");
		saveFile.set("players." + p.getUniqueId().toString() + ".partner", p2.getUniqueId().toString());
		
		saveFile.set("players." + p2.getUniqueId().toString() + ".married", "player");
		saveFile.set("players." + p2.getUniqueId().toString() + ".partner", p.getUniqueId().toString());

		try {
			saveFile.save(saveYML);
		} catch(IOException e) {
			e.printStackTrace();
		}
		playerMenuMap.remove(p.getName());
	}
	
	/**
	 * Builds the info item from stored data. Hearts default to 0 when absent, and getMood creates
	 * a mood if the villager has none.
	 */
	public ItemStack getInfo(Player p, Villager v) {
		String name = saveFile.getString("villagers." + v.getUniqueId().toString() + ".name");
		int hearts = 0;
		if(saveFile.getString("players." + p.getUniqueId().toString() + ".happiness." + v.getUniqueId().toString()) != null) {
			hearts = saveFile.getInt("players." + p.getUniqueId().toString() + ".happiness." + v.getUniqueId().toString());
		}
		String trait = saveFile.getString("villagers." + v.getUniqueId() + ".trait");
		// The mood key, for example "sadness2", is looked up under "moods." in config to get its
		// display text.
		String mood = getConfig().getString("moods." + getMood(v.getUniqueId().toString()));
		
		String parent = null;
		try {
			String id = saveFile.getString("villagers." + v.getUniqueId().toString() + ".parent");
			String parentType = saveFile.getString("villagers." + v.getUniqueId().toString() + ".parentType");
			// parentType "player" or "villager" picks the record section, since "player" + "s."
			// gives "players.". When parentType is missing the path begins "nulls.", the name
			// comes back null and the "Child of" line is left out.
			parent = saveFile.getString(parentType + "s." + id + ".name");
		} catch(Exception e) {
		}
		
		String partner = null;
		try {
			String id = saveFile.getString("villagers." + v.getUniqueId().toString() + ".partner");
			String type = saveFile.getString("villagers." + v.getUniqueId().toString() + ".married");
			partner = saveFile.getString(type + "s." + id + ".name");
		} catch(Exception e) {
		}
		
		String sex = saveFile.getString("villagers." + v.getUniqueId().toString() + ".sex");
		
		ArrayList<String> iList = new ArrayList<String>(Arrays.asList("§7Name: §8" +  name, "§7Hearts: §8" + hearts, "§7Sex: §8" + sex, "§7Trait: §8" + trait, "§7Mood: §8" + mood));
		if(parent != null) {
			iList.add("§7Child of: §8" + parent);
		}
		if(partner != null) {
			iList.add("§7Married to: §8" + partner);
		}
		
		// Item id 351 with data value 10, parsed by getItem.
		return getItem("351:10", "§2Info", 1, iList);
	}
	
	@EventHandler(priority = EventPriority.HIGH)
    public void onPlayerJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		
		// On a player's first join the name is recorded with a default sex of male, which /mca sex
		// can change. Later name changes are not written here.
		if(saveFile.getString("players." + p.getUniqueId() + ".name") == null) {
			saveFile.set("players." + p.getUniqueId() + ".name", p.getName());			
			saveFile.set("players." + p.getUniqueId() + ".sex", "male");	
			try {
				saveFile.save(saveYML);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Gives each villager without a mood one of five moods with equal chance, always at level 1. A
	 * roll of 3 stores "sadness1". The stored mood is returned unchanged on later calls.
	 */
	public String getMood(String id) {
		if(moodMap.get(id.toString()) == null) {
			int r = rand(1, 5);
			String mood;
			if(r == 1) {
				mood = "happy";
			} else if(r == 2) {
				mood = "neutral";
			} else if(r == 3) {
				mood = "sadness";
			} else if(r == 4) {
				mood = "anger";
			} else {
				mood = "fatigue";
			}
			mood += "1";
			moodMap.put(id.toString(), mood);
		}
		return moodMap.get(id.toString());
	}
	
	/**
	 * Checks membership in the player's stored children list, whatever the villager's age.
	 */
	public boolean isChild(Player p, Villager v) {
		if(saveFile.getList("players." + p.getUniqueId() + ".children") != null) {
			if(saveFile.getList("players." + p.getUniqueId() + ".children").contains(v.getUniqueId().toString())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A missing partner makes the equals call throw, which is caught and read as not married.
	 */
	public boolean isMarried(Player p, Villager v) {
		try {
			if(saveFile.getString("players." + p.getUniqueId().toString() + ".partner").equals(v.getUniqueId().toString())) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * type is "player" or "villager", so both the player's record and the spouse's record are
	 * cleared. Any exception along the way is reported as "You are not married!".
	 */
	public void divorce(Player p) {
		try {
			String sid = saveFile.getString("players." + p.getUniqueId() + ".partner");
			String type = saveFile.getString("players." + p.getUniqueId() + ".married");
			saveFile.set("players." + p.getUniqueId() + ".married", null);
			saveFile.set("players." + p.getUniqueId() + ".partner", null);
			
			saveFile.set(type + "s." + sid + ".married", null);
			saveFile.set(type + "s." + sid + ".partner", null);
			
			// Takes 250 hearts under the spouse's id, whether the spouse is a villager or a
			// player.
			changeHearts(p, sid, -250);
			String vName = saveFile.getString(type + "s." + sid + ".name");
			String dMsg = getConfig().getString("divorceMessage");
			dMsg = dMsg.replace("&", "§").replace("<villager>", vName);
			p.sendMessage(dMsg);
			// Only a villager spouse gets a parting line from the "speechSpouse.divorce" list.
			if(type.equals("villager")) p.sendMessage(getPathSpeech("speechSpouse.divorce", p, sid));
			moodMap.put(sid, "sadness3");
			saveFile.save(saveYML);
		} catch(Exception e) {
			p.sendMessage("§cYou are not married!");
		}
	}
	
	/**
	 * Adoption uses makeBaby with no villager parent, so only the player's children list and baby
	 * slot change.
	 */
	public void adoptBaby(Player p) {
		try {
			if(saveFile.getBoolean("players." + p.getUniqueId() + ".hasBaby")) {
				p.sendMessage(getConfig().getString("haveBabyMessage").replace("&", "§"));
				return;
			}
		} catch(Exception e) {
		}
		p.sendMessage(getConfig().getString("adoptMessage").replace("&", "§"));
		makeBaby(p, null);
	}
	
	/**
	 * Same-sex pairs still get the yes or no reply and the heart change, but no baby is made.
	 */
	public void procreate(Player p, Villager v) {
		try {
			boolean baby = true;
			String pSex =saveFile.getString("players." + p.getUniqueId() + ".sex");
			String vSex = saveFile.getString("villagers." + v.getUniqueId() + ".sex");
			if(pSex.equals(vSex)) {
				baby = false;
			}
			
			try {
				if(saveFile.getBoolean("players." + p.getUniqueId() + ".hasBaby")) {
					p.sendMessage(getConfig().getString("haveBabyMessage").replace("&", "§"));
					return;
				}
			} catch(Exception e) {
			}
			
			int hearts = 0;
			if(saveFile.getString("players." + p.getUniqueId().toString() + ".happiness." + v.getUniqueId().toString()) != null) {
				hearts = saveFile.getInt("players." + p.getUniqueId().toString() + ".happiness." + v.getUniqueId().toString());
			}
			
			// Above 80 hearts the answer is always yes. From 1 to 80 it is yes with a 1 in 5
			// chance. At 0 or below it is always no.
			if(hearts > 80 || (hearts > 0 && rand(1,5) == 1)) {
				p.sendMessage(getSpeech("procreate-yes", p, v));
				loveJump(v, 3);
				changeHearts(p, v.getUniqueId().toString(), rand(-2, 10));
				if(baby) {
					// The baby arrives 42 ticks later, while the hearts from loveJump are still
					// showing.
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
				    	public void run() {
				    		try {
				    			makeBaby(p, v);
				    		} catch(Exception x) {
				    		}
				    	}
				    }, 42);
				}
			} else {
				p.sendMessage(getSpeech("procreate-no", p, v));
				changeHearts(p, v.getUniqueId().toString(), rand(-10, 0));
			}
		} catch(Exception x) {
			x.printStackTrace();
		}
	}
	
	/**
	 * Spawning the villager fires onVillagerSpawn, and makeVillager then waits 3 ticks. By then
	 * the playerChildMap entry put below in this same tick exists, so the baby is saved with this
	 * player as parent.
	 */
	public void makeBaby(Player p, Villager v) {		
		try {
			Villager baby = (Villager)p.getWorld().spawnCreature(p.getLocation(), EntityType.VILLAGER);
			baby.setBaby();
			
			ArrayList<String> cList = new ArrayList<String>();
			if(saveFile.getList("players." + p.getUniqueId() + ".children") != null) {
				cList = (ArrayList<String>)saveFile.getList("players." + p.getUniqueId() + ".children");
			}
			cList.add(baby.getUniqueId().toString());
			saveFile.set("players." + p.getUniqueId() + ".children", cList);
			
			// A villager parent also gets the baby in its children list. The baby's stored parent
			// is still the player.
			if(v != null) {
				ArrayList<String> vcList = new ArrayList<String>();
				if(saveFile.getList("villagers." + v.getUniqueId() + ".children") != null) {
					vcList = (ArrayList<String>)saveFile.getList("villagers." + v.getUniqueId() + ".children");
				}
				vcList.add(baby.getUniqueId().toString());
				saveFile.set("villagers." + v.getUniqueId() + ".children", vcList);
			}
			
			// The baby slot blocks further procreation and adoption until slowTimer sees the child
			// grow up or the baby dies.
			saveFile.set("players." + p.getUniqueId() + ".hasBaby", true);
			saveFile.set("players." + p.getUniqueId() + ".baby", baby.getUniqueId().toString());
			
			playerChildMap.put(baby.getUniqueId().toString(), p.getUniqueId().toString());
			
			saveFile.save(saveYML);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both players get the child in their children lists. Only p gets the baby slot and becomes
	 * the parent stored through playerChildMap.
	 */
	public void makePlayerBaby(Player p, Player p2) {
		try {
			Villager baby = (Villager)p.getWorld().spawnCreature(p.getLocation(), EntityType.VILLAGER);
			baby.setBaby();
			
			ArrayList<String> cList = new ArrayList<String>();
			if(saveFile.getList("players." + p.getUniqueId() + ".children") != null) {
				cList = (ArrayList<String>)saveFile.getList("players." + p.getUniqueId() + ".children");
			}
			cList.add(baby.getUniqueId().toString());
			saveFile.set("players." + p.getUniqueId() + ".children", cList);
			
			ArrayList<String> vcList = new ArrayList<String>();
			if(saveFile.getList("players." + p2.getUniqueId() + ".children") != null) {
				vcList = (ArrayList<String>)saveFile.getList("players." + p2.getUniqueId() + ".children");
			}
			vcList.add(baby.getUniqueId().toString());
			saveFile.set("players." + p2.getUniqueId() + ".children", vcList);
			
			saveFile.set("players." + p.getUniqueId() + ".hasBaby", true);
			saveFile.set("players." + p.getUniqueId() + ".baby", baby.getUniqueId().toString());
			
			playerChildMap.put(baby.getUniqueId().toString(), p.getUniqueId().toString());
			
			saveFile.save(saveYML);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The loop includes the end value, so times + 1 jumps are scheduled 16 ticks apart starting at
	 * once. loveJump(v, 3) jumps at ticks 0, 16, 32 and 48.
	 */
	public void loveJump(Entity e, int times) {
		for(int i = 0; i <= times; i++) {
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
		    	public void run() {
		    		try {
		    			jump(e);
		    		} catch(Exception x) {
		    		}
		    	}
		    }, i*16);
		}
	}
	
	public void jump(Entity e) {
		Location l = e.getLocation();
		// The heart particles appear 1.5 blocks above the entity's feet.
		l.setY(l.getY()+1.5);
		ParticleEffects.sendToLocation(ParticleEffects.HEART, l, 0, 0, 0, 5, 1);
		// Velocity is replaced outright by a small upward push, so any sideways movement stops.
		Vector v = new Vector();
		v.setY(0.3);
		e.setVelocity(v);
	}
	
	@EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDamage(EntityDamageByEntityEvent e) {
		//Villager hit by player
		if(e.getDamager() instanceof Player && e.getEntity() instanceof Villager && isVillager(e.getEntity())) {
			Villager v = (Villager)e.getEntity();
			if(((Damageable)v).getHealth() - e.getDamage() <= 0) {
				return;
			}
			
			if(moodMap.get(v.getUniqueId().toString()) != null && moodMap.get(v.getUniqueId().toString()).contains("anger")) {
    			// swing becomes 0 or -1, and moodSwing flips it for anger. An angry villager's
    			// level therefore stays or rises by one, so "anger2" becomes "anger2" or "anger3".
    			// Any other mood is replaced with "anger1".
    			int swing = rand(-1, 1);
    			if(swing < 0) {
    				swing = 0;
    			}
    			swing *= -1;
    			moodSwing(v, swing);
    		} else {
    			moodMap.put(v.getUniqueId().toString(), "anger1");
    		}
    		Player p = (Player)e.getDamager();
			p.sendMessage(getSpeech("punch", p, v));
		}
	}
	
	/**
	 * Sets up a 1-in-max roll. r is uniform over 1 to max and only r == 1 succeeds. max starts at
	 * villagerHappinessLevel, is raised or lowered by drunkenness, mood, trait, hearts and
	 * relationship, and is never below 1. Success gives the "-good" reply and hearts, and failure
	 * costs hearts.
	 */
	public void interact(Player p, Villager v, String type) {
		try {
			int hearts = 0;
			if(saveFile.getString("players." + p.getUniqueId().toString() + ".happiness." + v.getUniqueId().toString()) != null) {
				hearts = saveFile.getInt("players." + p.getUniqueId().toString() + ".happiness." + v.getUniqueId().toString());
			}
			int min = 1;
			int max = getConfig().getInt("villagerHappinessLevel");
			
			//If villager drunk
			if(drunkMap.get(v.getUniqueId().toString()) != null) {
				// A drunk villager is easier to please, since max drops by 1 to 3.
				max -= rand(1, 3);
			}
			
			//Likes player
			boolean likes = false;
			if(saveFile.getString("villagers." + v.getUniqueId() + ".likes") != null) {
				if(saveFile.getString("villagers." + v.getUniqueId() + ".likes").equals(p.getUniqueId().toString())) {
					likes = true;
				}
			}
			
			//Mood
			String mood = getMood(v.getUniqueId().toString());
			// The level digit is parsed from the mood. Happy N lowers max by N+4, neutral by N+3
			// and fatigue by N+1. Anger N raises it by N, and sadness by (N+2)/2 with integer
			// division, so sadness1 adds 1.
			if(mood.contains("happy")) {
				int tmp = Integer.parseInt(mood.replace("happy", ""));
				tmp += 4;
				max -= tmp;
			} else if(mood.contains("neutral")) {
				int tmp = Integer.parseInt(mood.replace("neutral", ""));
				tmp += 3;
				max -= tmp;
			} else if(mood.contains("sadness")) {
				int tmp = Integer.parseInt(mood.replace("sadness", "")) + 2;
				tmp = tmp/2;
				max += tmp;
			} else if(mood.contains("anger")) {
				int tmp = Integer.parseInt(mood.replace("anger", ""));
				max += tmp;
			} else if(mood.contains("fatigue")) {
				int tmp = Integer.parseInt(mood.replace("fatigue", ""));
				tmp += 1;
				max -= tmp;
			}
			
			//Trait
			String trait = saveFile.getString("villagers." + v.getUniqueId() + ".trait");
			// Worked case: level 10, happy2, trait Fun, a joke and 60 hearts. 10−6 = 4, then 2
			// after Fun, then 0 after the two heart steps. It is clamped to 1, so the joke always
			// lands.
			if(type.equals("story") || type.equals("chat") || type.equals("joke") || type.equals("highFive") || type.equals("play")) {
				// Trait names are compared with exact capitalisation, as they appear in the config
				// "traits" list.
				if(trait.equals("Shy")) {
					max++;
				}
				if(trait.equals("Fun") && (type.equals("joke") || type.equals("play"))) {
					max -= 2;
				} else if(trait.equals("Fun")) {
					max--;
				}
				if(trait.equals("Friendly")) {
					max--;
					if(type.equals("highFive")) {
						max--;
					}
				}
				if(trait.equals("Outgoing")) {
					max++;
				}
				//Hearts
				if(hearts > 20) {
					max--;
				}
				if(hearts > 50) {
					max--;
				}
				if(hearts > 80) {
					max--;
				}
				if(hearts > 150) {
					max--;
				}
				if(max < 1) {
					max = 1;
				}
				// nextInt(max − min + 1) + min gives 1 to max inclusive, the same formula as rand.
				int r = new Random().nextInt((max - min) + 1) + min;
				if(r == 1) {
					p.sendMessage(getSpeech(type + "-good", p, v));
					changeHearts(p, v.getUniqueId().toString(), rand(1, 10));
				} else {
					p.sendMessage(getSpeech(type + "-bad", p, v));
					changeHearts(p, v.getUniqueId().toString(), rand(-10, -1));
				}
			} 
			else if(type.equals("shake")) {
				if(trait.equals("Shy")) {
					max++;
				}
				if(trait.equals("Friendly")) {
					max -= 2;
				}
				if(trait.equals("Fun")) {
					max++;
				}
				if(trait.equals("Outgoing")) {
					max++;
				}
				if(trait.equals("Serious")) {
					max++;
				}
				//Hearts
				if(hearts > 10) {
					max--;
				}
				if(hearts > 30) {
					max--;
				}
				if(hearts > 50) {
					max--;
				}
				if(hearts > 100) {
					max--;
				}
				if(hearts > 300) {
					max--;
				}
				if(max < 1) {
					max = 1;
				}
				int r = new Random().nextInt((max - min) + 1) + min;
				if(r == 1) {
					p.sendMessage(getSpeech("shakeHand-good", p, v));
					changeHearts(p, v.getUniqueId().toString(), rand(1, 6));
				} else {
					p.sendMessage(getSpeech("shakeHand-bad", p, v));
					changeHearts(p, v.getUniqueId().toString(), rand(-6, -1));
				}
			} 
			else if(type.equals("flirt")) {
				// Being liked by the villager lowers max by 4 and makes flirting much likelier to
				// work.
				if(likes) {
					max -= 4;
				}
				if(trait.equals("Shy") && !isMarried(p, v)) {
					max += 2;
				}
				if(trait.equals("Irritable")) {
					max++;
				}
				if(trait.equals("Emotional")) {
					max += rand(-1, 1);
				}
				if(trait.equals("Outgoing")) {
					max--;
				}
				if(trait.equals("Serious")) {
					max++;
				}
				//Hearts
				if(hearts < -10) {
					max++;
				}
				if(hearts < -30) {
					max++;
				}
				if(hearts < -50) {
					max++;
				}				
				if(hearts > 30) {
					max--;
				}
				if(hearts > 50) {
					max--;
				}
				if(hearts > 80) {
					max--;
				}
				if(hearts > 100) {
					max--;
				}
				if(hearts > 300) {
					max--;
				}
				if(max < 1) {
					max = 1;
				}
				int r = new Random().nextInt((max - min) + 1) + min;
				if(r == 1) {
					p.sendMessage(getSpeech("flirt-good", p, v));
					changeHearts(p, v.getUniqueId().toString(), rand(2, 10));
					// rand(-8, 1) clamped at 0 gives a swing of 1 one time in ten and 0 otherwise.
					// A success can lift a good mood, and the negated failure swing can lower one.
					int swing = rand(-8, 1);
        			if(swing < 0) {
        				swing = 0;
        			}
					moodSwing(v, swing);
				} else {
					p.sendMessage(getSpeech("flirt-bad", p, v));
					changeHearts(p, v.getUniqueId().toString(), rand(-10, -2));
					int swing = rand(-8, 1);
        			if(swing < 0) {
        				swing = 0;
        			}
        			swing *= -1;
        			moodSwing(v, swing);
				}
			} 
			else if(type.equals("kiss")) {
				if(likes) {
					max -= 2;
				}
				if(trait.equals("Shy") && !isMarried(p, v)) {
					max += 3;
				}
				if(trait.equals("Irritable")) {
					max += 2;
				}
				if(trait.equals("Emotional")) {
					max += rand(-3, 3);
				}
				if(trait.equals("Outgoing")) {
					max += rand(-1, 3);
				}
				if(trait.equals("Serious") && hearts < 50) {
					max++;
				}
				//Hearts
				if(hearts < 30) {
					max++;
				}
				if(hearts < 20) {
					max += 2;
				}
				if(hearts < 10) {
					max += 3;
				}
				if(hearts < -5) {
					max -= 2;
				}
				if(hearts < -20) {
					max += 6;
				}
				if(hearts > 50) {
					max--;
				}
				if(hearts > 80) {
					max--;
				}
				if(hearts > 100) {
					max--;
				}
				if(hearts > 250) {
					max--;
				}
				if(hearts > 400) {
					max--;
				}
				// A spouse's kiss is 3 steps likelier to succeed.
				if(isMarried(p, v)) {
					max -= 3;
				}
				
				if(max < 1) {
					max = 1;
				}
				int r = new Random().nextInt((max - min) + 1) + min;
				if(r == 1) {
					p.sendMessage(getSpeech("kiss-good", p, v));
					changeHearts(p, v.getUniqueId().toString(), rand(5, 15));
					// Like flirting, the swing is 1 with a 1 in 7 chance and otherwise 0.
					int swing = rand(-5, 1);
        			if(swing < 0) {
        				swing = 0;
        			}
					moodSwing(v, swing);
				} else {
					p.sendMessage(getSpeech("kiss-bad", p, v));
					changeHearts(p, v.getUniqueId().toString(), rand(-15, -5));
					int swing = rand(-5, 1);
        			if(swing < 0) {
        				swing = 0;
        			}
        			swing *= -1;
        			moodSwing(v, swing);
				}
			}
		} catch(Exception x) {
			x.printStackTrace();
		}
	}
	
	/**
	 * Stores the held item's type id under "has", or clears it for null. After 20 ticks disguise
	 * runs again so the shown item updates, and a bow starts the shooting loop.
	 */
	public void giveItem(Villager v, ItemStack item) {
		if(item == null) {
			saveFile.set("villagers." + v.getUniqueId() + ".has",  null);
		} else {
			saveFile.set("villagers." + v.getUniqueId() + ".has",  item.getTypeId());
		}
		try {
			saveFile.save(saveYML);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
	    	public void run() {
	    		try {
	    			disguise(v);
	    		} catch(Exception x) {
	    		}
	    	}
	    }, 20);
	}
	
	public void giveGift(Player p, Villager v) {
		try {
			// One item is taken from the hand before the gift is classified, so special gifts such
			// as rings and bows are used up too. The clone keeps the type and meta after the hand
			// stack is reduced or cleared.
			ItemStack gift = p.getItemInHand().clone();
			int amount = p.getItemInHand().getAmount()-1;
			if (amount <= 0) {
			    p.setItemInHand(null);
			} else {
				p.getItemInHand().setAmount(amount);
			}
			
			String type = getGiftType(gift);

			//Special gifts
			if(type.equals("bow")) {
				giveItem(v, new ItemStack(Material.BOW));
				return;
			}
			if(type.equals("ring")) {
				marry(p, v);
				return;
			}
			// A potion gift has a 1 in 3 chance to make the villager drunk for 10 to 60 seconds
			// with no heart change. Otherwise it counts as a regular gift.
			if(type.contains("-drunk")) {
				type = type.replace("-drunk", "");
				if(rand(1, 3) == 1) {
					drunkMap.put(v.getUniqueId().toString(), rand(10, 60));
					p.sendMessage(saveFile.getString("villagers." + v.getUniqueId() + ".name") + ": " + getConfig().getString("drunkMessage").replace("&", "§"));
					return;
				}
			}
			
			//A flower makes the villager happy
			if(type.equals("love")) {
				// A flower raises the mood to happy3 unless the villager is already at happy4 or
				// happy5.
				if(!moodMap.get(v.getUniqueId().toString()).endsWith("happy4") && !moodMap.get(v.getUniqueId().toString()).endsWith("happy5")) {
					moodMap.put(v.getUniqueId().toString(), "happy3");
				}
			}
			
			p.sendMessage(getSpeech("gift-" + type, p, v));
			// "bad" and "sword" gifts get a reply but no heart change.
			if(type.equals("small")) {
				changeHearts(p, v.getUniqueId().toString(), 1);
			} else if(type.equals("regular")) {
				changeHearts(p, v.getUniqueId().toString(), rand(1, 5));
			} else if(type.equals("great")) {
				changeHearts(p, v.getUniqueId().toString(), rand(5, 15));
			} else if(type.equals("love")) {
				changeHearts(p, v.getUniqueId().toString(), rand(2, 6));
			}
			// Every ordinary gift ends with a swing of 1. This lifts a positive mood one level and
			// eases a negative one, so sadness3 becomes sadness2.
			moodSwing(v, 1);
		} catch(Exception e) {
		}
	}
	
	public void marry(Player p, Villager v) {
		//Current hearts with this villager
		int hearts = 0;
		if(saveFile.getString("players." + p.getUniqueId().toString() + ".happiness." + v.getUniqueId().toString()) != null) {
			hearts = saveFile.getInt("players." + p.getUniqueId().toString() + ".happiness." + v.getUniqueId().toString());
		}
		
		//If already married
		try {
			// A player who already has any partner is refused, even when that partner is this
			// villager. The refusal costs 20 to 50 hearts and leaves the villager sad.
			if(saveFile.getString("players." + p.getUniqueId().toString() + ".partner") != null) {
				p.sendMessage(getSpeech("marry-cant", p, v));
				changeHearts(p, v.getUniqueId().toString(), rand(-50, -20));
				moodMap.put(v.getUniqueId().toString(), "sadness3");
				return;
			}
		} catch(Exception e) {
		}
		
		// The ring works only at or above minHeartsToMarry hearts. A refusal costs 20 to 50 hearts
		// and makes the villager angry at level 3.
		if(hearts >= getConfig().getInt("minHeartsToMarry")) {
			p.sendMessage(getSpeech("marry-yes", p, v));
			changeHearts(p, v.getUniqueId().toString(), rand(10, 30));
			moodMap.put(v.getUniqueId().toString(), "happy5");
			
			saveFile.set("players." + p.getUniqueId().toString() + ".married", "villager");
			saveFile.set("players." + p.getUniqueId().toString() + ".partner", v.getUniqueId().toString());
			
			saveFile.set("villagers." + v.getUniqueId().toString() + ".married", "player");
			saveFile.set("villagers." + v.getUniqueId().toString() + ".partner", p.getUniqueId().toString());
			try {
				saveFile.save(saveYML);
			} catch(IOException e) {
				e.printStackTrace();
			}
		} else {
			p.sendMessage(getSpeech("marry-no", p, v));
			changeHearts(p, v.getUniqueId().toString(), rand(-50, -20));	
			moodMap.put(v.getUniqueId().toString(), "anger3");
		}
	}
	
	/**
	 * The order of checks matters. A named ring is recognised first by its exact display name,
	 * which addRecipes gives the crafted ring. Then come swords, bows, potions with a nonzero data
	 * value (id 373) and flowers (ids 37 and 38). Any other item gets one of four qualities at
	 * random with equal odds.
	 */
	public String getGiftType(ItemStack s) {
		try {
			if(s.getItemMeta().getDisplayName().equals("§6Marriage Ring")) {
				return "ring";
			}
		} catch(Exception x) {
		}
		if(s.getType().toString().toLowerCase().contains("sword")) {
			return "sword";
		}
		if(s.getType().toString().toLowerCase().equals("bow")) {
			return "bow";
		}
		if(s.getTypeId() == 373 && s.getDurability() > 0) {
			return "regular-drunk";
		}
		if(s.getTypeId() == 37 || s.getTypeId() == 38) {
			return "love";
		}

		int r = rand(1, 4);
		if(r == 1) {
			return "bad";
		} else if(r == 2) {
			return "small";
		} else if(r == 3) {
			return "regular";
		} else {
			return "great";
		}
		
	}
	
	/**
	 * Returns new level = current level + amount, clamped to 1–5, with the sign of amount reversed
	 * for sadness, anger and fatigue. happy2 with 1 becomes happy3, and anger4 with 1 becomes
	 * anger3. The mood word never changes, and the villager must already have a mood entry.
	 */
	public void moodSwing(Villager v, int amount) {
		String mood = moodMap.get(v.getUniqueId().toString());
		if(mood.contains("sadness") || mood.contains("anger") || mood.contains("fatigue")) {
			amount *= -1;
		}
		if(mood.contains("1")) {
			// Mood words hold no digits, so removing the digit leaves just the word.
			mood = mood.replace("1", "");
			amount++;
		} else if(mood.contains("2")) {
			mood = mood.replace("2", "");
			amount += 2;
		} else if(mood.contains("3")) {
			mood = mood.replace("3", "");
			amount += 3;
		} else if(mood.contains("4")) {
			mood = mood.replace("4", "");
			amount += 4;
		} else if(mood.contains("5")) {
			mood = mood.replace("5", "");
			amount += 5;
		}
		moodMap.put(v.getUniqueId().toString(), mood + Math.max(1, Math.min(5, amount)));
	}
	
	/**
	 * Both bounds are included, so rand(-1, 1) returns -1, 0 or 1.
	 */
	public int rand(int min, int max) {
		return new Random().nextInt((max - min) + 1) + min;
	}
	
	public void getAid(Player p, Villager v) {
		try {
			if(aidMap.get(p.getName()) == null) {
				p.sendMessage(getSpeech("aid-yes", p, v));
				// If aidItemList is empty, nextInt(0) throws IllegalArgumentException, which the
				// catch prints.
				int index = new Random().nextInt(aidItemList.size());
				p.getInventory().addItem(aidItemList.get(index));
				// The cooldown is counted in seconds by fastTimer.
				aidMap.put(p.getName(), getConfig().getInt("aidCooldown"));
			} else {
				// Asking again during the cooldown costs one heart. The mood swing is usually 0
				// and only sometimes 1.
				p.sendMessage(getSpeech("aid-no", p, v));
				changeHearts(p, v.getUniqueId().toString(), -1);
				int swing = rand(-8, 1);
    			if(swing < 0) {
    				swing = 0;
    			}
    			moodSwing(v, swing);
			}
		} catch(Exception x) {
			x.printStackTrace();
		}
	}
	
	public void setHome(Player p, Villager v) {
		try {
			String id = v.getUniqueId().toString();
			// Stores the villager's current world name and exact coordinates as its home.
			saveFile.set("villagers." + id + ".home.world", v.getWorld().getName());
			saveFile.set("villagers." + id + ".home.x", v.getLocation().getX());
			saveFile.set("villagers." + id + ".home.y", v.getLocation().getY());
			saveFile.set("villagers." + id + ".home.z", v.getLocation().getZ());
			saveFile.save(saveYML);
			String name = saveFile.getString("villagers." + id + ".name");
			p.sendMessage(name + "'s home set!");
		} catch(Exception x) {
			x.printStackTrace();
		}
	}
	
	/**
	 * Takes a random line from the config list at path, fills in <player> and colour codes, and
	 * prefixes the villager's name. An empty or missing list makes this throw.
	 */
	public String getPathSpeech(String path, Player p, String vid) {
		ArrayList<String> talkList = (ArrayList<String>) getConfig().getList(path);
		int index = new Random().nextInt(talkList.size());
		String message = talkList.get(index);
		message = message.replace("<player>", p.getName()).replace("&", "§");
		message = saveFile.getString("villagers." + vid + ".name") + ": " + message;
		return message;
	}
	
	/**
	 * Chooses the speech group. The group is "Child" for the player's own child while it is still
	 * a baby, "Spouse" for the player's partner, and otherwise the base "speech" section. The
	 * spouse check runs second and wins. On any failure "Message Error!" is returned.
	 */
	public String getSpeech(String type, Player p, Villager v) {
		String message = "Message Error!";
		try {
			String family = "";
			try {
				if(saveFile.getList("players." + p.getUniqueId() + ".children").contains(v.getUniqueId().toString()) && isBaby(v)) {
					family = "Child";
				}
			} catch(Exception e) {
			}	
			try {
				if(saveFile.getString("players." + p.getUniqueId() + ".partner").equals(v.getUniqueId().toString())) {
					family = "Spouse";
				}
			} catch(Exception e) {
			}
			
			message = getText(type, family, p, v);
		} catch (Exception x) {
			x.printStackTrace();
		}
		
		return message;
	}
	
	public String getText(String type, String family, Player p, Villager v) {
		String message = "Message Error!";
		// The key becomes "speech" + family + "." + type, for example "speechSpouse.kiss-good".
		ArrayList<String> talkList = (ArrayList<String>)getConfig().getList("speech" + family + "." + type);
		int index = new Random().nextInt(talkList.size());
		message = talkList.get(index);
		
		String parent1 = "daddy";
		if(saveFile.getString("players." + p.getUniqueId() + ".sex").equals("female")) {
			parent1 = "mommy";
		}
		String parent2 = "mommy";
		if(saveFile.getString("villagers." + v.getUniqueId() + ".sex").equals("male")) {
			parent2 = "daddy";
		}
		
		// replaceFirst fills the first <panrent> with the player's parent word and replace fills
		// the rest with the villager's. With a female player and a male villager, "<panrent> and
		// <panrent>" becomes "mommy and daddy".
		message = message.replace("<player>", p.getName()).replace("&", "§").replaceFirst("<panrent>", parent1).replace("<panrent>", parent2);
		message = saveFile.getString("villagers." + v.getUniqueId() + ".name") + ": " + message;
		return message;
	}
	
	/**
	 * Adds the change to the stored value, with absence counting as 0, and saves at once. Hearts
	 * have no upper or lower bound.
	 */
	public void changeHearts(Player p, String vID, int hearts) {
		if(saveFile.getString("players." + p.getUniqueId().toString() + ".happiness." + vID) != null) {
			hearts += saveFile.getInt("players." + p.getUniqueId().toString() + ".happiness." + vID);
		}
		saveFile.set("players." + p.getUniqueId().toString() + ".happiness." + vID, hearts);
		try {
			saveFile.save(saveYML);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void trade(Player p, Villager v) {
		try {
			// The player stays on this list until onInvClose removes them.
			tradeList.add(p.getName());
			p.sendMessage("Click player again to trade.");
		} catch(Exception x) {
			x.printStackTrace();
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onInvClose(InventoryCloseEvent e) {
		// Only a closed inventory whose holder is a player clears that player from the trade list.
		if(e.getInventory().getHolder() instanceof Player) {
			tradeList.remove(((Player)e.getInventory().getHolder()).getName());
		}	
	}
	
	@EventHandler(priority = EventPriority.HIGH)
    public void onVillagerDie(EntityDeathEvent e) {
		// Cleans up the records of a registered villager that died. A player spouse's marriage
		// fields and a player parent's baby slot and children list are cleared. The whole villager
		// record is then removed.
		if(e.getEntity() instanceof Villager && isVillager(e.getEntity())) {
			String id = e.getEntity().getUniqueId().toString();
			try {
				if(saveFile.getString("villagers." + id + ".married").equals("player")) {
					// deathMessage reads the villager record, so it must run before the record is
					// deleted below.
					deathMessage(id);
					String pid = saveFile.getString("villagers." + id + ".partner");
					saveFile.set("players." + pid + ".married", null);
					saveFile.set("players." + pid + ".partner", null);
				} 
			} catch(Exception x) {
			}
			
			try {
				if(saveFile.getString("villagers." + id + ".parentType").equals("player")) {
					String pid = saveFile.getString("villagers." + id + ".parent");
					// The baby slot is freed only if this villager was the player's current baby,
					// so a grown child's death leaves a newer baby alone.
					if(id.equals(saveFile.getString("players." + pid + ".baby"))) {
						saveFile.set("players." + pid + ".hasBaby", false);
						saveFile.set("players." + pid + ".baby", null);
					}
					ArrayList<String> cList = (ArrayList<String>)saveFile.getList("players." + pid + ".children");
					cList.remove(id);
					saveFile.set("players." + pid + ".children", cList);
					deathMessage(id);
				} 	
			} catch(Exception x) {
			}
		
			saveFile.set("villagers." + id, null);
			try {
				saveFile.save(saveYML);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGH)
    public void onVillagerSpawn(CreatureSpawnEvent e) {
		// Every newly spawned villager not yet in saves.yml goes through makeVillager, including
		// babies from makeBaby and villagers from random spawns.
		if(e.getEntity() instanceof Villager) {
			if(!isVillager(e.getEntity())) {
    			Villager v = (Villager)e.getEntity();
    			makeVillager(v);
    		}
		}	
	}
	
	@EventHandler(priority = EventPriority.HIGH)
    public void onChunkLoad(ChunkLoadEvent e){
		for(Entity ent : e.getChunk().getEntities()) {
			if(ent instanceof Villager) {
				if(!isVillager(ent)) {
	    			makeVillager((Villager)ent);
	    		} else {
	    			disguise((Villager)ent);
	    		}
			}
		}
		if(getConfig().getBoolean("spawnRandomVillagers")) {
			// Gives a 1 in randomVillagerChance chance per chunk load. A value of 50 gives 2%.
			int r = new Random().nextInt((getConfig().getInt("randomVillagerChance") - 1) + 1) + 1;
			if(r == 1) {
				World w = e.getWorld();
				Chunk c = e.getChunk();
				// The villager spawns at the chunk's corner column, one block above the highest
				// block there.
				Location tmp = new Location(w, c.getX()*16, 0, c.getZ()*16);
				Location loc = new Location(w, c.getX()*16, w.getHighestBlockYAt(tmp), c.getZ()*16);
				loc.setY(loc.getY()+1);
				e.getChunk().getWorld().spawnCreature(loc, EntityType.VILLAGER);
			}
		}
	}	
	
	public void deathMessage(String id) {
		// "player".equals allows a missing value. An offline partner or parent makes
		// getPlayerByUuid return null, the send throws, and the console line is printed. A sex
		// other than male or female sends nothing.
		if("player".equals(saveFile.getString("villagers." + id + ".married"))) {
			try {
				Player p = getPlayerByUuid(saveFile.getString("villagers." + id + ".partner"));
				String sex = saveFile.getString("villagers." + id + ".sex");
				String name = saveFile.getString("villagers." + id + ".name");
				if(sex.equals("male")) {
					p.sendMessage("§cYour husband " + name + " has died!");
				} else if(sex.equals("female")) {
					p.sendMessage("§cYour wife " + name + " has died!");
				}
			} catch(Exception x) {
				System.out.println("Player not found!");
			}
		}
		if("player".equals(saveFile.getString("villagers." + id + ".parentType"))) {
			try {
				Player p = getPlayerByUuid(saveFile.getString("villagers." + id + ".parent"));
				String sex = saveFile.getString("villagers." + id + ".sex");
				String name = saveFile.getString("villagers." + id + ".name");
				if(sex.equals("male")) {
					p.sendMessage("§cYour son " + name + " has died!");
				} else if(sex.equals("female")) {
					p.sendMessage("§cYour daughter " + name + " has died!");
				}
			} catch(Exception x) {
				System.out.println("Player not found!");
			}
		}
	}
	
	/**
	 * A villager counts as registered when it has a stored name. /mca setvillager relies on this
	 * by storing a name first.
	 */
	public boolean isVillager(Entity e) {
		if(saveFile.getString("villagers." + e.getUniqueId().toString() + ".name") != null) {
			return true;
		}
		return false;
	}
	
	public void makeVillager(final Villager v) {
		// Runs only with autoChangeVillagers on or for an already registered villager, and then
		// overwrites every stored field with fresh random values.
		if(getConfig().getBoolean("autoChangeVillagers") || isVillager(v)) {
	    	// The 3-tick delay lets the new villager's profession settle and lets makeBaby record
	    	// the parent in playerChildMap first.
	    	Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
		    	public void run() {
		    		try {
			    		final String id = v.getUniqueId().toString();
						String sex = "female";
						// Each sex has an even chance. The skin is drawn from the
						// "skins.<sex>.<profession>" list, and the name is that skin unless
						// useNames is on.
						int r = new Random().nextInt(2) + 1;
						if(r == 2) {
							sex = "male";
						}
						String type = v.getProfession().toString().toLowerCase();
						String skin = getSkin(sex, type);
						String name = skin;
						if(getConfig().getBoolean("useNames")) {
							name = getName(sex);
						}
						String title = " the " + type;
						String trait = getTrait();
						saveFile.set("villagers." + id + ".skin", skin);
						saveFile.set("villagers." + id + ".name", name);
						saveFile.set("villagers." + id + ".sex", sex);
						saveFile.set("villagers." + id + ".trait", trait);
						saveFile.set("villagers." + id + ".title", title);
						if(playerChildMap.get(id) != null) {
							saveFile.set("villagers." + id + ".parentType", "player");
							saveFile.set("villagers." + id + ".parent", playerChildMap.get(id));
						}
						try {
							saveFile.save(saveYML);
						} catch (IOException e) {
							e.printStackTrace();
						}
						disguise(v);	
		    		} catch(Exception x) {
		    		}
		    	}
	    	}, 3);
		}
	}
	
	/**
	 * Babies get no disguise. They are only added to playerChildMap with their stored parent,
	 * which may be null, until slowTimer sees them grow. Adults get a player disguise named after
	 * the villager, showing the item it holds, and are added to the liking player's likeMap list.
	 */
	public void disguise(Villager v) {
		String id = v.getUniqueId().toString();
		
		//Check if baby
		if(isBaby(v)) {
			//Track babies until they grow up
			if(!playerChildMap.containsKey(id)) {
				String pid = null;
				if(saveFile.getString("villagers." + id + ".parent") != null) {
					pid = saveFile.getString("villagers." + id + ".parent");
				}
				playerChildMap.put(id, pid);
			}
			return;
		}

		//Make disguise
		String name = saveFile.getString("villagers." + id + ".name");
		String skin = saveFile.getString("villagers." + id + ".skin");
		PlayerDisguise disguise = new PlayerDisguise(name);
		
		if(saveFile.getString("villagers." + id + ".has") != null) {
			int has = saveFile.getInt("villagers." + id + ".has");
			((PlayerWatcher)disguise.getWatcher()).setItemInHand(new ItemStack(has));
			// A held bow starts the shooting loop once per villager, and bowList blocks a second
			// loop.
			if(has == Material.BOW.getId() && !bowList.contains(v.getUniqueId())) {
				shootArrows(v);
				bowList.add(v.getUniqueId());
			}
		}
				
		//Add to likes list
		if(saveFile.getString("villagers." + id + ".likes") != null) {
			String likes = saveFile.getString("villagers." + id + ".likes");
			// Only a liked player who is online gets this villager added to their likeMap list.
			if(getPlayerByUuid(likes) != null) {
				Player p = getPlayerByUuid(likes);
				if(likeMap.get(p.getName()) != null) {
					ArrayList<UUID> ll =likeMap.get(p.getName());
					if(!ll.contains(v.getUniqueId())) ll.add(v.getUniqueId());
					likeMap.put(p.getName(), ll);
				} else {
					ArrayList<UUID> ll = new ArrayList<UUID>();
					ll.add(v.getUniqueId());
					likeMap.put(p.getName(), ll);
				}
			}
		}
		
		//Skin
		if(getConfig().getBoolean("useNames")) {
			disguise.setSkin(skin);
		}
		
		//Disguise to all
		DisguiseAPI.disguiseToAll(v, disguise);
	}
	
	public boolean isBaby(Villager v) {
		// Any one sign counts. A villager that is adult but can't breed, or whose eyes are below
		// one block, is treated as a baby.
		if(!v.isAdult() || !v.canBreed() || v.getEyeHeight() < 1) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getTrait() {
		ArrayList<String> tList = (ArrayList<String>) getConfig().getList("traits");
		int index = new Random().nextInt(tList.size());
		// Traits are stored as the config spells them.
		return tList.get(index);
	}
	
	public String getName(String sex) {
		ArrayList<String> nList = (ArrayList<String>)getConfig().getList("names." + sex);
		int index = new Random().nextInt(nList.size());
		return nList.get(index);
	}
	
	public String getSkin(String sex, String trait) {
		// Called with the villager's profession, so the list read is "skins.<sex>.<profession>".
		// An empty or missing list makes nextInt throw.
		ArrayList<String> sList = (ArrayList<String>)getConfig().getList("skins." + sex + "." + trait);
		int index = new Random().nextInt(sList.size());
		return sList.get(index);
	}
	
	/**
	 * Parses "id" or "id:data", for example "351:10" gives id 351 with data 10. A non-numeric part
	 * throws NumberFormatException. A null name or lore is passed straight to the meta.
	 */
	public ItemStack getItem(String setItemString, String name, int amount, List<String> loreList) {
		ItemStack item = null;
		if(setItemString.contains(":")) {
			String[] split = setItemString.split(":");
			int setItem = Integer.parseInt(split[0]);
			int subtype = Integer.parseInt(split[1]);
			item = new ItemStack(setItem, amount, (short)subtype);
		} else {
			int setItem = Integer.parseInt(setItemString);
			item = new ItemStack(setItem, amount);
		}	
		ItemMeta m = item.getItemMeta();
		m.setDisplayName(name);
		m.setLore(loreList);
		item.setItemMeta(m);
		return item;
	}
	
	public void addRecipes() {	
		ItemStack ring = getItem(Material.GOLD_NUGGET.getId() + "", "§6Marriage Ring", 1, new ArrayList<String>(Arrays.asList("§8Gift to villager to propose")));
		// Eight gold ingots around an empty centre give one gold nugget named "§6Marriage Ring".
		// getGiftType recognises a ring by that display name.
		ShapedRecipe ringRecipe = new ShapedRecipe(ring).shape(new String[] {"111", "101", "111"});
		ringRecipe.setIngredient('1', Material.GOLD_INGOT);
		getServer().addRecipe(ringRecipe);
	}
	
	public static Entity getTarget(Player player) {
		// Walks up to 100 blocks along the look direction, starting from the feet location, and
		// returns the first living non-bat entity near one of those blocks.
		BlockIterator iterator = new BlockIterator(player.getWorld(), player.getLocation().toVector(), player.getEyeLocation().getDirection(), 0, 100);
		Entity target = null;
		while (iterator.hasNext()) {
			Block item = iterator.next();
			for(Entity entity : player.getNearbyEntities(100, 100, 100)) {
				if(entity instanceof LivingEntity && !entity.getType().equals(EntityType.BAT)) {
					int acc = 2;
					// The offsets run from -2 to 1 on each axis, a 4×4×4 box around the entity's
					// block. Every block of the walk repeats this for every nearby entity.
					for(int x = -acc; x < acc; x++) {
						for(int z = -acc; z < acc; z++) {
							for(int y = -acc; y < acc; y++) {
								if(entity.getLocation().getBlock().getRelative(x, y, z).equals(item)) {
									return (target = entity);
								}
							}
						}
					}
				}
			}
		}
		return target;
	}
	
	/**
	 * Every stored villager whose skin equals oldSkin is switched to newSkin and saved. Only those
	 * in loaded worlds are disguised again at once. The rest pick up the change when disguised
	 * later.
	 */
	public void replaceSkin(String newSkin, String oldSkin) {
		ArrayList<String> cvidList = new ArrayList<String>();		
		for(String id : saveFile.getConfigurationSection("villagers").getKeys(false)) {
			if(saveFile.getString("villagers." + id + ".skin").equals(oldSkin)) {
				cvidList.add(id);
				saveFile.set("villagers." + id + ".skin", newSkin);
			}
		}
		try {
			saveFile.save(saveYML);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		for(World w : getServer().getWorlds()) {
			for(Entity e : w.getEntities()) {
				if(e instanceof Villager && cvidList.contains(e.getUniqueId().toString())) {
					disguise((Villager)e);
				}
			}
		}
	}
	
	/**
	 * Searches only the player's current world. A villager without a stored parent throws and is
	 * skipped.
	 */
	public void getKids(Player p) {
		int count = 0;
		for(Entity e : p.getWorld().getEntities()) {
			if(e instanceof Villager) {
				try {
					if(saveFile.getString("villagers." + e.getUniqueId() + ".parent").equals(p.getUniqueId().toString())) {
						e.teleport(p);
						count++;
					}
				} catch(Exception e1) {
				}
			}
		}
		if(count == 0) {
			p.sendMessage("§4MCA: §cNone of your children can be found!");
		} else {
			p.sendMessage("§4MCA: §eFound " + count + " children and teleported them to you.");
		}
	}
	
	/**
	 * A new like is recorded only while the player has fewer than maxLikes likers and the villager
	 * is neither the player's spouse nor child. The 15 hearts are added in every case. With
	 * maxLikes 3 and three likers already, the villager just gains 15 hearts.
	 */
	public void like(Player p, Villager v) {
		try {
			String partner = saveFile.getString("villagers." + v.getUniqueId() + ".partner");
			String parent = saveFile.getString("villagers." + v.getUniqueId() + ".parent");
			int likes = 0;
			if(likeMap.get(p.getName()) != null) {
				likes = likeMap.get(p.getName()).size();
			}
			// At most maxLikes villagers like one player.
			if(likes < getConfig().getInt("maxLikes") && (partner == null || !partner.equals(p.getUniqueId().toString())) && (parent == null || !parent.equals(p.getUniqueId().toString()))) {
				// The flower in hand is what onPlayerInteract and longTimer use as the sign of
				// liking.
				giveItem(v, new ItemStack(38));
				saveFile.set("villagers." + v.getUniqueId() + ".likes", p.getUniqueId().toString());
				try {
					saveFile.save(saveYML);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				ArrayList<UUID> ids = likeMap.get(p.getName());
				if(ids == null) {
					ids = new ArrayList<UUID>();
				}
				// The UUID is added without checking whether it is already in the list.
				ids.add(v.getUniqueId());
				likeMap.put(p.getName(), ids);
			}
			changeHearts(p, v.getUniqueId().toString(), 15);
		} catch (Exception e) {
		}
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(cmd.getName().equals("minecraftcomesalive") || cmd.getName().equals("mca")) {		
			try {
				//Reload config
				if(args[0].equals("reload") && sender.hasPermission("mca.op.commands")) {
					reloadConfig();
					sender.sendMessage("§4MCA: §eReloaded config!");
					return true;
				}
				//Change sex command
				if(args[0].equals("sex") && args.length == 2) {
					if (sender instanceof Player) {
						Player p = (Player)sender;
						if(args[1].equalsIgnoreCase("male") || args[1].equalsIgnoreCase("female")) {
							sender.sendMessage("§4MCA: §eYour sex has been set to " + args[1]);
							saveFile.set("players." + p.getUniqueId() + ".sex", args[1].toLowerCase());
							try {
								saveFile.save(saveYML);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						} else {
							sender.sendMessage("§4MCA: §cUnrecognized sex " + args[1]);
						}
					} else {
						sender.sendMessage("§4MCA: §cThis command can only be run by a player!");
					}
					return true;
				}
				//Change skin command
				if(args[0].equals("fixskin") && args.length == 2 && sender.hasPermission("mca.op.commands")) {
					if (sender instanceof Player) {
						Player p = (Player)sender;
						if(getTarget(p) != null && getTarget(p) instanceof Villager) {
							Villager v = (Villager)getTarget(p);
							String newSkin = args[1];
							String oldSkin = saveFile.getString("villagers." + v.getUniqueId() + ".skin");
							replaceSkin(newSkin, oldSkin);
							sender.sendMessage("§4MCA: §cSkin " + oldSkin + " replaced with " + newSkin);
						} else {
							sender.sendMessage("§4MCA: §cYour not looking at a villager!");
						}
					} else {
						sender.sendMessage("§4MCA: §cThis command can only be run by a player!");
					}
					return true;
				}
				//Info skin command
				if(args[0].equals("skin") && sender.hasPermission("mca.op.commands")) {
					if (sender instanceof Player) {
						Player p = (Player)sender;
						if(getTarget(p) != null && getTarget(p) instanceof Villager) {
							Villager v = (Villager)getTarget(p);
							String oldSkin = saveFile.getString("villagers." + v.getUniqueId() + ".skin");
							sender.sendMessage("§4MCA: §eThat villagers skin is: " + oldSkin);
						} else {
							sender.sendMessage("§4MCA: §cYour not looking at a villager!");
						}				
					} else {
						sender.sendMessage("§4MCA: §cThis command can only be run by a player!");
					}
					return true;
				}		
				//Make real villager
				if(args[0].equals("setvillager")) {
					// Manual conversion only applies while automatic conversion is off.
					if(getConfig().getBoolean("autoChangeVillagers")) {
						sender.sendMessage("§4MCA: §cVillagers auto change!");
						return true;
					}
					if (sender instanceof Player) {
						Player p = (Player)sender;
						if(getTarget(p) != null && getTarget(p) instanceof Villager) {
							Villager v = (Villager)getTarget(p);
							// A placeholder name makes isVillager true, so makeVillager goes past
							// its autoChangeVillagers check and assigns real values.
							saveFile.set("villagers." + v.getUniqueId().toString() + ".name", "villager");
							try {
								saveFile.save(saveYML);
							} catch (IOException e) {
								e.printStackTrace();
							}
							makeVillager(v);
							sender.sendMessage("§4MCA: §eVillager changed to MCA version!");
						} else {
							sender.sendMessage("§4MCA: §cYour not looking at a villager!");
						}
					} else {
						sender.sendMessage("§4MCA: §cThis command can only be run by a player!");
					}
					return true;
				}
				//Like command
				if(args[0].equals("like") && args.length == 2 && sender.hasPermission("mca.op.commands")) {
					if (sender instanceof Player) {
						if(getServer().getPlayer(args[1]) != null) {
							Player p = getServer().getPlayer(args[1]);
							Player comP = (Player)sender;
							if(getTarget(comP) != null && getTarget(comP) instanceof Villager) {
								Villager v = (Villager)getTarget(comP);
								like(p, v);
								comP.sendMessage("§4MCA: §eThat villager now likes " + p.getName() + "!");
							} else {
								sender.sendMessage("§4MCA: §cYour not looking at a villager!");
							}
						} else {
							sender.sendMessage("§4MCA: §cCan't find that player!");
						}
					} else {
						sender.sendMessage("§4MCA: §cThis command can only be run by a player!");
					}
					return true;
				}
				//Likes command
				if(args[0].equals("likes") && sender.hasPermission("mca.op.commands")) {
					if (sender instanceof Player) {
						Player p = (Player)sender;
						// A player with no likeMap entry makes this throw, which leads to the help
						// text.
						p.sendMessage("§4MCA: §e" + likeMap.get(p.getName()).size() + " villagers like you!");
					} else {
						sender.sendMessage("§4MCA: §cThis command can only be run by a player!");
					}
					return true;
				}
				//Clear baby command
				if(args[0].equals("clearbaby") && args.length == 2 && sender.hasPermission("mca.op.commands")) {
					if (sender instanceof Player) {
						if(getServer().getPlayer(args[1]) != null) {
							Player p = getServer().getPlayer(args[1]);
							saveFile.set("players." + p.getUniqueId() + ".baby", null);
							saveFile.set("players." + p.getUniqueId() + ".hasBaby", false);
							try {
								saveFile.save(saveYML);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							sender.sendMessage("§4MCA: §eCleared " + p.getName() + "'s baby.");
						} else {
							sender.sendMessage("§4MCA: §cCan't find that player!");
						}
					} else {
						sender.sendMessage("§4MCA: §cThis command can only be run by a player!");
					}
					return true;
				}
			} catch(Exception e) {
			}
			// Reached for "mca" and "minecraftcomesalive" whenever no sub-command returned. Shows
			// the plugin version and the commands this sender may use.
			sender.sendMessage("§6--- Minecraft Comes Alive v" + Bukkit.getServer().getPluginManager().getPlugin("MinecraftComesAlive").getDescription().getVersion() + " ---");
			if(sender.hasPermission("mca.op.commands")) {
				sender.sendMessage("§e/mca fixskin <newPlayerName>");
				sender.sendMessage("§e/mca skin");
				sender.sendMessage("§e/mca reload");
				sender.sendMessage("§e/mca setvillager");
				sender.sendMessage("§e/mca like <playerName>");
				sender.sendMessage("§e/mca likes");
				sender.sendMessage("§e/mca clearbaby <playerName>");
			}
			sender.sendMessage("§e/mca sex <male/female>");
			return true;
		}
		//Bring kids command
		if(cmd.getName().equals("bringkids") || cmd.getName().equals("kids")) {
			if (sender instanceof Player) {
				Player p = (Player)sender;
				getKids(p);
			} else {
				sender.sendMessage("§4MCA: §cThis command can only be run by a player!");
			}
		}
		return true;
	}
}
