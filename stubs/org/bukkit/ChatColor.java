// Stand-in for the Bukkit server (not the real Bukkit API): colour codes in chat text.
package org.bukkit;

public final class ChatColor {
	public static final char COLOR_CHAR = '\u00a7';
	private static final String CODES = "0123456789abcdefklmnor";

	private ChatColor() {
	}

	public static String translateAlternateColorCodes(char altColorChar, String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i + 1 < chars.length; i++) {
			char code = Character.toLowerCase(chars[i + 1]);
			if (chars[i] == altColorChar && CODES.indexOf(code) >= 0) {
				chars[i] = COLOR_CHAR;
				chars[i + 1] = code;
			}
		}
		return new String(chars);
	}

	public static String stripColor(String text) {
		return text == null ? null : text.replaceAll("(?i)" + COLOR_CHAR + "[0-9a-fk-or]", "");
	}
}
