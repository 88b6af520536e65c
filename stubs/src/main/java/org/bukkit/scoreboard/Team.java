// Stand-in for the Bukkit API: a scoreboard team; a player added to it is printed.
package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Stores member names; unlike Bukkit, adding a new player prints a line.
 */
public class Team {
	private final String name;
	private final Set<String> players = new HashSet<>();
	private boolean canSeeFriendlyInvisibles;

	Team(String name) {
		this.name = name;
	}

	public boolean hasPlayer(Player player) {
		return players.contains(player.getName());
	}

	public void addPlayer(Player player) {
		if (players.add(player.getName())) {
			Bukkit.getServer().print(player.getName() + " added to team " + name + " (sees invisible team-mates: " + canSeeFriendlyInvisibles + ")");
		}
	}

	public void setCanSeeFriendlyInvisibles(boolean enabled) {
		canSeeFriendlyInvisibles = enabled;
	}
}
