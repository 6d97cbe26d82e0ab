// Minecraft server stand-in (CraftBukkit 1.8): only what Rang and the example host call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	/** An empty configuration where the file is missing or cannot be read, as a server logs and goes on. */
	public static FileConfiguration loadConfiguration(File file) {
		FileConfiguration config = new YamlConfiguration();
		if (file.exists())
			try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
				// Malformed YAML throws here; Bukkit would log it.
				Map<String, Object> values = new Yaml().load(in);
				if (values != null)
					config.values.putAll(values);
			} catch (IOException e) {
				e.printStackTrace();
			}
		return config;
	}
}
