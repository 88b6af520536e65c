// Stand-in for the Bukkit API: a file configuration in YAML, read and written with SnakeYAML as
// UTF-8. The comment lines at the top of a file are its header.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	/** A missing file gives an empty configuration. */
	public static YamlConfiguration loadConfiguration(File file) {
		try {
			return load(file.exists() ? Files.readString(file.toPath(), StandardCharsets.UTF_8) : "");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static YamlConfiguration loadConfiguration(InputStream stream) {
		try {
			return load(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static YamlConfiguration load(String text) {
		YamlConfiguration config = new YamlConfiguration();
		String header = null;
		for (String line : text.split("\r?\n")) {
			if (!line.startsWith("#")) {
				break;
			}
			header = (header == null ? "" : header + "\n") + line.replaceFirst("^# ?", "");
		}
		config.options().header(header);
		Object loaded = new Yaml().load(text);
		if (loaded instanceof Map) {
			config.values = (Map<String, Object>) loaded;
		}
		return config;
	}

	@Override
	protected String saveToString(Map<String, Object> values) {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return values.isEmpty() ? "" : new Yaml(options).dump(values);
	}
}
