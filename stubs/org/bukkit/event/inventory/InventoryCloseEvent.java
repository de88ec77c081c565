// Stand-in for the Bukkit server (not the real Bukkit API): a player closed the open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends Event {
	private final InventoryView view;

	public InventoryCloseEvent(InventoryView view) { this.view = view; }
	public HumanEntity getPlayer() { return view.getPlayer(); }
	public Inventory getInventory() { return view.getTopInventory(); }
}
