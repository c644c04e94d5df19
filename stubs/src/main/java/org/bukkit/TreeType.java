// Stand-in for Bukkit's TreeType.
package org.bukkit;

public enum TreeType {
    TREE, BIG_TREE, REDWOOD, BIRCH, JUNGLE
}
