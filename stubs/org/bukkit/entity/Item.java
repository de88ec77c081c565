// Stand-in for the Bukkit server (not the real Bukkit API): an item lying in the world.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item {
	ItemStack getItemStack();
}
