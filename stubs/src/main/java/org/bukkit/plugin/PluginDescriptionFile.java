// Stand-in for the Bukkit API: what a plugin.yml says (name, version, main and commands).
package org.bukkit.plugin;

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

	/** The declared name of the command that label names, in any case, else null. */
	public String getCommandName(String label) {
		if (yaml.get("commands") instanceof Map) {
			for (Object command : ((Map<?, ?>) yaml.get("commands")).keySet()) {
				if (label.equalsIgnoreCase(String.valueOf(command))) {
					return String.valueOf(command);
				}
			}
		}
		return null;
	}
}
