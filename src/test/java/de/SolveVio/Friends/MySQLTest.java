package de.SolveVio.Friends;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.*;
import java.util.*;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.junit.jupiter.api.Test;

class MySQLTest extends PluginTest {

	@Override
	void beforeStart() throws Exception {
		// Drops both tables before the plugin starts, so each test begins with no rows left from
		// an earlier one.
		sql("DROP TABLE IF EXISTS FriendsData, FriendsLastOnline");
		YamlConfiguration y = new YamlConfiguration();
		for (String[] kv : new String[][] {{"Host", "127.0.0.1"}, {"Port", "3306"}, {"Database", "friends"}, {"Username", "friends"}, {"Password", "friends"}}) {
			y.set("MySQL." + kv[0], kv[1]);
		}
		// Written after PluginTest.start has deleted the plugins folder and before the server
		// starts, so the plugin finds these settings on its first load.
		y.save(new File(DATA, "MySQL.yml"));
	}

	static Connection db() throws SQLException {
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/friends", "friends", "friends");
	}

	static void sql(String s) throws SQLException {
		try (Connection c = db()) {
			c.createStatement().executeUpdate(s);
		}
	}

	static String data() throws SQLException {
		return data("");
	}

	/**
	 * where is pasted right after the table name, so it must begin with a space, as " WHERE
	 * Kind='Option'". Rows are sorted so the result does not depend on the order the database
	 * returns them; an empty table gives "".
	 */
	static String data(String where) throws SQLException {
		List<String> l = new ArrayList<String>();
		try (Connection c = db(); ResultSet r = c.createStatement().executeQuery("SELECT UUID,Kind,Value FROM FriendsData" + where)) {
			while (r.next()) {
				// Each row becomes "UUID Kind Value" with only Alice's and Bob's UUIDs turned into
				// names, giving "Alice Friend Bob", or Dave's raw UUID followed by " Request
				// Alice".
				l.add(name(r.getString(1)) + " " + r.getString(2) + " " + name(r.getString(3)));
			}
		}
		Collections.sort(l);
		return String.join(",", l);
	}

	static String name(String s) {
		return s.replace(id("Alice"), "Alice").replace(id("Bob"), "Bob");
	}

	static long lastOnline(String n) throws SQLException {
		// Gives 0 when the player has no row.
		try (Connection c = db(); ResultSet r = c.createStatement().executeQuery("SELECT LastOnline FROM FriendsLastOnline WHERE UUID='" + id(n) + "'")) {
			return r.next() ? r.getLong(1) : 0;
		}
	}

	void has(String out, String... lines) {
		for (String l : lines) {
			assertTrue(out.contains(l), l + " in\n" + out);
		}
	}

	String console() {
		return String.join("\n", server.getConsoleReceived());
	}

	/** Requests, friends, list, notices, friend chat, block and deny with all data in MariaDB. */
	@Test
	void commands() throws Exception {
		has(console(), "Connected to MySQL!");
		String p = "Alice: [Friends] ";
		String q = "Bob: [Friends] ";
		has(run("join Alice", "join Bob", "Alice /friends add Bob"), p + "You send a friend-request to Bob!", q + "Alice has send you a friend-request!");
		assertEquals("Bob Request Alice", data());
		has(run("Alice /friends add Bob"), p + "You have already send a request to this player!");
		has(run("Bob /friends accept Alice"), p + "Bob accepted your request!", q + "Alice is now your friend!");
		assertEquals("Alice Friend Bob,Bob Friend Alice", data());
		has(run("Alice /friends add Bob", "Alice /friends list"), p + "This player is already your friend!", p + "Online: 1", p + "Bob, ");
		long t = System.currentTimeMillis();
		has(run("quit Bob"), p + "Bob has left the game!");
		// The stored time must fall between just before the quit and now.
		assertTrue(lastOnline("Bob") >= t && lastOnline("Bob") <= System.currentTimeMillis());
		String out = run("join Bob", "Bob chat @hi there");
		has(out, p + "Bob has joined the game!", p + "Bob >>hi there");
		assertFalse(out.contains("<Bob>"), out);
		has(run("Alice /friends remove Bob"), p + "You successfully removed Bob from your friendlist!", q + "Alice is no longer your friend!");
		assertEquals("", data());
		has(run("Alice /friends remove Bob"), p + "This player isn't your friend!");
		has(run("Alice /friends block Bob", "Alice /friends block Bob", "Bob /friends add Alice"), p + "Bob is now blocked!", p + "You already blocked this player!", q + "You cant send this player a request!");
		assertEquals("Alice Blocked Bob", data());
		has(run("Alice /friends unblock Bob", "Alice /friends unblock Bob"), p + "Bob is no longer blocked!", p + "You haven't blocked this player!");
		has(run("Bob /friends add Alice", "Alice /friends deny Bob", "Alice /friends accept Bob"), p + "You denied the request!", q + "Alice denied your request!", p + "You don't have a request from this player!");
		assertEquals("", data());
		// Nothing may have been written to the Friends.db file while MySQL is in use.
		assertEquals("", stored().saveToString());
	}

