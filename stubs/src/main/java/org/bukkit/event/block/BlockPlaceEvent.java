// Stand-in for Bukkit's BlockPlaceEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends BlockEvent {
    /**
     * Unlike Bukkit, no getter reads the replaced state, the block placed against or canBuild.
     */
    private final BlockState replaced;
    private final Block against;
    private final ItemStack itemInHand;
    private final Player player;
    private boolean canBuild;

    public BlockPlaceEvent(Block placed, BlockState replaced, Block against, ItemStack itemInHand, Player player,
            boolean canBuild) {
        super(placed);
        this.replaced = replaced;
        this.against = against;
        this.itemInHand = itemInHand;
        this.player = player;
        this.canBuild = canBuild;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }
}
