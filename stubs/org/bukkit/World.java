// Stand-in for the Bukkit server (not the real Bukkit API): a world, known by its name.
package org.bukkit;

/**
 * In Bukkit, World is an interface; here it is a plain class known only by its name.
 */
public class World {
	private final String name;

	public World(String name) { this.name = name; }
	public String getName() { return name; }

	public String toString() {
		return "World{name=" + name + "}";
	}
}
