/*
 * Plugin entry point, which prepares the files on enable, builds the chat prefix and connects
 * MySQL. After that it registers the command and event listeners and prints status messages to the
 * console. It keeps config.yml in cfg and Messages.yml in Mcfg, and returnString turns message
 * paths into coloured text carrying the prefix. On disable it closes the MySQL connection.
 */
package de.SolveVio.Friends;

import de.SolveVio.Friends.Commands.FriendCommands;
import de.SolveVio.Friends.Listeners.BlockedInv_Listener;
import de.SolveVio.Friends.Listeners.ChatListener;
import de.SolveVio.Friends.Listeners.DeathListener;
import de.SolveVio.Friends.Listeners.FriendDamageListener;
import de.SolveVio.Friends.Listeners.FriendEditInv_Listener;
import de.SolveVio.Friends.Listeners.InteractListener;
import de.SolveVio.Friends.Listeners.ItemListener;
import de.SolveVio.Friends.Listeners.JoinListener;
import de.SolveVio.Friends.Listeners.MainGUI_Listener;
import de.SolveVio.Friends.Listeners.OptionsInv_Listener;
import de.SolveVio.Friends.Listeners.PlayerChangeWorldListener;
import de.SolveVio.Friends.Listeners.QuitListener;
import de.SolveVio.Friends.Listeners.RemoveVerificationListener;
import de.SolveVio.Friends.Listeners.RequestsInv_Listener;
import de.SolveVio.Friends.SQL.AsyncSQL;
import de.SolveVio.Friends.SQL.MySQL;
import de.SolveVio.Friends.Utilities.UpdateChecker;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Friends extends JavaPlugin{

	private FileManager mgr = new FileManager();
	/**
	 * These fields are loaded when the object is built, before onEnable runs loadFiles, so they do
	 * not reflect files written during enable.
	 */
	private FileConfiguration cfg = mgr.getConfiguration(mgr.getFile("", "config.yml"));
	private FileConfiguration Mcfg = mgr.getConfiguration(mgr.getFile("", "Messages.yml"));
	/**
	 * The colour-translated prefix; it stays null until onEnable finds Friends.Prefix in cfg.
	 */
	public String prefix;
	
	public void onEnable() {
		
		mgr.loadFiles(this);
		// Reloaded because the field was read before setStandartMessages added the default
		// messages.
		Mcfg = mgr.getConfiguration(mgr.getFile("", "Messages.yml"));
		
		// cfg still holds the file as read at construction; when it has no prefix, the server is
		// reloaded and this method returns before MySQL or any listener is set up.
		if(cfg.getString("Friends.Prefix") == null) {
			getServer().reload();
			return;
		}else {
			prefix = ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.Prefix"));
		}
		// If a newer key is missing, config.yml is deleted and loadFiles runs again, so
		// saveDefaultConfig can write a fresh copy and cfg is reread from that path.
		if(cfg.getString("Friends.GUI.RemoveVerificationInv") == null) {
			Bukkit.getConsoleSender().sendMessage(prefix + " \u00a73----------------------------------------------");
			Bukkit.getConsoleSender().sendMessage(prefix + " \u00a7aPlugin was updated to Version: " + getDescription().getVersion());
			File file = mgr.getFile("", "config.yml");
			file.delete();
			mgr.loadFiles(this);
			cfg = mgr.getConfiguration(file);
		}
		
		
		mgr.removeInfoFile();
		
		mgr.readMySQLData();
		MySQL.perform();	
		
		UpdateChecker.check();
		loadClasses();
		Bukkit.getConsoleSender().sendMessage(prefix + " \u00a73----------------------------------------------");
		// UpdateChecker.check has already run either way; this setting only decides whether an
		// available update is reported.
		if(cfg.getBoolean("Friends.CheckForUpdates") == true) {
		if(UpdateChecker.updateNeeded) {
			Bukkit.getConsoleSender().sendMessage(prefix + " \u00a7cA new Version of this plugin is available!");
			Bukkit.getConsoleSender().sendMessage(prefix + " \u00a7cPlease download the newest version!");
			Bukkit.getConsoleSender().sendMessage(prefix + " \u00a7cYou will get \u00a73NO\u00a7r\u00a7c support with this version!");	
		  }
		}
		Bukkit.getConsoleSender().sendMessage(prefix + " \u00a7aThe plugin was successfully loaded!");
		Bukkit.getConsoleSender().sendMessage(prefix + " \u00a73----------------------------------------------");
		
	}
	
		private void loadClasses() {
			// getCommand returns null when the command is not declared in plugin.yml, and
			// setExecutor would then throw.
			getCommand("Friends").setExecutor(new FriendCommands(this));
		
			getServer().getPluginManager().registerEvents(new JoinListener(this), this);
			getServer().getPluginManager().registerEvents(new QuitListener(this), this);
			getServer().getPluginManager().registerEvents(new InteractListener(), this);
			getServer().getPluginManager().registerEvents(new ItemListener(), this);
			getServer().getPluginManager().registerEvents(new RemoveVerificationListener(this), this);
			getServer().getPluginManager().registerEvents(new DeathListener(), this);
			getServer().getPluginManager().registerEvents(new PlayerChangeWorldListener(), this);
			getServer().getPluginManager().registerEvents(new MainGUI_Listener(this), this);
			getServer().getPluginManager().registerEvents(new FriendEditInv_Listener(this), this);
			getServer().getPluginManager().registerEvents(new RequestsInv_Listener(this), this);
			getServer().getPluginManager().registerEvents(new BlockedInv_Listener(this), this);
			getServer().getPluginManager().registerEvents(new OptionsInv_Listener(this), this);
			getServer().getPluginManager().registerEvents(new ChatListener(this), this);
			getServer().getPluginManager().registerEvents(new FriendDamageListener(this), this);
			new AsyncSQL(this);
		}
	
	public void onDisable() {
		try {
			// Any exception while closing the connection is swallowed, so shutdown continues.
			if(MySQL.isConnected()) {
				MySQL.disconnect();
			}
		}catch (Exception e) {
			
		}
	}
	
	
	public String returnString(String pfad) {
		// Example: with prefix "§7[F]", the message "%prefix% &cNo!" becomes "§7[F] §cNo!". A path
		// missing from Messages.yml returns null, and replace then throws a NullPointerException.
		String string = ChatColor.translateAlternateColorCodes('&', Mcfg.getString(pfad).replace("%prefix%", prefix));
		return string;
	}
	
	public Friends getInstance() {
		return this;
	}
	
	public Boolean checkIfConfigIsUpToDate(String pfad) {
		// Checks against cfg as last loaded in onEnable; a key whose value is not a string also
		// reads as null here.
		if(cfg.getString(pfad) == null) {
			return false;
		}
		return true;
	}
}
