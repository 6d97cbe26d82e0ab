// Minecraft server stand-in (CraftBukkit 1.8): only what Rang and the example host call.
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutPlayerListHeaderFooter {
	private IChatBaseComponent a;
	private IChatBaseComponent b;

	public PacketPlayOutPlayerListHeaderFooter(IChatBaseComponent header) {
		a = header;
	}

	IChatBaseComponent header() {
		return a;
	}

	IChatBaseComponent footer() {
		return b;
	}
}
