// Stand-in for the Bukkit server (not the real Bukkit API): an online player.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
	void setOp(boolean op);
}
