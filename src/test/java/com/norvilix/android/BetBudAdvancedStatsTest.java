/*
 * Checks the advanced stats screen against three settled wagers, two NFL and one NBA, served by a
 * local test feed. Before each test, the wagers are entered through AppDriver. The feed is then
 * re-served with final scores, and the wagers are settled through the alarm receiver. The tests
 * drive spinners, radio buttons, date pickers and the refresh menu, waiting each time for the
 * chart spinner to turn enabled again, and read the chart's data from the URL in the emailed
 * chart. One test pins the default time zone around a clock change; another moves the stored
 * first-chart date to check the trial period and the daily quota.
 */
package com.norvilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudPrefsDBAdapter;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BetBudAdvancedStatsTest {
	@Rule
	public TestServer feed = new TestServer();
	private BetBudAdvancedStats stats;

	/**
	 * Settles the pending wagers from the feed as the pending list's refresh does, by its broadcast to
	 * BetBudAlarmReceiver, until none is pending.
	 */
	static void settle() throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		// Stops as soon as nothing is pending, or after 300 idles without failing, leaving the
		// test's assertions to show any wager still open.
		for (int i = 0; i < 300 && pending(app) > 0; i++) {
			// The broadcast is sent only on every tenth pass, so each one's background work can
			// post back before the next; that gives about 30 tries in all.
			if (i % 10 == 0)
				app.sendBroadcast(new Intent().setComponent(new ComponentName(app, BetBudAlarmReceiver.class)));
			AppDriver.idle();
		}
	}

	static int pending(Context app) {
		// Each count opens and closes its own adapter, so no database handle outlives the call.
		BetBudPendingPicksDBAdapter picks = new BetBudPendingPicksDBAdapter(app).open();
		int n = picks.getPendingWagers().size();
		picks.close();
		return n;
	}

	@Before
	public void completedWagers() throws Exception {
		feed.games("nfl", TestServer.game("1", 10, "Bears", "Packers", -1, -1, "", null, -3, 44.5),
			TestServer.game("2", 20, "Jets", "Bills", -1, -1, "", null, -3, 40.5));
		feed.games("nba", TestServer.game("3", 10, "Lakers", "Celtics", -1, -1, "", null, -5, 210.5));
		// Startup has to finish its hand-off to the next screen before any pick sheet opens.
		BetBudSplashTest.awaitNextScreen(Robolectric.buildActivity(BetBudSplash.class).setup().get());
		PickSheet nfl = AppDriver.pickSheet(0);
		AppDriver.enterWager(nfl, "Bears", "+", 3.5f, 10, "Sharp");
		AppDriver.enterWager(nfl, "Jets", "+", 2.5f, 20, null);
		PickSheet nba = AppDriver.pickSheet(3);
		for (int i = 0; i < 50 && !nba.getListAdapter().getItem(0).toString().equals("Lakers"); i++)
			AppDriver.idle(); // pickSheet returns once any sport's games are listed
		AppDriver.enterWager(nba, "Lakers", "Over", 210.5f, 10, null);
		// The same game ids come back with scores and "FINAL"; settle picks them up. With the
		// lines entered, Bears +3.5 (lost 20-21) and Lakers over 210.5 (220 total) go one way and
		// Jets +2.5 (lost 10-24) the other, which the 2,1,0 asserted below expects.
		feed.games("nfl", TestServer.game("1", -3, "Bears", "Packers", 20, 21, "FINAL", null, -3, 44.5),
			TestServer.game("2", -3, "Jets", "Bills", 10, 24, "FINAL", null, -3, 40.5));
		feed.games("nba", TestServer.game("3", -3, "Lakers", "Celtics", 100, 120, "FINAL", null, -5, 210.5));
		settle();
	}

	/** Waits for the chart that the last action asked for. */
	private void await() throws InterruptedException {
		AppDriver.idle();
		// An enabled chart spinner is taken as the sign that the request has finished; after 200
		// passes the assertions run regardless.
		for (int i = 0; i < 200 && !stats.findViewById(R.id.chartSpinner).isEnabled(); i++)
			AppDriver.idle();
	}

	private void select(int spinner, int position) throws InterruptedException {
		((Spinner) stats.findViewById(spinner)).setSelection(position, false);
		await();
	}

	private boolean shown() {
		ImageView chart = (ImageView) stats.findViewById(R.id.chart);
		// A chart view that is visible but holds no image does not count as shown.
		return chart.getVisibility() == View.VISIBLE && chart.getDrawable() != null;
	}

	/** Emails the chart; returns the mail's text, with the long URL behind its short link last. */
	private String email() throws InterruptedException {
		// Clearing the started activities makes the next one read below the mail from this click.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		stats.findViewById(R.id.ButtonEmailChart).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One idle lets the confirm button's posted work start the mail before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(stats).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		Spanned text = (Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
		String link = text.getSpans(0, text.length(), URLSpan.class)[0].getURL();
		List<String> kept = feed.server.getShortened();
		// The test server numbers short links by how many it has kept, so the third email must
		// link to "/s/3".
		assertEquals("http://127.0.0.1:" + feed.server.getPort() + "/s/" + kept.size(), link);
		// The long URL is appended so callers can search it for chart parameters such as "&chd=".
		return text + "\n" + kept.get(kept.size() - 1);
	}

	private String help() {
		stats.findViewById(R.id.ButtonChartHelp).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void drawsEachChartFromTheFilteredWagers() throws Exception {
		StatSheet sheet = Robolectric.buildActivity(StatSheet.class).setup().get();
		sheet.findViewById(R.id.AdvancedStats).performClick();
		Intent charts = shadowOf(sheet).getNextStartedActivity();
		assertEquals("com.norvilix.android.BetBudAdvancedStats", charts.getComponent().getClassName());
		stats = Robolectric.buildActivity(BetBudAdvancedStats.class, charts).setup().get();
		await();
		assertTrue(shown());
		String mail = email();
		assertTrue(mail, mail.contains("BetBud Overall Chart\n\n----Chart details----\nChart: \"Overall\"\n"));
		assertTrue(mail, mail.contains("Sport: All Sports\nSpan: All Spans\n**Showing win/loss"));
		assertTrue(mail, mail.contains("&cht=p3&") && mail.contains("&chd=t:2,1,0&"));

		// Only the Lakers wager is NBA, so a single count remains.
		select(R.id.sportStatSpinner, 6); // NBA
		assertTrue(email().contains("&chd=t:1,0,0&"));
		select(R.id.sportStatSpinner, 0);
		// Only the Bears wager carries the Sharp label.
		select(R.id.labelStatSpinner, 2); // All, Default, Sharp
		assertTrue(email().contains("&chd=t:1,0,0&"));
		select(R.id.labelStatSpinner, 0);
		stats.findViewById(R.id.radio_dollars).performClick();
		await();
		mail = email();
		// In dollars, the two 10-dollar wagers give 20.00 and the 20-dollar Jets wager gives the
		// other 20.00.
		assertTrue(mail, mail.contains("**Showing cash") && mail.contains("&chd=t:20.00,20.00,0.00&"));

		String[] names = stats.getResources().getStringArray(R.array.charts);
		// Entries line up with the charts array by position; positions 7 and 8 share the risk
		// description.
		int[] about = { R.string.desc_overall, R.string.desc_sport, R.string.desc_date, R.string.desc_category,
			R.string.desc_spread, R.string.desc_over, R.string.desc_under, R.string.desc_risk, R.string.desc_risk,
			R.string.desc_in_game, R.string.desc_top_p, R.string.desc_bottom_p, R.string.desc_top_f, R.string.desc_bottom_f };
		// Whether each of the 14 charts has data from these wagers; where it has none, the
		// youAintGotCrap view must show instead of a chart.
		boolean[] data = { true, true, false, true, true, true, false, true, false, true, false, false, false, false };
		for (int p = 0; p < 14; p++) {
			select(R.id.chartSpinner, p);
			assertEquals(names[p], data[p], shown());
			assertEquals(names[p], !data[p], stats.findViewById(R.id.youAintGotCrap).getVisibility() == View.VISIBLE);
			assertTrue(names[p], help().startsWith(stats.getString(about[p])));
		}
		select(R.id.chartSpinner, 1);
		assertTrue(email().contains("&chd=t:10.0,10.0|0,-20.0&"));

		// None of the wagers has an in-game span, so there is no chart, and emailing is disabled.
		select(R.id.spanStatSpinner, 2); // in-game spans only
		assertFalse(shown());
		assertFalse(stats.findViewById(R.id.ButtonEmailChart).isEnabled());
		select(R.id.spanStatSpinner, 0);
		assertTrue(shown());

		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		// Sets both start and end to yesterday; the test expects no chart for that range, while
		// resetting the end date brings the wagers back.
		for (int button : new int[] { R.id.ButtonSetStartDate, R.id.ButtonSetEndDate }) {
			stats.findViewById(button).performClick();
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			await();
		}
		assertEquals(new SimpleDateFormat("MMM dd yyyy").format(day.getTime()),
			((TextView) stats.findViewById(R.id.endDateText)).getText().toString().trim());
		assertFalse(shown());
		stats.findViewById(R.id.ButtonResetEndDate).performClick();
		await();
		assertTrue(shown());
	}

	@Test
	public void dateChartStepsOneCalendarDayAcrossTheClockChange() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Completions 24 hours apart must still label one axis entry per calendar day, though the
		// middle local day is 25 hours long.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")); // clocks go back on Nov 1 2026
		try {
			for (int day = 0; day < 3; day++)
				PickListTest.completedAt(day + 1, Instant.parse("2026-10-31T18:00:00Z").plus(day, ChronoUnit.DAYS).toEpochMilli());
			stats = Robolectric.buildActivity(BetBudAdvancedStats.class).setup().get();
			await();
			select(R.id.chartSpinner, 2);
			stats.findViewById(R.id.radio_dollars).performClick(); // the bankroll line
			await();
			assertTrue(shown());
			String mail = email();
			assertTrue(mail, mail.contains("&chd=t:10.0,-10.0,0.0&chxl=0:|Oct31|Nov1|Nov2|&"));
		} finally {
			// Restoring the zone in finally keeps later tests in the same JVM on the default zone.
			TimeZone.setDefault(zone);
		}
	}

	private void firstChartDaysAgo(int days) {
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(stats).open();
		// Stores epoch millis as text, one hour past the whole days so the boundary is clearly
		// crossed: 15 days means 1299600000 ms back.
		prefs.updateGeneric("firstChartDate", String.valueOf(System.currentTimeMillis() - days * 86400000L - 3600000L));
		prefs.close();
	}

	private String refresh() throws InterruptedException {
		// Each refresh asks for a new chart and so counts against the quota.
		shadowOf(stats).clickMenuItem(R.id.menu_refresh);
		await();
		TextView warning = (TextView) stats.findViewById(R.id.unlockKeyWarning);
		// An empty string means the warning is hidden.
		return warning.getVisibility() == View.VISIBLE ? warning.getText().toString() : "";
	}

	@Test
	public void chartsAreUnlimitedFifteenDaysFromTheFirstChartThenFiveADay() throws Exception {
		stats = Robolectric.buildActivity(BetBudAdvancedStats.class).setup().get();
		await();
		Calendar trialEnd = Calendar.getInstance();
		trialEnd.add(Calendar.DATE, 15);
		String trial = "Be aware, you have unlimited chart requests until " + new SimpleDateFormat("MMM dd yyyy").format(trialEnd.getTime());
		assertTrue(((TextView) stats.findViewById(R.id.unlockKeyWarning)).getText().toString().startsWith(trial));
		firstChartDaysAgo(15);
		// At 15 days the trial still holds, so seven refreshes all draw and none counts down.
		for (int i = 0; i < 7; i++) {
			assertTrue(refresh().startsWith("Be aware, you have unlimited chart requests until "));
			assertTrue(shown());
		}
		firstChartDaysAgo(16);
		// From 16 days, each refresh uses one of five daily requests; the warning shows what is
		// left, counting 5 down to 1.
		for (int left = 5; left > 0; left--) {
			assertTrue(refresh().startsWith("Warning: you have " + left + " chart requests remaining today"));
			assertTrue(shown());
		}
		// The sixth request is refused: no chart, the quota notice shows, and emailing is
		// disabled.
		refresh();
		assertFalse(shown());
		TextView quota = (TextView) stats.findViewById(R.id.chartQuotaMet);
		assertEquals(View.VISIBLE, quota.getVisibility());
		assertTrue(quota.getText().toString().startsWith("You have met your max quota of 5 charts for today"));
		assertFalse(stats.findViewById(R.id.ButtonEmailChart).isEnabled());
	}
}
