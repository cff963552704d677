package com.norvilix.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norvilix.android.athletics.Ledger;
import com.norvilix.android.athletics.RecordBook;
import com.norvilix.android.athletics.Risk;
import com.norvilix.android.athletics.Score;
import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.Wager;
import com.norvilix.android.athletics.WagerDetailsForStats;
import com.norvilix.android.athletics.WagerStatus;
import com.norvilix.android.athletics.keys.AthleticEventKey;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores every single-game pick, pending or settled. The row id is the wager id that all other
 * adapters key by, and parlay legs are ordinary rows here.
 *
 * status is 0 while the game has not started, 1 once it has started and 2 when the wager is
 * complete. 0 and 1 both count as pending. outcome holds one of the WagerStatus WAGER_... values
 * (or -1 when the final score was never seen) and, like outcome_time (milliseconds since the
 * epoch), stays NULL until the wager completes.
 */
public class BetBudPendingPicksDBAdapter extends BetBudDatabaseAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_TEAM = "team";
	public static final String KEY_OPPONENT = "opponent";
	public static final String KEY_SPORT = "sport";
	public static final String KEY_BETTYPE = "type";
	public static final String KEY_BETVALUE = "betvalue";
	public static final String KEY_ISHOME = "ishome";
	public static final String KEY_STATUS = "status";
	public static final String KEY_PLACED_ON = "placedOn";
	public static final String KEY_OUTCOME = "outcome";
	public static final String KEY_OUTCOME_TIME = "outcome_time";

	/**
	 * The JSON name of the row id in getRowAsJSON. insertRowFromJSON ignores it.
	 */
	private static final String JSON_WAGERID = "wagerid";

	private static final int STATUS_NOT_STARTED = 0;
	private static final int STATUS_STARTED = 1;
	private static final int STATUS_COMPLETE = 2;

	private static final String DATABASE_NAME = "betbudpicks";
	public static final String DATABASE_TABLE = "picks";
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " (" + KEY_ROWID
			+ " integer primary key autoincrement, " + KEY_TEAM + " text not null, " + KEY_OPPONENT + " text not null, "
			+ KEY_SPORT + " text not null, " + KEY_BETTYPE + " text not null, " + KEY_BETVALUE + " real not null, "
			+ KEY_ISHOME + " integer not null, " + KEY_STATUS + " integer not null, " + KEY_PLACED_ON
			+ " integer not null, " + KEY_OUTCOME + " integer, " + KEY_OUTCOME_TIME + " integer)";

	/**
	 * Every query that builds a Wager or a WagerDetailsForStats reads these columns in this order.
	 */
	private static final String[] WAGER_COLUMNS = new String[] { KEY_ROWID, KEY_TEAM, KEY_OPPONENT, KEY_SPORT,
			KEY_BETTYPE, KEY_BETVALUE, KEY_ISHOME, KEY_STATUS, KEY_PLACED_ON, KEY_OUTCOME, KEY_OUTCOME_TIME };

	private DatabaseHelper DBHelper;

	public BetBudPendingPicksDBAdapter(Context ctx) {
		super(ctx);
		this.DBHelper = new DatabaseHelper(context);
	}

	public BetBudPendingPicksDBAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBHelper.close();
	}

	/**
	 * Saves a new pick and returns its id, which is the wager id from then on. The wager's own id,
	 * key and risk are not stored here. A pick whose game has already started starts in status 1.
	 */
	public long insertWager(Wager wager, boolean hasGameStarted) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TEAM, wager.getTeam());
		initialValues.put(KEY_OPPONENT, wager.getOpponent());
		initialValues.put(KEY_SPORT, wager.getSportString());
		initialValues.put(KEY_BETTYPE, wager.getBettype());
		initialValues.put(KEY_BETVALUE, wager.getBetvalue());
		initialValues.put(KEY_ISHOME, wager.isHome() ? 1 : 0);
		initialValues.put(KEY_STATUS, hasGameStarted ? STATUS_STARTED : STATUS_NOT_STARTED);
		initialValues.put(KEY_PLACED_ON, System.currentTimeMillis());

		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Rewrites the teams, sport, bet type, bet value and side of the pick with the given id. The
	 * id of the passed wager is not used, and its status and times are kept.
	 *
	 * A complete pick is graded again with the new line: its outcome is recomputed from the score
	 * stored in gameDb when that score is FINAL, using the event key stored in wagerToEventDb for
	 * spans and one-sided totals. Without a FINAL score the stored outcome is kept. riskDb is not
	 * read, since the risk does not change the outcome. Returns false when no row has that id.
	 */
	public boolean updateWager(long wagerid, Wager wager, BetBudGameTrackerDBAdapter gameDb, BetBudRiskDBAdapter riskDb,
			BetBudWagerToEventDBAdapter wagerToEventDb) {
		ContentValues args = new ContentValues();
		args.put(KEY_TEAM, wager.getTeam());
		args.put(KEY_OPPONENT, wager.getOpponent());
		args.put(KEY_SPORT, wager.getSportString());
		args.put(KEY_BETTYPE, wager.getBettype());
		args.put(KEY_BETVALUE, wager.getBetvalue());
		args.put(KEY_ISHOME, wager.isHome() ? 1 : 0);

		if (getStatus(wagerid) == STATUS_COMPLETE) {
			Score finalScore = gameDb.getStoredScore(wagerid);
			if (finalScore != null && "FINAL".equals(finalScore.getClock())) {
				// A copy is graded so that the caller's wager does not pick up the stored key.
				Wager graded = new Wager(wager.getTeam(), wager.getOpponent(), wager.getSportString(),
						wager.getBettype(), wager.getBetvalue(), wager.isHome());
				AthleticEventKey key = wagerToEventDb.getEventKey(wagerid);
				if (key == null) {
					key = wager.getKey();
				}
				graded.setKey(key);

				float[] scores = WagerStatus.getSpreadScores(finalScore, graded);
				int outcome = WagerStatus.getWagerOutlook(scores[0], scores[1], graded, finalScore.getClock());
				args.put(KEY_OUTCOME, outcome);
			}
		}

		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=?", new String[] { String.valueOf(wagerid) }) > 0;
	}

	/**
	 * Moves a pick that has not started to status 1. Picks already started or complete are left
	 * alone, and false is returned for them.
	 */
	public boolean updateGameHasStarted(long wagerid) {
		ContentValues args = new ContentValues();
		args.put(KEY_STATUS, STATUS_STARTED);

		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=? and " + KEY_STATUS + "=?", new String[] {
				String.valueOf(wagerid), String.valueOf(STATUS_NOT_STARTED) }) > 0;
	}

	/**
	 * Marks the pick complete with the given outcome (-1 when it is unknown) and stamps the
	 * outcome time with the current time.
	 */
	public boolean updateStatusComplete(long wagerid, int outcome) {
		ContentValues args = new ContentValues();
		args.put(KEY_STATUS, STATUS_COMPLETE);
		args.put(KEY_OUTCOME, outcome);
		args.put(KEY_OUTCOME_TIME, System.currentTimeMillis());

		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=?", new String[] { String.valueOf(wagerid) }) > 0;
	}

	/**
	 * Renames a sport code on every pick, pending or complete. Returns the number of rows changed.
	 */
	public int updateSport(String oldSport, String newSport) {
		ContentValues args = new ContentValues();
		args.put(KEY_SPORT, newSport);

		return db.update(DATABASE_TABLE, args, KEY_SPORT + "=?", new String[] { oldSport });
	}

	public int deleteWager(long wagerid) {
		return db.delete(DATABASE_TABLE, KEY_ROWID + "=?", new String[] { String.valueOf(wagerid) });
	}

	/**
	 * Deletes the complete picks whose outcome time is more than hours before now, and returns
	 * their ids. Ids in ignoreList are kept. A non-empty andThisLabel limits the delete to the ids
	 * it holds, while an empty one sets no limit.
	 */
	public ArrayList<Long> deleteCompletedWagersOlderThan(int hours, ArrayList<Long> ignoreList,
			ArrayList<Long> andThisLabel) {
		return deleteCompleted(hours, ignoreList, null, andThisLabel);
	}

	/**
	 * Same as deleteCompletedWagersOlderThan, but only picks of the given sports are deleted. An
	 * empty sports list deletes nothing.
	 */
	public ArrayList<Long> deleteCompletedWagersOlderThanAndOnlySport(int hours, ArrayList<Long> ignoreList,
			ArrayList<Sport> sports, ArrayList<Long> andThisLabel) {
		return deleteCompleted(hours, ignoreList, sports, andThisLabel);
	}

	/**
	 * A null sports list means every sport.
	 */
	private ArrayList<Long> deleteCompleted(int hours, ArrayList<Long> ignoreList, ArrayList<Sport> sports,
			ArrayList<Long> andThisLabel) {
		ArrayList<Long> deleted = new ArrayList<Long>();

		ArrayList<String> sportCodes = null;
		if (sports != null) {
			sportCodes = new ArrayList<String>();
			for (Sport s : sports) {
				sportCodes.add(s.toString());
			}
		}

		Cursor oldC = db.query(false, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_SPORT }, KEY_STATUS + "=? and "
				+ KEY_OUTCOME_TIME + "<?", new String[] { String.valueOf(STATUS_COMPLETE),
				String.valueOf(getCutoff(hours)) }, null, null, KEY_ROWID, null);

		ArrayList<Long> toDelete = new ArrayList<Long>();
		if (oldC != null && oldC.getCount() > 0) {
			while (oldC.moveToNext()) {
				long wagerid = oldC.getLong(0);
				String sport = oldC.getString(1);

				if (ignoreList != null && ignoreList.contains(wagerid)) {
					continue;
				}
				if (andThisLabel != null && andThisLabel.size() > 0 && !andThisLabel.contains(wagerid)) {
					continue;
				}
				if (sportCodes != null && !sportCodes.contains(sport)) {
					continue;
				}
				toDelete.add(wagerid);
			}
		}

		if (oldC != null) {
			oldC.close();
		}

		for (long wagerid : toDelete) {
			if (deleteWager(wagerid) > 0) {
				deleted.add(wagerid);
			}
		}

		return deleted;
	}

	/**
	 * Returns the id of the most recently inserted pick, or -1 when there is none.
	 */
	public long getLastWagerId() {
		long wagerid = -1;
		Cursor lastC = db.rawQuery("SELECT MAX(" + KEY_ROWID + ") from " + DATABASE_TABLE, null);

		// MAX over an empty table gives one row holding NULL.
		if (lastC != null && lastC.getCount() > 0) {
			lastC.moveToFirst();
			if (!lastC.isNull(0)) {
				wagerid = lastC.getLong(0);
			}
		}

		if (lastC != null) {
			lastC.close();
		}

		return wagerid;
	}

	/**
	 * Returns the sport of the most recently inserted pick, or null when there is none.
	 */
	public Sport getLastWagersSport() {
		Sport sport = null;
		Cursor sportC = db.query(false, DATABASE_TABLE, new String[] { KEY_SPORT }, null, null, null, null, KEY_ROWID
				+ " DESC", "1");

		if (sportC != null && sportC.getCount() > 0) {
			sportC.moveToFirst();
			sport = Sport.createInstance(sportC.getString(0));
		}

		if (sportC != null) {
			sportC.close();
		}

		return sport;
	}

	/**
	 * Returns the outcome of a complete pick. A pick that is still pending, has no known outcome or
	 * does not exist gives -1.
	 */
	public int getWagerOutcome(long wagerid) {
		int outcome = -1;
		Cursor outcomeC = db.query(false, DATABASE_TABLE, new String[] { KEY_OUTCOME }, KEY_ROWID + "=? and "
				+ KEY_STATUS + "=?", new String[] { String.valueOf(wagerid), String.valueOf(STATUS_COMPLETE) }, null,
				null, null, null);

		if (outcomeC != null && outcomeC.getCount() > 0) {
			outcomeC.moveToFirst();
			if (!outcomeC.isNull(0)) {
				outcome = outcomeC.getInt(0);
			}
		}

		if (outcomeC != null) {
			outcomeC.close();
		}

		return outcome;
	}

	/**
	 * Returns the pick with that id whatever its status, or null when there is none.
	 */
	public Wager getWager(long wagerid) {
		Wager wager = null;
		Cursor wagerC = db.query(false, DATABASE_TABLE, WAGER_COLUMNS, KEY_ROWID + "=?", new String[] { String
				.valueOf(wagerid) }, null, null, null, null);

		if (wagerC != null && wagerC.getCount() > 0) {
			wagerC.moveToFirst();
			wager = buildWager(wagerC);
		}

		if (wagerC != null) {
			wagerC.close();
		}

		return wager;
	}

	/**
	 * Returns the picks in status 0 or 1, oldest first.
	 */
	public ArrayList<Wager> getPendingWagers() {
		return getWagers(KEY_STATUS + "<>?", new String[] { String.valueOf(STATUS_COMPLETE) }, KEY_ROWID);
	}

	/**
	 * Returns the complete picks whose outcome time is no more than hours before now, most
	 * recently completed first.
	 */
	public ArrayList<Wager> getCompletedWagers(int hours) {
		return getWagers(KEY_STATUS + "=? and " + KEY_OUTCOME_TIME + ">=?", new String[] {
				String.valueOf(STATUS_COMPLETE), String.valueOf(getCutoff(hours)) }, KEY_OUTCOME_TIME + " DESC, "
				+ KEY_ROWID + " DESC");
	}

	/**
	 * Returns those of the given picks that are complete, by ascending id. Pending or unknown ids
	 * are left out, so the list can be shorter than wagerIds.
	 */
	public ArrayList<Wager> getCompletedWagers(ArrayList<Long> wagerIds) {
		if (wagerIds == null || wagerIds.size() == 0) {
			return new ArrayList<Wager>();
		}

		String[] args = new String[wagerIds.size() + 1];
		args[0] = String.valueOf(STATUS_COMPLETE);
		for (int i = 0; i < wagerIds.size(); i++) {
			args[i + 1] = String.valueOf(wagerIds.get(i));
		}

		return getWagers(KEY_STATUS + "=? and " + KEY_ROWID + " IN (" + placeholders(wagerIds.size()) + ")", args,
				KEY_ROWID);
	}

	/**
	 * Stats rows for every complete pick, in order of outcome time. Picks with outcome -1 are
	 * included; the callers drop them.
	 */
	public ArrayList<WagerDetailsForStats> getCompletedWagersForStats() {
		return getWagerDetails(KEY_STATUS + "=?", new String[] { String.valueOf(STATUS_COMPLETE) });
	}

	/**
	 * Stats rows for the complete picks whose outcome time is no more than hours before now, in
	 * order of outcome time.
	 */
	public ArrayList<WagerDetailsForStats> getCompletedWagersForStats(int hours) {
		return getWagerDetails(KEY_STATUS + "=? and " + KEY_OUTCOME_TIME + ">=?", new String[] {
				String.valueOf(STATUS_COMPLETE), String.valueOf(getCutoff(hours)) });
	}

	/**
	 * Returns the stats row of one complete pick, or null when the pick is pending or unknown.
	 */
	public WagerDetailsForStats getWagerDetailsForStats(long wagerid) {
		ArrayList<WagerDetailsForStats> details = getWagerDetails(KEY_STATUS + "=? and " + KEY_ROWID + "=?",
				new String[] { String.valueOf(STATUS_COMPLETE), String.valueOf(wagerid) });

		WagerDetailsForStats wd = null;
		if (details.size() > 0) {
			wd = details.get(0);
		}

		return wd;
	}

	/**
	 * Tallies the complete picks of one sport by bet type and outcome, outcome -1 included. Picks
	 * whose id has a risk in risks are also booked in the ledger, which is always set. Parlay legs
	 * are picks too, so they are counted here like any other pick.
	 */
	public RecordBook getRecordBook(Sport sport, Hashtable<Long, Risk> risks) {
		RecordBook book = new RecordBook(sport);
		Ledger ledger = new Ledger(sport);

		Cursor bookC = db.query(false, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_BETTYPE, KEY_OUTCOME },
				KEY_STATUS + "=? and " + KEY_SPORT + "=?", new String[] { String.valueOf(STATUS_COMPLETE),
						sport.toString() }, null, null, KEY_ROWID, null);

		if (bookC != null && bookC.getCount() > 0) {
			while (bookC.moveToNext()) {
				long wagerid = bookC.getLong(0);
				String bettype = bookC.getString(1);
				int outcome = bookC.isNull(2) ? -1 : bookC.getInt(2);

				book.addResult(bettype, outcome);

				if (risks != null && risks.containsKey(wagerid)) {
					Risk r = risks.get(wagerid);
					r.setOutlook(outcome);
					ledger.addRisk(bettype, outcome, r);
				}
			}
		}

		if (bookC != null) {
			bookC.close();
		}

		book.setLedger(ledger);
		return book;
	}

	/**
	 * The outcome time of the first complete pick, shifted the same way as
	 * WagerDetailsForStats.getOutcomeTime so that it equals that pick's stats time. With no
	 * complete pick the current time is returned.
	 */
	public Calendar getDateOfOldestCompletedWager() {
		return getCompletedWagerDate("MIN");
	}

	/**
	 * The outcome time of the last complete pick, shifted like getDateOfOldestCompletedWager.
	 */
	public Calendar getDateOfNewestCompletedWager() {
		return getCompletedWagerDate("MAX");
	}

	private Calendar getCompletedWagerDate(String aggregate) {
		Calendar date = Calendar.getInstance();
		Cursor dateC = db.rawQuery("SELECT " + aggregate + "(" + KEY_OUTCOME_TIME + ") from " + DATABASE_TABLE
				+ " where " + KEY_STATUS + "=?", new String[] { String.valueOf(STATUS_COMPLETE) });

		if (dateC != null && dateC.getCount() > 0) {
			dateC.moveToFirst();
			if (!dateC.isNull(0)) {
				// The stats filters compare against WagerDetailsForStats.getOutcomeTime, so the
				// same local shift is applied here.
				WagerDetailsForStats wd = new WagerDetailsForStats(-1);
				wd.setOutcomeTime(dateC.getLong(0));
				date.setTimeInMillis(wd.getOutcomeTime());
			}
		}

		if (dateC != null) {
			dateC.close();
		}

		return date;
	}

	/**
	 * Every pick id, ascending, so that the legs of a parlay follow each other.
	 */
	public ArrayList<Long> getUniqueWagerIds() {
		ArrayList<Long> ids = new ArrayList<Long>();
		Cursor idC = db.query(true, DATABASE_TABLE, new String[] { KEY_ROWID }, null, null, null, null, KEY_ROWID,
				null);

		if (idC != null && idC.getCount() > 0) {
			while (idC.moveToNext()) {
				ids.add(idC.getLong(0));
			}
		}

		if (idC != null) {
			idC.close();
		}

		return ids;
	}

	/**
	 * The pick as JSON: wagerid, team, opponent, sport, type, betvalue, ishome (1 or 0), status,
	 * placedOn, and outcome and outcome_time once complete (NULL columns are left out). Returns
	 * null when there is no such pick.
	 */
	public JSONObject getRowAsJSON(long wagerid) throws JSONException {
		JSONObject row = null;
		Cursor rowC = db.query(false, DATABASE_TABLE, WAGER_COLUMNS, KEY_ROWID + "=?", new String[] { String
				.valueOf(wagerid) }, null, null, null, null);

		if (rowC != null && rowC.getCount() > 0) {
			rowC.moveToFirst();
			row = new JSONObject();
			row.put(JSON_WAGERID, rowC.getLong(0));
			row.put(KEY_TEAM, rowC.getString(1));
			row.put(KEY_OPPONENT, rowC.getString(2));
			row.put(KEY_SPORT, rowC.getString(3));
			row.put(KEY_BETTYPE, rowC.getString(4));
			row.put(KEY_BETVALUE, rowC.getDouble(5));
			row.put(KEY_ISHOME, rowC.getInt(6));
			row.put(KEY_STATUS, rowC.getInt(7));
			row.put(KEY_PLACED_ON, rowC.getLong(8));
			if (!rowC.isNull(9)) {
				row.put(KEY_OUTCOME, rowC.getInt(9));
			}
			if (!rowC.isNull(10)) {
				row.put(KEY_OUTCOME_TIME, rowC.getLong(10));
			}
		}

		if (rowC != null) {
			rowC.close();
		}

		return row;
	}

	/**
	 * Inserts a pick written by getRowAsJSON and returns its new id; the old wagerid is ignored. A
	 * complete pick without outcome gets -1, and without outcome_time gets its placedOn time.
	 * Throws JSONException when a column other than outcome and outcome_time is missing.
	 */
	public long insertRowFromJSON(JSONObject row) throws JSONException {
		int status = row.getInt(KEY_STATUS);
		long placedOn = row.getLong(KEY_PLACED_ON);

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TEAM, row.getString(KEY_TEAM));
		initialValues.put(KEY_OPPONENT, row.getString(KEY_OPPONENT));
		initialValues.put(KEY_SPORT, row.getString(KEY_SPORT));
		initialValues.put(KEY_BETTYPE, row.getString(KEY_BETTYPE));
		initialValues.put(KEY_BETVALUE, row.getDouble(KEY_BETVALUE));
		initialValues.put(KEY_ISHOME, row.getInt(KEY_ISHOME));
		initialValues.put(KEY_STATUS, status);
		initialValues.put(KEY_PLACED_ON, placedOn);

		if (row.has(KEY_OUTCOME)) {
			initialValues.put(KEY_OUTCOME, row.getInt(KEY_OUTCOME));
		} else if (status == STATUS_COMPLETE) {
			initialValues.put(KEY_OUTCOME, -1);
		}

		if (row.has(KEY_OUTCOME_TIME)) {
			initialValues.put(KEY_OUTCOME_TIME, row.getLong(KEY_OUTCOME_TIME));
		} else if (status == STATUS_COMPLETE) {
			initialValues.put(KEY_OUTCOME_TIME, placedOn);
		}

		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Returns -1 when there is no such pick.
	 */
	private int getStatus(long wagerid) {
		int status = -1;
		Cursor statusC = db.query(false, DATABASE_TABLE, new String[] { KEY_STATUS }, KEY_ROWID + "=?",
				new String[] { String.valueOf(wagerid) }, null, null, null, null);

		if (statusC != null && statusC.getCount() > 0) {
			statusC.moveToFirst();
			status = statusC.getInt(0);
		}

		if (statusC != null) {
			statusC.close();
		}

		return status;
	}

	private ArrayList<Wager> getWagers(String selection, String[] selectionArgs, String orderBy) {
		ArrayList<Wager> wagers = new ArrayList<Wager>();
		Cursor wagerC = db.query(false, DATABASE_TABLE, WAGER_COLUMNS, selection, selectionArgs, null, null, orderBy,
				null);

		if (wagerC != null && wagerC.getCount() > 0) {
			while (wagerC.moveToNext()) {
				wagers.add(buildWager(wagerC));
			}
		}

		if (wagerC != null) {
			wagerC.close();
		}

		return wagers;
	}

	/**
	 * Ordered by outcome time, then id.
	 */
	private ArrayList<WagerDetailsForStats> getWagerDetails(String selection, String[] selectionArgs) {
		ArrayList<WagerDetailsForStats> details = new ArrayList<WagerDetailsForStats>();
		Cursor detailC = db.query(false, DATABASE_TABLE, WAGER_COLUMNS, selection, selectionArgs, null, null,
				KEY_OUTCOME_TIME + ", " + KEY_ROWID, null);

		if (detailC != null && detailC.getCount() > 0) {
			while (detailC.moveToNext()) {
				WagerDetailsForStats wd = new WagerDetailsForStats(detailC.getLong(0));
				wd.setTeamName(detailC.getString(1));
				wd.setOpponentName(detailC.getString(2));
				wd.addSport(detailC.getString(3));
				wd.setBettype(detailC.getString(4));
				wd.setBetvalue(detailC.getFloat(5));
				wd.setOutcome(detailC.isNull(9) ? -1 : detailC.getInt(9));
				if (!detailC.isNull(10)) {
					wd.setOutcomeTime(detailC.getLong(10));
				}
				details.add(wd);
			}
		}

		if (detailC != null) {
			detailC.close();
		}

		return details;
	}

	/**
	 * Reads the current row of a cursor over WAGER_COLUMNS. A pick counts as started in status 1
	 * and 2, and only a complete pick gets an outcome time.
	 */
	private Wager buildWager(Cursor c) {
		Wager wager = new Wager(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getFloat(5),
				c.getInt(6) == 1);
		wager.setWagerid(c.getLong(0));
		int status = c.getInt(7);
		wager.setHasGameStarted(status != STATUS_NOT_STARTED);
		wager.setBetEntered(c.getLong(8));
		if (status == STATUS_COMPLETE && !c.isNull(10)) {
			wager.setWagerOutcomeTime(c.getLong(10));
		}
		return wager;
	}

	/**
	 * The earliest outcome time that still lies within the given hours before now.
	 */
	private static long getCutoff(int hours) {
		return System.currentTimeMillis() - (hours * 60L * 60L * 1000L);
	}

	/**
	 * "?,?,?" for a count of 3.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("DATABASE", "Upgrading database from version " + oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

}
