// Stand-in for the Bukkit server (not the real Bukkit API): static facade over the one running server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	private static volatile Server server;

	private Bukkit() {
	}

	public static Server getServer() { return server; }
	/**
	 * Replaces any earlier server here, unlike Bukkit, which refuses to set the server a second
	 * time.
	 */
	public static void setServer(Server newServer) { server = newServer; }
	public static Player getPlayer(String name) { return server.getPlayer(name); }
	public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
	public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
	public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
	public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
	public static BukkitScheduler getScheduler() { return server.getScheduler(); }
	public static PluginManager getPluginManager() { return server.getPluginManager(); }

	public static Inventory createInventory(InventoryHolder owner, int size, String title) {
		return server.createInventory(owner, size, title);
	}
}
