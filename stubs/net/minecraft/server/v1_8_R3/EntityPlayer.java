// Stand-in for the Bukkit server (not the real Minecraft server): the server side of a player.
package net.minecraft.server.v1_8_R3;

import org.bukkit.craftbukkit.v1_8_R3.CraftPlayer;

public class EntityPlayer {
	public PlayerConnection playerConnection;

	public EntityPlayer(CraftPlayer player) { playerConnection = new PlayerConnection(player); }
}
