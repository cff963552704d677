/*
 * Stores which wagers belong to which parlay in its own SQLite database, one row per leg linking a
 * wager id to a negative parlay id and that leg's moneyline. Call open() first, because it assigns
 * the inherited db field that every query and write uses, and call close() when done. insertParlay
 * takes a fresh id from getLastId and writes one row per wager. The other methods update legs,
 * delete them, or read them back as counts, single values, id lists or wager-to-parlay maps.
 */
package com.norvilix.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norvilix.android.athletics.Wager;
import com.norvilix.android.athletics.WagerStatus;

import java.util.ArrayList;
import java.util.Hashtable;

public class BetBudPendingParlayDBAdapter extends BetBudDatabaseAdapter {
    public static final String KEY_ROWID = "_id";
    public static final String KEY_PARLAYID = "parlayid";
    public static final String KEY_WAGERID = "wagerid";
    public static final String KEY_MONEYLINE = "moneyline";
   
    /**
     * This adapter has its own database file with a single table, separate from the prefs and risk
     * adapters.
     */
    private static final String DATABASE_NAME = "pendingparlay";
    public static final String DATABASE_TABLE = "parlays";
    private static final int DATABASE_VERSION = 1;
    
    private DatabaseHelper DBHelper;
    
    private static final String DATABASE_CREATE =
        "create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, "
        + "parlayid text not null, wagerid text not null, moneyline integer not null)";


    
    /**
     * Creates the table the first time the database is opened. Any version change drops the table
     * and recreates it, so all stored parlays are lost.
     */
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
            Log.w("DATABASE", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    } 
    public BetBudPendingParlayDBAdapter(Context ctx) {
      super(ctx);
      // Only builds the helper from the inherited context; no database is opened until open() is
      // called.
      DBHelper = new DatabaseHelper(context);
  	}


	/**
	 * db is assigned here, so this must run before any other method of the adapter.
	 */
	public BetBudPendingParlayDBAdapter open() throws SQLException {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        DBHelper.close();
    }
    
   public int getParlayCount() {
		int count=0;
	   
		// count(*) returns one row even for an empty table, so count stays 0 only when the cursor
		// is null or the table holds no rows.
		Cursor countC = db.rawQuery("SELECT count(*) from "+DATABASE_TABLE, null);
       	 
        if (countC != null && countC.getCount()>0) {
        	 countC.moveToFirst();
        	 count=countC.getInt(0);
        	 countC.close();
        }else
        if (countC!=null)
       	 countC.close();
        
        return count;
	}

	public long insertParlay(ArrayList<Wager> wagers) {
		//Parlay ids are negative
		long id = (getLastId()+1)*-1;
		for(Wager w : wagers){
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_PARLAYID, id);
			initialValues.put(KEY_WAGERID, w.getWagerid());
			// A leg with no risk is stored at moneyline 100, the same default that
			// getParlayMoneyline returns for an unknown wager.
			if(w.getRisked() != null)
				initialValues.put(KEY_MONEYLINE, w.getRisked().getMoneyline());
			else
				initialValues.put(KEY_MONEYLINE, 100);
	
			db.insert(DATABASE_TABLE, null, initialValues);
		}
		
