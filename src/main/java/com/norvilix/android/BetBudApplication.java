/*
 * Keeps process-wide state shared by the screens, such as the selected team, the wager being
 * edited, parlay entries and list filters, along with helpers those screens call. startAlarm
 * schedules repeating broadcasts to the alarm receiver at a rate taken from the "alertPolling"
 * preference. The label helpers each open the labels database, do one operation and close it
 * again, and getLabelList adds "Default" in front of the stored labels. trackPick may send a
 * widget broadcast, then hands the pick to TrackingThreadAsync, which builds a JSON body off the
 * main thread and sends it as a POST, PUT or DELETE depending on the operation code.
 */
package com.norvilix.android;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.Html;
import android.view.ViewConfiguration;

import com.norvilix.android.athletics.ParlayWagerStatus;
import com.norvilix.android.athletics.Team;
import com.norvilix.android.athletics.Wager;
import com.norvilix.android.athletics.query.BetBudHttpRequestor;
import com.norvilix.android.database.BetBudLabelsDBAdapter;
import com.norvilix.android.database.BetBudPrefsDBAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import org.json.JSONObject;

public class BetBudApplication extends Application {
	protected Team selectedTeam = null;
	protected Wager wagerToEdit = null;
	protected boolean defaultToSideBet = true;
	protected int lastBetTypeRadioButtonIndex = 0;
	protected boolean isTeaser = false;
	protected ArrayList<Wager> wagersForParlayEntryForm = new ArrayList<Wager>();
	protected ParlayWagerStatus parlayWagerToEdit = null;
	/**
	 * Set when the application object is created, so the first widget broadcast from trackPick can
	 * happen only 15 seconds after startup.
	 */
	private long lastBroadcast = Calendar.getInstance().getTimeInMillis();
	protected int listType = TYPE_PENDING;
	protected boolean haveShownSplash = false;
	protected int lastSelectedCompletedWagerFilterIndex = 0;
	protected int lastSelectedCompletedWagerLabelIndex = 0;
	protected long wagerId = -1L;
	/**
	 * Makes startAlarm do its work only once per process unless it is forced.
	 */
	protected boolean haveAlerted = false;
	protected boolean bankrollChecked = false;
	
	/**
	 * Operation codes passed through trackPick to makeRequest, where they pick the HTTP method.
	 */
	protected static final int OPERATION_INSERT = 0;
	protected static final int OPERATION_UPDATE = 1;
	protected static final int OPERATION_DELETE = 2;
	
	protected static final int TYPE_PENDING = 0;
	protected static final int TYPE_COMPLETED = 1;
	
