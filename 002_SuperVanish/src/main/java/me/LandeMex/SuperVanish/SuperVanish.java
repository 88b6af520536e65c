/*
 * Plugin entry point: on enable it registers the Events listener and writes default config keys,
 * and its command handler turns a player's vanish state on or off. The state is the player's name
 * in the "VanishedPlayers" config list, which is saved to disk on every change so it lasts across
 * restarts and the join listener can apply it again. Hiding skips viewers with sv.see, while
 * unhiding shows the player to everyone online.
 */
package me.LandeMex.SuperVanish;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class SuperVanish extends JavaPlugin {

	public void onEnable() {

		System.out.println("[SV] Plugin enabled!");
		System.out.println("[SV] Plugin by ExampleAuthor!");

		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(new Events(), this);

		getConfig().options().header(
				"Here is your configuration. You can use color codes with the § character.");
		
		getConfig()
				.addDefault("Configuration.NoPermissionMsg", "§4Denied access! You are not allowed to do this.");
		getConfig()
		.addDefault("Configuration.DisablePickingUpItems", true);
		
		// With copyDefaults on, saveConfig writes the two default keys into the file when they are
		// absent and leaves existing values as they are.
		getConfig().options().copyDefaults(true);
		saveConfig();
		
	}

	public void onDisable() {
		System.out.println("[SV] Plugin disabled!");
		System.out.println("[SV] Plugin by ExampleAuthor!");
	}

	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel,
			String[] args) {
		FileConfiguration cfg = getConfig();
		// The four names are matched case-insensitively and all share one behavior.
		if (cmd.getName().equalsIgnoreCase("v")
				|| cmd.getName().equalsIgnoreCase("vanish")
				|| cmd.getName().equalsIgnoreCase("sv")
				|| cmd.getName().equalsIgnoreCase("supervanish")) {
			if (sender instanceof Player) {
				Player p = (Player) sender;
				if (p.hasPermission("sv.use")) {
					// With no arguments the command toggles: if the list is [playerA] and playerA
					// runs it, the name is removed, [] is saved and playerA is shown again;
					// otherwise the name is appended, saved and hidden.
					if (args.length == 0) {
						List<String> vpl = cfg.getStringList("VanishedPlayers");
						if (vpl.contains(p.getName())) {
							p.sendMessage("§aYou are no longer in vanish mode!");
							vpl.remove(p.getName());
							cfg.set("VanishedPlayers", vpl);
							saveConfig();
							// Uses the array form of getOnlinePlayers, so the count comes from
							// .length and each pass indexes that array.
							int playerCount = Bukkit.getServer()
									.getOnlinePlayers().length;
							for (int i = 0; i < playerCount; i++) {
								Player[] onlinePlayers = Bukkit
										.getOnlinePlayers();
								Player onlinePlayer = onlinePlayers[i];
								// Shown to every online player, including those with sv.see who
								// never had the player hidden.
								onlinePlayer.showPlayer(p);
							}
							return true;
						}
						p.sendMessage("§aYou are now in vanish mode!");
						vpl.add(p.getName());
						cfg.set("VanishedPlayers", vpl);
						saveConfig();
						int playerCount = Bukkit.getServer()
								.getOnlinePlayers().length;
						for (int i = 0; i < playerCount; i++) {
							Player[] onlinePlayers = Bukkit
									.getOnlinePlayers();
							Player onlinePlayer = onlinePlayers[i];
							// Viewers with sv.see keep seeing the vanished player.
							if (!onlinePlayer.hasPermission("sv.see")) {
								onlinePlayer.hidePlayer(p);
							}
						}
						return true;

					} else {
						// Always true in this branch, since args is non-empty here; only args[0]
						// is read and any further arguments are ignored.
						if (args.length >= 1) {
							if (args[0].equalsIgnoreCase("off")) {
								List<String> vpl = cfg.getStringList("VanishedPlayers");
								if (vpl.contains(p.getName())) {
									p.sendMessage("§aYou are no longer in vanish mode!");
									vpl.remove(p.getName());
									cfg.set("VanishedPlayers", vpl);
									saveConfig();
									int playerCount = Bukkit.getServer()
											.getOnlinePlayers().length;
									for (int i = 0; i < playerCount; i++) {
										Player[] onlinePlayers = Bukkit
												.getOnlinePlayers();
										Player onlinePlayer = onlinePlayers[i];
										onlinePlayer.showPlayer(p);
									}
									return true;
								}
								p.sendMessage("§cYou aren't in vanish mode!");
								return true;
							}
							// Membership is checked first so a name is never added to the list
							// twice.
							if (args[0].equalsIgnoreCase("on"))	{
								List<String> vpl = cfg.getStringList("VanishedPlayers");
								if (vpl.contains(p.getName())) {
									p.sendMessage("§cYou are already in vanish mode!");
									return true;
								}
								p.sendMessage("§aYou are now in vanish mode!");
								vpl.add(p.getName());
								cfg.set("VanishedPlayers", vpl);
								saveConfig();
								int playerCount = Bukkit.getServer()
										.getOnlinePlayers().length;
								for (int i = 0; i < playerCount; i++) {
									Player[] onlinePlayers = Bukkit
											.getOnlinePlayers();
									Player onlinePlayer = onlinePlayers[i];
									if (!onlinePlayer.hasPermission("sv.see")) {
										onlinePlayer.hidePlayer(p);
									}
								}
								return true;
								}
								// Reached when args[0] is neither on nor off.
								p.sendMessage("§cInvalid usage! /vanish [on|off]");
							
							}
						}

					}

				else 
				{
					// The text comes from config; the default added in onEnable applies when the
					// file has no value of its own.
					String NoPermMsg = cfg.getString("Configuration.NoPermissionMsg");
					p.sendMessage(NoPermMsg);
				
			}
		} else {
			// Console and other senders that are not players only get a line on standard output.
			System.out.println("[SV] You aren't a player!");
		}
		}
		// Returns true on every path, so Bukkit never prints the command's usage text.
		return true;
	}
}
