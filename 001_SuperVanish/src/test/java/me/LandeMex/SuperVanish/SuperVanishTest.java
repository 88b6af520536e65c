/*
 * Drives the vanish plugin through a ConsoleHost built over a hand-written config.yml, and checks
 * both the text the host prints and the VanishedPlayers list saved in that file. start writes the
 * config and builds the host. run feeds the host scripted lines (joins with permissions, player
 * and console commands, quits, damage and pickup events) and returns the printed output, which the
 * assertions search. vanished() rereads the file from disk, so it shows what the plugin saved
 * rather than what it holds in memory.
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
	/**
	 * The path is relative, so it resolves against the working directory the tests run in; start
	 * writes it and vanished reads it back.
	 */
	static final Path CONFIG = Path.of("plugins/SuperVanish/config.yml");

	@BeforeEach
	void freshDataFolder() throws IOException {
		ConsoleHost.clearDataFolders();
	}

	/**
	 * The config is written before the host is built because the plugin reads it while enabling.
	 * An empty string gives a file with no settings, so the default texts apply.
	 */
	ConsoleHost start(String config) throws Exception {
		Files.createDirectories(CONFIG.getParent());
		Files.writeString(CONFIG, config);
		return new ConsoleHost(getClass().getClassLoader());
	}

	/**
	 * Bukkit's getStringList gives an empty list when the key is absent, which is what the tests
	 * compare against once everyone has reappeared.
	 */
	List<String> vanished() {
		return YamlConfiguration.loadConfiguration(CONFIG.toFile()).getStringList("VanishedPlayers");
	}

	@Test
	void enableWritesHeaderAndDefaultsAndKeepsSetValues() throws Exception {
		// Only VanishMessage is set here. The checks below expect the header and every other
		// default to be added, while this value survives with its own quoting.
		start("Configuration:\n  VanishMessage: '&e%p vanished.'\n");
		String config = Files.readString(CONFIG);
		assertTrue(config.startsWith("# You can use color codes with the '&' character"));
		for (String key : new String[] { "NoPermissionMsg", "DisablePickingUpItems", "BroadcastMessageOnVanish", "BroadcastMessageOnUnvanish",
				"UnvanishMessage", "HideNormalJoinAndLeaveMessagesWhileVanished", "UsingDynmap" }) {
			assertTrue(config.contains("  " + key + ": "), key);
		}
		assertTrue(config.contains("VanishMessage: '&e%p vanished.'"));
	}

	@Test
	void toggleVanishesAndReappears() throws Exception {
		ConsoleHost host = start("Configuration:\n  UsingDynmap: true\n");
		// Bob has no permissions, Carol has sv.see and Alice has sv.use, so only Bob should lose
		// sight of Alice. UsingDynmap true makes the console hide her on the map.
		String out = host.run("join Bob", "join Carol sv.see", "join Alice sv.use", "Alice /sv");
		assertTrue(out.contains("[Alice] §aYou are now in vanish mode!\nConsole runs: /dynmap hide Alice\n"), out);
		// With the broadcast settings left at their defaults, vanishing sends a leave message, as
		// if Alice had quit.
		assertTrue(out.contains("[Broadcast] §eAlice left the game.\n"), out);
		assertTrue(out.contains("Bob no longer sees Alice"), out);
		assertFalse(out.contains("Carol no longer sees"), out);
		assertEquals(List.of("Alice"), vanished());

		out = host.run("Alice /v");
		assertTrue(out.contains("[Alice] §aYou are no longer in vanish mode!\nConsole runs: /dynmap show Alice\n"), out);
		assertTrue(out.contains("[Broadcast] §eAlice joined the game.\n"), out);
		assertTrue(out.contains("Bob sees Alice"), out);
		assertEquals(List.of(), vanished());
	}

	@Test
	void onAndOffRefuseWhenNothingChangesAndOtherArgumentsAreInvalid() throws Exception {
		ConsoleHost host = start("");
		// ON in capitals is accepted like on. The second on is refused because Alice is already
		// vanished, and without UsingDynmap no dynmap command runs at all.
		String out = host.run("join Bob", "join Alice sv.use", "Alice /vanish ON", "Alice /vanish on");
		assertTrue(out.contains("[Alice] §aYou are now in vanish mode!"), out);
		assertTrue(out.contains("[Alice] §cYou are already in vanish mode!"), out);
		assertFalse(out.contains("dynmap"), out);
		assertEquals(List.of("Alice"), vanished());

		// The script runs off, then off again, then an unknown argument, so the refusal and the
		// usage text must appear in that order.
		out = host.run("Alice /supervanish Off", "Alice /supervanish off", "Alice /sv hide");
		assertTrue(out.contains("[Alice] §aYou are no longer in vanish mode!\n[Broadcast] §eAlice joined the game.\nBob sees Alice\n"), out);
		assertTrue(out.contains("[Alice] §cYou aren't in vanish mode!\n[Alice] §cInvalid usage! /vanish [on|off]\n"), out);
		assertEquals(List.of(), vanished());
	}

	@Test
	void playersWithoutPermissionAndTheConsoleAreRefused() throws Exception {
		ConsoleHost host = start("Configuration:\n  NoPermissionMsg: '&4No, %p.'\n");
		// Bob lacks sv.use, so %p in the custom denial text becomes his name. The console only
		// gets a plain printed line, not a chat message.
		String out = host.run("join Bob", "Bob /sv", "console sv");
		assertTrue(out.contains("[Bob] §4No, Bob.\n"), out);
		assertTrue(out.contains("[SV] You aren't a player!"), out);
		assertEquals(List.of(), vanished());
	}

	@Test
	void joinHidesVanishedPlayersAndTheirJoinMessage() throws Exception {
		ConsoleHost host = start("");
		// Alice quits while vanished, so config.yml keeps her name for her next join.
		host.run("join Alice sv.use", "Alice /sv", "quit Alice");
		String out = host.run("join Alice sv.use", "join Bob", "join Carol sv.see");
		assertFalse(out.contains("Alice joined the game"), out);
		assertTrue(out.contains("[Alice] §aYou are still in vanish mode!"), out);
		assertTrue(out.contains("Bob no longer sees Alice\n[Broadcast] §eBob joined the game.\n"), out);
		assertFalse(out.contains("Carol no longer sees"), out);

		// A second host reads the same config.yml, so Alice is still listed as vanished. She joins
		// last, and only Bob, who lacks sv.see, is told he no longer sees her.
		out = new ConsoleHost(getClass().getClassLoader()).run("join Bob", "join Carol sv.see", "join Alice sv.use");
		assertTrue(out.endsWith("[Alice] §aYou are still in vanish mode!\nBob no longer sees Alice\n"), out);
	}

	@Test
	void quitMessageOfVanishedPlayersIsRemoved() throws Exception {
		ConsoleHost host = start("");
		host.run("join Alice sv.use", "join Bob", "Alice /sv");
		// An empty result means vanished Alice gets no leave broadcast at all, while Bob's leave
		// still goes out.
		assertEquals("", host.run("quit Alice"));
		assertEquals("[Broadcast] §eBob left the game.\n", host.run("quit Bob"));
	}

	@Test
	void vanishedPlayersTakeNoDamageAndPickUpNothing() throws Exception {
		ConsoleHost host = start("");
		String out = host.run("join Alice sv.use", "join Bob", "Alice /sv", "damage Alice", "pickup Alice", "damage Bob", "pickup Bob");
		assertTrue(out.contains("damage Alice: cancelled\npickup Alice: cancelled\ndamage Bob: not cancelled\npickup Bob: not cancelled\n"), out);

		// This new host's config lists Alice as vanished from the start and allows item pickup, so
		// her damage is still cancelled but her pickup is not.
		host = start("Configuration:\n  DisablePickingUpItems: false\nVanishedPlayers:\n- Alice\n");
		out = host.run("join Alice sv.use", "damage Alice", "pickup Alice");
		assertTrue(out.contains("damage Alice: cancelled\npickup Alice: not cancelled\n"), out);
	}
}
