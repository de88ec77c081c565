/*
 * Drives the plugin's inventory menus through scripted console lines on a test server. It checks
 * the rendered menu text and the lists saved in Util/Friends.db. Most tests seed friends, requests
 * and blocked players by writing UUID lists straight into that file with put and set, then open
 * /friends and click slots. A click acts on whichever menu the previous run left open, so the
 * order of the run calls within a test is part of what is checked.
 */
package de.SolveVio.Friends;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.junit.jupiter.api.Test;

class GuiTest extends PluginTest {

	/**
	 * Every step run through here also fails when any output line contains "picked up", on top of
	 * whatever the caller then checks.
	 */
	String r(String... lines) {
		String o = run(lines);
		assertFalse(o.contains("picked up"), o);
		return o;
	}

	/**
	 * Each part only has to appear somewhere in the output, in any order; the failure message
	 * names the missing part and shows the whole output.
	 */
	static void has(String o, String... parts) {
		for (String p : parts) {
			assertTrue(o.contains(p), p + " in " + o);
		}
	}

	/**
	 * Reads Friends.db afresh before each edit, so earlier edits and whatever the plugin wrote
	 * stay in place, then writes the whole file back.
	 */
	void set(String path, Object value) throws Exception {
		FileConfiguration c = stored();
		c.set(path, value);
		c.save(new File(DATA, "Util/Friends.db"));
	}

	/**
	 * Stores UUIDs, not names, under "<UUID of who>.<list>"; with no names it writes an empty
	 * list, which editRefusals uses to empty a list while a menu is still open.
	 */
	void put(String who, String list, String... names) throws Exception {
		List<String> l = new ArrayList<String>();
		for (String n : names) {
			l.add(id(n));
		}
		set(id(who) + "." + list, l);
	}

	/**
	 * Gives UUID strings; a list that was never written comes back empty, so the isEmpty checks
	 * also hold when the key is missing.
	 */
	List<String> l(String who, String list) {
		return stored().getStringList(id(who) + "." + list);
	}

	void friends() throws Exception {
		put("Alice", "Friends", "Bob");
		put("Bob", "Friends", "Alice");
	}

	/** The main GUI shows friends online and offline (last online), request and blocked counts and options; a head opens the edit GUI. */
	@Test
	void mainGui() throws Exception {
		// Carl joins and quits so that his head is drawn as offline.
		r("join Alice", "join Bob", "join Carl", "quit Carl");
		put("Alice", "Friends", "Bob", "Carl");
		put("Alice", "Requests", "Bob", "Carl");
		put("Alice", "Blocked", "Carl");
		set(id("Carl") + ".LastOnline", System.currentTimeMillis() - 93784000L);
		has(r("Alice /friends", "Alice inv"), "sees \"Friends\"", "slot 0: SKULL_ITEM \"Bob (Online)\"]",
				"slot 1: SKULL_ITEM \"Carl (Offline)\" lore: Last online: 1d 2h 3m 4s ago]", "slot 20: PAPER \"Friend requests\" lore: Requests: 2]",
				"slot 22: REDSTONE_COMPARATOR \"Options\"]", "slot 24: BARRIER \"Blocked players\" lore: Blocked: 1]");
		has(r("Alice click 0", "Alice inv"), "sees \"Friend: Bob\"");
		has(r("Alice /friends", "Alice click 1", "Alice inv"), "sees \"Friend: Carl\"");
	}

	/** The friend edit GUI removes through the verification GUI (cancel, confirm) or straight away, jumps and goes back. */
	@Test
	void friendEdit() throws Exception {
		r("join Alice", "join Bob");
		friends();
		// RemoveVerification is on by default, so slot 4 of the edit menu opens the confirm menu
		// instead of removing.
		has(r("Alice /friends", "Alice click 0", "Alice click 4", "Alice inv"), "sees \"Remove this friend?\"", "slot 2: WOOL \"Confirm removing\"]",
				"slot 6: WOOL \"Cancel\"]");
		// Cancel returns to the same friend's edit menu, so the next run can click remove again
		// from there.
		has(r("Alice click 6", "Alice inv"), "sees \"Friend: Bob\"");
		has(r("Alice click 4", "Alice click 2"), "Alice: [Friends] You successfully removed Bob from your friendlist!",
				"Bob: [Friends] Alice is no longer your friend!");
		assertTrue(l("Alice", "Friends").isEmpty() && l("Bob", "Friends").isEmpty());
		friends();
		// config saves config.yml and reloads the plugin, so the change is in effect for the next
		// click.
		config("Friends.Options.RemoveVerification", false);
		has(r("Alice /friends", "Alice click 0", "Alice click 8"), "Alice: [Friends] You jumped to Bob!", "[Alice teleported to Bob]");
		has(r("Alice /friends", "Alice click 0", "Alice click 0", "Alice inv"), "sees \"Friends\"");
		// Without verification, remove acts at once and the main menu is shown again.
		has(r("Alice click 0", "Alice click 4", "Alice inv"), "Alice: [Friends] You successfully removed Bob", "Bob: [Friends] Alice is no",
				"sees \"Friends\"");
		assertTrue(l("Alice", "Friends").isEmpty() && l("Bob", "Friends").isEmpty());
	}

