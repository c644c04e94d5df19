// Stand-in for LibsDisguises' DisguiseAPI: records the disguise shown for each entity.
package me.libraryaddict.disguise;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.libraryaddict.disguise.disguisetypes.Disguise;
import org.bukkit.entity.Entity;

public class DisguiseAPI {
    private static final Map<UUID, Disguise> disguises = new HashMap<>();

    /**
     * Only records it; LibsDisguises would also show it to players.
     */
    public static void disguiseToAll(Entity entity, Disguise disguise) {
        disguises.put(entity.getUniqueId(), disguise);
    }

    public static Disguise getDisguise(Entity entity) {
        return disguises.get(entity.getUniqueId());
    }
}
