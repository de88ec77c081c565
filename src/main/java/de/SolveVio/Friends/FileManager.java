/*
 * Creates, fills and reads the plugin's YAML files under plugins/Friends2.0. Each setStandart
 * method follows the same pattern: load the file, register default keys with copyDefaults on, and
 * write it back through saveFile. The effect is that keys missing from the file are added while
 * values already there are kept. loadFiles runs these steps in a fixed order and then caches
 * config.yml in the static ConfigCfg. readMySQLData copies the connection settings into MySQL's
 * static fields, so it is only useful after MySQL.yml exists.
 */
package de.SolveVio.Friends;

import de.SolveVio.Friends.SQL.MySQL;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class FileManager {
	
	/**
	 * Shared copy of config.yml, assigned at the end of loadFiles; it stays null until loadFiles
	 * has run and is not refreshed by later writes.
	 */
	public static FileConfiguration ConfigCfg;
	
	/**
	 * The path is built by plain string concatenation, so pfad must be empty or begin with "/":
	 * getFile("/Util", "Friends.db") gives plugins/Friends2.0/Util/Friends.db. The path is
	 * relative to the server's working directory.
	 */
	public File getFile(String pfad, String name) {
		File file = new File("plugins/Friends2.0" + pfad, name);
		return file;
	}
	
	public FileConfiguration getConfiguration(File file) {
		FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
		return cfg;
	}
	
	public void setStandartConfig() {
		FileConfiguration cfg = getConfiguration(getFile("", "config.yml"));
		// With copyDefaults on, saving writes every default whose key is absent from the file,
		// while values a user has edited are left alone.
		cfg.options().copyDefaults(true);
		
		cfg.addDefault("Friends.FriendChat.Enable", true);
		
		saveFile(getFile("", "config.yml"), cfg);
	}
	
	public void setStandartMessages() {
		FileConfiguration cfg = getConfiguration(getFile("", "Messages.yml"));
		// Same load, add defaults and save pattern as setStandartConfig, so messages edited in
		// Messages.yml survive each start and only new keys are appended.
		cfg.options().copyDefaults(true);
		cfg.options().header("Here you can change all the messages!");
		
		// Texts use & colour codes and the %prefix% and %player% placeholders; returnString in
		// Friends fills in %prefix% and translates the colours.
		cfg.addDefault("Messages.Commands.NoPlayer", "%prefix% &cOnly players can perform this command!");
		cfg.addDefault("Messages.Commands.NoPerm", "%prefix% &cYou don't have permissions to perform this command!");
		cfg.addDefault("Messages.Commands.WrongArguments", "%prefix% &cUnknown command! --> &6/friends help");
		cfg.addDefault("Messages.Commands.Help.Header", "%prefix% &3--------------------------");
		cfg.addDefault("Messages.Commands.Help.Add", "%prefix% &6/f add <Player>");
		cfg.addDefault("Messages.Commands.Help.Remove", "%prefix% &6/f remove <Player>");
		cfg.addDefault("Messages.Commands.Help.Accept", "%prefix% &6/f accept <Player>");
		cfg.addDefault("Messages.Commands.Help.Deny", "%prefix% &6/f deny <Player>");
		cfg.addDefault("Messages.Commands.Help.Block", "%prefix% &6/f block <Player>");
		cfg.addDefault("Messages.Commands.Help.Unblock", "%prefix% &6/f unblock <Player>");
		cfg.addDefault("Messages.Commands.Help.List", "%prefix% &6/f list");
		cfg.addDefault("Messages.Commands.Help.Jump", "%prefix% &6/f jump <Player>");
		cfg.addDefault("Messages.Commands.Help.Footer", "%prefix% &3---------------------------");
		cfg.addDefault("Messages.Commands.PlayerOffline", "%prefix% &cThis player seems to be offline!");
		cfg.addDefault("Messages.Commands.AlreadyFriends", "%prefix% &cThis player is already your friend!");
		cfg.addDefault("Messages.Commands.NoFriends", "%prefix% &cThis player isn't your friend!");
		cfg.addDefault("Messages.Commands.AlreadyRequested", "%prefix% &cYou have already send a request to this player!");
		cfg.addDefault("Messages.Commands.Add.SendSelf", "%prefix% &cYou can't send yourself a request!");
		cfg.addDefault("Messages.Commands.Add.LimitReached", "%prefix% &cYou reached the limit of friends!");
		cfg.addDefault("Messages.Commands.Add.ToAdd.Message.Add", "%prefix% &3%player% &ahas send you a friend-request!");
		cfg.addDefault("Messages.Commands.Add.ToAdd.Message.Header", "%prefix% &3-----------------------------");
		cfg.addDefault("Messages.Commands.Add.ToAdd.Message.Accept", "%prefix% &aAccept request &f[Click]");
		cfg.addDefault("Messages.Commands.Add.ToAdd.Message.Alternative.Accept", "%prefix% &cDeny request &f/f deny <Player>");
		cfg.addDefault("Messages.Commands.Add.ToAdd.Message.Alternative.Deny", "%prefix% &aAccept request &f/f accept <Player>");
		cfg.addDefault("Messages.Commands.Add.ToAdd.Message.Deny", "%prefix% &cDeny request &f[Click]");
		cfg.addDefault("Messages.Commands.Add.ToAdd.Message.Footer", "%prefix% &3-----------------------------");
		cfg.addDefault("Messages.Commands.Add.ToAdd.Message.Hover.Accept", "&fClick here to &2accept &fthe request!");
		cfg.addDefault("Messages.Commands.Add.ToAdd.Message.Hover.Deny", "&fClick here to &cdeny &fthe request!");
		cfg.addDefault("Messages.Commands.Add.Requester", "%prefix% &aYou send a friend-request to &3%player%&a!");
		cfg.addDefault("Messages.Commands.Add.Blocked", "%prefix% &cYou cant send this player a request!");
		cfg.addDefault("Messages.Commands.Remove.SendSelf", "%prefix% &cYou cant remove yourself!");
		cfg.addDefault("Messages.Commands.Remove.Remover", "%prefix% &aYou successfully removed &3%player% &afrom your friendlist!");
		cfg.addDefault("Messages.Commands.Remove.ToRemove", "%prefix% &3%player% &cis no longer your friend!");
		cfg.addDefault("Messages.Commands.Accept.SendSelf", "%prefix% &cYou don't have a request from yourself!");
		cfg.addDefault("Messages.Commands.Accept.NoRequest", "%prefix% &cYou don't have a request from this player!");
		cfg.addDefault("Messages.Commands.Accept.Accepter", "%prefix% &3%player% &ais now your friend!");
		cfg.addDefault("Messages.Commands.Accept.ToAccept", "%prefix% &3%player% &aaccepted your request!");
		cfg.addDefault("Messages.Commands.Deny.SendSelf", "%prefix% &cYou don't have a request from yourself!");
		cfg.addDefault("Messages.Commands.Deny.NoRequest", "%prefix% &cYou don't have a request from this player!");
		cfg.addDefault("Messages.Commands.Deny.Accepter", "%prefix% &aYou denied the request!");
		cfg.addDefault("Messages.Commands.Deny.ToAccept", "%prefix% &3%player% &cdenied your request!");
		cfg.addDefault("Messages.Commands.Block.SendSelf", "%prefix% &cYou can't block yourself!");
		cfg.addDefault("Messages.Commands.Block.AlreadyBlocked", "%prefix% &cYou already blocked this player!");
		cfg.addDefault("Messages.Commands.Block.Blocker", "%prefix% &3%player% &cis now blocked!");
		cfg.addDefault("Messages.Commands.Unblock.SendSelf", "%prefix% &cYou don't blocked yourself!");
		cfg.addDefault("Messages.Commands.Unblock.NoBlocked", "%prefix% &cYou haven't blocked this player!");
		cfg.addDefault("Messages.Commands.Unblock.SendSelf", "%prefix% &cYou don't blocked yourself!");
		cfg.addDefault("Messages.Commands.Unblock.Unblocker", "%prefix% &3%player% &ais no longer blocked!");
		cfg.addDefault("Messages.FriendJoin", "%prefix% &3%player% &ahas joined the game!");
		cfg.addDefault("Messages.FriendQuit", "%prefix% &3%player% &chas left the game!");
		cfg.addDefault("Messages.GUI.NoMorePages", "%prefix% &cThere are no more pages!");
		cfg.addDefault("Messages.GUI.AlreadyOnMainPage", "%prefix% &cYou are already on the first page!");
		cfg.addDefault("Messages.Jump.Jumper", "%prefix% &aYou jumped to &3%player%&a!");
		cfg.addDefault("Messages.Jump.NotAllowed", "%prefix% &cYou can't jump to this player!");
		cfg.addDefault("Messages.Jump.Disabled", "%prefix% &cJumping is disabled on this server!");
		
		
		saveFile(getFile("", "Messages.yml"), cfg);
	}
	
	public void setInfoFile(Plugin plugin) {
		FileConfiguration cfg = getConfiguration(getFile("", "Info.txt"));
		// The whole message is stored as a key with an empty value, so it appears as one line in
		// the file.
		cfg.options().copyDefaults(true);
		// Dots are replaced because Bukkit treats '.' as a path separator, so a version such as
		// 2.1.0 would otherwise split the key into nested sections; it becomes 2_1_0.
		cfg.addDefault("You successfully updated to the version: " + plugin.getDescription().getVersion().replace(".", "_") + ", to finish the update please reload your server!", "");
		saveFile(getFile("", "Info.txt"), cfg);
	}
	
	public void removeInfoFile() {
		if(getFile("", "Info.txt").exists()) {
			// The boolean result of delete is ignored, so a failed deletion passes silently.
			getFile("", "Info.txt").delete();
		}
	}
	
	
	
	public void setStandartMySQL() {
		FileConfiguration cfg = getConfiguration(getFile("", "MySQL.yml"));
		cfg.options().copyDefaults(true);
		cfg.options().header("If you want to use MySQL you have to fill this out!");
		
		// Placeholder values; they are written to the file only when the keys are absent, so real
		// credentials entered later are kept.
		cfg.addDefault("MySQL.Host", "yourHost");
		cfg.addDefault("MySQL.Port", "3306");
		cfg.addDefault("MySQL.Database", "yourDatabase");
		cfg.addDefault("MySQL.Username", "yourUsername");
		cfg.addDefault("MySQL.Password", "yourPassword");
		saveFile(getFile("", "MySQL.yml"), cfg);
	}
	
	public void readMySQLData() {
		FileConfiguration cfg = getConfiguration(getFile("", "MySQL.yml"));
		// Keys missing from the file come back as null and are stored as null; the port is kept as
		// a string.
		MySQL.host = cfg.getString("MySQL.Host");
		MySQL.port = cfg.getString("MySQL.Port");
		MySQL.database = cfg.getString("MySQL.Database");
		MySQL.username = cfg.getString("MySQL.Username");
		MySQL.passwort = cfg.getString("MySQL.Password");
	}
	
	public void setStandartFriends() {
		// No defaults are added, so the save only creates Util/Friends.db when absent, or
		// otherwise writes its current content back.
		FileConfiguration cfg = getConfiguration(getFile("/Util", "Friends.db"));
		cfg.options().copyDefaults(true);
		saveFile(getFile("/Util", "Friends.db"), cfg);
	}
	
	private void saveFile(File file, FileConfiguration cfg) {
		try {
			// An IOException is only printed, so callers such as save cannot tell whether the
			// write succeeded.
			cfg.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets one value in memory and then rewrites the whole file from cfg, so any other changes
	 * still pending in cfg are written as well.
	 */
	public void save(File file, FileConfiguration cfg, String pfad, Object obj) {
		cfg.set(pfad, obj);
		saveFile(file, cfg);
	}
	
	public void loadFiles(Plugin plugin) {
		// The order is fixed: data file, messages and MySQL defaults first, then
		// saveDefaultConfig, which writes config.yml from the plugin jar only if it does not exist
		// yet.
		setStandartFriends();
		setStandartMessages();
		setStandartMySQL();
		plugin.saveDefaultConfig();
		// Reads config.yml only after it has been written, so ConfigCfg holds the current content.
		ConfigCfg = getConfiguration(getFile("", "config.yml"));
	}
}