	static int heads(String out) {
		// The limit -1 keeps empty pieces at the end, so "a SKULL_ITEM" splits into two pieces and
		// counts 1; without it a match at the very end would be missed.
		return out.split("SKULL_ITEM", -1).length - 1;
	}

	/** Main and blocked GUI heads, counts and pages from MariaDB; options toggled in the options GUI stored as Option rows. */
	@Test
	void guis() throws Exception {
		run("join Alice", "join Bob", "Bob /friends add Alice", "Alice /friends block Carl", "Alice /friends block Dan");
		for (int i = 0; i < 20; i++) {
			run("join P" + i);
			for (String kind : new String[] {"Friend", "Blocked"}) {
				// Inserts rows directly, bypassing commands, to give Alice 20 friends and 20 more
				// blocked players.
				sql("INSERT INTO FriendsData (UUID,Kind,Value) VALUES ('" + id("Alice") + "','" + kind + "','" + id("P" + i) + "')");
			}
		}
		run("quit P0");
		String out = run("Alice /friends", "Alice inv");
		// Blocked is 22: Carl and Dan plus P0 to P19; Requests is 1, from Bob. P0 quit just
		// before, hence "0d 0h 0m".
		has(out, "[slot 20: PAPER \"Friend requests\" lore: Requests: 1]", "[slot 24: BARRIER \"Blocked players\" lore: Blocked: 22]",
				"\"P0 (Offline)\" lore: Last online: 0d 0h 0m", "\"P17 (Online)\"");
		// A page holds 18 heads, so page one shows P0 to P17 and page two the last 2.
		assertEquals(18, heads(out), out);
		out = run("Alice click 26", "Alice inv");
		has(out, "\"P18 (Online)\"", "\"P19 (Online)\"");
		assertEquals(2, heads(out), out);
		has(run("Alice click 26"), "Alice: [Friends] There are no more pages!");
		out = run("Alice click 18", "Alice inv", "Alice click 18");
		has(out, "\"P0 (Offline)\"", "Alice: [Friends] You are already on the first page!");
		assertEquals(18, heads(out), out);
		out = run("Alice /friends", "Alice click 24", "Alice click 26", "Alice inv");
		has(out, "[Alice sees \"Blocked players\"", "\"P16 (Online)\"", "\"P19 (Online)\"");
		// Blocked page two has 22 - 18 = 4 heads, P16 to P19.
		assertEquals(4, heads(out), out);
		// Slot 12 is toggled twice and ends enabled, slot 14 once, so only the join/quit option is
		// stored as an Option row.
		out = run("Alice /friends", "Alice click 22", "Alice click 12", "Alice click 14", "Alice click 12", "Alice inv");
		has(out, "[Alice sees \"Options\"", "[slot 12: INK_SACK \"Enabled\"", "[slot 14: INK_SACK \"Disabled\"");
		assertEquals("Alice Option disabled_joinquit", data(" WHERE Kind='Option'"));
		// With join/quit disabled, Alice is not told that her friend P1 left.
		assertFalse(run("quit P1").contains("Alice:"));
	}

	/** Friends can't hurt each other; a friend-item hit on a non-friend sends the request and does not hurt. */
	@Test
	void friendPvpAndHitToRequest() throws Exception {
		run("join Alice", "join Bob", "join Dave", "Bob /friends add Alice", "Alice /friends accept Bob");
		String out = run("Alice hit Bob", "Alice hold 8", "Alice hit Dave");
		assertFalse(out.contains("hurt"), out);
		has(out, "Dave: [Friends] Alice has send you a friend-request!");
		assertEquals(id("Dave") + " Request Alice", data(" WHERE Kind='Request'"));
	}

	/** stop disconnects from MySQL; a start with MySQL.yml's defaults keeps the data in Util/Friends.db. */
	@Test
	void stopAndFileMode() throws Exception {
		has(run("stop"), "[console] Disconnected from MySQL!");
		// Deleting plugins removes MySQL.yml too, so the next start writes the default file; the
		// plugin then mentions no MySQL, saves to Util/Friends.db and leaves the tables empty.
		delete(new File("plugins"));
		server = CraftServer.start(new File(".").getAbsoluteFile());
		assertFalse(console().contains("MySQL"), console());
		run("join Alice", "join Bob", "Alice /friends add Bob", "Bob /friends accept Alice");
		assertEquals(Arrays.asList(id("Bob")), stored().getStringList(id("Alice") + ".Friends"));
		assertEquals("", data());
	}
}
