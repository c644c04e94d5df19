/*
 * Builds a User from a joined player and checks that toString prints the player's name, the hero,
 * and the three flags given as false, true, false.
 */
package io.hotmail.com.jacob_vejvoda.SuperWars;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserTest {
	@TempDir File dir;

	@Test
	void userDescribesItself() {
		User u = new User(new Server(dir).join("Alice"), new PreviousStuff(), "Flash", 3, false, true, false, "");
		assertEquals("Player: Alice Hero: Flash Sneaking: false Jumping: true Cooling: false", u.toString());
	}
}
