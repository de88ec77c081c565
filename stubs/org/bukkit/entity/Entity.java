// Stand-in for the Bukkit server (not the real Bukkit API): something in a world.
package org.bukkit.entity;

import org.bukkit.World;

public interface Entity {
	World getWorld();
	boolean teleport(Entity destination);
	String getName();
}
