// Stand-in for the Bukkit server (not the real Bukkit API): a player's own 36 slots, 0-8 being the hotbar.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

public class PlayerInventory extends Inventory {
	private volatile int heldSlot;

	public PlayerInventory(HumanEntity owner) { super(owner, 36, "container.inventory"); }
	public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }
	public int getHeldItemSlot() { return heldSlot; }

	public void setHeldItemSlot(int slot) {
		if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
		heldSlot = slot;
	}

	public ItemStack getItemInHand() {
		ItemStack item = getItem(heldSlot);
		return item != null ? item : new ItemStack(Material.AIR, 0);
	}
}
