package com.norvilix.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of every adapter. A subclass builds its own SQLiteOpenHelper from context and assigns db
 * in its open(), so db stays null until open() has run.
 */
public class BetBudDatabaseAdapter {

	protected Context context;
	protected SQLiteDatabase db;

	public BetBudDatabaseAdapter(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Deletes every row of the given table of this adapter's database and returns how many rows
	 * were deleted. The table itself stays, and so does its autoincrement counter, so new rows do
	 * not reuse old ids. open() must have run.
	 */
	public int clearDatabase(String table) {
		// "1" as the where clause makes delete report the number of rows removed.
		return db.delete(table, "1", null);
	}
}
