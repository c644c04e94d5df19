// Stand-in for Bukkit's FallingBlock.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class FallingBlock extends Entity {
    private Material material = Material.SAND;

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

    /** Host: moves along its velocity under gravity; once on the ground it becomes its block there, as in the game. */
    @Override
    public void tick() {
        super.tick();
        Vector v = getVelocity();
        v.setY(v.getY() - 0.04);
        location.add(v);
        if (location.getBlock().getType().isSolid()) {
            location.setY(Math.floor(location.getY()) + 1);
        }
        setVelocity(v.multiply(0.98));
        if (v.getY() <= 0 && isOnGround()) {
            Block at = location.getBlock();
            if (at.getType() == Material.AIR) {
                at.setType(material);
            }
            remove();
        }
    }
}
