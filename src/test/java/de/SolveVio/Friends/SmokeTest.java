package de.SolveVio.Friends;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SmokeTest extends PluginTest {

	@Test
	void addAndAccept() {
		String out = run("join Alice", "join Bob", "Alice /friends add Bob", "Bob /friends accept Alice");
		assertTrue(out.contains("Alice: [Friends] Bob accepted your request!"), out);
		assertTrue(stored().getStringList(id("Alice") + ".Friends").contains(id("Bob")));
	}
}
