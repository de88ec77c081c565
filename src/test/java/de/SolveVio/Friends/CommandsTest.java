/*
 * Drives the /friends command end to end through the PluginTest harness. run takes script lines
 * such as "join Alice", "Alice /friends add Bob" or "Alice click 22" and returns the produced
 * output, and stored() gives the file store that the assertions read. Each test checks both the
 * chat lines players receive and the UUID lists saved under each player's id. The helpers build
 * common setups, such as making two players friends or switching an option off through the GUI.
 * Messages are matched as substrings of the whole output, each starting with the receiver's name
 * and the P marker.
 */
package de.SolveVio.Friends;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandsTest extends PluginTest {

	/**
	 * Sits between the receiving player's name and the message in the output.
	 */
	static final String P = ": [Friends] ";

	static void has(String out, String... lines) {
		for (String l : lines) {
			// On failure, the message shows the missing line and the full output.
			assertTrue(out.contains(l), l + "\n--- not in:\n" + out);
		}
	}

	static void help(String out) {
		// Commands that take a player end with a space and are expected with "<Player>" appended:
		// "add " becomes "/f add <Player>", while "list" stays "/f list".
		for (String c : "add ,remove ,accept ,deny ,block ,unblock ,list,jump ".split(",")) {
			has(out, "Alice" + P + "/f " + c + (c.endsWith(" ") ? "<Player>" : ""));
		}
	}

	List<String> ids(String name, String list) {
		// Reads the stored UUID strings of one list under the player's id; a missing list reads as
		// empty.
		return stored().getStringList(id(name) + "." + list);
	}

	void assertIds(String name, String list, String... names) {
		String[] want = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			want[i] = id(names[i]);
		}
		// Order counts, since the names are turned into ids and compared with the stored list as a
		// whole. Passing no names asserts that the list is empty.
		assertEquals(Arrays.asList(want), ids(name, list), name + "." + list);
	}

	void join(String... names) {
		for (String n : names) {
			run("join " + n);
		}
	}

	void friends(String a, String b) {
		// A friendship needs a request from one side and an accept from the other.
		run(a + " /friends add " + b, b + " /friends accept " + a);
	}

	void off(String n, int slot) {
		// Opens the GUI, clicks slot 22, then the given slot, then closes it. The tests use slot
		// 10 to switch off requests and slot 16 to switch off jumping.
		run(n + " /friends", n + " click 22", n + " click " + slot, n + " close");
	}

	/** /friends opens the main GUI, or the help when the GUI is disabled; /friends help. */
	@Test
	void mainGuiOrHelp() throws Exception {
		join("Alice");
		has(run("Alice /friends", "Alice inv"), "[Alice sees \"Friends\", 27 slots]");
		help(run("Alice close", "Alice /friends help"));
		// With the GUI disabled, /friends prints the help and opens no inventory, so the player
		// still sees only the crafting view.
		config("Friends.GUI.Enable", false);
		String out = run("Alice /friends", "Alice inv");
		help(out);
		has(out, "[Alice sees \"container.crafting\"");
	}

	/** A request reaches the online player with clickable accept/deny lines, or their plain alternatives. */
	@Test
	void addSendsRequest() {
		join("Alice", "Bob", "Carl");
		has(run("Alice /friends add Bob"), "Alice" + P + "You send a friend-request to Bob!",
				"Bob" + P + "Alice has send you a friend-request!",
				"Bob: [json] {\"text\":\"[Friends] Accept request [Click]\",\"hoverEvent\":{\"action\":\"show_text\",\"value\":\"Click here to accept the request!\"},\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/friends accept Alice\"}}",
				"Bob: [json] {\"text\":\"[Friends] Deny request [Click]\",\"hoverEvent\":{\"action\":\"show_text\",\"value\":\"Click here to deny the request!\"},\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/friends deny Alice\"}}");
		assertIds("Bob", "Requests", "Alice");
		// Clearing the connection makes the JSON route fail, so Carl gets the plain alternative
		// lines instead.
		server.player("Carl").getHandle().playerConnection = null;
		has(run("Alice /friends add Carl"), "Carl" + P + "Alice has send you a friend-request!",
				"Carl" + P + "Deny request /f deny <Player>", "Carl" + P + "Accept request /f accept <Player>");
		assertTrue(server.player("Carl").getReceivedJson().isEmpty());
		assertIds("Carl", "Requests", "Alice");
	}

	/** Add refusals: offline, self, requests disabled, blocked either way, already requested, already friends. */
	@Test
	void addRefusals() {
		join("Alice", "Bob", "Carl", "Dave");
		String no = P + "You cant send this player a request!";
		has(run("Alice /friends add Zed"), "Alice" + P + "This player seems to be offline!");
		has(run("Alice /friends add Alice"), "Alice" + P + "You can't send yourself a request!");
		// Bob switches off friend requests, so Alice's request to him is refused.
		off("Bob", 10);
		has(run("Alice /friends add Bob"), "Alice" + no);
		run("Alice /friends block Carl");
		has(run("Alice /friends add Carl"), "Alice" + no);
		has(run("Carl /friends add Alice"), "Carl" + no);
		run("Alice /friends add Dave");
		has(run("Alice /friends add Dave"), "Alice" + P + "You have already send a request to this player!");
		run("Dave /friends accept Alice");
		has(run("Alice /friends add Dave"), "Alice" + P + "This player is already your friend!");
		// No refused add leaves a request behind, and Alice's request to Dave was consumed by the
		// accept.
		for (String n : new String[] {"Alice", "Bob", "Carl", "Dave"}) {
			assertIds(n, "Requests");
		}
	}

	/** Accepting makes both friends (also with the requester offline); denying drops the request. */
	@Test
	void acceptAndDeny() {
		join("Alice", "Bob", "Carl", "Dave");
		// Dave quits before Bob accepts, which covers accepting while the requester is offline.
		run("Alice /friends add Bob", "Carl /friends add Bob", "Dave /friends add Bob", "quit Dave");
		has(run("Bob /friends accept Alice"), "Bob" + P + "Alice is now your friend!", "Alice" + P + "Bob accepted your request!");
		has(run("Bob /friends deny Carl"), "Bob" + P + "You denied the request!", "Carl" + P + "Bob denied your request!");
		has(run("Bob /friends accept Dave"), "Bob" + P + "Dave is now your friend!");
		assertIds("Bob", "Requests");
		// Friends are listed in acceptance order, so Alice comes before Dave.
		assertIds("Bob", "Friends", "Alice", "Dave");
		assertIds("Alice", "Friends", "Bob");
		assertIds("Dave", "Friends", "Bob");
		assertIds("Carl", "Friends");
	}

	/** Accept and deny refusals: accept or deny without a request, or from oneself. */
	@Test
	void acceptDenyRefusals() {
		join("Alice", "Bob");
		String none = "Alice" + P + "You don't have a request from this player!";
		String self = "Alice" + P + "You don't have a request from yourself!";
		has(run("Alice /friends accept Bob"), none);
		has(run("Alice /friends deny Bob"), none);
		has(run("Alice /friends accept Alice"), self);
		has(run("Alice /friends deny Alice"), self);
		assertIds("Alice", "Friends");
		assertIds("Bob", "Friends");
	}

	/** Removing a friend ends the friendship on both sides; non-friend and self are refused. */
	@Test
	void remove() {
		join("Alice", "Bob");
		friends("Alice", "Bob");
		has(run("Alice /friends remove Bob"), "Alice" + P + "You successfully removed Bob from your friendlist!",
				"Bob" + P + "Alice is no longer your friend!");
		assertIds("Alice", "Friends");
		assertIds("Bob", "Friends");
		has(run("Alice /friends remove Bob"), "Alice" + P + "This player isn't your friend!");
		has(run("Alice /friends remove Alice"), "Alice" + P + "You cant remove yourself!");
	}

	/** Block and unblock store the blocked player. */
	@Test
	void blockAndUnblock() {
		join("Alice", "Bob");
		has(run("Alice /friends block Bob"), "Alice" + P + "Bob is now blocked!");
		assertIds("Alice", "Blocked", "Bob");
		has(run("Alice /friends unblock Bob"), "Alice" + P + "Bob is no longer blocked!");
		assertIds("Alice", "Blocked");
	}

	/** Block and unblock refusals: already blocked, not blocked, self. */
	@Test
	void blockRefusals() {
		join("Alice", "Bob", "Carl");
		run("Alice /friends block Bob");
		has(run("Alice /friends block Bob"), "Alice" + P + "You already blocked this player!");
		has(run("Alice /friends unblock Carl"), "Alice" + P + "You haven't blocked this player!");
		has(run("Alice /friends block Alice"), "Alice" + P + "You can't block yourself!");
		has(run("Alice /friends unblock Alice"), "Alice" + P + "You don't blocked yourself!");
		assertIds("Alice", "Blocked", "Bob");
	}

	/** /friends list counts and names the online friends only. */
	@Test
	void list() {
		join("Alice", "Bob", "Carl", "Dave");
		friends("Alice", "Bob");
		friends("Alice", "Carl");
		friends("Alice", "Dave");
		run("quit Carl");
		// The whole output is compared: a count line, then one line of names, each followed by ",
		// ". Carl is offline and is left out.
		assertEquals("Alice" + P + "Online: 2\nAlice" + P + "Bob, Dave, \n", run("Alice /friends list"));
	}

	/** Jumping to an online friend teleports to the friend's world. */
	@Test
	void jump() {
		join("Alice", "Bob");
		friends("Alice", "Bob");
		has(run("Bob world world_the_end", "Alice /friends jump Bob"), "Alice" + P + "You jumped to Bob!", "[Alice teleported to Bob]");
		assertEquals("world_the_end", server.player("Alice").getWorld().getName());
	}

	/** Jump refusals: offline player, non-friend, friend disabled jumping, jumping off in config. */
	@Test
	void jumpRefusals() throws Exception {
		join("Alice", "Bob", "Carl");
		friends("Alice", "Bob");
		// The outputs of all calls are collected so the final check covers every refusal.
		String out = run("Alice /friends jump Zed") + run("Alice /friends jump Carl");
		has(out, "Alice" + P + "This player seems to be offline!", "Alice" + P + "This player isn't your friend!");
		// Bob switches off jumping to him, so Alice is refused even though they are friends.
		off("Bob", 16);
		out += run("Alice /friends jump Bob");
		has(out, "Alice" + P + "You can't jump to this player!");
		config("Friends.EnableJumping", false);
		out += run("Alice /friends jump Bob");
		has(out, "Alice" + P + "Jumping is disabled on this server!");
		// No refusal path may teleport.
		assertFalse(out.contains("teleported"), out);
	}

	/** Console sender, missing Friends.Use, unknown arguments, the alias /f. */
	@Test
	void sendersAndArguments() {
		join("Alice", "Bob", "Carl");
		has(run("/friends"), "[console] [Friends] Only players can perform this command!");
		server.player("Alice").setPermission("Friends.Use", false);
		has(run("Alice /friends add Bob"), "Alice" + P + "You don't have permissions to perform this command!");
		assertIds("Bob", "Requests");
		String wrong = "Bob" + P + "Unknown command! --> /friends help";
		has(run("Bob /friends foo"), wrong);
		// A missing player argument and a surplus argument both give the unknown-command line.
		has(run("Bob /friends add"), wrong);
		has(run("Bob /friends list Carl"), wrong);
		// The alias /f runs the same command as /friends.
		has(run("Bob /f add Carl"), "Bob" + P + "You send a friend-request to Carl!");
		assertIds("Carl", "Requests", "Bob");
	}
}
