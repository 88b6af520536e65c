/*
 * Checks the vanish plugin's config update, messages.yml, reload, login and logout commands, and
 * event handling through a ConsoleHost. Boolean settings live in config.yml and texts in
 * messages.yml, and the tests read both back from disk after a run. start builds a host over
 * whatever files already exist, and config() rereads config.yml. The output of run is compared
 * whole, or by its start, end or contents.
 */
package me.LandeMex.SuperVanish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.ConsoleHost;

class SuperVanishTest {
	static final Path CONFIG = Path.of("plugins/SuperVanish/config.yml");
	static final Path MESSAGES = Path.of("plugins/SuperVanish/messages.yml");
	/**
	 * These are the six boolean settings expected in config.yml after enabling. The toggle test
	 * checks that each one defaults to true.
	 */
	static final String[] SETTINGS = { "DisablePickingUpItems", "BroadcastMessageOnVanish", "BroadcastMessageOnUnvanish",
			"HideNormalJoinAndLeaveMessagesWhileVanished", "RememberVanishedPlayersOnJoin", "EnableFlyForVanishedPlayers" };

	@BeforeEach
	void freshDataFolder() throws IOException {
		ConsoleHost.clearDataFolders();
	}

	/**
	 * start takes no config text, so tests that need files write them before calling it.
	 */
	ConsoleHost start() throws Exception {
		return new ConsoleHost(getClass().getClassLoader());
	}

	YamlConfiguration config() {
		return YamlConfiguration.loadConfiguration(CONFIG.toFile());
	}

	@Test
	void enableRemovesObsoleteKeysAndWritesDefaultsKeepingEdits() throws Exception {
		Files.createDirectories(CONFIG.getParent());
		// The config holds four keys that must be removed, next to one kept setting set to false.
		// messages.yml holds one edited text.
		Files.writeString(CONFIG, "Configuration:\n  VanishMessage: a\n  UnvanishMessage: b\n  NoPermissionMsg: c\n"
				+ "  EnabeFlyForVanishedPlayers: true\n  BroadcastMessageOnVanish: false\n");
		Files.writeString(MESSAGES, "Messages:\n  OnVanish: '&bGone'\n");
		// System.out is swapped for a buffer while the host starts, because the update notice goes
		// to standard output. The finally block restores it even if start throws.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
		try {
			start();
		} finally {
			System.setOut(out);
		}
		assertTrue(log.toString(StandardCharsets.UTF_8).startsWith("[SV] Successfully updated the configuration!\n"));
		YamlConfiguration config = config();
		// The four old keys must be gone, and each SETTINGS key must now hold a Boolean.
		for (String key : new String[] { "VanishMessage", "UnvanishMessage", "NoPermissionMsg", "EnabeFlyForVanishedPlayers" }) {
			assertNull(config.get("Configuration." + key), key);
		}
		for (String key : SETTINGS) {
			assertTrue(config.get("Configuration." + key) instanceof Boolean, key);
		}
		// The edited false survives the update instead of being reset to its default of true.
		assertFalse(config.getBoolean("Configuration.BroadcastMessageOnVanish"));
		YamlConfiguration messages = YamlConfiguration.loadConfiguration(MESSAGES.toFile());
		assertEquals("&bGone", messages.getString("Messages.OnVanish"));
		for (String key : new String[] { "NoPermissionMessage", "VanishMessage", "UnvanishMessage", "OnUnvanish", "OnVanishWhileVanished",
				"OnUnvanishWhileUnvanished", "InvalidUsageMessage", "RememberMessage" }) {
			// Every default text starts with &, the sign that becomes a colour code. A missing key
			// gives null here, and the test then fails with a NullPointerException.
			assertTrue(messages.getString("Messages." + key).startsWith("&"), key);
		}
	}

	@Test
	void toggleVanishesWithFlightAndKeepsEverySetting() throws Exception {
		ConsoleHost host = start();
		String out = host.run("join Bob", "join Carol sv.see", "join Alice sv.use", "Alice /sv");
		// Vanishing with all defaults lets Alice fly and broadcasts a leave message. Only Bob
		// loses sight of her.
		assertTrue(out.endsWith("[Alice] §aYou are now invisible!\nAlice allowed to fly: true\n[Broadcast] §eAlice left the game.\n"
				+ "Bob no longer sees Alice\n"), out);
		YamlConfiguration config = config();
		assertEquals(List.of("Alice"), config.getStringList("VanishedPlayers"));
		for (String key : SETTINGS) {
			assertTrue(config.getBoolean("Configuration." + key), key);
		}

		out = host.run("Alice /sv");
		assertEquals("[Alice] §aYou are no longer invisible!\n[Broadcast] §eAlice joined the game.\nBob sees Alice\n", out);
		assertEquals(List.of(), config().getStringList("VanishedPlayers"));
	}

