package io.hotmail.com.jacob_vejvoda.MCA;

import org.bukkit.Location;
import org.bukkit.Particle;

/**
 * The particles the plug-in shows, played through the world at a location.
 */
public enum ParticleEffects {
	HEART(Particle.HEART);

	private final Particle particle;

	ParticleEffects(Particle particle) {
		this.particle = particle;
	}

	public static void sendToLocation(ParticleEffects effect, Location location, float offsetX, float offsetY, float offsetZ, float speed, int count) {
		location.getWorld().spawnParticle(effect.particle, location, count, offsetX, offsetY, offsetZ, speed);
	}
}
