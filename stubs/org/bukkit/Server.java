// Stand-in for the Bukkit server (not the real Bukkit API): the server, as the plug-in sees it.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	Player getPlayer(String name);
	Player getPlayer(UUID id);
	OfflinePlayer getOfflinePlayer(String name);
	OfflinePlayer getOfflinePlayer(UUID id);
	Collection<? extends Player> getOnlinePlayers();
	World getWorld(String name);
	ConsoleCommandSender getConsoleSender();
	BukkitScheduler getScheduler();
	PluginManager getPluginManager();
	Inventory createInventory(InventoryHolder owner, int size, String title);
	boolean dispatchCommand(CommandSender sender, String commandLine);
	void reload();
}
