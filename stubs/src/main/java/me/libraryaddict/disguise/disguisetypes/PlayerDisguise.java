// Stand-in for LibsDisguises' PlayerDisguise: an entity shown as a player with a name and a skin.
package me.libraryaddict.disguise.disguisetypes;

import me.libraryaddict.disguise.disguisetypes.watchers.PlayerWatcher;

public class PlayerDisguise extends Disguise {
    private final PlayerWatcher watcher = new PlayerWatcher();
    private final String name;
    private String skin;

    public PlayerDisguise(String name) {
        this.name = name;
        this.skin = name;
    }

    public PlayerWatcher getWatcher() {
        return watcher;
    }

    public String getName() {
        return name;
    }

    public String getSkin() {
        return skin;
    }

    public PlayerDisguise setSkin(String skin) {
        this.skin = skin;
        return this;
    }
}