	/** The requests GUI lists requests; a request's edit GUI accepts, denies, blocks and goes back. */
	@Test
	void requestsGui() throws Exception {
		r("join Alice", "join Bob", "join Carl", "join Dan");
		put("Alice", "Requests", "Bob", "Carl", "Dan");
		has(r("Alice /friends", "Alice click 20", "Alice inv"), "sees \"Friend requests\"", "slot 0: SKULL_ITEM \"Bob (Online)\"]",
				"slot 1: SKULL_ITEM \"Carl", "slot 2: SKULL_ITEM \"Dan");
		has(r("Alice click 0", "Alice inv"), "sees \"Request: Bob\"");
		has(r("Alice click 2"), "Alice: [Friends] Bob is now your friend!", "Bob: [Friends] Alice accepted your request!");
		assertEquals(Arrays.asList(id("Bob")), l("Alice", "Friends"));
		assertEquals(Arrays.asList(id("Alice")), l("Bob", "Friends"));
		// After the accept the requests menu is open again with Carl first, so click 0 picks Carl
		// and slot 4 denies him.
		has(r("Alice click 0", "Alice click 4"), "Alice: [Friends] You denied the request!", "Carl: [Friends] Alice denied your request!");
		assertEquals(Arrays.asList(id("Dan")), l("Alice", "Requests"));
		has(r("Alice click 0", "Alice click 6"), "Alice: [Friends] Dan is now blocked!");
		assertEquals(Arrays.asList(id("Dan")), l("Alice", "Blocked"));
		// Slot 0 of a request's edit menu goes back to the requests list, and slot 22 of that list
		// goes back to the main menu.
		has(r("Alice /friends", "Alice click 20", "Alice click 0", "Alice click 0", "Alice inv"), "sees \"Friend requests\"");
		has(r("Alice click 22", "Alice inv"), "sees \"Friends\"");
	}

	/** The blocked GUI lists blocked players, after a restart also one who never joined; a blocked player's edit GUI unblocks and goes back. */
	@Test
	void blockedGui() throws Exception {
		// Carl never joins; he is blocked by name only, and the restart checks that this entry
		// survives and still gets a head.
		r("join Alice", "join Bob", "Alice /friends block Bob", "Alice /friends block Carl");
		server.stop();
		server = CraftServer.start(new File(".").getAbsoluteFile());
		r("join Alice", "join Bob");
		has(r("Alice /friends", "Alice click 24", "Alice inv"), "sees \"Blocked players\"", "slot 0: SKULL_ITEM \"Bob (Online)\"]",
				"slot 1: SKULL_ITEM \"Carl (Offline)\"");
		has(r("Alice click 1", "Alice inv"), "sees \"Blocked: Carl\"", "slot 4: WOOL \"Unblock player\"]");
		has(r("Alice click 4"), "Alice: [Friends] Carl is no longer blocked!");
		assertEquals(Arrays.asList(id("Bob")), l("Alice", "Blocked"));
		has(r("Alice click 0", "Alice click 0", "Alice inv"), "sees \"Blocked players\"");
		has(r("Alice click 22", "Alice inv"), "sees \"Friends\"");
	}

