// Stand-in for the Bukkit server (not the real Bukkit API): a command with its aliases.
package org.bukkit.command;

import java.util.List;

public class Command {
	private final String name;
	private final List<String> aliases;

	protected Command(String name, List<String> aliases) {
		this.name = name;
		this.aliases = aliases;
	}

	public String getName() { return name; }

	public boolean matches(String label) {
		for (String alias : aliases) if (alias.equalsIgnoreCase(label)) return true;
		return name.equalsIgnoreCase(label);
	}
}
