// Stand-in for the Bukkit API, which no registry here serves: a plugin's plugin.yml, read with snakeyaml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final Map<String, Object> yml;

	/**
	 * Missing keys read "null"; Bukkit throws.
	 */
	public PluginDescriptionFile(InputStream in) {
		yml = new Yaml().load(in);
	}

	public String getName() {
		return String.valueOf(yml.get("name"));
	}

	public String getMain() {
		return String.valueOf(yml.get("main"));
	}

	public String getVersion() {
		return String.valueOf(yml.get("version"));
	}
}
