// Stand-in for the Bukkit server (not the real Bukkit API): an event whose outcome a handler can stop.
package org.bukkit.event;

public interface Cancellable {
	boolean isCancelled();
	void setCancelled(boolean cancel);
}
