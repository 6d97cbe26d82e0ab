/*
 * Sorts online players into fifteen scoreboard teams by permission, gives each team a colored
 * prefix from the config, and shows that prefix in display names, chat and the player list. It
 * also sends a tab list header and footer on join, and at enable compares the plugin version with
 * a remotely fetched version text. onEnable writes the config defaults, builds the teams on a
 * fresh scoreboard, registers the listener and starts a once-per-second refresh. setPrefix is the
 * shared step used by enable, the reload command, the join handler and that refresh, and all of
 * them work on the shared field sb and the loaded config.
 */
package net.Mivebex.SortierteTalist.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;

import net.minecraft.server.v1_8_R3.IChatBaseComponent;
import net.minecraft.server.v1_8_R3.PacketPlayOutPlayerListHeaderFooter;
import net.minecraft.server.v1_8_R3.PlayerConnection;

import com.google.gson.Gson;

import org.apache.commons.io.IOUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Acts as both the plugin and its own event listener, which is why registerEvents passes this
 * twice.
 */
public class Rang extends JavaPlugin implements Listener {
	/**
	 * Raw text read by checkVersion; it stays null until a fetch succeeds and is compared to
	 * Version exactly, with no trimming.
	 */
	public String ver;
	public String Version = getDescription().getVersion();
	/**
	 * One scoreboard shared by every online player; each onEnable replaces it with a new one, so
	 * registering the same team names again on reload does not clash.
	 */
	public Scoreboard sb;

