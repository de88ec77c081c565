// Stand-in for the Bukkit server (not the real Bukkit API): a loaded plug-in.
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;

public interface Plugin extends CommandExecutor {
	PluginDescriptionFile getDescription();
	File getDataFolder();
	void saveDefaultConfig();
	String getName();
	Server getServer();
	boolean isEnabled();
	void onEnable();
	void onDisable();
}
