// Stand-in for Bukkit's HumanEntity: a living entity with an inventory, a game mode and an open view.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Keeps the inventory, game mode and open view in fields. Unlike Bukkit, opening an inventory
 * fires no InventoryOpenEvent, while closing a view other than crafting fires InventoryCloseEvent.
 */
public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final PlayerInventory inventory = new PlayerInventory(this);
    private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView view;

    public HumanEntity(Location location) {
        super(location);
    }

    @Override
    protected PlayerInventory gear() {
        return inventory;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }

    public void setItemInHand(ItemStack item) {
        inventory.setItemInHand(item);
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        gameMode = mode;
    }

    /** What the player has open: its own crafting view when nothing else. */
    public InventoryView getOpenInventory() {
        if (view == null) {
            view = new InventoryView(null, this);
        }
        return view;
    }

    public InventoryView openInventory(Inventory top) {
        closeInventory();
        view = new InventoryView(top, this);
        top.getViewers().add(this);
        return view;
    }

    /** Closes an open top inventory, firing InventoryCloseEvent. */
    public void closeInventory() {
        if (view != null && view.getType() != org.bukkit.event.inventory.InventoryType.CRAFTING) {
            InventoryView closing = view;
            view = null;
            closing.getTopInventory().getViewers().remove(this);
            getServer().getPluginManager().callEvent(new InventoryCloseEvent(closing));
        }
    }
}
