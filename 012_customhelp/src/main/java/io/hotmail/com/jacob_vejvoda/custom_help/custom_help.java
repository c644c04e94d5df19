/*
 * Bukkit plugin that answers help commands with message lines from its config. onEnable writes the
 * default config when none exists, and onCommand then routes each command by its name and argument
 * count: no arguments prints the customHelp list, one argument prints the list under
 * customHelpSpecific.<argument>, and anything else prints the usage lines.
 */
package io.hotmail.com.jacob_vejvoda.custom_help;

import java.io.File;
import java.util.ArrayList;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class custom_help extends JavaPlugin implements Listener{
	  @Override
	  public void onEnable(){
		  getServer().getPluginManager().registerEvents(this, this);
		  if(!new File(getDataFolder(), "config.yml").exists()){
			  this.saveDefaultConfig();
		  }
	  }
	  public void onDisable(){
		    
	  }
	  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	  {
		  if(checkHelp(cmd.getName())&&args.length==0){
			  @SuppressWarnings("unchecked")
			  ArrayList<String> config = (ArrayList<String>) getConfig().getStringList("customHelp");
			  for(String item : config){
				  sender.sendMessage(item);
			  }
			  return true;
		  }else if(cmd.getName().equals("chelp")&&args.length==1&&args[0].equals("reload")){
			  sender.sendMessage("§eCustomHelp Config Reloaded.");
			  reloadConfig();
		  }else if(cmd.getName().equals("chelp")&&args.length==1&&args[0].equals("help")){
			  sender.sendMessage("§e--Help--");
			  throwError(sender);
		  }else if(checkHelp(cmd.getName())&&args.length==1){
			  @SuppressWarnings("unchecked")
			  ArrayList<String> config = (ArrayList<String>) getConfig().getStringList("customHelpSpecific."+args[0]);
			  for(String item : config){
				  sender.sendMessage(item);
			  }
			  return true;
		  }else{
			  sender.sendMessage("§cWrong arguments!");
			  throwError(sender);
		  }
		  // Returning true in every case keeps Bukkit from also printing the command's usage text.
		  return true;
	  }
	  public void throwError(CommandSender sender){
		  sender.sendMessage("Usage: /help");
		  sender.sendMessage("Usage: /help <specific>");
		  sender.sendMessage("Usage: /chelp reload");
	  }
	  // "help" always counts; otherwise "?" or any command when useShortHelp is enabled
	  public boolean checkHelp(String command){
		  if(command.equalsIgnoreCase("help")){
			  return true;
		  }else if(getConfig().getBoolean("useShortHelp")||command.equalsIgnoreCase("?")){
			  return true;
		  }
		  return false;
	  }
}
