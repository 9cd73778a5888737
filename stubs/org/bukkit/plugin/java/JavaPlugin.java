// Stand-in for the Bukkit API, which no registry here serves: only what Slingswap calls. A real server supplies the real class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
	PluginDescriptionFile description; // handed in by the server that loads the plugin
	private FileConfiguration config;

	public void onEnable() {
	}

	public void onDisable() {
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public FileConfiguration getConfig() {
		if (config == null)
			reloadConfig();
		return config;
	}

	/**
	 * Unlike Bukkit, a config.yml in the jar never supplies defaults.
	 */
	public void reloadConfig() {
		config = new FileConfiguration();
		try {
			if (configFile().exists())
				config.load(configFile());
		} catch (IOException e) {
			System.err.println("Could not load " + configFile() + ": " + e.getMessage());
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile());
		} catch (IOException e) {
			System.err.println("Could not save " + configFile() + ": " + e.getMessage());
		}
	}

	private File configFile() {
		return new File(new File("plugins", description.getName()), "config.yml");
	}
}
