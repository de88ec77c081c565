// Stand-in for the Bukkit server (not the real Minecraft server): a chat line for one client.
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutChat implements Packet {
	private final IChatBaseComponent a;

	public PacketPlayOutChat(IChatBaseComponent component) { this.a = component; }
	String json() { return String.valueOf(a); }
}
