/*
 * Drives the plugin end to end through the stub server: each test calls start, which writes
 * config.yml, builds a new Server and enables the plugin, then joins players, advances ticks,
 * chats or runs commands and checks tab rows, team prefixes, display names, tab header and footer
 * and the messages each sender kept. The @Before hook empties plugins/ and switches the updater
 * off, so only tests that rewrite its file send requests. versionServer points the JVM's HTTP
 * proxy at a local server, and @After clears that again. A test may call start twice; the second
 * Server replaces the first as Bukkit's static server.
 */
package net.Mivebex.SortierteTalist.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.bukkit.Server;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.yaml.snakeyaml.Yaml;

import com.sun.net.httpserver.HttpServer;

/** Runs in target/, where the plugin writes its plugins/ folder. */
public class RangTest {
	private static final File CONFIG = new File("plugins/SortierteTablist/config.yml");
	private static final File UPDATER = new File("plugins/exampledev.example/SortierteTablist.yml");
	private static final String NOTICE = "§7[§bexampledev§7.§bexample§7] §r§cEs gibt eine neue Version!";
	private Server server;
	private Rang rang;

	@Before
	public void clean() throws IOException {
		// Defaults saved by an earlier test would otherwise be read as this test's config.
		FileUtils.deleteDirectory(new File("plugins"));
		write(UPDATER, "updater.enable: false");
	}

	@After
	public void noProxy() {
		// versionServer sets these for the whole JVM; left set, later tests' HTTP requests would
		// still go to the last local version server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static void write(File file, String... lines) throws IOException {
		FileUtils.writeLines(file, "UTF-8", Arrays.asList(lines));
	}

	/** Writes config.yml, then starts a server that enables the plugin. */
	private void start(String... config) throws Exception {
		// Written before enable, so the plugin loads these values rather than only its defaults.
		write(CONFIG, config);
		server = new Server();
		rang = (Rang) server.enable();
	}

	@Test
	public void startWritesConfigAndPrefixes() throws Exception {
		start("Rang.2: '&bTeam'");
		String text = FileUtils.readFileToString(CONFIG, StandardCharsets.UTF_8);
		assertTrue(text.startsWith("# Permissions:  system.rang.[ID]   #   Maximale Prefix länge: 16  (Inklusive Farbcodes)\n"));
		Map<String, Object> saved = new Yaml().load(text);
		// The 23 keys are Rang.2 from the file plus the defaults the plugin adds, and the given
		// value is kept over its default.
		assertEquals(23, saved.size());
		assertEquals("&bTeam", saved.get("Rang.2"));
		assertEquals("&dVIP &7| &d", saved.get("Rang.7"));
		assertEquals(true, saved.get("JoinMessage"));
		// Teams are named by rank number padded to four digits, so Rang.1 gives 0001, and the stub
		// ChatColor turns each &x into §x.
		assertEquals("§4Admin §7| §4", rang.sb.getTeam("0001").getPrefix());
		assertEquals("§bTeam", rang.sb.getTeam("0002").getPrefix());
		assertEquals("§a", rang.sb.getTeam("0015").getPrefix());
	}

	@Test
	public void playersAreSortedByTheirFirstRankPermission() throws Exception {
		start();
		CraftPlayer bob = server.join("Bob");
		CraftPlayer alice = server.join("Alice", "system.rang.5", "system.rang.3");
		server.join("Carl", "system.rang.14");
		// tabList sorts rows by team name, so Alice's and Carl's lower rank numbers put them ahead
		// of rankless Bob in team 0015.
		assertEquals(Arrays.asList("§cSrMod §7| Alice", "§6Carl", "§aBob"), server.tabList());
		assertEquals("§cSrMod §7| Alice§f", alice.getDisplayName());
		assertSame(rang.sb, bob.getScoreboard());

		start("Displayname: false");
		assertEquals("Dan", server.join("Dan", "system.rang.1").getDisplayName());
		assertEquals("0001", rang.sb.getEntryTeam("Dan").getName());
	}

	@Test
	public void joinSendsTabHeaderFooterAndJoinMessage() throws Exception {
		start();
		server.name = "Lobby";
		// The quote and backslash check that the MOTD comes through the JSON text component
		// unchanged.
		server.motd = "&b\"Hallo\" \\o/";
		CraftPlayer alice = server.join("Alice", "system.rang.1");
		assertEquals("§6exampledev§7.§6example\n", alice.playerConnection.header);
		assertEquals("§eServer: §7Lobby\n§eGamemode: §7SURVIVAL\n§eOnline: §71/20\n§eMOTD: §7§b\"Hallo\" \\o/\n"
				+ "§eName: §7Alice\n§eDisplayname: §7§4Admin §7| §4Alice§f", alice.playerConnection.footer);
		assertTrue(alice.messages.contains("§7[§cSortierteTablist§7] Wir nutzen das Plugin von §bExampledev"));

		// PlayerConnection stores String.valueOf of each component, so a null component would read
		// "null"; the empty strings show that a null header and footer go out as empty text.
		Rang.Tab(alice, null, null);
		assertEquals("", alice.playerConnection.header);
		assertEquals("", alice.playerConnection.footer);

		start("Tablist.enable: false", "JoinMessage: false");
		CraftPlayer bob = server.join("Bob");
		assertNull(bob.playerConnection.header);
		assertTrue(bob.messages.isEmpty());
	}

