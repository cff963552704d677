/*
 * Robolectric test of the backup round trip, plus helpers the export test reuses. enterWagers
 * builds data through the app and settles it by running the score receiver until a given number of
 * wagers are completed. The test schedules a backup from its screen, snapshots every store, runs
 * the backup agent into a data file and a state file, and deletes all databases. It then replays
 * the written entities into onRestore and expects an identical snapshot. Ids are left out of the
 * snapshot because restored rows get new ids.
 */
package com.norvilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.widget.TextView;

import com.norvilix.android.athletics.Risk;
import com.norvilix.android.athletics.Score;
import com.norvilix.android.athletics.keys.AthleticEventKey;
import com.norvilix.android.database.BetBudGameTrackerDBAdapter;
import com.norvilix.android.database.BetBudLabelsDBAdapter;
import com.norvilix.android.database.BetBudPendingParlayDBAdapter;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudPrefsDBAdapter;
import com.norvilix.android.database.BetBudRiskDBAdapter;
import com.norvilix.android.database.BetBudTeasersDBAdapter;
import com.norvilix.android.database.BetBudWagerToEventDBAdapter;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Objects;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;

@RunWith(RobolectricTestRunner.class)
public class BetBudBackupTest {
	@Rule
	public TestServer feed = new TestServer();

	@Test
	public void backupThenRestoreOntoEmptiedDatabasesGivesBackTheSameData() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		enterWagers(feed, ctx);

		// Settings row 3 supplies the intent that opens the backup screen.
		BetBudBackupActivity screen = Robolectric.buildActivity(BetBudBackupActivity.class, fromSettings(3)).setup().get();
		screen.findViewById(R.id.ButtonRunBackup).performClick();
		assertTrue(shadowOf(new BackupManager(ctx)).isDataChanged());
		assertEquals("Backup was successfully scheduled.", ((TextView) screen.findViewById(R.id.backup_message)).getText().toString());

		// The snapshot is taken before backup so the restored data can be compared with it.
		String before = snapshot(ctx);
		BetBudBackupAgent agent = Robolectric.buildBackupAgent(BetBudBackupAgent.class).create().get();
		File state = new File(ctx.getFilesDir(), "backup.state");
		BackupDataOutput out = new BackupDataOutput(open(new File(ctx.getFilesDir(), "backup.data")).getFileDescriptor());
		// A null old state makes this a first backup; the agent writes its new state to the state
		// file.
		agent.onBackup(null, out, open(state));
		DataInputStream stateIn = new DataInputStream(new FileInputStream(state));
		assertEquals(4, stateIn.readInt());
		stateIn.close();

		// Every database is deleted, so the restore has to rebuild all data rather than merge into
		// existing rows.
		for (String db : ctx.databaseList())
			ctx.deleteDatabase(db);
		// Entities the shadow output captured during onBackup are fed back in the same order as
		// restore input.
		BackupDataInputBuilder in = BackupDataInputBuilder.newBuilder();
		for (BackupDataEntity e : shadowOf(out).getEntities())
			in.addEntity(e);
		// Version 1 is passed as the app version; the state file is reopened, which empties it.
		agent.onRestore(in.build(), 1, open(state));

