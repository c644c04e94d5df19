// Stand-in for Bukkit's PlayerEditBookEvent: a player saves or signs a book and quill.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.BookMeta;

public class PlayerEditBookEvent extends PlayerEvent {
    /**
     * No getter reads this, and no setter changes the new meta or signing, unlike Bukkit.
     */
    private final BookMeta previousBookMeta;
    private final int slot;
    private BookMeta newBookMeta;
    private boolean isSigning;

    public PlayerEditBookEvent(Player who, int slot, BookMeta previousBookMeta, BookMeta newBookMeta,
            boolean isSigning) {
        super(who);
        this.slot = slot;
        this.previousBookMeta = previousBookMeta;
        this.newBookMeta = newBookMeta;
        this.isSigning = isSigning;
    }

    public BookMeta getNewBookMeta() {
        return newBookMeta.clone();
    }

    public int getSlot() {
        return slot;
    }

    public boolean isSigning() {
        return isSigning;
    }
}
