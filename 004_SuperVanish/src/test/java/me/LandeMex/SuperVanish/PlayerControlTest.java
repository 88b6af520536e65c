/*
 * Checks the vanish plugin built from Main, MessagesCfg and the PlayerControl listener. It covers
 * the config and message defaults, the UUID list in playerdata.yml, join and quit handling, the
 * ghost team, the Essentials and BarAPI hooks, and the events cancelled for invisible players.
 * Each test builds a ConsoleHost, runs scripted lines and compares the printed output; tick lines
 * let delayed output be checked step by step. file() rereads a YAML file from the data folder, so
 * assertions see what was saved rather than what the plugin holds in memory.
 */
package me.LandeMex.SuperVanish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.ConsoleHost;

class PlayerControlTest {
	static final Path DATA = Path.of("plugins/SuperVanish");

	@BeforeEach
	void freshDataFolder() throws IOException {
		ConsoleHost.clearDataFolders();
	}

	ConsoleHost start() throws Exception {
		return new ConsoleHost(getClass().getClassLoader());
	}

	/** Starts with Alice vanished: she vanishes, then leaves. */
	ConsoleHost startWithAliceVanished(String config) throws Exception {
		// The config is written before start because Main reads it in onEnable. Alice then
		// vanishes and quits, so her UUID stays in playerdata.yml for her next join.
		Files.createDirectories(DATA);
		Files.writeString(DATA.resolve("config.yml"), config);
		ConsoleHost host = start();
		host.run("join Alice sv.use", "Alice /sv", "quit Alice");
		return host;
	}

	YamlConfiguration file(String name) {
		return YamlConfiguration.loadConfiguration(DATA.resolve(name).toFile());
	}

	@Test
	void enableWritesDefaultsAndRegistersPlayerControl() throws Exception {
		String out = start().run("join Bob", "join Carol sv.see");
		YamlConfiguration config = file("config.yml");
		assertEquals(1, config.getInt("Configuration.Players.PlayerHideMethod"));
		// HideDelay is read with a true fallback, so a missing key fails the test instead of
		// passing on getBoolean's false.
		assertFalse(config.getBoolean("Configuration.Players.HideDelay", true));
		for (String key : new String[] { "Messages.HideNormalJoinAndLeaveMessagesWhileInvisible", "Messages.RememberInvisiblePlayersOnJoin",
				"Messages.UseBarAPI", "Players.EnableSeePermission", "Players.EnableGhostPlayers", "Players.DisableHungerForInvisiblePlayers",
				"Players.DisablePressurePlatesForInvisiblePlayers", "Players.DisableItemPickUp", "Tablist.ChangeTabNames",
				"Tablist.RestoreDisplaynameOnReappear", "Tablist.RestorePlayernameOnReappear", "Tablist.RestoreCustomNameOnReappear" }) {
			assertTrue(config.getBoolean("Configuration." + key), key);
		}
		for (String key : new String[] { "RememberMessage", "BossBarRememberMessage", "BossBarVanishMessage", "TabName", "CustomName",
				"OnVanish", "OnUnvanish", "OnVanishWhileVanished", "OnUnvanishWhileUnvanished", "NoPermissionMessage", "InvalidUsageMessage" }) {
			assertTrue(file("messages.yml").getString("Messages." + key).startsWith("&"), key);
		}
		// Carol holds sv.see, so joining adds her to the ghost team that sees invisible
		// team-mates. Bob's join shows no team line.
		assertEquals("[Broadcast] §eBob joined the game.\nCarol added to team SuperVanishGhosts (sees invisible team-mates: true)\n"
				+ "[Broadcast] §eCarol joined the game.\n", out);
	}

