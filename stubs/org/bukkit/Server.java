// Minecraft server stand-in (CraftBukkit 1.8): only what Rang and the example host call.
// main() is the example host: it loads the plugin and plays the server's and the players' part, one action a line.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;
import org.yaml.snakeyaml.Yaml;

/** The server, its scheduler, plugin manager and scoreboard manager in one. */
public class Server {
	public String name = System.getProperty("server-name", "Unknown Server");
	public String motd = System.getProperty("motd", "A Minecraft Server");
	public int maxPlayers = Integer.getInteger("max-players", 20);
	public final List<CraftPlayer> players = new ArrayList<>();
	/** The server console holds every permission. */
	public final CommandSender console = new CommandSender("Console") {
		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
	};
	public final List<Object[]> handlers = new ArrayList<>();
	private final List<Task> tasks = new ArrayList<>();
	private long tick;
	private JavaPlugin plugin;

	private static class Task {
		final Runnable runnable;
		final long period;
		long due;

		Task(Runnable runnable, long due, long period) {
			this.runnable = runnable;
			this.due = due;
			this.period = period;
		}
	}

	public Server() {
		Bukkit.setServer(this);
	}

	public static Map<String, Object> pluginYml() {
		return new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
	}

	/** Creates the plugin.yml's main class and enables it. */
	public JavaPlugin enable() throws ReflectiveOperationException {
		plugin = (JavaPlugin) Class.forName((String) pluginYml().get("main")).getDeclaredConstructor().newInstance();
		plugin.onEnable();
		return plugin;
	}

	public String getServerName() {
		return name;
	}

	public int getMaxPlayers() {
		return maxPlayers;
	}

	public String getMotd() {
		return motd;
	}

	public Server getScheduler() {
		return this;
	}

	public Scoreboard getNewScoreboard() {
		return new Scoreboard();
	}

	/** Takes the listener's @EventHandler methods. */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class))
				handlers.add(new Object[] { listener, method });
	}

	public <E> E callEvent(E event) throws ReflectiveOperationException {
		// Handlers run in the order they were registered; Bukkit orders them by EventPriority,
		// which this stub does not read.
		for (Object[] handler : new ArrayList<>(handlers)) {
			Method method = (Method) handler[1];
			if (method.getParameterTypes()[0].isInstance(event))
				method.invoke(handler[0], event);
		}
		return event;
	}

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable runnable, long delay, long period) {
		tasks.add(new Task(runnable, tick + delay, period));
		// The id is the list size, so ids repeat once cancelTasks clears the list; Bukkit gives
		// each task a new id.
		return tasks.size();
	}

	/** The stand-in hosts one plugin, so all tasks are its own. */
	public void cancelTasks(JavaPlugin plugin) {
		tasks.clear();
	}

	/** Runs ticks; each task that falls due runs. */
	public void tick(long count) {
		for (long i = 0; i < count; i++) {
			tick++;
			for (int t = 0; t < tasks.size(); t++) {
				Task task = tasks.get(t);
				if (task.due <= tick) {
					task.due = tick + task.period;
					task.runnable.run();
				}
			}
		}
	}

	public CraftPlayer player(String name) {
		for (CraftPlayer player : players)
			if (player.getName().equals(name))
				return player;
		return null;
	}

	public CraftPlayer join(String name, String... permissions) throws ReflectiveOperationException {
		CraftPlayer player = new CraftPlayer(name);
		player.permissions.addAll(Arrays.asList(permissions));
		players.add(player);
		callEvent(new PlayerJoinEvent(player));
		return player;
	}

	/** The chat line as the server shows it. */
	public String chat(Player player, String message) throws ReflectiveOperationException {
		PlayerChatEvent event = callEvent(new PlayerChatEvent(player, message));
		return String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
	}

	/** Runs a command that plugin.yml declares through the plugin's onCommand. */
	public void command(CommandSender sender, String name, String... args) {
		// This stub tests no permission that plugin.yml gives a command, and a false return sends
		// no usage line; Bukkit does both.
		if (((Map<?, ?>) pluginYml().get("commands")).containsKey(name))
			plugin.onCommand(sender, new Command(name), name, args);
		else
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
	}

	/** The tab list as a client shows it: players sorted by their team's name, each as prefix + name. */
	public List<String> tabList() {
		List<String> rows = new ArrayList<>();
		for (CraftPlayer player : players) {
			Scoreboard.Team team = player.getScoreboard() == null ? null : player.getScoreboard().getEntryTeam(player.getName());
			rows.add(team == null ? "\t" + player.getName() : team.getName() + "\t" + team.getPrefix() + player.getName());
		}
		Collections.sort(rows);
		for (int i = 0; i < rows.size(); i++)
			rows.set(i, rows.get(i).split("\t")[1]);
		return rows;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		server.enable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split("\\s+");
			String[] rest = Arrays.copyOfRange(words, Math.min(2, words.length), words.length);
			try {
				switch (words[0]) {
				case "join":
					server.join(words[1], rest);
					break;
				case "perm":
					if (words[2].startsWith("-"))
						server.player(words[1]).permissions.remove(words[2].substring(1));
					else
						server.player(words[1]).permissions.add(words[2]);
					break;
				case "chat":
					System.out.println("[Chat] " + server.chat(server.player(words[1]), line.trim().split("\\s+", 3)[2]));
					break;
				case "cmd":
					server.command(words[1].equals("console") ? server.console : server.player(words[1]), words[2],
							Arrays.copyOfRange(rest, 1, rest.length));
					break;
				case "tick":
					server.tick(Long.parseLong(words[1]));
					break;
				case "tab":
					for (String row : server.tabList())
						System.out.println("[Tab] " + row);
					for (CraftPlayer player : server.players)
						player.playerConnection.show();
					break;
				default:
					if (!words[0].isEmpty())
						System.out.println("Unbekannte Aktion: " + words[0]);
				}
			} catch (Exception e) {
				System.out.println("Fehler: " + e);
			}
		}
	}
}
