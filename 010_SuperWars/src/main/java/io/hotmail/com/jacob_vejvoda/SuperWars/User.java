/*
 * Holds one player's game state in public, mutable fields filled by the constructor: their Player,
 * a PreviousStuff, hero name, lives, a string, and sneaking, jumping and cooling flags.
 */
package io.hotmail.com.jacob_vejvoda.SuperWars;

import org.bukkit.entity.Player;

public class User {
	public Player getPlayer;
	public PreviousStuff getPreviousStuff;
	public String getHero;
	public int getLives;
	public boolean getSneaking;
	public boolean getJumping;
	public boolean getCooling;
	public String getString;
	
	public User(Player player, PreviousStuff previous, String hero, int lives, boolean sneaking, boolean jumping, boolean cooling, String string) {
		getPlayer = player;
		getPreviousStuff = previous;
		getHero = hero;
		getLives = lives;
		getSneaking = sneaking;
		getJumping = jumping;
		getCooling = cooling;
		getString = string;
	}
	
	public String toString() {
		// Leaves out lives, getPreviousStuff and getString, and throws NullPointerException if
		// getPlayer is null.
		return "Player: " + getPlayer.getName() + " Hero: " + getHero + " Sneaking: " + getSneaking + " Jumping: " + getJumping + " Cooling: " + getCooling;

	}
}
