package io.hotmail.com.jacob_vejvoda.enderman_trample;

import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class enderman_trample extends JavaPlugin implements Listener
{
	ArrayList<Mob> tramplerList = new ArrayList<Mob>();
	
    public void onEnable()
    {
		//Register plugin
		getServer().getPluginManager().registerEvents(this, this);
		
		//Begin trampling
		check();
    }
    
    //Randomly pick some spawning endermen as tramplers and put them on the tramplerList
    @EventHandler(priority = EventPriority.HIGH)
    public void onMobSpawn(CreatureSpawnEvent event)
    {
    	if(event.getEntityType().equals(EntityType.ENDERMAN))
    	{
    		UUID id = event.getEntity().getUniqueId();
    		World world = event.getEntity().getWorld();	
    		
    		//Does this mob already exist in the tramplerList?
    		Mob tmpMob = new Mob(event.getEntityType(), id, world, true, false, false);
    		
    		//If the mob does not already exist on the tramplerList, roll a dice to see if he is a trampler or not
    		if(idSearch(tmpMob) == -1)
    		{
    			Random rand = new Random();
    			int min = 0;
    		    int max = 10;
    		    // nextInt(11) gives 0 to 10, so only 9 or 10 passes: two chances in eleven.
    		    int randomNum = rand.nextInt((max - min) + 1) + min;
    		    
    		    if(randomNum >= 9)
    		    {
           			//Create Mob object and insert it into the tramplerList for further processing
            		Mob newMob = new Mob(event.getEntityType(), id, world, true, false, false);
            		tramplerList.add(newMob);
    		    }
    		}
    	}
    }
    
    @EventHandler(priority = EventPriority.HIGH)
    public void onEntityDeath(EntityDeathEvent event)
    {
    	if(event.getEntityType().equals(EntityType.ENDERMAN))
    	{
    		UUID id = event.getEntity().getUniqueId();
    		World world = event.getEntity().getWorld();	
    		
            //Create Mob object and remove from arraylist
            Mob tmpMob = new Mob(event.getEntityType(), id, world, true, false, false);
            int mobId = idSearch(tmpMob);
            if(mobId != -1)
            {
            	// mobId is an int, so this removes by index and drops the dead enderman from
            	// further checks.
            	tramplerList.remove(mobId);
            }
    	}
    }
    
    //Return the index of an entity if the id matches up
    public int idSearch(Mob thisMob)
    {
    	for (int i = 0; i < tramplerList.size(); i++) 
        {
        	Mob listed = tramplerList.get(i);
            // Entries match by UUID alone; world and flags are ignored.
            if(listed.id.equals(thisMob.id))
            {
                return i;
            }
        }

        // -1 means not listed; callers test for it before adding or removing.
        return -1;
    }
    
    //Check if we need to start or continue an attack on farmland
    public void check()
    {
		// check runs as a sync task on the main thread, as the event handlers do, so they never
		// change the list while this loop runs.
		for(Mob mob : tramplerList)
		{
			UUID id = mob.id;
			//Get the entity off of mob id
			Entity enderman = null;
			String world = mob.world.getName();
			if(getServer().getWorld(world) == null) continue;
			
			for (Entity e : getServer().getWorld(world).getEntities())
			{
			    if (e.getUniqueId().equals(id))
			    {
			    	enderman = e;
			        break;
			    }
			}
			
			if(enderman != null)
			{
				//Get location of entity
				Location location = enderman.getLocation();
				
				//Find target/farmland block
				Block target = search(location, 12, Material.SOIL);
				Location targetLocation = null;
				if(target != null)
				{
					//Get target location
					targetLocation = target.getLocation();
					// The enderman is sent to the block just above the farmland.
					targetLocation.setY(targetLocation.getY() + 1);
					
					//Check if space above farm is air
					Location needAir = targetLocation.clone();
					// needAir ends up three blocks above the farmland block.
					needAir.setY(needAir.getY() + 2);
				
					if(needAir.getBlock().getType().equals(Material.AIR) || needAir.getBlock().getType().equals(Material.TORCH))
					{
						//Teleport to target location
						enderman.teleport(targetLocation);
				    	//Bounce on the farmland
						trample(enderman);
					}	
				}
			}
		}

        //Check again in 10 seconds
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable()
        {
            public void run()
            {
                // Each run schedules the next one, so the single call in onEnable keeps it going;
                // 200 ticks is ten seconds at 20 ticks per second.
                check();
            }
        }, 200L);
    }
    
    //Give the trampler a small upward push on the block it stands on
    public void trample(Entity trampler)
    {
    	//Location we are walking on
        Location ground = trampler.getLocation();
        // One block below the feet is the block stood on.
        ground.setY(ground.getY() - 1);
        //Block that we are standing on
        Block block = ground.getBlock();
    	
        //Get ready to trample
        do
        {
        	//Small upward velocity
            double yVector = 0.1;
            Vector vel = new Vector(0, yVector, 0);
            trampler.setVelocity(vel);
            block = ground.getBlock();
        }while ((block.equals(Material.SOIL)));
    }
    
    //Search for a block of the given type within the radius
    public Block search(Location l, int radius, Material blocktype)
    {
    	// Scans the half of the cube around l growing in +x, over every y and z within the radius, returning the first match.
    	for(double x = l.getX(); x < l.getX() + radius; x++)
    	{
    		for(double y = l.getY() - radius + 1; y < l.getY() + radius; y++)
    		{
        		for(double z = l.getZ() - radius + 1; z < l.getZ() + radius; z++)
        		{
    				if((new Location(l.getWorld(), x, y, z)).getBlock().getType().equals(blocktype))
    				{
    					return (new Location(l.getWorld(), x, y, z)).getBlock();
    				}
        		}
    		}
    	}
    	
    	// Then scans the half growing in -x, over every y and z; l's own x is checked in both passes.
    	for(double x = l.getX(); x > l.getX() - radius; x--)
    	{
    		for(double y = l.getY() + radius - 1; y > l.getY() - radius; y--)
    		{
        		for(double z = l.getZ() + radius - 1; z > l.getZ() - radius; z--)
        		{
    				if((new Location(l.getWorld(), x, y, z)).getBlock().getType().equals(blocktype))
    				{
    					return (new Location(l.getWorld(), x, y, z)).getBlock();
    				}
    			}
    		}
    	}
    	
    	// Null when nothing matched; check then leaves this enderman where it is.
    	return null;
    }
}