	@Test
	void svTogglesTheUuidInThePlayerDataAndHidesAsAtJoin() throws Exception {
		ConsoleHost host = start();
		String out = host.run("join Bob", "join Carol sv.see", "join Alice sv.use", "Alice /sv");
		// Main stores UUIDs rather than names, so the expected list is built from Alice's UUID on
		// the host's server.
		String alice = host.server.getPlayerExact("Alice").getUniqueId().toString();
		assertTrue(out.endsWith("[Alice] §aYou are now invisible!\nBob no longer sees Alice\n"), out);
		assertEquals(List.of(alice), file("playerdata.yml").getStringList("InvisiblePlayers"));

		out = host.run("Alice /sv on", "Alice /sv OFF", "Alice /sv off", "Alice /sv x", "Bob /sv", "console sv");
		// The expected texts are the MessagesCfg defaults, with & turned into § by convertString.
		assertEquals("[Alice] §cYou are already invisible!\n[Alice] §aYou are no longer invisible!\nBob sees Alice\n"
				+ "[Alice] §cYou aren't vanished!\n[Alice] §cInvalid usage! /sv [on|off]\n"
				+ "[Bob] §4Denied access! You are not allowed to do this.\nConsole runs: /sv\n[SV] You aren't a player!\n", out);
		assertEquals(List.of(), file("playerdata.yml").getStringList("InvisiblePlayers"));
	}

	@Test
	void vanishedPlayerJoinsHiddenInEssentialsWithRememberTextTabNameAndBars() throws Exception {
		ConsoleHost host = startWithAliceVanished("");
		// Essentials and BarAPI are enabled before Alice joins. Her join sets her hidden flag in
		// Essentials, hides her from Bob, and shows the remember text both in chat and on a full
		// boss bar.
		String out = host.run("enable Essentials", "enable BarAPI", "join Bob", "join Alice sv.use");
		assertTrue(out.endsWith("Essentials: Alice hidden: true\nBob no longer sees Alice\n[Alice] §aYou are still invisible!\n"
				+ "Alice boss bar: §aYou are still invisible! (100.0%)\n"), out);
		// The tab list name appears two ticks after the join, and the bar switches to the vanish
		// text after 100 ticks in all (1 + 1 + 98). The split tick lines pin each step.
		assertEquals("", host.run("tick 1"));
		assertEquals("Alice tab list name: §7Alice\n", host.run("tick 1"));
		assertEquals("Alice boss bar: §aYou are invisible! (100.0%)\n", host.run("tick 98"));
	}

	@Test
	void tabNameIsCutTo16CharactersAndTheBarKeepsTheRememberTextAfterReappearing() throws Exception {
		ConsoleHost host = start();
		// Maximilian_Grey has 15 characters. With the two-character colour prefix the tab name
		// would be 17, so it is cut to 16 and loses the final y.
		host.run("enable BarAPI", "join Maximilian_Grey sv.use", "Maximilian_Grey /sv", "quit Maximilian_Grey", "join Maximilian_Grey sv.use");
		assertEquals("Maximilian_Grey tab list name: §7Maximilian_Gre\n", host.run("tick 2"));
		host.run("Maximilian_Grey /sv");
		// After she reappears, the point where the bar would switch to the vanish text prints
		// nothing.
		assertEquals("", host.run("tick 98"));
	}

	@Test
	void hideDelayHidesAfterFourTicks() throws Exception {
		ConsoleHost host = startWithAliceVanished("Configuration:\n  Players:\n    HideDelay: true\n");
		// With HideDelay on, nobody is hidden in the first three ticks. On the fourth, both Bob
		// and Carol lose sight of Alice, including Carol, who joined after her.
		String out = host.run("join Bob", "join Alice sv.use", "join Carol", "tick 3");
		assertFalse(out.contains("no longer sees"), out);
		assertEquals("Bob no longer sees Alice\nCarol no longer sees Alice\n", host.run("tick 1"));
	}

