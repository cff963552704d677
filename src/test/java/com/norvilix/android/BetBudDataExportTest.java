package com.norvilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudPrefsDBAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BetBudDataExportTest {
	@Rule
	public TestServer feed = new TestServer();
	private final Context ctx = RuntimeEnvironment.getApplication();

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
			AppDriver.idle();
		assertTrue(done.getAsBoolean());
	}

	static boolean dialogTitled(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString());
	}

	/** Runs the score alarm until the given number of wagers are complete. */
	static void settle(Context ctx, int completed) throws InterruptedException {
		for (int i = 0; i < 6 && completedCount(ctx) < completed; i++) {
			ctx.sendBroadcast(new Intent().setComponent(new ComponentName(ctx, BetBudAlarmReceiver.class)));
			for (int j = 0; j < 50 && completedCount(ctx) < completed; j++)
				AppDriver.idle();
		}
		assertEquals(completed, completedCount(ctx));
	}

	static int completedCount(Context ctx) {
		BetBudPendingPicksDBAdapter picks = new BetBudPendingPicksDBAdapter(ctx).open();
		int n = picks.getCompletedWagers(1000).size();
		picks.close();
		return n;
	}

	@Test
	public void exportSignsInThenWritesWagersAndGamesWorksheets() throws Exception {
		File sheets = Files.createTempDirectory("sheets").toFile();
		System.setProperty("betbud.spreadsheets.dir", sheets.getPath());
		feed.write("accounts.txt", "bettor@mail.example right\n");
		String later = TestServer.game("1003", 30, "Chicago", "Green Bay", -1, -1, "", null, -6.5, 42.5);
		feed.games("nfl", TestServer.game("1002", 20, "Detroit", "Minnesota", -1, -1, "", null, -3, 47.5), later);
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(ctx).open();
		prefs.insertGeneric("bankroll", "0");
		prefs.close();
		PickSheet sheet = AppDriver.pickSheet(0);
		long won = AppDriver.enterWager(sheet, "Minnesota", "-", 3, 50, "Vegas");
		AppDriver.enterWager(sheet, "Chicago", "+", 6.5f, 0, null);
		feed.games("nfl", TestServer.game("1002", -4, "Detroit", "Minnesota", 17, 24, "FINAL", null, -3, 47.5), later);
		settle(ctx, 1);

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

		List<String> wagers = Files.readAllLines(new File(sheets, "BetBud Data/wagers.csv").toPath());
		List<String> games = Files.readAllLines(new File(sheets, "BetBud Data/games.csv").toPath());
		System.out.println(wagers);
		System.out.println(games);
		assertEquals(2, wagers.size());
		assertTrue(wagers.get(1).startsWith(won + ",straight,Vegas,50.0,Minnesota [Detroit @ Minnesota]"));
		assertEquals(2, games.size());
	}
}
