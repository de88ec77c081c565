// Stand-in for the Bukkit server (not the real Bukkit API): an entity with an inventory that can look into others.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends Entity, InventoryHolder {
	PlayerInventory getInventory();
	InventoryView getOpenInventory();
	InventoryView openInventory(Inventory inventory);
	void closeInventory();
	ItemStack getItemInHand();
}
