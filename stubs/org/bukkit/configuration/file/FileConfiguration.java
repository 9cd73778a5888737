// Stand-in for the Bukkit API, which no registry here serves: a plugin's config.yml, read and written with snakeyaml.
// Paths such as "Server.Port" name nested keys.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	public FileConfigurationOptions options() {
		return options;
	}

	public int getInt(String path, int def) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}

	/**
	 * A YAML syntax error escapes as an unchecked snakeyaml exception and a top level that is not
	 * a mapping as a ClassCastException, while Bukkit's load declares
	 * InvalidConfigurationException for both.
	 */
	public void load(File file) throws IOException {
		try (Reader in = new FileReader(file)) {
			Map<String, Object> loaded = new Yaml().load(in);
			values = loaded == null ? new LinkedHashMap<String, Object>() : loaded;
		}
	}

	public void save(File file) throws IOException {
		if (options.copyDefaults())
			for (Map.Entry<String, Object> def : defaults.entrySet())
				if (get(def.getKey()) == null)
					set(def.getKey(), def.getValue());
		file.getParentFile().mkdirs();
		DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(file)) {
			new Yaml(dumper).dump(values, out);
		}
	}

	private Object get(String path) {
		Object node = values;
		for (String key : path.split("\\."))
			node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
		return node;
	}

	@SuppressWarnings("unchecked")
	private void set(String path, Object value) {
		Map<String, Object> node = values;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++)
			node = (Map<String, Object>) node.computeIfAbsent(keys[i], k -> new LinkedHashMap<String, Object>());
		node.put(keys[keys.length - 1], value);
	}
}
