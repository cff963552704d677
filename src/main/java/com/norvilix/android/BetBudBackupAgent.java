/*
 * Backs up and restores the app's betting data through the Android key/value backup API. onBackup
 * writes the preferences as a JSON object, the labels as a JSON array, and then each wager as its
 * own numbered entity. A wager is either a single pick or a parlay built from consecutive pick
 * ids. The state file records the highest wager number written, so a later pass can blank out
 * numbers that are no longer used. onRestore reads the entities back in stream order and routes
 * each one by its key suffix to rebuild picks, parlays, teasers, risk, scores, labels and event
 * keys.
 */
package com.norvilix.android;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetBudBackupAgent extends BackupAgent {
	/**
	 * Written as the second int of the state file; getMaxFromOldState reads only the first int, so
	 * this value is never read back here.
	 */
	static final int AGENT_VERSION = 1;
	/**
	 * The zero-length array serves only as a monitor, shared by the whole backup pass and by each
	 * restored entity.
	 */
	static final Object[] sDataLock = new Object[0];
	
	/**
	 * Every entity key carries this prefix, giving keys such as "BetBudData_PREFS" or
	 * "BetBudData_3"; onRestore ignores any entity without it.
	 */
	static final String APP_DATA_KEY = "BetBudData_";
	
	protected BetBudPrefsDBAdapter prefs;
	protected BetBudPendingParlayDBAdapter parlays;
	protected BetBudPendingPicksDBAdapter picksDb;
	protected BetBudGameTrackerDBAdapter scoreDb;
	protected BetBudLabelsDBAdapter labelsDb;
	protected BetBudWagerToEventDBAdapter wagerToEventDb;
	protected BetBudTeasersDBAdapter teasersDb;
	protected BetBudRiskDBAdapter riskDb;

	/**
	 * Maps a pick's wager id to the id of its parlay; getNextWager loads it once per backup pass.
	 */
	private Hashtable<Long,Long> lookup = null;
	/**
	 * All unique pick wager ids, in the order picksDb returns them.
	 */
	private ArrayList<Long> rows = null;
	/**
	 * Cursor over rows; getNextWager advances it once per wager and once more for each extra
	 * parlay leg.
	 */
	private Iterator<Long> wagerIds = null;

	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
			ParcelFileDescriptor newState) throws IOException {
		// Reset so that getNextWager reloads the ids and the parlay map for this pass instead of
		// reusing a spent iterator.
		lookup = null;
		rows = null;
		wagerIds = null;

		prefs = new BetBudPrefsDBAdapter(this);
		parlays=  new BetBudPendingParlayDBAdapter(this);
		picksDb=  new BetBudPendingPicksDBAdapter(this);
		scoreDb = new BetBudGameTrackerDBAdapter(this);
		labelsDb = new BetBudLabelsDBAdapter(this);
		wagerToEventDb = new BetBudWagerToEventDBAdapter(this);
		teasersDb = new BetBudTeasersDBAdapter(this);
		riskDb = new BetBudRiskDBAdapter(this);
		
		// Zero on the first backup, or when the old state cannot be read.
		int previousMax = this.getMaxFromOldState(oldState);
		int count = 0;
		IOException failure = null;
		
		synchronized(sDataLock) {
			try {
				String prefsJson = this.getPreferences();
				this.writeData(data, "PREFS", prefsJson);
				
				String labels = this.getLabels();
				this.writeData(data, "LABELS", labels);
				
				// Wagers are numbered from 1 in the order they are read, so three wagers become
				// keys "1", "2" and "3".
				String wager = this.getNextWager();
				while(wager != null) {
					count++;
					this.writeData(data, count+"", wager);
					
					wager = this.getNextWager();
				}
				
				//Fill in deleted betbuds with empty data here
				for(int x = count+1; x <= previousMax; x++) {
					// Example: previousMax 5 and count 3 write empty entities "4" and "5"; restore
					// counts them but inserts nothing for them.
					this.writeData(data, x+"", "");
				}
				
			} catch(Exception e) {
				// The exception is held rather than thrown, so the adapters below still get closed
				// first.
				failure = new IOException(e);
			}
		}
		// prefs and parlays are not closed here because getPreferences and getNextWager already
		// close them.
		picksDb.close();
		scoreDb.close();
		labelsDb.close();
		wagerToEventDb.close();
		teasersDb.close();
		riskDb.close();
		
		// A failed pass writes no new state, so the backup is not taken as complete.
		if(failure != null) {
			throw failure;
		}
		
		// The state keeps the larger number, so slots that once held data keep being blanked.
		// Example: 5 wagers then 3 leaves the state at 5.
		if(count >= previousMax) {
			writeStateFile(newState, count);
		} else {
			writeStateFile(newState, previousMax);
		}
	}
	
	/**
	 * writeUTF adds a two-byte length ahead of the modified UTF-8 bytes, which is the form readUTF
	 * expects in onRestore. A string longer than 65535 encoded bytes makes writeUTF throw, and
	 * that fails the whole pass.
	 */
	private void writeData(BackupDataOutput data, String key, String output) throws IOException {
		ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
		DataOutputStream outWriter = new DataOutputStream(bufStream);
		
		
		outWriter.writeUTF(output);
		byte[] buffer = bufStream.toByteArray();
		int len = buffer.length;
		data.writeEntityHeader(APP_DATA_KEY + key, len);
		data.writeEntityData(buffer, len);
	}

	/**
	 * All adapters are opened before the loop and closed after it. Entities arrive in stream
	 * order, and each one is routed by its key suffix.
	 */
	@Override
	public void onRestore(BackupDataInput data, int appVersionCode,
			ParcelFileDescriptor newState) throws IOException {
		prefs = new BetBudPrefsDBAdapter(this);
		parlays=  new BetBudPendingParlayDBAdapter(this);
		picksDb=  new BetBudPendingPicksDBAdapter(this);
		scoreDb = new BetBudGameTrackerDBAdapter(this);
		labelsDb = new BetBudLabelsDBAdapter(this);
		wagerToEventDb = new BetBudWagerToEventDBAdapter(this);
		teasersDb = new BetBudTeasersDBAdapter(this);
		riskDb = new BetBudRiskDBAdapter(this);

		prefs.open();
		parlays.open();
		picksDb.open();
		scoreDb.open();
		labelsDb.open();
		wagerToEventDb.open();
		teasersDb.open();
		riskDb.open();
		
		int count = 0;
		
	    while (data.readNextHeader()) {
	        String key = data.getKey();
	        int dataSize = data.getDataSize();

	        if (key.startsWith(APP_DATA_KEY)) {
	            byte[] dataBuf = new byte[dataSize];
	            
	            data.readEntityData(dataBuf, 0, dataSize);

	            ByteArrayInputStream baStream = new ByteArrayInputStream(dataBuf);
	            DataInputStream in = new DataInputStream(baStream);
	            String input = in.readUTF();
	            
	            // Any exception from one entity is swallowed, so that entity is dropped and the
	            // rest of the restore carries on.
	            synchronized(sDataLock) {
	            	try {
		            	if(key.endsWith("PREFS")) {
		            		writePrefs(input);
		            	} else if(key.endsWith("LABELS")) {
		            		writeLabels(input);
		            	} else {
		            		// Counts every numbered entity, blank ones included. Example: keys 1
		            		// to 5 with 4 and 5 empty still give a count of 5.
		            		count++;
		            		//Write in a wager
		            		if(input.length() > 0) {
		            			writeWager(input);
		            		}
		            	}
	            	} catch(Exception e) {
	            	}
	            }
	            
	        }
	    }
	    
		prefs.close();
		parlays.close();
		picksDb.close();
		scoreDb.close();
		labelsDb.close();
		wagerToEventDb.close();
		teasersDb.close();
		riskDb.close();
	    
		// The restored count becomes the max for the next backup, so that pass blanks the numbers
		// up to it.
		writeStateFile(newState, count);
	}
	
	/**
	 * The prefs table is cleared first, then every key is reinserted. Values that parse as an int
	 * are stored in normalized form ("007" becomes "7"), other values fall back to their raw
	 * string, and userId and firstChartDate are read as longs.
	 */
	private void writePrefs(String input) throws JSONException {
		prefs.clearDatabase("prefs");
		JSONObject ob = new JSONObject(input);
		Iterator<String> keys = ob.keys();
		while(keys.hasNext()) {
			String key = keys.next();
			
			if(!key.equals("userId") && !key.equals("firstChartDate")) {
				try {
					String valString = ob.getString(key);
					Integer val = Integer.parseInt(valString);
					prefs.insertGeneric(key, val.toString());
				} catch(Exception ignore) {
					String val = ob.getString(key);
					prefs.insertGeneric(key, val);
				}
			} else {
				Long val = ob.getLong(key);
				prefs.insertGeneric(key, val.toString());
			}
		}
	}
	
	/**
	 * Labels are inserted without clearing the table first, unlike prefs.
	 */
	private void writeLabels(String input) throws JSONException {
		JSONArray labels = new JSONArray(input);
		
		for(int i = 0; i < labels.length(); i++) {
			String label = labels.getString(i);
			labelsDb.insertLabel(label);
		}
	}
	
	/**
	 * A wager with more than one game becomes a parlay. Each leg is inserted as a pick and wrapped
	 * in a Wager with a placeholder risk, and the parlay's id becomes actualId. A single game's
	 * pick id is used as actualId directly. An empty games array throws in getJSONObject(0), and
	 * onRestore catches that.
	 */
	private void writeWager(String input) throws JSONException {
		JSONObject wager = new JSONObject(input);
		
		JSONArray games = wager.getJSONArray("games");
		
		//Write out the games, since we have the info
		long actualId;
		if(games.length() > 1) {
			ArrayList<Wager> wagers = new ArrayList<Wager>();
			for(int g = 0; g < games.length(); g++) {
				JSONObject gameInfo = games.getJSONObject(g);
				JSONObject game = gameInfo.getJSONObject("pick");
				
				long wagerId = picksDb.insertRowFromJSON(game);
				
				Wager w = new Wager(game.getString("sport"));
				w.setWagerid(wagerId);
				Risk r = new Risk(-1L, 0.0f, 0, 100, 0.0f);
				w.setRisked(r);
				wagers.add(w);
				
				this.doScoreLabelKey(wagerId, gameInfo);
			}
			actualId = parlays.insertParlay(wagers);
			boolean isTeaser = wager.getBoolean("is_teaser");
			if(isTeaser) {
				int pushType = wager.getInt("teaser_push_type");
				teasersDb.setIsTeaser(actualId, pushType);
			}
		} else {
			JSONObject gameInfo = games.getJSONObject(0);
			JSONObject game = gameInfo.getJSONObject("pick");
			
			actualId = picksDb.insertRowFromJSON(game);
			this.doScoreLabelKey(actualId, gameInfo);
		}
		
		// Risk is stored against actualId, the same id that getNextWager used to read it. Only the
		// presence of "towin" matters; its value is ignored.
		if(wager.has("risk")) {
			JSONObject risk = wager.getJSONObject("risk");
			float amount = (float)risk.getDouble("risked");
			float juice = (float)risk.getDouble("juice");
			int type = risk.getInt("risktype");
			int moneyline = risk.getInt("moneyline");
			
			Risk r = new Risk(actualId, amount, type, moneyline, juice);
			if(risk.has("towin")) {
				r.setToWin(true);
			}
			riskDb.insertRiskAmount(actualId, r);
		}
		
	}
	
	/**
	 * Each of score, label and event key is optional and is restored only when buildGameJSON wrote
	 * it.
	 */
	private void doScoreLabelKey(long wagerId, JSONObject gameInfo) throws JSONException {
		if(gameInfo.has("score")) {
			JSONObject score = gameInfo.getJSONObject("score");
			int homePoints = score.getInt("home_score");
			int awayPoints = score.getInt("away_score");
			String clock = score.getString("clock");
			
			scoreDb.insertScore(wagerId, homePoints, awayPoints, clock);
		}
	
		if(gameInfo.has("label")) {
			labelsDb.assignLabel(gameInfo.getString("label"), wagerId);
		}
	
		if(gameInfo.has("key")) {
			JSONObject key = gameInfo.getJSONObject("key");
			
			String eventId = key.getString("eventid");
			String startPeriod = key.getString("startperiod");
			String endPeriod = key.getString("endperiod");
			String sport = key.getString("sport");
			Sport s = Sport.createInstance(sport);
			
			String oneSide = null;
			if(key.has("oneside")) {
				oneSide = key.getString("oneside");
			}
			
			wagerToEventDb.insertWagerToEvent(wagerId, eventId, startPeriod, endPeriod, s, oneSide);
		}
	}
	
	/**
	 * Two ints are written: the wager max, then the agent version.
	 */
	void writeStateFile(ParcelFileDescriptor stateFile, int newMax) throws IOException {
	    // Record the current max and agent version
	    FileOutputStream outstream = new FileOutputStream(stateFile.getFileDescriptor());
	    DataOutputStream out = new DataOutputStream(outstream);
	    out.writeInt(newMax);
	    out.writeInt(AGENT_VERSION);
	}

	/**
	 * A null, empty or short state file yields 0, so no blanking happens on the next pass.
	 */
	private int getMaxFromOldState(ParcelFileDescriptor oldState) {
		//Get the old max value of the backup...
		int i = 0;
		if(oldState != null) {
			FileInputStream instream = new FileInputStream(oldState.getFileDescriptor());
			DataInputStream in = new DataInputStream(instream);
			try {
				i = in.readInt();
			} catch (IOException ignore) {}
		}
		return i;
	}
	
	/**
	 * Opens and closes prefs itself, which is why onBackup does not close it.
	 */
	public String getPreferences() throws Exception {
		prefs.open();
		JSONObject p = prefs.getPrefsAsJSON();
		prefs.close();
		return p.toString();
	}

	/**
	 * Leaves labelsDb open, because buildGameJSON still reads labels; onBackup closes it at the
	 * end.
	 */
	public String getLabels() throws Exception {
		labelsDb.open();
		ArrayList<String> labels = labelsDb.getLabels();
		
		JSONArray labelsArray = new JSONArray();
		for(String l: labels) {
			labelsArray.put(l);
		}
		
		return labelsArray.toString();
	}
	
	/**
	 * Returns the next wager as a JSON string, or null once the ids run out. The first call opens
	 * the adapters, which stay open until onBackup closes them.
	 */
	public String getNextWager() throws Exception {
		if(lookup == null) {
			parlays.open();
			picksDb.open();
			scoreDb.open();
			wagerToEventDb.open();
			teasersDb.open();
			riskDb.open();
			
			lookup = parlays.getFullParlayLookup();
			parlays.close();
		}
		
		if(rows == null) {
			picksDb.open();
			rows = picksDb.getUniqueWagerIds();
			wagerIds = rows.iterator();
		}
		
		String s = null;
		
		if(wagerIds.hasNext()) {
			JSONArray games = new JSONArray();
			
			long wagerId = wagerIds.next();

			JSONObject pending = picksDb.getRowAsJSON(wagerId);
			JSONObject game = buildGameJSON(wagerId, pending);
			games.put(game);
			
			long actualId = wagerId;
			// Parlay legs are taken to sit at consecutive wager ids. Example: ids 7, 8 and 9 all
			// mapping to parlay 2 give one wager with three games and actualId 2, and the iterator
			// moves past 8 and 9.
			if(lookup.containsKey(wagerId)) {
				actualId = lookup.get(wagerId);
				while(lookup.containsKey(wagerId+1) && lookup.get(wagerId+1) == actualId) {
					JSONObject nextPending = picksDb.getRowAsJSON(wagerId+1);
					JSONObject nextGame = buildGameJSON(wagerId+1, nextPending);
					games.put(nextGame);
					wagerId = wagerIds.next();
				}
			}
			
			JSONObject wager = new JSONObject();
			wager.put("games", games);
			
			boolean isTeaser = false;
			// Only multi-game wagers are checked for teasers, so a single pick always writes
			// is_teaser as false.
			if(games.length() > 1) {
				isTeaser = teasersDb.isTeaser(actualId);
				if(isTeaser) {
					int teaserPushType = teasersDb.getTeaserPushType(actualId);
					wager.put("teaser_push_type", teaserPushType);
				}
			}
			wager.put("is_teaser", isTeaser);
			
			// For a parlay this is the parlay id; for a single it is the pick id.
			Risk r = riskDb.getRisk(actualId);
			if(r != null) {
				JSONObject riskJSON = new JSONObject();
				riskJSON.put("risked", r.getAmount());
				riskJSON.put("juice", r.getJuice());
				riskJSON.put("risktype", r.getType());
				riskJSON.put("moneyline", r.getMoneyline());
				if(r.isToWin()) {
					riskJSON.put("towin", "toWin");
				}
				
				wager.put("risk", riskJSON);
			}
			
			s = wager.toString();
		}
		
		return s;
	}
	
	/**
	 * Fields whose lookup returns null are left out. If an exception occurs, the partly filled
	 * object is still returned.
	 */
	private JSONObject buildGameJSON(long wagerId, JSONObject pending) {
		JSONObject game = new JSONObject();
		try {
			game.put("pick", pending);

			//Grab the game score
			JSONObject scoreJSON = new JSONObject();
			Score score = scoreDb.getStoredScore(wagerId);
			if(score != null) {
				scoreJSON.put("home_score", score.getHomeTeamScore());
				scoreJSON.put("away_score", score.getAwayTeamScore());
				scoreJSON.put("clock", score.getClock());
				game.put("score", scoreJSON);
			}
			
			//Grab the label
			String label = labelsDb.getLabel(wagerId);
			if(label != null) {
				game.put("label", label);
			}
			
			//Grab key to event
			AthleticEventKey key = wagerToEventDb.getEventKey(wagerId);
			if(key != null) {
				JSONObject keyJSON = new JSONObject();
				// A null event id is written as an empty string, so the getString call for
				// "eventid" in restore still finds the key.
				String eventId = "";
				if(key.getEventid() != null) {
					eventId = key.getEventid();
				}
				keyJSON.put("eventid", eventId);
				keyJSON.put("startperiod", key.getStartPeriod());
				keyJSON.put("endperiod", key.getEndPeriod());
				keyJSON.put("sport", key.getSport().toString());
				if(key.getOneSidedTotalOn() != null) {
					keyJSON.put("oneside", key.getOneSidedTotalOn());
				}
				
				game.put("key", keyJSON);
			}
			
		} catch(Exception ignore) { }
		
		return game;
	}

}
