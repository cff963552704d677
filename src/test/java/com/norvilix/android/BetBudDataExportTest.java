package com.norvilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.norvilix.android.athletics.Risk;
import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.Wager;
import com.norvilix.android.database.BetBudGameTrackerDBAdapter;
import com.norvilix.android.database.BetBudPendingParlayDBAdapter;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudRiskDBAdapter;
import com.norvilix.android.database.BetBudWagerToEventDBAdapter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BetBudDataExportTest {

	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	static boolean dialogTitled(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString());
	}

	@Test
	public void exportSignsInThenWritesWagersAndGamesWorksheets() throws Exception {
		File sheets = Files.createTempDirectory("sheets").toFile();
		System.setProperty("betbud.spreadsheets.dir", sheets.getPath());
		List<String> services = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/accounts/ClientLogin", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			boolean ok = body.contains("Passwd=right");
			if (ok)
				services.add(body.replaceAll(".*service=(\\w+).*", "$1"));
			byte[] answer = (ok ? "Auth=tok" : "Error=BadAuthentication").getBytes();
			ex.sendResponseHeaders(ok ? 200 : 403, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		server.start();
		System.setProperty("betbud.server", "http://127.0.0.1:" + server.getAddress().getPort());
		seed(RuntimeEnvironment.getApplication());

		BetBudDataExportActivity export = Robolectric.buildActivity(BetBudDataExportActivity.class).setup().get();
		export.findViewById(R.id.ButtonRunExport).performClick();
		await(() -> "You must enter your email and password".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) export.findViewById(R.id.googleId)).setText("bettor@mail.example");
		((EditText) export.findViewById(R.id.googlePassword)).setText("wrong");
		export.findViewById(R.id.ButtonRunExport).performClick();
		await(() -> dialogTitled("Not Authenticated"));

		((EditText) export.findViewById(R.id.googlePassword)).setText("right");
		export.findViewById(R.id.ButtonRunExport).performClick();
		await(() -> dialogTitled("Export Complete!"));
		server.stop(0);

		assertEquals("[wise, writely]", services.toString());
		List<String> wagers = Files.readAllLines(new File(sheets, "BetBud Data/wagers.csv").toPath());
		List<String> games = Files.readAllLines(new File(sheets, "BetBud Data/games.csv").toPath());
		System.out.println(wagers);
		System.out.println(games);
		assertEquals(3, wagers.size());
		assertEquals(4, games.size());
	}

	// TODO: replace with wagers entered and settled through the app once the drivers are on main
	private static void seed(Context ctx) {
		BetBudPendingPicksDBAdapter picks = new BetBudPendingPicksDBAdapter(ctx).open();
		long single = picks.insertWager(new Wager("Bears", "Packers", "nfl", "+", 3.5f, true), false);
		picks.updateStatusComplete(single, 7);
		picks.insertWager(new Wager("Rams", "Giants", "nfl", "-", 3f, true), false);
		Wager l1 = new Wager("Lakers", "Celtics", "nba", "-", 4f, false);
		Wager l2 = new Wager("Kings", "Sharks", "nhl", "Over", 5.5f, true);
		l1.setWagerid(picks.insertWager(l1, true));
		l2.setWagerid(picks.insertWager(l2, false));
		picks.updateStatusComplete(l1.getWagerid(), 7);
		picks.updateStatusComplete(l2.getWagerid(), 0);
		picks.close();
		ArrayList<Wager> parlay = new ArrayList<Wager>();
		for (Wager w : new Wager[] { l1, l2 }) { w.setRisked(new Risk(-1, 0, 0, 100, 0)); parlay.add(w); }
		BetBudPendingParlayDBAdapter parlays = new BetBudPendingParlayDBAdapter(ctx).open();
		long pid = parlays.insertParlay(parlay);
		parlays.close();
		BetBudRiskDBAdapter risks = new BetBudRiskDBAdapter(ctx).open();
		risks.insertRiskAmount(single, new Risk(single, 50f, 0, -110, 10f));
		risks.insertRiskAmount(pid, new Risk(pid, 20f, 0, 264, 0f));
		risks.close();
		BetBudGameTrackerDBAdapter games = new BetBudGameTrackerDBAdapter(ctx).open();
		games.insertScore(single, 21, 14, "FINAL");
		games.insertScore(l1.getWagerid(), 90, 100, "FINAL");
		games.insertScore(l2.getWagerid(), 2, 1, "FINAL");
		games.close();
		BetBudWagerToEventDBAdapter keys = new BetBudWagerToEventDBAdapter(ctx).open();
		keys.insertWagerToEvent(single, "ev1", "START", "FINAL", Sport.NFL, null);
		keys.insertWagerToEvent(l1.getWagerid(), "ev2", "START", "FINAL", Sport.NBA, null);
		keys.insertWagerToEvent(l2.getWagerid(), "ev3", "START", "FINAL", Sport.NHL, null);
		keys.close();
	}
}
