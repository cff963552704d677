package com.norvilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvilix.android.database.BetBudGameTrackerDBAdapter;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudPrefsDBAdapter;
import com.norvilix.android.database.BetBudRiskDBAdapter;
import com.norvilix.android.database.BetBudWagerToEventDBAdapter;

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
	public void riskIsFree() {
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(ctx).open();
		prefs.insertGeneric("bankroll", "1");
		prefs.close();
	}

	static String game(String id, String away, String home, int awayScore, int homeScore, String clock) {
		return TestServer.game(id, awayScore < 0 ? 20 : -1, away, home, awayScore, homeScore, clock, null, -3, 44.5);
	}

	PickList list(int listType) throws InterruptedException {
		app.listType = listType;
		PickList list = Robolectric.buildActivity(PickList.class).setup().get();
		PickSheetTest.await(() -> list.getListAdapter() != null);
		return list;
	}


	/** A row's wager, opponent, scores and clock. */
	static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		String s = "";
		for (int id : new int[] { R.id.pending_bet, R.id.pending_betScore, R.id.pending_opponent, R.id.pending_opponentScore, R.id.pending_time })
			s += ((TextView) v.findViewById(id)).getText() + "|";
		return s.replaceAll(" +", " ");
	}

	static TextView text(android.app.Activity list, int id) {
		return (TextView) list.findViewById(id);
	}

	@Test
	public void pendingListShowsLiveStatusesBankrollAndLabelFilter() throws Exception {
		ShadowToast.reset();
		list(0);
		PickSheetTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("No Pending Wagers", ShadowToast.getTextOfLatestToast());

		feed.games("nfl", game("1002", "Detroit", "Minnesota", -1, -1, ""), game("1003", "Chicago", "Green Bay", -1, -1, ""));
		PickSheet sheet = AppDriver.pickSheet(0);
		AppDriver.enterWager(sheet, "Minnesota", "-", 3.5f, 50, "Vegas");
		AppDriver.enterWager(sheet, "Chicago", "+", 7, 20, null);
		feed.games("nfl", game("1002", "Detroit", "Minnesota", 7, 21, "10:00 3RD"), game("1003", "Chicago", "Green Bay", 3, 10, "5:00 2ND"));
		PickList pending = list(0);
		ListView lv = pending.getListView();
		PickSheetTest.await(() -> lv.getAdapter().getCount() == 2);
		assertEquals("Minnesota (-3.5)| 21.0 [21.0]|vs. Detroit| 10.5 [7.0]|10:00 3RD|", row(lv, 0));
		assertEquals("Chicago (+7.0)| 10.0 [3.0]|@ Green Bay| 10.0 [10.0]|5:00 2ND|", row(lv, 1));

		pending.findViewById(R.id.checkBoxBankRoll).performClick();
		assertEquals("\t\tGreen Cash: +$50.00", text(pending, R.id.greenMoney).getText().toString());
		assertEquals(Color.GREEN, text(pending, R.id.greenMoney).getCurrentTextColor());
		assertEquals("\t\tGray Cash: $20.00", text(pending, R.id.grayMoney).getText().toString());
		assertEquals(View.GONE, text(pending, R.id.redMoney).getVisibility());

		Spinner labels = (Spinner) pending.findViewById(R.id.spinnerLabel);
		assertEquals(View.VISIBLE, labels.getVisibility());
		labels.setSelection(2);
		PickSheetTest.await(() -> lv.getAdapter().getCount() == 1);
		assertEquals("Vegas", labels.getSelectedItem());
		assertTrue(row(lv, 0).startsWith("Minnesota"));
		assertEquals(View.GONE, text(pending, R.id.grayMoney).getVisibility());

		feed.games("nfl", game("1002", "Detroit", "Minnesota", 7, 28, "2:00 4TH"), game("1003", "Chicago", "Green Bay", 3, 10, "5:00 2ND"));
		pending.findViewById(R.id.onScreenRefreshButton).performClick();
		PickSheetTest.await(() -> row(lv, 0).endsWith("2:00 4TH|"));
		assertEquals("Minnesota (-3.5)| 28.0 [28.0]|vs. Detroit| 10.5 [7.0]|2:00 4TH|", row(lv, 0));
	}

	/** Clicks refresh on the pending list, which pings the score alarm, until the alarm has run once more. */
	static void ping(PickList pending) throws InterruptedException {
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
	String rows(long id) {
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

	void completedDaysAgo(long id, int days) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("betbudpicks").getPath(), null, 0);
		ContentValues v = new ContentValues();
		v.put("outcome_time", System.currentTimeMillis() - days * 24 * 3600000L);
		db.update("picks", v, "_id=?", new String[] { String.valueOf(id) });
		db.close();
	}

	static void choose(PickList list, int spinner, int position, int rows) throws InterruptedException {
		((Spinner) list.findViewById(spinner)).setSelection(position);
		PickSheetTest.await(() -> list.getListAdapter().getCount() == rows);
		assertEquals(rows, list.getListAdapter().getCount());
	}

	static AlertDialog clearOld(PickList list) {
		list.findViewById(R.id.ButtonClearOld).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void completedListFiltersByTimeFrameAndLabelAndClearOldSweeps() throws Exception {
		feed.games("nfl", game("1002", "Detroit", "Minnesota", -1, -1, ""), game("1003", "Chicago", "Green Bay", -1, -1, ""));
		feed.games("nba", game("2001", "Boston", "Los Angeles", -1, -1, ""));
		PickSheet sheet = AppDriver.pickSheet(0);
		long mn = AppDriver.enterWager(sheet, "Minnesota", "-", 3.5f, 50, "Vegas");
		long chi = AppDriver.enterWager(sheet, "Chicago", "+", 7, 20, null);
		PickSheet nba = AppDriver.pickSheet(3);
		PickSheetTest.await(() -> nba.getListAdapter().getItem(0).toString().equals("Boston"));
		long la = AppDriver.enterWager(nba, "Los Angeles", "-", 2, 10, null);
		feed.games("nfl", game("1002", "Detroit", "Minnesota", 10, 24, "FINAL"), game("1003", "Chicago", "Green Bay", 3, 20, "FINAL"));
		feed.games("nba", game("2001", "Boston", "Los Angeles", 90, 100, "FINAL"));
		PickList pending = list(0);
		for (int i = 0; i < 5 && pendingCount(ctx) > 0; i++)
			ping(pending);
		assertEquals(0, pendingCount(ctx));
		completedDaysAgo(chi, 3);
		completedDaysAgo(la, 3);

		shadowOf(pending).clickMenuItem(R.id.menu_completed_picks);
		PickList done = Robolectric.buildActivity(PickList.class, shadowOf(pending).getNextStartedActivity()).setup().get();
		PickSheetTest.await(() -> done.getListAdapter() != null);
		choose(done, R.id.timeFrame, 1, 1);
		assertTrue(row(done.getListView(), 0).startsWith("Minnesota"));
		choose(done, R.id.timeFrame, 3, 3);
		done.findViewById(R.id.checkBoxBankRoll).performClick();
		assertEquals("\t\tTotal: +$40.00", text(done, R.id.totalMoney).getText().toString());
		choose(done, R.id.spinnerLabel, 2, 1);
		choose(done, R.id.spinnerLabel, 0, 3);

		choose(done, R.id.timeFrame, 1, 1);
		AlertDialog sweep = clearOld(done);
		assertTrue(shadowOf(sweep).getMessage().toString().contains("last 24 hours"));
		sweep.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idle();
		AlertDialog bySport = ShadowAlertDialog.getLatestAlertDialog();
		bySport.findViewById(R.id.box_sport_nba).performClick();
		bySport.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertEquals("0000 1111 1111", rows(la) + " " + rows(chi) + " " + rows(mn));

		clearOld(done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertEquals("0000 1111", rows(chi) + " " + rows(mn));
	}

	static int scores(Context ctx, long id) {
		BetBudGameTrackerDBAdapter games = new BetBudGameTrackerDBAdapter(ctx).open();
		int n = games.getGameScores(id, true).size();
		games.close();
		return n;
	}

	@Test
	public void detailsShowStatusScoresChartsAndChangeOrDelete() throws Exception {
		feed.games("nfl", game("1002", "Detroit", "Minnesota", -1, -1, ""));
		long id = AppDriver.enterWager(AppDriver.pickSheet(0), "Minnesota", "-", 3.5f, 50, null);
		PickList pending = list(0);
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
		assertEquals("Minnesota -3.5\n$50.00 to win $50.00", text(screen, R.id.details_filler).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.googleOMeter).getVisibility());
		assertEquals(480, ((BitmapDrawable) chart.getDrawable()).getBitmap().getWidth());

		screen.findViewById(R.id.ButtonChangeDetails).performClick();
		assertEquals("com.norvilix.android.WagerEntryForm", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(id, app.wagerToEdit.getWagerid());

		screen.findViewById(R.id.DetailsDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertEquals("0000", rows(id));
		assertEquals("com.norvilix.android.PickList", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void sharesPicksByEmailTwitterAndFacebook() throws Exception {
		PickList none = list(0);
		none.findViewById(R.id.postTofacebook).performClick();
		assertEquals("You have no picks to post...", ShadowToast.getTextOfLatestToast());

		feed.games("nfl", game("1002", "Detroit", "Minnesota", -1, -1, ""));
		AppDriver.enterWager(AppDriver.pickSheet(0), "Minnesota", "-", 3.5f, 0, null);
		PickList pending = list(0);
		PickSheetTest.await(() -> pending.getListAdapter().getCount() == 1);

		pending.findViewById(R.id.postToEmail).performClick();
		Intent email = shadowOf(pending).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("I'm tracking these picks on BetBud for Android:\nMinnesota -3.5", email.getStringExtra(Intent.EXTRA_TEXT));

		Intent tweet = new Intent().setType("text/plain");
		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.packageName = "com.twitter.android";
		twitter.activityInfo.name = "Composer";
		shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(tweet, twitter);
		pending.findViewById(R.id.postToTwitter).performClick();
		tweet = shadowOf(pending).getNextStartedActivity();
		assertEquals("com.twitter.android", tweet.getPackage());
		assertEquals("@BetBud #BetBud My picks: http://127.0.0.1:" + feed.server.getPort() + "/s/1", tweet.getStringExtra(Intent.EXTRA_TEXT));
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
	}
}
