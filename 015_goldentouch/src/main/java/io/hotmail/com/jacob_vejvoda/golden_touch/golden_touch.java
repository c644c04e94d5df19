/*
 * Keeps a gold-touch flag for each player name in an in-memory list and, while a name's flag is
 * set, changes the type of blocks that player clicks. Logins add the name with the flag off if it
 * is not yet listed. The goldTouch command replaces a name's entry with a new User carrying the
 * requested flag. Click events consult the list through gtSearch. Both searches scan the shared
 * goldTouchList by name, and entries are added only when nameSearch finds none, which keeps each
 * name in at most one entry.
 */
package io.hotmail.com.jacob_vejvoda.golden_touch;

import java.util.ArrayList;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class golden_touch extends JavaPlugin implements Listener{

	@Override
	public void onEnable(){
		// Registering this instance is what routes login and interact events to the handlers
		// below; without it clicks never change blocks.
		getServer().getPluginManager().registerEvents(this, this);
	}
	@Override
	public void onDisable(){
		
	}
	/**
	 * Indexes returned by the searches are positions in this list and are passed to set to replace
	 * an entry in place.
	 */
	ArrayList<User> goldTouchList = new ArrayList<User>();
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerLogin(PlayerLoginEvent event) {
		Player player = event.getPlayer();
		// A new name starts with the flag off, and an existing entry is left untouched, so a flag
		// turned on earlier survives a relog.
		User newbie = new User(player.getName(), false);
		if(nameSearch(newbie) == -1){
			goldTouchList.add(newbie);
		}
	}
	//All arraylist searching will go down here
	public int nameSearch(User thisPerson){
		int index = -1;
		User user;
		for(int i = 0; i < goldTouchList.size();i++){
			user = goldTouchList.get(i);
			if(user.name.equals(thisPerson.name)){
				index = i;
				break;
			}
		}
		return index;
	}
	/**
	 * With [alice false, bob true], gtSearch for alice gives -1 while nameSearch gives 0, and bob
	 * gives 1.
	 */
	public int gtSearch(User thisPerson){
		int index = -1;
		User user;
		for(int i = 0; i < goldTouchList.size(); i++){
			user = goldTouchList.get(i);
			if(user.name.equals(thisPerson.name) && user.goldTouch == true){
				index = i;
				break;
			}
		}
		return index;
	}
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerInteract(PlayerInteractEvent event){
		Player player = event.getPlayer();
		// Only the name is used; the flag checked comes from the stored entry, not this temporary
		// User.
		User toucher = new User(player.getName(), false);
		if(gtSearch(toucher) >= 0){
			Block block = event.getClickedBlock();
			//no block when clicking into the air
			if(block != null){
				// Sets the clicked block's type id to 41, for a left or a right click alike.
				block.setTypeId(41);
			}
		}
	}
	//commands!
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(cmd.getName().equalsIgnoreCase("goldTouch")){
			boolean secondArgument = false;
			if((sender instanceof Player) || args.length == 2){
				if(args.length == 1 || args.length == 2){
					//with a second argument the named player must be known, so the console can use the command too
					if(args.length == 2){
						User cmdUser = new User(args[1], true);
						int tmp = nameSearch(cmdUser);
						if(tmp == -1){
							sender.sendMessage("The Player " + args[1] + " dose not exist!");
							return false;
						}else{
							secondArgument = true;
						}
					}
					// Any other first word passes with no message, and the method still returns
					// true.
					if(args[0].equals("on") || args[0].equals("off") || args[0].equals("help")){
						Player player;
						String Pname;
						// Pname is the target, either the named player or the sender; the cast
						// runs only for a Player sender, since a console always has two arguments
						// here.
						if(secondArgument){
							Pname = args[1];
						}else{
							player = (Player) sender;
							Pname = player.getName();
						}
						if(args[0].equals("on")){
							User cmdUser;
							int tmp;
							if(secondArgument){
								sender.sendMessage("Gold Touch enabled for " + args[1] + "!");
								cmdUser = new User(args[1], true);
								tmp = nameSearch(cmdUser);
							}else{
								sender.sendMessage("Gold Touch enabled!");
								cmdUser = new User(Pname, true);
								tmp = nameSearch(cmdUser);
							}
							// The whole entry is replaced rather than its flag changed; the add
							// branch covers a sender whose name no login recorded.
							if(tmp == -1){
								goldTouchList.add(cmdUser);
								System.out.println(Pname + " has been added to the gold touch list.");
							}else{
								goldTouchList.set(tmp, cmdUser);
							}
						}else if(args[0].equals("off")){
							User cmdUser;
							int tmp;
							if(secondArgument){
								sender.sendMessage("Gold Touch disabled for " + args[1] + "!");
								cmdUser = new User(args[1], false);
								tmp = nameSearch(cmdUser);
							}else{
								sender.sendMessage("Gold Touch disabled!");
								cmdUser = new User(Pname, false);
								tmp = nameSearch(cmdUser);							
							}
							// Same add-or-replace as for "on", but with the flag off.
							if(tmp == -1){
								goldTouchList.add(cmdUser);
								System.out.println(Pname + " has been added to the gold touch list.");
							}else{
								goldTouchList.set(tmp, cmdUser);
							}
						}else if(args[0].equals("help")){
							sender.sendMessage("--Help--");
							sender.sendMessage("Usage: /goldtouch <on/off> <player>");							
						}
					}
				}else{
					sender.sendMessage("Wrong arguments!");
					sender.sendMessage("Usage: /goldtouch <on/off> <player>");
					// Returning false also makes the server show the command's configured usage.
					return false;
				}
			}else{
				sender.sendMessage("This command can only be run by a player!");
			}
			return true;
		}
		return false;
	}
}
