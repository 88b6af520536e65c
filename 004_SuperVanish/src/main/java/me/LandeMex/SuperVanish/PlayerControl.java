/*
 * Applies vanish state for players whose UUID string appears in the "InvisiblePlayers" list of the
 * shared player-data configuration pd. On join it sets ghost-team membership and suppresses the
 * join message. It hides a vanished joiner from other players, hides already-vanished players from
 * the joiner, sends reminder chat and boss bar text, and schedules a tab-list name update. The
 * other handlers cancel hunger, damage, mob targeting, pressure-plate and tripwire triggers, and
 * item pickup for listed players. They also re-apply the Essentials hook when Essentials is
 * enabled. Every handler reads the list from pd when it runs, so vanish changes stored there apply
 * from the next event.
 */
package me.LandeMex.SuperVanish;

import java.util.List;

import me.LandeMex.SuperVanish.Hooks.EssentialsHook;
import me.LandeMex.SuperVanish.configuration.MessagesCfg;
import me.confuser.barapi.BarAPI;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffectType;

public class PlayerControl implements Listener {

	/**
	 * Field initialisers run when the listener is constructed, so the plugin named "SuperVanish"
	 * must already be loaded and its pd set; pd keeps the reference taken at that moment.
	 */
	public Main plugin = (Main) Bukkit.getPluginManager().getPlugin("SuperVanish");
	public FileConfiguration pd = plugin.pd;
	/**
	 * Delay in server ticks for the hide tasks used when HideDelay is on; 4 ticks is 0.2 seconds
	 * at the normal 20 ticks per second.
	 */
	final int hideDelay = 4;
	
