// Stand-in for Bukkit's CreatureSpawnEvent.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;

public class CreatureSpawnEvent extends EntityEvent {
    public enum SpawnReason {
        NATURAL, SPAWNER, EGG, SPAWNER_EGG, BREEDING, CHUNK_GEN, VILLAGE_DEFENSE, VILLAGE_INVASION, CUSTOM, DEFAULT
    }

    /**
     * Stored, but there is no getSpawnReason getter as in Bukkit.
     */
    private final SpawnReason reason;

    public CreatureSpawnEvent(LivingEntity entity, SpawnReason reason) {
        super(entity);
        this.reason = reason;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public Location getLocation() {
        return entity.getLocation();
    }
}
