package io.hotmail.com.jacob_vejvoda.LecternPortals;

import java.io.File;
import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class LecternPortals extends JavaPlugin implements Listener {

	@Override
	// When the plugin is enabled
	public void onEnable() {
		// Register events
		getServer().getPluginManager().registerEvents(this, this);
		// Load config
		if (!new File(getDataFolder(), "config.yml").exists())
			saveDefaultConfig();
	}

	// Event: PlayerInteract
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerInteract(PlayerInteractEvent e) {
		// Get variables
		Player p = e.getPlayer();

		// Did player right-click a block? The off hand's event for the same click is skipped.
		if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK) && e.getHand() == EquipmentSlot.HAND) {
			if (e.getClickedBlock() != null) {
				// Clicked block is a lectern?
				if (e.getClickedBlock().getType().equals(Material.LECTERN)) {
					// Get location name (ID)
					String n = getLocationName(e.getClickedBlock());
					// Check if lectern is already a portal
					try {
						String cp = getConfig().getString("portals." + n);
						if (cp != null) {
							// Get other portals
							ArrayList<String> op = getOtherPortals(n);
							if (!op.isEmpty()) {
								boolean took = false;
								// Check for book
								for (ItemStack s : p.getInventory()) {
									if (s != null) {
										// Only a plain book is used as fare; the portal's written
										// book is never taken.
										if (s.getType().equals(Material.BOOK)) {
											if (s.getAmount() > 1) {
												s.setAmount(s.getAmount() - 1);
											} else {
												p.getInventory().removeItem(s);
											}
											took = true;
											break;
										}
									}
								}
								if (took) {
									// Go to a random portal
									goTo(p, op.get(rand(1, op.size()) - 1));
								} else {
									p.sendMessage("§cYou are out of books!");
								}
								// The click is cancelled only when a teleport was attempted, so
								// the lectern's normal use is blocked just then.
								e.setCancelled(true);
								return;
							}
							// An existing portal returns here, so clicking it again with a book
							// cannot rename it.
							p.sendMessage("§cNo other lectern portals with the same name!");
							return;
						}
					} catch (Exception x) {
						x.printStackTrace();
					}

					// Creating new lectern portal?
					try {
						ItemStack s = p.getInventory().getItemInMainHand();
						if (s.getType().equals(Material.WRITTEN_BOOK)
								|| s.getType().equals(Material.WRITABLE_BOOK)) {
							// Get book meta
							BookMeta meta = (BookMeta) s.getItemMeta();
							p.sendMessage("TITLE: " + meta.getTitle());
							if (meta.getTitle() != null) {
								// The portal name is the title with "Portal: " removed. Lecterns
								// sharing that exact name link together.
								if (meta.getTitle().contains("Portal: ")) {
									String portal = meta.getTitle().replace("Portal: ", "");
									getConfig().set("portals." + n, portal);
									saveConfig();
									p.sendMessage("§eLectern portal §6§l" + portal + " §r§ecreated!");
								}
							}
						}
					} catch (Exception x) {
						x.printStackTrace();
					}
					

				}
			}
		}
	}

	// Event: BlockBreak
	@EventHandler(priority = EventPriority.HIGH)
	public void onBlockBreak(BlockBreakEvent e) {
		// Get variables
		Player p = e.getPlayer();

		// Player broke a lectern?
		if (e.getBlock().getType().equals(Material.LECTERN)) {
			// Get location name (ID)
			String n = getLocationName(e.getBlock());
			// Is deleted lectern a portal?
			String portal = getConfig().getString("portals." + n);
			if (portal != null) {
				// Delete portal
				getConfig().set("portals." + n, null);
				saveConfig();
				p.sendMessage("§eLectern portal removed!");
				return;
			}
		}

	}

	// function: goTo
	// -> Teleports player to specific portal id
	private void goTo(Player p, String portID) {
		String[] s = portID.split("!");
		World w = getServer().getWorld(s[3]);
		// The +0.5 offsets centre the player on the block, and +1 places them on top of the target
		// lectern.
		Location l = new Location(w, Integer.parseInt(s[0]) + 0.5, Integer.parseInt(s[1]) + 1,
				Integer.parseInt(s[2]) + 0.5);
		p.teleport(l);
		p.sendMessage("§eYou have gone through the lectern.");
	}

	// function: getOtherPortals
	// -> get portal ids of other portals with the same name
	private ArrayList<String> getOtherPortals(String ogID) {
		ArrayList<String> op = new ArrayList<String>();
		// Get name of original lectern
		String name = getConfig().getString("portals." + ogID);
		// Look for other lecterns with the same name
		for (String id : getConfig().getConfigurationSection("portals").getKeys(false)) {
			System.out.println("Found: " + getConfig().getString("portals." + id));
			// The clicked lectern's own id is excluded, so an empty list means no destination.
			if (!id.equals(ogID)) {
				if (getConfig().getString("portals." + id).equals(name)) {
					op.add(id);
				}
			}
		}
		// Return other portals
		return op;
	}

	// function: getLocationName
	// -> returns location name for a block
	private String getLocationName(Block b) {
		Location l = b.getLocation();
		// Block coordinates come back as whole doubles, so stripping ".0" gives an integer key,
		// e.g. 12.0, 64.0, -3.0 in "world" become "12!64!-3!world"; goTo splits on "!" and parses
		// the parts back.
		return (l.getX() + "!" + l.getY() + "!" + l.getZ() + "!" + l.getWorld().getName()).replace(".0", "");
	}

	// function: rand
	// -> gets random number between min and max
	public int rand(int min, int max) {
		// Returns a value from min to max inclusive. For example rand(1, 3) gives 1, 2 or 3, so
		// the caller's -1 yields a list index from 0 to 2.
		return min + (int) (Math.random() * ((1 + max - min)));
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// /lecternportals
		if (cmd.getName().equals("lecternportals") || cmd.getName().equals("lp")) {
			try {
				// With no arguments args[0] throws, and the catch falls through to the usage
				// message.
				if (args[0].equals("reload")) {
					reloadConfig();
					sender.sendMessage("§eReloaded config!");
					return true;
				}
			} catch (Exception e) {
			}
			sender.sendMessage("§cWrong command!");
			sender.sendMessage("§e/lp reload");
		}
		// Always true, so the server never prints its own usage text.
		return true;
	}

}
