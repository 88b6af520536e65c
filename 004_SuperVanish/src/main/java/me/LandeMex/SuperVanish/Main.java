package me.LandeMex.SuperVanish;

import java.io.File;
import java.io.IOException;
import java.util.List;

import me.LandeMex.SuperVanish.configuration.MessagesCfg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Vanished players are kept by UUID under InvisiblePlayers in the player data file pd; texts live
 * in messages.yml (MessagesCfg), and PlayerControl handles the events.
 */
public class Main extends JavaPlugin {

	public File pdFile;
	public FileConfiguration pd;
	/**
	 * Members of this team see their invisible team-mates.
	 */
	public Team ghostTeam;

	@Override
	public void onEnable() {
		System.out.println("[SV] Plugin enabled!");
		FileConfiguration cfg = getConfig();
		cfg.addDefault("Configuration.Messages.HideNormalJoinAndLeaveMessagesWhileInvisible", true);
		cfg.addDefault("Configuration.Messages.RememberInvisiblePlayersOnJoin", true);
		cfg.addDefault("Configuration.Messages.UseBarAPI", true);
		cfg.addDefault("Configuration.Players.PlayerHideMethod", 1);
		cfg.addDefault("Configuration.Players.HideDelay", false);
		cfg.addDefault("Configuration.Players.EnableSeePermission", true);
		cfg.addDefault("Configuration.Players.EnableGhostPlayers", true);
		cfg.addDefault("Configuration.Players.DisableHungerForInvisiblePlayers", true);
		cfg.addDefault("Configuration.Players.DisablePressurePlatesForInvisiblePlayers", true);
		cfg.addDefault("Configuration.Players.DisableItemPickUp", true);
		cfg.addDefault("Configuration.Tablist.ChangeTabNames", true);
		cfg.addDefault("Configuration.Tablist.RestoreDisplaynameOnReappear", true);
		cfg.addDefault("Configuration.Tablist.RestorePlayernameOnReappear", true);
		cfg.addDefault("Configuration.Tablist.RestoreCustomNameOnReappear", true);
		// Missing keys are written with their defaults and values already in the file stay.
		cfg.options().copyDefaults(true);
		saveConfig();
		new MessagesCfg().saveConfig();

		pdFile = new File(getDataFolder(), "playerdata.yml");
		pd = YamlConfiguration.loadConfiguration(pdFile);

		Scoreboard board = getServer().getScoreboardManager().getMainScoreboard();
		ghostTeam = board.getTeam("SuperVanishGhosts");
		if (ghostTeam == null) {
			ghostTeam = board.registerNewTeam("SuperVanishGhosts");
		}
		ghostTeam.setCanSeeFriendlyInvisibles(true);

		// PlayerControl looks this plugin up by name and keeps pd, so it is created last.
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(new PlayerControl(), this);
	}

	@Override
	public void onDisable() {
		System.out.println("[SV] Plugin disabled!");
	}

	/**
	 * %p becomes the name, %d the display name, and & the sign that starts a colour code.
	 */
	public String convertString(String msg, Player p) {
		msg = msg.replaceAll("%p", "" + p.getName());
		msg = msg.replace("%d", "" + p.getDisplayName());
		msg = msg.replaceAll("&", "§");
		return msg;
	}

	public void spd() {
		try {
			pd.save(pdFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args) {
		if (cmd.getName().equalsIgnoreCase("sv")) {
			if (sender instanceof Player) {
				Player p = (Player) sender;
				FileConfiguration config = getConfig();
				FileConfiguration messages = new MessagesCfg().getConfig();
				if (!p.hasPermission("sv.use")) {
					p.sendMessage(convertString(messages.getString("Messages.NoPermissionMessage"), p));
					return true;
				}
				List<String> vpl = pd.getStringList("InvisiblePlayers");
				boolean vanished = vpl.contains(p.getUniqueId().toString());
				// Without arguments the command toggles; on and off refuse when nothing would change.
				if (args.length == 0 || args[0].equalsIgnoreCase(vanished ? "off" : "on")) {
					if (vanished) {
						vpl.remove(p.getUniqueId().toString());
					} else {
						vpl.add(p.getUniqueId().toString());
					}
					pd.set("InvisiblePlayers", vpl);
					spd();
					p.sendMessage(convertString(messages.getString(vanished ? "Messages.OnUnvanish" : "Messages.OnVanish"), p));
					// Hidden as PlayerControl hides at join; shown to every online player again.
					for (Player ap : getServer().getOnlinePlayers()) {
						if (vanished) {
							ap.showPlayer(p);
						} else if (config.getInt("Configuration.Players.PlayerHideMethod") == 1
								&& (!ap.hasPermission("sv.see") || !config.getBoolean("Configuration.Players.EnableSeePermission"))) {
							ap.hidePlayer(p);
						}
					}
				} else if (args[0].equalsIgnoreCase("on")) {
					p.sendMessage(convertString(messages.getString("Messages.OnVanishWhileVanished"), p));
				} else if (args[0].equalsIgnoreCase("off")) {
					p.sendMessage(convertString(messages.getString("Messages.OnUnvanishWhileUnvanished"), p));
				} else {
					p.sendMessage(convertString(messages.getString("Messages.InvalidUsageMessage"), p));
				}
			} else {
				System.out.println("[SV] You aren't a player!");
			}
		}
		return true;
	}
}
