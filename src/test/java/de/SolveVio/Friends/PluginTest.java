package de.SolveVio.Friends;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Starts the plug-in on the stand-in server in an empty server folder (the working directory) for each test. */
abstract class PluginTest {

	static final File DATA = new File("plugins/Friends2.0");
	CraftServer server;

	@BeforeEach
	void start() throws Exception {
		// Deletes the server folder's plug-in data and user cache so each test starts with no
		// files; beforeStart runs after this and before the start.
		delete(new File("plugins"));
		delete(new File("usercache.yml"));
		beforeStart();
		server = CraftServer.start(new File(".").getAbsoluteFile());
	}

	void beforeStart() throws Exception {}

	@AfterEach
	void stop() {
		server.stop();
	}

	/** Runs console lines; returns what was received, one message a line, colours stripped. */
	String run(String... lines) {
		StringBuilder out = new StringBuilder();
		for (String line : lines) {
			out.append(server.run(line)).append('\n');
		}
		return out.toString();
	}

	/** Sets a value in config.yml and reloads the plug-in. */
	void config(String path, Object value) throws IOException {
		File file = new File(DATA, "config.yml");
		FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
		cfg.set(path, value);
		cfg.save(file);
		// The reload makes the plug-in read the changed file.
		run("reload");
	}

	FileConfiguration stored() {
		return YamlConfiguration.loadConfiguration(new File(DATA, "Util/Friends.db"));
	}

	static String id(String name) {
		// Offline-mode UUID of the name, the key the plug-in stores.
		return CraftServer.offlineUuid(name).toString();
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Children go first because a folder that is not empty can't be deleted; a missing file
		// gives null children and is skipped.
		file.delete();
	}
}
