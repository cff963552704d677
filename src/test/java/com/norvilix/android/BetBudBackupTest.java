package com.norvilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.norvilix.android.athletics.Risk;
import com.norvilix.android.athletics.Score;
import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.Wager;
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
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;

@RunWith(RobolectricTestRunner.class)
public class BetBudBackupTest {

	@Test
	public void backupThenRestoreOntoEmptiedDatabasesGivesBackTheSameData() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		seed(ctx);

		BetBudBackupActivity screen = Robolectric.buildActivity(BetBudBackupActivity.class).setup().get();
		screen.findViewById(R.id.ButtonRunBackup).performClick();
		assertTrue(shadowOf(new BackupManager(ctx)).isDataChanged());

		String before = snapshot(ctx);
		BetBudBackupAgent agent = Robolectric.buildBackupAgent(BetBudBackupAgent.class).create().get();
		File state = new File(ctx.getFilesDir(), "backup.state");
		BackupDataOutput out = new BackupDataOutput(open(new File(ctx.getFilesDir(), "backup.data")).getFileDescriptor());
		agent.onBackup(null, out, open(state));
		DataInputStream stateIn = new DataInputStream(new FileInputStream(state));
		assertEquals(3, stateIn.readInt());
		stateIn.close();

		for (String db : ctx.databaseList())
			ctx.deleteDatabase(db);
		BackupDataInputBuilder in = BackupDataInputBuilder.newBuilder();
		for (BackupDataEntity e : shadowOf(out).getEntities())
			in.addEntity(e);
		agent.onRestore(in.build(), 1, open(state));

		assertEquals(before, snapshot(ctx));
	}

	private static ParcelFileDescriptor open(File f) throws Exception {
		return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
				| ParcelFileDescriptor.MODE_TRUNCATE);
	}

	// TODO: replace with wagers entered through the app once the drivers are on main
	private static void seed(Context ctx) {
		BetBudPendingPicksDBAdapter picks = new BetBudPendingPicksDBAdapter(ctx).open();
		long single = picks.insertWager(new Wager("Bears", "Packers", "nfl", "+", 3.5f, true), false);
		Wager l1 = new Wager("Lakers", "Celtics", "nba", "-", 4f, false);
		Wager l2 = new Wager("Kings", "Sharks", "nhl", "Over", 5.5f, true);
		l1.setWagerid(picks.insertWager(l1, true));
		l2.setWagerid(picks.insertWager(l2, false));
		picks.updateStatusComplete(single, 7);
		Wager t1 = new Wager("Jets", "Bills", "nfl", "+", 9.5f, true);
		Wager t2 = new Wager("Jets", "Bills", "nfl", "Under", 51f, true);
		t1.setWagerid(picks.insertWager(t1, false));
		t2.setWagerid(picks.insertWager(t2, false));
		picks.close();
		ArrayList<Wager> parlay = new ArrayList<Wager>();
		ArrayList<Wager> teaser = new ArrayList<Wager>();
		for (Wager w : new Wager[] { l1, l2 }) { w.setRisked(new Risk(-1, 0, 0, 100, 0)); parlay.add(w); }
		for (Wager w : new Wager[] { t1, t2 }) { w.setRisked(new Risk(-1, 0, 0, 100, 0)); teaser.add(w); }
		BetBudPendingParlayDBAdapter parlays = new BetBudPendingParlayDBAdapter(ctx).open();
		long pid = parlays.insertParlay(parlay);
		long tid = parlays.insertParlay(teaser);
		parlays.close();
		BetBudTeasersDBAdapter teasers = new BetBudTeasersDBAdapter(ctx).open();
		teasers.setIsTeaser(tid, 2);
		teasers.close();
		BetBudRiskDBAdapter risks = new BetBudRiskDBAdapter(ctx).open();
		Risk r = new Risk(single, 50f, 0, -110, 10f);
		r.setToWin(true);
		risks.insertRiskAmount(single, r);
		risks.insertRiskAmount(pid, new Risk(pid, 20f, 1, 264, 0f));
		risks.insertRiskAmount(tid, new Risk(tid, 10f, 0, -120, 0f));
		risks.close();
		BetBudGameTrackerDBAdapter games = new BetBudGameTrackerDBAdapter(ctx).open();
		games.insertScore(single, 21, 14, "FINAL");
		games.insertScore(l1.getWagerid(), 40, 38, "3RD");
		games.close();
		BetBudLabelsDBAdapter labels = new BetBudLabelsDBAdapter(ctx).open();
		labels.insertLabel("Vegas");
		labels.insertLabel("Spare");
		labels.assignLabel("Vegas", single);
		labels.assignLabel("Vegas", t1.getWagerid());
		labels.assignLabel("Vegas", t2.getWagerid());
		labels.close();
		BetBudWagerToEventDBAdapter keys = new BetBudWagerToEventDBAdapter(ctx).open();
		keys.insertWagerToEvent(single, "ev1", "START", "FINAL", Sport.NFL, null);
		keys.insertWagerToEvent(l2.getWagerid(), "ev2", "START", "FINAL", Sport.NHL, "Kings");
		keys.close();
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(ctx).open();
		prefs.insertGeneric("userId", "1712345678901");
		prefs.insertGeneric("bankroll", "1000.5");
		prefs.insertGeneric("riskCount", "2");
		prefs.close();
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
		for (long id : picks.getUniqueWagerIds()) {
			JSONObject row = picks.getRowAsJSON(id);
			row.remove("wagerid");
			Long parlay = parlays.isPartOfParlay(id);
			long riskId = parlay == null ? id : parlay;
			Risk r = risks.getRisk(riskId);
			Score sc = games.getStoredScore(id);
			AthleticEventKey k = keys.getEventKey(id);
			s.append(row).append(' ').append(labels.getLabel(id)).append(' ').append(sc)
					.append(' ').append(k == null ? null : k.getEventid() + k.getStartPeriod() + k.getEndPeriod()
							+ k.getSport() + k.getOneSidedTotalOn())
					.append(' ').append(r == null ? null : r.getAmount() + "/" + r.getType() + "/" + r.getMoneyline()
							+ "/" + r.getJuice() + "/" + r.isToWin())
					.append(' ').append(parlay == null ? "straight" : parlays.getWagerIdsForParlay(parlay).size()
							+ " legs teaser " + teasers.isTeaser(parlay) + teasers.getTeaserPushType(parlay))
					.append('\n');
		}
		s.append(labels.getLabels()).append('\n').append(prefs.getPrefsAsJSON());
		picks.close(); parlays.close(); risks.close(); teasers.close();
		games.close(); labels.close(); keys.close(); prefs.close();
		return s.toString();
	}
}
