// Stand-in for the Bukkit API: a file configuration in YAML, read and written with SnakeYAML as
// UTF-8. The comment lines at the top of a file are its header.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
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

	/** Reads the stream to its end and closes it. */
	public static YamlConfiguration loadConfiguration(InputStream stream) {
		try (stream) {
			return load(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static YamlConfiguration load(String text) {
		YamlConfiguration config = new YamlConfiguration();
		config.loadFromString(text);
		return config;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void loadFromString(String text) {
		String header = null;
		for (String line : text.split("\r?\n")) {
			if (!line.startsWith("#")) {
				break;
			}
			header = (header == null ? "" : header + "\n") + line.replaceFirst("^# ?", "");
		}
		options().header(header);
		Object loaded = new Yaml().load(text);
		values = loaded instanceof Map ? (Map<String, Object>) loaded : new LinkedHashMap<>();
	}

	@Override
	protected String saveToString(Map<String, Object> values) {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return values.isEmpty() ? "" : new Yaml(options).dump(values);
	}
}
