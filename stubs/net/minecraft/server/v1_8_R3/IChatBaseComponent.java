// Stand-in for the Bukkit server (not the real Minecraft server): a JSON chat component.
package net.minecraft.server.v1_8_R3;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public interface IChatBaseComponent {

	public static class ChatSerializer {
		// Parses the JSON (YAML's loader reads it) and keeps its text; toString gives the JSON back
		public static IChatBaseComponent a(String json) {
			if (json == null) return null;
			String text = json.trim();
			if (text.isEmpty() || "{[\"".indexOf(text.charAt(0)) < 0) {
				throw new IllegalArgumentException("Not a JSON chat component: " + json);
			}
			try {
				new Yaml(new SafeConstructor(new LoaderOptions())).load(text);
			} catch (RuntimeException e) {
				throw new IllegalArgumentException("Not a JSON chat component: " + json, e);
			}
			final String kept = json;
			return new IChatBaseComponent() {
				// The real component's toString does not return this JSON.
				public String toString() { return kept; }
			};
		}
	}
}
