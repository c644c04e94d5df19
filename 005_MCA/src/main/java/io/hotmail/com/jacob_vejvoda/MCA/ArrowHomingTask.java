package io.hotmail.com.jacob_vejvoda.MCA;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Schedules itself on creation: each tick it turns the arrow's flight toward the target, keeping
 * its speed, until the arrow or the target is dead or the arrow has landed.
 */
public class ArrowHomingTask extends BukkitRunnable {
	private final Arrow arrow;
	private final LivingEntity target;

	public ArrowHomingTask(Arrow arrow, LivingEntity target, Plugin plugin) {
		this.arrow = arrow;
		this.target = target;
		runTaskTimer(plugin, 1L, 1L);
	}

	public void run() {
		if(arrow.isDead() || target.isDead() || arrow.isOnGround()) {
			cancel();
			return;
		}
		double speed = arrow.getVelocity().length();
		arrow.setVelocity(target.getLocation().toVector().subtract(arrow.getLocation().toVector()).normalize().multiply(speed));
	}
}