	@Test
	public void liveRefreshMovesPlayersEverySecond() throws Exception {
		start();
		CraftPlayer alice = server.join("Alice");
		server.tick(1);
		alice.permissions.add("system.rang.2");
		// Refreshes run every 20 ticks from tick 1. After 1 + 19 ticks the next refresh, due at
		// tick 21, has not run yet, and the following tick moves Alice.
		server.tick(19);
		assertEquals("0015", rang.sb.getEntryTeam("Alice").getName());
		server.tick(1);
		assertEquals("0002", rang.sb.getEntryTeam("Alice").getName());
		alice.permissions.remove("system.rang.2");
		server.tick(20);
		assertEquals("0015", rang.sb.getEntryTeam("Alice").getName());

		start("Scoreboard.live: false");
		server.join("Bob").permissions.add("system.rang.2");
		server.tick(40);
		assertEquals("0015", rang.sb.getEntryTeam("Bob").getName());
	}

	@Test
	public void chatFormat() throws Exception {
		start();
		CraftPlayer alice = server.join("Alice", "system.rang.1");
		// Server.chat passes the message as a String.format argument, so the 50% must come through
		// untouched while &a becomes §a.
		assertEquals("§4Admin §7| §4Alice§f§f: 50% §aok", server.chat(alice, "50% &aok"));

		start("Chat.enable: false", "Chat.Format: '%name: %msg'");
		// With chat off, the plugin leaves the stub's default format in place, and &a stays
		// untranslated.
		assertEquals("<§aBob§f> 50% &aok", server.chat(server.join("Bob"), "50% &aok"));
	}

	@Test
	public void reloadFromConsoleAppliesEditedConfig() throws Exception {
		start();
		CraftPlayer alice = server.join("Alice", "system.rang.2");
		write(CONFIG, "Rang.2: '&eNeu '");
		server.command(server.console, "streload");
		assertEquals("§7[§cSortierteTablist§7] §aDas Plugin wurde erfolgreich neu geladen!", server.console.messages.get(0));
		assertEquals("§eNeu Alice§f", alice.getDisplayName());
		assertEquals(6, server.join("Bob").messages.size());
	}

	@Test
	public void reloadIsRefusedWithoutPermission() throws Exception {
		start();
		// Bob holds the permission streload, not st.reload, which the refusal names.
		CraftPlayer bob = server.join("Bob", "system.rang.2", "streload");
		write(CONFIG, "Rang.2: '&eNeu '");
		server.command(bob, "streload");
		assertEquals("§7[§cSortierteTablist§7] §cDu hast dafür keine Rechte! §7(st.reload)", bob.messages.get(bob.messages.size() - 1));
		// A live refresh has run by now, yet the old prefix shows that the edited file was not
		// read.
		server.tick(20);
		assertEquals("§dDev §7| §bBob§f", bob.getDisplayName());
	}

	/** A local server on 127.0.0.1 answers the updater's request through the standard proxy setting. */
	private AtomicInteger versionServer(String version) throws IOException {
		AtomicInteger requests = new AtomicInteger();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/Plugins/SortierteTablist/Version.txt", exchange -> {
			requests.incrementAndGet();
			byte[] body = version.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + http.getAddress().getPort());
		return requests;
	}

	@Test
	public void updaterNotifiesOfANewVersion() throws Exception {
		versionServer("2.0");
		write(UPDATER, "updater.enable: true");
		start("JoinMessage: false");
		CraftPlayer alice = server.join("Alice", "update.see");
		CraftPlayer bob = server.join("Bob");
		// The first check is due at tick 10: nothing arrives after nine ticks, and the full notice
		// arrives after the tenth.
		server.tick(9);
		assertFalse(alice.messages.contains(NOTICE));
		server.tick(1);
		assertEquals(Arrays.asList("", NOTICE, "§7[§bexampledev§7.§bexample§7] §r§ePlugin: §aSortierteTablist",
				"§7[§bexampledev§7.§bexample§7] §r§eNeue Version: §a2.0", "§7[§bexampledev§7.§bexample§7] §r§eAuthor: §aExampledev",
				"§7[§bexampledev§7.§bexample§7] §r§eWebseite: §ahttp://exampledev.example",
				"§7[§bexampledev§7.§bexample§7] §r§eDownload: §ahttp://exampledev.example/Plugins/SortierteTablist/Download.html", ""),
				alice.messages);
		// The console gets the same eight lines; Bob, lacking update.see, gets none.
		assertEquals(alice.messages, server.console.messages);
		assertTrue(bob.messages.isEmpty());
		// Tick 1010 brings the second check, so there are 16 lines: two notices of eight.
		server.tick(1000);
		assertEquals(16, alice.messages.size());
		server.command(server.console, "streload");
		// 32 lines means two more notices, at 10 and 1010 ticks after the reload; a schedule kept
		// from before the reload would add a third at tick 2010.
		server.tick(1010);
		assertEquals(32, alice.messages.size());

		versionServer("1.0");
		start();
		assertTrue(server.console.messages.contains("§7[§bexampledev§7.§bexample§7] §r§aDu nutzt bereits die neuset Version! (1.0)"));
	}

	@Test
	public void updaterSwitchedOffOrUnreachableStaysQuiet() throws Exception {
		AtomicInteger requests = versionServer("2.0");
		start();
		server.join("Alice", "update.see");
		server.tick(1010);
		// The file written by clean keeps the updater off, so no request is made even over 1010
		// ticks.
		assertEquals(0, requests.get());
		assertTrue(FileUtils.readFileToString(UPDATER, StandardCharsets.UTF_8)
				.startsWith("# exampledev.example - Plugin Updater - Plugin: SortierteTablist\nupdater.enable: false\n"));

		write(UPDATER, "updater.enable: true");
		// Nothing answers as a proxy on port 1, so the check fails, and the failure is expected to
		// leave the console silent.
		System.setProperty("http.proxyPort", "1");
		start();
		assertTrue(server.console.messages.isEmpty());
	}
}
