/*
 * Checks the plugin's player event handling: startup files and update notices, join and quit
 * notices, last-online times, the "@" friend chat, the friend item in hotbar slot 8, friendly
 * fire, and sending requests by hitting. Each test scripts joins, commands and actions through run
 * and changes config.yml or Friends.db where needed. It then reads back either the messages each
 * player and the console received or the stored data.
 */
package de.SolveVio.Friends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.Test;

class PlayerEventsTest extends PluginTest {

	/**
	 * ITEM is how a listing shows the friend item in hotbar slot 8; REFUSED is what Alice gets
	 * when a hit cannot become a request.
	 */
	static final String NEW = "A new Version of this plugin is available!", ITEM = "[slot 8: SKULL_ITEM \"Friends\"]",
			REFUSED = "Alice: [Friends] You cant send this player a request!";

	/**
	 * Counts matching console messages with colour codes stripped, so a test can require that a
	 * line appeared exactly once or not at all.
	 */
	long console(String text) {
		return server.getConsoleReceived().stream().filter(m -> ChatColor.stripColor(m).contains(text)).count();
	}

	void friends(String a, String b) {
		run(a + " /friends add " + b, b + " /friends accept " + a);
	}

	/**
	 * Replaces the player's whole Options list with this single option.
	 */
	void option(String name, String option) throws Exception {
		FileConfiguration db = stored();
		db.set(id(name) + ".Options", Arrays.asList(option));
		db.save(new File(DATA, "Util/Friends.db"));
	}

	/**
	 * Matches only the item in slot 8, so a friend item moved to another slot does not count.
	 */
	boolean hasItem() {
		return run("Alice items").contains(ITEM);
	}

	PlayerInventory inv() {
		return server.player("Alice").getInventory();
	}

	void has(String out, String... lines) {
		for (String line : lines) {
			assertTrue(out.contains(line), line + " missing in:\n" + out);
		}
	}

	void hasNot(String out, String... lines) {
		for (String line : lines) {
			assertFalse(out.contains(line), line + " found in:\n" + out);
		}
	}

	/**
	 * getLong gives 0 when no time is stored.
	 */
	long lastOnline(String name) {
		return stored().getLong(id(name) + ".LastOnline");
	}

	/** First start writes the files and loads; a later start loads once; the update notice at start and for operators. */
	@Test
	void startsAndTellsOfUpdates() throws Exception {
		for (String f : new String[] { "config.yml", "Messages.yml", "MySQL.yml", "Util/Friends.db" }) {
			assertTrue(new File(DATA, f).isFile(), f);
		}
		String loaded = "[Friends] The plugin was successfully loaded!";
		// On the first start the load message and "Reload complete." each appear once; after the
		// restart below only the load message does.
		assertEquals(1, console(loaded));
		assertEquals(1, console("Reload complete."));
		server.stop();
		FileConfiguration messages = YamlConfiguration.loadConfiguration(new File(DATA, "Messages.yml"));
		// A help message is deleted from Messages.yml; the help output below shows it is back with
		// its text after the next start.
		messages.set("Messages.Commands.Help.Jump", null);
		messages.save(new File(DATA, "Messages.yml"));
		server = CraftServer.start(new File(".").getAbsoluteFile());
		assertEquals(1, console(loaded));
		assertEquals(0, console("Reload complete."));
		has(run("join Carol", "Carol /friends help"), "Carol: [Friends] /f jump <Player>");
		assertEquals(0, console(NEW));
		File version = new File(DATA, "version.txt");
		// The update check reads this file through a file: URL; "2.1" gives the notice once, at
		// the reload that config triggers.
		Files.write(version.toPath(), "2.1\n".getBytes());
		config("Friends.UpdateCheckURL", version.toURI().toString());
		assertEquals(1, console(NEW));
		// Only the operator gets the notice on joining.
		String out = run("op Alice", "join Alice", "join Bob");
		has(out, "Alice: [Friends] " + NEW);
		hasNot(out, "Bob: [Friends] " + NEW);
		// With "2.0" the reload adds no notice, the count stays at the earlier 1, and a rejoining
		// operator gets none.
		Files.write(version.toPath(), "2.0\n".getBytes());
		run("reload");
		assertEquals(1, console(NEW));
		hasNot(run("quit Alice", "join Alice"), NEW);
	}

