/*
 * Every read and write first asks MySQL.isConnected. While connected, reads go to SQL_Manager and
 * writes go to AsyncSQL with a callback. Otherwise both use the file store: lists of UUID strings
 * under uuid.Friends, uuid.Requests and uuid.Blocked, option names under uuid.Options, and a
 * number under uuid.LastOnline. After a write, refresh reopens the matching inventory for the
 * viewer who made the change; a null viewer means nothing is reopened. No list is kept in the
 * object, and each call asks FileManager for the configuration again.
 */
package de.SolveVio.Friends.Utilities;

import de.SolveVio.Friends.FileManager;
import de.SolveVio.Friends.SQL.AsyncSQL;
import de.SolveVio.Friends.SQL.MySQL;
import de.SolveVio.Friends.SQL.SQL_Manager;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * The stored friends, requests, blocked players, options and last-online time of one player:
 * in Util/Friends.db, keyed by UUID, or in MySQL while it is connected.
 */
public class FriendPlayer {

	private FileManager mgr = new FileManager();
	private File file = mgr.getFile("/Util", "Friends.db");
	private OfflinePlayer player;
	private String uuid;

	public FriendPlayer(OfflinePlayer player) {
		this.player = player;
		this.uuid = player.getUniqueId().toString();
	}

	public OfflinePlayer getPlayer() {
		return player;
	}

	public boolean playerExists() {
		if(MySQL.isConnected()) {
			// MySQL counts rows in either table, while the file store checks for a key named by
			// the UUID.
			return SQL_Manager.playerExists(player);
		}
		return mgr.getConfiguration(file).contains(uuid);
	}

	public LinkedList<OfflinePlayer> getFriends() {
		return MySQL.isConnected() ? SQL_Manager.getFriends(player) : getPlayers("Friends");
	}

	public LinkedList<OfflinePlayer> getRequests() {
		return MySQL.isConnected() ? SQL_Manager.getRequests(player) : getPlayers("Requests");
	}

	public LinkedList<OfflinePlayer> getBlocked() {
		return MySQL.isConnected() ? SQL_Manager.getBlocked(player) : getPlayers("Blocked");
	}

	public List<String> getOptions() {
		return MySQL.isConnected() ? SQL_Manager.getOptions(player) : mgr.getConfiguration(file).getStringList(uuid + ".Options");
	}

	public long getLastOnline() {
		return MySQL.isConnected() ? SQL_Manager.getLastOnline(player) : mgr.getConfiguration(file).getLong(uuid + ".LastOnline");
	}

	public boolean isFriend(OfflinePlayer p) {
		return getFriends().contains(p);
	}

	public void addFriends(OfflinePlayer p) {
		// No viewer is passed, so no inventory is reopened after the change.
		update("Friends", p, true, null);
	}

	// p has sent this player a request
	public void addRequest(OfflinePlayer p) {
		update("Requests", p, true, null);
	}

	public void removeFriend(OfflinePlayer p, Player viewer) {
		update("Friends", p, false, viewer);
	}

	public void removeRequest(OfflinePlayer p, Player viewer) {
		update("Requests", p, false, viewer);
	}

	public void blockPlayer(OfflinePlayer p, Player viewer) {
		update("Blocked", p, true, viewer);
	}

	public void unblockPlayer(OfflinePlayer p, Player viewer) {
		update("Blocked", p, false, viewer);
	}

	public void toggleOption(String option, Player viewer) {
		List<String> options = getOptions();
		// remove returns false when the option was absent, and then it is added. Example: ["a"]
		// toggled with "a" gives [], and toggled with "b" gives ["a", "b"].
		if(!options.remove(option)) {
			options.add(option);
		}
		if(MySQL.isConnected()) {
			AsyncSQL.setOptions(refresh(viewer, "Options"), player, options);
		} else {
			mgr.save(file, mgr.getConfiguration(file), uuid + ".Options", options);
			// The file path calls the callback directly, so the viewer's options inventory is
			// rebuilt right after saving.
			refresh(viewer, "Options").onSuccess(true);
		}
	}

	public void setLastOnline(long time) {
		if(MySQL.isConnected()) {
			// A callback made from a null viewer does nothing on success.
			AsyncSQL.setLastOnline(refresh(null, null), time, player);
		} else {
			mgr.save(file, mgr.getConfiguration(file), uuid + ".LastOnline", time);
		}
	}

	private LinkedList<OfflinePlayer> getPlayers(String list) {
		LinkedList<OfflinePlayer> players = new LinkedList<OfflinePlayer>();
		// A missing list yields an empty result.
		for(String id : mgr.getConfiguration(file).getStringList(uuid + "." + list)) {
			players.add(Bukkit.getOfflinePlayer(UUID.fromString(id)));
		}
		return players;
	}

	private void update(String list, OfflinePlayer p, boolean add, Player viewer) {
		if(MySQL.isConnected()) {
			// Any list name other than Friends and Requests goes to the blocked rows.
			if(list.equals("Friends")) {
				AsyncSQL.updateFriends(refresh(viewer, list), player, p, add);
			} else if(list.equals("Requests")) {
				AsyncSQL.updateRequests(refresh(viewer, list), player, p, add);
			} else {
				AsyncSQL.updateBlocked(refresh(viewer, list), player, p, add);
			}
			return;
		}
		FileConfiguration cfg = mgr.getConfiguration(file);
		List<String> ids = cfg.getStringList(uuid + "." + list);
		// Removing before adding keeps at most one copy of the UUID, and a re-added UUID moves to
		// the end.
		ids.remove(p.getUniqueId().toString());
		if(add) {
			ids.add(p.getUniqueId().toString());
		}
		mgr.save(file, cfg, uuid + "." + list, ids);
		refresh(viewer, list).onSuccess(true);
	}

	// Once a change is stored, the player whose GUI made it sees that GUI again
	private AsyncSQL.Callback<Boolean> refresh(final Player viewer, final String view) {
		return new AsyncSQL.Callback<Boolean>() {

			@Override
			public void onSuccess(Boolean done) {
				if(viewer == null) {
					return;
				}
				try {
					if(view.equals("Friends")) {
						viewer.openInventory(InventoryBuilder.MainGUI(viewer));
					} else if(view.equals("Requests")) {
						viewer.openInventory(InventoryBuilder.RequestsInv(viewer));
					} else if(view.equals("Blocked")) {
						viewer.openInventory(InventoryBuilder.BlockedInv(viewer));
					} else {
						viewer.openInventory(InventoryBuilder.OptionsInv(viewer));
					}
				} catch (Exception e) {}
			}

			@Override
			public void onFailure(Throwable cause) {}
		};
	}
}
