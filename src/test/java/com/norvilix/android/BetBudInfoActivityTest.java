/*
 * Robolectric test of the Info screen, which shows pick charts and top players for a game from
 * picks other installs tracked on the fake server. It opens Info for game 3002 from the pick sheet
 * before any picks exist and checks the empty messages. Then two user ids each track a side and a
 * total on both games, and game 3001 finishes. Reopening Info must show both charts, a hidden side
 * pick with a link, a visible total pick and a ranked list of total bettors.
 */
package com.norvilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvilix.android.athletics.AthleticEvent;
import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.Team;
import com.norvilix.android.athletics.Wager;
import com.norvilix.android.athletics.query.EventSearcher;
import com.norvilix.android.database.BetBudPrefsDBAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BetBudInfoActivityTest {
	@Rule
	public TestServer feed = new TestServer();

	/**
	 * Application instance whose trackPick sends picks to the server.
	 */
	private final BetBudApplication app = (BetBudApplication) RuntimeEnvironment.getApplication();

	@Test
	public void infoShowsChartsAndTopPlayersFromTrackedPicks() throws Exception {
		feed.games("nfl", TestServer.game("3001", 20, "Detroit", "Minnesota", -1, -1, "", null, -3, 44.5),
				TestServer.game("3002", 30, "Chicago", "Detroit", -1, -1, "", null, -2.5, 41.5));

		BetBudInfoActivity empty = openInfo("3002");
		assertEquals("Sorry, no top players with side bets for this event yet.", text(empty, R.id.textViewTopPlayerSide));
		assertEquals("Sorry, no top players with total bets for this event yet.", text(empty, R.id.textViewTopPlayerTotal));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.textViewSideNothing).getVisibility());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.textViewTotalNothing).getVisibility());

		// Two installs: each tracks a side and a total on game 3001 and on the shown game 3002.
		AthleticEvent g1 = event("3001"), g2 = event("3002");
		// Each user id stands for one install; the same wager ids 1 to 4 are reused under both.
		setUserId("111");
		track(g1.getHomeTeam(), "-", 3f, 1);
		track(g1.getAwayTeam(), "Over", 44.5f, 2);
		track(g2.getHomeTeam(), "-", 2.5f, 3);
		track(g2.getAwayTeam(), "Over", 41.5f, 4);
		setUserId("222");
		track(g1.getAwayTeam(), "+", 3f, 1);
		track(g1.getAwayTeam(), "Under", 44.5f, 2);
		track(g2.getAwayTeam(), "+", 2.5f, 3);
		track(g2.getAwayTeam(), "Under", 41.5f, 4);
		// Minnesota wins 27-20: 111's Minnesota -3 and Over 44.5 win, 222's Detroit +3 and Under lose.
		feed.games("nfl", TestServer.game("3001", -3, "Detroit", "Minnesota", 20, 27, "FINAL", null, -3, 44.5),
				TestServer.game("3002", 30, "Chicago", "Detroit", -1, -1, "", null, -2.5, 41.5));

		BetBudInfoActivity info = openInfo("3002");
		for (int chart : new int[] { R.id.sideChart, R.id.totalChart }) {
			ImageView image = info.findViewById(chart);
			assertEquals(View.VISIBLE, image.getVisibility());
			// Both charts are drawn as 420-pixel-wide bitmaps.
			assertEquals(420, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		}
		assertEquals("User \"x\" is 1-0-0 on side bets involving Chicago and/or Detroit.", text(info, R.id.textViewTopPlayerSide));
		// The side pick is hidden, the unlock link is shown and the all-sides button stays gone.
		assertEquals("User x's pick: --Hidden--", text(info, R.id.textViewTopPlayerSidePick));
		URLSpan[] link = ((Spanned) ((TextView) info.findViewById(R.id.textViewSideNoUnlockKey)).getText()).getSpans(0, 200, URLSpan.class);
		assertEquals("market://details?id=com.norvilix.android.betbudkey", link[0].getURL());
		assertEquals(View.GONE, info.findViewById(R.id.ButtonAllSides).getVisibility());
		assertEquals("User \"y\" is 1-0-0 on total bets involving Chicago and/or Detroit.", text(info, R.id.textViewTopPlayerTotal));
		// The top total player's pick on 3002 is shown in full.
		assertEquals("User y's pick: Over 41.5", text(info, R.id.textViewTopPlayerTotalPick));

		info.findViewById(R.id.ButtonAllTotals).performClick();
		AlertDialog all = ShadowAlertDialog.getLatestAlertDialog();
		String listing = shadowOf(all).getMessage().toString();
		// The listing ranks the 1-0-0 Over pick above the 0-1-0 Under pick on 3002.
		assertTrue(listing, listing.contains("1. 1-0-0 >> Over 41.5") && listing.contains("2. 0-1-0 >> Under 41.5"));
	}

	private static AthleticEvent event(String id) throws Exception {
		// Searches the fetched NFL events for the id and throws AssertionError when it is absent.
		for (AthleticEvent e : new EventSearcher(Sport.NFL).requestEvents(true))
			if (e.getDbEventId().equals(id))
				return e;
		throw new AssertionError("no game " + id);
	}

	/** Opens the Info screen from PickSheet's Info mode on the game, then waits for its fetch. */
	private BetBudInfoActivity openInfo(String eventId) throws Exception {
		PickSheet sheet = Robolectric.buildActivity(PickSheet.class).setup().get();
		ListView list = sheet.getListView();
		((Spinner) sheet.findViewById(R.id.sport)).setSelection(0);
		PickSheetTest.await(() -> PickSheetTest.count(list) > 0);
		// Info mode makes a row click start BetBudInfoActivity instead of the wager form.
		sheet.findViewById(R.id.radio_pick_info).performClick();
		int row = 0;
		// Scans rows in order; if no row has the id, getItem runs past the end.
		while (!((AthleticEvent) list.getAdapter().getItem(row)).getDbEventId().equals(eventId))
			row++;
		list.performItemClick(null, row, row);
		Intent intent = shadowOf(sheet).getNextStartedActivity();
		BetBudInfoActivity info = Robolectric.buildActivity(BetBudInfoActivity.class, intent).setup().get();
		// Waits until the loading text is gone, that is, until the screen's fetch has finished.
		PickSheetTest.await(() -> info.findViewById(R.id.textViewLoadingData).getVisibility() == View.GONE);
		return info;
	}

	/** The user id a distinct install would have stored. */
	private void setUserId(String id) {
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(app).open();
		// The old id is cleared before the new one is inserted, so tracked picks carry the new
		// user.
		prefs.deleteGeneric("userId");
		prefs.insertGeneric("userId", id);
		prefs.close();
	}

	/** Tracks a full-game pick as the wager form does and waits for the server to hold it. */
	private void track(Team team, String type, float value, long wagerId) throws Exception {
		// Counts the server's picks first, so the wait stops once this pick arrives.
		int before = feed.server.getPicks().size();
		Wager w = new Wager(team.getName(), team.getOpponent().getName(), "nfl", type, value, team.isHome());
		// Tracks it as a "Full Game" insert.
		app.trackPick(team, w, wagerId, "Full Game", false, BetBudApplication.OPERATION_INSERT);
		// Waits up to 10 seconds of wall time, idling every 20 ms. A timeout does not fail here;
		// later assertions do.
		long end = System.currentTimeMillis() + 10000;
		while (feed.server.getPicks().size() == before && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Reads the text of the TextView with that id on the activity.
	 */
	private static String text(BetBudInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
