// Stand-in for the Bukkit server (not the real Bukkit API): a player who may or may not be online.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
	String getName();
	UUID getUniqueId();
	boolean isOnline();
	Player getPlayer();
}
