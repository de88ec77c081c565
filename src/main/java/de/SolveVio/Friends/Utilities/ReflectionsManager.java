/*
 * Sends one chat line that players can hover over and click. It wraps the text, hover and command
 * in a JSON chat component and sends it through the server implementation's chat packet, reached
 * by reflection. The version segment of the server's package picks the classes to load. Any
 * failure along that chain sends the plain alternative instead.
 */
package de.SolveVio.Friends.Utilities;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ReflectionsManager {

	// Sends message as a JSON chat component that shows hover and runs command on click,
	// through the server's own chat packet; where that route is missing, alternative as plain text
	public void sendHoverMessage(Player player, String message, String alternative, String hover, String command) {
		try {
			// Index 3 of the dotted package name of the server class; a shorter name throws and
			// leads to the alternative.
			String version = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
			String json = "{\"text\":\"" + escape(message) + "\",\"hoverEvent\":{\"action\":\"show_text\",\"value\":\"" + escape(hover)
					+ "\"},\"clickEvent\":{\"action\":\"run_command\",\"value\":\"" + escape(command) + "\"}}";
			Object handle = player.getClass().getMethod("getHandle").invoke(player);
			Object connection = handle.getClass().getField("playerConnection").get(handle);
			Class<?> component = getNMSClass(version, "IChatBaseComponent");
			Object text = getNMSClass(version, "IChatBaseComponent$ChatSerializer").getMethod("a", String.class).invoke(null, json);
			Object packet = getNMSClass(version, "PacketPlayOutChat").getConstructor(component).newInstance(text);
			connection.getClass().getMethod("sendPacket", getNMSClass(version, "Packet")).invoke(connection, packet);
		} catch (Exception e) {
			player.sendMessage(alternative);
		}
	}

	private Class<?> getNMSClass(String version, String name) throws ClassNotFoundException {
		return Class.forName("net.minecraft.server." + version + "." + name);
	}

	private String escape(String text) {
		// Backslashes are doubled first, so the backslashes added for quotes and line breaks are
		// not doubled again.
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
	}
}
