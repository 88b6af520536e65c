// Stand-in for a Bukkit server: holds the online players, the plugins and the scheduler, routes
// commands, and prints every change that a plugin makes on it.
package org.bukkit;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
	/** Online players by name, in the order they joined. */
	public final Map<String, Player> players = new LinkedHashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ScoreboardManager scoreboardManager = new ScoreboardManager();
	private final ConsoleCommandSender console = new ConsoleCommandSender();

	public void print(String line) {
		System.out.println(line);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ScoreboardManager getScoreboardManager() {
		return scoreboardManager;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	public Player getPlayerExact(String name) {
		for (Player p : players.values()) {
			if (p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}

	public void broadcastMessage(String message) {
		print("[Broadcast] " + message);
	}

	public String getVersion() {
		return "stand-in";
	}

	/** Routes the command to the plugin whose plugin.yml declares it. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		if (sender == console) {
			print("Console runs: /" + commandLine);
		}
		String[] words = commandLine.trim().split(" +");
		for (Plugin plugin : pluginManager.getPlugins()) {
			String name = plugin.getDescription().getCommandName(words[0]);
			if (name != null) {
				return plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
			}
		}
		print("Unknown command");
		return false;
	}
}
