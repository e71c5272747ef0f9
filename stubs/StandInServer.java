// Stand-in for the product's web servers (login, account and help pages, config, FAQ, app and firmware
// update checks), answering on 127.0.0.1 from the data files in stubs/server/.
// Run from the project root: java stubs/StandInServer.java [port]   (default port 18080)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
	static final Path DIR = Path.of("stubs", "server");
	static final String TEXT = "text/plain; charset=utf-8";
	static final String JSON = "application/json; charset=utf-8";
	static final String HTML = "text/html; charset=utf-8";
	static final String LOGOUT_PATH = "/account/logout.action";
	/** Account states other than ok and the login errorCode each gives (LoginActivity's cases). */
	static final Map<String, Integer> STATE_CODES = Map.of("logged_out", 10001, "no_competence", 10002,
			"invalid", 10003, "frozen", 10004);
	static final Map<String, String> FAQ_FILES = Map.of("en", "FAQ_ANDROID_EN.xml",
			"cn_zh", "FAQ_ANDROID_ZH.xml", "cn_tw", "FAQ_ANDROID_TW.xml");
	static final Map<String, String> MODULES = Map.of("products", "Products", "coverage", "Coverage",
			"userguide", "User guide");
	static final int FIRMWARE_SIZE = 4096;
	/** JSESSIONID -> account name, for sessions made by a successful login. */
	static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
	static final SecureRandom RANDOM = new SecureRandom();
	static String base;

	public static void main(String[] args) throws IOException {
		if (!Files.isDirectory(DIR)) {
			System.err.println("stubs/server not found: run from the project root");
			System.exit(1);
		}
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", StandInServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("ready");
	}

	static void handle(HttpExchange ex) {
		int status = 500;
		try {
			status = route(ex);
		} catch (Exception e) {
			System.out.println("error: " + e);
			try {
				send(ex, 500, TEXT, e.toString());
			} catch (IOException ignored) {
			}
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
		ex.close();
	}

	static int route(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		if (path.startsWith("/faq/files/"))
			return faqFile(ex, path.substring("/faq/files/".length()));
		if (path.startsWith("/ota/files/"))
			return otaFile(ex, path.substring("/ota/files/".length()));
		switch (path) {
		case "/login": return login(ex, q);
		case "/config": return send(ex, 200, JSON, Files.readString(DIR.resolve("config.json")).replace("{base}", base));
		case "/account": return account(ex);
		case LOGOUT_PATH: return logout(ex);
		case "/doc": return doc(ex, q);
		case "/faq/check": return faqCheck(ex, q);
		case "/app/update": return appUpdate(ex, q);
		case "/ota/check": return otaCheck(ex, q);
		default: return send(ex, 404, TEXT, "not found");
		}
	}

	// login_url: POST form userName, pwd, csystem (the re-check adds random).
	static int login(HttpExchange ex, Map<String, String> q) throws IOException {
		Map<String, String> p = new HashMap<>(q);
		p.putAll(params(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
		String[] a = findAccount(p.getOrDefault("userName", ""));
		if (a == null || !a[1].equals(p.getOrDefault("pwd", "")))
			return send(ex, 200, JSON, failure(10000, "wrong user name or password"));
		if (!a[2].equals("ok"))
			return send(ex, 200, JSON, failure(STATE_CODES.getOrDefault(a[2], 10003), "account " + a[2]));
		byte[] id = new byte[16];
		RANDOM.nextBytes(id);
		String sid = HexFormat.of().withUpperCase().formatHex(id);
		SESSIONS.put(sid, a[0]);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		return send(ex, 200, JSON, "{\"success\":true,\"msg\":\"ok\",\"errorCode\":0,\"skyroamId\":" + js(a[4])
				+ ",\"email\":" + js(a[3]) + ",\"phoneNumber\":" + js(a[5]) + "}");
	}

	static String failure(int code, String msg) {
		return "{\"success\":false,\"msg\":" + js(msg) + ",\"errorCode\":" + code + "}";
	}

	/** The account whose name or email is name (any case), read afresh from accounts.txt, or null. */
	static String[] findAccount(String name) throws IOException {
		for (String[] a : lines("accounts.txt")) {
			if (a.length >= 6 && (a[0].equalsIgnoreCase(name) || a[3].equalsIgnoreCase(name)))
				return a;
		}
		return null;
	}

	// account_url: shows the session cookie it sees and links to the logout action.
	static int account(HttpExchange ex) throws IOException {
		String sid = cookie(ex, "JSESSIONID");
		String user = sid == null ? null : SESSIONS.get(sid);
		String[] a = user == null ? null : findAccount(user);
		String who = a == null ? "not signed in" : "signed in as " + a[0] + " (" + a[3] + ", " + a[4] + ", state " + a[2] + ")";
		String body = row("JSESSIONID", sid == null ? "(none)" : sid) + row("Session", who)
				+ row("Query", Objects.toString(ex.getRequestURI().getQuery(), ""))
				+ "<p><a id=\"logout\" href=\"" + base + LOGOUT_PATH + "\">Log out</a></p>";
		return send(ex, 200, HTML, page("Account", body));
	}

	// login_page_action: ends the session named by the cookie.
	static int logout(HttpExchange ex) throws IOException {
		String sid = cookie(ex, "JSESSIONID");
		if (sid != null)
			SESSIONS.remove(sid);
		return send(ex, 200, HTML, page("Logged out", "<p>You are logged out.</p>"));
	}

	// user_doc_url: ?module=products|coverage|userguide&csystem=2&sn=&lang=&skyroam_id=
	static int doc(HttpExchange ex, Map<String, String> q) throws IOException {
		String module = q.getOrDefault("module", "");
		String body = row("Module", module) + row("Serial", q.getOrDefault("sn", ""))
				+ row("Language", q.getOrDefault("lang", "")) + row("User", q.getOrDefault("skyroam_id", ""))
				+ row("csystem", q.getOrDefault("csystem", ""));
		return send(ex, 200, HTML, page(MODULES.getOrDefault(module, "Unknown module"), body));
	}

	// faq_update_url: ?csystem=2&currentversion=V&lang=en|cn_zh|cn_tw -> {"version","url"}; the
	// version is the root attribute of the served file.
	static int faqCheck(HttpExchange ex, Map<String, String> q) throws Exception {
		String file = FAQ_FILES.getOrDefault(q.getOrDefault("lang", ""), FAQ_FILES.get("en"));
		String version = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(DIR.resolve("faq").resolve(file).toFile()).getDocumentElement().getAttribute("version");
		return send(ex, 200, JSON, "{\"version\":" + js(version) + ",\"url\":" + js(base + "/faq/files/" + file) + "}");
	}

	static int faqFile(HttpExchange ex, String name) throws IOException {
		Path file = DIR.resolve("faq").resolve(name);
		if (!name.matches("[A-Za-z0-9_.-]+") || !Files.isRegularFile(file))
			return send(ex, 404, TEXT, "not found");
		return send(ex, 200, "text/xml; charset=utf-8", Files.readAllBytes(file));
	}

	// app_update_url: ?csystem=2&c_currentversion=V&lang=L -> "1|client|firmware|notes" or "0".
	static int appUpdate(HttpExchange ex, Map<String, String> q) throws IOException {
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(DIR.resolve("app_update.properties"), UTF_8)) {
			p.load(r);
		}
		String latest = p.getProperty("client_version", "");
		if (latest.equals(q.get("c_currentversion")))
			return send(ex, 200, TEXT, "0");
		return send(ex, 200, TEXT, "1|" + latest + "|" + p.getProperty("firmware_version", "") + "|" + p.getProperty("notes", ""));
	}

	// ota_url: ?&sn=S&tversion=T&lang=L&csystem=2&cversion=C -> "url|version|message" or a bare
	// code (UpgradeException: 10001 already latest, 10002 none for this device, 10003 bad parameters),
	// as a line of plain text.
	static int otaCheck(HttpExchange ex, Map<String, String> q) throws IOException {
		String sn = q.getOrDefault("sn", ""), tversion = q.getOrDefault("tversion", "");
		if (sn.length() < 7 || tversion.isEmpty())
			return send(ex, 200, TEXT, "10003\n");
		for (String[] f : lines("ota.txt")) {
			if (!f[0].equals(sn.substring(0, 7)) || f.length < 2)
				continue;
			if (f.length < 4)
				return send(ex, 200, TEXT, f[1] + "\n");
			if (compareVersions(f[1], tversion) <= 0)
				return send(ex, 200, TEXT, "10001\n");
			return send(ex, 200, TEXT, base + "/ota/files/" + f[2] + "|" + f[1] + "|" + f[3] + "\n");
		}
		return send(ex, 200, TEXT, "10002\n");
	}

	// A firmware file listed in ota.txt: its header line, then bytes i % 256, FIRMWARE_SIZE bytes.
	static int otaFile(HttpExchange ex, String name) throws IOException {
		for (String[] f : lines("ota.txt")) {
			if (f.length >= 4 && f[2].equals(name)) {
				byte[] data = new byte[FIRMWARE_SIZE];
				for (int i = 0; i < data.length; i++)
					data[i] = (byte) i;
				byte[] head = ("STAND-IN FIRMWARE " + name + "\n").getBytes(US_ASCII);
				System.arraycopy(head, 0, data, 0, head.length);
				return send(ex, 200, "application/octet-stream", data);
			}
		}
		return send(ex, 404, TEXT, "not found");
	}

	/** Dotted numeric versions compared part by part; a missing or non-numeric part counts as 0. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0)
				return d;
		}
		return 0;
	}

	static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The |-separated fields of each line of a data file, blank lines and # comments left out. */
	static List<String[]> lines(String name) throws IOException {
		List<String[]> out = new ArrayList<>();
		for (String line : Files.readAllLines(DIR.resolve(name), UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			for (int i = 0; i < f.length; i++)
				f[i] = f[i].trim();
			out.add(f);
		}
		return out;
	}

	static Map<String, String> params(String raw) {
		Map<String, String> out = new LinkedHashMap<>();
		if (raw == null)
			return out;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			out.put(URLDecoder.decode(key, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
		}
		return out;
	}

	static String cookie(HttpExchange ex, String name) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String c : header.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equalsIgnoreCase(name))
					return kv[1];
			}
		}
		return null;
	}

	static String js(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		return b.append('"').toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String row(String label, String value) {
		return "<p>" + esc(label) + ": <span id=\"" + esc(label.toLowerCase()) + "\">" + esc(value) + "</span></p>";
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>";
	}

	static int send(HttpExchange ex, int status, String type, String body) throws IOException {
		return send(ex, status, type, body.getBytes(UTF_8));
	}

	static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
		return status;
	}
}
