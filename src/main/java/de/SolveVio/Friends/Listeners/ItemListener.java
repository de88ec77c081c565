/*
 * Stops players from dropping or placing the configured friend item. A drop is cancelled unless
 * Friends.Options.CanDropItem is true, and a place is cancelled in every case. Both handlers run
 * at HIGHEST priority and share isFriendItem, which reads the config.yml loaded once when the
 * listener is made.
 */
package de.SolveVio.Friends.Listeners;

import de.SolveVio.Friends.FileManager;
import de.SolveVio.Friends.Utilities.ItemStacks;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;

public class ItemListener implements Listener {
	private FileManager mgr = new FileManager();
	private FileConfiguration cfg = mgr.getConfiguration(mgr.getFile("", "config.yml"));

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onDrop(PlayerDropItemEvent e) {
		// The config flag is checked first, so while dropping is allowed the dropped stack is not
		// inspected at all.
		if (!cfg.getBoolean("Friends.Options.CanDropItem") && isFriendItem(e.getItemDrop().getItemStack(), e.getPlayer())) {
			e.setCancelled(true);
		}
	}

	// The friend item is a head: it is never placed
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlace(BlockPlaceEvent e) {
		if (isFriendItem(e.getItemInHand(), e.getPlayer())) {
			e.setCancelled(true);
		}
	}

	private boolean isFriendItem(ItemStack item, Player p) {
		// A stack counts as the friend item when its display name equals the configured name after
		// '&' codes are translated, or when it equals the head FRIENDITEM builds for this player.
		// Stacks without meta or without a display name never match.
		return item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()
				&& (item.getItemMeta().getDisplayName().equals(ChatColor.translateAlternateColorCodes('&', cfg.getString("Friends.FriendItem.Name"))) || item.equals(ItemStacks.FRIENDITEM(p)));
	}
}
