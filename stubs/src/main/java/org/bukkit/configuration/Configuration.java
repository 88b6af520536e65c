// Stand-in for the Bukkit API: values under dotted paths, with an optional set of defaults.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Configuration {
	protected Map<String, Object> values = new LinkedHashMap<>();
	protected Configuration defaults;

	/** The value at path, else its default, else null. */
	public Object get(String path) {
		return get(path, defaults == null ? null : defaults.get(path));
	}

	public Object get(String path, Object def) {
		Object value = values;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map)) {
				return def;
			}
			value = ((Map<?, ?>) value).get(key);
		}
		return value == null ? def : value;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public boolean getBoolean(String path, boolean def) {
		Object value = get(path, def);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	/** A new list of the entries at path, which the caller may change. */
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		Object value = get(path);
		if (value instanceof List) {
			for (Object entry : (List<?>) value) {
				list.add(String.valueOf(entry));
			}
		}
		return list;
	}

	/** Sets the value at path, making the sections on the way; null removes it. */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = values;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(section.get(keys[i]) instanceof Map)) {
				if (value == null) {
					return;
				}
				section.put(keys[i], new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) section.get(keys[i]);
		}
		if (value == null) {
			section.remove(keys[keys.length - 1]);
		} else {
			section.put(keys[keys.length - 1], value);
		}
	}

	public void addDefault(String path, Object value) {
		if (defaults == null) {
			defaults = new Configuration();
		}
		defaults.set(path, value);
	}

	public void setDefaults(Configuration defaults) {
		this.defaults = defaults;
	}

	/** The values, with every default that has no value of its own. */
	protected Map<String, Object> withDefaults() {
		return defaults == null ? values : merge(defaults.values, values);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> merge(Map<String, Object> defaults, Map<String, Object> values) {
		Map<String, Object> merged = new LinkedHashMap<>(defaults);
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object def = merged.get(entry.getKey());
			merged.put(entry.getKey(), def instanceof Map && entry.getValue() instanceof Map
					? merge((Map<String, Object>) def, (Map<String, Object>) entry.getValue()) : entry.getValue());
		}
		return merged;
	}
}
