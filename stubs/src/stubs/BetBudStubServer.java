/*
 * Stands in, on one port of 127.0.0.1, for every outside server the app calls (reached through
 * BetBudHttpRequestor.toServer with -Dbetbud.server=http://127.0.0.1:PORT):
 *   GET  /BetBudService/scores/<sport>        the score feed (EventSearcher), encrypted
 *   POST|PUT|DELETE /BetBudAdviceService/post/pick   the pick tracker (BetBudApplication.trackPick)
 *   GET  /BetBudAdviceService/event/<id>      the event advice (InfoSearcher), encrypted
 *   GET  /app/betbud-track-your-bets/com.norvilix.android   the version page (BetBudVersionSearcher)
 *   GET  /chart?chs=WxH...                    the chart renderer (BetBudChartBuilder)
 *   GET  /v3/shorten?longUrl=...              the URL shortener (getTinyUrl)
 *   POST /api.aspx  shorttext=...             the text shortener (getShortTextURL)
 *   GET  /s/<n>                               where both shorteners' links lead (a long URL's
 *                                             path and query on this stand-in, or the text)
 *   POST /accounts/ClientLogin                the account login (getAuthToken)
 *   POST /me/feed                             the Facebook wall
 * Data folder: scores/<sport>.json, version.txt, accounts.txt (read at request time).
 */
package stubs;

