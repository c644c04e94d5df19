// Stand-in for Bukkit's InventoryView: what a player has open, a top inventory over the player's own.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class InventoryView {
    private final Inventory top;
    private final HumanEntity player;
    private ItemStack cursor;

    /** A view of a top inventory; the player's own crafting view when top is null. */
    public InventoryView(Inventory top, HumanEntity player) {
        this.top = top == null ? new Inventory(player, 5, "Crafting") : top;
        this.player = player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public InventoryType getType() {
        return top.getName().equals("Crafting") ? InventoryType.CRAFTING : InventoryType.CHEST;
    }

    public String getTitle() {
        return top.getTitle();
    }

    /** The slot of the clicked inventory that a raw slot names, as Bukkit counts them. */
    public int convertSlot(int raw) {
        if (getType() == InventoryType.CRAFTING && raw >= 5) {
            return raw < 9 ? 39 - (raw - 5) : raw >= 36 ? raw - 36 : raw;
        }
        if (raw < top.getSize()) {
            return raw;
        }
        int slot = raw - top.getSize();
        return slot >= 27 ? slot - 27 : slot + 9;
    }

    public ItemStack getItem(int raw) {
        if (raw < 0) {
            return null;
        }
        boolean own = raw >= top.getSize() || getType() == InventoryType.CRAFTING && raw >= 5;
        return own ? getBottomInventory().getItem(convertSlot(raw)) : top.getItem(convertSlot(raw));
    }

    public void setItem(int raw, ItemStack item) {
        boolean own = raw >= top.getSize() || getType() == InventoryType.CRAFTING && raw >= 5;
        if (own) {
            getBottomInventory().setItem(convertSlot(raw), item);
        } else if (raw >= 0) {
            top.setItem(convertSlot(raw), item);
        }
    }

    public ItemStack getCursor() {
        return cursor;
    }
}
