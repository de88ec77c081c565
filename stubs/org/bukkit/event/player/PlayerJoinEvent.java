// Stand-in for the Bukkit server (not the real Bukkit API): a player joined.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
	public PlayerJoinEvent(Player player) { super(player); }
}
