/*
 * Stops the friend item from dropping on death and gives it back on respawn when it is missing. An
 * item counts as the friend item if its display name equals the configured name or it equals
 * ItemStacks.FRIENDITEM for the player. Both handlers do nothing in worlds listed under
 * Friends.DisabledWorlds.
 */
package de.SolveVio.Friends.Listeners;

import de.SolveVio.Friends.FileManager;
import de.SolveVio.Friends.Utilities.ItemStacks;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;

public class DeathListener implements Listener {
	
	private FileManager mgr = new FileManager();
	private FileConfiguration cfg = mgr.getConfiguration(mgr.getFile("", "config.yml"));
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onDeath(PlayerDeathEvent e) {
		Player p = e.getEntity();
		try {
			// Drops are filtered only when the configuration forbids dropping the item.
			if (!cfg.getBoolean("Friends.Options.CanDropItem")) {
				if (!cfg.getStringList("Friends.DisabledWorlds")
						.contains(p.getWorld().getName())) {
					// Iterates over a copy because removing from e.getDrops() while looping over
					// it would throw a ConcurrentModificationException.
					for (ItemStack item : new ArrayList<ItemStack>(e.getDrops())) {
						if (item != null)
							if (item.hasItemMeta()) {
								if (item.getItemMeta().hasDisplayName()) {
									if (item.getItemMeta()
											.getDisplayName()
											.equals(ChatColor
													.translateAlternateColorCodes(
															'&',
															cfg.getString("Friends.FriendItem.Name")))
											|| item.equals(ItemStacks.FRIENDITEM(e
													.getEntity()))) {
										e.getDrops().remove(item);
									}
								}
							}
					}
				}
			}
		} catch (Exception ex) {
			// On an error, any drops not yet removed stay in place.
			ex.printStackTrace();
			return;
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onRespawn(PlayerRespawnEvent e) {
		Player p = e.getPlayer();
		if (!cfg.getStringList("Friends.DisabledWorlds").contains(
				p.getWorld().getName())) {
			// Scans every slot; if any slot still holds the friend item, nothing is given.
			ItemStack[] itemStacks = p.getInventory().getContents();
			boolean value = false;
			for (int i = 0; i < itemStacks.length; i++) {
				ItemStack item = itemStacks[i];
				if (item != null)
					if (item.hasItemMeta()) {
						if (item.getItemMeta().hasDisplayName()) {
							if (item.getItemMeta()
									.getDisplayName()
									.equals(ChatColor
											.translateAlternateColorCodes('&',
													cfg.getString("Friends.FriendItem.Name")))
									|| (item.equals(ItemStacks.FRIENDITEM(e.getPlayer()))))
								value = true;
						}
					}
			}
			
			if (value)
				return;
			
			// The configured slot is 1-based, so a value of 9 writes to index 8. The item is given
			// only when GiveOnJoin is enabled.
			if (cfg.getBoolean("Friends.FriendItem.GiveOnJoin"))
				p.getInventory().setItem(
						cfg.getInt("Friends.FriendItem.InventorySlot") - 1,
						ItemStacks.FRIENDITEM(p));
		}
	}

}
