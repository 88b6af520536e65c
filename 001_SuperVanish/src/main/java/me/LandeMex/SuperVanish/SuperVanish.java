/*
 * Sets up the plugin and handles the vanish command. onEnable registers the event listener and
 * then writes default settings into the config file. Each vanish or unvanish runs the same steps:
 * tell the player, optionally hide or show them on dynmap through a console command, optionally
 * broadcast a configured message, update the VanishedPlayers name list and save the config, then
 * hide the player from online players lacking sv.see or show them to everyone. Saving the list is
 * what lets the join handler restore vanish after the player rejoins.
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
		PluginManager pm = this.getServer().getPluginManager();
		// The listener is built here, after the plugin is loaded, because its field initializer
		// looks this plugin up by name.
		Events events = new Events();
		pm.registerEvents(events, this);
		getConfig().options().header("You can use color codes with the '&' character and you can get the player's name with %p.");
		getConfig().addDefault("Configuration.NoPermissionMsg", "&4Denied access! You are not allowed to do this.");
		getConfig().addDefault("Configuration.DisablePickingUpItems", true);
		getConfig().addDefault("Configuration.BroadcastMessageOnVanish", true);
		getConfig().addDefault("Configuration.VanishMessage", "&e%p left the game.");
		getConfig().addDefault("Configuration.BroadcastMessageOnUnvanish", true);
		getConfig().addDefault("Configuration.UnvanishMessage", "&e%p joined the game.");
		getConfig().addDefault("Configuration.HideNormalJoinAndLeaveMessagesWhileVanished", true);
		getConfig().addDefault("Configuration.UsingDynmap", false);
		// copyDefaults adds any missing keys to the loaded config and saveConfig writes them out,
		// so a fresh install gets a full config file while keys already set keep their values.
		getConfig().options().copyDefaults(true);
		saveConfig();
	}
	public void onDisable() {
		System.out.println("[SV] Plugin disabled!");
	}
	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args) {
		FileConfiguration cfg = this.getConfig();
		// All four command names share one handler, and every path ends in return true, so Bukkit
		// never prints the command's usage text.
		if ((cmd.getName().equalsIgnoreCase("v")) || (cmd.getName().equalsIgnoreCase("vanish")) || (cmd.getName().equalsIgnoreCase("sv")) || (cmd.getName().equalsIgnoreCase("supervanish"))){
			if (sender instanceof Player) {
				Player p = (Player) sender;
				if (p.hasPermission("sv.use")) {
					// With no arguments the command toggles: a listed player is unvanished and
					// returns early, anyone else falls through to vanishing.
					if (args.length == 0) {
					    List<String> vpl = cfg.getStringList("VanishedPlayers");
						if (vpl.contains(p.getName())) {
							p.sendMessage("§aYou are no longer in vanish mode!");
							// getBoolean is called without a fallback here, so dynmap is only
							// touched when UsingDynmap is set to true.
							if (cfg.getBoolean("Configuration.UsingDynmap") == true) {
								Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "dynmap show " + p.getName());
							}
							if (cfg.getBoolean("Configuration.BroadcastMessageOnUnvanish", true) == true) {
								try {
									// Both replacements use regex replaceAll: '&' becomes the
									// section sign for color codes, then %p becomes the name, e.g.
									// '&e%p joined the game.' for Steve gives '§eSteve joined the
									// game.'. If the message key is missing, getString gives null,
									// and the resulting exception is caught and logged as an error
									// instead of a broadcast.
									String msg1 = cfg.getString("Configuration.UnvanishMessage");
									msg1 = msg1.replaceAll("&", "§");
									String msg = msg1.replaceAll("%p", p.getName() + "");
									Bukkit.broadcastMessage(msg);
								} catch(Exception e) {
									System.out.println("[SV] Error!");
								}
							}
							// Removing the name and saving means the join handler stops re-hiding
							// this player on later joins.
							vpl.remove(p.getName());
							cfg.set("VanishedPlayers", vpl);
							this.saveConfig();
							int pl = Bukkit.getServer().getOnlinePlayers().length;
							for(int i = 0; i < pl; i++){
								Player[] ap = Bukkit.getOnlinePlayers();
								Player ap2 = ap[i];
								ap2.showPlayer(p);
							}
							return true;
						}
						p.sendMessage("§aYou are now in vanish mode!");
						if (cfg.getBoolean("Configuration.UsingDynmap") == true) {
							Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "dynmap hide " + p.getName());
						}
						if (cfg.getBoolean("Configuration.BroadcastMessageOnVanish", true) == true) {
							try {
								String msg1 = cfg.getString("Configuration.VanishMessage");
								msg1 = msg1.replaceAll("&", "§");
								String msg = msg1.replaceAll("%p", p.getName() + "");
								Bukkit.broadcastMessage(msg);
							} catch(Exception e) {
								System.out.println("[SV] Error!");
							}
						}
						vpl.add(p.getName());
						cfg.set("VanishedPlayers", vpl);
						this.saveConfig();
						int pl = Bukkit.getServer().getOnlinePlayers().length;
						for(int i = 0; i < pl; i++){
							Player[] ap = Bukkit.getOnlinePlayers();
							Player ap2 = ap[i];
							// Players with sv.see are skipped, so they keep seeing the vanished
							// player.
							if (!(ap2.hasPermission("sv.see"))) {
								ap2.hidePlayer(p);
							}
						}
						return true;
					} else
					{
						if(args.length >= 1)
						{
							// Only the first argument is read; any further arguments are ignored.
							if(args[0].equalsIgnoreCase("off"))
							{
							    // Unlike the toggle, off and on check the current state first and
							    // reply with an error instead of repeating the action.
							    List<String> vpl = cfg.getStringList("VanishedPlayers");
								if (vpl.contains(p.getName())) {
									p.sendMessage("§aYou are no longer in vanish mode!");
								}	else {
									p.sendMessage("§cYou aren't in vanish mode!");
									return true;
								}
								if (cfg.getBoolean("Configuration.UsingDynmap") == true) {
									Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "dynmap show " + p.getName());
								}
								if (cfg.getBoolean("Configuration.BroadcastMessageOnUnvanish", true) == true) {
									try {
										String msg1 = cfg.getString("Configuration.UnvanishMessage");
										msg1 = msg1.replaceAll("&", "§");
										String msg = msg1.replaceAll("%p", p.getName() + "");
										Bukkit.broadcastMessage(msg);
									} catch(Exception e) {
										System.out.println("[SV] Error!");
									}
								}	
								vpl.remove(p.getName());
								cfg.set("VanishedPlayers", vpl);
								this.saveConfig();
								int pl = Bukkit.getServer().getOnlinePlayers().length;
								for(int i = 0; i < pl; i++){
									Player[] ap = Bukkit.getOnlinePlayers();
									Player ap2 = ap[i];
									ap2.showPlayer(p);
								}
								return true;
							}	else
							if(args[0].equalsIgnoreCase("on"))
							{			      
							    List<String> vpl = cfg.getStringList("VanishedPlayers");
								if (vpl.contains(p.getName())) {
									p.sendMessage("§cYou are already in vanish mode!");
									return true;
								}
								p.sendMessage("§aYou are now in vanish mode!");
								if (cfg.getBoolean("Configuration.UsingDynmap") == true) {
									Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "dynmap hide " + p.getName());
								}
								if (cfg.getBoolean("Configuration.BroadcastMessageOnVanish", true) == true) {
									try {
										String msg1 = cfg.getString("Configuration.VanishMessage");
										msg1 = msg1.replaceAll("&", "§");
										String msg = msg1.replaceAll("%p", p.getName() + "");
										Bukkit.broadcastMessage(msg);
									} catch(Exception e) {
										System.out.println("[SV] Error!");
									}
								}
								vpl.add(p.getName());
								cfg.set("VanishedPlayers", vpl);
								this.saveConfig();
								int pl = Bukkit.getServer().getOnlinePlayers().length;
								for(int i = 0; i < pl; i++){
									Player[] ap = Bukkit.getOnlinePlayers();
									Player ap2 = ap[i];
									if (!(ap2.hasPermission("sv.see"))) {
										ap2.hidePlayer(p);
									}
								}
								return true;
							} else {
								// Any other first argument only prints usage; nothing changes and
								// the method still returns true.
								p.sendMessage("§cInvalid usage! /vanish [on|off]");
							}
						}
					}
				} else {
				    // Shown to players lacking sv.use; here %p is replaced before '&' is turned
				    // into the color sign.
				    String NoPermMsg = cfg.getString("Configuration.NoPermissionMsg");
				    NoPermMsg = NoPermMsg.replaceAll("%p", p.getName() + "");
				    NoPermMsg = NoPermMsg.replaceAll("&", "§");

				    p.sendMessage(NoPermMsg);	
				    }} else {
					// Console and other non-player senders can't vanish; the notice goes to
					// standard output, not back to the sender.
					System.out.println("[SV] You aren't a player!");
				}
			}
		return true;}}
