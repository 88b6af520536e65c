/*
 * Enforces vanish state for players whose names are in the VanishedPlayers list of the plugin's
 * getConfig(), the list that SuperVanish's /sv command edits. Each handler rereads that list on
 * every event, so a change saved by the command takes effect without touching the listener.
 * Joining and quitting hide the default messages, and a join re-applies hiding in both directions
 * for viewers without sv.see. Damage, mob targeting and item pickup are cancelled for listed
 * players.
 */
package me.LandeMex.SuperVanish;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class Events implements Listener {
	/**
	 * Resolved once at construction through the plugin manager; the name must match the plugin's
	 * registered name or this is null and the next initializer fails.
	 */
	SuperVanish plugin = (SuperVanish) Bukkit.getPluginManager().getPlugin(
			"SuperVanish");
	/**
	 * The plugin's shared getConfig() object, the same one onCommand edits, so reads here see
	 * vanish-list changes; it is not SuperVanish's separate cfg field.
	 */
	FileConfiguration cfg = plugin.getConfig();

	@EventHandler
	public void Join(PlayerJoinEvent e) {
		// Join event
		Player p = e.getPlayer();

		List<String> vpl = cfg.getStringList("VanishedPlayers");

		// The default true means a config without this key still hides the message.
		if (cfg.getBoolean(
				"Configuration.HideNormalJoinAndLeaveMessagesWhileVanished",
				true)) {
			if (vpl.contains(p.getName())) {
				e.setJoinMessage(null);
			}
		}

		if (vpl.contains(p.getName())) {
			// The reminder fills %d with the display name, %p with the name, and turns & into the
			// colour prefix.
			if (cfg.getBoolean("Configuration.RememberVanishedPlayersOnJoin")) {
				String remembermsg = plugin.msgs
						.getString("Messages.RememberMessage");
				remembermsg = remembermsg.replace("%d", "" + p.getDisplayName());
				remembermsg = remembermsg.replaceAll("%p", "" + p.getName());
				remembermsg = remembermsg.replaceAll("&", "§");
				p.sendMessage(remembermsg);
			}
			// Hides the joining vanished player from every online viewer lacking sv.see.
			for (Player ap : Bukkit.getOnlinePlayers()) {
				if (!(ap.hasPermission("sv.see"))) {
					ap.hidePlayer(p);
				}
			}
		}

		// Every online vanished player is hidden from the newcomer unless the newcomer holds
		// sv.see. Bukkit.getPlayerExact gives null for names not online, and the resulting exception is
		// swallowed so the loop moves on.
		for (int i = 0; i < vpl.size(); i++) {
			try {
				Player vanishedPlayer = Bukkit.getPlayerExact(vpl.get(i));
				if (vanishedPlayer.isOnline()) {
					if (!(p.hasPermission("sv.see"))) {
						p.hidePlayer(vanishedPlayer);
					}
				}
			} catch (Exception ex) {
			}
		}

	}

	@EventHandler
	public void Leave(PlayerQuitEvent e) {
		List<String> vpl = cfg.getStringList("VanishedPlayers");
		Player p = e.getPlayer();

		if (cfg.getBoolean(
				"Configuration.HideNormalJoinAndLeaveMessagesWhileVanished",
				true)) {
			if (vpl.contains(p.getName())) {
				e.setQuitMessage(null);
			}
		}
	}

	@EventHandler
	public void dmg(EntityDamageEvent e) {
		// Damage event
		if (!(e.getEntity() instanceof Player)) {
			return;
		}
		Player p = (Player) e.getEntity();
		List<String> vpl = cfg.getStringList("VanishedPlayers");

		// Every damage cause is cancelled, not only attacks by players.
		if (vpl.contains(p.getName())) {
			e.setCancelled(true);
		}
	}

	@EventHandler
	public void target(EntityTargetEvent e) {
		// Target event
		if (!(e.getTarget() instanceof Player)) {
			return;
		}
		Player p = (Player) e.getTarget();
		List<String> vpl = cfg.getStringList("VanishedPlayers");

		// Stops mobs from choosing a vanished player as their target.
		if (vpl.contains(p.getName())) {
			e.setCancelled(true);
		}
	}
	@EventHandler
	public void onPickUp(PlayerPickupItemEvent e) {
	  Player p = e.getPlayer();
	
	  List<String> vpl = cfg.getStringList("VanishedPlayers");
	  if (vpl.contains(p.getName())) {
	    // Pickup is blocked unless the option is explicitly set to false.
	    if (cfg.getBoolean("Configuration.DisablePickingUpItems", true)) {
	      e.setCancelled(true);
	    }
	  }
	}
}
