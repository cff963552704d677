package com.norvilix.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norvilix.android.athletics.AthleticEvent;
import com.norvilix.android.athletics.Score;

import java.util.ArrayList;

/**
 * Keeps the history of scores seen for each wager, one row per stored score. Rows are never
 * updated, so the row id order is the order in which the scores were seen.
 */
public class BetBudGameTrackerDBAdapter extends BetBudDatabaseAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_WAGERID = "wagerid";
	public static final String KEY_HOME_SCORE = "homescore";
	public static final String KEY_AWAY_SCORE = "awayscore";
	public static final String KEY_CLOCK = "clock";

	private static final String DATABASE_NAME = "betbudgametracker";
	public static final String DATABASE_TABLE = "scores";
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " (" + KEY_ROWID
			+ " integer primary key autoincrement, " + KEY_WAGERID + " integer not null, " + KEY_HOME_SCORE
			+ " integer not null, " + KEY_AWAY_SCORE + " integer not null, " + KEY_CLOCK + " text)";

	private DatabaseHelper DBHelper;

	public BetBudGameTrackerDBAdapter(Context ctx) {
		super(ctx);
		this.DBHelper = new DatabaseHelper(context);
	}

	public BetBudGameTrackerDBAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBHelper.close();
	}

	/**
	 * Adds a score row for the wager and returns its row id. Earlier rows are kept.
	 */
	public long insertScore(long wagerid, int homeScore, int awayScore, String clock) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_WAGERID, wagerid);
		initialValues.put(KEY_HOME_SCORE, homeScore);
		initialValues.put(KEY_AWAY_SCORE, awayScore);
		initialValues.put(KEY_CLOCK, clock);

		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Stores the event's current score and clock. An event without a score stores nothing and
	 * returns -1.
	 */
	public long insertScore(long wagerid, AthleticEvent event) {
		Score score = event.getScore();
		if (score == null) {
			return -1;
		}

		return insertScore(wagerid, score.getHomeTeamScore(), score.getAwayTeamScore(), score.getClock());
	}

	/**
	 * Returns the most recently stored score of the wager, or null when none is stored. Its oldest
	 * row id is the id of the wager's first stored score, which is what WagerStatus sorts by.
	 */
	public Score getStoredScore(long wagerid) {
		Score score = null;
		Cursor scoreC = db.query(false, DATABASE_TABLE, new String[] { KEY_HOME_SCORE, KEY_AWAY_SCORE, KEY_CLOCK },
				KEY_WAGERID + "=?", new String[] { String.valueOf(wagerid) }, null, null, KEY_ROWID + " DESC", "1");

		if (scoreC != null && scoreC.getCount() > 0) {
			scoreC.moveToFirst();
			score = new Score(scoreC.getInt(0), scoreC.getInt(1), scoreC.getString(2));
		}

		if (scoreC != null) {
			scoreC.close();
		}

		if (score != null) {
			Cursor oldestC = db.rawQuery("SELECT MIN(" + KEY_ROWID + ") from " + DATABASE_TABLE + " where "
					+ KEY_WAGERID + "=?", new String[] { String.valueOf(wagerid) });

			if (oldestC != null && oldestC.getCount() > 0) {
				oldestC.moveToFirst();
				if (!oldestC.isNull(0)) {
					score.setOldestRowId(oldestC.getLong(0));
				}
			}

			if (oldestC != null) {
				oldestC.close();
			}
		}

		return score;
	}

	/**
	 * Returns every stored score of the wager, each with its own row id as oldest row id. With
	 * inOrder they come by ascending row id, that is, in the order they were seen; without it the
	 * query defines no order. The list is empty when none is stored.
	 */
	public ArrayList<Score> getGameScores(long wagerid, boolean inOrder) {
		ArrayList<Score> scores = new ArrayList<Score>();
		String orderBy = null;
		if (inOrder) {
			orderBy = KEY_ROWID + " ASC";
		}

		Cursor scoreC = db.query(false, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_HOME_SCORE, KEY_AWAY_SCORE,
				KEY_CLOCK }, KEY_WAGERID + "=?", new String[] { String.valueOf(wagerid) }, null, null, orderBy, null);

		if (scoreC != null && scoreC.getCount() > 0) {
			while (scoreC.moveToNext()) {
				Score score = new Score(scoreC.getInt(1), scoreC.getInt(2), scoreC.getString(3));
				score.setOldestRowId(scoreC.getLong(0));
				scores.add(score);
			}
		}

		if (scoreC != null) {
			scoreC.close();
		}

		return scores;
	}

	/**
	 * Deletes every stored score of the wager.
	 */
	public int deleteWager(long wagerid) {
		return db.delete(DATABASE_TABLE, KEY_WAGERID + "=?", new String[] { String.valueOf(wagerid) });
	}

	/**
	 * Deletes every stored score of the given wagers and returns the number of rows removed. The
	 * wagers are deleted one by one, so a long list never exceeds SQLite's limit on bound
	 * parameters. An empty list deletes nothing.
	 */
	public int deleteGames(ArrayList<Long> wagerids) {
		int deleted = 0;
		for (long wagerid : wagerids) {
			deleted += deleteWager(wagerid);
		}
		return deleted;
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