	/**
	 * updater runs first, so the version check finishes before any team or listener is set up.
	 */
	public void onEnable() {
		updater();
		sb = Bukkit.getScoreboardManager().getNewScoreboard();
		getConfig().options().header(
				"Permissions:  system.rang.[ID]   #   Maximale Prefix länge: 16  (Inklusive Farbcodes)");

		// addDefault only fills keys missing from the file, and copyDefaults below makes
		// saveConfig write them, so values an admin has already edited are kept.
		getConfig().addDefault("Chat.enable", true);
		getConfig().addDefault("Chat.Format", "%displayname&f: %msg");

		getConfig().addDefault("Displayname", true);
		getConfig().addDefault("Scoreboard.live", true);
		getConfig().addDefault("Rang.1", "&4Admin &7| &4");
		getConfig().addDefault("Rang.2", "&dDev &7| &b");
		getConfig().addDefault("Rang.3", "&cSrMod &7| ");
		getConfig().addDefault("Rang.4", "&cMod &7| ");
		getConfig().addDefault("Rang.5", "&9Sup &7| ");
		getConfig().addDefault("Rang.6", "&eBuilder &7| &e");
		getConfig().addDefault("Rang.7", "&dVIP &7| &d");
		getConfig().addDefault("Rang.8", "&d");
		getConfig().addDefault("Rang.9", "&1");
		getConfig().addDefault("Rang.10", "&2");
		getConfig().addDefault("Rang.11", "&3");
		getConfig().addDefault("Rang.12", "&4");
		getConfig().addDefault("Rang.13", "&5");
		getConfig().addDefault("Rang.14", "&6");
		getConfig().addDefault("Rang.15", "&a");

		getConfig().addDefault("Tablist.enable", true);
		getConfig().addDefault("Tablist.Header", "&6exampledev&7.&6example\n");
		getConfig().addDefault(
				"Tablist.Footer",
				"&eServer: &7%server%\n&eGamemode: &7%gamemode%\n&eOnline: &7%players%/%maxplayers%\n&eMOTD: &7%motd%\n&eName: &7%name%\n&eDisplayname: &7%displayname%");

		getConfig().addDefault("JoinMessage", true);

		getConfig().options().copyDefaults(true);
		saveConfig();
		// Reads the saved file back so the following getConfig calls see exactly what is on disk.
		reloadConfig();
		// The client orders the player list by team name, so the zero padding keeps ranks in
		// number order: "0002" sorts before "0010", whereas unpadded "10" would sort before "2".
		sb.registerNewTeam("0001");
		sb.registerNewTeam("0002");
		sb.registerNewTeam("0003");
		sb.registerNewTeam("0004");
		sb.registerNewTeam("0005");
		sb.registerNewTeam("0006");
		sb.registerNewTeam("0007");
		sb.registerNewTeam("0008");
		sb.registerNewTeam("0009");
		sb.registerNewTeam("0010");
		sb.registerNewTeam("0011");
		sb.registerNewTeam("0012");
		sb.registerNewTeam("0013");
		sb.registerNewTeam("0014");
		sb.registerNewTeam("0015");
		// Each prefix is translated from & codes, so "&4Admin &7| &4" becomes the same text with
		// section-sign color codes; the defaults above keep these keys from being null.
		String msg1 = this.getConfig().getString("Rang.1");
		sb.getTeam("0001").setPrefix(ChatColor.translateAlternateColorCodes('&', msg1));
		String msg2 = this.getConfig().getString("Rang.2");
		sb.getTeam("0002").setPrefix(ChatColor.translateAlternateColorCodes('&', msg2));
		String msg3 = this.getConfig().getString("Rang.3");
		sb.getTeam("0003").setPrefix(ChatColor.translateAlternateColorCodes('&', msg3));
		String msg4 = this.getConfig().getString("Rang.4");
		sb.getTeam("0004").setPrefix(ChatColor.translateAlternateColorCodes('&', msg4));
		String msg5 = this.getConfig().getString("Rang.5");
		sb.getTeam("0005").setPrefix(ChatColor.translateAlternateColorCodes('&', msg5));
		String msg6 = this.getConfig().getString("Rang.6");
		sb.getTeam("0006").setPrefix(ChatColor.translateAlternateColorCodes('&', msg6));
		String msg7 = this.getConfig().getString("Rang.7");
		sb.getTeam("0007").setPrefix(ChatColor.translateAlternateColorCodes('&', msg7));
		String msg8 = this.getConfig().getString("Rang.8");
		sb.getTeam("0008").setPrefix(ChatColor.translateAlternateColorCodes('&', msg8));
		String msg9 = this.getConfig().getString("Rang.9");
		sb.getTeam("0009").setPrefix(ChatColor.translateAlternateColorCodes('&', msg9));
		String msg10 = this.getConfig().getString("Rang.10");
		sb.getTeam("0010").setPrefix(ChatColor.translateAlternateColorCodes('&', msg10));
		String msg11 = this.getConfig().getString("Rang.11");
		sb.getTeam("0011").setPrefix(ChatColor.translateAlternateColorCodes('&', msg11));
		String msg12 = this.getConfig().getString("Rang.12");
		sb.getTeam("0012").setPrefix(ChatColor.translateAlternateColorCodes('&', msg12));
		String msg13 = this.getConfig().getString("Rang.13");
		sb.getTeam("0013").setPrefix(ChatColor.translateAlternateColorCodes('&', msg13));
		String msg14 = this.getConfig().getString("Rang.14");
		sb.getTeam("0014").setPrefix(ChatColor.translateAlternateColorCodes('&', msg14));
		String msg15 = this.getConfig().getString("Rang.15");
		sb.getTeam("0015").setPrefix(ChatColor.translateAlternateColorCodes('&', msg15));

		// Registered again on every enable; the reload command unregisters the old registration
		// first.
		Bukkit.getPluginManager().registerEvents(this, this);

		for (Player all : Bukkit.getOnlinePlayers()) {
			setPrefix(all);
		}
		for (Player all : Bukkit.getOnlinePlayers()) {
			all.setScoreboard(sb);
		}
		// Runs on the main thread, starting at once and then every 20 ticks, which is one second
		// at the normal tick rate. When Scoreboard.live is false the task still runs but changes
		// nothing, so teams then only update on join or reload.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this,
				new Runnable() {
					public void run() {
						for (Player all : Bukkit.getOnlinePlayers()) {
							if (getConfig().getBoolean("Scoreboard.live"))
								setPrefix(all);
						}
					}
				}, 0L, 20L);