		assertEquals(before, snapshot(ctx));
	}

	/**
	 * Enters through the app a labelled single with risk that wins, a pending single, a parlay that
	 * loses and a teaser with a leg still to play; the score alarm then settles the finished games.
	 */
	static void enterWagers(TestServer feed, Context ctx) throws Exception {
		// Game 1003 stays unplayed in both feeds, so the pick and teaser leg on it remain pending.
		String later = TestServer.game("1003", 30, "Chicago", "Green Bay", -1, -1, "", null, -6.5, 42.5);
		feed.games("nfl", TestServer.game("1002", 20, "Detroit", "Minnesota", -1, -1, "", null, -3, 47.5), later,
				TestServer.game("1004", 40, "Rams", "Seahawks", -1, -1, "", null, -7, 44.5));
		// A bankroll preference of "0" is stored before any wager is entered.
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(ctx).open();
		prefs.insertGeneric("bankroll", "0");
		prefs.close();
		PickSheet sheet = AppDriver.pickSheet(0);
		// Labelled Minnesota -3 for $50; with the 24-17 final below it wins.
		AppDriver.enterWager(sheet, "Minnesota", "-", 3, 50, "Vegas");
		// Chicago +6.5 with no amount, left pending because game 1003 never finishes.
		AppDriver.enterWager(sheet, "Chicago", "+", 6.5f, 0, null);
		// Parlay legs are given as pick-sheet row:team, here Detroit in row 0 and the Over in row
		// 2.
		AppDriver.enterParlay(0, false, "0:Detroit", "2:Over");
		// Teaser (true) of Minnesota and Green Bay; its Green Bay leg waits on game 1003.
		AppDriver.enterParlay(0, true, "0:Minnesota", "1:Green Bay");
		// Games 1002 and 1004 finish; the third argument keeps 1003 unchanged.
		feed.games("nfl", TestServer.game("1002", -4, "Detroit", "Minnesota", 17, 24, "FINAL", null, -3, 47.5), later,
				TestServer.game("1004", -4, "Rams", "Seahawks", 14, 21, "FINAL", null, -7, 44.5));
		pingUntilCompleted(ctx, 4);
	}

	/** Runs the score alarm, as its broadcast does, until that many wagers are completed. */
	static void pingUntilCompleted(Context ctx, int wagers) throws InterruptedException {
		// Up to 8 rounds. Each records the stored ping count, broadcasts straight to the receiver,
		// and idles up to 50 times until the count changes, plus one extra idle for writes after
		// it. The final assertion fails if the target is never reached.
		for (int i = 0; i < 8 && completed(ctx) < wagers; i++) {
			String ping = ping(ctx);
			ctx.sendBroadcast(new Intent().setComponent(new ComponentName(ctx, BetBudAlarmReceiver.class)));
			// Objects.equals keeps this comparison from throwing when the stored value is missing.
			for (int j = 0; j < 50 && Objects.equals(ping, ping(ctx)); j++)
				AppDriver.idle();
			AppDriver.idle();
		}
		assertEquals(wagers, completed(ctx));
	}

	static String ping(Context ctx) {
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(ctx).open();
		String ping = prefs.getGeneric("pingCount");
		prefs.close();
		return ping;
	}

	static int completed(Context ctx) {
		BetBudPendingPicksDBAdapter picks = new BetBudPendingPicksDBAdapter(ctx).open();
		// Counts completed rows, asking for at most 1000.
		int n = picks.getCompletedWagers(1000).size();
		picks.close();
		return n;
	}

	/** The intent that Settings' row at that position starts. */
	static Intent fromSettings(int row) {
		// Clicks the list item with position and id both set to row, then returns the activity it
		// started.
		BetBudSettingsActivity settings = Robolectric.buildActivity(BetBudSettingsActivity.class).setup().get();
		settings.getListView().performItemClick(null, row, row);
		return shadowOf(settings).getNextStartedActivity();
	}

	private static ParcelFileDescriptor open(File f) throws Exception {
		// CREATE and TRUNCATE make each open give an empty file, whether or not it already
		// existed.
		return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
				| ParcelFileDescriptor.MODE_TRUNCATE);
	}

	/** Every wager with its parts (ids left out: a restore numbers rows anew), the labels, the preferences. */
	static String snapshot(Context ctx) throws Exception {
		BetBudPendingPicksDBAdapter picks = new BetBudPendingPicksDBAdapter(ctx).open();
		BetBudPendingParlayDBAdapter parlays = new BetBudPendingParlayDBAdapter(ctx).open();
		BetBudRiskDBAdapter risks = new BetBudRiskDBAdapter(ctx).open();
		BetBudTeasersDBAdapter teasers = new BetBudTeasersDBAdapter(ctx).open();
		BetBudGameTrackerDBAdapter games = new BetBudGameTrackerDBAdapter(ctx).open();
		BetBudLabelsDBAdapter labels = new BetBudLabelsDBAdapter(ctx).open();
		BetBudWagerToEventDBAdapter keys = new BetBudWagerToEventDBAdapter(ctx).open();
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(ctx).open();
		StringBuilder s = new StringBuilder();
		// Each wager id yields one line: its row minus the id, label, score, event key, risk and
		// parlay shape.
		for (long id : picks.getUniqueWagerIds()) {
			JSONObject row = picks.getRowAsJSON(id);
			row.remove("wagerid");
			Long parlay = parlays.isPartOfParlay(id);
			// A parlay leg's risk is stored under its parlay id, so legs are looked up by that id.
			long riskId = parlay == null ? id : parlay;
			Risk r = risks.getRisk(riskId);
			Score sc = games.getStoredScore(id);
			AthleticEventKey k = keys.getEventKey(id);
			// Null parts print as "null", so a missing key, score or risk still leaves a
			// comparable line.
			s.append(row).append(' ').append(labels.getLabel(id)).append(' ').append(sc)
					.append(' ').append(k == null ? null : k.getEventid() + k.getStartPeriod() + k.getEndPeriod()
							+ k.getSport() + k.getOneSidedTotalOn())
					.append(' ').append(r == null ? null : r.getAmount() + "/" + r.getType() + "/" + r.getMoneyline()
							+ "/" + r.getJuice() + "/" + r.isToWin())
					.append(' ').append(parlay == null ? "straight" : parlays.getWagerIdsForParlay(parlay).size()
							+ " legs teaser " + teasers.isTeaser(parlay) + teasers.getTeaserPushType(parlay))
					.append('\n');
		}
		// Labels and all preferences are appended last, so a restore must also bring back
		// settings.
		s.append(labels.getLabels()).append('\n').append(prefs.getPrefsAsJSON());
		picks.close(); parlays.close(); risks.close(); teasers.close();
		games.close(); labels.close(); keys.close(); prefs.close();
		return s.toString();
	}
}
