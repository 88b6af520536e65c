/*
 * Keeps vanish in force across joins and blocks item pickup for vanished players, using the
 * "VanishedPlayers" name list that the command handler keeps in the plugin config. On a join, a
 * listed joiner is hidden from others, and listed online players are hidden from the joiner. Both
 * handlers read the list fresh for each event.
 */
package me.LandeMex.SuperVanish;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;

public class Events implements Listener {
	/**
	 * Looked up by name when the listener is built, so it has to be built after the plugin is
	 * loaded, as onEnable does.
	 */
	SuperVanish plugin = (SuperVanish) Bukkit.getPluginManager().getPlugin(
			"SuperVanish");
	FileConfiguration cfg = plugin.getConfig();

	@EventHandler
	public void Join(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		List<String> vpl = cfg.getStringList("VanishedPlayers");
		if (vpl.contains(p.getName())) {
			p.sendMessage("§aYou are still in vanish mode!");
			for (Player ap : Bukkit.getOnlinePlayers()) {
				if (!ap.hasPermission("sv.see")) {
					ap.hidePlayer(p);
				}
			}
		}
		for (int i = 0; i < vpl.size(); i++) {
			try {
				Player vanishedPlayer = Bukkit.getPlayerExact(vpl.get(i));
				// getPlayerExact gives null for a name that is not online, and the catch then skips
				// that name. Players with sv.see keep seeing everyone.
				if (vanishedPlayer.isOnline() && !p.hasPermission("sv.see")) {
					p.hidePlayer(vanishedPlayer);
				}
			} catch (Exception ex) {

			}
		}

	}

	@EventHandler
	public void onPickUp(PlayerPickupItemEvent e) {
		String p = e.getPlayer().getName();
		List<String> vpl = cfg.getStringList("VanishedPlayers");
		if (vpl.contains(p)) {
			// A missing key counts as true, so pickup stays blocked unless the option is set to
			// false.
			if (cfg.getBoolean("Configuration.DisablePickingUpItems", true)) {
				e.setCancelled(true);
			}
		}

		
	}
}