		System.out.println("Plugin erfolgreich gestartet!");
	}

	/**
	 * Reads the whole response as UTF-8 in 5000-char chunks. An IOException from opening or
	 * reading propagates to the caller after the reader is closed quietly, which also accepts a
	 * null reader when openStream failed. ver is only assigned after a complete read, so a failure
	 * leaves its previous value.
	 */
	public void checkVersion(URL url) throws IOException {
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder(128000);

		try {
			reader = new BufferedReader(new InputStreamReader(url.openStream(),
					"UTF-8"));
			char[] data = new char[5000];
			int count;

			while ((count = reader.read(data)) != -1) {
				builder.append(data, 0, count);
			}
		} finally {
			IOUtils.closeQuietly(reader);
		}

		ver = builder.toString();
	}

	/**
	 * Always returns true, so Bukkit never prints a usage message, including for command names
	 * other than streload.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		if (cmd.getName().equalsIgnoreCase("streload")) {
			if (sender.hasPermission("st.reload")) {
				for (Player all : Bukkit.getOnlinePlayers()) {
					setPrefix(all);
				}
				// Runs the whole enable routine again, which re-reads the config and applies the
				// Rang prefixes; the old listener and tasks go first so that they don't run twice.
				HandlerList.unregisterAll((Listener) this);
				Bukkit.getScheduler().cancelTasks(this);
				this.reloadConfig();
				this.onEnable();
				sender.sendMessage("§7[§cSortierteTablist§7] §aDas Plugin wurde erfolgreich neu geladen!");
				return true;
			} else
				sender.sendMessage("§7[§cSortierteTablist§7] §cDu hast dafür keine Rechte! §7(st.reload)");
		}

		return true;
	}

	/**
	 * Keeps its own yml file, named after the plugin, holding updater.enable with a default of
	 * true. On first start that file does not exist yet, and copyDefaults plus save creates it.
	 * Fetch errors are swallowed, so a failed check just skips the version comparison.
	 */
	public void updater() {
		String prefix = "§7[§bexampledev§7.§bexample§7] §r";
		File update = new File("plugins/exampledev.example/"
				+ this.getDescription().getName() + ".yml");
		FileConfiguration Mivebex_update = YamlConfiguration
				.loadConfiguration(update);

		Mivebex_update.addDefault("updater.enable", true);
		Mivebex_update.options().header(
				"exampledev.example - Plugin Updater - Plugin: "
						+ this.getDescription().getName());
		Mivebex_update.options().copyDefaults(true);
		try {
			// A failed save is reported on the console, but the check still goes ahead using the
			// in-memory value.
			Mivebex_update.save(update);
		} catch (IOException e1) {
			e1.printStackTrace();
			Bukkit.getConsoleSender().sendMessage(
					prefix + "§cEs ist ein Fehler aufgetreten! §4FEHLER: "
							+ "plugins/exampledev.example/"
							+ this.getDescription().getName() + ".yml");
		}
		if (Mivebex_update.getBoolean("updater.enable")) {
			try {
				checkVersion(new URL("http://exampledev.example/Plugins/"
						+ this.getDescription().getName() + "/Version.txt"));
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			}
		}

		// ver stays null when the version could not be fetched
		if (Mivebex_update.getBoolean("updater.enable") && this.ver != null) {
			if (this.ver.contentEquals(this.Version)) {
				Bukkit.getConsoleSender().sendMessage("");
				Bukkit.getConsoleSender().sendMessage(
						prefix + "§aDu nutzt bereits die neuset Version! ("
								+ this.ver + ")");
				Bukkit.getConsoleSender().sendMessage("");
			} else {
				// Starts after 10 ticks and then repeats every 1000 ticks, which is 50 seconds at
				// 20 ticks per second. The console lines sit inside the player loop, so the
				// console gets one copy per online player with update.see and none when no such
				// player is online.
				Bukkit.getServer()
						.getScheduler()
						.scheduleSyncRepeatingTask(this, new Runnable() {
							public void run() {
								for (Player all : Bukkit.getOnlinePlayers())
									if (all.hasPermission("update.see")) {
										all.sendMessage("");
										all.sendMessage(prefix
												+ "§cEs gibt eine neue Version!");
										all.sendMessage(prefix
												+ "§ePlugin: §a"
												+ Rang.this.getDescription()
														.getName());
										all.sendMessage(prefix
												+ "§eNeue Version: §a"
												+ Rang.this.ver);
										all.sendMessage(prefix
												+ "§eAuthor: §aExampledev");
										all.sendMessage(prefix
												+ "§eWebseite: §a"
												+ Rang.this.getDescription()
														.getWebsite());
										all.sendMessage(prefix
												+ "§eDownload: §a"
												+ Rang.this.getDescription()
														.getWebsite()
												+ "/Plugins/"
												+ Rang.this.getDescription()
														.getName()
												+ "/Download.html");
										all.sendMessage("");
										Bukkit.getConsoleSender()
												.sendMessage("");
										Bukkit.getConsoleSender().sendMessage(
												prefix
														+ "§cEs gibt eine neue Version!");
										Bukkit.getConsoleSender().sendMessage(
												prefix
														+ "§ePlugin: §a"
														+ Rang.this
																.getDescription()
																.getName());
										Bukkit.getConsoleSender().sendMessage(
												prefix
														+ "§eNeue Version: §a"
														+ Rang.this.ver);
										Bukkit.getConsoleSender().sendMessage(
												prefix + "§eAuthor: §aExampledev");
										Bukkit.getConsoleSender().sendMessage(
												prefix
														+ "§eWebseite: §a"
														+ Rang.this
																.getDescription()
																.getWebsite());
										Bukkit.getConsoleSender()
												.sendMessage(
														prefix
																+ "§eDownload: §a"
																+ Rang.this
																		.getDescription()
																		.getWebsite()
																+ "/Plugins/"
																+ Rang.this
																		.getDescription()
																		.getName()
																+ "/Download.html");
										Bukkit.getConsoleSender()
												.sendMessage("");
									}
							}
						}, 10L, 1000L);
			}
		}
	}

	/**
	 * setPrefix runs first so that %displayname% already includes the rank prefix when the header
	 * and footer are built.
	 */
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();

		this.setPrefix(e.getPlayer());

		String TabHeader = this.getConfig().getString("Tablist.Header");
		// & is swapped before and after the placeholders are filled, so & inside inserted values
		// such as the MOTD also becomes a color code. For example, "&eOnline:
		// &7%players%/%maxplayers%" with 3 of 20 players becomes "§eOnline: §73/20".
		TabHeader = TabHeader.replace("&", "§");
		TabHeader = TabHeader.replace("%server%", Bukkit.getServerName());
		TabHeader = TabHeader.replace("%maxplayers%", ""
				+ Bukkit.getServer().getMaxPlayers());
		TabHeader = TabHeader.replace("%players%", ""
				+ Bukkit.getOnlinePlayers().size());
		TabHeader = TabHeader.replace("%name%", p.getName());
		TabHeader = TabHeader.replace("%displayname%", p.getDisplayName());
		TabHeader = TabHeader.replace("%gamemode%", "" + p.getGameMode());
		TabHeader = TabHeader.replace("%motd%", Bukkit.getServer().getMotd());
		TabHeader = TabHeader.replace("&", "§");

		String TabFooter = this.getConfig().getString("Tablist.Footer");
		TabFooter = TabFooter.replace("&", "§");
		TabFooter = TabFooter.replace("%server%", Bukkit.getServerName());
		TabFooter = TabFooter.replace("%players%", ""
				+ Bukkit.getOnlinePlayers().size());
		TabFooter = TabFooter.replace("%maxplayers%", ""
				+ Bukkit.getServer().getMaxPlayers());
		TabFooter = TabFooter.replace("%name%", p.getName());
		TabFooter = TabFooter.replace("%displayname%", p.getDisplayName());
		TabFooter = TabFooter.replace("%gamemode%", "" + p.getGameMode());
		TabFooter = TabFooter.replace("%motd%", Bukkit.getServer().getMotd());
		TabFooter = TabFooter.replace("&", "§");

		// The texts are built on every join but only sent when Tablist.enable is true.
		if (this.getConfig().getBoolean("Tablist.enable"))
			Tab(e.getPlayer(), TabHeader, TabFooter);
		if (this.getConfig().getBoolean("JoinMessage")){
			p.sendMessage("");
			p.sendMessage("");
			p.sendMessage("");
			p.sendMessage("§7[§cSortierteTablist§7] Wir nutzen das Plugin von §bExampledev");
			p.sendMessage("§aDownload: §b§nhttps://www.spigotmc.org/resources/34679/");
			p.sendMessage("");
		}
	}

	/**
	 * The first matching permission from 1 to 14 wins, so a player holding both system.rang.3 and
	 * system.rang.7 joins team 0003. A player with none of them falls through to 0015, so every
	 * player always ends up in a team.
	 */
	public void setPrefix(Player p) {
		String team = "";

		if (p.hasPermission("system.rang.1")) {
			team = "0001";
		} else if (p.hasPermission("system.rang.2")) {
			team = "0002";
		} else if (p.hasPermission("system.rang.3")) {
			team = "0003";
		} else if (p.hasPermission("system.rang.4")) {
			team = "0004";
		} else if (p.hasPermission("system.rang.5")) {
			team = "0005";
		} else if (p.hasPermission("system.rang.6")) {
			team = "0006";
		} else if (p.hasPermission("system.rang.7")) {
			team = "0007";
		} else if (p.hasPermission("system.rang.8")) {
			team = "0008";
		} else if (p.hasPermission("system.rang.9")) {
			team = "0009";
		} else if (p.hasPermission("system.rang.10")) {
			team = "0010";
		} else if (p.hasPermission("system.rang.11")) {
			team = "0011";
		} else if (p.hasPermission("system.rang.12")) {
			team = "0012";
		} else if (p.hasPermission("system.rang.13")) {
			team = "0013";
		} else if (p.hasPermission("system.rang.14")) {
			team = "0014";
		} else
			team = "0015";

		// A player can be in only one team per scoreboard, so adding the player here moves them
		// out of their previous rank team.
		sb.getTeam(team).addPlayer(p);
		if (this.getConfig().getBoolean("Displayname"))
			p.setDisplayName(sb.getTeam(team).getPrefix() + p.getName() + "§f");
		// Every call re-applies sb to all online players, so the once-per-second task keeps
		// everyone's view on the shared scoreboard.
		for (Player all : Bukkit.getOnlinePlayers())
			all.setScoreboard(sb);
	}

	@EventHandler
	public void onChat(PlayerChatEvent e) {
		Player p = e.getPlayer();
		// %name is replaced before %displayname, and "%name" is not a substring of "%displayname",
		// so the two placeholders never interfere with each other.
		if (this.getConfig().getBoolean("Chat.enable")) {
			String format = this.getConfig().getString("Chat.Format");
			format = format.replace("%name", p.getName());
			format = format.replace("%displayname", p.getDisplayName());
			// the result is used as a format string, so '%' in the message is escaped
			format = format.replace("%msg", e.getMessage().replace("%", "%%"));
			// The & swap runs after the message is inserted, so & codes typed by players in chat
			// also turn into colors. With the default format, the message "50% off" ends as
			// "...§f: 50%% off", which the formatter then prints as "50% off".
			format = format.replace("&", "§");
			e.setFormat(format);
		}
	}

	/**
	 * Static and shared with nothing else in the class; a null header or footer is sent as empty
	 * text. The cast to CraftPlayer ties this method to the v1_8_R3 server classes imported above.
	 */
	public static void Tab(Player p, String header, String footer) {
		if (header == null) {
			header = "";
		}

		if (footer == null) {
			footer = "";
		}

		PlayerConnection connection = ((CraftPlayer) p).getHandle().playerConnection;

		// The text is quoted as a JSON string, so quotes and backslashes in it stay plain text.
		IChatBaseComponent Title = IChatBaseComponent.ChatSerializer.a("{\"text\": " + new Gson().toJson(header) + "}");
		IChatBaseComponent Foot = IChatBaseComponent.ChatSerializer.a("{\"text\": " + new Gson().toJson(footer) + "}");

		PacketPlayOutPlayerListHeaderFooter headerPacket = new PacketPlayOutPlayerListHeaderFooter(
				Title);
		// If the reflection fails, the stack trace is printed and the finally block still sends
		// the packet, which then carries only the header.
		try {
			// the footer has no constructor argument, so it is set on the field directly
			Field field = headerPacket.getClass().getDeclaredField("b");
			field.setAccessible(true);
			field.set(headerPacket, Foot);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connection.sendPacket(headerPacket);
		}
	}
}
