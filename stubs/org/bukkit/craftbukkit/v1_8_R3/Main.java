// Stand-in for the Bukkit server (not the real Bukkit API): the console, standing in for the players' clients too.
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Main {
	private Main() {
	}

	public static void main(String[] args) throws IOException {
		CraftServer server = CraftServer.startFromJars(new File("").getAbsoluteFile());
		print(server.takeOutput());
		boolean echo = System.console() == null;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while (server.isRunning() && (line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			if (echo) System.out.println("> " + line);
			print(server.run(line));
		}
		server.stop();
		print(server.takeOutput());
		System.out.flush();
		System.exit(0);
	}

	private static void print(String text) {
		if (!text.isEmpty()) System.out.println(text);
	}
}
