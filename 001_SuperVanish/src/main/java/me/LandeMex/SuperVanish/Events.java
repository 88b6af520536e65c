/*
 * Enforces vanish effects through Bukkit event handlers, all keyed on the list of player names
 * stored under VanishedPlayers in the plugin config. On join, a listed player stays hidden from
 * players without sv.see, and the joiner is kept from seeing listed players unless the joiner
 * holds sv.see. Join and quit messages of listed players are suppressed. Listed players take no
 * damage and, when enabled, cannot pick up items. The list is read from the config on every event
 * rather than kept in the listener.
 */
package me.LandeMex.SuperVanish;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class Events implements Listener {
	/**
	 * Looks the plugin up by name, so the listener must be created after the plugin is loaded; cfg
	 * is fetched once, when the listener is built.
	 */
	SuperVanish plugin = (SuperVanish) Bukkit.getPluginManager().getPlugin("SuperVanish");
	FileConfiguration cfg = plugin.getConfig();
	@EventHandler
	public void Join(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		List<String> vpl = cfg.getStringList("VanishedPlayers");
		// The flag defaults to true when the key is absent, so a listed player's join message is
		// dropped unless the option is explicitly false.
		if (cfg.getBoolean("Configuration.HideNormalJoinAndLeaveMessagesWhileVanished", true)) {
			if (vpl.contains(p.getName())) {
				e.setJoinMessage(null);
			}
		}
		// A listed joiner is hidden from every online player lacking sv.see, including players who
		// were already online.
		if (vpl.contains(p.getName())) {
			p.sendMessage("§aYou are still in vanish mode!");
			for (Player ap : Bukkit.getOnlinePlayers()) {
				if (!(ap.hasPermission("sv.see"))) {
					ap.hidePlayer(p);
				}
			}
		}
		// Hides every online vanished player from the joiner unless the joiner holds sv.see. Names
		// with no online player make getPlayerExact return null and are skipped by the empty catch.
		for (int i = 0; i < vpl.size(); i++) {
			try {
				Player vanishedPlayer = Bukkit.getPlayerExact(vpl.get(i));
				if (vanishedPlayer.isOnline()) {
					if (!(p.hasPermission("sv.see"))) {
						p.hidePlayer(vanishedPlayer);
					}
				}
			} catch (Exception e1) {
			}
		}
	}
	
	@EventHandler
	public void Leave(PlayerQuitEvent e) {
		List<String> vpl = cfg.getStringList("VanishedPlayers");
		Player p = e.getPlayer();
		if (cfg.getBoolean("Configuration.HideNormalJoinAndLeaveMessagesWhileVanished", true)) {
			if (vpl.contains(p.getName())) {
				e.setQuitMessage(null);
			}
		}
	}
	@EventHandler
	public void dmg(EntityDamageEvent e) {
		// Only players can be vanished; damage to other entities is left alone.
		if (!(e.getEntity() instanceof Player)) {
			return;
		}
		Player p = (Player) e.getEntity();
	    List<String> vpl = cfg.getStringList("VanishedPlayers");
		// Any damage to a listed player is cancelled, whatever its cause.
		if (vpl.contains(p.getName())) {
			e.setCancelled(true);
		}
	}
	@EventHandler
	public void onPickUp(PlayerPickupItemEvent e) {
		String p = e.getPlayer().getName();
	    List<String> vpl = cfg.getStringList("VanishedPlayers");
		if (vpl.contains(p)) {
			if(cfg.getBoolean("Configuration.DisablePickingUpItems", true) == true) {
				e.setCancelled(true);
			}
		}
	}
}
