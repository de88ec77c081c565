// Stand-in for the Bukkit server (not the real Bukkit API): a titled row of item slots.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {
	private final InventoryHolder holder;
	private final ItemStack[] items;
	private final String title;

	public Inventory(InventoryHolder holder, int size, String title) {
		this.holder = holder;
		this.items = new ItemStack[size];
		this.title = title;
	}

	public String getTitle() { return title; }
	public int getSize() { return items.length; }
	public InventoryHolder getHolder() { return holder; }
	public ItemStack getItem(int index) { return items[index]; }

	public void setItem(int index, ItemStack item) {
		items[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
	}

	/**
	 * Each stack is put whole into the first empty slot, and nothing is merged. Bukkit's addItem
	 * first tops up partial stacks of a similar item and keeps to the maximum stack size.
	 */
	public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for (int i = 0; i < stacks.length; i++) {
			int slot = firstEmpty();
			if (slot < 0) {
				left.put(i, stacks[i]);
			} else {
				setItem(slot, stacks[i]);
			}
		}
		return left;
	}

	public int firstEmpty() {
		for (int i = 0; i < items.length; i++) {
			if (items[i] == null) return i;
		}
		return -1;
	}

	public boolean contains(ItemStack item) {
		for (ItemStack slot : items) {
			if (slot != null && slot.equals(item)) return true;
		}
		return false;
	}

	public void remove(ItemStack item) {
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null && items[i].equals(item)) items[i] = null;
		}
	}

	public ItemStack[] getContents() { return items.clone(); }

	public void clear() {
		for (int i = 0; i < items.length; i++) items[i] = null;
	}

	public String toString() {
		return "Inventory{title=" + title + ", size=" + items.length + "}";
	}
}