	/**
	 * HIGHEST runs after lower priorities, so clearing the join message here overrides what
	 * earlier listeners set.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void Join(final PlayerJoinEvent e) {
			
			try {
				final FileConfiguration config = plugin.getConfig();
				// The message configuration is loaded through a new MessagesCfg on each join.
				MessagesCfg mcfg = new MessagesCfg();
				final FileConfiguration messages = mcfg.getConfig();
				final Player p = e.getPlayer();
				
				// Read once here; the delayed hide task scheduled further down reuses this copy,
				// while the boss bar and tab-name tasks read the list again when they run.
				final List<String> vpl = pd.getStringList("InvisiblePlayers");
				
				if (config.getBoolean("Configuration.Players.EnableGhostPlayers")) {
					if (!plugin.ghostTeam.hasPlayer(p)) {
						// Staff with sv.see or sv.use and listed invisible players are added, and
						// only if they are not already on the team.
						if (p.hasPermission("sv.see") || p.hasPermission("sv.use") || vpl.contains(p.getUniqueId().toString())) {
							plugin.ghostTeam.addPlayer(p);
						}
					}
				}
				
				// The default true means a missing key counts as enabled.
				if (config.getBoolean("Configuration.Messages.HideNormalJoinAndLeaveMessagesWhileInvisible", true) == true) {
					if (vpl.contains(p.getUniqueId().toString())) {
						e.setJoinMessage(null);
					}
				}
				
				if (vpl.contains(p.getUniqueId().toString())) {

					// The Essentials hook is only used when a plugin named Essentials is present;
					// true is passed for the joiner's name.
					if (plugin.getServer().getPluginManager().getPlugin("Essentials") != null) {
						EssentialsHook eh = new EssentialsHook();
						eh.HideOrShow(p.getName(), true);
					}
					
					
					// Only hide method 1 uses hidePlayer; any other value skips both hide blocks
					// in this handler.
					if (config.getInt("Configuration.Players.PlayerHideMethod") == 1) {
						if (!(config.getBoolean("Configuration.Players.HideDelay"))) {
							int pl = Bukkit.getServer().getOnlinePlayers().length;
							for (int i = 0; i < pl; i++){
								Player[] ap = Bukkit.getOnlinePlayers();
								Player ap2 = ap[i];
								// A viewer still sees the joiner only when the viewer has sv.see
								// and EnableSeePermission is true; otherwise the joiner is hidden
								// from them.
								if ((!(ap2.hasPermission("sv.see")) || !(config.getBoolean("Configuration.Players.EnableSeePermission")))) {
									ap2.hidePlayer(p);
								}
							}
						} 
						else {
							// With HideDelay on, the same loop runs hideDelay ticks after the join
							// instead of immediately.
							Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
								@Override
								public void run() {
										int pl = plugin.getServer().getOnlinePlayers().length;
										for (int i = 0; i < pl; i++){
											Player[] ap = plugin.getServer().getOnlinePlayers();
											Player ap2 = ap[i];
											if ((!ap2.hasPermission("sv.see") || !config.getBoolean("Configuration.Players.EnableSeePermission"))) {
												ap2.hidePlayer(p);
											}
										}
									}
							}, hideDelay);
						}
					}
					
					if (config.getBoolean("Configuration.Messages.RememberInvisiblePlayersOnJoin")) {
						String remembermsg = messages.getString("Messages.RememberMessage");
						p.sendMessage(plugin.convertString(remembermsg, p));
					}
					
					if ((plugin.getServer().getPluginManager().getPlugin("BarAPI") != null) && (config.getBoolean("Configuration.Messages.UseBarAPI"))) {
						final String bbvm = messages.getString("Messages.BossBarVanishMessage");
						String bbremembermsg = messages.getString("Messages.BossBarRememberMessage");
						// Shows the remember text at full bar; 100 ticks (5 seconds) later the
						// task rereads the list and switches to the vanish message only if the
						// player is still invisible.
						BarAPI.setMessage(p, plugin.convertString(bbremembermsg, p), 100);
						
							Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
							    @Override
							    public void run() {											    
							    	List<String> vpl = pd.getStringList("InvisiblePlayers");
							    	if (vpl.contains(p.getUniqueId().toString())) {
							    		BarAPI.setMessage(p, plugin.convertString(bbvm, p), 100);
							    	}
							    }
							}, 100L);
						
					}
				}

				// Runs for every joiner, vanished or not: each online listed player is hidden from
				// the joiner unless the joiner has sv.see and EnableSeePermission is true.
				if (config.getInt("Configuration.Players.PlayerHideMethod") == 1) {
					if (!(config.getBoolean("Configuration.Players.HideDelay"))) {
						int pl = Bukkit.getServer().getOnlinePlayers().length;
						for (int i = 0; i < pl; i++){
							Player[] ap = Bukkit.getOnlinePlayers();
							Player ap2 = ap[i];
							if ((!(p.hasPermission("sv.see")) || !(config.getBoolean("Configuration.Players.EnableSeePermission")))) {
								if (vpl.contains(ap2.getUniqueId().toString())) {
									p.hidePlayer(ap2);
								}
							}
						}
					} 
					else {
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
							@Override
						    public void run() {
								int pl = plugin.getServer().getOnlinePlayers().length;
								for (int i = 0; i < pl; i++){
									Player[] ap = plugin.getServer().getOnlinePlayers();
									Player ap2 = ap[i];
									if ((!(p.hasPermission("sv.see")) || !(config.getBoolean("Configuration.Players.EnableSeePermission")))) {
										if (vpl.contains(ap2.getUniqueId().toString())) {
											p.hidePlayer(ap2);
										}
									}
								}
							}
						}, hideDelay);
					}
				}
				if (config.getBoolean("Configuration.Tablist.ChangeTabNames")) {
					if (vpl.contains(p.getUniqueId().toString())) {
						// Runs 2 ticks after the join. The check inside reads the list again, so a
						// player who reappeared in the meantime gets a name restored.
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
						   @Override
						   public void run() {
							   List<String> vpl = pd.getStringList("InvisiblePlayers");
							   if (!vpl.contains(p.getUniqueId().toString())) 
							   {
								   if (config.getBoolean("Configuration.Tablist.RestoreDisplaynameOnReappear"))
								   {
									   // Tab-list names are cut to 16 characters, e.g. a
									   // 20-character display name keeps its first 16; shorter
									   // names pass through unchanged. The restore options are
									   // checked in order display name, player name, custom name,
									   // and if none is set the list name is left as it is.
									   StringBuffer sb = new StringBuffer(p.getDisplayName());
									   if (p.getDisplayName().length() > 16) {
										   sb.setLength(16);
									   } else {										   
										   sb.setLength(p.getDisplayName().length());
									   }
									   p.setPlayerListName(sb.toString());
								    }
								   else if (config.getBoolean("Configuration.Tablist.RestorePlayernameOnReappear"))
								   {
									   StringBuffer sb = new StringBuffer(p.getName());
									   if (p.getName().length() > 16) {
										   sb.setLength(16);
									   } else {										   
										   sb.setLength(p.getName().length());
									   }
									   p.setPlayerListName(sb.toString());
								   }
								   else if (config.getBoolean("Configuration.Tablist.RestoreCustomNameOnReappear"))
								   {
									   String m = messages.getString("Messages.CustomName");
									   String cn = plugin.convertString(m, p);
									   StringBuffer sb = new StringBuffer(cn);
									   if (cn.length() > 16) {
										   sb.setLength(16);
									   } else {										   
										   sb.setLength(cn.length());
									   }
									   p.setPlayerListName(sb.toString());
								    }
								   
							     } 
							 else { 
									    // Still invisible: the TabName message is required, and
									    // the exception thrown for a missing one surfaces in the
									    // scheduler task, after the join handler's try block has
									    // already finished.
									    String tn = messages.getString("Messages.TabName");
									    if (tn == null) {
									      throw new NullPointerException("TabName cannot be null! (PlayerControl/onJoin/TabNames/Task/Part2)");
									    }
									    StringBuffer sb = new StringBuffer((plugin.convertString(tn, p)));
									    if ((plugin.convertString(tn, p)).length() > 16) {
									      sb.setLength(16);
									    } else {
									      sb.setLength((plugin.convertString(tn, p)).length());
									    }
									    p.setPlayerListName(sb.toString());
									  }
						   }
					   }, 2L);
					}
				}
				

				// The remInvis flag only matters once the player is off the list; then the
				// invisibility effect is removed, the player's whole PlayerData section is deleted
				// and spd() is called.
				if (pd.getBoolean("PlayerData.Player." + p.getUniqueId().toString() + ".remInvis")) {

					if (!(vpl.contains(p.getUniqueId().toString()))) {
						// Player is no longer vanished but still has leftover
						// invisibility settings -> remove them

						p.removePotionEffect(PotionEffectType.INVISIBILITY);
						pd.set("PlayerData.Player." + p.getUniqueId().toString(), null);
						plugin.spd();
					}
				}
			} catch (Exception er) {
				// Any exception from the join steps is reported with the server version, this
				// plugin's version and the other plugins as "Name vX, " entries, then its stack
				// trace.
				System.err.println("[SuperVanish] Unknown Exception occurred! (onJoin)");
				
				System.err.println("[SuperVanish] Please report this bug!");
				System.err.println("Message: ");
				System.err.println("  " + er.getMessage());
				System.err.println("General information: ");
				String pls = "";
				for (Plugin s : Bukkit.getServer().getPluginManager().getPlugins()) {
					if (!(s.getName().equalsIgnoreCase("SuperVanish"))) {
						pls = pls + s.getName();
						pls = pls + " v" + s.getDescription().getVersion();		
						pls = pls + ", ";
					}
				}
				System.err.println("  ServerVersion: " + plugin.getServer().getVersion());
				System.err.println("  PluginVersion: " + plugin.getDescription().getVersion());
				System.err.println("  ServerPlugins: " + pls);
				System.err.println("StackTrace: ");
				er.printStackTrace();
			}
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void Leave(final PlayerQuitEvent e)  {
		FileConfiguration config = plugin.getConfig();
		final List<String> vpl = pd.getStringList("InvisiblePlayers");
		final Player p = e.getPlayer();
		
		// Uses the same default-true setting as the join message, so listed players also leave
		// silently.
		if (config.getBoolean("Configuration.Messages.HideNormalJoinAndLeaveMessagesWhileInvisible", true) == true) {
			if (vpl.contains(p.getUniqueId().toString())) {
				e.setQuitMessage(null);
			}
		}
		
		
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void Food(FoodLevelChangeEvent e) {
		FileConfiguration config = plugin.getConfig();
		List<String> vpl = pd.getStringList("InvisiblePlayers");
		if (e.getEntity() instanceof Player) {
			// No default is given here, so a missing key leaves hunger unchanged.
			if (config.getBoolean("Configuration.Players.DisableHungerForInvisiblePlayers")) {
				Player p = (Player) e.getEntity();
				if (vpl.contains(p.getUniqueId().toString()))
					e.setCancelled(true);
			}
		}
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void dmg(EntityDamageEvent e) {
		// Damage to listed players is cancelled regardless of any configuration setting.
		if (!(e.getEntity() instanceof Player)) {
			return;
		}
		Player p = (Player) e.getEntity();
		List<String> vpl = pd.getStringList("InvisiblePlayers");
		if (vpl.contains(p.getUniqueId().toString())) {
			e.setCancelled(true);
		}

	}

	@EventHandler(priority = EventPriority.HIGH)
	public void target(EntityTargetEvent e) {
		// Mobs cannot target listed players; there is no configuration check.
		if (!(e.getTarget() instanceof Player)) {
			return;
		}
		Player p = (Player) e.getTarget();
		List<String> vpl = pd.getStringList("InvisiblePlayers");
		if (vpl.contains(p.getUniqueId().toString())) {
			e.setCancelled(true);
		}
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void PressurePlateEvent(PlayerInteractEvent e) {
		FileConfiguration config = plugin.getConfig();
		List<String> vpl = pd.getStringList("InvisiblePlayers");
		// Returns before any block check when the setting is off or missing.
		if (!(config.getBoolean("Configuration.Players.DisablePressurePlatesForInvisiblePlayers")))
			return;
		// Only PHYSICAL interactions with stone plates, wooden plates or tripwire are cancelled;
		// other block types still trigger.
		if ((e.getAction().equals(Action.PHYSICAL)) && 
				((e.getClickedBlock().getType() == Material.STONE_PLATE) || 
						(e.getClickedBlock().getType() == Material.WOOD_PLATE) || (e.getClickedBlock().getType() == Material.TRIPWIRE))) {
		    if (vpl.contains(e.getPlayer().getUniqueId().toString()))
		      e.setCancelled(true);
		  }
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void onPickUp(PlayerPickupItemEvent e) {
		FileConfiguration config = plugin.getConfig();
		Player p = e.getPlayer();
		List<String> vpl = pd.getStringList("InvisiblePlayers");
		// DisableItemPickUp defaults to true, so pickup is blocked for listed players unless the
		// key is explicitly false.
		if ((vpl.contains(p.getUniqueId().toString()) && (config.getBoolean("Configuration.Players.DisableItemPickUp", true) == true)))
			e.setCancelled(true);
	}

	 @EventHandler(priority=EventPriority.HIGH)
	public void afterReload(PluginEnableEvent e) {
		 try {
			 final List<String> vpl = pd.getStringList("InvisiblePlayers");
			 // When Essentials is enabled, each online player gets a task 5 ticks later that
			 // re-applies the hook if they are listed; the tasks check the list as read at the
			 // time of the event.
			 if (e.getPlugin().getName().equalsIgnoreCase("Essentials")) {
				 for (final Player p : Bukkit.getOnlinePlayers()) {
					 Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
						   @Override
						   public void run() {
					 	   if (vpl.contains(p.getUniqueId().toString())) {
							   EssentialsHook eh = new EssentialsHook();
							   eh.HideOrShow(p.getName(), true);
						   }
						 }
				 	   }, 5L);
				 }
			 }
		} catch (Exception err) {
			// Same report as the join handler, tagged with this event's name.
			System.err.println("[SuperVanish] Unknown Exception occurred! (PluginEnableEvent)");
			
			System.err.println("[SuperVanish] Please report this bug!");
			System.err.println("Message: ");
			System.err.println("  " + err.getMessage());
			System.err.println("General information: ");
			String pls = "";
			for (Plugin s : Bukkit.getServer().getPluginManager().getPlugins()) {
				if (!(s.getName().equalsIgnoreCase("SuperVanish"))) {
					pls = pls + s.getName();
					pls = pls + " v" + s.getDescription().getVersion();		
					pls = pls + ", ";
				}
			}
			System.err.println("  ServerVersion: " + plugin.getServer().getVersion());
			System.err.println("  PluginVersion: " + plugin.getDescription().getVersion());
			System.err.println("  ServerPlugins: " + pls);
			System.err.println("StackTrace: ");
			err.printStackTrace();
		}
	}
	
}
