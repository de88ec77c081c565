// Stand-in for the Bukkit server (not the real Bukkit API): the order handlers run in, LOWEST first.
package org.bukkit.event;

public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
