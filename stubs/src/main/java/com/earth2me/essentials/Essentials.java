// Stand-in for the Essentials plugin: only its users and their hidden flag.
package com.earth2me.essentials;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class Essentials extends JavaPlugin {
	private final Map<String, User> users = new HashMap<>();

	public User getUser(String name) {
		return users.computeIfAbsent(name, n -> new User(getServer(), n));
	}
}
