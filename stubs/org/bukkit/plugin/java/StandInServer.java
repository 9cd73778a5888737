// Stand-in for the Bukkit server, the host program that is not rebuilt here: it enables each plugin whose
// plugin.yml is on the classpath, reads console lines until "stop" or the end of input, then disables them.
package org.bukkit.plugin.java;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.bukkit.plugin.PluginDescriptionFile;

public class StandInServer {
	public static void main(String[] args) throws Exception {
		List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
		Enumeration<URL> ymls = StandInServer.class.getClassLoader().getResources("plugin.yml");
		while (ymls.hasMoreElements())
			plugins.add(enable(ymls.nextElement()));

		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
		}
		for (JavaPlugin plugin : plugins)
			plugin.onDisable();
	}

	public static JavaPlugin enable(URL yml) throws Exception {
		PluginDescriptionFile description;
		try (InputStream in = yml.openStream()) {
			description = new PluginDescriptionFile(in);
		}
		// All plugins share one class loader; Bukkit gives each its own.
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.description = description;
		plugin.onEnable();
		return plugin;
	}
}
