/*
 * Shows betting statistics for the event of the team selected in the application object. onCreate
 * shows a progress indicator and starts a worker thread. The worker runs fetchInfo, which fills
 * eventData, sideChart and totalChart, then posts doUpdateUI through dataHandler. updateUI runs
 * only after that post, so it reads those three fields once the worker has finished with them. It
 * reveals the headings, shows each chart or its placeholder, fills the top-player records from the
 * "portfolios" JSON, and wires buttons to dialogs that list every player's pick.
 */
package com.norvilix.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilix.android.athletics.Team;
import com.norvilix.android.athletics.query.BetBudChartBuilder;
import com.norvilix.android.athletics.query.InfoSearcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetBudInfoActivity extends BetBudMenuWithBackActivity {

	/**
	 * The Handler is created while the activity is constructed, so runnables posted to it run on
	 * that thread, where views may be touched.
	 */
	final Handler dataHandler = new Handler();
	
	/**
	 * Raw JSON text returned by the event query; stays null if fetchInfo throws before assigning
	 * it.
	 */
	private String eventData = null;
	
	/**
	 * A null chart makes updateUI show the matching "nothing" text instead of an image; both
	 * charts are built from eventData in fetchInfo.
	 */
	private Bitmap sideChart = null;
	private Bitmap totalChart = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this line has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setContentView(R.layout.info);
	    fetchInfoAndUpdateUI();
	}
	
	private void fetchInfoAndUpdateUI(){
		setProgressBarIndeterminateVisibility(true);
		TextView loading = (TextView)(findViewById(R.id.textViewLoadingData));
		loading.setVisibility(View.VISIBLE);
		
		// The network query and chart building run off the main thread; results come back only
		// through the fields, and the post happens after fetchInfo returns, successful or not.
		Thread t = new Thread() {
	        public void run() {
	        	fetchInfo();
	        	dataHandler.post(doUpdateUI);
	        }
	    };
	    t.start();
	}
	
	final Runnable doUpdateUI = new Runnable() {
	    public void run() {
	        updateUI();
	    }
	};
	
	/**
	 * Passed to showMore only to choose the dialog title; any value other than
	 * SHOW_MORE_TYPE_TOTAL gives the SIDE title.
	 */
	private static final int SHOW_MORE_TYPE_SIDE = 0;
	private static final int SHOW_MORE_TYPE_TOTAL = 1;
	
	/**
	 * Runs on the main thread after the worker finishes; it reveals views hidden in the layout and
	 * fills them from the fields the worker set.
	 */
	private void updateUI(){
		setProgressBarIndeterminateVisibility(false);
		
		TextView loading = (TextView)(findViewById(R.id.textViewLoadingData));
		loading.setVisibility(View.GONE);
		
		TextView mainTitle = (TextView)findViewById(R.id.textViewInfoTitle);
		mainTitle.setVisibility(View.VISIBLE);
		
		TextView subTitle = (TextView)findViewById(R.id.textViewInfoSubTitle);
		subTitle.setVisibility(View.VISIBLE);
	
		TextView sideTitle = (TextView)findViewById(R.id.textViewSideTitle);
		sideTitle.setVisibility(View.VISIBLE);
		// Html.fromHtml turns the u tag into underlined text for the heading.
		sideTitle.setText(Html.fromHtml("<u>Side Bets</u>"));
		
		TextView totalTitle = (TextView)findViewById(R.id.textViewTotalTitle);
		totalTitle.setVisibility(View.VISIBLE);
		totalTitle.setText(Html.fromHtml("<u>Total Bets</u>"));
		
		TextView topSideTitle = (TextView)findViewById(R.id.textViewTopPlayersSideTitle);
		topSideTitle.setVisibility(View.VISIBLE);
		topSideTitle.setText(Html.fromHtml("<u>Top Player - Side</u>"));
		
		TextView topTotalTitle = (TextView)findViewById(R.id.textViewTopPlayersTotalTitle);
		topTotalTitle.setVisibility(View.VISIBLE);
		topTotalTitle.setText(Html.fromHtml("<u>Top Player - Total</u>"));
		
		// Each chart slot shows either the bitmap or its placeholder text, never both.
		if(sideChart != null){
			ImageView side = (ImageView)findViewById(R.id.sideChart);
			side.setVisibility(View.VISIBLE);
			side.setImageBitmap(sideChart);
		} else {
			TextView nothing = (TextView)findViewById(R.id.textViewSideNothing);
			nothing.setVisibility(View.VISIBLE);
		}
		
		if(totalChart != null){
			ImageView total = (ImageView)findViewById(R.id.totalChart);
			total.setVisibility(View.VISIBLE);
			total.setImageBitmap(totalChart);
		} else {
			TextView nothing = (TextView)findViewById(R.id.textViewTotalNothing);
			nothing.setVisibility(View.VISIBLE);
		}
		
		try {
		 
		 	final TextView topSide = (TextView)findViewById(R.id.textViewTopPlayerSide);
		 	topSide.setVisibility(View.VISIBLE);
		 	
		 	final TextView topSidePick = (TextView)findViewById(R.id.textViewTopPlayerSidePick);
		 	
		 	final TextView topSideNoKey = (TextView)findViewById(R.id.textViewSideNoUnlockKey);
		 	
		 	final TextView topTotal = (TextView)findViewById(R.id.textViewTopPlayerTotal);
		 	topTotal.setVisibility(View.VISIBLE);
			 	
		 	final TextView topTotalPick = (TextView)findViewById(R.id.textViewTopPlayerTotalPick);
		 	
		 	Button betCounting = (Button)findViewById(R.id.ButtonBetsCounted);
		 	betCounting.setVisibility(View.VISIBLE);
		 	betCounting.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					showBetCountingDialog();
				}
			});
		 	
		 	Button privacy = (Button)findViewById(R.id.ButtonPrivacyPolicy);
		 	privacy.setVisibility(View.VISIBLE);
		 	privacy.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					showPrivacyDialog();
				}
			});
		 	
		 	TextView caveat = (TextView)findViewById(R.id.textViewInfoCaveats);
		 	caveat.setVisibility(View.VISIBLE);
		 	caveat.setText(Html.fromHtml("The above information is for entertainment purposes only.  BetBud accepts no responsibility for anything you decide to do with this information."));
		 	
		 	// Defaults are written first, so they stay on screen when "portfolios", "side" or
		 	// "total" is absent, or when a JSONException ends parsing partway.
		 	topSide.setText("Sorry, no top players with side bets for this event yet.");
	    	topTotal.setText("Sorry, no top players with total bets for this event yet.");
		 	
		 	if(eventData == null){
		 		finish(); // we shouldn't be here without eventData...
		 	} else {
		 		// Expected shape: "portfolios" holding "event" with "home" and "away", optional
		 		// "side" and "total" objects each with wins, losses, pushes and pick, and optional
		 		// "sideList" and "totalList" arrays. A missing required key makes getJSONObject,
		 		// getString or getInt throw, which skips everything after it.
		 		JSONObject ob = new JSONObject(eventData);
			 	if(ob.has("portfolios")){
			 		JSONObject portfolios = (ob.getJSONObject("portfolios"));
			 		
			 		JSONObject eventOb = portfolios.getJSONObject("event");
			 		String home = eventOb.getString("home");
			 		String away = eventOb.getString("away");
			 		
			 		if(portfolios.has("side")){
			 			JSONObject side = (portfolios.getJSONObject("side"));
			 			
			 			JSONArray sideList = null;
			 			if(portfolios.has("sideList")){
			 				sideList = portfolios.getJSONArray("sideList");
			 			}
			 			
			 			// An effectively final copy is needed because the click listener below
			 			// captures it.
			 			final JSONArray sideListF = sideList;
			 			
			 			int w = side.getInt("wins");
			 			int l = side.getInt("losses");
			 			int p = side.getInt("pushes");
			 			// Example: wins 5, losses 3, pushes 1, away "A", home "H" gives: User "x"
			 			// is 5-3-1 on side bets involving A and/or H.
			 			topSide.setText("User \"x\" is "+w+"-"+l+"-"+p+" on side bets involving "+away+" and/or "+home+".");
			 			topSidePick.setVisibility(View.VISIBLE);
			 			// The side pick and the show-more button are shown only when
			 			// checkIfAllowed returns true; otherwise the pick is masked and a link
			 			// message is shown.
			 			if(((BetBudApplication)getApplication()).checkIfAllowed()){
			 				topSidePick.setText("User x's pick: "+side.getString("pick"));
			 				// The button appears only when the list holds at least two entries; a
			 				// null or one-entry list leaves it hidden.
			 				if(sideListF != null && sideListF.length() > 1){
			 					Button showMoreSides = (Button)(findViewById(R.id.ButtonAllSides));
			 					showMoreSides.setVisibility(View.VISIBLE);
			 					showMoreSides.setOnClickListener(new View.OnClickListener(){
									public void onClick(View v) {
										showMore(sideListF, SHOW_MORE_TYPE_SIDE);
									}
								});
			 				}
			 			} else{
			 				topSidePick.setText("User x's pick: --Hidden--");
			 				topSideNoKey.setVisibility(View.VISIBLE);
			 				// LinkMovementMethod makes the anchor in the HTML text below
			 				// clickable.
			 				topSideNoKey.setMovementMethod(LinkMovementMethod.getInstance());
			 				topSideNoKey.setText(Html.fromHtml("You need the BetBud Unlock Key app to see all Top Player side bets, it can be found <a href='market://details?id=com.norvilix.android.betbudkey'>here</a>."));
			 			}
			 		} else {
			 			topSide.setText("Sorry, no top players with side bets for this event yet.");
			 		}
			 		
			 		if(portfolios.has("total")){
			 			JSONObject total = (portfolios.getJSONObject("total"));
			 			
			 			JSONArray totalList = null;
			 			if(portfolios.has("totalList")){
			 				totalList = portfolios.getJSONArray("totalList");
			 			}
			 			
			 			final JSONArray totalListF = totalList;
			 			
			 			int w = total.getInt("wins");
			 			int l = total.getInt("losses");
			 			int p = total.getInt("pushes");
			 			topTotal.setText("User \"y\" is "+w+"-"+l+"-"+p+" on total bets involving "+away+" and/or "+home+".");
			 			topTotalPick.setVisibility(View.VISIBLE);
			 			// Unlike the side section, the total pick and its show-more button do not
			 			// depend on checkIfAllowed.
			 			topTotalPick.setText("User y's pick: "+total.getString("pick"));
			 			if(totalListF != null && totalListF.length() > 1){
			 				Button showMoreTotals = (Button)(findViewById(R.id.ButtonAllTotals));
		 					showMoreTotals.setVisibility(View.VISIBLE);
		 					showMoreTotals.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v) {
									showMore(totalListF, SHOW_MORE_TYPE_TOTAL);
								}
							});
			 			}
			 		} else {
			 			topTotal.setText("Sorry, no top players with total bets for this event yet.");
			 		}
			 	}
		 	}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Builds one HTML line per list entry, numbered from i+1. An entry that fails to parse is
	 * skipped, but its number is still used up; if index 1 fails, the lines read 1. and 3.
	 */
	private void showMore(JSONArray list, int type){
		String title = "Top Player Picks (SIDE)";
		if(type == SHOW_MORE_TYPE_TOTAL){
			title = "Top Player Picks (TOTAL)";
		}
		String listing = "<u>rank. win-loss-push >> pick</u><br>";
		for(int i = 0; i < list.length(); i++){
			try {
				JSONObject player = list.getJSONObject(i);
				int w = player.getInt("wins");
	 			int l = player.getInt("losses");
	 			int p = player.getInt("pushes");
	 			String pick = player.getString("pick");
	 			// Example: index 0 with wins 7, losses 2, pushes 0 and pick "Team" appends "1.
	 			// 7-2-0 >> Team<br>".
	 			listing += ((i+1)+". "+w+"-"+l+"-"+p+" >> "+pick)+"<br>";
			} catch (Exception e){
				
			}
		}
		
		AlertDialog alert = new AlertDialog.Builder(this).create();  
		alert.setTitle(title);
		alert.setIcon(R.drawable.bet_bud_icon_32x32);
		alert.setMessage(Html.fromHtml(listing));
		// The empty listener leaves the dialog's own behaviour in place, so pressing OK just
		// dismisses it.
		alert.setButton2("OK",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}});  
		alert.show();
	}
	
	/**
	 * Static help text; it reads no state, so it can open any time after updateUI wires the
	 * button.
	 */
	private void showBetCountingDialog(){
		AlertDialog alert = new AlertDialog.Builder(this).create();  
		alert.setTitle("How bets are counted");
		alert.setIcon(R.drawable.bet_bud_icon_32x32);
		alert.setMessage(Html.fromHtml("Top Player bets are counted only if:<br>"+
										"-Their spread is within 1.5 points of the actual spread when the wager was placed, "+
										"if you place it before BetBud has a spread guess, it won't be counted.<br>"+
										"-Has a bet span of the full game.<br>"+
										"-Was placed before the game started.<br>"+
										"Note that the Top Player displayed could change if a better player comes along and places a pick on this game after you view this."+
										"<br>"+
										"BetBud has only been tracking global wins/losses since early July 2011; records will be reflected as such.  "+
										"Records will not carry across sport seasons (everyone will be 0-0-0 for the start of any sport season).<br>"+
										"If you are mad because you think BetBud is giving away your picks, come on, let's all work together as a team, today you might think that's your pick showing, "+
										"but tomorrow some other user could give you a gem."));
		alert.setButton2("OK",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}});  
		alert.show();
	}
	
	/**
	 * Static text dialog opened from the privacy button that updateUI wires.
	 */
	private void showPrivacyDialog(){
		AlertDialog alert = new AlertDialog.Builder(this).create();  
		alert.setTitle("Your privacy is safe");
		alert.setIcon(R.drawable.bet_bud_icon_32x32);
		alert.setMessage(Html.fromHtml("BetBud respects your privacy. All users are fully anonymized and are untraceable back to their handsets.<br>"+
										"This is how we do it:<br>"+
										"The first time you track a bet, BetBud creates a random number for you and saves it on your phone."+
										"  Every subsequent time you track a bet, that bet is assigned that number BetBud gave you the first time.<br>"+
										"There's no way of knowing which random number belongs to which google id or phone number, however, since you always use that same random number you were given "+
										"(think of it as your BetBud id), BetBud can track your record."+
										"  If you uninstall BetBud and reinstall, you would get a new random number.<br>"+
										"Don't trust us? - check the permissions on the BetBud app on the Market, all we ask for is internet access...other apps will ask for your call info or account info "+
										"- typically to track you.<br>"));
		alert.setButton2("OK",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}});  
		alert.show();
	}
	
	/**
	 * Runs on the worker thread. Steps run in order inside one try, so an exception keeps the
	 * fields already set and leaves the rest null. For example, if the query succeeds but the side
	 * chart throws, eventData is filled while both charts stay null.
	 */
	private void fetchInfo(){
		try {
			// selectedTeam is read from the shared application object; it must be set before this
			// activity starts.
			Team team = ((BetBudApplication)getApplication()).selectedTeam;
			
			InfoSearcher is = new InfoSearcher(team.getDbEventId());
			
			eventData = is.getEventInfo();
			
			// 0 = side bets chart, 1 = total bets chart
			sideChart = BetBudChartBuilder.buildBetPieChart(eventData, BetBudChartBuilder.TYPE_SIDE);
			// Both charts are built from the same JSON text; only the type constant differs.
			totalChart = BetBudChartBuilder.buildBetPieChart(eventData, BetBudChartBuilder.TYPE_TOTAL);
			
		} catch (Exception e) {
			
		}
	}
}
