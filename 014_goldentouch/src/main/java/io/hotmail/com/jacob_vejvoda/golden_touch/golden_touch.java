/*
 * Gives players three switchable "gold" effects, kept as per-name flags in one in-memory list,
 * plus a command that hands out heavily enchanted gear. The four toggle commands write the flags,
 * and the event handlers read them through linear name searches. With touch on, right-clicking a
 * player swaps that player's armour for marked pieces and slows them for a configured time, then a
 * delayed task puts the old armour back. Clicking a block with touch on, or moving with aura on,
 * converts nearby blocks through checkFine, and drop replaces dropped stacks. A marker enchantment
 * on the helmet, together with slowness, tells the handlers whether a player is currently frozen.
 */
package io.hotmail.com.jacob_vejvoda.golden_touch;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class golden_touch extends JavaPlugin implements Listener {

    /**
     * Holds every player's flags, not only gold touch. The handlers look players up by name and by
     * nothing else. Commands never change an entry in place: they build a new User and put it at
     * the index that nameSearch returned.
     */
    ArrayList<User> goldTouchList = new ArrayList<User>();

    @Override
    public void onEnable() {

        // The plugin registers itself as the listener. Without this call none of the @EventHandler
        // methods below would receive events.
        getServer().getPluginManager().registerEvents(this, this);

        // The default config is written only when the file is missing, so an edited config.yml is
        // kept. onEntityClick reads gold_freeze_time from it.
        if (!new File(this.getDataFolder(), "config.yml").exists()) {
            saveDefaultConfig();
        }

    } //end onEnable

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerLogin(PlayerLoginEvent event) {

        Player player = event.getPlayer();
        // A player starts with all three flags off.
        User newbie = new User(player.getName(), false, false, false);

        // An entry is added only when the name is not already listed. A player who logs out and
        // back in therefore keeps the flags set earlier, for as long as this list lives.
        if (nameSearch(newbie) == -1) {
            goldTouchList.add(newbie);
        }

    } //end onPlayerLogin


    /**
     * Scans the list in order and compares names with case-sensitive equals. It returns the index
     * of the first match, or -1 if there is none. The flags of the probe User are ignored, which
     * is why callers build probes with arbitrary flags. The commands use this index to replace
     * entries.
     */
    public int nameSearch(User thisPerson) {
        for ( int i = 0; i < goldTouchList.size(); i++ ) {
            User candidate = goldTouchList.get(i);

            if ( candidate.name.equals(thisPerson.name) ) {
                return i;
            }

        }

        return -1;
    } //end nameSearch

    /**
     * Works like nameSearch, but only counts the entry when its goldTouch flag is set. A listed
     * player with the flag off still gives -1, so callers treat any result of 0 or more as
     * "feature on".
     */
    public int gtSearch(User thisPerson) {
        for ( int i = 0; i < goldTouchList.size(); i++ ) {
            User candidate = goldTouchList.get(i);

            if ( candidate.name.equals(thisPerson.name) && candidate.goldTouch == true ) {
                return i;
            }

        }

        return -1;
    } //end gtSearch

    /**
     * Same search, keyed on the goldAura flag. onPlayerMoveEvent uses it.
     */
    public int gaSearch(User thisPerson) {
        for ( int i = 0; i < goldTouchList.size(); i++ ) {
            User candidate = goldTouchList.get(i);

            if ( candidate.name.equals(thisPerson.name) && candidate.goldAura == true ) {
                return i;
            }

        }

        return -1;
    } //end gaSearch

    /**
     * Same search, keyed on the goldDrop flag. onPlayerDropItemEvent uses it.
     */
    public int gdSearch(User thisPerson) {
        for ( int i = 0; i < goldTouchList.size(); i++ ) {
            User candidate = goldTouchList.get(i);

            if ( candidate.name.equals(thisPerson.name) && candidate.goldDrop == true ) {
                return i;
            }
        }
        return -1;
    } //end gdSearch

    @EventHandler
    public void onEntityClick(PlayerInteractEntityEvent event) {

        Player player = event.getPlayer();
        // Only the name of this probe matters to gtSearch. The false flags do not affect the
        // lookup.
        User toucher = new User(player.getName(), false, false, false);

        Entity entity = event.getRightClicked();

        if ( gtSearch(toucher) >= 0) {
            // Only other players can be frozen. Right-clicks on any other entity type do nothing.
            if ( entity.getType().equals(EntityType.PLAYER) ) {
                UUID tuuid = event.getRightClicked().getUniqueId();
                // Resolves the clicked entity to an online Player through its UUID so the player's
                // inventory and effects can be reached.
                final Player touched = getPlayerByUuid(tuuid);
                // Players with the gold.pass permission are skipped. So are players whose helmet
                // already carries the ARROW_DAMAGE marker. Freezing a frozen player again would
                // save the gold pieces as the "old" armour, and the restore task would then hand
                // back gold instead of the real armour.
                if ( !touched.hasPermission("gold.pass") && !(touched.getInventory().getHelmet() != null && touched.getInventory().getHelmet().containsEnchantment(Enchantment.ARROW_DAMAGE)) ) {
                    // The value is in seconds and is multiplied by 20 to get server ticks. For
                    // example, 5 becomes 100 ticks for both the effects and the restore delay.
                    final int time = getConfig().getInt("gold_freeze_time");
                    //Armor
                    final ItemStack oldHat = touched.getInventory().getHelmet();
                    final ItemStack oldChest = touched.getInventory().getChestplate();
                    final ItemStack oldPants = touched.getInventory().getLeggings();
                    final ItemStack oldBoots = touched.getInventory().getBoots();
                    //Clothing
                    ItemStack hat = new ItemStack(314);
                    ItemStack chest = new ItemStack(315);
                    ItemStack pants = new ItemStack(316);
                    ItemStack boots = new ItemStack(317);
                    //Enchantments
                    hat.addUnsafeEnchantment(Enchantment.DURABILITY, 100);
                    // ARROW_DAMAGE serves as a marker on each piece. onPlayerClick locks marked
                    // items, and onPlayerMoveEvent checks the marked helmet to decide whether the
                    // player is frozen or the freeze has ended. DURABILITY is applied at level 100
                    // alongside it.
                    hat.addUnsafeEnchantment(Enchantment.ARROW_DAMAGE, 100);

                    chest.addUnsafeEnchantment(Enchantment.DURABILITY, 100);
                    chest.addUnsafeEnchantment(Enchantment.ARROW_DAMAGE, 100);

                    pants.addUnsafeEnchantment(Enchantment.DURABILITY, 100);
                    pants.addUnsafeEnchantment(Enchantment.ARROW_DAMAGE, 100);

                    boots.addUnsafeEnchantment(Enchantment.DURABILITY, 100);
                    boots.addUnsafeEnchantment(Enchantment.ARROW_DAMAGE, 100);
                    //Armor setup
                    touched.getInventory().setHelmet(hat);
                    touched.getInventory().setChestplate(chest);
                    touched.getInventory().setLeggings(pants);
                    touched.getInventory().setBoots(boots);
                    //PotionEffects
                    touched.addPotionEffect(new PotionEffect( PotionEffectType.SLOW , time * 20 , 100) , true );
                    touched.addPotionEffect(new PotionEffect( PotionEffectType.JUMP , time * 20 , -100) , true );
                    //Alert
                    touched.sendMessage("You have been turned to gold!");
                    touched.sendMessage("If you exit the game while you are gold,");
                    touched.sendMessage("you will loose your previous armor!");

                    // Runs on the main server thread after time*20 ticks and writes the saved
                    // pieces back onto the same Player object. The message above warns that
                    // leaving the game while gold loses the old armour.
                    getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                        public void run() {
                            touched.getInventory().setHelmet(oldHat);
                            touched.getInventory().setChestplate(oldChest);
                            touched.getInventory().setLeggings(oldPants);
                            touched.getInventory().setBoots(oldBoots);
                        }
                    }, time * 20);
                }
            }
        }
    } //end onEntityClick

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerClick(InventoryClickEvent event) {

        // The cast assumes that whoever clicked in an inventory is a Player.
        Player player = (Player) event.getWhoClicked();

        // A click on any item carrying the marker enchantment is cancelled, so frozen armour
        // cannot be taken off or moved. The null check covers clicks on empty slots.
        if ( event.getCurrentItem() != null && event.getCurrentItem().containsEnchantment(Enchantment.ARROW_DAMAGE) ) {
            event.setCancelled(true);

            // A further step runs only when the clicker is not slowed. By onPlayerMoveEvent's
            // rule, that means the freeze is already over.
            if ( !player.hasPotionEffect(PotionEffectType.SLOW) ) {

                ItemStack item = event.getCurrentItem();
                item.setData(null);
            }
        } //end if

    } //end onPlayerClick

    /**
     * Scans the online players for a matching UUID and returns the first one. If none is online it
     * throws IllegalArgumentException, and onEntityClick does not catch it.
     */
    public Player getPlayerByUuid(UUID uuid) {
    	for(Player p : getServer().getOnlinePlayers()) {
            if(p.getUniqueId().equals(uuid)) {
                return p;
            }
    	}
    	throw new IllegalArgumentException();
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerInteract(PlayerInteractEvent event)	{

        Player player = event.getPlayer();
        User toucher = new User(player.getName(), false, false, false);

        // With gold touch on, a click on any block sends that block's location to checkFine. The
        // event also fires for clicks in the air; in that case getClickedBlock is null and nothing
        // happens.
        if ( gtSearch(toucher) >= 0 ) {

            if (event.getClickedBlock() != null) {
                Block block = event.getClickedBlock();
                Location loc = block.getLocation();

                checkFine(loc);

            }
        }

    } //end onPlayerInteract

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerMoveEvent(PlayerMoveEvent event) {

        Player player = event.getPlayer();
        User toucher = new User(player.getName(), false, false, false);

        // A marked helmet without slowness means the freeze time has run out. All four armour
        // slots are cleared, so marked pieces still worn at that point are removed and not kept.
        // Armour given by goldTools has no ARROW_DAMAGE and is not affected.
        if ( player.getInventory().getHelmet() != null && player.getInventory().getHelmet().containsEnchantment(Enchantment.ARROW_DAMAGE) && !player.hasPotionEffect(PotionEffectType.SLOW) ) {
            player.getInventory().setHelmet(null);
            player.getInventory().setChestplate(null);
            player.getInventory().setLeggings(null);
            player.getInventory().setBoots(null);
        }

        else if ( player.getInventory().getHelmet() != null && player.getInventory().getHelmet().containsEnchantment(Enchantment.ARROW_DAMAGE) && player.hasPotionEffect(PotionEffectType.SLOW) ) {

            // While the player is frozen, the block directly under the feet is checked. If it is
            // air, the player is teleported one block down, so a frozen player keeps sinking
            // through air with each move event.
            Location feet = player.getLocation();
            //Below
            feet.setY(feet.getY() - 1);
            if( feet.getBlock().getType().equals(Material.AIR) ) {
                player.teleport(feet);
            }
        }

        // Aura converts five blocks one level below the feet: the block directly underneath and
        // the four that share a side with it along X and Z. For example, at (10, 65, 10) the
        // positions are (10,64,10), (10,64,9), (10,64,11), (9,64,10) and (11,64,10). This runs on
        // every move event, including small ones.
        if ( gaSearch(toucher) >= 0 ) {
            // Each position starts from a fresh getLocation call, so the offsets never add up
            // across the five checks.
            Location loc1 = player.getLocation();
            //Below
            loc1.setY(loc1.getY() - 1);
            checkFine(loc1);
            //Left Diagonal
            Location loc2 = player.getLocation();
            loc2.setY(loc2.getY() - 1);
            loc2.setZ(loc2.getZ() - 1);
            checkFine(loc2);
            //Right Diagonal
            Location loc3 = player.getLocation();
            loc3.setY(loc3.getY() - 1);
            loc3.setZ(loc3.getZ() + 1);
            checkFine(loc3);
            //Far Diagonal
            Location loc4 = player.getLocation();
            loc4.setY(loc4.getY() - 1);
            loc4.setX(loc4.getX() - 1);
            checkFine(loc4);
            //Near Diagonal
            Location loc5 = player.getLocation();
            loc5.setY(loc5.getY() - 1);
            loc5.setX(loc5.getX() + 1);
            checkFine(loc5);

        }
    } //end onPlayerMoveEvent

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDropItemEvent(PlayerDropItemEvent event) {

        Player player = event.getPlayer();
        User dropper = new User(player.getName(), false, false, false);

        // With gold drop on, the dropped entity's stack is replaced by a new stack of a different
        // item id with the same amount. Any enchantments, data or durability of the original are
        // dropped, because only the id and the amount are passed to the new stack.
        if ( gdSearch(dropper) >= 0 ) {
            Item item = event.getItemDrop();

            // Every id up to 173 maps to one id, 260 and 391 each map to their own ids, and all
            // other ids map to 266. For example, dropping 16 items of id 5 leaves an entity
            // holding 16 of id 41. The order matters: 260 and 391 are only reached because they
            // are above 173.
            if ( item.getItemStack().getTypeId() <= 173 ) {
                // This copy is used only to read the amount.
                ItemStack stack1 = new ItemStack(item.getItemStack());
                ItemStack stack2 = new ItemStack(41, stack1.getAmount());
                item.setItemStack(stack2);
            }
            else if ( item.getItemStack().getTypeId() == 260 ) {
                ItemStack stack1 = new ItemStack(item.getItemStack());
                ItemStack stack2 = new ItemStack(322, stack1.getAmount());
                item.setItemStack(stack2);
            }
            else if ( item.getItemStack().getTypeId() == 391 ) {
                ItemStack stack1 = new ItemStack(item.getItemStack());
                ItemStack stack2 = new ItemStack(396, stack1.getAmount());
                item.setItemStack(stack2);
            }
            else {
                ItemStack stack1 = new ItemStack(item.getItemStack());
                ItemStack stack2 = new ItemStack(266, stack1.getAmount());
                item.setItemStack(stack2);
            }
        } //end if

    } //end onPlayerDropItemEvent

    /**
     * Sets the block at loc to id 41 unless it is a chest, sign, wall sign, air or GOLD_BLOCK.
     * Because air is skipped, aura and touch never create blocks in empty space; they only change
     * existing solid blocks. The location must have a world, because getWorld is dereferenced
     * directly.
     */
    public void checkFine(Location loc) {

        Block block = loc.getWorld().getBlockAt(loc);

        if ( !(block.getType() == Material.CHEST) && !(block.getType() == Material.SIGN) && !(block.getType() == Material.WALL_SIGN) && !(block.getType() == Material.AIR) && !(block.getType() == Material.GOLD_BLOCK) ) {
            block.setTypeId(41);
        } //end if
    } //end checkFine

    /**
     * goldTouch, goldAura, goldDrop and goldAll all follow the same pattern: the first argument is
     * on, off or help, and an optional second argument names another player. The named player must
     * already have a list entry. The method returns false only when that named player is not
     * listed. Every other path, including an unknown first word, returns true.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    //////GOLD_TOUCH
        if (cmd.getName().equalsIgnoreCase("goldTouch")) {

            boolean secondArgument = false;

            // The console may use the command only when it names a target player. A player sender
            // may omit the name.
            if (sender instanceof Player || args.length == 2) {

                // No arguments, or more than two, gives the usage message.
                if (args.length == 1 || args.length == 2) {

                    if ( args.length == 2 ) {
                        User cmdUser = new User(args[1], false, false, false);

                        if (nameSearch(cmdUser) == -1) {
                            sender.sendMessage("The Player " + args[1] + " dose not exist!");
                            return false;
                        }
                        secondArgument = true;
                    }

                    // Any other first word falls through silently, with no message, and the method
                    // still returns true.
                    if ( args[0].equals("on") || args[0].equals("off") || args[0].equals("help")) {

                        String Pname;

                        if ( !secondArgument ) {
                            // Safe to cast only because of the check at the top: with a single
                            // argument the sender must be a Player.
                            Player player = (Player) sender;
                            Pname = player.getName();
                        }
                        else {
                            Pname = args[1];
                        }

                        if ( args[0].equals("on") ) {

                            User cmdUser;

                            if ( !secondArgument ) {
                                sender.sendMessage("Gold Touch enabled!");
                                cmdUser = new User(Pname, true, false, false);
                            }
                            else {
                                sender.sendMessage("Gold Touch enabled for " + args[1] + "!");
                                cmdUser = new User(args[1], true, false, false);
                            }

                            // The sender's own name is normally already listed from login. When it
                            // is not, the new User is added with only goldTouch set. Otherwise the
                            // entry is replaced by a copy in which only goldTouch changes and aura
                            // and drop are kept.
                            int tmp = nameSearch(cmdUser);
                            if (tmp == -1) {
                                goldTouchList.add(cmdUser);
                                System.out.println(cmdUser.name + " has been added to the gold touch list.");
                            }
                            else {
                                User cmdUser2 = goldTouchList.get(tmp);
                                User cmdUser3 = new User(cmdUser2.name, true, cmdUser2.goldAura, cmdUser2.goldDrop);
                                goldTouchList.set(tmp, cmdUser3);
                            }
                        }

                        else if ( args[0].equals("off") ) {

                            User cmdUser;

                            if ( !secondArgument ) {
                                sender.sendMessage("Gold Touch disabled!");
                                // When this User is added as a new entry, all of its flags are
                                // off.
                                cmdUser = new User(Pname, false, false, false);
                            }
                            else {
                                sender.sendMessage("Gold Touch disabled for " + args[1] + "!");
                                cmdUser = new User(args[1], false, false, false);
                            }

                            int tmp = nameSearch(cmdUser);
                            if (tmp == -1) {
                                goldTouchList.add(cmdUser);
                                System.out.println(cmdUser.name + " has been added to the gold touch list.");
                            }
                            else {
                                User cmdUser2 = goldTouchList.get(tmp);
                                // Clears only goldTouch and keeps the other two flags as they
                                // were.
                                User cmdUser3 = new User(cmdUser2.name, false, cmdUser2.goldAura, cmdUser2.goldDrop);
                                goldTouchList.set(tmp, cmdUser3);
                            }
                        }

                        else if ( args[0].equals("help") ) {

                            sender.sendMessage("--Help--");
                            sender.sendMessage("Usage: /goldtouch <on/off> <player>");

                        }
                    } //end if (1)

                } //end if (2)
                else {
                    sender.sendMessage("Wrong arguments!");
                    sender.sendMessage("Usage: /goldtouch <on/off> <player>");
                }
            } //end if (3)
            else {
                sender.sendMessage("This command can only be run by a player!");
            }

            return true;

        }
    //////GOLD_AURA
        else if (cmd.getName().equalsIgnoreCase("goldAura")) {

            boolean secondArgument = false;

            // Same argument rules as goldTouch: the console needs a player name, and one or two
            // arguments are accepted.
            if (sender instanceof Player || args.length == 2) {

                if (args.length == 1 || args.length == 2) {

                    if ( args.length == 2 ) {
                        // Only the name matters for this existence check.
                        User cmdUser = new User(args[1], false, false, false);

                        if (nameSearch(cmdUser) == -1) {
                            sender.sendMessage("The Player " + args[1] + " dose not exist!");
                            return false;
                        }
                        secondArgument = true;
                    }

                    if ( args[0].equals("on") || args[0].equals("off") || args[0].equals("help")) {

                        String Pname;

                        if ( !secondArgument ) {
                            Player player = (Player) sender;
                            Pname = player.getName();
                        }
                        else {
                            Pname = args[1];
                        }

                        if ( args[0].equals("on") ) {

                            User cmdUser;

                            if ( !secondArgument ) {
                                sender.sendMessage("Gold Aura enabled!");
                                cmdUser = new User(Pname, false, true, false);
                            }
                            else {
                                sender.sendMessage("Gold Aura enabled for " + args[1] + "!");
                                cmdUser = new User(args[1], false, true, false);
                            }

                            // Adds an aura-only entry when the name is missing. Otherwise it
                            // copies the entry with goldAura set and the touch and drop flags
                            // kept.
                            int tmp = nameSearch(cmdUser);
                            if (tmp == -1) {
                                goldTouchList.add(cmdUser);
                                System.out.println(cmdUser.name + " has been added to the gold aura list.");
                            }
                            else {
                                User cmdUser2 = goldTouchList.get(tmp);
                                User cmdUser3 = new User(cmdUser2.name, cmdUser2.goldTouch, true, cmdUser2.goldDrop);
                                goldTouchList.set(tmp, cmdUser3);
                            }
                        }

                        else if ( args[0].equals("off") ) {

                            User cmdUser;

                            if ( !secondArgument ) {
                                sender.sendMessage("Gold Aura disabled!");
                                cmdUser = new User(Pname, false, false, false);
                            }
                            else {
                                sender.sendMessage("Gold Aura disabled for " + args[1] + "!");
                                cmdUser = new User(args[1], false, false, false);
                            }

                            int tmp = nameSearch(cmdUser);
                            if (tmp == -1) {
                                goldTouchList.add(cmdUser);
                            }
                            else {
                                User cmdUser2 = goldTouchList.get(tmp);
                                // Clears only goldAura in the copied entry.
                                User cmdUser3 = new User(cmdUser2.name, cmdUser2.goldTouch, false, cmdUser2.goldDrop);
                                goldTouchList.set(tmp, cmdUser3);
                            }
                        }

                        else if ( args[0].equals("help") ) {

                            sender.sendMessage("--Help--");
                            sender.sendMessage("Usage: /goldaura <on/off> <player>");

                        }
                    } //end if (1)

                } //end if (2)
                else {
                    sender.sendMessage("Wrong arguments!");
                    sender.sendMessage("Usage: /goldaura <on/off> <player>");
                }
            } //end if (3)
            else {
                sender.sendMessage("This command can only be run by a player!");
            }

            return true;
        }
    //////GOLD_DROP
        else if (cmd.getName().equalsIgnoreCase("goldDrop")) {

            boolean secondArgument = false;

            // Same argument rules as the other toggles.
            if (sender instanceof Player || args.length == 2) {

                if (args.length == 1 || args.length == 2) {

                    if ( args.length == 2 ) {
                        User cmdUser = new User(args[1], false, false, false);

                        if (nameSearch(cmdUser) == -1) {
                            sender.sendMessage("The Player " + args[1] + " dose not exist!");
                            return false;
                        }
                        secondArgument = true;
                    }

                    if ( args[0].equals("on") || args[0].equals("off") || args[0].equals("help")) {

                        String Pname;

                        if ( !secondArgument ) {
                            Player player = (Player) sender;
                            Pname = player.getName();
                        }
                        else {
                            Pname = args[1];
                        }

                        if ( args[0].equals("on") ) {

                            User cmdUser;

                            if ( !secondArgument ) {
                                sender.sendMessage("Gold Drop enabled!");
                                cmdUser = new User(Pname, false, false, true);
                            }
                            else {
                                sender.sendMessage("Gold Drop enabled for " + args[1] + "!");
                                cmdUser = new User(args[1], false, false, true);
                            }

                            // Adds a drop-only entry when the name is missing. Otherwise it copies
                            // the entry with goldDrop set.
                            int tmp = nameSearch(cmdUser);
                            if (tmp == -1) {
                                goldTouchList.add(cmdUser);
                            }
                            else {
                                User cmdUser2 = goldTouchList.get(tmp);
                                User cmdUser3 = new User(cmdUser2.name, cmdUser2.goldTouch, cmdUser2.goldAura, true);
                                goldTouchList.set(tmp, cmdUser3);
                            }
                        }

                        else if ( args[0].equals("off") ) {

                            User cmdUser;

                            if ( !secondArgument ) {
                                sender.sendMessage("Gold Drop disabled!");
                                cmdUser = new User(Pname, false, false, false);
                            }
                            else {
                                sender.sendMessage("Gold Drop disabled for " + args[1] + "!");
                                cmdUser = new User(args[1], false, false, false);
                            }

                            int tmp = nameSearch(cmdUser);
                            if (tmp == -1) {
                                goldTouchList.add(cmdUser);
                                System.out.println(cmdUser.name + " has been added to the gold aura list.");
                            }
                            else {
                                User cmdUser2 = goldTouchList.get(tmp);
                                // Clears only goldDrop and keeps touch and aura as they were.
                                User cmdUser3 = new User(cmdUser2.name, cmdUser2.goldTouch, cmdUser2.goldAura, false);
                                goldTouchList.set(tmp, cmdUser3);
                            }
                        }

                        else if ( args[0].equals("help") ) {

                            sender.sendMessage("--Help--");
                            sender.sendMessage("Usage: /golddrop <on/off> <player>");

                        }
                    } //end if (1)

                } //end if (2)
                else {
                    sender.sendMessage("Wrong arguments!");
                    sender.sendMessage("Usage: /golddrop <on/off> <player>");
                }
            } //end if (3)
            else {
                sender.sendMessage("This command can only be run by a player!");
            }

            return true;
        }
    //////GOLD_All
        else if (cmd.getName().equalsIgnoreCase("goldAll")) {

            boolean secondArgument = false;

            if (sender instanceof Player || args.length == 2) {

                if (args.length == 1 || args.length == 2) {

                    if ( args.length == 2 ) {
                        // The flags here do not matter, because nameSearch compares names only.
                        User cmdUser = new User(args[1], true, true, true);

                        if (nameSearch(cmdUser) == -1) {
                            sender.sendMessage("The Player " + args[1] + " dose not exist!");
                            return false;
                        }
                        secondArgument = true;
                    }

                    if ( args[0].equals("on") || args[0].equals("off") || args[0].equals("help")) {

                        String Pname;

                        if ( !secondArgument ) {
                            Player player = (Player) sender;
                            Pname = player.getName();
                        }
                        else {
                            Pname = args[1];
                        }

                        if ( args[0].equals("on") ) {

                            User cmdUser;

                            if ( !secondArgument ) {
                                sender.sendMessage("All Gold elements enabled!");
                                cmdUser = new User(Pname, true, true, true);
                            }
                            else {
                                sender.sendMessage("All Gold elements enabled for " + args[1] + "!");
                                cmdUser = new User(args[1], true, true, true);
                            }

                            // Unlike the single toggles, on sets all three flags at once, whatever
                            // they were before.
                            int tmp = nameSearch(cmdUser);
                            if (tmp == -1) {
                                goldTouchList.add(cmdUser);
                            }
                            else {
                                User cmdUser2 = goldTouchList.get(tmp);
                                User cmdUser3 = new User(cmdUser2.name, true, true, true);
                                goldTouchList.set(tmp, cmdUser3);
                            }
                        }

                        else if ( args[0].equals("off") ) {

                            User cmdUser;

                            if ( !secondArgument ) {
                                sender.sendMessage("All Gold elements disabled!");
                                cmdUser = new User(Pname, false, false, false);
                            }
                            else {
                                sender.sendMessage("All Gold elements disabled for " + args[1] + "!");
                                cmdUser = new User(args[1], false, false, false);
                            }

                            int tmp = nameSearch(cmdUser);
                            if (tmp == -1) {
                                goldTouchList.add(cmdUser);
                                System.out.println(cmdUser.name + " has been added to the gold aura list.");
                            }
                            else {
                                User cmdUser2 = goldTouchList.get(tmp);
                                // off clears all three flags together.
                                User cmdUser3 = new User(cmdUser2.name, false, false, false);
                                goldTouchList.set(tmp, cmdUser3);
                            }
                        }

                        else if ( args[0].equals("help") ) {

                            sender.sendMessage("--Help--");
                            sender.sendMessage("Usage: /goldall <on/off> <player>");

                        }
                    } //end if (1)

                } //end if (2)
                else {
                    sender.sendMessage("Wrong arguments!");
                    sender.sendMessage("Usage: /goldall <on/off> <player>");
                }
            } //end if (3)
            else {
                sender.sendMessage("This command can only be run by a player!");
            }

            return true;
        }
    ///////GOLD_TOOLS
        else if (cmd.getName().equalsIgnoreCase("goldTools")) {

            // goldTools targets an online player found by name instead of the flag list, so it
            // works for players who are not listed. With a single argument the console may use it
            // too. A player sender with no arguments, or with two or more, receives the gear
            // directly.
            if (sender instanceof Player || args.length == 1) {

                Player player;

                if ( args.length == 1 ) {
                    // Bukkit.getPlayer returns null when no online player matches the given name,
                    // and that case is reported.
                    player = Bukkit.getPlayer(args[0]);
                    if (player == null) {
                        sender.sendMessage("The Player " + args[0] + " dose not exist!");
                        return false;
                    }
                }
                else {
                    player = (Player) sender;
                }

                // Builds the armour, weapon and tool pieces from numeric item ids.
                ItemStack hat = new ItemStack(314);
                ItemStack chest = new ItemStack(315);
                ItemStack pants = new ItemStack(316);
                ItemStack boots = new ItemStack(317);

                ItemStack sword = new ItemStack(283);
                ItemStack spade = new ItemStack(284);
                ItemStack pick = new ItemStack(285);
                ItemStack axe = new ItemStack(286);
                ItemStack hoe = new ItemStack(294);

                // Every armour piece receives the shared armour set. The helmet also gets OXYGEN
                // and WATER_WORKER at 100, and the boots get PROTECTION_FALL at 10. The sword and
                // axe get the weapon set, and the spade, pickaxe and hoe get the tool set.
                addAllArmourEnchantments(hat);
                hat.addUnsafeEnchantment(Enchantment.OXYGEN, 100);
                hat.addUnsafeEnchantment(Enchantment.WATER_WORKER, 100);
                addAllArmourEnchantments(chest);
                addAllArmourEnchantments(pants);
                addAllArmourEnchantments(boots);
                boots.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 10);
                addAllWeaponEnchantments(sword);
                addAllWeaponEnchantments(axe);
                addAllToolEnchantments(spade);
                addAllToolEnchantments(pick);
                addAllToolEnchantments(hoe);

                // Setting the armour slots replaces whatever the target was wearing. The five
                // other items go into free inventory space through addItem.
                player.getInventory().setHelmet(hat);
                player.getInventory().setChestplate(chest);
                player.getInventory().setLeggings(pants);
                player.getInventory().setBoots(boots);
                player.getInventory().addItem(sword);
                player.getInventory().addItem(spade);
                player.getInventory().addItem(pick);
                player.getInventory().addItem(axe);
                player.getInventory().addItem(hoe);

                // The confirmation goes to the sender, even when the gear went to another named
                // player.
                sender.sendMessage("You got Gold Tools!");

            }
            else
            {
                sender.sendMessage("This command can only be run by a player!");
            }


        }

        // Reached by goldTools and by any command name not matched above, so both report success
        // to Bukkit.
        return true;

    } //end onCommand

    /**
     * Adds the enchantments to the given stack in place and returns that same stack. Callers
     * ignore the result. addUnsafeEnchantment allows levels above the normal maximum, such as
     * PROTECTION_ENVIRONMENTAL 100 and THORNS 100, and allows the enchantment on any item type.
     */
    public ItemStack addAllArmourEnchantments(ItemStack stack) {

        stack.addUnsafeEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL, 100);
        stack.addUnsafeEnchantment(Enchantment.PROTECTION_EXPLOSIONS, 10);
        stack.addUnsafeEnchantment(Enchantment.PROTECTION_FIRE, 10);
        stack.addUnsafeEnchantment(Enchantment.PROTECTION_PROJECTILE, 10);
        stack.addUnsafeEnchantment(Enchantment.DURABILITY, 10);
        stack.addUnsafeEnchantment(Enchantment.THORNS, 100);

        return stack;

    }

    /**
     * The same in-place approach for swords and axes: DURABILITY and DAMAGE_ALL at 100, and the
     * other combat enchantments at 10.
     */
    public ItemStack addAllWeaponEnchantments(ItemStack stack) {

        stack.addUnsafeEnchantment(Enchantment.DURABILITY, 100);
        stack.addUnsafeEnchantment(Enchantment.FIRE_ASPECT, 10);
        stack.addUnsafeEnchantment(Enchantment.DAMAGE_ALL, 100);
        stack.addUnsafeEnchantment(Enchantment.DAMAGE_ARTHROPODS, 10);
        stack.addUnsafeEnchantment(Enchantment.DAMAGE_UNDEAD, 10);
        stack.addUnsafeEnchantment(Enchantment.KNOCKBACK, 10);
        stack.addUnsafeEnchantment(Enchantment.LOOT_BONUS_MOBS, 10);

        return stack;

    }

    /**
     * The same in-place approach for digging tools: DURABILITY 100, DIG_SPEED 50 and
     * LOOT_BONUS_BLOCKS 25.
     */
    public ItemStack addAllToolEnchantments(ItemStack stack) {

        stack.addUnsafeEnchantment(Enchantment.DURABILITY, 100);
        stack.addUnsafeEnchantment(Enchantment.DIG_SPEED, 50);
        stack.addUnsafeEnchantment(Enchantment.LOOT_BONUS_BLOCKS, 25);

        return stack;

    }

}
