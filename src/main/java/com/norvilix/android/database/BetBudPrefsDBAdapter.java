/*
 * Keeps app settings as key/value text rows in a small SQLite database, seeded with
 * showAlerts=true when the database is created. Call open() to assign the inherited db field
 * before anything else. Generic insert/get/update/delete methods work on any key. Typed helpers
 * sit on top of them for the alert mode, the showAlerts flag and the pingCount/modulus pair, and
 * fall back to defaults when a row is missing. getPingCount creates the pingCount and modulus rows
 * when they are absent, and the modulus and ping-count writers call it first so their updates have
 * a row to hit.
 */
package com.norvilix.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BetBudPrefsDBAdapter extends BetBudDatabaseAdapter {   
    private static final String DATABASE_NAME = "betbudprefs";
    public static final String DATABASE_TABLE = "prefs";
    private static final int DATABASE_VERSION = 1;
    /**
     * Values stored under the alertType key; getAlertOn also returns ANY or NONE when only
     * showAlerts is set.
     */
    public static final String ALERT_ON_BIGS="BIG";
	public static final String ALERT_ON_NONE="NONE";
	public static final String ALERT_ON_FINAL="FINAL";
	public static final String ALERT_ON_CROSS_PUSH="CROSS";
	public static final String ALERT_ON_ANY="ANY";
	
	public static final String POLLING_DELAYED="POLLING_DELAYED";
	public static final String POLLING_MANUAL="POLLING_MANUAL";
    public static final String POLLING_NORMAL="POLLING_NORMAL";
    
    public static final String SOUND_POSITIVE="POSITIVE_SOUND";
    public static final String SOUND_NEGATIVE="NEGATIVE_SOUND";
    public static final String SOUND_WIN="WIN_SOUND";
    public static final String SOUND_LOSS="LOSS_SOUND";
    public static final String SOUND_PUSH="PUSH_SOUND";
    private DatabaseHelper DBHelper;

    /**
     * key is not unique, so one key can have several rows; the readers in this class take
     * whichever row the cursor returns first.
     */
    private static final String DATABASE_CREATE =
        "create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, "
        + "key text not null, value text not null)";

    
    private static class DatabaseHelper extends SQLiteOpenHelper {
    	

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
        
            // Seeds showAlerts=true so that updateShowAlerts, which only updates, has a row to
            // change.
            db.execSQL(DATABASE_CREATE);   
            //ensure showAlerts is initialized
            ContentValues initialValues = new ContentValues();
	    	  initialValues.put("key", "showAlerts");
	    	  initialValues.put("value", "true");

	    	  db.insert(DATABASE_TABLE, null, initialValues);
           
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("DATABASE", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Dropping the table erases every preference; onCreate then reseeds only showAlerts.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    } 

    public BetBudPrefsDBAdapter(Context ctx) {
      super(ctx);
      DBHelper = new DatabaseHelper(context);
  	}


	public BetBudPrefsDBAdapter open() throws SQLException {
        db = DBHelper.getWritableDatabase();
        
        return this;
    }

    public void close() {
        DBHelper.close();
    }


   /**
    * Builds a JSON object with one entry per stored row; a repeated key keeps the value read last.
    */
   public JSONObject getPrefsAsJSON() throws JSONException {   
  
       JSONObject ob = new JSONObject();
       Cursor allC = db.rawQuery("SELECT key, value from "+DATABASE_TABLE, null);

       if (allC != null && allC.getCount()>0) {
    	   while(allC.moveToNext()){
    		   
    		   String key= allC.getString(0);
    		   //These are long values, not strings
    		   if(key.equals("userId") || key.equals("firstChartDate")){
    			   // These two keys are read as long numbers rather than strings.
    			   long val = allC.getLong(1);
    			   ob.put(key,val);
    		   }
    		   else {
	    		   try{
		    		  String valString= allC.getString(1);
		    		  // Other values become ints when they parse: "42" becomes 42, while "true" or
		    		  // "4.5" fail the parse and stay strings.
		    		  int val = Integer.parseInt(valString);
			    	  ob.put(key,val);
	    		   }catch(Exception e){
	    			   //value is not an integer, keep it as a string
	    			   String val= allC.getString(1);
	    			   ob.put(key,val);
					}
	    	   }
    	   }
    	   allC.close();
       }else
       if(allC != null)
    	   allC.close();
       
       return ob;
	}
   
   public void insertGeneric(String key, String value){
	   ContentValues initialValues = new ContentValues();
       initialValues.put("key", key);
       initialValues.put("value", value);
       
       // Does no duplicate check, so calling it twice for one key leaves two rows; setAlertOn
       // checks with getGeneric first.
       db.insert(DATABASE_TABLE, null, initialValues);
   }
   
    //Gets the value stored for the given key
    public String getGeneric(String key) {
    	
    	   // Binds the key as an argument and returns the first matching value, or null when the
    	   // key is absent.
    	   Cursor genericC = db.query(false, DATABASE_TABLE, new String[]{"value"}, "key=?", new String[]{String.valueOf(key)}, null, null, null, null); 
    	   String result=null;
       if (genericC != null && genericC.getCount()>0) {
		   	 genericC.moveToNext();
		   	 result = genericC.getString(0);
		   	 genericC.close();
       }else
	       if (genericC != null)
	    	   genericC.close();

       return result;
 	}

    public boolean updateGeneric(String key, String value) {
         ContentValues args = new ContentValues();
         args.put("value", value);

         // Changes every row with this key and returns false when none exist; it never inserts.
         return db.update(DATABASE_TABLE, args, "key=?", new String[]{String.valueOf(key)}) > 0;
       }
    
    public int deleteGeneric(String key) {
    	   return db.delete(DATABASE_TABLE, "key=?", new String[]{String.valueOf(key)});
    	}
    
    public void setAlertOn(String type){
  	   // Inserts or updates depending on whether alertType already has a value, keeping a single
  	   // row for it.
  	   String aType = getGeneric("alertType");
  	   if(aType == null)
  		   insertGeneric("alertType", type);
  	   else
  		   updateGeneric("alertType", type);
     }
     
     public String getAlertOn(){
   	   Cursor alertC =db.query(false, DATABASE_TABLE, new String[]{"value"}, 
 				"key='alertType'", null, null, null, null, null); 
 		
   		String result;
   		// A stored alertType wins. Without one, the answer comes from showAlerts: true maps to
   		// ALERT_ON_ANY and false to ALERT_ON_NONE.
   		if(alertC != null && alertC.getCount()>0){
   			alertC.moveToNext();
   			result = alertC.getString(0);
   			alertC.close();
   		}else{
   			if(alertC != null)
   				alertC.close();
   			//No alert type stored, fall back to the showAlerts setting
   			boolean show = getShowAlerts();
   			if(show){
   				//"ANY" is same as "on"
   				result = ALERT_ON_ANY;
   			}else{
   				result=ALERT_ON_NONE;
   			}
   		}
		return result;
     }

    public boolean updateShowAlerts(boolean shouldAlert) {
        ContentValues args = new ContentValues();
        if(shouldAlert)
        	args.put("value", "true");
        else
        	args.put("value", "false");

        // Writes the text "true" or "false", which getShowAlerts compares against. It returns
        // false if the seeded row is missing.
        return db.update(DATABASE_TABLE, args, "key='showAlerts'", null) > 0;
      }
    
    public boolean getShowAlerts() {

 	   Cursor alertC =db.query(false, DATABASE_TABLE, new String[]{"value"}, 
				"key='showAlerts'", null, null, null, null, null); 
		
		boolean shown=false;
		// Only the exact text "true" counts as on. A missing row counts as on, matching the seed
		// in onCreate.
		if(alertC != null && alertC.getCount()>0){
			alertC.moveToNext();
			String value = alertC.getString(0);
			alertC.close();
			
			if(value.equals("true"))
				shown=true;
		}else{
			if(alertC != null)
				alertC.close();
			//Show alerts by default if there is no entry
			shown=true;
		}

		return shown;
    }
    
    /**
     * Default rows: pingCount starts at 1 and modulus at 3, the same fallback getModulus uses.
     */
    private void insertPingAndModulus() {
   	   ContentValues initialValues = new ContentValues();
           initialValues.put("key", "pingCount");
           initialValues.put("value", "1");
        db.insert(DATABASE_TABLE, null, initialValues);

          ContentValues initialValues2 = new ContentValues();
          initialValues2.put("key", "modulus");
          initialValues2.put("value", "3");

          db.insert(DATABASE_TABLE, null, initialValues2);
    }
  
   
    public boolean updateModulus(int size) {
    	//creates the pingCount and modulus entries if missing
    	getPingCount();
    	
        ContentValues args = new ContentValues();
        args.put("value", String.valueOf(size));

        return db.update(DATABASE_TABLE, args, "key='modulus'", null) > 0;
      }
    
    public boolean updatePingCount() {
    	
    	// Reads the count and writes it back plus one. For example, a stored "4" becomes "5". When
    	// the row is missing, getPingCount creates it as 1, so "2" is written.
    	int pingCount = getPingCount();
    	pingCount++;
    	
        ContentValues args = new ContentValues();
        args.put("value", String.valueOf(pingCount));

        return db.update(DATABASE_TABLE, args, "key='pingCount'", null) > 0;
      }
    
    public boolean resetPingCount() {
    	
    	//creates the pingCount and modulus entries if missing
    	getPingCount();
    	
    	
        ContentValues args = new ContentValues();
        args.put("value", "1");

        return db.update(DATABASE_TABLE, args, "key='pingCount'", null) > 0;
      }
    
    public int getModulus() {
    	   // Defaults to 3 when no modulus row exists. A stored value that is not an integer makes
    	   // parseInt throw NumberFormatException.
    	   int modulus=3;
    	   Cursor modC = db.query(false, DATABASE_TABLE, new String[]{"value"}, 
    			   "key='modulus'", null, null, null, null, null); 
    	   if (modC != null && modC.getCount()>0){
    		   modC.moveToNext();
    		   String count = modC.getString(0);
    		   modC.close();
    		   modulus = Integer.parseInt(count);
    	   }else{
    		   if (modC != null)
    			   modC.close();
    	   }
    	   
    	   return modulus;
       }
    
    public int getPingCount(){
    	   int pingCount;
    	   Cursor pingC = db.query(false, DATABASE_TABLE, new String[]{"value"}, 
    			   "key='pingCount'", null, null, null, null, null); 
    	   if (pingC != null && pingC.getCount()>0){
    		   pingC.moveToNext();
    		   String count = pingC.getString(0);
    		   pingC.close();
    		   pingCount=Integer.parseInt(count);
    	   }else{
    		   // Inserts pingCount and modulus only when the query returned no rows. Either way it
    		   // returns 1.
    		   if (pingC != null && pingC.getCount()==0){
    			   insertPingAndModulus();
    		   }
    		   
    		   if (pingC != null)
    			   pingC.close();
    		   
    		   pingCount = 1;
    	   }
    	   
    	   return pingCount;
       }
}
