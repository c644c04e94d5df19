// Stand-in for LibsDisguises' Disguise: what an entity is shown as.
package me.libraryaddict.disguise.disguisetypes;

public abstract class Disguise {
}
