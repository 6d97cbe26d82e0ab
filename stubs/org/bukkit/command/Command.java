// Minecraft server stand-in (CraftBukkit 1.8): only what Rang and the example host call.
package org.bukkit.command;

public class Command {
	private final String name;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
