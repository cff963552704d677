/*
 * Drives the pick sheet under Robolectric against a local feed server that the TestServer rule
 * starts for each test. It checks which team rows the sheet lists, what a row click opens, the
 * toasts shown on an empty or failed fetch, a refetch after time away, and where each menu item
 * leads. The feed is rewritten between steps through the rule, and the helpers poll the main
 * looper because the sheet's fetches complete later.
 */
package com.norvilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.Team;
import com.norvilix.android.athletics.query.EventSearcher;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickSheetTest {
	@Rule
	public TestServer feed = new TestServer();

	/**
	 * Polls for up to ten seconds, running queued main-looper work between 20 ms sleeps, and
	 * returns quietly on timeout, so callers assert afterwards; the last idle flushes work posted
	 * after the condition turned true.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.TextView01)).getText() + " " + ((TextView) v.findViewById(R.id.TextView02)).getText();
	}

	static int count(ListView list) {
		// Returns -1 while no adapter is set, so a wait for a count can't be met before the first
		// fetch lands; 0 means an adapter with no rows.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	static String toastAfter(Runnable action) throws InterruptedException {
		// Clearing first keeps an earlier toast from satisfying the wait; if none appears in time
		// the result is null.
		ShadowToast.reset();
		action.run();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void browsesASportsGamesFromTheFeed() throws Exception {
		String[] nfl = { TestServer.game("1", 30, "Bears", "Packers", -1, -1, "", null, -3, 44.5),
			TestServer.game("2", -1, "Jets", "Bills", 7, 3, "7:30 2ND", null, -3, 44.5),
			TestServer.game("3", -20, "Rams", "Seahawks", 14, 21, "FINAL", null, -3, 44.5),
			TestServer.game("4", 50, "Lions", "Vikings", -1, -1, "", null, -3, 44.5) };
		feed.games("nfl", nfl[0], nfl[1], nfl[2]);
		PickSheet sheet = Robolectric.buildActivity(PickSheet.class).setup().get();
		ListView list = sheet.getListView();
		((Spinner) sheet.findViewById(R.id.sport)).setSelection(0);
		// Four rows for the two unfinished games, two rows per game with the away team first, so
		// row 0 is Bears and row 2 is Jets; the final Rams game stays hidden.
		await(() -> count(list) == 4);
		// game() stamps start times relative to now, so the expected text is derived from the
		// entry's startTime through EventSearcher rather than written out.
		String start = new EventSearcher(Sport.NFL).convertStartTimeToLocal(nfl[0].replaceAll(".*\"startTime\":\"([^\"]+)\".*", "$1"), -99);
		assertEquals("Bears (@ Packers " + start + ")", row(list, 0));
		assertEquals("Jets (@ Bills *game in progress*)", row(list, 2));

		sheet.findViewById(R.id.checkBoxShowCompleted).performClick();
		await(() -> count(list) == 6);
		assertEquals("Rams (@ Seahawks 14 - 21 FINAL)", row(list, 4));

		feed.games("nfl", nfl);
		shadowOf(sheet).clickMenuItem(R.id.menu_refresh);
		await(() -> count(list) == 8);
		assertEquals(8, count(list));

		sheet.findViewById(R.id.radio_pick_info).performClick();
		assertEquals(4, count(list));
		list.performItemClick(null, 0, 0);
		assertEquals("com.norvilix.android.BetBudInfoActivity", shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());

		sheet.findViewById(R.id.radio_pick_normal).performClick();
		// The Team at row 2 is captured before the click so the check below can confirm the sheet
		// passes that same instance on through the application.
		Team jets = (Team) list.getAdapter().getItem(2);
		list.performItemClick(null, 2, 2);
		assertEquals("com.norvilix.android.WagerEntryForm", shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());
		assertSame(jets, ((BetBudApplication) sheet.getApplication()).selectedTeam);

		assertEquals("No upcoming NBA games at this time.",
			toastAfter(() -> ((Spinner) sheet.findViewById(R.id.sport)).setSelection(3)));
		// With the server stopped the refresh fails, and the list is left with an adapter of zero
		// rows.
		feed.server.stop();
		assertEquals("Error fetching NBA games, likely network issues...",
			toastAfter(() -> shadowOf(sheet).clickMenuItem(R.id.menu_refresh)));
		assertEquals(0, count(list));
	}

	@Test
	public void aSheetBackAfterTwelveMinutesFetchesAgainAfterAFailedFetch() throws Exception {
		feed.write("scores/nfl.json", "not a feed");
		ActivityController<PickSheet> controller = Robolectric.buildActivity(PickSheet.class).setup();
		PickSheet sheet = controller.get();
		assertEquals("Error fetching NFL games, likely network issues...",
			toastAfter(() -> ((Spinner) sheet.findViewById(R.id.sport)).setSelection(0)));
		// A valid feed is written only after the failure, so the two rows below can only come from
		// a fetch made on return.
		feed.games("nfl", TestServer.game("1", 30, "Bears", "Packers", -1, -1, "", null, -3, 44.5));
		controller.pause().stop();
		// refreshAge is private, so reflection reaches the Calendar the sheet holds; moving it 13
		// minutes back makes the sheet older than the twelve minutes in the test name without
		// waiting.
		Field age = PickSheet.class.getDeclaredField("refreshAge");
		age.setAccessible(true);
		((Calendar) age.get(sheet)).add(Calendar.MINUTE, -13); // the time away
		controller.restart().resume();
		await(() -> count(sheet.getListView()) == 2);
		assertEquals(2, count(sheet.getListView()));
	}

	@Test
	public void menuOpensEachScreen() {
		PickSheet sheet = Robolectric.buildActivity(PickSheet.class).setup().get();
		BetBudApplication app = (BetBudApplication) sheet.getApplication();
		int[] items = { R.id.menu_enter_picks, R.id.menu_pending_picks, R.id.menu_completed_picks, R.id.menu_my_stats, R.id.menu_settings };
		String[] screens = { "PickSheet", "PickList", "PickList", "StatSheet", "BetBudSettingsActivity" };
		for (int i = 0; i < items.length; i++) {
			shadowOf(sheet).clickMenuItem(items[i]);
			assertEquals("com.norvilix.android." + screens[i], shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());
			// Pending and completed both open PickList and differ only in the application's
			// listType: 0 for pending (i == 1), 1 for completed (i == 2).
			if (i == 1 || i == 2)
				assertEquals(i - 1, app.listType);
		}
	}
}
