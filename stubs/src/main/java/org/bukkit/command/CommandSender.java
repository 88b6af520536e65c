// Stand-in for the Bukkit API: whoever runs a command, a player or the console.
package org.bukkit.command;

public interface CommandSender {
}
