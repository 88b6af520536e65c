/*
 * Checks the vanish plugin through a ConsoleHost with no config written beforehand, so the plugin
 * creates config.yml itself. The tests compare the text printed by run and the VanishedPlayers
 * list reloaded from disk by vanished(). In the expected output a toggle prints no join or leave
 * broadcast, only the player's own message and the visibility changes.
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

class SuperVanishTest {
	static final Path CONFIG = Path.of("plugins/SuperVanish/config.yml");

	@BeforeEach
	void freshDataFolder() throws IOException {
		ConsoleHost.clearDataFolders();
	}

	List<String> vanished() {
		return YamlConfiguration.loadConfiguration(CONFIG.toFile()).getStringList("VanishedPlayers");
	}

	@Test
	void enableWritesHeaderAndDefaults() throws Exception {
		new ConsoleHost(getClass().getClassLoader());
		// The whole file is compared, so any extra default key, a change of order or a different
		// header text fails this test.
		assertEquals("# Here is your configuration. You can use color codes with the § character.\n\nConfiguration:\n"
				+ "  NoPermissionMsg: §4Denied access! You are not allowed to do this.\n  DisablePickingUpItems: true\n", Files.readString(CONFIG));
	}

	@Test
	void toggleVanishesAndReappearsWithoutBroadcast() throws Exception {
		ConsoleHost host = new ConsoleHost(getClass().getClassLoader());
		// endsWith pins the last lines: Alice's message followed only by Bob losing sight of her,
		// since Carol holds sv.see.
		String out = host.run("join Bob", "join Carol sv.see", "join Alice sv.use", "Alice /vanish");
		assertTrue(out.endsWith("[Alice] §aYou are now in vanish mode!\nBob no longer sees Alice\n"), out);
		assertEquals(List.of("Alice"), vanished());

		out = host.run("Alice /sv");
		// Compared whole, so reappearing must print exactly her message and Bob seeing her again,
		// with nothing else.
		assertEquals("[Alice] §aYou are no longer in vanish mode!\nBob sees Alice\n", out);
		assertEquals(List.of(), vanished());
	}

	@Test
	void onOffUsagePermissionAndConsole() throws Exception {
		ConsoleHost host = new ConsoleHost(getClass().getClassLoader());
		// One script covers On and OFF in mixed case, repeats that must be refused, an unknown
		// argument, a player without sv.use and the console. Bob's /supervanish on is denied
		// rather than acted on.
		String out = host.run("join Bob", "join Alice sv.use", "Alice /v On", "Alice /v on", "Alice /v OFF", "Alice /v off", "Alice /v x",
				"Bob /supervanish on", "console sv");
		assertEquals("[Broadcast] §eBob joined the game.\n[Broadcast] §eAlice joined the game.\n"
				+ "[Alice] §aYou are now in vanish mode!\nBob no longer sees Alice\n[Alice] §cYou are already in vanish mode!\n"
				+ "[Alice] §aYou are no longer in vanish mode!\nBob sees Alice\n[Alice] §cYou aren't in vanish mode!\n"
				+ "[Alice] §cInvalid usage! /vanish [on|off]\n[Bob] §4Denied access! You are not allowed to do this.\n"
				+ "Console runs: /sv\n[SV] You aren't a player!\n", out);
		// Alice vanished and then reappeared within the script, so the saved list ends empty.
		assertEquals(List.of(), vanished());
	}

	@Test
	void joinRemindsVanishedPlayersAndHidesThemFromJoiners() throws Exception {
		ConsoleHost host = new ConsoleHost(getClass().getClassLoader());
		host.run("join Alice sv.use", "Alice /sv", "quit Alice");
		String out = host.run("join Alice sv.use", "join Bob", "join Carol sv.see");
		assertTrue(out.contains("[Alice] §aYou are still in vanish mode!\n"), out);
		assertTrue(out.contains("Bob no longer sees Alice\n"), out);
		assertFalse(out.contains("Carol no longer sees"), out);

		// A second host over the files left behind still finds Alice listed, so she is hidden from
		// Bob as soon as she joins after him. Carol is not told anything.
		out = new ConsoleHost(getClass().getClassLoader()).run("join Bob", "join Carol sv.see", "join Alice sv.use");
		assertTrue(out.contains("[Alice] §aYou are still in vanish mode!\nBob no longer sees Alice\n"), out);
		assertFalse(out.contains("Carol no longer sees"), out);
	}

	@Test
	void vanishedPlayersPickUpNothing() throws Exception {
		ConsoleHost host = new ConsoleHost(getClass().getClassLoader());
		String out = host.run("join Alice sv.use", "join Bob", "Alice /sv", "pickup Alice", "pickup Bob");
		assertTrue(out.endsWith("pickup Alice: cancelled\npickup Bob: not cancelled\n"), out);
	}
}
