/*
 * A fixed metadata value tied to a plugin, adding nothing to its parent.
 */
package io.hotmail.com.jacob_vejvoda.SnowBallGun;

import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;

public class MyMetadata extends FixedMetadataValue {

	public MyMetadata(Plugin plugin, Object value) {
		super(plugin, value);
	}
}
