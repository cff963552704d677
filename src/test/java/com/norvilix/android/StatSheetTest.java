/*
 * Enters a parlay and two straight NFL wagers through the app's screens, rewrites the feed with
 * final scores, settles them, and checks the per-sport rows the stats screen lists once loading
 * ends.
 */
package com.norvilix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatSheetTest {
	@Rule
	public TestServer feed = new TestServer();

	static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		String s = "";
		// Only visible fields are joined, each trimmed and followed by "|", so a hidden field
		// vanishes while a visible empty one still adds a bare "|"; the parlay row has empty units
		// and a hidden underdog record.
		for (int id : new int[] { R.id.stat_sport, R.id.overallRecord, R.id.overallCash, R.id.overallUnit, R.id.underdogRecord })
			if (v.findViewById(id).getVisibility() == View.VISIBLE)
				s += ((TextView) v.findViewById(id)).getText().toString().trim() + "|";
		return s;
	}

	@Test
	public void showsTheRecordCashAndUnitsPerSportAndForParlays() throws Exception {
		feed.games("nfl", TestServer.game("1", 10, "Bears", "Packers", -1, -1, "", null, -3, 44.5),
			TestServer.game("2", 20, "Jets", "Bills", -1, -1, "", null, -3, 40.5));
		BetBudSplashTest.awaitNextScreen(Robolectric.buildActivity(BetBudSplash.class).setup().get());
		AppDriver.enterParlay(0, false, "0:Packers", "1:Bills");
		PickSheet sheet = AppDriver.pickSheet(0);
		AppDriver.enterWager(sheet, "Bears", "+", 3.5f, 10, null);
		WagerEntryForm form = AppDriver.open(sheet, "Jets");
		AppDriver.line(form, "+", 2.5f);
		AppDriver.choose(form, R.id.spinner_risk, "Units");
		AppDriver.risk(form, 200);
		AppDriver.save(form);
		// Same game ids, now three hours past start and FINAL: Bears lose 20–21 and Jets lose
		// 10–24.
		feed.games("nfl", TestServer.game("1", -3, "Bears", "Packers", 20, 21, "FINAL", null, -3, 44.5),
			TestServer.game("2", -3, "Jets", "Bills", 10, 24, "FINAL", null, -3, 40.5));
		BetBudAdvancedStatsTest.settle();

		shadowOf(sheet).clickMenuItem(R.id.menu_my_stats);
		Intent myStats = shadowOf(sheet).getNextStartedActivity();
		assertEquals("com.norvilix.android.StatSheet", myStats.getComponent().getClassName());
		StatSheet stats = Robolectric.buildActivity(StatSheet.class, myStats).setup().get();
		// Idles up to 100 times until the loading view is hidden, since the rows are read only
		// after loading ends.
		for (int i = 0; i < 100 && stats.findViewById(R.id.textViewLoading).getVisibility() == View.VISIBLE; i++)
			AppDriver.idle();
		ListView list = stats.getListView();
		// Eight rows, with parlays at row 0, NFL at row 1, and NBA at row 4; NBA has no wagers, so
		// it shows 0-0-0 with empty cash and units.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("Parlays|0-1-0|-$100.00||", row(list, 0));
		assertEquals("NFL|2-2-0|+$10.00|-2.00 U|1-1-0|", row(list, 1));
		assertEquals("NBA|0-0-0|||0-0-0|", row(list, 4));
	}
}
