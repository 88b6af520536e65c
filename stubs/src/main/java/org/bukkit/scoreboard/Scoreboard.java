// Stand-in for the Bukkit API: teams by name.
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
	private final Map<String, Team> teams = new HashMap<>();

	public Team getTeam(String name) {
		return teams.get(name);
	}

	/**
	 * A null name registers a team here, where Bukkit throws IllegalArgumentException.
	 */
	public Team registerNewTeam(String name) {
		if (teams.containsKey(name)) {
			throw new IllegalArgumentException("Team " + name + " already exists");
		}
		teams.put(name, new Team(name));
		return teams.get(name);
	}
}