		return id;
	}

	public boolean updateParlayMoneylines(ArrayList<Wager> wagers) {
        // The result only reflects the last wager that has a risk, because each update overwrites
        // the flag. Wagers without a risk are skipped and leave it unchanged, so an empty list, or
        // one with no risks, returns false.
        boolean update=false;
		for(Wager w : wagers){
			if(w.getRisked() != null){
				ContentValues args = new ContentValues();
				args.put(KEY_MONEYLINE, w.getRisked().getMoneyline());
				if(db.update(DATABASE_TABLE, args, KEY_WAGERID + '=' + w.getWagerid(), null)>0){
					update = true;
				}else{
					update = false;
				}
			}
		}
		
		return update;
	}
   
	public int deleteParlay(long id) {
		// Removes every leg sharing this parlay id and returns how many rows went.
		return db.delete(DATABASE_TABLE, KEY_PARLAYID + '=' + id, null);
	}
	
	public int deleteWagerInParlay(long wagerId){
		return db.delete(DATABASE_TABLE, KEY_WAGERID + '=' + wagerId, null);
	}
	
	/**
	 * The list must not be empty: with no ids the string stays empty and substring(0, -1) throws.
	 * The trailing comma is removed to build a quoted IN list such as '4','9'.
	 */
	public int deleteWagersInParlay(ArrayList<Long> wagerIds) {
		String ids="";
		for(long wagerid : wagerIds)
			ids += "'"+wagerid+"',";
		
		ids = ids.substring(0, ids.length()-1);
		
		return db.delete(DATABASE_TABLE, KEY_WAGERID + " IN (" + ids+")", null);
	}

	public long getLastParlayWagerId() {
	 // Reads the parlay id of the most recently inserted row (highest _id), or returns -1 when the
	 // table is empty.
	 Cursor parlayC = db.rawQuery("SELECT parlayid from "+DATABASE_TABLE+ " where _id=" +
	 		"(SELECT MAX(_id) from "+DATABASE_TABLE+")", null);
   	 long parlaywid=-1;
   	 
     if (parlayC != null && parlayC.getCount()>0) {
     	 parlayC.moveToFirst();
     	 parlaywid=parlayC.getLong(0);
     	 parlayC.close();
     }else
     	if (parlayC !=null)
     		parlayC.close();
	   return parlaywid;
	}
	
	public Hashtable<Long,Long> getFullParlayLookup() throws SQLException{
	   
	   Hashtable<Long,Long> lookup = new Hashtable<Long,Long>();
	   // Maps each wager id to its parlay id. If a wager id appears in several rows, the row read
	   // last wins.
	   Cursor wagerC = db.rawQuery("SELECT wagerid, parlayid from "+DATABASE_TABLE, null);

	   if (wagerC != null && wagerC.getCount()>0) {
		   while(wagerC.moveToNext()){
			   long wagerid = wagerC.getLong(0);
			   long parlayid= wagerC.getLong(1);
			   lookup.put(wagerid, parlayid);
		   }
		   wagerC.close();
	   }else
		   if(wagerC != null)
		   	wagerC.close();
	   return lookup;
	}
	
	public Hashtable<Long,Long> getParlayLookup(ArrayList<WagerStatus> stati) throws SQLException{
	   
	   String ids="";
	   for(WagerStatus ws: stati)
		   ids+="'"+ws.getWager().getWagerid()+"',";
	   
	   Hashtable<Long,Long> lookup = new Hashtable<Long,Long>();
	   
	   // With an empty status list no query runs and an empty map comes back. Otherwise the
	   // trailing comma is cut from the quoted id list.
	   if(ids.length()>0){
		   ids = ids.substring(0, ids.length()-1);
		   Cursor wagerC = db.rawQuery("SELECT wagerid, parlayid from "+DATABASE_TABLE+" where wagerid IN ("+ids+")", null);
	
		   if (wagerC != null && wagerC.getCount()>0) {
			   while(wagerC.moveToNext()){
				   long wagerid = wagerC.getLong(0);
				   long parlayid= wagerC.getLong(1);
				   lookup.put(wagerid, parlayid);
			   }
			   wagerC.close();
		   }else
			   if(wagerC != null)
			   	wagerC.close();
	   }
	   return lookup;
	}
	
	public Long isPartOfParlay(long wagerid){
		// Returns null when the wager is in no parlay, and the first matching row's parlay id if
		// there are several.
		Cursor parlayC= db.rawQuery("SELECT parlayid from "+DATABASE_TABLE+
		   						" where wagerid="+wagerid, null); 
		   
		Long parlayid=null;
	      if (parlayC != null && parlayC.getCount()>0){
	   	 	  parlayC.moveToFirst();
	   		  parlayid = parlayC.getLong(0);
	   		  parlayC.close();
	      }else
	    	  if(parlayC != null)
	    		  parlayC.close();
	      return parlayid;
	}
	
	public int getParlayMoneyline(long wagerid){
		Cursor mlC = db.rawQuery("SELECT moneyline from "+DATABASE_TABLE+" where wagerid="+wagerid, null);
		// Starts at 100 so that a wager with no row gets the same moneyline insertParlay stores
		// for a leg without a risk.
		int ml=100;
			
		if(mlC != null && mlC.getCount()>0){
			mlC.moveToFirst();
			ml = mlC.getInt(0);
			mlC.close();
		}else
			if(mlC != null)
				mlC.close();
		
		return ml;
	}
	
	public ArrayList<Long> getWagerIdsForParlayUsingWagerId(long wagerid){
		   ArrayList<Long> wids = new ArrayList<Long>();
		   // The subquery finds the given wager's parlay, and the outer query lists every wager in
		   // it, the given one included. If the wager is in no parlay, the list is empty.
		   Cursor wagerC = db.rawQuery("SELECT DISTINCT wagerid" +
		   		" from "+DATABASE_TABLE+" where parlayid= (SELECT parlayid from "+DATABASE_TABLE+" where wagerid = "+wagerid+")", null);

		   if (wagerC != null && wagerC.getCount()>0) {
			   while(wagerC.moveToNext()){
				   long wid=wagerC.getLong(0);
				   wids.add(wid);
			   }

			   wagerC.close();
		   }else
			   if (wagerC!=null)
				   wagerC.close();

		   
		   return wids;
	}
	
	public ArrayList<Long> getWagerIdsForParlay(long pid){
		   ArrayList<Long> wids = new ArrayList<Long>();
		   // Lists the distinct wager ids stored under one parlay id; it is empty when none match.
		   Cursor wagerC = db.rawQuery("SELECT DISTINCT wagerid from "+DATABASE_TABLE+" where parlayid="+pid, null);

		   if (wagerC != null && wagerC.getCount()>0) {
			   while(wagerC.moveToNext()){
				   long wid=wagerC.getLong(0);
				   wids.add(wid);
			   }
			   
			   wagerC.close();
		   }else
			   if (wagerC!=null)
				   wagerC.close();
		   
		   return wids;
   }
	
	public long getLastId() {
		// Inserts a marker row only to learn the next row id, then deletes every row with the
		// marker parlay id. Because the table uses AUTOINCREMENT, SQLite never hands that row id
		// out again, so each call returns a larger value even though the row is gone.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PARLAYID, "-999999");
		initialValues.put(KEY_WAGERID, "999999");
		initialValues.put(KEY_MONEYLINE, "100");

		long id = db.insert(DATABASE_TABLE, null, initialValues);
		
		db.delete(DATABASE_TABLE, KEY_PARLAYID + "=-999999", null);
		return id;
	}
}
