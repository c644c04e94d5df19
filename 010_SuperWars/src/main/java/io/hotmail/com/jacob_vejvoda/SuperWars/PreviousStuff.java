package io.hotmail.com.jacob_vejvoda.SuperWars;

/**
 * What a player had before a game; User only carries it, so it has no members yet.
 */
public class PreviousStuff {
}
