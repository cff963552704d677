package com.norvilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.norvilix.android.database.BetBudGameTrackerDBAdapter;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudPrefsDBAdapter;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ScoreAlertTest {
	@Rule
	public TestServer feed = new TestServer();
	static final String WIDGET_UPDATE = "com.norvilix.android.widget.BETBUD_WIDGET_UPDATE";
	final Context ctx = RuntimeEnvironment.getApplication();
	/** Widget updates broadcast so far: BetBudAlarmReceiver sends one at the end of each run that fetched. */
	final AtomicInteger updates = new AtomicInteger();

	@Before
	public void countWidgetUpdates() {
		ctx.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				updates.incrementAndGet();
			}
		}, new IntentFilter(WIDGET_UPDATE));
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	int[] pings() {
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(ctx).open();
		int[] p = { prefs.getPingCount(), prefs.getModulus() };
		prefs.close();
		return p;
	}

	/** Waits for runs started by saved wagers (WIDGET_ADDED) to end. */
	void settle() throws InterruptedException {
		await(() -> updates.get() >= shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.norvilix.android.widget.WIDGET_ADDED".equals(i.getAction())).count());
	}

	/** Sends an intent to BetBudAlarmReceiver, ping by ping, until a run fetches the feed and ends. */
	void poll(PendingIntent alarm) throws Exception {
		while (true) {
			int[] p = pings();
			int n = updates.get();
			alarm.send();
			if (p[0] % p[1] == 0) {
				await(() -> updates.get() > n);
				return;
			}
			await(() -> pings()[0] > p[0]);
		}
	}

	void pref(String key, String value) {
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(ctx).open();
		prefs.insertGeneric(key, value);
		prefs.close();
	}

	/** The one scheduled alarm whose intent names that receiver or action. */
	ScheduledAlarm alarm(String target) {
		List<ScheduledAlarm> found = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms().stream().filter(a -> shadowOf(a.operation).getSavedIntent().filterEquals(
						target.startsWith("com.norvilix.android.widget.") ? new Intent(target)
								: new Intent().setClassName(ctx, target)))
				.collect(java.util.stream.Collectors.toList());
		assertEquals(1, found.size());
		return found.get(0);
	}

	long enter(String team, String betType, float line, int dollars) throws InterruptedException {
		return AppDriver.enterWager(AppDriver.pickSheet(0), team, betType, line, dollars, null);
	}

	@Test
	public void alarmStoresScoresSettlesAndNotifiesAsFrequencyAllowsAndBootArmsIt() throws Exception {
		feed.games("nfl", TestServer.game("1002", 20, "Detroit", "Minnesota", -1, -1, "", null, -3, 47.5));
		pref("bankroll", "1"); // the splash's probe result that lets risk amounts through
		long id = enter("Minnesota", "-", 3f, 50);
		settle();

		pref("alertPolling", "POLLING_DELAYED");
		ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		ScheduledAlarm scheduled = alarm(BetBudAlarmReceiver.class.getName());
		assertEquals(9 * 60 * 1000, scheduled.getIntervalMs());
		PendingIntent alarm = scheduled.operation;

		AlertFrequencySettingsActivity freq = Robolectric.buildActivity(AlertFrequencySettingsActivity.class).setup().get();
		freq.findViewById(R.id.radio_alert_final).performClick();
		freq.findViewById(R.id.ButtonAlertApply).performClick();

		feed.games("nfl", TestServer.game("1002", -1, "Detroit", "Minnesota", 10, 14, "7:30 3RD", null, -3, 47.5));
		poll(alarm);
		BetBudPendingPicksDBAdapter picks = new BetBudPendingPicksDBAdapter(ctx).open();
		assertTrue(picks.getWager(id).isHasGameStarted());
		picks.close();
		BetBudGameTrackerDBAdapter games = new BetBudGameTrackerDBAdapter(ctx).open();
		assertEquals("7:30 3RD", games.getStoredScore(id).getClock());
		games.close();

		feed.games("nfl", TestServer.game("1002", -2, "Detroit", "Minnesota", 17, 14, "2:00 4TH", null, -3, 47.5));
		poll(alarm);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		feed.games("nfl", TestServer.game("1002", -3, "Detroit", "Minnesota", 17, 24, "FINAL", null, -3, 47.5));
		poll(alarm);
		picks = new BetBudPendingPicksDBAdapter(ctx).open();
		assertEquals(7, picks.getWagerOutcome(id));
		picks.close();
		games = new BetBudGameTrackerDBAdapter(ctx).open();
		assertEquals(24, games.getStoredScore(id).getHomeTeamScore());
		games.close();
		Notification n = shadowOf(nm).getNotification((int) id);
		assertEquals("BetBud Winner!",
				((TextView) n.contentView.apply(ctx, null).findViewById(R.id.message)).getText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PendingDetails.class.getName(), open.getComponent().getClassName());
		assertEquals(String.valueOf(id), open.getStringExtra("wagerId"));
	}
}
