// Stand-in for the Bukkit server (not the real Minecraft server): the line to one player's client.
package net.minecraft.server.v1_8_R3;

import org.bukkit.craftbukkit.v1_8_R3.CraftPlayer;

public class PlayerConnection {
	private final CraftPlayer player;

	public PlayerConnection(CraftPlayer player) { this.player = player; }

	public void sendPacket(Packet packet) {
		// Other packets are dropped here; the real server sends every packet.
		if (packet instanceof PacketPlayOutChat) player.receiveJson(((PacketPlayOutChat) packet).json());
	}
}
