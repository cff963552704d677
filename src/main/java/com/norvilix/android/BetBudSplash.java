/*
 * Shows a splash screen while a worker thread refreshes the status of pending wagers. On the first
 * splash in the process it also reads the installed and published version numbers. onCreate first
 * runs preference-guarded database maintenance and then starts checkStatiAndVersion. The worker
 * fills stati, installed and current, then posts sendMessage to the UI thread. That runnable
 * chooses the pick sheet or the pending list and hands the choice to splashHandler after a delay.
 */
package com.norvilix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilix.android.athletics.Risk;
import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.Wager;
import com.norvilix.android.athletics.WagerStatus;
import com.norvilix.android.athletics.query.BetBudVersionSearcher;
import com.norvilix.android.database.BetBudGameTrackerDBAdapter;
import com.norvilix.android.database.BetBudPendingParlayDBAdapter;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudPrefsDBAdapter;
import com.norvilix.android.database.BetBudRiskDBAdapter;
import com.norvilix.android.database.BetBudWagerToEventDBAdapter;

import java.util.ArrayList;

public class BetBudSplash extends Activity
{
	/**
	 * Values of Message.what that splashHandler maps to a target screen.
	 */
	private static final int PICKS_PAGE = 0;
	private static final int PENDING_PAGE = 1;
	
	/**
	 * Delay in milliseconds before forwarding on the first splash of the process; later splashes
	 * forward at once.
	 */
	private static final long SPLASHTIME = 5000L;
	private static final long ALREADY_SHOWN_SPLASH_TIME = 0L;
	
	/**
	 * Written by the worker in getStati and read by sendMessage, which runs only after the worker
	 * posts it.
	 */
	private ArrayList<WagerStatus> stati = new ArrayList<WagerStatus>();
	private float current = 0.0f;
	private float installed = 0.0f;
	private String latestTweet = "";
	
	/**
	 * Created during construction on the UI thread, so runnables the worker posts here run on the
	 * UI thread.
	 */
	final Handler checkHandler = new Handler();
	
	/**
	 * Handler to move to next screen after splashing
	 */
	private Handler splashHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			Intent myIntent = new Intent();
			
			// sendMessage only ever sends these two constants; any other value would start an
			// intent with no target class.
			switch(msg.what)
			{
				case PICKS_PAGE:
				{
					myIntent.setClassName("com.norvilix.android", "com.norvilix.android.PickSheet");
				
					break;
				}
				case PENDING_PAGE:
				{
					// 0 = pending list
					((BetBudApplication)BetBudSplash.this.
							getApplication()).listType = BetBudApplication.TYPE_PENDING;

					myIntent.setClassName("com.norvilix.android",
											"com.norvilix.android.PickList");
					
					break;
				}
			}

			startActivity(myIntent);
			
