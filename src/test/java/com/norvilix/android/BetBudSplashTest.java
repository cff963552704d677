/*
 * Runs the splash screen under Robolectric against a local test feed and checks which screen it
 * opens next, given the stored wagers and the game state the feed reports. It also checks the
 * one-time clean-up of old pending wagers, and the pick posting done by the application object.
 * Each test seeds the app's databases through the adapters before building the activity, because
 * the splash reads them while it starts. Each adapter is opened and closed around its own writes.
 * awaitNextScreen polls for the next started activity by idling the paused main looper and
 * sleeping between passes, because the splash works partly off the main thread.
 */
package com.norvilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.norvilix.android.athletics.Risk;
import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.Team;
import com.norvilix.android.athletics.Wager;
import com.norvilix.android.database.BetBudGameTrackerDBAdapter;
import com.norvilix.android.database.BetBudPendingParlayDBAdapter;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudPrefsDBAdapter;
import com.norvilix.android.database.BetBudRiskDBAdapter;
import com.norvilix.android.database.BetBudWagerToEventDBAdapter;

import android.app.AlarmManager;
import android.content.Context;

import java.util.List;
import java.util.Map;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BetBudSplashTest {
	/**
	 * The tests set this rule's games and files before any screen starts, because the screens
	 * fetch from it.
	 */
	@Rule
	public TestServer feed = new TestServer();

	/** A user who ran the app before: the one-time clean-up is done, one nfl wager is pending on game 1002. */
	static void pendingWagerOnGame1002(Context ctx) {
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(ctx).open();
		// Storing "clean" as "done" marks the clean-up as finished, so the splash keeps this wager
		// instead of deleting it as in the clean-up test below.
		prefs.insertGeneric("clean", "done");
		prefs.close();
		BetBudPendingPicksDBAdapter picks = new BetBudPendingPicksDBAdapter(ctx).open();
		long id = picks.insertWager(new Wager("Detroit", "Minnesota", "nfl", "+", 3f, false), false);
		picks.close();
		BetBudWagerToEventDBAdapter keys = new BetBudWagerToEventDBAdapter(ctx).open();
		// Ties the wager to feed event 1002, with START and FINAL as the span of the game the
		// wager covers, so the splash can find that game's state in the feed.
		keys.insertWagerToEvent(id, "1002", "START", "FINAL", Sport.NFL, null);
		keys.close();
	}

	@Test
	public void gameInProgressOpensPendingList() throws Exception {
		// A negative start, live scores and a third-quarter clock make game 1002 one already under
		// way.
		feed.games("nfl", TestServer.game("1002", -1, "Detroit", "Minnesota", 10, 14, "7:30 3RD", null, -3, 47.5));
		pendingWagerOnGame1002(RuntimeEnvironment.getApplication());

		// setup() takes the activity through create, start and resume, so the splash begins its
		// start-up work here.
		BetBudSplash splash = Robolectric.buildActivity(BetBudSplash.class).setup().get();
		Intent next = awaitNextScreen(splash);
		assertEquals("com.norvilix.android.PickList", next.getComponent().getClassName());
	}

	@Test
	public void upcomingGameOpensPickSheetArmsAlarmAndNewerVersionToasts() throws Exception {
		// A start of 20, scores of -1 and an empty clock make the game upcoming.
		feed.games("nfl", TestServer.game("1002", 20, "Detroit", "Minnesota", -1, -1, "", null, -3, 47.5));
		// The splash reads this version file; the toast checked below must then mention an update.
		feed.write("version.txt", "9.5");
		pendingWagerOnGame1002(RuntimeEnvironment.getApplication());

		BetBudSplash splash = Robolectric.buildActivity(BetBudSplash.class).setup().get();
		Intent next = awaitNextScreen(splash);
		assertEquals("com.norvilix.android.PickSheet", next.getComponent().getClassName());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("update"));
		AlarmManager am = (AlarmManager) splash.getSystemService(Context.ALARM_SERVICE);
		// A pending wager on a game that has not started must leave an alarm scheduled.
		assertNotNull(shadowOf(am).getNextScheduledAlarm());
	}

	@Test
	public void trackedPickIsPostedUpdatedAndDeleted() throws Exception {
		BetBudApplication app = (BetBudApplication) RuntimeEnvironment.getApplication();
		Team detroit = new Team("Detroit");
		Team minnesota = new Team("Minnesota");
		detroit.setOpponent(minnesota);
		detroit.setDbEventId("1002");
		Wager w = new Wager("Detroit", "Minnesota", "nfl", "+", 3f, false);

		// Posting runs asynchronously, so awaitPicks blocks until the server's pick list matches
		// the predicate.
		app.trackPick(detroit, w, 7L, "Full Game", false, BetBudApplication.OPERATION_INSERT);
		List<Map<String, Object>> picks = feed.awaitPicks(p -> p.size() == 1);
		assertEquals("Detroit", picks.get(0).get("bet_on"));
		assertEquals("1002", picks.get(0).get("event_id"));

		w.setBetvalue(4.5f);
		// The update is sent under the same wager id 7, so the server must still hold one pick,
		// now with 4.5, rather than two.
		app.trackPick(detroit, w, 7L, "Full Game", false, BetBudApplication.OPERATION_UPDATE);
		feed.awaitPicks(p -> p.size() == 1 && ((Number) p.get(0).get("bet_value")).doubleValue() == 4.5);

		app.trackPick(detroit, w, 7L, "Full Game", false, BetBudApplication.OPERATION_DELETE);
		feed.awaitPicks(p -> p.isEmpty());
	}


	/** Idles the main looper until the splash has started its next screen. */
	static Intent awaitNextScreen(BetBudSplash splash) throws InterruptedException {
		// The deadline is wall-clock time, because the splash's background work runs on real
		// threads that looper idling alone does not wait for.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Each pass moves the paused looper's clock on 6 seconds, so delayed posts fire
			// without real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			Intent next = shadowOf(splash).getNextStartedActivity();
			if (next != null)
				return next;
			// Gives background threads real time between passes.
			Thread.sleep(50);
		}
		// On timeout the caller's getComponent() call throws, which fails the test.
		return null;
	}

	@Test
	public void cleanUpDeletesPendingWagersWithTheirPartsThenOpensPickSheet() throws Exception {
		// No "clean" pref is stored, so the splash treats this as the first run and performs the
		// clean-up.
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		BetBudPendingPicksDBAdapter picks = new BetBudPendingPicksDBAdapter(ctx).open();
		long single = picks.insertWager(new Wager("Bears", "Packers", "nfl", "+", 3.5f, true), false);
		long leg1 = picks.insertWager(new Wager("Lakers", "Celtics", "nba", "-", 4f, false), true);
		Wager leg2Wager = new Wager("Kings", "Sharks", "nhl", "Over", 5.5f, true);
		long leg2 = picks.insertWager(leg2Wager, false);
		// Marks leg2 as completed; a completed parlay leg must be deleted, while the completed
		// soccer wager below must survive.
		picks.updateStatusComplete(leg2, 0);
		// The sport string of this completed wager should come back as "soccer" after the
		// clean-up.
		long oldSoccer = picks.insertWager(new Wager("Arsenal", "Chelsea", "UKSOC", "+", 0.5f, true), false);
		picks.updateStatusComplete(oldSoccer, 0);
		picks.close();

		Wager w1 = new Wager("Lakers", "Celtics", "nba", "-", 4f, false);
		w1.setWagerid(leg1);
		leg2Wager.setWagerid(leg2);
		w1.setRisked(new Risk(leg1, 0f, 0, -110, 10f));
		leg2Wager.setRisked(new Risk(leg2, 0f, 0, -110, 10f));
		ArrayList<Wager> legs = new ArrayList<Wager>();
		legs.add(w1);
		legs.add(leg2Wager);
		BetBudPendingParlayDBAdapter parlays = new BetBudPendingParlayDBAdapter(ctx).open();
		long parlayId = parlays.insertParlay(legs);
		parlays.close();
		BetBudRiskDBAdapter risks = new BetBudRiskDBAdapter(ctx).open();
		risks.insertRiskAmount(single, new Risk(single, 50f, 0, -110, 10f));
		risks.insertRiskAmount(leg2, new Risk(leg2, 20f, 0, -110, 10f));
		risks.close();
		BetBudGameTrackerDBAdapter games = new BetBudGameTrackerDBAdapter(ctx).open();
		games.insertScore(leg1, 40, 38, "3RD");
		games.insertScore(leg2, 2, 1, "FINAL");
		games.close();

		BetBudSplash splash = Robolectric.buildActivity(BetBudSplash.class).setup().get();
		// The checks below run before awaitNextScreen, so the clean-up must be finished by the
		// time setup() returns.
		assertNotNull(splash.findViewById(R.id.latestTweet));

		picks = new BetBudPendingPicksDBAdapter(ctx).open();
		assertTrue(picks.getPendingWagers().isEmpty());
		assertNull(picks.getWager(leg2));
		assertEquals("soccer", picks.getWager(oldSoccer).getSportString());
		picks.close();
		parlays = new BetBudPendingParlayDBAdapter(ctx).open();
		assertTrue(parlays.getWagerIdsForParlay(parlayId).isEmpty());
		parlays.close();
		risks = new BetBudRiskDBAdapter(ctx).open();
		assertNull(risks.getRisk(single));
		assertNull(risks.getRisk(leg2));
		risks.close();
		games = new BetBudGameTrackerDBAdapter(ctx).open();
		assertNull(games.getStoredScore(leg1));
		assertNull(games.getStoredScore(leg2));
		games.close();
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(ctx).open();
		assertEquals("done", prefs.getGeneric("clean"));
		// The clean-up also leaves a bankroll pref behind.
		assertNotNull(prefs.getGeneric("bankroll"));
		prefs.close();

		Intent next = awaitNextScreen(splash);
		assertNotNull(next);
		// Once no wager is pending, the splash goes to the pick sheet.
		assertEquals("com.norvilix.android.PickSheet", next.getComponent().getClassName());
	}
}