	/** Friends are told of a join and a quit unless they disabled it; the last-online time is stored on quit. */
	@Test
	void joinAndQuitToldToFriends() throws Exception {
		run("join Alice", "join Bob", "join Carol");
		friends("Alice", "Bob");
		long before = System.currentTimeMillis();
		String out = run("quit Bob", "join Bob");
		has(out, "Alice: [Friends] Bob has left the game!", "Alice: [Friends] Bob has joined the game!");
		hasNot(out, "Carol:");
		assertTrue(lastOnline("Bob") >= before && lastOnline("Bob") <= System.currentTimeMillis());
		option("Alice", "disabled_joinquit");
		// Alice's disabled_joinquit option silences both notices for her.
		hasNot(run("quit Bob", "join Bob"), "Alice:");
	}

	/** Last-online time: stored for a player without friends, not stored when disabled in config. */
	@Test
	void lastOnlineRules() throws Exception {
		run("join Carol", "quit Carol");
		// Stored even for a player who has no friends.
		assertTrue(lastOnline("Carol") > 0);
		config("Friends.Options.LastOnline.Enable", false);
		run("join Dave", "quit Dave");
		assertFalse(stored().contains(id("Dave") + ".LastOnline"));
	}

	/** "@" messages go to online friends without disabled messages, not to the public chat. */
	@Test
	void friendChat() throws Exception {
		run("join Alice", "join Bob", "join Carol", "join Dave");
		friends("Alice", "Bob");
		friends("Alice", "Dave");
		option("Dave", "disabled_messages");
		String out = run("Alice chat @hi there");
		// The sender also sees its own friend message; Dave, who disabled messages, and Carol, who
		// is no friend, see nothing, and no public "<Alice>" line appears.
		has(out, "Bob: [Friends] Alice >>hi there", "Alice: [Friends] Alice >>hi there");
		hasNot(out, "Carol:", "Dave:", "<Alice>");
		out = run("Alice chat hi");
		has(out, "Alice: <Alice> hi", "Bob: <Alice> hi", "Carol: <Alice> hi", "Dave: <Alice> hi");
	}

	/** Friend chat: an offline friend is skipped; with the friend chat disabled "@" is public. */
	@Test
	void friendChatRules() throws Exception {
		run("join Alice", "join Bob", "join Carol");
		friends("Alice", "Bob");
		friends("Alice", "Carol");
		run("quit Carol");
		has(run("Alice chat @x"), "Alice: [Friends] Alice >>x", "Bob: [Friends] Alice >>x");
		config("Friends.FriendChat.Enable", false);
		// With the friend chat off, "@x" goes out as public chat.
		has(run("Alice chat @x"), "Bob: <Alice> @x");
	}

	/** The friend item: given on join, opens the GUI, kept on death, gone in world_nether, can't be dropped or placed. */
	@Test
	void friendItem() throws Exception {
		run("join Alice");
		assertTrue(hasItem());
		has(run("Alice hold 8", "Alice use", "Alice inv"), "[Alice sees \"Friends\", 27 slots]");
		// With a stone in slot 0, the death drop lists only the stone, which shows the friend item
		// is kept.
		inv().setItem(0, new ItemStack(Material.STONE));
		has(run("Alice die"), "[Alice dropped: STONE]");
		run("Alice respawn");
		assertTrue(hasItem());
		// In world_nether the item is taken away and a rejoin there does not give it back;
		// returning to world does.
		run("Alice world world_nether");
		assertFalse(hasItem());
		run("quit Alice", "join Alice");
		assertFalse(hasItem());
		run("Alice world world");
		assertTrue(hasItem());
		// Dropping or placing the friend item produces no output at all, and the item stays.
		assertEquals("", run("Alice hold 8", "Alice drop", "Alice place").trim());
		assertTrue(hasItem());
		inv().setItem(0, new ItemStack(Material.STONE));
		has(run("Alice hold 0", "Alice drop"), "[Alice dropped STONE]");
	}

