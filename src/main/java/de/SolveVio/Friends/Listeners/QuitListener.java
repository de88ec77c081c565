/*
 * On quit, tells the player's online friends that the player left, then stores a last-online
 * timestamp when that option is enabled. Friends are notified only if FriendPlayer reports the
 * quitting player exists. The friend list and each friend's options come through AsyncSQL
 * callbacks when MySQL is connected, and from FriendPlayer otherwise. A friend whose options
 * contain disabled_joinquit gets no message.
 */
package de.SolveVio.Friends.Listeners;

import de.SolveVio.Friends.FileManager;
import de.SolveVio.Friends.Friends;
import de.SolveVio.Friends.SQL.AsyncSQL;
import de.SolveVio.Friends.SQL.MySQL;
import de.SolveVio.Friends.Utilities.FriendPlayer;

import java.util.LinkedList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class QuitListener implements Listener {
	private Friends plugin;
	private FileManager mgr;
	private FileConfiguration cfg;
	
	public QuitListener(final Friends plugin) {
		this.mgr = new FileManager();
		this.cfg = this.mgr.getConfiguration(this.mgr.getFile("", "config.yml"));
		this.plugin = plugin;
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onQuit(final PlayerQuitEvent e) {
		final Player p = e.getPlayer();
		final FriendPlayer fp = new FriendPlayer(p);
		if (fp.playerExists()) {
			if (MySQL.isConnected()) {
				AsyncSQL.getFriends(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {

					@Override
					public void onSuccess(final LinkedList<OfflinePlayer> friendList) {
						sendQuit(p, friendList);
					}

					@Override
					public void onFailure(final Throwable cause) {
						p.sendMessage("§cError while loading friends!");
					}
				}, p);
			} else {
				// Without MySQL, the friend list is read synchronously and sent straight to
				// sendQuit.
				sendQuit(p, fp.getFriends());
			}
		}

		// Runs regardless of the playerExists result above.
		if (this.cfg.getBoolean("Friends.Options.LastOnline.Enable")) {
			// Stores the quit time in epoch milliseconds.
			fp.setLastOnline(System.currentTimeMillis());
		}
	}

	/**
	 * Only friends currently online, looked up by name, can be messaged; offline entries are
	 * skipped.
	 */
	private void sendQuit(final OfflinePlayer player, final LinkedList<OfflinePlayer> friends) {
		for (final OfflinePlayer players : friends) {
			if (Bukkit.getPlayer(players.getName()) != null) {
				final Player friend = Bukkit.getPlayer(players.getName());
				FriendPlayer fb = new FriendPlayer(friend);
				if (MySQL.isConnected()) {
					// With MySQL, the opt-out check happens inside this callback. A failure is
					// ignored, so that friend simply gets no message.
					AsyncSQL.getOptions(new AsyncSQL.Callback<List<String>>() {
						
						@Override
						public void onSuccess(final List<String> optionList) {
							if (!optionList.contains("disabled_joinquit")) {
								friend.sendMessage(plugin.returnString("Messages.FriendQuit").replace("%player%", player.getName()));
							}
						}
						
						@Override
						public void onFailure(Throwable cause) {
						}
					}, friend);
					// Skips the synchronous check below, so each online friend gets at most one
					// message.
					continue;
				}
				// Without MySQL, the friend's options are read directly. The message replaces
				// %player% with the quitting player's name.
				if (!fb.getOptions().contains("disabled_joinquit")) {
					friend.sendMessage(plugin.returnString("Messages.FriendQuit").replace("%player%", player.getName()));
				}
			}
		}
	}
}
