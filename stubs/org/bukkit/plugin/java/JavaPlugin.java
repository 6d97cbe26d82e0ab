// Minecraft server stand-in (CraftBukkit 1.8): only what Rang and the example host call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** A plugin as the server loads it: its plugin.yml, and plugins/<name>/config.yml under the working folder. */
public class JavaPlugin {
	private final Map<String, Object> yml = Server.pluginYml();
	private final File configFile = new File("plugins/" + yml.get("name"), "config.yml");
	private FileConfiguration config;

	/**
	 * A key that plugin.yml lacks gives the text "null" here, where Bukkit's description returns
	 * null.
	 */
	public class Description {
		public String getName() {
			return String.valueOf(yml.get("name"));
		}

		public String getVersion() {
			return String.valueOf(yml.get("version"));
		}

		public String getWebsite() {
			return String.valueOf(yml.get("website"));
		}
	}

	public Description getDescription() {
		return new Description();
	}

	public FileConfiguration getConfig() {
		if (config == null)
			reloadConfig();
		return config;
	}

	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(configFile);
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onEnable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
