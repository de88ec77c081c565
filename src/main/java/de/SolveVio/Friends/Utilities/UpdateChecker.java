/*
 * Sets the static updateNeeded flag. It reads the first line from the configured URL and compares
 * it with this plugin's version; a missing or blank URL leaves the flag as it was.
 */
package de.SolveVio.Friends.Utilities;

import de.SolveVio.Friends.FileManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;

public class UpdateChecker {

	public static boolean updateNeeded = false;

	// Reads the newest version, as plain text, from Friends.UpdateCheckURL and compares it with the running one
	public static void check() {
		String url = FileManager.ConfigCfg.getString("Friends.UpdateCheckURL");
		if(url == null || url.trim().isEmpty()) {
			return;
		}
		try {
			URLConnection connection = new URL(url.trim()).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			String newest;
			try(BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
				newest = reader.readLine();
			}
			String running = Bukkit.getPluginManager().getPlugin("Friends2.0").getDescription().getVersion();
			// Any non-empty text that differs counts, so a remote version older than the running
			// one also sets the flag.
			updateNeeded = newest != null && !newest.trim().isEmpty() && !newest.trim().equals(running);
		} catch (Exception e) {
			// Network errors, bad URLs and a missing plugin all clear the flag.
			updateNeeded = false;
		}
	}
}
