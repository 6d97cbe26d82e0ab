// Minecraft server stand-in (CraftBukkit 1.8): only what Rang and the example host call.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
	/** The given char followed by a colour or format code becomes '§' and that code. */
	public static String translateAlternateColorCodes(char altColorChar, String text) {
		// Keeps the code's case; Bukkit lowercases it.
		return Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-orA-FK-OR])")
				.matcher(text).replaceAll("§$1");
	}
}