import com.norvilix.android.encryption.StringEncrypter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class BetBudStubServer {
	/** The key string EventSearcher and InfoSearcher decrypt with. */
	static final String KEY = "ENCRYPTION_KEY_PLACEHOLDER";
	private static final Charset UTF8 = StandardCharsets.UTF_8;
	private static final InetAddress LOCAL = InetAddress.getLoopbackAddress(); // 127.0.0.1

	private final File dataDir;
	private final HttpServer http;
	private final ServerSocket front;
	private final Map<String, Map<String, Object>> picks = new LinkedHashMap<>();
	private final List<Map<String, String>> wallPosts = new ArrayList<>();
	private final List<String> shortened = new ArrayList<>();
	private final List<Boolean> shortenedIsUrl = new ArrayList<>();

	private interface Handler {
		void handle(HttpExchange ex) throws Exception;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java stubs.BetBudStubServer <port> <data folder>");
			System.exit(2);
		}
		BetBudStubServer s = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("stand-in server on http://127.0.0.1:" + s.getPort() + ", data in " + s.dataDir);
	}

	/** Starts on 127.0.0.1:port (0 = a free port) serving from dataDir. */
	public static BetBudStubServer start(int port, File dataDir) throws IOException {
		return new BetBudStubServer(port, dataDir);
	}

	public int getPort() {
		return front.getLocalPort();
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
		}
		http.stop(0);
	}

	/** Tracked picks as posted (maps from the JSON body), in the order first stored. */
	public synchronized List<Map<String, Object>> getPicks() {
		List<Map<String, Object>> copy = new ArrayList<>();
		for (Map<String, Object> p : picks.values())
			copy.add(new LinkedHashMap<>(p));
		return copy;
	}

	/** Wall posts, each the form fields posted to /me/feed; post n (from 1) answered id "n". */
	public synchronized List<Map<String, String>> getWallPosts() {
		List<Map<String, String>> copy = new ArrayList<>();
		for (Map<String, String> p : wallPosts)
			copy.add(new LinkedHashMap<>(p));
		return copy;
	}

	/** Long URLs and texts given to the shorteners; entry n-1 is behind /s/n. */
	public synchronized List<String> getShortened() {
		return new ArrayList<>(shortened);
	}

	private BetBudStubServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		front = new ServerSocket(port, 50, LOCAL);
		http = HttpServer.create(new InetSocketAddress(LOCAL, 0), 0);
		route("/BetBudService/scores/", this::scores);
		route("/BetBudAdviceService/post/pick", this::pick);
		route("/BetBudAdviceService/event/", this::event);
		route("/app/betbud-track-your-bets/com.norvilix.android", this::version);
		route("/chart", this::chart);
		route("/v3/shorten", this::shortenUrl);
		route("/api.aspx", this::shortenText);
		route("/s/", this::shortLink);
		route("/accounts/ClientLogin", this::clientLogin);
		route("/me/feed", this::wall);
		route("/", ex -> send(ex, 404, "text/plain", "no stand-in for " + ex.getRequestURI().getPath()));
		http.start();
		Thread t = new Thread(this::acceptFront, "stub-front-" + front.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	private void route(String path, Handler h) {
		http.createContext(path, ex -> {
			try {
				ex.getResponseHeaders().set("Connection", "close"); // see relay()
				h.handle(ex);
			} catch (IllegalArgumentException e) {
				send(ex, 400, "text/plain", "bad request: " + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", e.toString());
			} finally {
				ex.close();
			}
		});
	}

	// ---- score feed: the sport's file as it is now, encrypted; no file gives []
	private void scores(HttpExchange ex) throws Exception {
		String sport = tail(ex, "/BetBudService/scores/");
		if (!sport.matches("[A-Za-z0-9_]+")) {
			send(ex, 404, "text/plain", "unknown sport");
			return;
		}
		File f = new File(dataDir, "scores/" + sport + ".json");
		send(ex, 200, "text/plain", new StringEncrypter(KEY).encrypt(f.isFile() ? read(f) : "[]"));
	}

	// ---- pick tracker: POST stores, PUT replaces the fields it carries (an edit carries no event),
	// DELETE removes; keyed by user_id and wager_id
	private void pick(HttpExchange ex) throws Exception {
		Map<String, Object> p = map(BetBudStubJson.parse(bodyText(ex)));
		if (p.get("user_id") == null || p.get("wager_id") == null)
			throw new IllegalArgumentException("user_id and wager_id are needed");
		String key = p.get("user_id") + "/" + p.get("wager_id");
		String method = ex.getRequestMethod();
		synchronized (this) {
			if (method.equals("POST"))
				picks.put(key, p);
			else if (method.equals("PUT"))
				picks.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(p);
			else if (method.equals("DELETE"))
				picks.remove(key);
			else {
				send(ex, 405, "text/plain", "POST, PUT or DELETE");
				return;
			}
		}
		send(ex, 200, "application/json", "{}");
	}

	// ---- event advice, computed from the tracked picks and the FINAL games of all score files
	private void event(HttpExchange ex) throws Exception {
		String json = BetBudStubJson.write(advice(tail(ex, "/BetBudAdviceService/event/")));
		send(ex, 200, "text/plain", new StringEncrypter(KEY).encrypt(json));
	}

	/**
	 * bets: [{betOn, count}] over the tracked picks on the event. portfolios (when the event's
	 * teams are known from the feed or a pick): event {home, away}; for side picks (+, -, Draw) and
	 * total picks (Over, Under), every user with such a pick on the event and at least one graded
	 * full-game pick of that kind on a FINAL feed game involving either team, ranked by wins minus
	 * losses then wins, as sideList/totalList entries {wins, losses, pushes, pick}; side/total is
	 * the first entry.
	 */
	synchronized Map<String, Object> advice(String eventId) {
		Map<String, Map<String, Object>> games = feedGames();
		List<Map<String, Object>> onEvent = new ArrayList<>();
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (Map<String, Object> p : picks.values())
			if (eventId.equals(str(p.get("event_id")))) {
				onEvent.add(p);
				counts.merge(str(p.get("bet_on")), 1, Integer::sum);
			}
		List<Object> bets = new ArrayList<>();
		counts.forEach((betOn, n) -> bets.add(obj("betOn", betOn, "count", n)));
		Map<String, Object> out = obj("bets", bets);

		String home = null, away = null;
		Map<String, Object> game = games.get(eventId);
		if (game != null) {
			home = team(game, "homeTeam");
			away = team(game, "awayTeam");
		} else {
			for (Map<String, Object> p : onEvent)
				if (p.get("home") != null && p.get("away") != null) {
					home = str(p.get("home"));
					away = str(p.get("away"));
				}
		}
		if (home == null || away == null)
			return out;
		Map<String, Object> portfolios = obj("event", obj("home", home, "away", away));
		for (boolean total : new boolean[] { false, true }) {
			List<Map<String, Object>> ranked = rank(onEvent, total, games, Arrays.asList(home, away));
			if (!ranked.isEmpty()) {
				portfolios.put(total ? "total" : "side", ranked.get(0));
				portfolios.put(total ? "totalList" : "sideList", ranked);
			}
		}
		out.put("portfolios", portfolios);
		return out;
	}

	private List<Map<String, Object>> rank(List<Map<String, Object>> onEvent, boolean total,
			Map<String, Map<String, Object>> games, List<String> teams) {
		Map<String, Map<String, Object>> pickOf = new LinkedHashMap<>();
		for (Map<String, Object> p : onEvent)
			if (isTotal(p) == total)
				pickOf.put(str(p.get("user_id")), p);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map.Entry<String, Map<String, Object>> user : pickOf.entrySet()) {
			int[] wlp = new int[3];
			for (Map<String, Object> p : picks.values()) {
				if (!user.getKey().equals(str(p.get("user_id"))) || isTotal(p) != total)
					continue;
				if (p.get("span") != null && !"Full Game".equals(p.get("span")))
					continue;
				Map<String, Object> g = games.get(str(p.get("event_id")));
				if (g == null || !(g.get("score") instanceof Map) || !"FINAL".equals(str(map(g.get("score")).get("bbClockPeriod"))))
					continue;
				if (!teams.contains(team(g, "homeTeam")) && !teams.contains(team(g, "awayTeam")))
					continue;
				int r = grade(p, g);
				if (r == 1) wlp[0]++;
				else if (r == -1) wlp[1]++;
				else if (r == 0) wlp[2]++;
			}
			if (wlp[0] + wlp[1] + wlp[2] > 0)
				rows.add(obj("wins", wlp[0], "losses", wlp[1], "pushes", wlp[2], "pick", pickText(user.getValue())));
		}
		rows.sort(Comparator.comparingInt((Map<String, Object> r) -> (Integer) r.get("losses") - (Integer) r.get("wins"))
				.thenComparingInt(r -> -(Integer) r.get("wins")));
		return rows;
	}

	/** 1 won, -1 lost, 0 pushed, 2 cannot be graded (side pick on neither team). */
	static int grade(Map<String, Object> p, Map<String, Object> game) {
		Map<String, Object> score = map(game.get("score"));
		double home = num(score.get("homeScore")), away = num(score.get("awayScore"));
		String type = str(p.get("bet_type"));
		double line = num(p.get("bet_value")), diff;
		if ("Over".equals(type))
			diff = home + away - line;
		else if ("Under".equals(type))
			diff = line - (home + away);
		else if ("Draw".equals(type))
			diff = home == away ? 1 : -1;
		else {
			String on = str(p.get("bet_on"));
			if (on != null && on.equals(team(game, "homeTeam")))
				diff = home - away;
			else if (on != null && on.equals(team(game, "awayTeam")))
				diff = away - home;
			else
				return 2;
			diff += "+".equals(type) ? line : "-".equals(type) ? -line : 0;
		}
		return (int) Math.signum(diff);
	}

	private static boolean isTotal(Map<String, Object> p) {
		return "Over".equals(p.get("bet_type")) || "Under".equals(p.get("bet_type"));
	}

	/** "Over 45.5", "Green Bay -3.5", or the bet_on itself (Draw). */
	private static String pickText(Map<String, Object> p) {
		String type = str(p.get("bet_type"));
		double v = num(p.get("bet_value"));
		String value = v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
		if (isTotal(p))
			return type + " " + value;
		if ("+".equals(type) || "-".equals(type))
			return p.get("bet_on") + " " + type + value;
		return str(p.get("bet_on"));
	}

	/** All games of all score files, by id. */
	private Map<String, Map<String, Object>> feedGames() {
		Map<String, Map<String, Object>> games = new HashMap<>();
		File[] files = new File(dataDir, "scores").listFiles((d, n) -> n.endsWith(".json"));
		for (File f : files == null ? new File[0] : files) {
			try {
				for (Object o : (List<?>) BetBudStubJson.parse(read(f)))
					games.put(str(map(o).get("id")), map(o));
			} catch (Exception e) {
				System.err.println("stand-in server: skipping " + f + ": " + e);
			}
		}
		return games;
	}

	private static String team(Map<String, Object> game, String side) {
		return game.get(side) instanceof Map ? str(map(game.get(side)).get("name")) : null;
	}

	// ---- version page
	private void version(HttpExchange ex) throws Exception {
		File f = new File(dataDir, "version.txt");
		if (!f.isFile()) {
			send(ex, 404, "text/plain", "no version.txt");
			return;
		}
		send(ex, 200, "text/html; charset=utf-8",
				"<html><body><div class=\"clDesc\">Version " + read(f).trim() + "</div></body></html>");
	}

	// ---- chart renderer: a solid PNG of the chs size (the colour of the app's blue fills)
	private void chart(HttpExchange ex) throws Exception {
		Matcher m = Pattern.compile("(\\d{1,4})x(\\d{1,4})").matcher(String.valueOf(query(ex).get("chs")));
		if (!m.matches())
			throw new IllegalArgumentException("chs=WxH is needed");
		int w = Integer.parseInt(m.group(1)), h = Integer.parseInt(m.group(2));
		if (w < 1 || h < 1 || w > 1000 || h > 1000)
			throw new IllegalArgumentException("chs out of range");
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[w * h];
		Arrays.fill(px, 0x4169E1);
		img.setRGB(0, 0, w, h, px, 0, w);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		// Not image/png: under a desktop JDK, URL.getContent() (BetBudHttpRequestor.DownloadImage)
		// turns image/png into an ImageProducer, and the app's InputStream cast fails.
		send(ex, 200, "application/octet-stream", png.toByteArray());
	}

	// ---- shorteners and their links
	private void shortenUrl(HttpExchange ex) throws Exception {
		String longUrl = query(ex).get("longUrl");
		if (longUrl == null)
			throw new IllegalArgumentException("longUrl is needed");
		send(ex, 200, "text/plain", keep(longUrl, true));
	}

	private void shortenText(HttpExchange ex) throws Exception {
		String text = form(ex).get("shorttext");
		if (!ex.getRequestMethod().equals("POST") || text == null)
			throw new IllegalArgumentException("POST shorttext is needed");
		send(ex, 200, "text/plain", keep(text, false));
	}

	private synchronized String keep(String value, boolean isUrl) {
		shortened.add(value);
		shortenedIsUrl.add(isUrl);
		return "http://127.0.0.1:" + getPort() + "/s/" + shortened.size();
	}

	private void shortLink(HttpExchange ex) throws Exception {
		String n = tail(ex, "/s/");
		String value;
		boolean isUrl;
		synchronized (this) {
			int i = n.matches("\\d{1,9}") ? Integer.parseInt(n) - 1 : -1;
			if (i < 0 || i >= shortened.size()) {
				send(ex, 404, "text/plain", "no such short link");
				return;
			}
			value = shortened.get(i);
			isUrl = shortenedIsUrl.get(i);
		}
		if (isUrl) {
			// To the long URL's path and query on this stand-in, so following a link stays on 127.0.0.1.
			ex.getResponseHeaders().set("Location", value.replaceFirst("^https?://[^/?#]*", "http://127.0.0.1:" + getPort()));
			ex.sendResponseHeaders(302, -1);
		} else {
			send(ex, 200, "text/plain; charset=utf-8", value);
		}
	}

	// ---- account login: accounts.txt lines "email password"
	private void clientLogin(HttpExchange ex) throws Exception {
		Map<String, String> f = form(ex);
		String email = f.get("Email"), password = f.get("Passwd"), service = f.getOrDefault("service", "");
		Map<String, String> accounts = new HashMap<>();
		File file = new File(dataDir, "accounts.txt");
		for (String line : file.isFile() ? read(file).split("\n") : new String[0]) {
			String[] parts = line.trim().split("\\s+");
			if (parts.length >= 2 && !parts[0].startsWith("#"))
				accounts.put(parts[0], parts[1]);
		}
		if (ex.getRequestMethod().equals("POST") && email != null && password != null
				&& password.equals(accounts.get(email))) {
			String seed = email + "\n" + service + "\n";
			send(ex, 200, "text/plain", "SID=" + token("SID" + seed) + "\nLSID=" + token("LSID" + seed)
					+ "\nAuth=" + token("Auth" + seed) + "\n");
		} else {
			send(ex, 403, "text/plain", "Error=BadAuthentication\n");
		}
	}

	private static String token(String seed) {
		return UUID.nameUUIDFromBytes(seed.getBytes(UTF8)).toString().replace("-", "");
	}

	// ---- the Facebook wall
	private void wall(HttpExchange ex) throws Exception {
		if (!ex.getRequestMethod().equals("POST")) {
			send(ex, 405, "text/plain", "POST");
			return;
		}
		Map<String, String> post = new LinkedHashMap<>(query(ex));
		post.putAll(form(ex));
		int id;
		synchronized (this) {
			wallPosts.add(post);
			id = wallPosts.size();
		}
		send(ex, 200, "application/json", "{\"id\":\"" + id + "\"}");
	}

	// ---- helpers
	private static String tail(HttpExchange ex, String prefix) {
		String path = ex.getRequestURI().getPath();
		return path.length() > prefix.length() ? path.substring(prefix.length()) : "";
	}

	private static Map<String, String> query(HttpExchange ex) {
		return decodePairs(ex.getRequestURI().getRawQuery(), null);
	}

	private static Map<String, String> decodePairs(String raw, Charset cs) {
		Map<String, String> out = new LinkedHashMap<>();
		for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			out.put(unescape(eq < 0 ? pair : pair.substring(0, eq), cs), eq < 0 ? "" : unescape(pair.substring(eq + 1), cs));
		}
		return out;
	}

	/** Undoes + and %XX, then reads the bytes as text(). */
	private static String unescape(String s, Charset cs) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%') {
				if (i + 2 >= s.length())
					throw new IllegalArgumentException("bad % escape");
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else
				b.write(c == '+' ? ' ' : c);
		}
		return text(b.toByteArray(), cs);
	}

	/** Bytes as text: in cs if given, else UTF-8, else ISO-8859-1 (what the app's Apache entities send). */
	private static String text(byte[] bytes, Charset cs) {
		if (cs != null)
			return new String(bytes, cs);
		try {
			return UTF8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
	}

	/** Form fields of a url-encoded or multipart/form-data body. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		byte[] body = ex.getRequestBody().readAllBytes();
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.toLowerCase().startsWith("multipart/form-data") && boundary.find()) {
			Map<String, String> out = new LinkedHashMap<>();
			for (String part : new String(body, UTF8).split("--" + Pattern.quote(boundary.group(1)))) {
				int split = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
				if (name.find())
					out.put(name.group(1), part.substring(split + 4).replaceFirst("\r\n$", ""));
			}
			return out;
		}
		return decodePairs(new String(body, StandardCharsets.ISO_8859_1), charsetOf(type));
	}

	private static String bodyText(HttpExchange ex) throws IOException {
		return text(ex.getRequestBody().readAllBytes(), charsetOf(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"))));
	}

	private static Charset charsetOf(String contentType) {
		Matcher m = Pattern.compile("charset=\"?([\\w.:-]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
		try {
			return m.find() ? Charset.forName(m.group(1)) : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(UTF8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), UTF8);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		if (!(o instanceof Map))
			throw new IllegalArgumentException("a JSON object is needed");
		return (Map<String, Object>) o;
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String str(Object o) {
		return o == null ? null : String.valueOf(o);
	}

	private static double num(Object o) {
		return o instanceof Number ? ((Number) o).doubleValue() : o == null ? 0 : Double.parseDouble(o.toString());
	}

	// ---- the front door. The app sends chart URLs with raw '|' (and the like) in the query, which
	// com.sun.net.httpserver refuses with 400. Each connection on the public port has its request
	// line percent-encoded and "Connection: close" set, then is relayed to the HttpServer.
	private void acceptFront() {
		while (!front.isClosed()) {
			try {
				Socket c = front.accept();
				Thread t = new Thread(() -> relay(c), "stub-relay");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void relay(Socket client) {
		try (Socket c = client; Socket s = new Socket(LOCAL, http.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int b, last4 = 0;
			while (last4 != 0x0D0A0D0A && (b = in.read()) != -1) {
				head.write(b);
				last4 = (last4 << 8) | b;
			}
			String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
			StringBuilder out = new StringBuilder();
			for (int i = 0; i < lines.length; i++) {
				if (i == 0)
					out.append(encodeRequestLine(lines[0])).append("\r\n");
				else if (!lines[i].isEmpty() && !lines[i].toLowerCase().startsWith("connection:"))
					out.append(lines[i]).append("\r\n");
			}
			out.append("Connection: close\r\n\r\n");
			s.getOutputStream().write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
			Thread up = new Thread(() -> {
				try {
					in.transferTo(s.getOutputStream());
				} catch (IOException e) {
				}
			}, "stub-relay-up");
			up.setDaemon(true);
			up.start();
			s.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException e) {
		}
	}

	private static String encodeRequestLine(String line) {
		int a = line.indexOf(' '), z = line.lastIndexOf(' ');
		if (a < 0 || z <= a)
			return line;
		StringBuilder t = new StringBuilder();
		for (char ch : line.substring(a + 1, z).toCharArray())
			t.append(ch <= 0x20 || ch >= 0x7f || "\"<>\\^`{|}".indexOf(ch) >= 0
					? String.format("%%%02X", (int) ch) : String.valueOf(ch));
		return line.substring(0, a + 1) + t + line.substring(z);
	}
}
