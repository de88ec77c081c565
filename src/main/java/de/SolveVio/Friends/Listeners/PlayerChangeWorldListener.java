/*
 * Adds or removes the configured friend item when a player changes worlds, based on whether the
 * old and new worlds appear in Friends.DisabledWorlds. Entering a listed world from an unlisted
 * one strips the item. Leaving a listed world for an unlisted one puts it back, but only when
 * GiveOnJoin is true. Moving between two listed worlds, or between two unlisted ones, changes
 * nothing.
 */
package de.SolveVio.Friends.Listeners;

import de.SolveVio.Friends.FileManager;
import de.SolveVio.Friends.Utilities.ItemStacks;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerChangeWorldListener implements Listener {
	private FileManager mgr = new FileManager();
    private FileConfiguration cfg = this.mgr.getConfiguration(this.mgr.getFile("", "config.yml"));
    
    @EventHandler(priority = EventPriority.HIGHEST)
	public void onWorldChange(final PlayerChangedWorldEvent e) {
		final Player p = e.getPlayer();
		final World from = e.getFrom();
		
		// Entering a disabled world: remove the friend item
		if (this.cfg.getStringList("Friends.DisabledWorlds").contains(p.getWorld().getName()) && !this.cfg.getStringList("Friends.DisabledWorlds").contains(from.getName())) {
			ItemStack[] itemStacks = p.getInventory().getContents();
			for (int i = 0; i < itemStacks.length; i++) {
				final ItemStack item = itemStacks[i];
				// A stack counts as the friend item if its display name equals the
				// color-translated configured name, or if it equals a freshly built FRIENDITEM for
				// this player.
				if (item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName() && (item.getItemMeta().getDisplayName().equals(ChatColor.translateAlternateColorCodes('&', this.cfg.getString("Friends.FriendItem.Name"))) || item.equals(ItemStacks.FRIENDITEM(e.getPlayer())))) {
					// Inventory.remove(ItemStack) removes every stack equal to this one, not only
					// the slot being looped over.
					p.getInventory().remove(item);
				}
			}
		}
		// Leaving a disabled world: give the friend item back
		if (!this.cfg.getStringList("Friends.DisabledWorlds").contains(p.getWorld().getName()) && this.cfg.getStringList("Friends.DisabledWorlds").contains(from.getName()) && this.cfg.getBoolean("Friends.FriendItem.GiveOnJoin")) {
			// The configured slot is 1-based, so InventorySlot 5 gives index 4. Any item already
			// in that slot is overwritten.
			p.getInventory().setItem(this.cfg.getInt("Friends.FriendItem.InventorySlot") - 1, ItemStacks.FRIENDITEM(p));
		}
	}
}
