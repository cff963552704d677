/*
 * Robolectric tests for the score alarm and the home-screen widget. A TestServer rule serves the
 * games feed, and AppDriver enters wagers through the pick sheet. The tests then fire the
 * receiver's scheduled PendingIntent and check the pick, score and notification stores and the
 * widget's views. A receiver registered before each test counts widget-update broadcasts. The
 * await-based helpers use that count, or the stored ping count, to tell when a background run has
 * finished. showWidget must run before refresh, because it sets the widget id and refresh intent
 * that refresh reuses.
 */
package com.norvilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.norvilix.android.athletics.Risk;
import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.Wager;
import com.norvilix.android.database.BetBudGameTrackerDBAdapter;
import com.norvilix.android.database.BetBudPendingParlayDBAdapter;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudPrefsDBAdapter;
import com.norvilix.android.database.BetBudRiskDBAdapter;
import com.norvilix.android.database.BetBudWagerToEventDBAdapter;
import com.norvilix.android.widget.BetBudWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Each test runs on a fresh Robolectric application, so the databases, the alarms and the
 * broadcast history start out empty.
 */
@RunWith(RobolectricTestRunner.class)
public class BetBudAlarmReceiverTest {
	/**
	 * Fake scores feed; each test replaces its games with feed.games before the next alarm run
	 * reads them.
	 */
	@Rule
	public TestServer feed = new TestServer();
	/**
	 * Action the counting receiver below listens for; the same string must match the one
	 * BetBudWidget handles.
	 */
	static final String WIDGET_UPDATE = "com.norvilix.android.widget.BETBUD_WIDGET_UPDATE";
	final Context ctx = RuntimeEnvironment.getApplication();
	/** Widget updates broadcast so far: BetBudAlarmReceiver sends one at the end of each run that fetched. */
	final AtomicInteger updates = new AtomicInteger();

