// Minecraft server stand-in (CraftBukkit 1.8): only what Rang and the example host call.
package net.minecraft.server.v1_8_R3;

/** Keeps the last tab header and footer sent to its player and prints them. */
public class PlayerConnection {
	private final String name;
	public String header, footer;

	public PlayerConnection(String name) {
		this.name = name;
	}

	/**
	 * Records instead of sending to the client.
	 */
	public void sendPacket(PacketPlayOutPlayerListHeaderFooter packet) {
		header = String.valueOf(packet.header());
		footer = String.valueOf(packet.footer());
		show();
	}

	public void show() {
		System.out.println("[" + name + "] Tab header: " + header + "\n[" + name + "] Tab footer: " + footer);
	}
}
