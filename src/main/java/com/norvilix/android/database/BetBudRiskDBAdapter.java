/*
 * Saves the stake details of each wager in its own SQLite table, one row per wager id, with the
 * amount, risk type, juice, moneyline and an optional "toWin" marker. Call open() to assign the
 * inherited db field before any call. Writers turn a Risk into a row, and readers rebuild Risk
 * objects from rows, setting toWin when the extra column holds "toWin". Reads cover the newest
 * row, one wager, all wagers as a map keyed by wager id, and the distinct risk types.
 */
package com.norvilix.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norvilix.android.athletics.Risk;

import java.util.ArrayList;
import java.util.Hashtable;

	public class BetBudRiskDBAdapter extends BetBudDatabaseAdapter {
     
	    public static final String KEY_ROWID = "_id";
	    public static final String KEY_WAGERID="wagerid";
	    public static final String KEY_RISK_AMOUNT="risked";
	    public static final String KEY_RISK_TYPE="risktype";
	    public static final String KEY_JUICE="juice";
	    public static final String KEY_MONEYLINE="moneyline";
	    public static final String KEY_EXTRA="extrainfo";
	   
	    private static final String DATABASE_NAME = "betbudrisked";
	    public static final String DATABASE_TABLE = "risked";
	    private static final int DATABASE_VERSION = 1;

	    private DatabaseHelper DBHelper;

	    /**
	     * extrainfo is the only nullable column. It holds "toWin" or NULL, and is read back as the
	     * Risk's toWin flag.
	     */
	    private static final String DATABASE_CREATE =
	        "create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, "
	        + "wagerid text not null, risked integer not null, juice real not null, risktype integer not null, moneyline integer not null, extrainfo text)";

	    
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
	            // Any version change drops the table and recreates it, discarding every stored
	            // risk.
	            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
	            onCreate(db);
	        }
	    } 

	    public BetBudRiskDBAdapter(Context ctx) {
	      super(ctx);
	      DBHelper = new DatabaseHelper(context);
	  	}


		public BetBudRiskDBAdapter open() throws SQLException {
	        db = DBHelper.getWritableDatabase();
	        return this;
	    }

	    public void close() {
	        DBHelper.close();
	    }
	    
	   public Risk getLastRisk(){
		   // Rebuilds the Risk from the most recently inserted row (highest _id), or returns null
		   // when the table is empty.
		   Cursor riskC = db.rawQuery("SELECT wagerid, risked, risktype, juice, moneyline, extrainfo from "+DATABASE_TABLE+
			   		" where _id=(SELECT MAX(_id) from "+DATABASE_TABLE +")", null); 
		  
		   Risk r=null;
		   
	    	 if (riskC != null && riskC.getCount()>0){
	    	   	 riskC.moveToFirst();
	    	   	 
	    	   	long wid = riskC.getLong(riskC.getColumnIndex(KEY_WAGERID));
	    	   	float risk = riskC.getFloat(riskC.getColumnIndex(KEY_RISK_AMOUNT));
	    	   	int type = riskC.getInt(riskC.getColumnIndex(KEY_RISK_TYPE));
	    	   	float juice = riskC.getFloat(riskC.getColumnIndex(KEY_JUICE));
	    	   	int ml = riskC.getInt(riskC.getColumnIndex(KEY_MONEYLINE));
	    	   	// Values are fetched by column name, but the Risk constructor takes the moneyline
	    	   	// before the juice, the reverse of the table's column order.
	    	   	r = new Risk(wid, risk, type, ml, juice);
	    	    // Index 5 is extrainfo because of the column order in this SELECT.
	    	    if(!riskC.isNull(5) && riskC.getString(5).equals("toWin"))
	    	   		r.setToWin(true);
	    	   	riskC.close();
	    	 }else{
	    	   	if(riskC!=null)
	    		   	riskC.close();
	    	 }
		   
		   return r;
	   }
	   
	   public ArrayList<Integer> getDistinctRiskTypes(){
		   ArrayList<Integer> result = new ArrayList<Integer>();
		   
		   // Returns each risk type that appears at least once, with no repeats; the list is empty
		   // when there are no rows.
		   Cursor riskC = db.rawQuery("SELECT DISTINCT "+KEY_RISK_TYPE+
			   		" from risked", 
			   		null); 
		   
		  
	    	 if (riskC != null && riskC.getCount()>0){
	    		   while(riskC.moveToNext()){
	    			   int type = riskC.getInt(0);
	    			   result.add(type);       
	    		   }
	    		   
	    		   riskC.close();
	    	 }else{
	    	   	if(riskC!=null)
	    		   	riskC.close();
	    	 }
		   
		   return result;
	   }
	    
	    public long insertRiskAmount(long wagerid, Risk r) {
	        ContentValues initialValues = new ContentValues();
	        // Does not check for an existing row for this wager. A second insert adds another row,
	        // and getRisk would return the first one found.
	        initialValues.put(KEY_WAGERID, wagerid);
	        initialValues.put(KEY_RISK_AMOUNT, r.getAmount());
	        initialValues.put(KEY_RISK_TYPE, r.getType());
	        initialValues.put(KEY_JUICE, r.getJuice());
	        initialValues.put(KEY_MONEYLINE, r.getMoneyline());
	        // When the flag is off, nothing is put, so extrainfo is stored as NULL.
	        if(r.isToWin())
	        	initialValues.put(KEY_EXTRA, "toWin");
	        return db.insert(DATABASE_TABLE, null, initialValues);
	    }
	    
	    public boolean updateRiskAmount(long wagerid, Risk r) {
	        ContentValues args = new ContentValues();
	        args.put(KEY_RISK_AMOUNT, r.getAmount());
	        args.put(KEY_RISK_TYPE, r.getType());
	        args.put(KEY_JUICE, r.getJuice());
	        args.put(KEY_MONEYLINE, r.getMoneyline());
	        // Here the flag is cleared explicitly so that an earlier "toWin" does not survive the
	        // update.
	        if(r.isToWin())
	        	args.put(KEY_EXTRA, "toWin");
	        else
	        	args.putNull(KEY_EXTRA);
	        
	        // Updates every row for this wager and returns false when none exist; it does not
	        // insert.
	        return db.update(DATABASE_TABLE, args, KEY_WAGERID + '=' + wagerid, null) > 0;
	      }
	    
	    public Hashtable<Long,Risk> getAllRisks(){
	    	Hashtable<Long,Risk> risks = new Hashtable<Long,Risk>();
	    	
	    	Cursor riskC = db.query(false, DATABASE_TABLE, 
	    			new String[]{KEY_RISK_AMOUNT,KEY_RISK_TYPE,KEY_JUICE,KEY_MONEYLINE, KEY_WAGERID, KEY_EXTRA}, 
	    			null, null, null, null, null, null);
	    	
	    	 // Builds a map keyed by wager id. If a wager has several rows, the row read last
	    	 // replaces earlier ones.
	    	 if (riskC != null && riskC.getCount()>0) {
		   	   	 while(riskC.moveToNext()){
		   	   		float risk = riskC.getFloat(riskC.getColumnIndex(KEY_RISK_AMOUNT));
		   	   		int type = riskC.getInt(riskC.getColumnIndex(KEY_RISK_TYPE));
		   	   		float juice = riskC.getFloat(riskC.getColumnIndex(KEY_JUICE));
		   	   		int ml = riskC.getInt(riskC.getColumnIndex(KEY_MONEYLINE));
		   	   		long wid = riskC.getLong(riskC.getColumnIndex(KEY_WAGERID));
		   	   		Risk r = new Risk(wid, risk, type, ml, juice);
		   	   		// Index 5 is extrainfo because of the column order in this query's projection.
		   	   		if(!riskC.isNull(5) && riskC.getString(5).equals("toWin"))
		   	   			r.setToWin(true);
		   	   		risks.put(wid,r);
		   	   	}
		   	   	riskC.close();
	   	   	}else{
	   	    	if(riskC != null)
	   	    		riskC.close();
	   	    }
	    	return risks;
	    }
	    
	    public Risk getRisk(long wid){
	    	Cursor riskC = db.query(false, DATABASE_TABLE, 
	    			new String[]{KEY_RISK_AMOUNT,KEY_RISK_TYPE,KEY_JUICE,KEY_MONEYLINE, KEY_EXTRA}, 
	    			KEY_WAGERID+"="+wid, null, null, null, null, null);

	    	Risk risk = null;
	    	 // Returns null when no row matches, and the first row when several do.
	    	 if (riskC != null && riskC.getCount()>0) {
		   	   	 riskC.moveToNext();
		   	   	 float amount = riskC.getFloat(riskC.getColumnIndex(KEY_RISK_AMOUNT));
		   	   	 int type = riskC.getInt(riskC.getColumnIndex(KEY_RISK_TYPE));
		   	   	 float juice = riskC.getFloat(riskC.getColumnIndex(KEY_JUICE));
		   	   	 int ml = riskC.getInt(riskC.getColumnIndex(KEY_MONEYLINE));
		   	   	 risk = new Risk(wid, amount, type, ml, juice);
		   	   	 // Index 4 here, because this projection leaves out wagerid.
		   	   	 if(!riskC.isNull(4) && riskC.getString(4).equals("toWin"))
		   	   		 risk.setToWin(true);
		   	   	riskC.close();
	   	   	}else{
	   	    	if(riskC != null)
	   	    		riskC.close();
	   	    }
	    	
	    	return risk;
	    }
	   
	    public int deleteRisk(long wid) {
	        return db.delete(DATABASE_TABLE, KEY_WAGERID + '=' + wid, null);
	    }
	    
	    /**
	     * The list must not be empty: substring(0, -1) would throw on an empty id string. Returns
	     * the number of rows deleted.
	     */
	    public int deleteRisks(ArrayList<Long> wids) {
	    	String ids = "";
	    	
	    	for(long wid : wids){
	    		ids+="'"+wid+"',";
	    	}
	    	
	    	ids = ids.substring(0, ids.length()-1);
	        
	    	return db.delete(DATABASE_TABLE, KEY_WAGERID + " IN ("+ids+")", null);
	    }
	}
