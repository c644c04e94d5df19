/*
 * Holds one tracked enderman's type, unique id, world and three flags, each set straight from a
 * constructor argument.
 */
package io.hotmail.com.jacob_vejvoda.enderman_trample;

import java.util.UUID;

import org.bukkit.World;
import org.bukkit.entity.EntityType;

class Mob
{
	public EntityType entityType;
	public UUID id;
	public World world;
	public boolean trampler; //trampler, or not
	public boolean looked;
	public boolean ready;
	
	Mob(EntityType type, UUID i, World w, boolean t, boolean l, boolean r)
	{
		entityType = type;
		id = i;
		world = w;
		trampler = t;
		looked = l;
		ready = r;
	}
	
	public String toString()
	{
		// Reports only the type name and trampler flag, leaving out id, world, looked and ready.
		return "Name: " + entityType.getName() + " Trampler: " + trampler;
	}
	
}
