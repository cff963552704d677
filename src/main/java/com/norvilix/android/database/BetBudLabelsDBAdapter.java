package com.norvilix.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The user's labels and which wager carries which label. DATABASE_TABLE lists the label names,
 * and ASSIGNMENT_TABLE holds at most one label per wager.
 *
 * "Default" is never stored in either table: a wager without an assignment is in "Default", and
 * callers add "Default" to the label list themselves.
 */
public class BetBudLabelsDBAdapter extends BetBudDatabaseAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_LABEL = "label";
	public static final String KEY_WAGERID = "wagerid";

	private static final String DEFAULT_LABEL = "Default";

	private static final String DATABASE_NAME = "betbudlabels";
	public static final String DATABASE_TABLE = "labels";
	public static final String ASSIGNMENT_TABLE = "wagerlabels";
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " (" + KEY_ROWID
			+ " integer primary key autoincrement, " + KEY_LABEL + " text not null)";

	private static final String ASSIGNMENT_CREATE = "create table " + ASSIGNMENT_TABLE + " (" + KEY_ROWID
			+ " integer primary key autoincrement, " + KEY_WAGERID + " integer not null, " + KEY_LABEL
			+ " text not null)";

	private DatabaseHelper DBHelper;

	public BetBudLabelsDBAdapter(Context ctx) {
		super(ctx);
		this.DBHelper = new DatabaseHelper(context);
	}

	public BetBudLabelsDBAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBHelper.close();
	}

	/**
	 * Returns the stored labels in the order they were created. "Default" is not among them.
	 */
	public ArrayList<String> getLabels() {
		ArrayList<String> labels = new ArrayList<String>();
		Cursor labelC = db.query(false, DATABASE_TABLE, new String[] { KEY_LABEL }, null, null, null, null,
				KEY_ROWID, null);

		if (labelC != null && labelC.getCount() > 0) {
			while (labelC.moveToNext()) {
				labels.add(labelC.getString(0));
			}
		}

		if (labelC != null) {
			labelC.close();
		}

		return labels;
	}

	/**
	 * Stores a new label and returns its row id. "Default" and a label that already exists are not
	 * stored, and -1 is returned for them, so a restore over existing labels adds no duplicates.
	 */
	public long insertLabel(String label) {
		if (DEFAULT_LABEL.equals(label) || labelExists(label)) {
			return -1;
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LABEL, label);

		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Deletes the label and every assignment to it, so its wagers fall back to "Default". Returns
	 * the number of label rows deleted.
	 */
	public int deleteLabel(String label) {
		db.delete(ASSIGNMENT_TABLE, KEY_LABEL + "=?", new String[] { label });
		return db.delete(DATABASE_TABLE, KEY_LABEL + "=?", new String[] { label });
	}

	/**
	 * Puts the wager under the label, replacing any label it had. Assigning "Default" only removes
	 * the old assignment and returns -1; otherwise the new row id is returned. The label does not
	 * have to be in the label list.
	 */
	public long assignLabel(String label, long wagerid) {
		deleteLabelAssignment(wagerid);

		if (DEFAULT_LABEL.equals(label)) {
			return -1;
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_WAGERID, wagerid);
		initialValues.put(KEY_LABEL, label);

		return db.insert(ASSIGNMENT_TABLE, null, initialValues);
	}

	/**
	 * Moves the wager back to "Default".
	 */
	public int deleteLabelAssignment(long wagerid) {
		return db.delete(ASSIGNMENT_TABLE, KEY_WAGERID + "=?", new String[] { String.valueOf(wagerid) });
	}

	/**
	 * Returns the wager's label, or null when it has none (that is, it is in "Default").
	 */
	public String getLabel(long wagerid) {
		String label = null;
		Cursor labelC = db.query(false, ASSIGNMENT_TABLE, new String[] { KEY_LABEL }, KEY_WAGERID + "=?",
				new String[] { String.valueOf(wagerid) }, null, null, KEY_ROWID + " DESC", "1");

		if (labelC != null && labelC.getCount() > 0) {
			labelC.moveToFirst();
			label = labelC.getString(0);
		}

		if (labelC != null) {
			labelC.close();
		}

		return label;
	}

	/**
	 * Returns the ids of the wagers assigned to the label, ascending. "Default" gives an empty
	 * list, since its wagers have no assignment.
	 */
	public ArrayList<Long> getWagerIdsForLabel(String label) {
		return getWagerIds(KEY_LABEL + "=?", new String[] { label });
	}

	/**
	 * Returns the ids of all wagers that carry a label other than "Default", ascending.
	 */
	public ArrayList<Long> getAllLabeledWagerIds() {
		return getWagerIds(null, null);
	}

	/**
	 * Maps each labeled wager id to its label. Wagers in "Default" have no entry.
	 */
	public Hashtable<Long, String> getLabelLookup() {
		Hashtable<Long, String> lookup = new Hashtable<Long, String>();
		Cursor labelC = db.query(false, ASSIGNMENT_TABLE, new String[] { KEY_WAGERID, KEY_LABEL }, null, null, null,
				null, KEY_ROWID, null);

		if (labelC != null && labelC.getCount() > 0) {
			while (labelC.moveToNext()) {
				lookup.put(labelC.getLong(0), labelC.getString(1));
			}
		}

		if (labelC != null) {
			labelC.close();
		}

		return lookup;
	}

	private ArrayList<Long> getWagerIds(String selection, String[] selectionArgs) {
		ArrayList<Long> wagerIds = new ArrayList<Long>();
		Cursor idC = db.query(true, ASSIGNMENT_TABLE, new String[] { KEY_WAGERID }, selection, selectionArgs, null,
				null, KEY_WAGERID, null);

		if (idC != null && idC.getCount() > 0) {
			while (idC.moveToNext()) {
				wagerIds.add(idC.getLong(0));
			}
		}

		if (idC != null) {
			idC.close();
		}

		return wagerIds;
	}

	private boolean labelExists(String label) {
		boolean exists = false;
		Cursor countC = db.rawQuery("SELECT count(*) from " + DATABASE_TABLE + " where " + KEY_LABEL + "=?",
				new String[] { label });

		if (countC != null && countC.getCount() > 0) {
			countC.moveToFirst();
			exists = countC.getInt(0) > 0;
		}

		if (countC != null) {
			countC.close();
		}

		return exists;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
			db.execSQL(ASSIGNMENT_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("DATABASE", "Upgrading database from version " + oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + ASSIGNMENT_TABLE);
			onCreate(db);
		}
	}

}
