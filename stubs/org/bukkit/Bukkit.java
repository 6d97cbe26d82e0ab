// Minecraft server stand-in (CraftBukkit 1.8): only what Rang and the example host call.
package org.bukkit;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;

/** Static calls handed to the one server that the host sets. */
public final class Bukkit {
	private static Server server;

	/**
	 * Overwrites freely; real Bukkit throws when set twice.
	 */
	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static Server getServer() {
		return server;
	}

	public static String getServerName() {
		return server.getServerName();
	}

	public static List<CraftPlayer> getOnlinePlayers() {
		return server.players;
	}

	public static CommandSender getConsoleSender() {
		return server.console;
	}

	public static Server getScoreboardManager() {
		return server;
	}

	public static Server getPluginManager() {
		return server;
	}

	public static Server getScheduler() {
		return server;
	}
}
