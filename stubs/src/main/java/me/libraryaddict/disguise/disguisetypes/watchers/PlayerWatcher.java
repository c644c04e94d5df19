// Stand-in for LibsDisguises' PlayerWatcher: what a player disguise shows, such as the held item.
package me.libraryaddict.disguise.disguisetypes.watchers;

import org.bukkit.inventory.ItemStack;

public class PlayerWatcher {
    private ItemStack itemInHand;

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public void setItemInHand(ItemStack item) {
        this.itemInHand = item;
    }
}
