// Stand-in for the Bukkit server (not the real Bukkit API): a player clicked a slot of the open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
	private final InventoryView view;
	private final int slot;
	private final ItemStack current;
	private boolean cancelled;

	public InventoryClickEvent(InventoryView view, int slot, ItemStack current) {
		this.view = view;
		this.slot = slot;
		this.current = current;
	}

	public HumanEntity getWhoClicked() { return view.getPlayer(); }
	public ItemStack getCurrentItem() { return current; }
	public int getSlot() { return slot; }
	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancel) { cancelled = cancel; }
}
