// Stand-in for the Bukkit server (not the real Bukkit API): marks a class whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {
}
