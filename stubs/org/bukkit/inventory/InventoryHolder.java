// Stand-in for the Bukkit server (not the real Bukkit API): something that owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
	Inventory getInventory();
}