	/** The options GUI toggles the four options, shows their state, hides jumping when it is off, and goes back. */
	@Test
	void optionsGui() throws Exception {
		r("join Alice");
		has(r("Alice /friends", "Alice click 22", "Alice inv"), "sees \"Options\"", "slot 7: ENDER_PEARL \"Jumping to you\"]",
				"slot 16: INK_SACK \"Enabled\" lore: Click to disable]");
		// Slots 10, 12, 14 and 16 toggle requests, messages, join/quit and jumping; the stored
		// Options list keeps the order the options were disabled in.
		has(r("Alice click 10", "Alice click 12", "Alice click 14", "Alice click 16", "Alice inv"), "slot 10: INK_SACK \"Disabled\" lore: Click to enable]",
				"slot 12: INK_SACK \"Disabled\"", "slot 14: INK_SACK \"Disabled\"", "slot 16: INK_SACK \"Disabled\"");
		assertEquals(Arrays.asList("disabled_requests", "disabled_messages", "disabled_joinquit", "disabled_jumping"), l("Alice", "Options"));
		has(r("Alice click 12", "Alice inv"), "slot 10: INK_SACK \"Disabled\"", "slot 12: INK_SACK \"Enabled\"");
		assertEquals(Arrays.asList("disabled_requests", "disabled_joinquit", "disabled_jumping"), l("Alice", "Options"));
		has(r("Alice click 22", "Alice inv"), "sees \"Friends\"");
		// With jumping off in config, both its label in slot 7 and its toggle in slot 16 disappear
		// while slot 14 stays.
		config("Friends.EnableJumping", false);
		String o = r("Alice /friends", "Alice click 22", "Alice inv");
		has(o, "sees \"Options\"", "slot 14: INK_SACK");
		assertFalse(o.contains("slot 7:") || o.contains("slot 16:"), o);
	}

	/** Paging: the main, requests and blocked GUIs page forward and back to a partial or full last page, refuse to pass either end, and start anew when reopened. */
	@Test
	void paging() throws Exception {
		// Two-digit names P10 to P45 keep a prefix such as "P28" from matching a longer name.
		String[] n = new String[36];
		for (int i = 0; i < 36; i++) {
			r("join " + (n[i] = "P" + (i + 10)), "quit " + n[i]);
		}
		r("join Alice");
		// Pages hold 18 heads, so page two starts with the 19th name, P28. With k = 20 it has 2
		// heads in slots 0 and 1, the last P29; with k = 36 it is full, slots 0 to 17, the last
		// P45. Slot k - 18 never holds a head.
		for (int k : new int[] {20, 36}) {
			for (String s : new String[] {"Friends", "Requests", "Blocked"}) {
				put("Alice", s, Arrays.copyOf(n, k));
			}
			// "Alice inv" stays on the main menu, slot 20 opens requests and slot 24 blocked; slot
			// 26 is next page and slot 18 previous page.
			for (String open : new String[] {"Alice inv", "Alice click 20", "Alice click 24"}) {
				// Done twice to check that reopening /friends starts again on page one.
				for (int i = 0; i < 2; i++) {
					r("Alice /friends", open);
					String o = r("Alice click 26", "Alice inv");
					has(o, "slot 0: SKULL_ITEM \"P28", "slot " + (k - 19) + ": SKULL_ITEM \"P" + (k + 9));
					assertFalse(o.contains("slot " + (k - 18) + ": SKULL"), o);
					has(r("Alice click 26"), "There are no more pages!");
				}
				has(r("Alice click 18", "Alice inv"), "slot 0: SKULL_ITEM \"P10", "slot 17: SKULL_ITEM \"P27");
				has(r("Alice click 18"), "You are already on the first page!");
			}
		}
	}

	/** The edit GUIs refuse jumps to offline friends and to those who disabled it, and stale removes, accepts, denies, blocks, unblocks. */
	@Test
	void editRefusals() throws Exception {
		r("join Alice", "join Bob");
		friends();
		set(id("Bob") + ".Options", Arrays.asList("disabled_jumping"));
		String o = r("Alice /friends", "Alice click 0", "Alice click 8");
		has(o, "You can't jump to this player!");
		assertFalse(o.contains("teleported"), o);
		has(r("quit Bob", "Alice /friends", "Alice click 0", "Alice click 8"), "This player seems to be offline!");
		// Opens the confirm menu; Bob is then removed from the file underneath it, so the confirm
		// finds no friend.
		r("Alice click 4");
		put("Alice", "Friends");
		has(r("Alice click 2"), "This player isn't your friend!");
		put("Alice", "Requests", "Bob");
		// The request menu stays open while the request is deleted, so both accept and deny act on
		// a stale request.
		r("Alice /friends", "Alice click 20", "Alice click 0");
		put("Alice", "Requests");
		has(r("Alice click 2"), "You don't have a request from this player!");
		has(r("Alice click 4"), "You don't have a request from this player!");
		put("Alice", "Blocked", "Bob");
		has(r("Alice click 6"), "You already blocked this player!");
		r("Alice /friends", "Alice click 24", "Alice click 0");
		put("Alice", "Blocked");
		has(r("Alice click 4"), "You haven't blocked this player!");
		friends();
		// With jumping off in config, the friend edit menu has nothing in slot 8.
		config("Friends.EnableJumping", false);
		o = r("Alice /friends", "Alice click 0", "Alice inv");
		has(o, "sees \"Friend: Bob\"");
		assertFalse(o.contains("slot 8:"), o);
	}
}
