// Stand-in for the Bukkit server (not the real Bukkit API): a player places the item in hand as a block.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends Event implements Cancellable {
	private final Player player;
	private final ItemStack itemInHand;
	private boolean cancelled;

	public BlockPlaceEvent(Player player, ItemStack itemInHand) {
		this.player = player;
		this.itemInHand = itemInHand;
	}

	public Player getPlayer() { return player; }
	public ItemStack getItemInHand() { return itemInHand; }
	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancel) { cancelled = cancel; }
}
