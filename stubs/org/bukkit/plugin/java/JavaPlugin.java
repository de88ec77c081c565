// Stand-in for the Bukkit server (not the real Bukkit API): base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;

import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.plugin.*;

public abstract class JavaPlugin implements Plugin {
	private final PluginClassLoader loader;
	private final PluginDescriptionFile description;
	private final File dataFolder;
	private final List<PluginCommand> commands = new ArrayList<PluginCommand>();
	private volatile boolean enabled;

	public JavaPlugin() {
		if (!(getClass().getClassLoader() instanceof PluginClassLoader)) throw new IllegalStateException("JavaPlugin requires a PluginClassLoader");
		loader = (PluginClassLoader) getClass().getClassLoader();
		description = loader.description;
		dataFolder = new File("plugins", description.getName());
		for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
			Object declared = entry.getValue().get("aliases");
			List<String> aliases = new ArrayList<String>();
			for (Object alias : declared instanceof List ? (List<?>) declared : declared != null ? Arrays.asList(declared) : aliases) aliases.add(String.valueOf(alias));
			commands.add(new PluginCommand(entry.getKey(), aliases, this));
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
	public final boolean isEnabled() { return enabled; }
	public final Server getServer() { return loader.server; }
	public final PluginDescriptionFile getDescription() { return description; }
	public final File getDataFolder() { return dataFolder; }
	public final String getName() { return description.getName(); }
	public void saveDefaultConfig() { saveResource("config.yml", false); }
	public String toString() { return description.getName() + " v" + description.getVersion(); }

	// Called by the server: sets the flag, then runs onEnable or onDisable
	public final void setEnabled(boolean value) {
		if (enabled == value) return;
		enabled = value;
		if (value) onEnable();
		else onDisable();
	}

	// By name or alias, ignoring case
	public PluginCommand getCommand(String name) {
		for (PluginCommand command : commands) if (command.getName().equalsIgnoreCase(name)) return command;
		for (PluginCommand command : commands) if (command.matches(name)) return command;
		return null;
	}

	public InputStream getResource(String filename) {
		try {
			URL url = loader.getResource(filename);
			return url == null ? null : url.openConnection().getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	public void saveResource(String path, boolean replace) {
		File target = new File(dataFolder, path);
		// An existing file is kept without any message here, whereas Bukkit's saveResource logs a
		// warning that it already exists.
		if (target.exists() && !replace) return;
		try (InputStream in = getResource(path)) {
			if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
			target.getAbsoluteFile().getParentFile().mkdirs();
			Files.copy(in, target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			System.err.println("[stand-in] Could not save " + target + ": " + e);
		}
	}
}
