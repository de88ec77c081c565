// Stand-in for the Bukkit server (not the real Bukkit API): what a plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.*;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
	private final Map<String, Object> yml = new HashMap<String, Object>();
	private final Map<String, Map<String, Object>> commands = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, String> permissionDefaults = new HashMap<String, String>();

	public PluginDescriptionFile(InputStream in) {
		Object root = new Yaml(new SafeConstructor(new LoaderOptions())).load(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (Map.Entry<?, ?> entry : (root instanceof Map ? (Map<?, ?>) root : yml).entrySet()) yml.put(String.valueOf(entry.getKey()), entry.getValue());
		// Only name and main are required here, and a missing one throws IllegalArgumentException.
		// Bukkit also requires a version and throws InvalidDescriptionException.
		if (getName() == null || getMain() == null) throw new IllegalArgumentException("plugin.yml needs a name and a main class");
		for (Map.Entry<String, Map<String, Object>> entry : section("commands").entrySet()) commands.put(entry.getKey(), entry.getValue());
		for (Map.Entry<String, Map<String, Object>> entry : section("permissions").entrySet()) {
			Object def = entry.getValue().get("default");
			// The default is kept as lower-case text without checking its value. Bukkit parses it
			// into a permission default and rejects values it does not know.
			permissionDefaults.put(entry.getKey().toLowerCase(Locale.ROOT), def == null ? "op" : def.toString().trim().toLowerCase(Locale.ROOT));
		}
	}

	// name -> its fields, for commands: and permissions:
	private Map<String, Map<String, Object>> section(String key) {
		Map<String, Map<String, Object>> out = new LinkedHashMap<String, Map<String, Object>>();
		Map<?, ?> section = yml.get(key) instanceof Map ? (Map<?, ?>) yml.get(key) : new HashMap<String, Object>();
		for (Map.Entry<?, ?> entry : section.entrySet()) {
			Map<String, Object> fields = new HashMap<String, Object>();
			Map<?, ?> given = entry.getValue() instanceof Map ? (Map<?, ?>) entry.getValue() : fields;
			for (Map.Entry<?, ?> field : given.entrySet()) fields.put(String.valueOf(field.getKey()), field.getValue());
			out.put(String.valueOf(entry.getKey()), fields);
		}
		return out;
	}

	private String text(String key) { return yml.get(key) == null ? null : yml.get(key).toString(); }
	public String getName() { return text("name"); }
	public String getVersion() { return text("version"); }
	public String getMain() { return text("main"); }
	public Map<String, Map<String, Object>> getCommands() { return commands; }
	// The declared default of a permission (true, false, op, not op), or null when undeclared
	public String getPermissionDefault(String permission) { return permissionDefaults.get(permission.toLowerCase(Locale.ROOT)); }
}
