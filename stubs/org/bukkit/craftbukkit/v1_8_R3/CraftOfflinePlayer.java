// Stand-in for the Bukkit server (not the real Bukkit API): a player known by UUID, online or not.
package org.bukkit.craftbukkit.v1_8_R3;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class CraftOfflinePlayer implements OfflinePlayer {
	private final CraftServer server;
	private final UUID id;
	private final String name;

	CraftOfflinePlayer(CraftServer server, UUID id, String name) {
		this.server = server;
		this.id = id;
		this.name = name;
	}

	public String getName() { return name != null ? name : server.cachedName(id); }
	public UUID getUniqueId() { return id; }
	public boolean isOnline() { return server.getPlayer(id) != null; }
	public Player getPlayer() { return server.getPlayer(id); }
	public boolean equals(Object o) { return o instanceof OfflinePlayer && id.equals(((OfflinePlayer) o).getUniqueId()); }
	public int hashCode() { return id.hashCode(); }
	public String toString() { return "CraftOfflinePlayer{name=" + getName() + ", uuid=" + id + "}"; }
}
