// Minecraft server stand-in (CraftBukkit 1.8): only what Rang and the example host call.
package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;

public class Scoreboard {
	private final Map<String, Team> teams = new LinkedHashMap<>();

	/**
	 * A name already in use replaces that team here, while Bukkit throws IllegalArgumentException.
	 */
	public Team registerNewTeam(String name) {
		Team team = new Team(name);
		teams.put(name, team);
		return team;
	}

	public Team getTeam(String name) {
		return teams.get(name);
	}

	public Team getEntryTeam(String entry) {
		for (Team team : teams.values())
			if (team.entries.contains(entry))
				return team;
		return null;
	}

	public class Team {
		private final String name;
		private final Set<String> entries = new HashSet<>();
		private String prefix = "";

		private Team(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String getPrefix() {
			return prefix;
		}

		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}

		/** Takes the player out of any other team of this scoreboard. */
		public void addPlayer(Player player) {
			for (Team team : teams.values())
				team.entries.remove(player.getName());
			entries.add(player.getName());
		}
	}
}
