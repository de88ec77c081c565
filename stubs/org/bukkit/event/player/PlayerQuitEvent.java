// Stand-in for the Bukkit server (not the real Bukkit API): a player left.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
	public PlayerQuitEvent(Player player) { super(player); }
}
