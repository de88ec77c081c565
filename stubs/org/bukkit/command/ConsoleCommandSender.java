// Stand-in for the Bukkit server (not the real Bukkit API): the server console.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
