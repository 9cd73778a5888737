package com.pridemex.slingswap;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pridemex.slingswap.util.RequestMethod;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.StandInServer;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// Runs with target/ as the working directory (see the pom), so the config stays there
class SlingswapTest {
	static final Path CONFIG = Paths.get("plugins", "Slingswap", "config.yml");

	record Response(int Code, JSONObject Json) {
	}

	JavaPlugin plugin;
	int port;

	void Enable(int p) throws Exception {
		port = p;
		Files.createDirectories(CONFIG.getParent());
		// For port 25570 this writes "Server:\n  Port: 25570\n", a nested map that the stub config
		// reads as the path Server.Port.
		Files.writeString(CONFIG, "Server:\n  Port: " + port + "\n");
		plugin = StandInServer.enable(Slingswap.class.getResource("/plugin.yml"));
	}

	void Enable() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Enable(port);
	}

	@AfterEach
	void Disable() {
		if (plugin != null)
			plugin.onDisable();
	}

	// One raw request in one write, as the listener reads what has arrived; a Content-Length in headers wins
	Response Send(String method, String path, String headers, String body) throws IOException {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			String request = method + " " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: "
					+ body.length() + "\r\n" + headers + "\r\n" + body;
			socket.getOutputStream().write(request.getBytes(UTF_8));
			// readAllBytes returns only at end of stream, so Send waits until the server closes
			// the connection after its reply.
			String response = new String(socket.getInputStream().readAllBytes(), UTF_8);
			// For a status line "HTTP/1.1 200\r" the second space-separated token is "200\r", and
			// trim drops the \r.
			int code = Integer.parseInt(response.substring(0, response.indexOf('\n')).split(" ")[1].trim());
			// The JSON is taken from after the first "\n\n", so the reply's header lines must end
			// in bare newlines for this to land on the body.
			return new Response(code, new JSONObject(response.substring(response.indexOf("\n\n") + 2)));
		}
	}

	@Test
	void StartAndStop() throws Exception {
		// With no config file, enabling must leave one behind that holds a Port entry.
		Files.deleteIfExists(CONFIG);
		plugin = StandInServer.enable(Slingswap.class.getResource("/plugin.yml"));
		assertTrue(Files.readString(CONFIG).contains("Port"));
		plugin.onDisable();

		Enable();
		Slingswap.RegisterHook("/a", (req, res) -> {});
		assertEquals(200, Send("GET", "/a", "", "").Code());
		plugin.onDisable();
		// onDisable must empty the static hook storage as well as stop listening.
		assertTrue(Slingswap.HookStorage.isEmpty());
		// The JDK ends the close once the accepting thread has left accept()
		assertThrows(ConnectException.class, () -> {
			// Up to 50 attempts 20 ms apart, about one second, give the closed listener time to
			// refuse; if all 50 connect, nothing is thrown and the test fails.
			for (int i = 0; i < 50; i++) {
				new Socket("127.0.0.1", port).close();
				Thread.sleep(20);
			}
		});

		// Enabling on a port this socket still holds must not throw, but the plugin must report
		// that it is not listening.
		try (ServerSocket taken = new ServerSocket(0)) {
			Enable(taken.getLocalPort());
			assertFalse(Slingswap.serverListening);
		}
	}

	@Test
	void RegisterHooks() throws Exception {
		Enable();
		SlingHook ok = (req, res) -> {};
		// Registered without a method, so the checks below show that GET is the default and that
		// the trailing slash is dropped.
		Slingswap.RegisterHook("/a/b/", ok);
		Slingswap.RegisterHook("/p", RequestMethod.POST, ok);
		Slingswap.RegisterHook("/Players/Online", ok);
		int hooks = Slingswap.HookStorage.size();
		// A path of only slashes must be refused, leaving the number of stored hooks unchanged.
		Slingswap.RegisterHook("///", ok);
		assertEquals(hooks, Slingswap.HookStorage.size());

		assertEquals(200, Send("GET", "/a/b", "", "").Code());
		assertEquals(400, Send("POST", "/a/b", "", "").Code());
		assertEquals(200, Send("POST", "/p", "", "").Code());
		assertEquals(400, Send("GET", "/p", "", "").Code());
		assertEquals(200, Send("GET", "/Players/Online", "", "").Code());
		assertEquals(200, Send("GET", "/players/online", "", "").Code());
	}

	@Test
	void ServesRequest() throws Exception {
		Enable();
		Slingswap.RegisterHook("/echo", RequestMethod.POST, (req, res) -> {
			res.Code = 201;
			res.Data.Add("agent", req.Header("X-Agent"));
			res.Data.Add("first", req.Query("tag"));
			res.Data.Add("tags", req.QueryAll("tag").toArray(new String[0]));
			res.Data.Add("name", req.Body("name"));
		});
		// Query names match without regard to case, so Query("tag") gives the first value "One"
		// and QueryAll gives both in order with %20 decoded; the form body decodes "Steve+J" to
		// "Steve J".
		Response res = Send("POST", "/echo?Tag=One&tag=b%20c", "X-Agent: tester\r\nContent-Type: application/x-www-form-urlencoded\r\n", "name=Steve+J&x=1");

		assertEquals(201, res.Code());
		assertEquals("tester", res.Json().getString("agent"));
		assertEquals("One", res.Json().getString("first"));
		assertEquals(List.of("One", "b c"), res.Json().getJSONArray("tags").toList());
		assertEquals("Steve J", res.Json().getString("name"));

		// A charset after the form type, and a missing header
		res = Send("POST", "/echo?tag=x", "Content-Type: application/x-www-form-urlencoded; charset=UTF-8\r\n", "name=Alex");
		assertEquals("Alex", res.Json().getString("name"));
		// With no X-Agent header, Header gives a value that Storager writes as JSON null.
		assertTrue(res.Json().isNull("agent"));
	}

	@Test
	void AnswersErrors() throws Exception {
		Enable();
		Slingswap.RegisterHook("/boom", (req, res) -> {
			throw new IllegalStateException("broken");
		});
		Slingswap.RegisterHook("/silent", (req, res) -> {
			throw new IllegalStateException();
		});
		String version = "Slingswap V" + plugin.getDescription().getVersion();

		Response bad = Send("GET", "/nothing", "", "");
		assertEquals(400, bad.Code());
		assertEquals("BAD_REQUEST", bad.Json().getJSONObject("error").getString("type"));
		assertEquals(version, bad.Json().getString("version"));
		assertEquals(400, Send("GET", "/nothing", "Content-Length: -1\r\n", "").Code());

		Response thrown = Send("GET", "/boom", "", "");
		assertEquals(500, thrown.Code());
		JSONObject err = thrown.Json().getJSONObject("error");
		assertEquals("HOOK_EXCEPTION", err.getString("type"));
		assertEquals("broken", err.getString("exception_message"));
		// The hook is named by the lowercase method, "::" and the path without its leading slash.
		assertEquals("get::boom", err.getString("hook"));
		assertEquals(version, thrown.Json().getString("version"));
		Response silent = Send("GET", "/silent", "", "");
		assertEquals(500, silent.Code());
		// An exception without a message must give a null or absent exception_message, not the
		// text "null".
		assertTrue(silent.Json().getJSONObject("error").isNull("exception_message"));
	}

	@Test
	void StoragerMakesJson() {
		Storager child = new Storager();
		child.Add("deep", "x");
		Storager data = new Storager();
		// Quotes and backslashes in keys and values must come out escaped, or JSONObject could not
		// read the text back.
		data.Add("say \"hi\"", "back\\slash \"quoted\"");
		data.Add("int", 7);
		data.Add("float", 1.5f);
		data.Add("double", 2.25);
		data.Add("bool", true);
		data.Add("child", child);
		data.Add("strings", new String[] { "a", "\\\"" });
		data.Add("ints", new int[] { 1, 2 });
		data.Add("floats", new float[] { 0.5f });
		data.Add("doubles", new double[] { 0.25, 3 });
		data.Add("bools", new boolean[] { false, true });
		data.Add("children", new Storager[] { child, new Storager() });

		JSONObject json = new JSONObject(data.GenerateString());
		assertEquals("back\\slash \"quoted\"", json.getString("say \"hi\""));
		assertEquals(7, json.getInt("int"));
		assertEquals(1.5, json.getDouble("float"));
		assertEquals(2.25, json.getDouble("double"));
		assertTrue(json.getBoolean("bool"));
		assertEquals("x", json.getJSONObject("child").getString("deep"));
		assertEquals(List.of("a", "\\\""), json.getJSONArray("strings").toList());
		assertEquals(List.of(1, 2), json.getJSONArray("ints").toList());
		assertEquals(0.5, json.getJSONArray("floats").getDouble(0));
		assertEquals(3.0, json.getJSONArray("doubles").getDouble(1));
		assertEquals(List.of(false, true), json.getJSONArray("bools").toList());
		assertEquals("x", json.getJSONArray("children").getJSONObject(0).getString("deep"));
		assertTrue(json.getJSONArray("children").getJSONObject(1).isEmpty());
	}
}
