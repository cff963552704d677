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

	@Test
	public void exportSignsInThenWritesWagersAndGamesWorksheets() throws Exception {
		File sheets = Files.createTempDirectory("sheets").toFile();
		System.setProperty("betbud.spreadsheets.dir", sheets.getPath());
		feed.write("accounts.txt", "bettor@mail.example right\n");
		BetBudBackupTest.enterWagers(feed, ctx);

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
		assertEquals(3, wagers.size());
		assertTrue(wagers.get(1).startsWith("1,straight,Vegas,50.0,Minnesota [Detroit @ Minnesota]"));
		assertEquals(4, games.size());
	}
}
