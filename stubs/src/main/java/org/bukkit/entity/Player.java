// Stand-in for the Bukkit API: an online player, holding exactly the permissions given at join.
// Each change a plugin makes on the player is printed by the server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffectType;

public class Player extends Entity implements CommandSender {
	private final Server server;
	private final String name;
	private final Set<String> permissions;
	/** Names of the players that this player does not see. */
	private final Set<String> hidden = new HashSet<>();

	public Player(Server server, String name, Collection<String> permissions) {
		this.server = server;
		this.name = name;
		this.permissions = new HashSet<>(permissions);
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	/** The same on every join and every run, as an offline-mode server derives it from the name. */
	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	/** A player is never hidden from themselves. */
	public void hidePlayer(Player player) {
		if (player != this && hidden.add(player.getName())) {
			server.print(name + " no longer sees " + player.getName());
		}
	}

	public void showPlayer(Player player) {
		if (hidden.remove(player.getName())) {
			server.print(name + " sees " + player.getName());
		}
	}

	public boolean isOnline() {
		return server.players.get(name) == this;
	}

	public void setAllowFlight(boolean flight) {
		server.print(name + " allowed to fly: " + flight);
	}

	public void setPlayerListName(String listName) {
		server.print(name + " tab list name: " + listName);
	}

	public void removePotionEffect(PotionEffectType type) {
		server.print(name + " potion effect removed: " + type.getName());
	}
}
