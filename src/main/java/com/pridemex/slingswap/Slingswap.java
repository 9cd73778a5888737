/*
 * Bukkit plugin entry point that serves a small HTTP JSON API next to the game server. Enabling
 * reads the port from config, opens the shared server socket and starts the accept-loop thread.
 * Disabling clears the hooks, clears the listening flag, interrupts the threads and closes the
 * socket. Hooks live in a static map keyed by lowercased method and normalized path, and request
 * threads read that map when dispatching.
 */
package com.pridemex.slingswap;

import com.pridemex.slingswap.util.RequestMethod;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Slingswap extends JavaPlugin {
	/**
	 * Default port, replaced by the configured value in EnvironmentLoad.
	 */
	protected static int PORT = 25560;
	protected static String VERSION = "";
	protected Slingswap singleton = this;
	
	FileConfiguration config;
	
	public void onDisable() {
		Log("Unloading hooks");
		HookStorage.clear();
		
		EnvironmentUnload();
		
		Log("Asleep and good bye.");
	}
	public void onEnable() {
		if (singleton != this) {
			singleton = this;
		}
		
		VERSION = this.getDescription().getVersion();
		
		Log("V" + VERSION + " Awake.");
		Log("Preparing configuration");
		
		reloadConfig();
		
		config = getConfig();
		
		// copyDefaults plus saveConfig writes this default into the config file when the key is
		// absent.
		config.addDefault("Server.Port", "25560");
		config.options().copyDefaults(true);
		
		saveConfig();
		
		EnvironmentLoad();
	}

	/**
	 * The accept loop checks this flag on each pass, so clearing it stops the loop once the
	 * current accept returns or throws.
	 */
	static boolean serverListening = false;
  static ServerSocket serverConnect;
  
  ListenerWorker lWorker;
  Thread lWorkerThread;
	void EnvironmentLoad() {
    Log("Setting up server socket");
    
    PORT = config.getInt("Server.Port", 25560);
    
    try {
      serverConnect = new ServerSocket(PORT);
      Log("Listening on port " + PORT);
      serverListening = true;
      
      lWorker = new ListenerWorker();
      lWorkerThread = new Thread(lWorker);
      lWorkerThread.start();
    } catch (IOException e) {
      serverListening = false;

      Err("Could not listen on port " + PORT + ": " + e.getMessage());
    } catch (Exception e) {
      Log("Listener broke up");
    }
	}
	
	/**
	 * Clearing the flag first stops the loop from going round again, and closing the socket
	 * afterwards makes a blocked accept throw so the loop can see the cleared flag.
	 */
	void EnvironmentUnload() {
    serverListening = false;
		Log("Stopping server thread");
		// No request thread exists until the first connection was accepted
		if (lWorker != null && lWorker.requestThread != null)
			lWorker.requestThread.interrupt();
		Log("Stopping listener thread");
		if (lWorkerThread != null)
			lWorkerThread.interrupt();
		lWorker = null;
		lWorkerThread = null;
    try {
			Log("Closing server socket");
      if (serverConnect != null)
        serverConnect.close();
    } catch (IOException e) {
      Err("Could not close server socket: " + e.getMessage());
    }
	}
	
	/**
	 * Keys look like 'get::some/path': the lowercased method string, then the path with its
	 * leading and trailing slashes stripped, also lowercased.
	 */
	protected static HashMap<String, SlingHook> HookStorage = new HashMap<String, SlingHook>();
	public static void RegisterHook(String path, SlingHook hook) {
		RegisterHook(path, RequestMethod.GET, hook);
	}
	public static void RegisterHook(String path, RequestMethod method, SlingHook hook) {	
		// A slash is kept only once another character has been collected, so '//a/b/' becomes
		// 'a/b/' here, and the trailing trim below turns it into 'a/b'.
		String path_final = "";
		for(char c: path.toCharArray()) {
			if(c != '/' || path_final.length() != 0) {
				path_final += c;
			}
		}
		while(path_final .length() > 0 && path_final.substring(path_final.length() - 1, path_final.length()).equals("/"))
			path_final = path_final.substring(0, path_final.length() - 1);
		
		// An empty path, or one made only of slashes, registers nothing and logs nothing.
		if(path_final.length() == 0) {
			return;
		}
		
		// Lowercasing matches WebListener's lookup; registering the same method and path again
		// replaces the earlier hook.
		String key = method.toString().toLowerCase() + "::" + path_final.toLowerCase();
		HookStorage.put(key, hook);
    Log("Registered " + method.toString() + " on /" + path_final);
	}
	
	protected static void Log(String message) {
		System.out.println("[Slingswap] " + message);
	}
	protected static void Err(String error) {
		System.err.println("[Slingswap] " + error);
	}
}
