// Stand-in for Bukkit's BlockIterator: the blocks along a line from a start, one by one.
package org.bukkit.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;

public class BlockIterator implements Iterator<Block> {
    private final World world;
    private final Vector position;
    private final Vector step;
    private final int maxDistance;
    private double travelled;
    private Block last;
    private Block next;

    public BlockIterator(World world, Vector start, Vector direction, double yOffset, int maxDistance) {
        this.world = world;
        this.position = start.clone().add(new Vector(0, yOffset, 0));
        // Samples the ray every 0.05 blocks, so a block crossed only briefly can be missed; Bukkit
        // visits every block the line enters.
        this.step = direction.clone().normalize().multiply(0.05);
        // Zero or less becomes 100 blocks, whereas in Bukkit zero means no limit.
        this.maxDistance = maxDistance <= 0 ? 100 : maxDistance;
    }

    public BlockIterator(Location start, double yOffset, int maxDistance) {
        this(start.getWorld(), start.toVector(), start.getDirection(), yOffset, maxDistance);
    }

    public BlockIterator(LivingEntity entity, int maxDistance) {
        this(entity.getLocation(), entity.getEyeHeight(), maxDistance);
    }

    public BlockIterator(LivingEntity entity) {
        this(entity, 0);
    }

    @Override
    public boolean hasNext() {
        while (next == null && travelled <= maxDistance) {
            Block at = world.getBlockAt((int) Math.floor(position.getX()), (int) Math.floor(position.getY()),
                (int) Math.floor(position.getZ()));
            if (last == null || at.getX() != last.getX() || at.getY() != last.getY() || at.getZ() != last.getZ()) {
                next = at;
            }
            position.add(step);
            travelled += 0.05;
        }
        return next != null;
    }

    @Override
    public Block next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        last = next;
        next = null;
        return last;
    }
}
