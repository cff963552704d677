/*
 * Exercises PickList in its pending and completed modes, PendingDetails and PickAdapter against
 * the test feed. Wagers are entered through AppDriver, and the feed's scores are then changed to
 * move them along. Rows are compared as flat strings: texts joins every visible, non-blank
 * TextView of a row with "|". ping and pings use the ping count in the prefs database to wait
 * until the score alarm has run one more round. stored and completedAt read and write the
 * databases directly, to see what a delete removed and to age completed picks. Many checks poll
 * with PickSheetTest.await, because the screens load their data off the main thread.
 */
package com.norvilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvilix.android.athletics.AthleticEvent;
import com.norvilix.android.athletics.Score;
import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.Team;
import com.norvilix.android.athletics.Wager;
import com.norvilix.android.athletics.WagerStatus;
import com.norvilix.android.database.BetBudGameTrackerDBAdapter;
import com.norvilix.android.database.BetBudPendingParlayDBAdapter;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudPrefsDBAdapter;
import com.norvilix.android.database.BetBudRiskDBAdapter;
import com.norvilix.android.database.BetBudWagerToEventDBAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickListTest {
	@Rule
	public TestServer feed = new TestServer();
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final BetBudApplication app = (BetBudApplication) ctx;

	@Before
	public void existingUser() {
		AppDriver.existingUser();
	}

	/** A game of the feed; upcoming ones (negative scores) start in (id % 100) hours, so they sort by id. */
	static String game(String id, String away, String home, int awayScore, int homeScore, String clock) {
		// For example, "1002" with awayScore -1 starts in 2 hours and "1003" in 3; a game with
		// scores gets -1 as its start.
		return TestServer.game(id, awayScore < 0 ? Integer.parseInt(id) % 100 : -1, away, home, awayScore, homeScore, clock, null, -3, 44.5);
	}

	static PickList list(int listType) throws InterruptedException {
		((BetBudApplication) RuntimeEnvironment.getApplication()).listType = listType;
		PickList list = Robolectric.buildActivity(PickList.class).setup().get();
		// The adapter is set only after the background load, so callers can read rows as soon as
		// this returns.
		PickSheetTest.await(() -> list.getListAdapter() != null);
		return list;
	}

	/** The shown texts of a row (a parlay's title and legs), or "" past the end. */
	static String row(ListView list, int i) {
		// A null convertView makes the adapter inflate a fresh row for each call.
		return i < list.getAdapter().getCount() ? texts(list.getAdapter().getView(i, null, list)) : "";
	}

	static String texts(View v) {
		// A TextView showing " 10:00 3RD " adds "10:00 3RD|", while a hidden or blank one adds
		// nothing, so rows hold only what a user sees.
		if (v instanceof TextView)
			return v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().trim().length() > 0
					? ((TextView) v).getText().toString().trim() + "|" : "";
		String s = "";
		// The loop condition tests instanceof, so a view that is neither text nor group yields "".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(row(list, i));
		return rows;
	}

	static TextView text(android.app.Activity list, int id) {
		return (TextView) list.findViewById(id);
	}

	@Test
	public void pendingListShowsLiveStatusesBankrollAndLabelFilter() throws Exception {
		// The reset drops toasts from earlier work, so the wait sees the empty-list toast.
		ShadowToast.reset();
		list(0);
		PickSheetTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("No Pending Wagers", ShadowToast.getTextOfLatestToast());

		feed.games("nfl", game("1002", "Detroit", "Minnesota", -1, -1, ""), game("1003", "Chicago", "Green Bay", -1, -1, ""));
		// A parlay on Detroit and Green Bay, then Minnesota -3.5 risking 50 under the label
		// "Vegas", and Chicago +7 risking 20 with no label.
		AppDriver.enterParlay(0, false, "0:Detroit", "1:Green Bay");
		PickSheet sheet = AppDriver.pickSheet(0);
		AppDriver.enterWager(sheet, "Minnesota", "-", 3.5f, 50, "Vegas");
		AppDriver.enterWager(sheet, "Chicago", "+", 7, 20, null);
		feed.games("nfl", game("1002", "Detroit", "Minnesota", 7, 21, "10:00 3RD"), game("1003", "Chicago", "Green Bay", 3, 10, "5:00 2ND"));
		PickList pending = list(0);
		ListView lv = pending.getListView();
		PickSheetTest.await(() -> lv.getAdapter().getCount() == 3);
		List<String> rows = rows(lv);
		// The line's points go to the side that gets them, with the real score in brackets: for
		// Minnesota -3.5, Detroit's 7 shows as 10.5; for Chicago +7.0, Chicago's 3 shows as 10.0.
		assertTrue(rows.toString(), rows.contains("Minnesota (-3.5)|21.0  [21.0]|vs. Detroit|10.5  [7.0]|10:00 3RD|$50 / $50|"));
		assertTrue(rows.toString(), rows.contains("Chicago (+7.0)|10.0  [3.0]|@ Green Bay|10.0  [10.0]|5:00 2ND|$20 / $20|"));
		// The legs of a parlay come in no fixed order.
		String leg1 = "Detroit (+3.0)|10.0  [7.0]|@ Minnesota|21.0  [21.0]|10:00 3RD|";
		String leg2 = "Green Bay (-3.0)|10.0  [10.0]|vs. Chicago|6.0  [3.0]|5:00 2ND|";
		// The parlay row carries its title and risk/win line, then each leg with the same score
		// layout.
		assertTrue(rows.toString(), rows.contains("2 Team Parlay\n$100 / $300|" + leg1 + leg2)
				|| rows.contains("2 Team Parlay\n$100 / $300|" + leg2 + leg1));

		pending.findViewById(R.id.checkBoxBankRoll).performClick();
		// The green figure is Minnesota, leading 21 to 10.5 with 50 to win 50. The gray figure is
		// Chicago, level at 10.0 against 10 with 20 at stake. The red figure is the parlay's 100,
		// because Detroit trails 10.0 to 21.
		assertEquals("Green Cash: +$50.00", text(pending, R.id.greenMoney).getText().toString().trim());
		assertEquals(Color.GREEN, text(pending, R.id.greenMoney).getCurrentTextColor());
		assertEquals("Gray Cash: $20.00", text(pending, R.id.grayMoney).getText().toString().trim());
		assertEquals("Red Cash: -$100.00", text(pending, R.id.redMoney).getText().toString().trim());
		assertEquals(Color.RED, text(pending, R.id.redMoney).getCurrentTextColor());
		assertEquals(View.GONE, text(pending, R.id.blueMoney).getVisibility());

		feed.games("nfl", game("1002", "Detroit", "Minnesota", 7, 28, "2:00 4TH"), game("1003", "Chicago", "Green Bay", 3, 10, "5:00 2ND"));
		// Refresh reloads the rows from the changed feed inside the same activity.
		pending.findViewById(R.id.onScreenRefreshButton).performClick();
		PickSheetTest.await(() -> rows(lv).contains("Minnesota (-3.5)|28.0  [28.0]|vs. Detroit|10.5  [7.0]|2:00 4TH|$50 / $50|"));
		assertEquals(3, lv.getAdapter().getCount());

		Spinner labels = (Spinner) pending.findViewById(R.id.spinnerLabel);
		// Position 2 is the "Vegas" label, so only the Minnesota row stays, and the gray total
		// disappears with Chicago.
		labels.setSelection(2);
		PickSheetTest.await(() -> lv.getAdapter().getCount() == 1);
		assertEquals("Vegas", labels.getSelectedItem());
		assertTrue(row(lv, 0).startsWith("Minnesota"));
		assertEquals(View.GONE, text(pending, R.id.grayMoney).getVisibility());
	}

	/** Clicks refresh on the pending list, which pings the score alarm, until the alarm has run once more. */
	static void ping(PickList pending) throws InterruptedException {
		// Reading the count before the click makes the wait see a round that ran after it.
		int before = pings(pending);
		pending.findViewById(R.id.onScreenRefreshButton).performClick();
		PickSheetTest.await(() -> pings(pending) > before);
	}

	static int pings(Context ctx) {
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(ctx).open();
		int n = prefs.getPingCount();
		prefs.close();
		return n;
	}

	static int pendingCount(Context ctx) {
		BetBudPendingPicksDBAdapter picks = new BetBudPendingPicksDBAdapter(ctx).open();
		int n = picks.getPendingWagers().size();
		picks.close();
		return n;
	}

	/** Whether the wager still has its pick, risk, game and key rows (1 each) or none (0). */
	String stored(long id) {
		BetBudPendingPicksDBAdapter picks = new BetBudPendingPicksDBAdapter(ctx).open();
		BetBudRiskDBAdapter risks = new BetBudRiskDBAdapter(ctx).open();
		BetBudGameTrackerDBAdapter games = new BetBudGameTrackerDBAdapter(ctx).open();
		BetBudWagerToEventDBAdapter keys = new BetBudWagerToEventDBAdapter(ctx).open();
		String s = "" + (picks.getWager(id) != null ? 1 : 0) + (risks.getRisk(id) != null ? 1 : 0)
				+ (games.getStoredScore(id) != null ? 1 : 0) + (keys.getEventKey(id) != null ? 1 : 0);
		picks.close();
		risks.close();
		games.close();
		keys.close();
		return s;
	}

	/** Sets the time the pick was completed, in milliseconds. */
	static void completedAt(long id, long time) {
		// Writes outcome_time straight into the picks table of the betbudpicks file; flag 0 opens
		// it read-write.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("betbudpicks").getPath(), null, 0);
		ContentValues v = new ContentValues();
		v.put("outcome_time", time);
		db.update("picks", v, "_id=?", new String[] { String.valueOf(id) });
		db.close();
	}

	static void choose(PickList list, int spinner, int position, int rows) throws InterruptedException {
		((Spinner) list.findViewById(spinner)).setSelection(position);
		// The assertEquals after the wait makes a timeout fail with both counts shown.
		PickSheetTest.await(() -> list.getListAdapter().getCount() == rows);
		assertEquals(rows, list.getListAdapter().getCount());
	}

	static AlertDialog clearOld(PickList list) {
		list.findViewById(R.id.ButtonClearOld).performClick();
		// The latest dialog is the one the clear-old button has just opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void completedListFiltersByTimeFrameAndLabelAndClearOldSweeps() throws Exception {
		feed.games("nfl", game("1002", "Detroit", "Minnesota", -1, -1, ""), game("1003", "Chicago", "Green Bay", -1, -1, ""));
		feed.games("nba", game("2001", "Boston", "Los Angeles", -1, -1, ""));
		long parlay = AppDriver.enterParlay(0, false, "0:Detroit", "1:Chicago");
		long mn = AppDriver.enterWager(AppDriver.pickSheet(0), "Minnesota", "-", 3.5f, 50, "Vegas");
		long la = AppDriver.enterWager(AppDriver.pickSheet(3), "Los Angeles", "-", 2, 10, null);
		feed.games("nfl", game("1002", "Detroit", "Minnesota", 10, 24, "FINAL"), game("1003", "Chicago", "Green Bay", 3, 20, "FINAL"));
		feed.games("nba", game("2001", "Boston", "Los Angeles", 90, 100, "FINAL"));
		PickList pending = list(0);
		// Each ping lets the alarm settle finished games; up to five rounds are allowed before all
		// three wagers must be completed.
		for (int i = 0; i < 5 && pendingCount(ctx) > 0; i++)
			ping(pending);
		assertEquals(0, pendingCount(ctx));
		BetBudPendingParlayDBAdapter parlays = new BetBudPendingParlayDBAdapter(ctx).open();
		List<Long> legs = parlays.getWagerIdsForParlay(parlay);
		parlays.close();
		for (long id : new long[] { legs.get(0), legs.get(1), la })
			completedAt(id, System.currentTimeMillis() - 3 * 24 * 3600000L);

		shadowOf(pending).clickMenuItem(R.id.menu_completed_picks);
		// The completed list is the activity the menu item starts, built here from its intent.
		PickList done = Robolectric.buildActivity(PickList.class, shadowOf(pending).getNextStartedActivity()).setup().get();
		PickSheetTest.await(() -> done.getListAdapter() != null);
		// Time frame 1 keeps only the recent Minnesota row; frame 3 shows all three rows.
		choose(done, R.id.timeFrame, 1, 1);
		assertTrue(row(done.getListView(), 0).startsWith("Minnesota"));
		choose(done, R.id.timeFrame, 3, 3);
		done.findViewById(R.id.checkBoxBankRoll).performClick();
		// -100 for the lost parlay, +50 for Minnesota (24 against 13.5) and +10 for Los Angeles
		// (100 against 92): -100 + 50 + 10 = -40.
		assertEquals("Total: -$40.00", text(done, R.id.totalMoney).getText().toString().trim());
		choose(done, R.id.spinnerLabel, 2, 1);
		choose(done, R.id.spinnerLabel, 0, 3);

		choose(done, R.id.timeFrame, 1, 1);
		AlertDialog sweep = clearOld(done);
		assertTrue(shadowOf(sweep).getMessage().toString().contains("last 24 hours"));
		// Declining the 24-hour sweep opens a dialog that clears old picks by sport.
		sweep.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idle();
		AlertDialog bySport = ShadowAlertDialog.getLatestAlertDialog();
		bySport.findViewById(R.id.box_sport_nba).performClick();
		bySport.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		// Only the aged nba wager goes. The aged parlay leg keeps its pick, score and key rows but
		// has no risk row of its own ("1011"), and recent Minnesota keeps all four.
		assertEquals("0000 1011 1111", stored(la) + " " + stored(legs.get(0)) + " " + stored(mn));

		// Confirming the sweep removes both aged legs and the parlay's rows, while recent
		// Minnesota stays.
		clearOld(done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertEquals("0000 0000 1111", stored(legs.get(0)) + " " + stored(legs.get(1)) + " " + stored(mn));
		parlays.open();
		assertTrue(parlays.getWagerIdsForParlay(parlay).isEmpty());
		parlays.close();
	}

	static int scores(Context ctx, long id) {
		BetBudGameTrackerDBAdapter games = new BetBudGameTrackerDBAdapter(ctx).open();
		// Counts the stored score snapshots of the wager.
		int n = games.getGameScores(id, true).size();
		games.close();
		return n;
	}

	@Test
	public void detailsShowStatusScoresChartsAndChangeOrDelete() throws Exception {
		feed.games("nfl", game("1002", "Detroit", "Minnesota", -1, -1, ""));
		long id = AppDriver.enterWager(AppDriver.pickSheet(0), "Minnesota", "-", 3.5f, 50, null);
		PickList pending = list(0);
		// Each pass feeds a new score, Minnesota 3 * i with the clock counting down, then pings,
		// until ten snapshots are stored or nineteen passes are done; the score shown later, 33,
		// comes from i = 11.
		for (int i = 1; i < 20 && scores(ctx, id) < 10; i++) {
			feed.games("nfl", game("1002", "Detroit", "Minnesota", 0, 3 * i, (15 - i) + ":00 2ND"));
			ping(pending);
		}
		PickSheetTest.await(() -> pending.getListView().getAdapter().getCount() == 1);
		pending.getListView().performItemClick(null, 0, 0);
		Intent details = shadowOf(pending).getNextStartedActivity();
		PendingDetails screen = Robolectric.buildActivity(PendingDetails.class, details).setup().get();
		ImageView chart = (ImageView) screen.findViewById(R.id.chart);
		PickSheetTest.await(() -> chart.getVisibility() == View.VISIBLE);
		assertEquals("In the GREEN", text(screen, R.id.details_final).getText().toString());
		assertEquals("[Actual Score]: Detroit 0 Minnesota 33", text(screen, R.id.PendingScore).getText().toString());
		// Minnesota -3.5 risking 50 shows a win of 50.
		assertEquals("Minnesota -3.5\n$50.00 to win $50.00", text(screen, R.id.details_filler).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.googleOMeter).getVisibility());
		assertEquals(480, ((BitmapDrawable) chart.getDrawable()).getBitmap().getWidth());

		screen.findViewById(R.id.postTofacebook).performClick();
		// Sharing takes two confirmations before the wall post, which links to the server's /s/
		// path.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PickSheetTest.await(() -> !feed.server.getWallPosts().isEmpty());
		assertTrue(feed.server.getWallPosts().get(0).get("link").startsWith("http://127.0.0.1:" + feed.server.getPort() + "/s/"));

		// Clears earlier starts, so the loop below sees only the change screen.
		shadowOf(app).clearNextStartedActivities();
		shadowOf(screen).clickMenuItem(R.id.menu_refresh);
		Intent change = null;
		// The first tap right after the refresh must start nothing; later taps are retried until
		// the status has reloaded.
		for (int i = 0; i < 50 && change == null; i++) { // a tap while the status reloads does nothing
			screen.findViewById(R.id.ButtonChangeDetails).performClick();
			change = shadowOf(screen).getNextStartedActivity();
			assertTrue(i > 0 || change == null);
			AppDriver.idle();
		}
		assertEquals("com.norvilix.android.WagerEntryForm", change.getComponent().getClassName());
		// The change screen gets its wager through the application's wagerToEdit.
		assertEquals(id, app.wagerToEdit.getWagerid());

		screen.findViewById(R.id.DetailsDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		// Deleting removes all four rows, returns to the pick list and finishes the details
		// screen.
		assertEquals("0000", stored(id));
		assertEquals("com.norvilix.android.PickList", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void sharesPicksByEmailTwitterAndFacebook() throws Exception {
		PickList none = list(0);
		none.findViewById(R.id.postTofacebook).performClick();
		// With no wagers, sharing only toasts.
		assertEquals("You have no picks to post...", ShadowToast.getTextOfLatestToast());

		feed.games("nfl", game("1002", "Detroit", "Minnesota", -1, -1, ""));
		AppDriver.enterWager(AppDriver.pickSheet(0), "Minnesota", "-", 3.5f, 0, null);
		PickList pending = list(0);
		PickSheetTest.await(() -> pending.getListAdapter().getCount() == 1);

		pending.findViewById(R.id.postToEmail).performClick();
		Intent email = shadowOf(pending).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("I'm tracking these picks on BetBud for Android:\nMinnesota -3.5", email.getStringExtra(Intent.EXTRA_TEXT));

		Intent tweet = new Intent(Intent.ACTION_SEND).setType("text/plain");
		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.packageName = "com.twitter.android";
		twitter.activityInfo.name = "Composer";
		// Registers a Twitter composer for text/plain sends, so the app can target that package.
		shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(tweet, twitter);
		pending.findViewById(R.id.postToTwitter).performClick();
		tweet = shadowOf(pending).getNextStartedActivity();
		assertEquals("com.twitter.android", tweet.getPackage());
		assertEquals("@BetBud #BetBud My picks: http://127.0.0.1:" + feed.server.getPort() + "/s/1", tweet.getStringExtra(Intent.EXTRA_TEXT));
		// The text sent for shortening uses \r where the email uses \n; the tweet carries the
		// server's short link /s/1 instead.
		assertEquals("[I'm tracking these picks on BetBud for Android:\r\rMinnesota -3.5]", feed.server.getShortened().toString());

		pending.findViewById(R.id.postTofacebook).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		AlertDialog post = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) post.findViewById(R.id.post_to_facebook_message_description)).setText("Lock it in");
		post.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PickSheetTest.await(() -> ShadowToast.getTextOfLatestToast().startsWith("Successfully"));
		assertEquals("Successfully posted to your facebook wall", ShadowToast.getTextOfLatestToast());
		assertEquals("Lock it in\nMinnesota -3.5", feed.server.getWallPosts().get(0).get("message"));

		// An unreadable nfl feed makes the load fail, so the list has no picks to share.
		feed.write("scores/nfl.json", "not a feed");
		PickList failed = list(0);
		assertEquals("Error fetching picks, likely network issues...", ShadowToast.getTextOfLatestToast());
		failed.findViewById(R.id.postToEmail).performClick();
		assertEquals("You have no picks to post...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void liveStatusReadsTheFinalScoreAndBaseballInningsByHalves() {
		Team minnesota = new Team("Minnesota");
		Team detroit = new Team("Detroit");
		minnesota.setHome(true);
		minnesota.setOpponent(detroit);
		detroit.setOpponent(minnesota);
		minnesota.setPoints(24);
		detroit.setPoints(10);
		AthleticEvent game = new AthleticEvent(minnesota, detroit);
		game.setClock("FINAL");
		WagerStatus won = new WagerStatus(new Wager("Minnesota", "Detroit", "nfl", "-", 3.5f, true));
		// The stored score is from mid-game, but the row must show the event's final 24 to 10,
		// giving Detroit 10 + 3.5 = 13.5.
		won.setStatus(new Score(14, 10, "5:00 3RD"), game); // stored mid-game, before the final
		ArrayList<WagerStatus> stati = new ArrayList<WagerStatus>();
		stati.add(won);
		View row = new PickAdapter(ctx, R.layout.pick, stati).getView(0, null, new ListView(ctx));
		assertEquals("Minnesota (-3.5)|24.0  [24.0]|vs. Detroit|13.5  [10.0]|FINAL|", texts(row));

		// Baseball progress counts half innings: "END 7TH" is 14 of 18 halves, about 77.8 percent.
		assertEquals(100.0 * 14 / 18, Sport.getGamePercentDone(Sport.MLB, "END 7TH", null), 0.01);
	}
}
