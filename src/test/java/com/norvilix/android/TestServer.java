package com.norvilix.android;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.rules.ExternalResource;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import stubs.BetBudStubServer;

/**
 * Starts the stand-in server on a free port of 127.0.0.1 with an empty data folder, and points
 * betbud.server at it for the test.
 */
public class TestServer extends ExternalResource {
	public BetBudStubServer server;
	public File dataDir;

	@Override
	protected void before() throws Throwable {
		dataDir = Files.createTempDirectory("betbud-data").toFile();
		new File(dataDir, "scores").mkdirs();
		server = BetBudStubServer.start(0, dataDir);
		System.setProperty("betbud.server", "http://127.0.0.1:" + server.getPort());
	}

	@Override
	protected void after() {
		server.stop();
		System.clearProperty("betbud.server");
	}

	/** Idles the main looper until the server's tracked picks pass the check, and returns them. */
	public List<Map<String, Object>> awaitPicks(Predicate<List<Map<String, Object>>> done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			List<Map<String, Object>> picks = server.getPicks();
			if (done.test(picks))
				return picks;
			Thread.sleep(50);
		}
		throw new AssertionError("server's picks: " + server.getPicks());
	}

	/** Writes a sport's feed (sport as Sport.toString() gives it) from game(...) entries. */
	public void games(String sport, String... games) throws Exception {
		write("scores/" + sport + ".json", "[" + String.join(",", games) + "]");
	}

	public void write(String name, String text) throws Exception {
		Files.write(new File(dataDir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * One game of the feed. Negative scores make an upcoming game starting in hoursFromNow; clock
	 * is the feed's bbClockPeriod ("FINAL" when over); periods is the period_summary array or null.
	 */
	public static String game(String id, int hoursFromNow, String away, String home, int awayScore, int homeScore,
			String clock, String periods, double homeSpread, double total) {
		SimpleDateFormat z = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		z.setTimeZone(TimeZone.getTimeZone("UTC"));
		String start = z.format(new Date(System.currentTimeMillis() + hoursFromNow * 3600000L));
		return "{\"id\":\"" + id + "\",\"startTime\":\"" + start + "\",\"homeTeam\":{\"name\":\"" + home
				+ "\",\"abbr\":\"" + home.substring(0, 3).toUpperCase() + "\"},\"awayTeam\":{\"name\":\"" + away
				+ "\",\"abbr\":\"" + away.substring(0, 3).toUpperCase() + "\"},\"score\":{\"homeScore\":" + homeScore
				+ ",\"awayScore\":" + awayScore + ",\"bbClockPeriod\":\"" + clock + "\""
				+ (periods == null ? "" : ",\"period_summary\":" + periods) + "},\"odds\":{\"home_spread\":"
				+ homeSpread + ",\"away_spread\":" + (-homeSpread) + ",\"total\":" + total
				+ ",\"home_money\":-150,\"away_money\":130}}";
	}
}
