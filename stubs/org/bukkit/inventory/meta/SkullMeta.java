// Stand-in for the Bukkit server (not the real Bukkit API): a head's owner, besides name and lore.
package org.bukkit.inventory.meta;

public interface SkullMeta extends ItemMeta {
	String getOwner();
	boolean setOwner(String owner);
	boolean hasOwner();
}
