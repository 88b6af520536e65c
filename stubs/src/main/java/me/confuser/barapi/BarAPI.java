// Stand-in for the BarAPI plugin: a boss bar text shown to a player is printed by the server.
package me.confuser.barapi;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class BarAPI extends JavaPlugin {

	public static void setMessage(Player player, String message, float percent) {
		Bukkit.getServer().print(player.getName() + " boss bar: " + message + " (" + percent + "%)");
	}
}
