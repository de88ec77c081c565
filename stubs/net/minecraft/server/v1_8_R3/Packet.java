// Stand-in for the Bukkit server (not the real Minecraft server): something sent to a client.
package net.minecraft.server.v1_8_R3;

public interface Packet {
}
