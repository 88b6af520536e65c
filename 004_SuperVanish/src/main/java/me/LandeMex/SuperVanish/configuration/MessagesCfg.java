package me.LandeMex.SuperVanish.configuration;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The texts of messages.yml in the plugin's data folder, read when this object is created.
 */
public class MessagesCfg {

	File msgFile = new File(Bukkit.getPluginManager().getPlugin("SuperVanish").getDataFolder(), "messages.yml");
	FileConfiguration msgs = YamlConfiguration.loadConfiguration(msgFile);

	/**
	 * Every key that is read has a default, so a text missing from the file gives its default.
	 */
	public FileConfiguration getConfig() {
		msgs.addDefault("Messages.NoPermissionMessage", "&4Denied access! You are not allowed to do this.");
		msgs.addDefault("Messages.OnVanish", "&aYou are now invisible!");
		msgs.addDefault("Messages.OnUnvanish", "&aYou are no longer invisible!");
		msgs.addDefault("Messages.OnVanishWhileVanished", "&cYou are already invisible!");
		msgs.addDefault("Messages.OnUnvanishWhileUnvanished", "&cYou aren't vanished!");
		msgs.addDefault("Messages.InvalidUsageMessage", "&cInvalid usage! /sv [on|off]");
		msgs.addDefault("Messages.RememberMessage", "&aYou are still invisible!");
		msgs.addDefault("Messages.BossBarRememberMessage", "&aYou are still invisible!");
		msgs.addDefault("Messages.BossBarVanishMessage", "&aYou are invisible!");
		msgs.addDefault("Messages.TabName", "&7%p");
		msgs.addDefault("Messages.CustomName", "&f%d");
		msgs.options().copyDefaults(true);
		return msgs;
	}

	/**
	 * Writes the texts with every missing default; texts already edited stay.
	 */
	public void saveConfig() {
		try {
			getConfig().save(msgFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
