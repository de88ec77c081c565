// Stand-in for the Bukkit server (not the real Bukkit API): whoever can send commands and get messages.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
	boolean hasPermission(String permission);
	boolean isOp();
	String getName();
}