	/**
	 * Sets the private static sHasPermanentMenuKey field of ViewConfiguration to false, so the
	 * device reports no hardware menu key and the action bar shows its overflow menu. Any
	 * reflection failure, such as the field not existing on this platform version, is ignored.
	 */
	public void onCreate() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }
        catch(Exception ex) {}
	}
	
	protected void startAlarm(boolean forceUpdate) {
	    // The first call always runs. After that, only calls with forceUpdate true run, so they
	    // can reschedule once the polling preference changes.
	    if (!haveAlerted | forceUpdate) {
    		String pollType = "POLLING_NORMAL";
    		BetBudPrefsDBAdapter prefs = null;
    		
    		try {
    			prefs = new BetBudPrefsDBAdapter(this);
    			prefs.open();
    			// Any value other than POLLING_DELAYED or POLLING_MANUAL, and a missing one, gives
    			// the 3-minute schedule.
    			String pt = prefs.getGeneric("alertPolling");
    			if (pt != null) {
    				pollType = pt;
    			}
    		}
    		catch (Exception e) {
    		    
    		}
    		
    		if (prefs != null) {
    			prefs.close();
    		}
    		
    		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            ComponentName comp = new ComponentName(getPackageName(), BetBudAlarmReceiver.class.getName());
            Intent i = new Intent().setComponent(comp);
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
            // Cancelling the matching PendingIntent first means at most one repeating alarm is
            // ever registered, and it is the only step that runs for manual polling.
            am.cancel(pi);
    		// Delayed polling repeats every 9 * 60 * 1000 = 540000 ms, and the default repeats
    		// every 180000 ms. Both first fire 4 seconds from now, and being inexact, the system
    		// may batch them.
    		if (pollType.equals("POLLING_DELAYED")) {
    			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 4000, 9 * 60 * 1000, pi);
    		}
    		else if (pollType.equals("POLLING_MANUAL")) {
    			
    		}
    		else {
    			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 4000, 3 * 60 * 1000, pi);
    		}
    		
    		haveAlerted = true;
	    }
	}
	
	/**
	 * Returns true only when the package manager reports that the two named packages are signed
	 * with matching certificates. Any other result, including a missing package, gives false.
	 */
	public boolean checkIfAllowed() {
		int match = getPackageManager().checkSignatures("com.norvilix.android", "com.norvilix.android.betbudkey");
		if (match == PackageManager.SIGNATURE_MATCH) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Creates the ID lazily. On the first call it is the current time in milliseconds, which is
	 * stored under "userId", and later calls parse that stored string, so the value stays the same
	 * across launches. It reads the database on every call, including from the background task in
	 * buildJSON.
	 */
	public long getTrackingUserId() {
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(this);
		prefs.open();
		String userStr = prefs.getGeneric("userId");
		Long userId;
		if (userStr == null) {
			Calendar now = Calendar.getInstance();
			userId = now.getTimeInMillis();
			prefs.insertGeneric("userId", userId.toString());
		}
		else {
			userId = Long.parseLong(userStr);
		}
		
		prefs.close();
		return userId;
	}
	
	/**
	 * Example: with lastBroadcast at 100000 ms, a call at 110000 sends no broadcast (a gap of
	 * 10000), and a call at 116000 sends one and moves lastBroadcast to 116000.
	 */
	protected void trackPick(Team team, Wager w, long wagerId, String span, boolean isParlay, int operation) {
		long now = Calendar.getInstance().getTimeInMillis();
		if ((now - lastBroadcast) > 15000L) {
			lastBroadcast = now;
			ComponentName comp = new ComponentName(getPackageName(), BetBudAlarmReceiver.class.getName());
			Intent i = new Intent().setComponent(comp);
			i.setAction("com.norvilix.android.widget.WIDGET_ADDED");
			sendBroadcast(i);
		}
		
		// Nothing is sent to the server for a final game, but a null team, such as a parlay
		// without one event, is still sent.
		if (team == null || !team.isFinal()) {
			 // Arguments are autoboxed to Long, Boolean and Integer, and doInBackground casts them
			 // back by position, so this order must match the casts there.
			 new TrackingThreadAsync().execute(team, w, wagerId, span, isParlay, operation);
		}
	}
	
	protected AlertDialog getLabelHelp(Context c) {
    	AlertDialog alert = new AlertDialog.Builder(c).create();
        alert.setTitle("Labeling your wagers...");
        alert.setIcon(R.drawable.bet_bud_icon_32x32);
        alert.setMessage(Html.fromHtml("Why would you want to label your wagers?<br>You can filter your completed picks and stats by labels you give wagers, this will allow you to group your wagers and thus track your bankroll across different books.<br>All picks are stored under the label named \"Default\" unless otherwise specified, we suggest you leave the establishment you bet most in Default to save yourself time from labeling.<br>Note that once you create a label, you can edit old wagers and place them in that label if you want.<br>Use the \"Create Label\" button to create a new label other than \"Default\"."));
        alert.setButton("Got it", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return alert;
	}
	
	/**
	 * The list has "Default" at index 0, so each stored label's index is one higher than its place
	 * in the database result.
	 */
	protected ArrayList<String> getLabelList() {
		BetBudLabelsDBAdapter labelDb = new BetBudLabelsDBAdapter(this);
		labelDb.open();
		ArrayList<String> labels = labelDb.getLabels();
		labelDb.close();
		labels.add(0, "Default");
		return labels;
	}
	
	protected void saveLabel(String label) {
		BetBudLabelsDBAdapter labelDb = new BetBudLabelsDBAdapter(this);
		labelDb.open();
		labelDb.insertLabel(label);
		labelDb.close();
	}
	
	protected void deleteLabel(String label) {
		BetBudLabelsDBAdapter labelDb = new BetBudLabelsDBAdapter(this);
		labelDb.open();
		labelDb.deleteLabel(label);
		labelDb.close();
		// The saved filter index may point at the deleted label or past the end of the shortened
		// list, so it is reset to 0, which selects "Default".
		lastSelectedCompletedWagerLabelIndex = 0;
	}
	
	protected void assignLabel(String label, long wagerId) {
		// wagers without an assignment count as "Default", so none is stored for it
		if (!label.equals("Default")) {
			BetBudLabelsDBAdapter labelDb = new BetBudLabelsDBAdapter(this);
			labelDb.open();
			labelDb.assignLabel(label, wagerId);
			labelDb.close();
		}
	}
	
	protected void deleteLabelAssignment(long wagerId) {
		BetBudLabelsDBAdapter labelDb = new BetBudLabelsDBAdapter(this);
		labelDb.open();
		labelDb.deleteLabelAssignment(wagerId);
		labelDb.close();
	}
	
	public String getLabel(long wagerId) {
		BetBudLabelsDBAdapter labelDb = new BetBudLabelsDBAdapter(this);
		labelDb.open();
		String label = labelDb.getLabel(wagerId);
		labelDb.close();
		return label;
	}
	
	public ArrayList<Long> getWagerIdsForLabel(String label) {
		BetBudLabelsDBAdapter labelDb = new BetBudLabelsDBAdapter(this);
		labelDb.open();
		ArrayList<Long> wagerIds = labelDb.getWagerIdsForLabel(label);
		labelDb.close();
		return wagerIds;
	}
	
	public ArrayList<Long> getAllLabeledWagerIds() {
		BetBudLabelsDBAdapter labelDb = new BetBudLabelsDBAdapter(this);
		labelDb.open();
		ArrayList<Long> wagerIds = labelDb.getAllLabeledWagerIds();
		labelDb.close();
		return wagerIds;
	}
	
	public Hashtable<Long, String> createLabelLookup() {
		BetBudLabelsDBAdapter labelDb = new BetBudLabelsDBAdapter(this);
		labelDb.open();
		Hashtable<Long, String> lookup = labelDb.getLabelLookup();
		labelDb.close();
		return lookup;
	}
	
	/**
	 * A null body, which buildJSON returns on any failure, or an unknown operation code means no
	 * request is sent.
	 */
	private void makeRequest(JSONObject jsonToPost, int postOperation) {
		if (jsonToPost != null) {
			switch (postOperation) {
				case OPERATION_INSERT:
					BetBudHttpRequestor.post(jsonToPost.toString());
					break;
					
				case OPERATION_UPDATE:
					BetBudHttpRequestor.put(jsonToPost.toString());
					break;
					
				case OPERATION_DELETE:
					BetBudHttpRequestor.delete(jsonToPost.toString());
					break;
			}
		}
	}
	
	/**
	 * Runs on the background thread, and also reads the tracking user ID from the database there.
	 * Any exception, including a null wager, gives null instead of a partial object.
	 */
	private JSONObject buildJSON(Team teamForPost, Wager wagerForPost, long wagerIdForPost, String spanForPost, boolean isParlayForPost) {
		JSONObject jsonToPost = null;
		
		try {
			jsonToPost = new JSONObject();
			jsonToPost.put("wager_id", wagerIdForPost);
			if (teamForPost != null) {
				jsonToPost.put("event_id", teamForPost.getDbEventId());
			}
			jsonToPost.put("user_id", getTrackingUserId());
			// Over, Under and Draw bets name the outcome, not a side, so the bet type itself is
			// sent. For other types the wager's team is sent.
			if (wagerForPost.getBettype().equals("Over") || wagerForPost.getBettype().equals("Under") || wagerForPost.getBettype().equals("Draw")) {
				jsonToPost.put("bet_on", wagerForPost.getBettype());
			}
			else {
				jsonToPost.put("bet_on", wagerForPost.getTeam());
			}
			jsonToPost.put("bet_type", wagerForPost.getBettype());
			jsonToPost.put("bet_value", wagerForPost.getBetvalue());
			jsonToPost.put("span", spanForPost);
			
			// Team.toString and getOpponent give the two sides, and isHome decides which one is
			// sent as home.
			if (teamForPost != null) {
				if (wagerForPost.isHome()) {
					jsonToPost.put("home", teamForPost.toString());
					jsonToPost.put("away", teamForPost.getOpponent().toString());
				}
				else {
					jsonToPost.put("home", teamForPost.getOpponent().toString());
					jsonToPost.put("away", teamForPost.toString());
				}
			}
			jsonToPost.put("sport", wagerForPost.getSport().toString());
			
			if (teamForPost != null) {
				// For "+" and "-" bets current_spread gets the team's spread, and for Over and
				// Under it gets the total. Other types, or a null value, leave the key out.
				if (wagerForPost.getBettype().equals("+") || wagerForPost.getBettype().equals("-")) {
					if (teamForPost.getDonSpread() != null) {
						jsonToPost.put("current_spread", teamForPost.getDonSpread());
					}
				}
				else if (wagerForPost.getBettype().equals("Over") || wagerForPost.getBettype().equals("Under")) {
					if (teamForPost.getDonTotal() != null)
						jsonToPost.put("current_spread", teamForPost.getDonTotal());
				}
			}
			
			if (isParlayForPost) {
				jsonToPost.put("is_parlay", 1);
			}
			else {
				jsonToPost.put("is_parlay", 0);
			}
			
		} catch (Exception e) {
			// Discards any keys added before the failure so makeRequest sends nothing.
			jsonToPost = null;
		}
		
		return jsonToPost;
	}
	
	/**
	 * Holds one pick's arguments and does the JSON build and the network call off the main thread.
	 * It returns no result, so the UI is never told whether the request worked.
	 */
	public class TrackingThreadAsync extends AsyncTask<Object, Void, Void> {		
		private Team teamForPost;
		private Wager wagerForPost;
		private long wagerIdForPost;
		private String spanForPost;
		private boolean isParlayForPost;
		private int postOperation;
		
		@Override
		protected Void doInBackground(Object... obs) {
			// Positions 0 to 5 must match the argument order that trackPick passes to execute.
			teamForPost = (Team) obs[0];
			wagerForPost = (Wager) obs[1];
			wagerIdForPost = (Long) obs[2];
			spanForPost = (String) obs[3];
			isParlayForPost = (Boolean) obs[4];
			postOperation = (Integer) obs[5];
			
			JSONObject jsonToPost = buildJSON(teamForPost, wagerForPost, wagerIdForPost, spanForPost, isParlayForPost);
			makeRequest(jsonToPost, postOperation);
			return null;
		}
	}
}
