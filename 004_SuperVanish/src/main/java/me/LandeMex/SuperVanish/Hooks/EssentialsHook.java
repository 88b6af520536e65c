package me.LandeMex.SuperVanish.Hooks;

import org.bukkit.Bukkit;

import com.earth2me.essentials.Essentials;

/**
 * Sets a player's hidden flag in the loaded Essentials plugin, so Essentials treats them as
 * vanished too.
 */
public class EssentialsHook {

	public void HideOrShow(String name, boolean hide) {
		Essentials ess = (Essentials) Bukkit.getPluginManager().getPlugin("Essentials");
		ess.getUser(name).setHidden(hide);
	}
}
