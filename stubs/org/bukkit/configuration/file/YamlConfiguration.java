// Stand-in for the Bukkit server (not the real Bukkit API): a configuration read from a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class YamlConfiguration extends FileConfiguration {

	// A missing or unreadable file gives an empty configuration
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			if (file.isFile()) config.loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			System.err.println("[stand-in] Cannot load " + file + ": " + e);
		}
		return config;
	}
}
