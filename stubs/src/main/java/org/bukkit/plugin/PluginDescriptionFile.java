// Stand-in for the Bukkit API: what a plugin.yml says (name, version, main, commands and aliases).
package org.bukkit.plugin;

import java.util.List;
import java.util.Map;

public class PluginDescriptionFile {
	private final Map<?, ?> yaml;

	public PluginDescriptionFile(Map<?, ?> yaml) {
		this.yaml = yaml;
	}

	public String getName() {
		return String.valueOf(yaml.get("name"));
	}

	public String getVersion() {
		return String.valueOf(yaml.get("version"));
	}

	public String getMain() {
		return String.valueOf(yaml.get("main"));
	}

	/** The declared name of the command that label names directly or as an alias, else null. */
	public String getCommandName(String label) {
		if (yaml.get("commands") instanceof Map) {
			for (Map.Entry<?, ?> command : ((Map<?, ?>) yaml.get("commands")).entrySet()) {
				Object aliases = command.getValue() instanceof Map ? ((Map<?, ?>) command.getValue()).get("aliases") : null;
				if (label.equalsIgnoreCase(String.valueOf(command.getKey()))
						|| (aliases instanceof List && ((List<?>) aliases).stream().anyMatch(a -> label.equalsIgnoreCase(String.valueOf(a))))) {
					return String.valueOf(command.getKey());
				}
			}
		}
		return null;
	}
}
