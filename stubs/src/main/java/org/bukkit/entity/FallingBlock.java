// Stand-in for Bukkit's FallingBlock.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;

public class FallingBlock extends Entity {
    private Material material = Material.SAND;
    private boolean dropItem = true;

    public FallingBlock(Location location) {
        super(location);
    }

    public Material getMaterial() {
        return material;
    }

    /** Host: the block a falling block is made of. */
    public void setMaterial(Material material) {
        this.material = material;
    }

    public boolean getDropItem() {
        return dropItem;
    }

    public void setDropItem(boolean drop) {
        dropItem = drop;
    }
}
