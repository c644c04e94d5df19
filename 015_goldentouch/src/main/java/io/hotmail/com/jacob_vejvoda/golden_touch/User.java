/*
 * Holds a player name and whether gold touch is on for it, printable for logging.
 */
package io.hotmail.com.jacob_vejvoda.golden_touch;

class User{
	public String name;
	public boolean goldTouch;
	
	User(String n, boolean gt){
		this.name = n;
		this.goldTouch = gt;
	}
	public String toString(){
		return "Name: " + this.name + " GoldTouch: " + this.goldTouch; 
	}
}
