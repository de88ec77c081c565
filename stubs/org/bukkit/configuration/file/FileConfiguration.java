// Stand-in for the Bukkit server (not the real Bukkit API): values at dotted paths, with defaults, kept as YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

public class FileConfiguration {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	private final Options options = new Options();

	public static class Options {
		private boolean copyDefaults;
		private String header;

		public boolean copyDefaults() { return copyDefaults; }
		public String header() { return header; }

		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}

		public Options header(String value) {
			header = value;
			return this;
		}
	}

	public Options options() { return options; }
	// The value, else the default; a section is a Map
	public Object get(String path) { return find(values, path) != null ? find(values, path) : find(defaults, path); }
	public boolean contains(String path) { return get(path) != null; }
	public String getString(String path) { return get(path) == null ? null : get(path).toString(); }
	public int getInt(String path) { return (int) getLong(path); }
	public boolean getBoolean(String path) { return Boolean.TRUE.equals(get(path)); }
	public void set(String path, Object value) { put(values, path, value); }
	public void addDefault(String path, Object value) { put(defaults, path, value); }

	/**
	 * A numeric string is parsed here, so " 3.9 " gives 3 and "12" gives 12, both also through
	 * getInt; Bukkit's MemorySection gives its default of 0 for any value that is not a Number.
	 */
	public long getLong(String path) {
		Object value = get(path);
		try {
			return value instanceof Number ? ((Number) value).longValue() : value instanceof String ? new BigDecimal(((String) value).trim()).longValue() : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object value = get(path);
		for (Object element : value instanceof List ? (List<?>) value : list) {
			if (element instanceof String || element instanceof Number || element instanceof Boolean || element instanceof Character) list.add(String.valueOf(element));
		}
		return list;
	}

	private static Object find(Map<String, Object> root, String path) {
		Object node = root;
		for (String key : path.split("\\.", -1)) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
		return node;
	}

	@SuppressWarnings("unchecked")
	private static void put(Map<String, Object> root, String path, Object value) {
		String[] keys = path.split("\\.", -1);
		Map<String, Object> map = root;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(map.get(keys[i]) instanceof Map) && value == null) return;
			if (!(map.get(keys[i]) instanceof Map)) map.put(keys[i], new LinkedHashMap<String, Object>());
			map = (Map<String, Object>) map.get(keys[i]);
		}
		if (value == null) map.remove(keys[keys.length - 1]);
		else map.put(keys[keys.length - 1], value);
	}

	private static Map<String, Object> copy(Map<?, ?> map) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			out.put(String.valueOf(entry.getKey()), entry.getValue() instanceof Map ? copy((Map<?, ?>) entry.getValue()) : entry.getValue());
		}
		return out;
	}

	// Adds the defaults that have no value yet, section by section
	@SuppressWarnings("unchecked")
	private static void merge(Map<String, Object> into, Map<String, Object> from) {
		for (Map.Entry<String, Object> entry : from.entrySet()) {
			Object have = into.get(entry.getKey());
			if (have == null) into.put(entry.getKey(), entry.getValue() instanceof Map ? copy((Map<?, ?>) entry.getValue()) : entry.getValue());
			else if (have instanceof Map && entry.getValue() instanceof Map) merge((Map<String, Object>) have, (Map<String, Object>) entry.getValue());
		}
	}

	private static Yaml yaml() {
		DumperOptions dump = new DumperOptions();
		dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		dump.setWidth(4096);
		return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(dump), dump);
	}

	// Leading "#" lines become the header
	public void loadFromString(String contents) {
		// A top level that is not a map throws IllegalArgumentException here, and a YAML syntax
		// error passes SnakeYAML's own exception straight out; Bukkit throws its checked
		// InvalidConfigurationException in both cases.
		Object root = yaml().load(contents);
		if (root != null && !(root instanceof Map)) throw new IllegalArgumentException("the top level of the YAML is not a map");
		values.clear();
		values.putAll(copy(root == null ? new HashMap<String, Object>() : (Map<?, ?>) root));
		StringBuilder header = new StringBuilder();
		for (String line : contents.split("\r?\n")) {
			if (!line.startsWith("#")) break;
			header.append(header.length() > 0 ? "\n" : "").append(line.replaceFirst("^# ?", ""));
		}
		if (header.length() > 0) options.header(header.toString());
	}

	// The header as "# " lines and a blank line, then the values (with the unset defaults when copyDefaults is on)
	public String saveToString() {
		StringBuilder out = new StringBuilder();
		for (String line : options.header() == null || options.header().isEmpty() ? new String[0] : options.header().split("\n", -1)) {
			out.append(("# " + line).trim()).append('\n');
		}
		out.append(out.length() > 0 ? "\n" : "");
		Map<String, Object> data = copy(values);
		if (options.copyDefaults()) merge(data, defaults);
		return out + (data.isEmpty() ? "" : yaml().dump(data));
	}

	public void save(File file) throws IOException {
		if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
	}
}