	@Test
	void joinersAreHiddenFromVanishedPlayersUnlessTheyMaySeeThemAndJoinTheGhostTeam() throws Exception {
		ConsoleHost host = startWithAliceVanished("");
		String out = host.run("join Alice", "join Bob", "join Carol sv.see");
		// substring skips the earlier joins and quits, so the comparison starts at Bob's hide
		// line. Carol, with sv.see, keeps sight of Alice and joins the ghost team.
		assertEquals("Bob no longer sees Alice\n[Broadcast] §eBob joined the game.\n"
				+ "Carol added to team SuperVanishGhosts (sees invisible team-mates: true)\n[Broadcast] §eCarol joined the game.\n",
				out.substring(out.indexOf("Bob no longer")));

		// Resets the data folder before writing the second config, as the @BeforeEach hook does
		// between tests.
		freshDataFolder();
		// With EnableSeePermission and EnableGhostPlayers off, sv.see no longer helps: Carol loses
		// sight of Alice and is added to no team.
		host = startWithAliceVanished("Configuration:\n  Players:\n    EnableSeePermission: false\n    EnableGhostPlayers: false\n");
		out = host.run("join Alice", "join Carol sv.see");
		assertTrue(out.endsWith("Carol no longer sees Alice\n[Broadcast] §eCarol joined the game.\n"), out);
		assertFalse(out.contains("added to team"), out);
	}

	@Test
	void leftoverInvisibilityIsRemovedOnceNoLongerVanished() throws Exception {
		ConsoleHost host = start();
		host.run("join Alice");
		String uuid = host.server.getPlayerExact("Alice").getUniqueId().toString();
		Main plugin = (Main) host.server.getPluginManager().getPlugin("SuperVanish");
		// Sets the remInvis flag in memory only. Alice is not vanished, so her next join must
		// remove the leftover invisibility effect and delete her whole PlayerData entry, which the
		// reread file then shows as null.
		plugin.pd.set("PlayerData.Player." + uuid + ".remInvis", true);
		host.run("quit Alice");
		assertEquals("Alice potion effect removed: INVISIBILITY\n[Broadcast] §eAlice joined the game.\n", host.run("join Alice"));
		assertEquals(null, file("playerdata.yml").get("PlayerData.Player." + uuid));
	}

	@Test
	void quitMessageOfVanishedPlayersIsRemoved() throws Exception {
		ConsoleHost host = start();
		host.run("join Alice sv.use", "join Bob", "Alice /sv");
		// A vanished player's quit prints nothing at all, while Bob's quit is still broadcast.
		assertEquals("", host.run("quit Alice"));
		assertEquals("[Broadcast] §eBob left the game.\n", host.run("quit Bob"));
	}

	@Test
	void vanishedPlayersHaveNoHungerDamageTargetPlatesOrPickup() throws Exception {
		ConsoleHost host = start();
		host.run("join Alice sv.use", "join Bob", "Alice /sv");
		// Each listed event for vanished Alice must be cancelled: hunger, damage, targeting,
		// pickup, and stepping on stone plates, wood plates and tripwire.
		String[] lines = { "hunger Alice", "damage Alice", "target Alice", "pickup Alice", "step Alice STONE_PLATE", "step Alice WOOD_PLATE",
				"step Alice TRIPWIRE" };
		// String.join builds one cancelled line per event, in the same order as the script.
		assertEquals(String.join(": cancelled\n", lines) + ": cancelled\n", host.run(lines));
		// Plain stone is not a plate, so stepping on it passes even for Alice; every event for Bob
		// passes.
		lines = new String[] { "step Alice STONE", "hunger Bob", "damage Bob", "target Bob", "pickup Bob", "step Bob STONE_PLATE" };
		assertEquals(String.join(": not cancelled\n", lines) + ": not cancelled\n", host.run(lines));
	}

	@Test
	void essentialsEnabledAgainHidesVanishedPlayersAfterFiveTicks() throws Exception {
		ConsoleHost host = start();
		// Essentials is enabled after Alice has vanished. Her hidden flag there is set five ticks
		// later, not at once, and again each time Essentials is enabled.
		host.run("join Bob", "join Alice sv.use", "Alice /sv", "enable Essentials");
		assertEquals("", host.run("tick 4"));
		assertEquals("Essentials: Alice hidden: true\n", host.run("tick 1"));
		assertEquals("Essentials: Alice hidden: true\n", host.run("enable Essentials", "tick 5"));
	}
}
