/*
 * Drives the confirmation screen for removing a friend. The static confirming map pairs a viewer
 * with the friend awaiting removal. Clicks are handled only for players with an entry, and closing
 * the screen drops that entry. The cancel button returns to the edit screen for that friend. The
 * confirm button checks the friendship and then removes it in both directions, using an AsyncSQL
 * friend list when MySQL is connected and FriendPlayer.isFriend otherwise. Both players are then
 * told, the target only if online.
 */
package de.SolveVio.Friends.Listeners;

import de.SolveVio.Friends.FileManager;
import de.SolveVio.Friends.Friends;
import de.SolveVio.Friends.SQL.AsyncSQL;
import de.SolveVio.Friends.SQL.MySQL;
import de.SolveVio.Friends.Utilities.FriendPlayer;
import de.SolveVio.Friends.Utilities.InventoryBuilder;
import de.SolveVio.Friends.Utilities.ItemStacks;

import java.util.HashMap;
import java.util.LinkedList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

public class RemoveVerificationListener implements Listener {
	private Friends plugin;
	private FileManager mgr = new FileManager();
	private FileConfiguration cfg = this.mgr.getConfiguration(this.mgr.getFile("", "config.yml"));
	/**
	 * Static, so every instance shares it. Keyed by the viewing Player; the value is the friend
	 * shown on the confirmation screen.
	 */
	public static HashMap<Player, OfflinePlayer> confirming = new HashMap<Player, OfflinePlayer>();

	public RemoveVerificationListener(Friends plugin) {
		this.plugin = plugin;
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onInventoryClick(final InventoryClickEvent e) {
		final Player p = (Player) e.getWhoClicked();
		if (confirming.containsKey(p)) {
			final Inventory inventory = p.getOpenInventory().getTopInventory();
			if (inventory != null && inventory.getTitle() != null && inventory.getTitle().equals(
					ChatColor.translateAlternateColorCodes('&', this.cfg.getString("Friends.GUI.RemoveVerificationInv.Title")))) {
				// Cancelled for any click while the screen is open, including empty slots, before
				// any item is inspected.
				e.setCancelled(true);
				if (e.getCurrentItem() != null && inventory.contains(e.getCurrentItem())) {
					if (e.getCurrentItem().equals(ItemStacks.REMOVEVERIFICATION_CANCEL.getItem())) {
						try {
							// confirming.get(p) is evaluated before openSnycedInv runs. The close
							// it triggers fires onInventoryClose, which removes the entry.
							openSnycedInv(p, InventoryBuilder.FriendsEditInv(p, confirming.get(p)));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						return;
					} else if (e.getCurrentItem().equals(ItemStacks.REMOVEVERIFICATION_CONFIRM.getItem())) {
						// The screen stays open after confirming, so the entry remains until the
						// player closes it.
						final OfflinePlayer b = confirming.get(p);

						// Refuses to continue when the pending target is the clicking player.
						if (b.equals(p)) {
							p.sendMessage(plugin.returnString("Messages.Commands.Remove.SendSelf"));
							return;
						}

						final FriendPlayer fp = new FriendPlayer(p);
						final FriendPlayer fb = new FriendPlayer(b);
						
						if (!MySQL.isConnected()) {
							if (fp.isFriend(b)) {
								// The friendship is removed from both sides. Both calls pass p as
								// their second argument.
								fp.removeFriend(b, p);
								fb.removeFriend(p, p);
								p.sendMessage(plugin.returnString("Messages.Commands.Remove.Remover")
										.replace("%player%", b.getName()));
								// The removed friend is notified only if online, looked up by
								// name.
								if (Bukkit.getPlayer(b.getName()) != null) {
									Bukkit.getPlayer(b.getName())
											.sendMessage(plugin.returnString("Messages.Commands.Remove.ToRemove")
													.replace("%player%", p.getName()));
								}
								return;
							}
							// Reached when the target is not in p's friend list.
							p.sendMessage(plugin.returnString("Messages.Commands.NoFriends"));
							return;
						}

						// With MySQL, membership is checked against the friend list fetched for p
						// before anything is removed.
						AsyncSQL.getFriends(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {

							@Override
							public void onSuccess(final LinkedList<OfflinePlayer> friendList) {
								// contains uses equals, so the target must equal an entry in the
								// fetched list.
								if (!friendList.contains(b)) {
									p.sendMessage(plugin.returnString("Messages.Commands.NoFriends"));
									return;
								}
								fp.removeFriend(b, p);
								fb.removeFriend(p, p);
								p.sendMessage(plugin.returnString("Messages.Commands.Remove.Remover")
										.replace("%player%", b.getName()));
								if (Bukkit.getPlayer(b.getName()) != null) {
									Bukkit.getPlayer(b.getName())
									.sendMessage(
											plugin.returnString("Messages.Commands.Remove.ToRemove")
											.replace("%player%", p.getName()));
								}
							}
							
							@Override
							public void onFailure(final Throwable cause) {
								p.sendMessage("§cError while loading friends!");
							}
						}, p);
					}
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onInventoryClose(final InventoryCloseEvent e) {
		final Player p = (Player) e.getPlayer();
		if ((e.getInventory() != null) && (e.getInventory().getTitle() != null)
				&& (confirming.containsKey(p)) && (e.getInventory().getTitle().equals(ChatColor.translateAlternateColorCodes('&', this.cfg.getString("Friends.GUI.RemoveVerificationInv.Title"))))) {
			// Clears the pending removal only when the closed inventory is the confirmation
			// screen. Closing other inventories keeps the entry.
			confirming.remove(p);
		}
	}
	
	// Closes the current inventory and opens the new one on the next tick
	private void openSnycedInv(final Player p, final Inventory inv) {
		// Same close-then-open-next-tick pattern used by the options listener.
		p.closeInventory();

		Bukkit.getScheduler().scheduleSyncDelayedTask(this.plugin, new Runnable() {
			@Override
			public void run() {
				p.openInventory(inv);
			}
		}, 1L);
	}
}
