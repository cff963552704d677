/*
 * Records which parlays are teasers in a separate SQLite database, with one row per parlay id and
 * an integer push type in the extra column. A nested SQLiteOpenHelper creates the table on first
 * use and drops and recreates it when the version rises. open() assigns db from that helper's
 * writable database, and the insert, update, delete and lookup methods all run on that handle.
 */
package com.norvilix.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BetBudTeasersDBAdapter extends BetBudDatabaseAdapter {

	public static final String KEY_PARLAYID = "parlayid";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_EXTRA = "extra";

	private static final String DATABASE_NAME = "teaserdb";
	public static final String DATABASE_TABLE = "teasers";
	/**
	 * Raising this value makes the helper call onUpgrade, which discards every stored teaser row.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " (" + KEY_ROWID
			+ " integer primary key autoincrement, " + KEY_PARLAYID + " text not null, " + KEY_EXTRA + " text" + ")";

	private DatabaseHelper DBHelper;

	public BetBudTeasersDBAdapter(Context ctx) {
		super(ctx);
		this.DBHelper = new DatabaseHelper(context);
	}

	public BetBudTeasersDBAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBHelper.close();
	}
	
	/**
	 * Inserts a new row without checking for an existing one, so calling it twice for one parlay
	 * leaves two rows; updateTeaserType then changes both and deleteTeaser removes both.
	 */
	public void setIsTeaser(long parlayId, int pushType) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PARLAYID, parlayId);
		initialValues.put(KEY_EXTRA, pushType);
		db.insert(DATABASE_TABLE, null, initialValues);
	}

	public boolean updateTeaserType(long parlayId, int pushType) {
		ContentValues args = new ContentValues();
		args.put(KEY_EXTRA, pushType);
		// True when at least one row for the parlay was changed; false if the parlay was never
		// recorded, since nothing is inserted here.
		return db.update(DATABASE_TABLE, args, KEY_PARLAYID + "=" + parlayId, null) > 0;
	}

	public int deleteTeaser(long parlayId) {
		return db.delete(DATABASE_TABLE, KEY_PARLAYID + "=" + parlayId, null);
	}
	
	/**
	 * Returns 0 both when no row exists and when the row's extra is null, so callers cannot tell
	 * those cases from a stored 0; with several rows for one parlay, the first row the query
	 * returns is used.
	 */
	public int getTeaserPushType(long parlayid) {

		// check for an entry in the teaser table matching the parlayid
		int pushType = 0;
		Cursor typeC = db.rawQuery("SELECT " + KEY_EXTRA + " from " + DATABASE_TABLE + " where " + KEY_PARLAYID + " = '"
				+ parlayid + "'", null);

		if (typeC != null && typeC.getCount() > 0) {
			typeC.moveToFirst();

			if (!typeC.isNull(0)) {
				pushType = typeC.getInt(0);
			}
		}

		if (typeC != null) {
			typeC.close();
		}

		return pushType;
	}

	public boolean isTeaser(long parlayid) {
		// check for an entry in the teaser table matching the parlayid
		boolean isTeaser = false;
		int count = 0;
		// count(*) always yields exactly one row, so only the count decides the result: 0 gives
		// false, and 1 or more gives true.
		Cursor typeC = db.rawQuery("SELECT count(*) from " + DATABASE_TABLE + " where " + KEY_PARLAYID + " = '"
				+ parlayid + "'", null);

		if (typeC != null && typeC.getCount() > 0) {
			typeC.moveToFirst();

			count = typeC.getInt(0);
		}
		if (typeC != null) {
			typeC.close();
		}

		if (count > 0) {
			isTeaser = true;
		}
		return isTeaser;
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
			// The drop must come before onCreate because the create statement has no IF NOT EXISTS
			// and would fail on an existing table.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

}
