/*
 * Main plugin class. It loads messages.yml into msgs and config.yml into the cfg field, fills in
 * and saves defaults on enable, then registers the Events listener. /sv toggles vanish by adding
 * or removing the player's name in the VanishedPlayers list of getConfig(), saving it, and hiding
 * or showing the player to online players. Depending on settings it also enables flight,
 * broadcasts the configured vanish or unvanish message, and runs dynmap hide/show commands. /login
 * and /logout only broadcast those messages. /sv reload rereads both files through rlmsgs and
 * rlcfg.
 */
package me.LandeMex.SuperVanish;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class SuperVanish extends JavaPlugin {

	@Override
	public void onEnable() {
		boolean changed = false;
		// Each of these keys is deleted from config.yml when present, since setting a path to null
		// removes it; changed only decides whether the update line is logged.
		if (cfg.get("Configuration.VanishMessage") != null) {
			cfg.set("Configuration.VanishMessage", null);
			changed = true;
		}
		if (cfg.get("Configuration.UnvanishMessage") != null) {
			cfg.set("Configuration.UnvanishMessage", null);
			changed = true;
		}
		if (cfg.get("Configuration.NoPermissionMsg") != null) {
			cfg.set("Configuration.NoPermissionMsg", null);
			changed = true;
		}
		if (cfg.get("Configuration.EnabeFlyForVanishedPlayers") != null) {
			cfg.set("Configuration.EnabeFlyForVanishedPlayers", null);
			changed = true;
		}

		if (changed == true) {
			System.out
					.println("[SV] Successfully updated the configuration!");
		}
		System.out.println("[SV] Plugin enabled!");
		
		// Header and defaults go on the cfg field, which saveCfg writes below.
		cfg
				.options()
				.header("You can use color codes with the '&' character and you can get the player's name with %p.");

		cfg.addDefault("Configuration.DisablePickingUpItems", true);
		cfg.addDefault("Configuration.BroadcastMessageOnVanish", true);
		cfg.addDefault("Configuration.BroadcastMessageOnUnvanish", true);
		cfg.addDefault(
				"Configuration.HideNormalJoinAndLeaveMessagesWhileVanished",
				true);
		cfg.addDefault("Configuration.RememberVanishedPlayersOnJoin", true);
		cfg.addDefault("Configuration.EnableFlyForVanishedPlayers", true);
		// With copyDefaults on, saving writes every missing default key while values already in
		// the file are kept.
		cfg.options().copyDefaults(true);
		
		// Adding the default messages, simple
		defaultMsgs();

		// Save all configurations
		saveMsgs();
		saveCfg();

		PluginManager pm = getServer().getPluginManager();
		// Events looks the plugin up by name and loads getConfig() in its field initializers, so it
		// is created here, once saveCfg has written the defaults into config.yml.
		pm.registerEvents(new Events(), this);
	}

	@Override
	public void onDisable() {
		System.out.println("[SV] Plugin disabled!");
	}

	/**
	 * Field initializers run at construction, before onEnable, so msgs and cfg already hold the
	 * file contents, or an empty configuration if the file is absent. These relative paths resolve
	 * against the server's working directory, not getDataFolder().
	 */
	public File msgFile = new File("plugins/SuperVanish/messages.yml");
	public YamlConfiguration msgs = YamlConfiguration
			.loadConfiguration(msgFile);

	public File cfgFile = new File("plugins/SuperVanish/config.yml");
	public YamlConfiguration cfg = YamlConfiguration.loadConfiguration(cfgFile);

	// Simple methods to save the configuration files
	public void saveMsgs() {
		// An IOException is only printed, so callers continue as if the save worked.
		try {
			msgs.save(msgFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveCfg() {
		try {
			cfg.save(cfgFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean onCommand(CommandSender sender, Command cmd,
			String cmdLabel, String[] args) {

		// This local shadows the cfg field, so from here on cfg means getConfig(): the object
		// holding VanishedPlayers and shared with Events.
		FileConfiguration cfg = getConfig();

		 if (cmd.getName().equalsIgnoreCase("sv")) { 
		  //Unvanish/vanish player (all online players are refreshed to disable/enable client-side rendering)
		  if ((sender instanceof Player)) { 
		   Player p = (Player) sender; 
		   // All four personal replies are built up front, whichever branch runs. Each substitutes
		   // %p with the name and %d with the display name and turns & into §. For example, "&a%p
		   // hid" for Steve becomes "§aSteve hid".
		   String onUnvanish = msgs.getString("Messages.OnUnvanish");
		   
		   String onVanish = msgs.getString("Messages.OnVanish");
		   
		   String onVanishWhileVanished = msgs.getString("Messages.OnVanishWhileVanished");
		   
		   String onUnvanishWhileUnvanished = msgs.getString("Messages.OnUnvanishWhileUnvanished");
		   
		   onUnvanish = onUnvanish.replaceAll("%p", "" + p.getName());
		   onUnvanish = onUnvanish.replace("%d", "" + p.getDisplayName());
		   onUnvanish = onUnvanish.replaceAll("&", "§");
		   
		   onVanish = onVanish.replaceAll("%p", "" + p.getName());
		   onVanish = onVanish.replace("%d", "" + p.getDisplayName());
		   onVanish = onVanish.replaceAll("&", "§");
		   
		   onVanishWhileVanished = onVanishWhileVanished.replaceAll("&", "§");
		   onVanishWhileVanished = onVanishWhileVanished.replaceAll("%p", "" + p.getName());
		   onVanishWhileVanished = onVanishWhileVanished.replace("%d", "" + p.getDisplayName());
		   
		   onUnvanishWhileUnvanished = onUnvanishWhileUnvanished.replaceAll("%p", "" + p.getName());
		   onUnvanishWhileUnvanished = onUnvanishWhileUnvanished.replace("%d", "" + p.getDisplayName());
		   onUnvanishWhileUnvanished = onUnvanishWhileUnvanished.replaceAll("&", "§");
		   
		   // /sv with no arguments toggles: a listed player is unvanished, anyone else is
		   // vanished.
		   if (args.length == 0) { 
		    //If sv without arguments is triggered 
		    if (p.hasPermission("sv.use")) { 
		     //If player has permission to use SuperVanish 
		     List<String> vpl = cfg.getStringList("VanishedPlayers"); 
		     if (vpl.contains(p.getName())) { 
		      p.sendMessage(onUnvanish);
		    
		      // The dynmap command only runs when a plugin named dynmap is loaded, and it is
		      // issued as the console.
		      if (getServer().getPluginManager().getPlugin("dynmap") != null) { 
		       Bukkit.getServer().dispatchCommand(
		         Bukkit.getConsoleSender(), 
		         "dynmap show " + p.getName() + "");
		      } 
		      //Configuration dependent
		      if (cfg.getBoolean("Configuration.BroadcastMessageOnUnvanish", true)) {
		       //If broadcast messages are enabled 
		       try { 
		        //Reading the messages file
		        String msg1 = msgs.getString("Messages.UnvanishMessage"); 
		        msg1 = msg1.replace("%d", "" + p.getDisplayName());
		        msg1 = msg1.replaceAll("%p", "" + p.getName());
		        msg1 = msg1.replaceAll("&", "§"); 
		        Bukkit.broadcastMessage(msg1); 
		       } catch (Exception e) { 
		        System.out.println("[SV] Error!");
		       } 
		      } 
		      // The name is removed and the list stored back and saved before visibility changes,
		      // so Events sees the player as unlisted from now on.
		      vpl.remove(p.getName()); 
		      cfg.set("VanishedPlayers", vpl); 
		      saveConfig(); 
		      // The online count is read once and the array refetched each pass. p is shown to
		      // every online player regardless of sv.see, undoing hides from vanish or join.
		      int pl = Bukkit.getServer().getOnlinePlayers().length; 
		      for (int i = 0; i < pl; i++) { 
		       Player[] ap = Bukkit.getOnlinePlayers(); 
		       Player ap2 = ap[i]; 
		       ap2.showPlayer(p);
		      } 
		     } else { 
		      p.sendMessage(onVanish);
		    
		      // Flight is only granted when the option is true.
		      if (cfg.getBoolean("Configuration.EnableFlyForVanishedPlayers")) { 
		       //If FlyForVanishedPlayers is enabled 
		       p.setAllowFlight(true);
		      } 
		      if (getServer().getPluginManager().getPlugin("dynmap") !=null){ 
		    	  Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), "dynmap hide " +p.getName() +""); 
		      } 
		      if (cfg.getBoolean("Configuration.BroadcastMessageOnVanish", true)) { 
		       //If Broadcast messages are enabled 
		       try { 
		        String msg1 = msgs.getString("Messages.VanishMessage"); 
		        msg1 = msg1.replace("%d", "" + p.getDisplayName());
		        msg1 = msg1.replaceAll("%p", "" + p.getName());
		        msg1 = msg1.replaceAll("&", "§"); 
		        Bukkit.broadcastMessage(msg1); 
		       } catch (Exception e) { 
		        System.out.println("[SV] Error!");
		       } 
		      } 
		      // The name cannot be added twice, because this branch only runs when it is not
		      // already in the list.
		      vpl.add(p.getName());
		      
		      cfg.set("VanishedPlayers", vpl);
		   
		      this.saveConfig();
		     
		      int pl = Bukkit.getServer().getOnlinePlayers().length;
		     
		      for (int i = 0; i < pl; i++) {
		       Player[] ap = Bukkit.getOnlinePlayers();
		      
		       Player ap2 = ap[i];
		      
		       // Viewers with sv.see keep seeing the vanished player; everyone else, including
		       // anyone joining later through Events, has them hidden.
		       if (!(ap2.hasPermission("sv.see"))) { 
		        //Doesn't the player have permission to see vanished players? 
		        ap2.hidePlayer(p); 
		       } 
		      } 
		     } 
		    } else {
		    	String NoPermMsg = msgs.getString("Messages.NoPermissionMessage");
		    	NoPermMsg = NoPermMsg.replaceAll("%p", "" + p.getName());
		    	NoPermMsg = NoPermMsg.replace("%d", "" + p.getDisplayName());
			    NoPermMsg = NoPermMsg.replaceAll("&", "§");
			    p.sendMessage(NoPermMsg);
		    } 
		   } else if (args.length >= 1) { 
		    //If at least one argument is given 
		    if (args[0].equalsIgnoreCase("off")) { 
		     //When sv off is triggered 
		     if (p.hasPermission("sv.use")) { 
		      List<String> vpl = cfg.getStringList("VanishedPlayers"); 
		      if (vpl.contains(p.getName())) {
		    	  p.sendMessage(onUnvanish);
		       
		       if (getServer().getPluginManager().getPlugin("dynmap") != null) { 
		        Bukkit.getServer().dispatchCommand(
		          Bukkit.getConsoleSender(), 
		          "dynmap show " + p.getName() + ""); 
		       } 
		       if (cfg.getBoolean(
		         "Configuration.BroadcastMessageOnUnvanish", true)) {
		        try { 
		         String msg1 = msgs.getString("Messages.UnvanishMessage");
		         msg1 = msg1.replace("%d", "" + p.getDisplayName());
		         msg1 = msg1.replaceAll("%p", "" + p.getName()); 
		         msg1 = msg1.replaceAll("&", "§");
		         Bukkit.broadcastMessage(msg1); 
		        } catch (Exception e) { 
		         System.out.println("[SV] Error!"); 
		        } 
		       } 
		       vpl.remove(p.getName()); 
		       cfg.set("VanishedPlayers", vpl); 
		       saveConfig(); 
		       int pl = Bukkit.getServer().getOnlinePlayers().length;
		       for (int i = 0; i < pl; i++) {
		        Player[] ap = Bukkit.getOnlinePlayers(); 
		        Player ap2 = ap[i]; 
		        ap2.showPlayer(p); 
		       } 
		      } else {
		    	  p.sendMessage(onUnvanishWhileUnvanished);
		    	  
		      } 
		     } else { 
		      //Player does not have permission (SuperVanish) 
		    	String NoPermMsg = msgs.getString("Messages.NoPermissionMessage");
		    	NoPermMsg = NoPermMsg.replaceAll("%p", "" + p.getName());
		    	NoPermMsg = NoPermMsg.replace("%d", "" + p.getDisplayName());
			    NoPermMsg = NoPermMsg.replaceAll("&", "§");
			    p.sendMessage(NoPermMsg);
		       
		    } 
		    } else if (args[0].equalsIgnoreCase("on")) { 
		     //When sv on is triggered 
		     if (p.hasPermission("sv.use")) { 
		      List<String> vpl = cfg.getStringList("VanishedPlayers"); 
		      if (vpl.contains(p.getName())) {
		    	  p.sendMessage(onVanishWhileVanished);
		       
		      } else {
		    	  p.sendMessage(onVanish);
		       
		       if (cfg.getBoolean("Configuration.EnableFlyForVanishedPlayers")) { 
		        p.setAllowFlight(true); 
		       } 
		       if (getServer().getPluginManager().getPlugin("dynmap") != null) {
		        Bukkit.getServer().dispatchCommand(
		          Bukkit.getConsoleSender(),
		          "dynmap hide " + p.getName() + "");
		       } 
		       if (cfg.getBoolean("Configuration.BroadcastMessageOnVanish", true)) {
		        try { 
		         String msg1 = msgs.getString("Messages.VanishMessage"); 
		         msg1 = msg1.replace("%d", "" + p.getDisplayName());
		         msg1 = msg1.replaceAll("%p", "" + p.getName()); 
		         msg1 = msg1.replaceAll("&", "§");
		         Bukkit.broadcastMessage(msg1);
		        } catch (Exception e) { 
		         System.out.println("[SV] Error!");
		        } 
		       } 
		       vpl.add(p.getName()); 
		       cfg.set("VanishedPlayers", vpl); 
		       saveConfig(); 
		       int pl = Bukkit.getServer().getOnlinePlayers().length; 
		       for (int i = 0; i < pl; i++) { 
		        Player[] ap = Bukkit.getOnlinePlayers(); 
		        Player ap2 = ap[i]; 
		        if (!(ap2.hasPermission("sv.see"))) { 
		         ap2.hidePlayer(p); 
		        } 
		       } 
		      } 
		     } else { 
		      //Player does not have permission (sv) 
		      String NoPermMsg = msgs.getString("Messages.NoPermissionMessage");
		      NoPermMsg = NoPermMsg.replaceAll("%p", "" + p.getName());
		      NoPermMsg = NoPermMsg.replace("%d", "" +p.getDisplayName());
		      NoPermMsg = NoPermMsg.replaceAll("&", "§");
		      p.sendMessage(NoPermMsg);
		    } 
		    } else if (args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("rl")) { 
		     //If reload is triggered 
		     if (p.hasPermission("sv.reload")) { 
		      //Reloading the files if the reload try crashes, it will be canceled 
		      try { 
		       // rlmsgs must run before rlcfg. rlmsgs ends by rebuilding and saving the cfg field,
		       // and rlcfg ends by adding message defaults to the msgs that rlmsgs just loaded and
		       // saving them. Load failures inside their own try blocks are caught and logged
		       // there, so only exceptions escaping them reach the handlers below.
		       rlmsgs(); 
		       rlcfg(); 
		      } catch (Exception e) { 
		       p.sendMessage("§c[Exception] Couldn't reload the config, please restart your server.");
		       return true; 
		      } catch (Error e) { 
		       p.sendMessage("§c[Error] Couldn't reload the config, please restart your server.");
		       return true; 
		      } 
		      //Everything should be completed
		      p.sendMessage("§aSuccessfully reloaded the configuration!");
		   
		     } else { 
		      //Player does not have permission (rl)
		      String NoPermMsg = msgs.getString("Messages.NoPermissionMessage");
		      NoPermMsg = NoPermMsg.replace("%d", "" +p.getDisplayName());
		      NoPermMsg = NoPermMsg.replaceAll("%p", "" + p.getName());
		      NoPermMsg = NoPermMsg.replaceAll("&", "§");
		      p.sendMessage(NoPermMsg);
		     
		    } 
		    } else { 
		     //Unknown argument 
		     String invusagemsg = msgs.getString("Messages.InvalidUsageMessage");
		     invusagemsg = invusagemsg.replaceAll("%p", "" + p.getName());
		     invusagemsg = invusagemsg.replace("%d", "" + p.getDisplayName());
		     invusagemsg = invusagemsg.replaceAll("&", "§");
		     p.sendMessage(invusagemsg);
		  } 
		  } 
		 } else { 
		  // A non-player sender of /sv only produces a console line.
		  System.out.println("[SV] You aren't a player!"); 
		} 
		}
		 // /login changes no vanish state; with sv.login it just broadcasts UnvanishMessage.
		 if (cmd.getName().equalsIgnoreCase("login")) {
		  if ((sender instanceof Player)) { 
		   Player p = (Player) sender; 
		   if (!p.hasPermission("sv.login")) {
		    String NoPermMsg = msgs.getString("Messages.NoPermissionMessage");
		    NoPermMsg = NoPermMsg.replace("%d", "" + p.getDisplayName());
		    NoPermMsg = NoPermMsg.replaceAll("%p", "" + p.getName());
		    NoPermMsg = NoPermMsg.replaceAll("&", "§");
		    p.sendMessage(NoPermMsg);
		    return true;
		   }
		   try {
		    String msg1 = msgs.getString("Messages.UnvanishMessage");
		    msg1 = msg1.replace("%d", "" + p.getDisplayName());
		    msg1 = msg1.replaceAll("%p", "" + p.getName());
		    msg1 = msg1.replaceAll("&", "§");
		    Bukkit.broadcastMessage(msg1);
		   } catch (Exception e) {
		    System.out.println("[SV] Error!");
		   }
		  } else {
		   System.out.println("[SV] You aren't a player!");
		   return true;
		  }
		 }
		 
		 // /logout mirrors /login, requiring sv.logout and broadcasting VanishMessage.
		 if (cmd.getName().equalsIgnoreCase("logout")) {
		  if ((sender instanceof Player)) {
		   Player p = (Player) sender;
		   if (!p.hasPermission("sv.logout")) {
		    String NoPermMsg = msgs.getString("Messages.NoPermissionMessage");
		    NoPermMsg = NoPermMsg.replace("%d", "" + p.getDisplayName());
		    NoPermMsg = NoPermMsg.replaceAll("%p", "" + p.getName());
		    NoPermMsg = NoPermMsg.replaceAll("&", "§");
		    p.sendMessage(NoPermMsg);
		    return true;
		   }
		   try {
		    String msg1 = msgs.getString("Messages.VanishMessage");
		    msg1 = msg1.replace("%d", "" + p.getDisplayName());
		    msg1 = msg1.replaceAll("%p", "" + p.getName());
		    msg1 = msg1.replaceAll("&", "§");
		    Bukkit.broadcastMessage(msg1);
		   } catch (Exception e) {
		    System.out.println("[SV] Error!");
		   }
		  } else {
		   System.out.println("[SV] You aren't a player!");
		   return true;
		  }
		 }
		// Returning true keeps Bukkit from printing the command's usage text.
		return true;
	}
	
	
	/**
	 * Reloads the field cfg from config.yml, restores its defaults and saves it; rlmsgs calls this
	 * after reloading messages.
	 */
	public void check4empty() {
		cfg = YamlConfiguration.loadConfiguration(cfgFile);
		// The header goes onto getConfig(), while the defaults below go onto the freshly loaded
		// cfg field, and only cfg is saved here.
		getConfig()
				.options()
				.header("You can use color codes with the '&' character and you can get the player's name with %p.");

		cfg.addDefault("Configuration.DisablePickingUpItems", true);
		cfg.addDefault("Configuration.BroadcastMessageOnVanish", true);
		cfg.addDefault("Configuration.BroadcastMessageOnUnvanish", true);
		cfg.addDefault(
				"Configuration.HideNormalJoinAndLeaveMessagesWhileVanished",
				true);
		cfg.addDefault("Configuration.RememberVanishedPlayersOnJoin", true);
		cfg.addDefault("Configuration.EnableFlyForVanishedPlayers", true);
		cfg.options().copyDefaults(true);
		this.saveCfg();
	}
	
	/**
	 * Re-adds the built-in message defaults and saves msgs; rlcfg calls this after reloading the
	 * config.
	 */
	public void check4empty2() {
		// Adding the default messages, simple
		defaultMsgs();

		// Save the messages file
		saveMsgs();
	}

	public void rlmsgs() {
		try {
			if (msgFile == null) {
				msgFile = new File(this.getDataFolder(), "messages.yml");
			}
			// Replaces msgs with a fresh object, so strings read later in onCommand come from the
			// reloaded file.
			msgs = YamlConfiguration.loadConfiguration(msgFile);

			// Values from the jar's messages.yml become defaults. defaultMsgs later adds to them,
			// and check4empty2 writes them out with copyDefaults on.
			InputStream defConfigStream = this.getResource("messages.yml");
			if (defConfigStream != null) {
				@SuppressWarnings("deprecation")
				YamlConfiguration defConfig = YamlConfiguration
						.loadConfiguration(defConfigStream);
				msgs.setDefaults(defConfig);
			}
		} catch (Exception e) {
			System.out.println("[SV] Couldn't reload the configuration, please restart your server.");
		} catch (Error e2) {
			System.out.println("[SV] Couldn't reload the configuration, please restart your server.");
		}

		// Fix empty path's (with saved stuff)
		check4empty();
	}

	/**
	 * Replaces the field cfg with a fresh load of config.yml, using the bundled config.yml as
	 * fallback defaults when present, and reloads getConfig() in place, so Events keeps reading it.
	 */
	public void rlcfg() {
		try {
			if (cfgFile == null) {
				cfgFile = new File(this.getDataFolder(), "config.yml");
			}
			cfg = YamlConfiguration.loadConfiguration(cfgFile);
			// getConfig() is reloaded in place. On malformed YAML this throws and the catch below
			// only logs, after cfg has already been replaced.
			getConfig().load(cfgFile);

			// Looks for defaults in the jar
			InputStream defConfigStream = this.getResource("config.yml");
			if (defConfigStream != null) {
				@SuppressWarnings("deprecation")
				YamlConfiguration defConfig = YamlConfiguration
						.loadConfiguration(defConfigStream);
				cfg.setDefaults(defConfig);
			}
		} catch (Exception e) {
			System.out.println("[SV] Couldn't reload the configuration, please restart your server.");
		} catch (Error e2) {
			System.out.println("[SV] Couldn't reload the configuration, please restart your server.");
		}

		// Fix empty path's (with saved stuff)
		check4empty2();
	}

	/**
	 * addDefault only supplies keys the file lacks, and copyDefaults makes the next saveMsgs write
	 * them. In every message, %p is the name, %d the display name and & the colour prefix.
	 */
	public void defaultMsgs() {
		msgs.addDefault("Messages.NoPermissionMessage",
				"&4Denied access! You are not allowed to do this.");
		msgs.addDefault("Messages.VanishMessage", "&e%p left the game.");
		msgs.addDefault("Messages.UnvanishMessage", "&e%p joined the game.");
		msgs.addDefault("Messages.OnVanish", "&aYou are now invisible!");
		msgs.addDefault("Messages.OnUnvanish",
				"&aYou are no longer invisible!");
		msgs.addDefault("Messages.OnVanishWhileVanished", "&cYou are already invisible!");
		msgs.addDefault("Messages.OnUnvanishWhileUnvanished", "&cYou aren't vanished!");
		msgs.addDefault("Messages.InvalidUsageMessage",
				"&cInvalid usage! /sv [on|off|reload]");
		msgs.addDefault("Messages.RememberMessage", "&aYou are still invisible!");
		msgs.options().copyDefaults(true);
	}
}
