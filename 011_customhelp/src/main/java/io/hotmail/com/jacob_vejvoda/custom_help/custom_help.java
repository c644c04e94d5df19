/*
 * Sends configurable help text to command senders by reading colour-coded message lists from the
 * plugin config and sending them line by line. A bare help command gets the general list, and a
 * one-word topic gets its list under customHelpSpecific. chelp reload rereads the config, and
 * checkHelp decides which command names count as help. throwError prints the usage lines after bad
 * input.
 */
package io.hotmail.com.jacob_vejvoda.custom_help;

import java.io.File;
import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class custom_help extends JavaPlugin implements Listener{
	@Override
	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);
		// The bundled default is written only when no config.yml exists, so edits to an existing
		// file survive restarts.
		if (!new File(getDataFolder(), "config.yml").exists()) {
			saveDefaultConfig();
		};
	}
	
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
    	try{
    		if (checkHelp(cmd.getName()) && args.length == 0) {
        		ArrayList<String> config = (ArrayList<String>) getConfig().getStringList("customHelp");
    			for (String item : config) {
    				// '&' codes become colour codes; for example "&aHi" shows as green text.
    				item = ChatColor.translateAlternateColorCodes('&', item);
    				sender.sendMessage(item);
    			}
    			return true;
    		}
    		if (cmd.getName().equals("chelp") && args.length == 1 && args[0].equals("reload")) {
    			sender.sendMessage("§eCustomHelp Config Reloaded.");
    			reloadConfig();
    		} else {
        		if (cmd.getName().equals("chelp") && args.length == 1 && args[0].equals("help")) {
        			sender.sendMessage("§e--Help--");
        			throwError(sender);
        		} else {
        			if (checkHelp(cmd.getName()) && args.length == 1 ) {
        				// An unknown topic yields an empty list, so nothing is sent.
        				ArrayList<String> config = (ArrayList<String>) getConfig().getStringList("customHelpSpecific." + args[0]);
        				for (String item : config) {
        					item = ChatColor.translateAlternateColorCodes('&', item);
        					sender.sendMessage(item);
        				}
        				return true;
        			} else {
        			    sender.sendMessage("§cWrong arguments!");
        			    throwError(sender);
        			}
        		}
    		}
    	} catch (Exception e) {
    		// Any exception is only logged to the console, and the method still returns true, so
    		// Bukkit shows no usage message.
    		System.out.println("CustomHelp Error: " + e);
    	}
        return true;
    }
    
    public void throwError(CommandSender sender) {
		sender.sendMessage("Usage: /help");
		sender.sendMessage("Usage: /help <specific>");
		sender.sendMessage("Usage: /chelp reload");
    }
    public boolean checkHelp(String command) {
        if (command.equalsIgnoreCase("help")) {
        	return true;
        };
        // When useShortHelp is true, every command name counts as help.
        if (getConfig().getBoolean("useShortHelp") || command.equalsIgnoreCase("?")) {
        	return true;
        }
        return false;
    }

    
    
}