			super.handleMessage(msg);
		}
	};
	
	final Runnable sendMessage = new Runnable()
	{
		public void run()
		{
			updateLatestTweet();
			
			// Both values stay 0.0 when the version lookup is skipped or fails, so no update
			// notice appears then.
			if(installed < current)
			{
				Toast t = Toast.makeText(getApplicationContext(), 
						"A BetBud update is on the Market waiting for you, " +
						"go out there and get that freakin update!",
				    	Toast.LENGTH_LONG);
				t.show();
			}
			
			Message msg = new Message();
			msg.what = PICKS_PAGE;
			
			// any wager with status 1 sends the user to the pending list
			for(WagerStatus status : stati)
			{
				if(status.getStatus() == WagerStatus.STATUS_IN_PROGRESS)
				{
					msg.what = PENDING_PAGE;
					break;
				}
			}
			
			// When there are tracked wagers and none is in progress, startAlarm(false) is called;
			// with no wagers, or with one in progress, it is not.
			if(stati.size() > 0 && msg.what == PICKS_PAGE)
				((BetBudApplication)BetBudSplash.this.getApplication()).startAlarm(false);
			
			// The flag is set before the message is queued, after getVersion has already checked
			// it on the worker, so only the first splash waits SPLASHTIME.
			if(!((BetBudApplication)BetBudSplash.this.getApplication()).haveShownSplash)
			{
				((BetBudApplication)BetBudSplash.this.getApplication()).haveShownSplash = true;
				splashHandler.sendMessageDelayed(msg, SPLASHTIME);
			}
			else
			{
				splashHandler.sendMessageDelayed(msg, ALREADY_SHOWN_SPLASH_TIME );
			}
		}
	};
	
	@Override
	protected void onPause() 
	{
		// Finishing on any pause keeps the splash out of the back stack, so Back from the next
		// screen does not return here.
		this.finish();
		
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash);
		
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(this);
		prefs.open();
		
		// Runs on every launch, before the one-time work below.
		prefs.resetPingCount();
		prefs.updateModulus(1);
		
		String clean = prefs.getGeneric("clean");
		
		// Runs only until "clean" is stored. If either try block throws, error stays true, the
		// flag is not written and the whole pass repeats on the next launch.
		if(clean == null)
		{
			BetBudPendingParlayDBAdapter parlayDB =
				new BetBudPendingParlayDBAdapter(this.getApplication().getApplicationContext());
			parlayDB.open();
			
			BetBudRiskDBAdapter dbRisk = 
				new BetBudRiskDBAdapter(this.getApplication().getApplicationContext());
			dbRisk.open();
			
			BetBudGameTrackerDBAdapter bbGameDb =
				new BetBudGameTrackerDBAdapter(this.getApplication().getApplicationContext());
			bbGameDb.open();
			
			BetBudPendingPicksDBAdapter bbPendingDb = 
				new BetBudPendingPicksDBAdapter(this);
			bbPendingDb.open();
			
			boolean error;
			
			// one-time cleanup: delete pending wagers together with their parlay legs, risks and games
			try
			{
				error = false;
				
				ArrayList<Wager> pendings = bbPendingDb.getPendingWagers();
				
				ArrayList<Long> deletedList = new ArrayList<Long>();
				
				// Collects each pending wager id plus the ids of its parlay legs, skipping legs
				// already listed; for example, pending 5 with legs 5 and 8, then pending 7, gives
				// [5, 8, 7].
				for(Wager w : pendings)
				{
					deletedList.add(w.getWagerid());
					
					ArrayList<Long> parlayLegIds = 
						parlayDB.getWagerIdsForParlayUsingWagerId(w.getWagerid());
					
					for(Long l : parlayLegIds)
						if(!deletedList.contains(l))
							deletedList.add(l);
				}
				
				for(Long l : deletedList)
					bbPendingDb.deleteWager(l);
				
				// The other tables take the whole id list in one call each, and these calls are
				// skipped when nothing was collected.
				if(deletedList.size() > 0)
				{
					parlayDB.deleteWagersInParlay(deletedList);
					dbRisk.deleteRisks(deletedList);
					bbGameDb.deleteGames(deletedList);
				}
			}
			catch(Exception ex)
			{
				error = true;
			}

			// map old sport names onto the current Sport enum values
			try
			{
				bbPendingDb.updateSport("NCAA TOURNEY", 
										Sport.COLLEGE_BASKETBALL.toString());

				bbPendingDb.updateSport("UKSOC", Sport.SOCCER.toString());
				bbPendingDb.updateSport("EUROSOC", Sport.SOCCER.toString());
				bbPendingDb.updateSport("USASOC", Sport.SOCCER.toString());
				bbPendingDb.updateSport("INTLSOC", Sport.SOCCER.toString());

			}
			catch (Exception ex)
			{
				error = true;
			}
			
			parlayDB.close();
			dbRisk.close();
			bbGameDb.close();
			bbPendingDb.close();
			
			if(!error)
				prefs.insertGeneric("clean", "done");
		}
		
		String cur = prefs.getGeneric("bankroll");
		
		// Runs only while "bankroll" is unset. A throwaway risk row keyed -99999 is inserted; "0"
		// is stored if the insert returns 1 and "1" otherwise, and the row is then deleted.
		if(cur == null)
		{
			BetBudRiskDBAdapter dbRisk = 
				new BetBudRiskDBAdapter(this.getApplication().getApplicationContext());
			dbRisk.open();
			
			Risk r = new Risk(-99999L, 100.0f, 0, 100, 100.0f);
			
			if(dbRisk.insertRiskAmount(-99999L, r) == 1L)
			{
				prefs.insertGeneric("bankroll", "0");
			}
			else
			{
				prefs.insertGeneric("bankroll", "1");
			}

			dbRisk.deleteRisk(-99999L);
			dbRisk.close();
		}
		
		prefs.close();
		
		// Returns at once; the worker does the status and version work so onCreate does not block
		// the UI thread.
		checkStatiAndVersion();
	}
	
	/**
	 * Fetch the stati of pending picks
	 * @return false if the stati could not be fetched, true otherwise
	 */
	private boolean getStati()
	{
		// Starts true; a null result or an exception inside the try reports failure.
		boolean gotOutToInternet = true;
		
		// Failure covers both a null result and any exception, and in either case stati is left as
		// a non-null list.
		try
		{
			BetBudPendingPicksDBAdapter bbPendingDb = new BetBudPendingPicksDBAdapter(this);
			bbPendingDb.open();
			
			BetBudGameTrackerDBAdapter bbGameDb = new BetBudGameTrackerDBAdapter(this);
			bbGameDb.open();
			
			BetBudRiskDBAdapter riskDb = new BetBudRiskDBAdapter(this);
			riskDb.open();
			
			BetBudWagerToEventDBAdapter wagerToEventDb = new BetBudWagerToEventDBAdapter(this);
			wagerToEventDb.open();

			stati = WagerStatusFetcher.fetchPendingStati(bbPendingDb, bbGameDb, riskDb, wagerToEventDb, WagerStatusFetcher.DOUBLE_CHECK_SHORT);
			
			if(stati == null)
			{
				stati = new ArrayList<WagerStatus>();
				
				gotOutToInternet = false;
			}
			
			bbPendingDb.close();
			bbGameDb.close();
			riskDb.close();
			wagerToEventDb.close();
		}
		catch(Exception e)
		{
			gotOutToInternet = false;
		}
		
		return gotOutToInternet;
	}
	
	/**
	 * Get the version of the program on the market and on phone
	 */
	private void getVersion()
	{
		try
		{
			// Read on the worker before sendMessage sets the flag, so versions are looked up only
			// on the first splash in the process.
			if(!((BetBudApplication)this.getApplication()).haveShownSplash)
			{
				String currentVersion = BetBudVersionSearcher.getLatestVersionNumber();
				
				String installedVersion = this.getApplicationContext()
												.getPackageManager()
												.getPackageInfo("com.norvilix.android", 0)
												.versionName;

				// Versions compare as decimal numbers, so "1.5" becomes 1.5f. A non-numeric name
				// throws and leaves current at 0.0, so no update is offered.
				installed = Float.parseFloat(installedVersion);
				current = Float.parseFloat(currentVersion);
			}
		}
		catch(Exception e)
		{
		}
	}
	/**
	 * Check stati from the database via internet
	 */
	private void checkStatiAndVersion()
	{
		// fire off non blocking thread
		Thread t = new Thread()
		{
			public void run()
			{
				// The version lookup runs only when the status fetch succeeded, but sendMessage is
				// posted either way, so the splash always moves on.
				if(getStati())
					getVersion();
				
				// hand the result back to the UI thread
				checkHandler.post(sendMessage);
			}
		};
		
		t.start();
	}
	
	private void updateLatestTweet()
	{
		if(latestTweet.length() > 0)
		{
			TextView tweet = (TextView)findViewById(R.id.latestTweet);
			tweet.setText(Html.fromHtml("<b>Latest Tweet @BetBud</b>" + latestTweet.substring(6)));
		}
	}
}
