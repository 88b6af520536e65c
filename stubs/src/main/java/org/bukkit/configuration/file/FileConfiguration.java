// Stand-in for the Bukkit API: a configuration that is saved to a file, with a header and, when
// copyDefaults is set, every default that has no value of its own.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.Configuration;

public abstract class FileConfiguration extends Configuration {
	private final Options options = new Options();

	public Options options() {
		return options;
	}

	protected abstract String saveToString(Map<String, Object> values);

	protected abstract void loadFromString(String text);

	/** Replaces this configuration's values and header with those in the file. */
	public void load(File file) throws IOException {
		loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
	}

	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		Map<String, Object> out = options.copyDefaults ? withDefaults() : values;
		String header = options.header == null ? "" : "# " + options.header.replace("\n", "\n# ") + "\n\n";
		Files.writeString(file.toPath(), header + saveToString(out), StandardCharsets.UTF_8);
	}

	public class Options {
		private String header;
		private boolean copyDefaults;

		public Options header(String header) {
			this.header = header;
			return this;
		}

		public Options copyDefaults(boolean copyDefaults) {
			this.copyDefaults = copyDefaults;
			return this;
		}
	}
}
