// Minecraft server stand-in (CraftBukkit 1.8): only what Rang and the example host call.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import net.minecraft.server.v1_8_R3.PlayerConnection;

import org.bukkit.entity.Player;

/** The Player that the server creates; it is its own handle, the server's player entity. */
public class CraftPlayer extends Player {
	public final PlayerConnection playerConnection;

	public CraftPlayer(String name) {
		super(name);
		playerConnection = new PlayerConnection(name);
	}

	public CraftPlayer getHandle() {
		return this;
	}
}