	/**
	 * Registered before every test, so the counter includes updates caused by the wagers the test
	 * enters.
	 */
	@Before
	public void countWidgetUpdates() {
		ctx.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				updates.incrementAndGet();
			}
		}, new IntentFilter(WIDGET_UPDATE));
	}

	/**
	 * Polls up to 400 times, 50 ms apart (about 20 seconds), idling the main looper each time so
	 * work posted from background threads runs. A timeout is not reported here; the caller's next
	 * assertion fails instead.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One last idle flushes whatever was posted after the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns {pingCount, modulus} from a freshly opened prefs store, so each call sees what the
	 * receiver last wrote.
	 */
	int[] pings() {
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(ctx).open();
		int[] p = { prefs.getPingCount(), prefs.getModulus() };
		prefs.close();
		return p;
	}

	/** Waits for runs started by saved wagers (WIDGET_ADDED) to end. */
	void settle() throws InterruptedException {
		// Example: entering three wagers broadcasts WIDGET_ADDED three times, so this waits until
		// at least three widget updates have been counted.
		await(() -> updates.get() >= shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.norvilix.android.widget.WIDGET_ADDED".equals(i.getAction())).count());
	}

	/** Sends an intent to BetBudAlarmReceiver, ping by ping, until a run fetches the feed and ends. */
	void poll(PendingIntent alarm) throws Exception {
		// Before each send it snapshots the ping count and the update count, so the waits compare
		// against values from before this ping.
		while (true) {
			int[] p = pings();
			int n = updates.get();
			alarm.send();
			// A ping whose count before sending is a multiple of the modulus is the one expected
			// to fetch. For example, count 6 with modulus 3 waits for a new widget update, while
			// count 7 only waits for the count to reach 8 and then sends again.
			if (p[0] % p[1] == 0) {
				await(() -> updates.get() > n);
				return;
			}
			await(() -> pings()[0] > p[0]);
		}
	}

	/**
	 * Stores one generic key/value preference, opening and closing the store around the write.
	 */
	void pref(String key, String value) {
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(ctx).open();
		prefs.insertGeneric(key, value);
		prefs.close();
	}

	/** The one scheduled alarm whose intent names that receiver or action. */
	ScheduledAlarm alarm(String target) {
		// Matches with filterEquals, which compares action, data, type, component and categories
		// but not extras. Widget actions are matched by action alone, while anything else is
		// treated as a class name in this package. The assertion rejects both no match and
		// duplicates.
		List<ScheduledAlarm> found = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms().stream().filter(a -> shadowOf(a.operation).getSavedIntent().filterEquals(
						target.startsWith("com.norvilix.android.widget.") ? new Intent(target)
								: new Intent().setClassName(ctx, target)))
				.collect(java.util.stream.Collectors.toList());
		assertEquals(1, found.size());
		return found.get(0);
	}

	/**
	 * Enters the wager on the pick sheet's first sport and returns the new wager id.
	 */
	long enter(String team, String betType, float line, int dollars) throws InterruptedException {
		return AppDriver.enterWager(AppDriver.pickSheet(0), team, betType, line, dollars, null);
	}

	@Test
	public void alarmStoresScoresSettlesAndNotifiesAsFrequencyAllowsAndBootArmsIt() throws Exception {
		// Game 1002 with no scores yet; the away team comes first, so Minnesota is home.
		feed.games("nfl", TestServer.game("1002", 20, "Detroit", "Minnesota", -1, -1, "", null, -3, 47.5));
		AppDriver.existingUser(); // risk amounts need no key for an existing user
		long id = enter("Minnesota", "-", 3f, 50);
		settle();

		// With delayed polling, the boot-armed alarm repeats every 9 minutes, as asserted below.
		pref("alertPolling", "POLLING_DELAYED");
		ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Delivers the boot broadcast so the receiver schedules its alarm before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ScheduledAlarm scheduled = alarm(BetBudAlarmReceiver.class.getName());
		assertEquals(9 * 60 * 1000, scheduled.getIntervalMs());
		PendingIntent alarm = scheduled.operation;

		// Chooses final-only alerts, so the in-progress update below must post no notification.
		AlertFrequencySettingsActivity freq = Robolectric.buildActivity(AlertFrequencySettingsActivity.class).setup().get();
		freq.findViewById(R.id.radio_alert_final).performClick();
		freq.findViewById(R.id.ButtonAlertApply).performClick();

		// In-progress scores; after this run the wager counts as started and its stored clock
		// reads 7:30 3RD.
		feed.games("nfl", TestServer.game("1002", -1, "Detroit", "Minnesota", 10, 14, "7:30 3RD", null, -3, 47.5));
		poll(alarm);
		BetBudPendingPicksDBAdapter picks = new BetBudPendingPicksDBAdapter(ctx).open();
		assertTrue(picks.getWager(id).isHasGameStarted());
		picks.close();
		BetBudGameTrackerDBAdapter games = new BetBudGameTrackerDBAdapter(ctx).open();
		assertEquals("7:30 3RD", games.getStoredScore(id).getClock());
		games.close();

		// Detroit leads 17-14 late in the game, yet no notification may appear under final-only
		// alerts.
		feed.games("nfl", TestServer.game("1002", -2, "Detroit", "Minnesota", 17, 14, "2:00 4TH", null, -3, 47.5));
		poll(alarm);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		// Final 17-24. Minnesota -3 wins by 7, which covers the 3 points, so the wager settles and
		// a notification is posted.
		feed.games("nfl", TestServer.game("1002", -3, "Detroit", "Minnesota", 17, 24, "FINAL", null, -3, 47.5));
		poll(alarm);
		picks = new BetBudPendingPicksDBAdapter(ctx).open();
		assertEquals(7, picks.getWagerOutcome(id));
		picks.close();
		games = new BetBudGameTrackerDBAdapter(ctx).open();
		// The second score, 24, is stored as the home score because Minnesota is the home team.
		assertEquals(24, games.getStoredScore(id).getHomeTeamScore());
		games.close();
		// The notification id is the wager id cast to int.
		Notification n = shadowOf(nm).getNotification((int) id);
		// Inflates the custom content view to read its message text.
		assertEquals("BetBud Winner!",
				((TextView) n.contentView.apply(ctx, null).findViewById(R.id.message)).getText().toString());
		// Tapping the notification opens PendingDetails with the wager id passed as a string
		// extra.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PendingDetails.class.getName(), open.getComponent().getClassName());
		assertEquals(String.valueOf(id), open.getStringExtra("wagerId"));
	}

	/** The home screen: shows the views a provider sends on each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Test
	@Config(shadows = HomeScreen.class)
	public void widgetShowsTodaysRecordAndEachGameInTurnAndOpensItsDetails() throws Exception {
		// The default zone is saved here and restored in finally, so later tests keep the real
		// zone.
		TimeZone zone = TimeZone.getDefault();
		// local noon, well past the 2 AM start of the widget's day
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - java.time.LocalTime.now(java.time.ZoneOffset.UTC).getHour())));
		try {
			// Three games: 1002 and 1003 are upcoming, and 1004 will finish before the widget is
			// shown.
			feed.games("nfl", TestServer.game("1002", 20, "Detroit", "Minnesota", -1, -1, "", null, -3, 47.5),
					TestServer.game("1003", 3, "Chicago", "Green Bay", -1, -1, "", null, -6.5, 42.5),
					TestServer.game("1004", 1, "Dallas", "Denver", -1, -1, "", null, -3, 44.5));
			AppDriver.existingUser();
			long inPlay = enter("Minnesota", "-", 3f, 50);
			enter("Green Bay", "-", 6.5f, 20);
			enter("Denver", "-", 3f, 30);
			settle();
			// Now 1002 is in play, 1003 has not started, and 1004 ended 20-27. Denver -3 wins by
			// 7, giving one win today.
			feed.games("nfl", TestServer.game("1002", -1, "Detroit", "Minnesota", 10, 14, "7:30 3RD", null, -3, 47.5),
					TestServer.game("1003", 3, "Chicago", "Green Bay", -1, -1, "", null, -6.5, 42.5),
					TestServer.game("1004", -3, "Dallas", "Denver", 20, 27, "FINAL", null, -3, 44.5));

			View view = showWidget();
			// The record counts only the Denver win, and the amount equals its $30 stake.
			assertEquals("Today 1-0-0\n$30.0", text(view, R.id.recordText));
			TextView game = view.findViewById(R.id.gameText);
			assertEquals(View.VISIBLE, game.getVisibility());
			assertTrue(game.getText().toString().contains("Minnesota"));
			// Clicking the in-play game row must open its details for the Minnesota wager.
			game.performClick();
			Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(PendingDetails.class.getName(), details.getComponent().getClassName());
			assertEquals(String.valueOf(inPlay), details.getStringExtra("wagerId"));

			// The second refresh hides the in-play row and shows the upcoming Green Bay game
			// instead.
			view = refresh();
			assertEquals(View.GONE, view.findViewById(R.id.gameText).getVisibility());
			assertTrue(text(view, R.id.futureText).startsWith("Green Bay"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * Id of the widget created by showWidget; refresh reads its views by this id.
	 */
	int widget;
	/**
	 * Refresh alarm's PendingIntent, found by showWidget; refresh fails if showWidget has not run.
	 */
	PendingIntent refresh;

	/** Adds the widget, waits for the alarm receiver's update it asks for, then shows the first refresh. */
	View showWidget() throws Exception {
		// Update count is taken before the widget is created, so the wait below sees only the
		// update this widget triggers.
		int n = updates.get();
		widget = shadowOf(AppWidgetManager.getInstance(ctx)).createWidget(BetBudWidget.class, R.layout.widget_layout);
		await(() -> updates.get() > n);
		// The refresh alarm exists only once the widget has been added, so it is looked up after
		// the wait.
		refresh = alarm("com.norvilix.android.widget.BETBUD_WIDGET_REFRESH").operation;
		return refresh();
	}

	/**
	 * Sends the refresh, runs the main looper so the widget handles it, and returns the views it
	 * pushed.
	 */
	View refresh() throws Exception {
		refresh.send();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(AppWidgetManager.getInstance(ctx)).getViewFor(widget);
	}

	@Test
	@Config(shadows = HomeScreen.class)
	public void parlayLegsSettledBeforeTodayCountOnceForSeveralPendingLegs() throws Exception {
		// a 4-leg parlay: two legs won two days ago, two still pending, so nothing is settled today
		feed.games("nfl", TestServer.game("1002", 20, "Detroit", "Minnesota", -1, -1, "", null, -3, 47.5),
				TestServer.game("1003", 3, "Chicago", "Green Bay", -1, -1, "", null, -6.5, 42.5));
		// Two days in milliseconds: 2 × 24 × 3,600,000 = 172,800,000, which falls before today's
		// widget window.
		long before = System.currentTimeMillis() - 2 * 24 * 3600000L;
		BetBudPendingPicksDBAdapter picks = new BetBudPendingPicksDBAdapter(ctx).open();
		BetBudGameTrackerDBAdapter games = new BetBudGameTrackerDBAdapter(ctx).open();
		BetBudWagerToEventDBAdapter keys = new BetBudWagerToEventDBAdapter(ctx).open();
		ArrayList<Wager> legs = new ArrayList<Wager>();
		// Only the last two team pairs carry an event id in t[2], and only the pending branch
		// reads it.
		for (String[] t : new String[][] { { "Denver", "Dallas" }, { "Buffalo", "Miami" },
				{ "Minnesota", "Detroit", "1002" }, { "Green Bay", "Chicago", "1003" } }) {
			Wager w = new Wager(t[0], t[1], "nfl", "-", 3f, true);
			// The first two legs are stored as finished rows with outcome_time two days ago and a
			// final score. The other two are pending wagers keyed to games 1002 and 1003.
			if (legs.size() < 2) {
				w.setWagerid(picks.insertRowFromJSON(new JSONObject().put("team", t[0]).put("opponent", t[1])
						.put("sport", "nfl").put("type", "-").put("betvalue", 3).put("ishome", 1).put("status", 2)
						.put("placedOn", before).put("outcome", 7).put("outcome_time", before)));
				games.insertScore(w.getWagerid(), 27, 20, "FINAL");
			} else {
				w.setWagerid(picks.insertWager(w, false));
				keys.insertWagerToEvent(w.getWagerid(), t[2], "START", "FINAL", Sport.NFL, null);
			}
			// Each leg gets a zero-amount risk at -110; the money at stake is recorded once on the
			// parlay below.
			w.setRisked(new Risk(w.getWagerid(), 0f, 0, -110, 0f));
			legs.add(w);
		}
		picks.close();
		games.close();
		keys.close();
		BetBudPendingParlayDBAdapter parlays = new BetBudPendingParlayDBAdapter(ctx).open();
		long parlay = parlays.insertParlay(legs);
		parlays.close();
		BetBudRiskDBAdapter risks = new BetBudRiskDBAdapter(ctx).open();
		// The parlay's $40 risk is stored under the parlay id, not under any leg.
		risks.insertRiskAmount(parlay, new Risk(parlay, 40f, 0, -110, 0f));
		risks.close();

		// With no leg settled today, the record reads 0-0-0 and the amount line is empty.
		assertEquals("Today 0-0-0\n", text(showWidget(), R.id.recordText));
	}

	/**
	 * Reads the text of the TextView with that id inside the given view.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
