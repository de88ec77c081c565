/*
 * Runs the blocking MySQL reads and writes that FriendPlayer uses while connected. Friends,
 * requests, blocked players and options are FriendsData rows told apart by Kind; the last-online
 * time is one row per UUID in FriendsLastOnline. Every query goes through MySQL.getConnection, so
 * MySQL.perform must have connected first. The methods that touch the connection are synchronized
 * on the class, so calls on the shared connection do not overlap. SQL errors are printed and
 * turned into empty lists, 0 or false.
 */
package de.SolveVio.Friends.SQL;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

/**
 * Blocking queries on the MySQL tables; AsyncSQL calls them off the main thread.
 * FriendsData holds one row for each friend, request, blocked player and option of a player.
 */
public class SQL_Manager {

	public static LinkedList<OfflinePlayer> getFriends(OfflinePlayer p) {
		return getPlayers(p, "Friend");
	}

	public static LinkedList<OfflinePlayer> getRequests(OfflinePlayer p) {
		return getPlayers(p, "Request");
	}

	public static LinkedList<OfflinePlayer> getBlocked(OfflinePlayer p) {
		return getPlayers(p, "Blocked");
	}

	public static List<String> getOptions(OfflinePlayer p) {
		return getValues(p, "Option");
	}

	public static synchronized long getLastOnline(OfflinePlayer p) {
		try (PreparedStatement ps = MySQL.getConnection().prepareStatement("SELECT LastOnline FROM FriendsLastOnline WHERE UUID = ?")) {
			ps.setString(1, p.getUniqueId().toString());
			ResultSet rs = ps.executeQuery();
			// A player with no row reads as 0, the same as a failed query.
			return rs.next() ? rs.getLong(1) : 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static synchronized Boolean setLastOnline(OfflinePlayer p, Long last) {
		// REPLACE inserts the row or overwrites the one already keyed by this UUID.
		try (PreparedStatement ps = MySQL.getConnection().prepareStatement("REPLACE INTO FriendsLastOnline (UUID, LastOnline) VALUES (?, ?)")) {
			ps.setString(1, p.getUniqueId().toString());
			ps.setLong(2, last);
			ps.executeUpdate();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static synchronized boolean playerExists(OfflinePlayer p) {
		try (PreparedStatement ps = MySQL.getConnection().prepareStatement(
				"SELECT UUID FROM FriendsData WHERE UUID = ? UNION SELECT UUID FROM FriendsLastOnline WHERE UUID = ?")) {
			ps.setString(1, p.getUniqueId().toString());
			ps.setString(2, p.getUniqueId().toString());
			return ps.executeQuery().next();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static Boolean updateFriend(OfflinePlayer p, OfflinePlayer other, Boolean add) {
		return update(p, "Friend", other.getUniqueId().toString(), add);
	}

	public static Boolean updateRequests(OfflinePlayer p, OfflinePlayer other, Boolean add) {
		return update(p, "Request", other.getUniqueId().toString(), add);
	}

	public static Boolean updateBlocked(OfflinePlayer p, OfflinePlayer other, Boolean add) {
		return update(p, "Blocked", other.getUniqueId().toString(), add);
	}

	public static synchronized Boolean setOptions(OfflinePlayer p, List<String> options) {
		boolean done = true;
		// Options are replaced, not merged: every stored option row is deleted, then each given
		// option is inserted. done turns false if any single step fails, but later steps still
		// run.
		for(String option : getValues(p, "Option")) {
			done &= update(p, "Option", option, false);
		}
		for(String option : options) {
			done &= update(p, "Option", option, true);
		}
		return done;
	}

	private static LinkedList<OfflinePlayer> getPlayers(OfflinePlayer p, String kind) {
		LinkedList<OfflinePlayer> players = new LinkedList<OfflinePlayer>();
		for(String id : getValues(p, kind)) {
			// Each value is parsed as a UUID, and players come back in row insertion order.
			players.add(Bukkit.getOfflinePlayer(UUID.fromString(id)));
		}
		return players;
	}

	private static synchronized LinkedList<String> getValues(OfflinePlayer p, String kind) {
		LinkedList<String> values = new LinkedList<String>();
		try (PreparedStatement ps = MySQL.getConnection().prepareStatement("SELECT Value FROM FriendsData WHERE UUID = ? AND Kind = ? ORDER BY ID")) {
			ps.setString(1, p.getUniqueId().toString());
			ps.setString(2, kind);
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				values.add(rs.getString(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return values;
	}

	/**
	 * Deleting before the optional insert keeps one row per value. Example: adding B to [A, B]
	 * gives [A, B] again with B's row newly made, so B moves after any later entries; removing
	 * deletes every matching row.
	 */
	private static synchronized Boolean update(OfflinePlayer p, String kind, String value, boolean add) {
		try (PreparedStatement delete = MySQL.getConnection().prepareStatement("DELETE FROM FriendsData WHERE UUID = ? AND Kind = ? AND Value = ?");
				PreparedStatement insert = MySQL.getConnection().prepareStatement("INSERT INTO FriendsData (UUID, Kind, Value) VALUES (?, ?, ?)")) {
			// Both statements take the same three parameters in the same order.
			for(PreparedStatement ps : new PreparedStatement[] {delete, insert}) {
				ps.setString(1, p.getUniqueId().toString());
				ps.setString(2, kind);
				ps.setString(3, value);
			}
			delete.executeUpdate();
			if(add) {
				insert.executeUpdate();
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
}
