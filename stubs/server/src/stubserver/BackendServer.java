/*
 * Backend replacement for the app (stand-in for its real server, which can't be had here).
 * Plain JDK HttpServer on this machine only; routing, sessions, seed data, start and stop.
 * Each area (accounts, course plan, quizzes ...) registers its own routes. State lives in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class BackendServer {

	/** A route answers a request with a JSONObject, JSONArray, String (HTML/text) or byte[]. */
	public interface Route {
		Object handle(Req r) throws Exception;
	}

	/** One request: method, path, query and form parameters, the session's user (or null), the server. */
	public static class Req {
		public String method, path, host;
		public final Map<String, String> params = new HashMap<>();
		public JSONObject user;
		public String sessionId;
		public BackendServer server;
		public HttpExchange exchange;

		public String p(String name) {
			return params.get(name);
		}

		public String p(String name, String def) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? def : v;
		}
	}

	public static final Path HOME = Paths.get(System.getProperty("stubserver.home", "stubs/server"));

	public final JSONObject seed;
	/** session id -> username */
	public final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** username -> user (seed copy, mutable) */
	public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
	public final Progress progress = new Progress(this);
	private final Map<String, Route> open = new HashMap<>();
	private final Map<String, Route> auth = new HashMap<>();
	private HttpServer http;

	public BackendServer() throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(HOME.resolve("seed.json")), StandardCharsets.UTF_8));
		JSONArray us = seed.getJSONArray("users");
		for (int i = 0; i < us.length(); i++) {
			JSONObject u = us.getJSONObject(i);
			users.put(u.getString("username"), u);
		}
		// each area registers its routes
		new Accounts(this);
		new Resources(this);
		new CoursePlan(this);
		new Practice(this);
		new WrongWords(this);
		new Quizzes(this);
		new Spelling(this);
		new Memory(this);
		new MatchChain(this);
		new Records(this);
	}

	/** A route that needs no session. */
	public void open(String path, Route r) {
		open.put(path, r);
	}

	/** A route that needs a session: without one it answers {"success":"otherLogin"}. */
	public void auth(String path, Route r) {
		auth.put(path, r);
	}

	/** Holds the answers on that path until the returned latch is counted down (a test's "still loading"). */
	public java.util.concurrent.CountDownLatch hold(String path) {
		java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
		for (Map<String, Route> m : java.util.Arrays.asList(open, auth)) {
			Route r = m.get(path);
			if (r != null) {
				m.put(path, q -> {
					gate.await(60, java.util.concurrent.TimeUnit.SECONDS);
					return r.handle(q);
				});
			}
		}
		return gate;
	}

	public String newSession(String username) {
		String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessions.put(sid, username);
		return sid;
	}

	/** The seed's version, term or unit with that id (walks versions/terms/units), or null. */
	public JSONObject find(String kind, String id) throws Exception {
		JSONArray vs = seed.getJSONArray("versions");
		for (int i = 0; i < vs.length(); i++) {
			JSONObject v = vs.getJSONObject(i);
			if (kind.equals("version") && v.getString("id").equals(id)) {
				return v;
			}
			JSONArray ts = v.getJSONArray("terms");
			for (int j = 0; j < ts.length(); j++) {
				JSONObject t = ts.getJSONObject(j);
				if (kind.equals("term") && t.getString("id").equals(id)) {
					return t;
				}
				JSONArray us = t.getJSONArray("units");
				for (int k = 0; k < us.length(); k++) {
					if (kind.equals("unit") && us.getJSONObject(k).getString("id").equals(id)) {
						return us.getJSONObject(k);
					}
				}
			}
		}
		return null;
	}

	/** A word of the seed by id, or null. */
	public JSONObject word(String id) throws Exception {
		for (JSONObject u : allUnits()) {
			JSONArray ws = u.getJSONArray("words");
			for (int i = 0; i < ws.length(); i++) {
				if (ws.getJSONObject(i).getString("id").equals(id)) {
					return ws.getJSONObject(i);
				}
			}
		}
		return null;
	}

	public java.util.List<JSONObject> allUnits() throws Exception {
		java.util.List<JSONObject> out = new java.util.ArrayList<>();
		JSONArray vs = seed.getJSONArray("versions");
		for (int i = 0; i < vs.length(); i++) {
			JSONArray ts = vs.getJSONObject(i).getJSONArray("terms");
			for (int j = 0; j < ts.length(); j++) {
				JSONArray us = ts.getJSONObject(j).getJSONArray("units");
				for (int k = 0; k < us.length(); k++) {
					out.add(us.getJSONObject(k));
				}
			}
		}
		return out;
	}

	/** The server's own base address, as the client reached it. */
	public static String base(Req r) {
		return "http://" + r.host + "/";
	}

	public int start(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::serve);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
	}

	private void serve(HttpExchange ex) {
		try {
			Req r = new Req();
			r.server = this;
			r.exchange = ex;
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			String host = ex.getRequestHeaders().getFirst("Host");
			r.host = host != null ? host : "localhost:" + http.getAddress().getPort();
			parse(ex.getRequestURI().getRawQuery(), r.params);
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && (ct == null || ct.contains("x-www-form-urlencoded"))) {
				parse(new String(body, StandardCharsets.UTF_8), r.params);
			}
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			String sid = r.params.get("jsessionid");
			if (cookie != null && cookie.contains("JSESSIONID=")) {
				sid = cookie.substring(cookie.indexOf("JSESSIONID=") + 11).split(";")[0].trim();
			}
			if (sid != null && sid.startsWith("JSESSIONID=")) {
				sid = sid.substring(11);
			}
			if (sid != null && sessions.containsKey(sid)) {
				r.sessionId = sid;
				r.user = users.get(sessions.get(sid));
			}
			Object out;
			Route route = open.get(r.path);
			if (route != null) {
				out = route.handle(r);
			} else if ((route = auth.get(r.path)) != null) {
				out = r.user == null ? new JSONObject().put("success", "otherLogin") : route.handle(r);
			} else {
				out = file(r.path);
			}
			send(ex, out);
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, new JSONObject().put("success", "false").put("info", String.valueOf(t)));
			} catch (Exception ignored) {
			}
		}
	}

	/** Static media and pages under stubs/server/www; null (404) when missing. */
	private Object file(String path) throws Exception {
		Path f = HOME.resolve("www").resolve(path).normalize();
		if (!f.startsWith(HOME.resolve("www")) || !Files.isRegularFile(f)) {
			return null;
		}
		return Files.readAllBytes(f);
	}

	private static void send(HttpExchange ex, Object out) throws Exception {
		byte[] b;
		String type = "application/json;charset=utf-8";
		if (out == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		} else if (out instanceof byte[]) {
			b = (byte[]) out;
			String p = ex.getRequestURI().getPath();
			type = p.endsWith(".html") || p.endsWith(".jsp") || p.endsWith("/") ? "text/html;charset=utf-8"
					: p.endsWith(".png") ? "image/png" : p.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
		} else {
			String s = out.toString();
			if (out instanceof String && !s.startsWith("{") && !s.startsWith("[")) {
				type = "text/html;charset=utf-8";
			}
			b = s.getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(200, -1);
		} else {
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		}
		ex.close();
	}

	private static void parse(String q, Map<String, String> into) throws Exception {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			into.put(dec(k), dec(v));
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	/** Starts the server on its own: port from -Dport (default 8080), on this machine only. */
	public static void main(String[] args) throws Exception {
		int port = new BackendServer().start(Integer.parseInt(System.getProperty("port", "8080")));
		System.out.println("backend replacement listening on http://localhost:" + port + "/");
		Thread.currentThread().join();
	}
}
