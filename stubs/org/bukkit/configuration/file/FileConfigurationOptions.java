// Stand-in for the Bukkit API, which no registry here serves: only what Slingswap calls.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
	private boolean copyDefaults = false;

	public FileConfigurationOptions copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}

	public boolean copyDefaults() {
		return copyDefaults;
	}
}
