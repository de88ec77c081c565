// Stand-in for the Bukkit server (not the real Bukkit API): what runs a command.
package org.bukkit.command;

public interface CommandExecutor {
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
