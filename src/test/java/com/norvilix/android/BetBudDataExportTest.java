/*
 * Robolectric test of the spreadsheet export. It points the export at a temporary folder through a
 * system property, sets up one account on the fake server, and reuses the backup test's wager
 * data. The export screen is then driven through missing, wrong and correct credentials.
 * Afterwards the test checks the wagers and games worksheets line by line. A final run with a pick
 * that completed without a score must end in a failure toast.
 */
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

	/**
	 * Idles up to 200 times, then asserts the condition, so a timeout fails the test here rather
	 * than at a later step.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
			AppDriver.idle();
		assertTrue(done.getAsBoolean());
	}

	static boolean dialogTitled(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Only a dialog that is still showing counts, so an earlier dismissed dialog with the same
		// title does not match.
		return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString());
	}

	/** The worksheet's lines, dates written as DATE. */
	static String sheet(File sheets, String name) throws Exception {
		// Timestamps of the form yyyy-MM-dd HH:mm:ss become DATE, so the expected text does not
		// depend on when the test runs.
		return String.join("\n", Files.readAllLines(new File(sheets, "BetBud Data/" + name + ".csv").toPath()))
				.replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "DATE");
	}

	@Test
	public void exportSignsInThenWritesWagersAndGamesWorksheets() throws Exception {
		File sheets = Files.createTempDirectory("sheets").toFile();
		// The export writes under this folder, into a BetBud Data subfolder read by sheet.
		System.setProperty("betbud.spreadsheets.dir", sheets.getPath());
		// One account on the fake server whose password is "right"; any other password is refused.
		feed.write("accounts.txt", "bettor@mail.example right\n");
		BetBudBackupTest.enterWagers(feed, ctx);

		// Settings row 4 supplies the intent that opens the export screen.
		BetBudDataExportActivity export = Robolectric.buildActivity(BetBudDataExportActivity.class,
				BetBudBackupTest.fromSettings(4)).setup().get();
		export.findViewById(R.id.ButtonRunExport).performClick();
		// With both fields empty, the export only shows a toast.
		await(() -> "You must enter your email and password".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) export.findViewById(R.id.googleId)).setText("bettor@mail.example");
		((EditText) export.findViewById(R.id.googlePassword)).setText("wrong");
		export.findViewById(R.id.ButtonRunExport).performClick();
		await(() -> dialogTitled("Not Authenticated"));

		((EditText) export.findViewById(R.id.googlePassword)).setText("right");
		export.findViewById(R.id.ButtonRunExport).performClick();
		await(() -> dialogTitled("Export Complete!"));

		// Only completed wagers appear: the winning $50 single and the lost two-leg parlay, whose
		// bank is -100.0.
		assertEquals("betid,type,label,risked,description,feepercentage,teaserodds,pushtype,outcome,bank,risktype,pickcompletedate\n"
				+ "1,straight,Vegas,50.0,Minnesota [Detroit @ Minnesota],0.0,,,WON,50.0,Cash,DATE\n"
				+ "-2,parlay,Default,100.0,2 team parlay,0.0,,,LOST,-100.0,Cash,DATE", sheet(sheets, "wagers"));
		// The total column is the sum of both scores. The Over leg loses because 21 + 14 = 35 is
		// under 44.5.
		assertEquals("betid,label,sport,pick,spread,odds,home,away,homescore,awayscore,total,betstart,betend,date,outcome\n"
				+ "1,Vegas,nfl,Minnesota,-3.0,+100,Minnesota,Detroit,24,17,41,START,FINAL,DATE,WON\n"
				+ "-2,Default,nfl,Detroit,+3.0,+100,Minnesota,Detroit,24,17,41,START,FINAL,DATE,LOST\n"
				+ "-2,Default,nfl,Over  (Combined),44.5,+100,Seahawks,Rams,21,14,35,START,FINAL,DATE,LOST", sheet(sheets, "games"));

		// The pending Chicago game leaves the feed: its pick completes with no score, which stops the export.
		feed.games("nfl", TestServer.game("1002", -4, "Detroit", "Minnesota", 17, 24, "FINAL", null, -3, 47.5));
		// Six completed now, with the Chicago pick completing without a score once its game leaves
		// the feed.
		BetBudBackupTest.pingUntilCompleted(ctx, 6);
		BetBudDataExportActivity again = Robolectric.buildActivity(BetBudDataExportActivity.class,
				BetBudBackupTest.fromSettings(4)).setup().get();
		((EditText) again.findViewById(R.id.googleId)).setText("bettor@mail.example");
		((EditText) again.findViewById(R.id.googlePassword)).setText("right");
		again.findViewById(R.id.ButtonRunExport).performClick();
		// The failed export finishes the activity, and then its toast is checked.
		await(() -> again.isFinishing());
		assertEquals("Export failed, the spreadsheet may be incomplete...", ShadowToast.getTextOfLatestToast());
	}
}
