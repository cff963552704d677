/*
 * Keeps a lookup in its own SQLite database from a wager id to the athletic event it depends on:
 * event id, start and end period, sport name and an optional one-sided-total value in the extra
 * column. Rows written by insertWagerToEvent are read back by getEventKey or getAllEventKeys,
 * which rebuild AthleticEventKey objects through createInstance and then apply setOneSidedTotalOn
 * when extra is not null. open() assigns db from the nested helper's writable database, and every
 * query, update and delete uses that handle. The helper creates the table on first use and drops
 * it on a version change.
 */
package com.norvilix.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.keys.AthleticEventKey;

import java.util.ArrayList;
import java.util.Hashtable;

public class BetBudWagerToEventDBAdapter extends BetBudDatabaseAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_WAGERID = "wagerid";
	public static final String KEY_EVENTID = "eventid";
	public static final String KEY_STARTPERIOD = "startperiod";
	public static final String KEY_ENDPERIOD = "endperiod";
	public static final String KEY_SPORT = "sport";
	public static final String KEY_EXTRA = "extrainfo";

	private static final String DATABASE_NAME = "betbudlookup";
	public static final String DATABASE_TABLE = "wagertoevent";
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " (" + KEY_ROWID
			+ " integer primary key autoincrement, " + KEY_WAGERID + " text not null, " + KEY_EVENTID + " text not null, "
			+ KEY_STARTPERIOD + " text not null, " + KEY_ENDPERIOD + " text null, " + KEY_SPORT + " text not null, "
			+ KEY_EXTRA + " text)";

	private DatabaseHelper DBHelper;

	public BetBudWagerToEventDBAdapter(Context ctx) {
		super(ctx);
		this.DBHelper = new DatabaseHelper(context);
	}

	public BetBudWagerToEventDBAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBHelper.close();
	}

	/**
	 * Saves the event lookup for a wager to the DB.
	 */
	public long insertWagerToEvent(long wagerid, String eventid, String startPeriod, String endPeriod, Sport sport,
			String oneSidedTotalOn) {

		// Returns the new row id, or -1 if SQLite rejects the insert. sport must not be null,
		// because its toString() is what gets stored; a null endPeriod stores NULL, which that
		// column allows.
		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_WAGERID, wagerid);
		initialValues.put(KEY_EVENTID, eventid);
		initialValues.put(KEY_STARTPERIOD, startPeriod);
		initialValues.put(KEY_ENDPERIOD, endPeriod);
		initialValues.put(KEY_SPORT, sport.toString());

		// When oneSidedTotalOn is null the extra key is left out, so the column stays NULL.
		if (oneSidedTotalOn != null) {
			initialValues.put(KEY_EXTRA, oneSidedTotalOn);
		}

		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Rewrites both periods for every row with this wager id and leaves event id and sport
	 * unchanged; unlike insert, a null oneSidedTotalOn here explicitly clears any earlier extra
	 * value.
	 */
	public boolean updateWagerToEvent(long wagerid, String startPeriod, String endPeriod, String oneSidedTotalOn) {
		ContentValues args = new ContentValues();
		args.put(KEY_STARTPERIOD, startPeriod);
		args.put(KEY_ENDPERIOD, endPeriod);
		if (oneSidedTotalOn != null) {
			args.put(KEY_EXTRA, oneSidedTotalOn);
		} else {
			args.putNull(KEY_EXTRA);
		}

		return db.update(DATABASE_TABLE, args, KEY_WAGERID + "=" + wagerid, null) > 0;
	}

	/**
	 * Gets the athletic event key for a wager id, or null if there is none.
	 */
	public AthleticEventKey getEventKey(long wagerid) {

		// Stays null when no row matches; if several rows share the wager id, only the first one
		// returned is used.
		AthleticEventKey key = null;

		Cursor eventC = db.query(false, DATABASE_TABLE, new String[] { KEY_EVENTID, KEY_STARTPERIOD, KEY_ENDPERIOD,
				KEY_SPORT, KEY_EXTRA }, KEY_WAGERID + "=" + wagerid, null, null, null, null, null);

		if (eventC != null && eventC.getCount() > 0) {
			eventC.moveToNext();

			String eventid = eventC.getString(0);
			String startPeriod = eventC.getString(1);
			String endPeriod = eventC.getString(2);
			String sport = eventC.getString(3);

			key = AthleticEventKey.createInstance(wagerid, eventid, startPeriod, endPeriod, sport);

			// check for one sided totals
			if (!eventC.isNull(4)) {
				key.setOneSidedTotalOn(eventC.getString(4));
			}

		}

		if (eventC != null) {
			eventC.close();
		}

		return key;
	}

	/**
	 * Gets all known EventKeys keyed by the wagerid
	 */
	public Hashtable<Long, AthleticEventKey> getAllEventKeys() {

		// A later row with the same wager id replaces an earlier one, so each wager maps to a
		// single key; an empty table yields an empty map rather than null.
		Hashtable<Long, AthleticEventKey> allKeys = new Hashtable<Long, AthleticEventKey>();

		Cursor eventC = db.query(false, DATABASE_TABLE, new String[] { KEY_WAGERID, KEY_EVENTID, KEY_STARTPERIOD,
				KEY_ENDPERIOD, KEY_SPORT, KEY_EXTRA }, null, null, null, null, null, null);

		if (eventC != null && eventC.getCount() > 0) {

			while (eventC.moveToNext()) {

				long wagerid = eventC.getLong(0);
				String eventid = eventC.getString(1);
				String startPeriod = eventC.getString(2);
				String endPeriod = eventC.getString(3);
				String sport = eventC.getString(4);

				AthleticEventKey aek = AthleticEventKey.createInstance(wagerid, eventid, startPeriod, endPeriod, sport);

				if (!eventC.isNull(5)) {
					aek.setOneSidedTotalOn(eventC.getString(5));
				}

				allKeys.put(wagerid, aek);
			}
		}

		if (eventC != null) {
			eventC.close();
		}

		return allKeys;
	}

	public int deleteKey(long wagerid) {
		return db.delete(DATABASE_TABLE, KEY_WAGERID + "=" + wagerid, null);
	}

	public int deleteKeys(ArrayList<Long> wagerids) {
		// Builds a quoted, comma-separated list for IN: for ids 5 and 7 the loop gives '5','7',
		// with a trailing comma, and the substring below drops that final comma.
		String idSet = "";
		for (long wagerid : wagerids) {
			idSet += "'" + wagerid + "',";
		}
		// An empty list returns 0 without touching the database; otherwise the substring below
		// would be given a length of -1 and throw.
		if (idSet.length() == 0) {
			return 0;
		}
		idSet = idSet.substring(0, idSet.length() - 1);

		return db.delete(DATABASE_TABLE, KEY_WAGERID + " IN (" + idSet + ")", null);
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
			// Every stored lookup is lost on a version change, since the table is dropped before
			// onCreate rebuilds it empty.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

}
