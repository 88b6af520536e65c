// Stand-in for a Bukkit server's console: loads one plugin jar, enables it, then carries out the
// lines that it is given (join, quit, commands, events, stand-in plugins, ticks), as a server would.
package host;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import com.earth2me.essentials.Essentials;

import me.confuser.barapi.BarAPI;

public class ConsoleHost {
	public final Server server = new Server();

	/** Reads plugin.yml through the loader, creates the main class, registers it and enables it. */
	public ConsoleHost(ClassLoader loader) throws Exception {
		Bukkit.setServer(server);
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			PluginDescriptionFile description = new PluginDescriptionFile(new Yaml().load(in));
			Plugin plugin = (Plugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
			plugin.init(server, description);
			server.getPluginManager().enablePlugin(plugin);
		}
	}

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		ConsoleHost host = new ConsoleHost(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, ConsoleHost.class.getClassLoader()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			try {
				host.line(line);
			} catch (RuntimeException e) {
				System.out.println("Cannot carry out: " + line);
			}
		}
	}

	/** Deletes plugins/ under the working directory, every plugin's data folder with it. */
	public static void clearDataFolders() throws IOException {
		if (Files.exists(Path.of("plugins"))) {
			try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	/** Carries out the lines and gives back what was printed meanwhile, plugins' own lines included. */
	public String run(String... lines) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			for (String line : lines) {
				line(line);
			}
		} finally {
			System.setOut(out);
		}
		return printed.toString(StandardCharsets.UTF_8);
	}

	public void line(String line) {
		if (line.isBlank()) {
			return;
		}
		String[] words = line.trim().split(" +");
		String rest = line.trim().substring(words[0].length()).trim();
		if (rest.startsWith("/")) {
			Player sender = online(words[0]);
			if (sender != null) {
				// The command reaches the declaring plugin's onCommand with no check of the
				// permission that plugin.yml may set for it, unlike a real server.
				server.dispatchCommand(sender, rest.substring(1));
			}
			return;
		}
		switch (words[0]) {
		case "join":
			// The player holds only the permissions listed after the name, and none of those that
			// a real server grants by default.
			Player p = new Player(server, words[1], Arrays.asList(words).subList(2, words.length));
			server.players.put(words[1], p);
			PlayerJoinEvent join = new PlayerJoinEvent(p, "§e" + words[1] + " joined the game.");
			server.getPluginManager().callEvent(join);
			if (join.getJoinMessage() != null) {
				server.broadcastMessage(join.getJoinMessage());
			}
			return;
		case "quit":
			Player leaving = online(words[1]);
			if (leaving != null) {
				PlayerQuitEvent quit = new PlayerQuitEvent(leaving, "§e" + words[1] + " left the game.");
				server.getPluginManager().callEvent(quit);
				server.players.remove(words[1]);
				if (quit.getQuitMessage() != null) {
					server.broadcastMessage(quit.getQuitMessage());
				}
			}
			return;
		case "console":
			server.dispatchCommand(server.getConsoleSender(), rest);
			return;
		case "enable":
			Plugin plugin = server.getPluginManager().getPlugin(words[1]);
			if (plugin == null) {
				plugin = words[1].equals("Essentials") ? new Essentials() : words[1].equals("BarAPI") ? new BarAPI() : new JavaPlugin();
				plugin.init(server, new PluginDescriptionFile(Map.of("name", words[1], "version", "stand-in")));
			}
			server.getPluginManager().enablePlugin(plugin);
			return;
		case "tick":
			// Time moves only on this line, by the given number of ticks at once, where a running
			// server ticks about twenty times a second.
			server.getScheduler().tick(Integer.parseInt(words[1]));
			return;
		case "damage", "target", "pickup", "hunger", "step":
			break;
		default:
			server.print("Unknown line: " + line);
			return;
		}
		Player p = online(words[1]);
		if (p == null) {
			return;
		}
		// The events are built from the player alone, without the damage cause, food level, item
		// or other details that a server's events carry.
		Event event = switch (words[0]) {
		case "damage" -> new EntityDamageEvent(p);
		case "target" -> new EntityTargetEvent(p);
		case "pickup" -> new PlayerPickupItemEvent(p);
		case "hunger" -> new FoodLevelChangeEvent(p);
		default -> new PlayerInteractEvent(p, Action.PHYSICAL, new Block(Material.valueOf(words[2])));
		};
		server.getPluginManager().callEvent(event);
		server.print(line.trim() + ": " + (event.isCancelled() ? "cancelled" : "not cancelled"));
	}

	private Player online(String name) {
		if (!server.players.containsKey(name)) {
			server.print("Nobody named " + name + " is online");
		}
		return server.players.get(name);
	}
}
