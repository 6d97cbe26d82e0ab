// Minecraft server stand-in (CraftBukkit 1.8): only what Rang and the example host call.
package net.minecraft.server.v1_8_R3;

import com.google.gson.JsonParser;

public class IChatBaseComponent {
	private final String text;

	private IChatBaseComponent(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

	public static class ChatSerializer {
		/** Reads a JSON text component; like the server, it takes raw line breaks inside strings. */
		public static IChatBaseComponent a(String json) {
			return new IChatBaseComponent(JsonParser.parseString(json).getAsJsonObject().get("text").getAsString());
		}
	}
}
