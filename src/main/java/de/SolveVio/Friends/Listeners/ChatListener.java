/*
 * Turns chat messages that start with the configured code into friend chat. The public message is
 * cancelled, and the text, with the code removed, goes to each online friend whose options do not
 * contain "disabled_messages". The sender always gets an echo. When MySQL is connected, the friend
 * list and each friend's options are loaded through AsyncSQL callbacks instead of FriendPlayer.
 */
package de.SolveVio.Friends.Listeners;

import de.SolveVio.Friends.FileManager;
import de.SolveVio.Friends.Friends;
import de.SolveVio.Friends.SQL.AsyncSQL;
import de.SolveVio.Friends.SQL.MySQL;
import de.SolveVio.Friends.Utilities.FriendPlayer;

import java.util.LinkedList;
import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {

	private Friends plugin;

	private FileManager mgr = new FileManager();
	private FileConfiguration cfg = mgr.getConfiguration(mgr.getFile("", "config.yml"));

	public ChatListener(Friends friends) {
		this.plugin = friends;
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onAsyncChat(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		if (cfg.getBoolean("Friends.FriendChat.Enable")) {
			// Matches only a leading code, but the replace calls below remove every occurrence of
			// the code from the text.
			if (e.getMessage().startsWith(cfg.getString("Friends.FriendChat.Code"))) {
				e.setCancelled(true);
				FriendPlayer fp = new FriendPlayer(p);
				if (!MySQL.isConnected()) {
					// Each online friend is wrapped in a FriendPlayer to read their own options
					// before the message is sent.
					for (OfflinePlayer friend : fp.getFriends()) {
						if (friend.isOnline()) {
							FriendPlayer fb = new FriendPlayer(friend);
							if (!fb.getOptions().contains("disabled_messages")) {
								((Player) friend).sendMessage(plugin.prefix + " §r" + p.getName() + "§c >>§r"
										+ e.getMessage().replace(cfg.getString("Friends.FriendChat.Code"), ""));
							}
						}
					}
				} else
					performAsyncSQL(p, e.getMessage());
				// Sent right away in both branches, so with MySQL the echo can arrive before
				// friends receive the message.
				p.sendMessage(plugin.prefix + " §r" + p.getName() + "§c >>§r"
						+ e.getMessage().replace(cfg.getString("Friends.FriendChat.Code"), ""));
			}
		}
	}

	/**
	 * Runs one options lookup per online friend, and any failure in either lookup is reported to
	 * the sender.
	 */
	public void performAsyncSQL(final Player player, final String message) {
		AsyncSQL.getFriends(new AsyncSQL.Callback<LinkedList<OfflinePlayer>>() {

			@Override
			public void onSuccess(LinkedList<OfflinePlayer> done) {
				for (final OfflinePlayer friend : done) {
					if (friend.isOnline()) {
						AsyncSQL.getOptions(new AsyncSQL.Callback<List<String>>() {

							@Override
							public void onSuccess(List<String> done) {
								if (!done.contains("disabled_messages")) {
									((Player) friend).sendMessage(plugin.prefix + " §r" + player.getName() + "§c >>§r"
											+ message.replace(cfg.getString("Friends.FriendChat.Code"), ""));
								}
							}

							@Override
							public void onFailure(Throwable cause) {
								player.sendMessage("§cError while loading options!");
							}

						}, friend);
					}
				}
			}

			@Override
			public void onFailure(Throwable cause) {
				player.sendMessage("§cError while loading friends!");
			}

		}, player);
	}

}
