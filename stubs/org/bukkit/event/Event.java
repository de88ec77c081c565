// Stand-in for the Bukkit server (not the real Bukkit API): base of all events.
package org.bukkit.event;

public abstract class Event {
	public String getEventName() { return getClass().getSimpleName(); }
}