	/** Friend item: no duplicate on respawn or rejoin, droppable when allowed, GUI off, not given when GiveOnJoin is off. */
	@Test
	void friendItemRules() throws Exception {
		run("join Alice");
		inv().setItem(2, inv().getItem(8));
		inv().setItem(8, null);
		String own = "[Alice sees \"container.inventory\", 36 slots]\n";
		// The exact output shows respawning adds no second item while one sits in slot 2; after
		// the rejoin below there is exactly one, in slot 8.
		assertEquals(own + "[slot 2: SKULL_ITEM \"Friends\"]", run("Alice respawn", "Alice items").trim());
		run("quit Alice", "join Alice");
		assertEquals(own + ITEM, run("Alice items").trim());
		config("Friends.Options.CanDropItem", true);
		has(run("Alice hold 8", "Alice drop"), "[Alice dropped SKULL_ITEM \"Friends\"]");
		run("Alice respawn");
		has(run("Alice die"), "[Alice dropped: SKULL_ITEM \"Friends\"]");
		// With the GUI off, using the item keeps it but opens no friends menu, only the player's
		// own crafting view.
		config("Friends.GUI.Enable", false);
		run("Alice respawn", "Alice use");
		assertTrue(hasItem());
		has(run("Alice inv"), "container.crafting");
		// With GiveOnJoin off, none of respawn, world change or rejoin gives the item.
		config("Friends.FriendItem.GiveOnJoin", false);
		run("Alice die", "Alice respawn");
		assertFalse(hasItem());
		run("Alice world world_nether", "Alice world world", "quit Alice", "join Alice");
		assertFalse(hasItem());
	}

	/** Friends can't hurt each other unless FriendCanPvP; hitting with the friend item sends a request. */
	@Test
	void friendPvpAndHitToRequest() throws Exception {
		run("join Alice", "join Bob", "join Carol");
		friends("Alice", "Bob");
		hasNot(run("Alice hit Bob"), "hurt");
		// A hit with the friend item on a non-friend does no damage and sends a request, stored as
		// Alice's UUID in Carol's Requests.
		String out = run("Alice hold 8", "Alice hit Carol");
		hasNot(out, "hurt");
		has(out, "Alice: [Friends] You send a friend-request to Carol!", "Carol: [Friends] Alice has send you a friend-request!");
		assertEquals(Arrays.asList(id("Alice")), stored().getStringList(id("Carol") + ".Requests"));
		has(run("Alice hold 0", "Alice hit Carol"), "[Alice hurt Carol]");
		config("Friends.Options.FriendCanPvP", true);
		has(run("Alice hit Bob"), "[Alice hurt Bob]");
	}

	/** Hit to request: refused when already requested, blocked either way or requests disabled; a plain hit when off. */
	@Test
	void hitToRequestRules() throws Exception {
		run("join Alice", "join Bob", "join Carol", "join Dave", "Alice hold 8", "Alice hit Bob");
		// The hit in the line above already sent the request, so this one is refused.
		has(run("Alice hit Bob"), "Alice: [Friends] You have already send a request to this player!");
		run("Carol /friends block Alice");
		// Blocking in either direction refuses the request, as does the target's
		// disabled_requests; none of them stores a request.
		has(run("Alice hit Carol"), REFUSED);
		run("Carol /friends unblock Alice", "Alice /friends block Carol");
		has(run("Alice hit Carol"), REFUSED);
		option("Dave", "disabled_requests");
		has(run("Alice hit Dave"), REFUSED);
		assertTrue(stored().getStringList(id("Carol") + ".Requests").isEmpty());
		assertTrue(stored().getStringList(id("Dave") + ".Requests").isEmpty());
		config("Friends.Options.HitToRequest", false);
		String out = run("Alice hit Bob");
		has(out, "[Alice hurt Bob]");
		// With HitToRequest off the hit is plain damage and the plugin says nothing.
		hasNot(out, "Alice: [Friends]");
	}
}
