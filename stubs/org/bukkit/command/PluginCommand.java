// Stand-in for the Bukkit server (not the real Bukkit API): a command declared in a plugin.yml.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
	private final Plugin owner;
	private volatile CommandExecutor executor;

	public PluginCommand(String name, List<String> aliases, Plugin owner) {
		super(name, aliases);
		this.owner = owner;
	}

	public void setExecutor(CommandExecutor executor) { this.executor = executor; }
	public CommandExecutor getExecutor() { return executor != null ? executor : owner; }
	public Plugin getPlugin() { return owner; }
	/**
	 * Unlike Bukkit, this skips the enabled and permission checks and sends no usage message when
	 * the executor returns false.
	 */
	public boolean execute(CommandSender sender, String label, String[] args) { return getExecutor().onCommand(sender, this, label, args); }
}