	@Test
	void onAndOffRefuseWhenNothingChangesAndRunDynmap() throws Exception {
		ConsoleHost host = start();
		// dynmap is enabled as a plugin after Alice joins. On and off, in any case, still run its
		// hide and show commands.
		String out = host.run("join Alice sv.use", "enable dynmap", "Alice /sv ON", "Alice /sv on", "Alice /sv Off", "Alice /sv off");
		assertTrue(out.contains("[Alice] §aYou are now invisible!\nAlice allowed to fly: true\nConsole runs: /dynmap hide Alice\n"), out);
		assertTrue(out.contains("[Alice] §cYou are already invisible!\n[Alice] §aYou are no longer invisible!\nConsole runs: /dynmap show Alice\n"), out);
		assertTrue(out.endsWith("[Alice] §cYou aren't vanished!\n"), out);
		assertEquals(List.of(), config().getStringList("VanishedPlayers"));
	}

	@Test
	void unknownArgumentsPlayersWithoutPermissionAndTheConsoleAreRefused() throws Exception {
		ConsoleHost host = start();
		String out = host.run("join Alice sv.use", "join Bob", "Alice /sv hide", "Bob /sv", "Bob /sv on", "Bob /sv off", "Bob /sv reload",
				"Bob /login", "Bob /logout", "console sv");
		String denied = "[Bob] §4Denied access! You are not allowed to do this.\n";
		// Alice's unknown argument gets the usage text. Bob lacks every permission, so all six of
		// his commands, reload, login and logout included, get the denial.
		assertTrue(out.endsWith("[Alice] §cInvalid usage! /sv [on|off|reload]\n" + denied.repeat(6)
				+ "Console runs: /sv\n[SV] You aren't a player!\n"), out);
		assertEquals(List.of(), config().getStringList("VanishedPlayers"));
	}

	@Test
	void reloadTakesEditedFilesAndKeepsTheVanishedList() throws Exception {
		ConsoleHost host = start();
		// messages.yml is overwritten after start, so only a reload picks up the new OnVanish
		// text, with %p becoming Alice.
		Files.writeString(MESSAGES, "Messages:\n  OnVanish: '&bPoof, %p'\n");
		String out = host.run("join Alice sv.use sv.reload", "Alice /sv rl", "Alice /sv");
		assertTrue(out.contains("[Alice] §aSuccessfully reloaded the configuration!\n[Alice] §bPoof, Alice\n"), out);
		// After the reload, the shortened messages.yml has its other defaults written back.
		assertTrue(Files.readString(MESSAGES).contains("InvalidUsageMessage"));

		// Turns off the unvanish broadcast on disk while Alice is vanished. After the reload her
		// reappearance prints only her own message, and the reload must not drop her from
		// VanishedPlayers.
		Files.writeString(CONFIG, Files.readString(CONFIG).replace("BroadcastMessageOnUnvanish: true", "BroadcastMessageOnUnvanish: false"));
		host.run("Alice /sv reload");
		assertEquals(List.of("Alice"), config().getStringList("VanishedPlayers"));
		assertEquals("[Alice] §aYou are no longer invisible!\n", host.run("Alice /sv"));
	}

	@Test
	void loginAndLogoutOnlyBroadcast() throws Exception {
		ConsoleHost host = start();
		// Alice has only sv.login and sv.logout. Logout broadcasts a leave and login broadcasts a
		// join, and neither changes the vanished list.
		String out = host.run("join Bob", "join Alice sv.login sv.logout", "Alice /logout", "Alice /login");
		assertTrue(out.endsWith("[Broadcast] §eAlice left the game.\n[Broadcast] §eAlice joined the game.\n"), out);
		assertEquals(List.of(), config().getStringList("VanishedPlayers"));
	}

	@Test
	void joinAndQuitOfVanishedPlayers() throws Exception {
		ConsoleHost host = start();
		host.run("join Alice sv.use", "Alice /sv");
		// Quitting while vanished prints nothing. When she joins again she is reminded, and Bob,
		// joining after her, no longer sees her while his own join is still broadcast.
		assertEquals("", host.run("quit Alice"));
		String out = host.run("join Alice sv.use", "join Bob", "join Carol sv.see");
		assertEquals("[Alice] §aYou are still invisible!\nBob no longer sees Alice\n[Broadcast] §eBob joined the game.\n"
				+ "[Broadcast] §eCarol joined the game.\n", out);

		// A fresh host over the saved files must still hide Alice on her next join.
		out = start().run("join Bob", "join Carol sv.see", "join Alice sv.use");
		assertTrue(out.endsWith("[Alice] §aYou are still invisible!\nBob no longer sees Alice\n"), out);
	}

	@Test
	void vanishedPlayersTakeNoDamageAreNotTargetedAndPickUpNothing() throws Exception {
		ConsoleHost host = start();
		// Three events each for vanished Alice and visible Bob; only Alice's are cancelled.
		String out = host.run("join Alice sv.use", "join Bob", "Alice /sv", "damage Alice", "target Alice", "pickup Alice", "damage Bob",
				"target Bob", "pickup Bob");
		assertTrue(out.endsWith("damage Alice: cancelled\ntarget Alice: cancelled\npickup Alice: cancelled\n"
				+ "damage Bob: not cancelled\ntarget Bob: not cancelled\npickup Bob: not cancelled\n"), out);
	}
}
