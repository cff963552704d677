/*
 * Runs the pick sheet screen. Selecting a sport in the spinner starts a background fetch of that
 * sport's teams and events. Each fetch task stores its results in the shared teams and events
 * fields, or null on failure, then posts doUpdateUI to the main-thread handler, which restores the
 * remembered bet-type radio and rebuilds the list adapters. Side, over/under and info modes show a
 * flat list whose taps open another activity. Parlay and teaser modes show an expandable list
 * whose checkbox clicks add or remove Wager objects in the application-wide parlay list, and these
 * modes require checkIfAllowed or a trial before they can be entered.
 */
package com.norvilix.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilix.android.athletics.AthleticEvent;
import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.Team;
import com.norvilix.android.athletics.Wager;
import com.norvilix.android.athletics.keys.AthleticEventKey;
import com.norvilix.android.athletics.query.EventSearcher;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudPrefsDBAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps the fetched data, the remembered bet type and the parlay gate state for one pick sheet
 * screen; most UI state also lives in BetBudApplication fields so other activities can read it.
 */
public class PickSheet extends BetBudListActivity {
	
	/**
	 * Values for lastCheck; they decide which count preference the purchase dialog reads and which
	 * radio button clickedUseTrial re-checks.
	 */
	private static final int CHECKED_PARLAY = 0;
	private static final int CHECKED_TEASER = 1;
	
    /**
     * Both lists are replaced wholesale by the fetch tasks and can become null after a failed
     * fetch, so readers check for null before use.
     */
    private ArrayList<Team> teams = new ArrayList<Team>();
    private ArrayList<AthleticEvent> events = new ArrayList<AthleticEvent>();
    /**
     * Created during activity construction on the main thread, so runnables posted to it from the
     * background fetch tasks run on the UI thread.
     */
    final Handler changeHandler = new Handler();
    /**
     * Set by clickedUseTrial just before it re-checks the parlay or teaser radio, so
     * PickChangeListener lets exactly that one switch through without a key; the listener then
     * clears it, and onStart clears it as well.
     */
    private boolean usingTrial = false;
    /**
     * True while a fetch task is working; updateUI only hides the progress indicator and only
     * shows the "no games" toast when this is false.
     */
    private boolean runningQuery = false;
    /**
     * Time of the last fetch start, stamped in fetchTeamsAndUpdateUI and compared in onRestart.
     */
    private Calendar refreshAge = Calendar.getInstance();
    /**
     * 720000 ms is 12 minutes; onRestart refetches only when the last fetch is older than this.
     */
    private long ageInMillisToRefresh = 720000;
    private int lastCheck = 0;
    
    /**
     * Each message is sent with a 1700 ms delay at the end of every updateUI, so both notice
     * methods run many times; each one keeps its own stored preference flags so a notice is not
     * repeated.
     */
    private Handler virginMessageHandler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
    		showFirstTimeUserMessage();
    		showNewScoreServiceMessage();
			super.handleMessage(msg);
		}
	};  
	
	/**
	 * sendMessage queues the purchase dialog instead of building it inside the radio group
	 * callback, so it appears after PickChangeListener and resetRadioButton have finished.
	 */
	private Handler keyPurchaseMessageHandler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
    		buildBuyBetBudKeyDialog();
			super.handleMessage(msg);
		}
	};
      
    /**
     * On return to the screen, data older than ageInMillisToRefresh is dropped and refetched. For
     * example, after 15 minutes away the age is 900000 ms, which exceeds 720000 ms, so a refetch
     * runs. Any exception in this path is ignored.
     */
    @Override
	protected void onRestart() {
		super.onRestart();
	    try {
		    Calendar now = Calendar.getInstance();
			long lastRefreshAgeInMillis = now.getTimeInMillis() - refreshAge.getTimeInMillis();
			if (lastRefreshAgeInMillis > ageInMillisToRefresh) {
				// New lists, since a failed fetch left both null.
				teams = new ArrayList<Team>();
				events = new ArrayList<AthleticEvent>();
				// Rebuilding with the empty lists first keeps adapters from pointing at the old
				// lists while the new fetch runs.
				updateAdapter();
				fetchTeamsAndUpdateUI();
			}
	    } catch(Exception e){}
	}

	/**
	 * When the remembered mode is parlay (2) or teaser (3) and data is loaded, this refreshes the
	 * "N Team" label and the lists so they reflect the current shared parlay list when the screen
	 * becomes visible again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// A trial granted before the screen was left does not carry over to the next radio change.
		usingTrial = false;
		if ((((BetBudApplication)this.getApplication()).lastBetTypeRadioButtonIndex == 2 || 
				((BetBudApplication)this.getApplication()).lastBetTypeRadioButtonIndex == 3) && teams != null && teams.size()>0) {
			setParlayDetailsText();
			updateUI();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
        setContentView(R.layout.pick_sheet);
        
        //reset parlay stuff
        SharedPreferences checkPersist = getSharedPreferences("ParlayChecks", Context.MODE_PRIVATE);
        // Clearing the "ParlayChecks" preferences together with the application's parlay list
        // starts each new pick sheet with an empty parlay.
        SharedPreferences.Editor editor = checkPersist.edit();
        editor.clear();
        editor.commit();
        ((BetBudApplication) this.getApplication()).wagersForParlayEntryForm.clear();
        // Green text marks the parlay/teaser count label, matching the color used for the selected
        // radio button.
        TextView parlayDetails = (TextView) findViewById(R.id.parlayTeamText);
        parlayDetails.setTextColor(Color.GREEN);
        
        Button buttonView = (Button)findViewById(R.id.ButtonParlayView);
        buttonView.setOnClickListener(new ParlayViewClicked());
        
        Button buttonContinue = (Button)findViewById(R.id.ButtonParlayContinue);
        buttonContinue.setOnClickListener(new ParlayContinueClicked());
        
        CheckBox showComplete = (CheckBox) findViewById(R.id.checkBoxShowCompleted);
        showComplete.setOnCheckedChangeListener(new showCompletedCheckChangedListener());
       
        Spinner spinner = (Spinner) findViewById(R.id.sport);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.sports, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        
        ListView lv = getListView();
        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener(new TeamClickedListener());       
       
		RadioGroup pickType = (RadioGroup) this.findViewById(R.id.radiogroup_pick_mode);
        pickType.setOnCheckedChangeListener(new PickChangeListener());
        // The initially checked radio button is colored green here because PickChangeListener only
        // recolors on a change.
        int checkedId = pickType.getCheckedRadioButtonId();
        RadioButton checkedButton = (RadioButton) this.findViewById(checkedId);
        checkedButton.setTextColor(Color.GREEN);

        // The sport is chosen before the listener is attached; the fetch itself is started by
        // SportChangedListener, which calls fetchTeamsAndUpdateUI.
        setSpinnerSport();
        spinner.setOnItemSelectedListener(new SportChangedListener());
    }
	
	/**
	 * Selects the spinner position of the sport of the last saved wager, using the inverse of
	 * getSportFromSpinner's mapping (NFL 0 through AFL 9). With no saved wager, a date-based
	 * default is used, and a sport outside these ten leaves the selection unchanged.
	 */
	private void setSpinnerSport() {
		Spinner spinner = (Spinner) findViewById(R.id.sport);
		BetBudPendingPicksDBAdapter db = new BetBudPendingPicksDBAdapter(PickSheet.this);
		db.open();
		Sport s = db.getLastWagersSport();
		db.close();
		
		if (s == null) {
			spinner.setSelection(getDefaultSportBasedOnDate());
		} else if (s == Sport.NFL) {
			spinner.setSelection(0);
		} else if (s == Sport.COLLEGE_FOOTBALL) {
			spinner.setSelection(1);
		} else if (s == Sport.COLLEGE_BASKETBALL) {
			spinner.setSelection(2);
		} else if (s == Sport.NBA) {
			spinner.setSelection(3);
		} else if (s == Sport.NHL) {
			spinner.setSelection(4);
		} else if (s == Sport.MLB) {
			spinner.setSelection(5);
		} else if (s == Sport.SOCCER) {
			spinner.setSelection(6);
		} else if (s == Sport.WNBA) {
			spinner.setSelection(7);
		} else if (s == Sport.CFL) {
			spinner.setSelection(8);
		} else if (s == Sport.AFL) {
			spinner.setSelection(9);
		}
	}
	
	/**
	 * Picks a spinner position from the current month (Calendar months run 0–11). For example,
	 * March (2) gives 2, May (4) gives 3, June (5) gives 5, and January or any month from
	 * September (8) to December (11) falls through to 0.
	 */
	private int getDefaultSportBasedOnDate() {
		int i = 0;
		Calendar date = Calendar.getInstance();
		int month = date.get(Calendar.MONTH);
		//jan-dec 0-11
		if (month == 0) {
			i = 0;
		} else if (month <= 2) {
			i = 2;
		} else if (month <=4) {
			i = 3;
		} else if (month <=7) {
			i = 5;
		} 
		return i;
	}
	
	/**
	 * Shows the progress indicator, stamps refreshAge, and hides the checkbox and both lists until
	 * updateAdapter shows them again. The checkbox state chooses whether completed games are
	 * requested, and its text is reworded to describe what the next toggle will do.
	 */
	private void fetchTeamsAndUpdateUI() {
		setProgressBarIndeterminateVisibility(true);
	    refreshAge = Calendar.getInstance();
	    CheckBox showComplete = (CheckBox) findViewById(R.id.checkBoxShowCompleted);
        showComplete.setVisibility(View.GONE);
        
        ListView lv = this.getListView();
        lv.setVisibility(View.GONE);
        
        ExpandableListView exList = (ExpandableListView) findViewById(R.id.expandList);
		exList.setVisibility(View.GONE);
        
    	if (!showComplete.isChecked()) {
    		showComplete.setText("Check to also show completed games (last 36hrs)");
    		new GetTeamsAsyncTask().execute();
    	} else {
    		showComplete.setText("Uncheck to remove completed games (last 36hrs)");
    		new GetTeamsAndCompleteAsyncTask().execute();
    	}
	}
	
	/**
	 * Maps the spinner position to a Sport with the same order used by setSpinnerSport; a position
	 * outside 0–9 yields null, which is passed as is to EventSearcher.
	 */
	private Sport getSportFromSpinner() {
		Spinner spinner = (Spinner) findViewById(R.id.sport);
		int position = spinner.getSelectedItemPosition();
		Sport s = null;
		if (position == 0) {
        	s = Sport.NFL;
        } else if (position == 1) {
        	s = Sport.COLLEGE_FOOTBALL;
        } else if (position == 2) {
        	s = Sport.COLLEGE_BASKETBALL;
        } else if (position == 3) {
        	s = Sport.NBA;
        } else if (position == 4) {
        	s = Sport.NHL;
        } else if (position == 5) {
        	s = Sport.MLB;
        } else if (position == 6) {
        	s = Sport.SOCCER;
        } else if (position == 7) {
        	s = Sport.WNBA;
        } else if (position == 8) {
        	s = Sport.CFL;
        } else if (position == 9) {
        	s = Sport.AFL;
        }
		return s;
	}
	
	/**
	 * Fetches events and teams including completed games on a worker thread. Index 0 of the result
	 * holds the events and index 1 holds the teams.
	 */
	public class GetTeamsAndCompleteAsyncTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... arg0) {
	    	setRunningQuery(true);
	    	Sport s = getSportFromSpinner();

			try {
		    	// The boolean passed to requestTeams is the only difference from
		    	// GetTeamsAsyncTask.
		    	ArrayList[] games = new EventSearcher(s).requestTeams(true);
				PickSheet.this.setEvents(games[0]);
				PickSheet.this.setTeams(games[1]);
			} catch (Exception e) {
				// Any failure nulls both lists; updateUI treats a null team list as a fetch error
				// and shows empty adapters.
				PickSheet.this.setEvents(null);
				PickSheet.this.setTeams(null);
			}	
			setRunningQuery(false);
			// runningQuery is cleared before the post so updateUI, running on the main thread,
			// sees the fetch as finished.
			changeHandler.post(doUpdateUI);
			return null;
		}
	}
	
	/**
	 * Same flow as GetTeamsAndCompleteAsyncTask, but it passes false so completed games are left
	 * out.
	 */
	public class GetTeamsAsyncTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... arg0) {
	    	setRunningQuery(true);
	    	Sport s = getSportFromSpinner();
	    	
			try {
		    	ArrayList[] games = new EventSearcher(s).requestTeams(false);
				PickSheet.this.setEvents(games[0]);
				PickSheet.this.setTeams(games[1]);
			} catch (Exception e) {
				PickSheet.this.setEvents(null);
				PickSheet.this.setTeams(null);
			}	
			setRunningQuery(false);
			changeHandler.post(doUpdateUI);
			return null;
		}
	}
	
	public void setRunningQuery(boolean running) {
		runningQuery = running;
	}	
	
	public void setEvents(ArrayList<AthleticEvent> events) {
		this.events = events;
	}
	
	public void setTeams(ArrayList<Team> teams) {
		this.teams = teams;
	}
	
	/**
	 * Runnable posted by the fetch tasks so updateUI runs on the main thread.
	 */
	final Runnable doUpdateUI = new Runnable() {
        public void run() {
            updateUI();
        }
    };

	/**
	 * Re-checks the radio button saved in lastBetTypeRadioButtonIndex; if that changes the checked
	 * button, PickChangeListener fires and may rebuild the adapters itself. Afterward, a null team
	 * list produces an error toast and empty adapters, and otherwise updateAdapter runs. Every
	 * call also queues the delayed first-run notice message.
	 */
	public void updateUI(){
		if (!runningQuery) {
			setProgressBarIndeterminateVisibility(false);
		}
		Spinner spinner = (Spinner) findViewById(R.id.sport);
		String text = spinner.getSelectedItem().toString();
		RadioButton sideButton = (RadioButton) this.findViewById(R.id.radio_pick_normal);
		RadioButton overUnderButton = (RadioButton) this.findViewById(R.id.radio_pick_overUnder);
		RadioButton infoButton = (RadioButton) this.findViewById(R.id.radio_pick_info);
		// Index meaning used across this class: 0 side, 1 over/under, 2 parlay, 3 teaser, 4 info.
		// Parlay and teaser are only restored while checkIfAllowed passes.
		if (((BetBudApplication)this.getApplication()).lastBetTypeRadioButtonIndex == 0) {
			sideButton.setChecked(true);
		} else if (((BetBudApplication)this.getApplication()).lastBetTypeRadioButtonIndex == 1) {
			overUnderButton.setChecked(true);
		} else if (((BetBudApplication)this.getApplication()).lastBetTypeRadioButtonIndex == 2 && 
				((BetBudApplication)this.getApplication()).checkIfAllowed()) {
			RadioButton parlayButton = (RadioButton) this.findViewById(R.id.radio_pick_parlay);
			parlayButton.setChecked(true);
		} else if (((BetBudApplication)this.getApplication()).lastBetTypeRadioButtonIndex == 3 &&
				((BetBudApplication)this.getApplication()).checkIfAllowed()) {
			RadioButton teaserButton = (RadioButton) this.findViewById(R.id.radio_pick_teaser);
			teaserButton.setChecked(true);
		} else if (((BetBudApplication)this.getApplication()).lastBetTypeRadioButtonIndex == 4) {
			infoButton.setChecked(true);
		}
		
		if (teams == null) {
			Toast t = Toast.makeText(this, "Error fetching " + text + " games, likely network issues...", Toast.LENGTH_LONG);
			t.show();
			//clear both adapters
			TeamAdapter adapter = new TeamAdapter(this, R.layout.team_in_list, new ArrayList<Team>());
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
			ExpandableEventAdapter exAdapter = new ExpandableEventAdapter(this, new ArrayList<AthleticEvent>());
			ExpandableListView exList = (ExpandableListView) findViewById(R.id.expandList);
			exList.setAdapter(exAdapter);
			exAdapter.notifyDataSetChanged();
		} else {
			// An empty list while a fetch is still marked running gets no toast, because the data
			// is not final yet.
			if (teams.size() == 0 && !runningQuery) {
				Toast t = Toast.makeText(this, "No upcoming " + text + " games at this time.", Toast.LENGTH_LONG);
				t.show();
			}
			this.updateAdapter();
		}
		//show the first-run messages after a short delay
		virginMessageHandler.sendMessageDelayed(new Message(), 1700);
	}
	
	/**
	 * Chooses which list is shown and with which data according to the checked radio. Side mode
	 * shows teams in the flat list. Over/under and info modes show events in the flat list. Any
	 * other state, meaning parlay or teaser, shows events in the expandable list with checkbox
	 * callbacks.
	 */
	private void updateAdapter() {
		RadioButton sideButton = (RadioButton) this.findViewById(R.id.radio_pick_normal);
		RadioButton overUnderButton = (RadioButton) this.findViewById(R.id.radio_pick_overUnder);
		RadioButton infoButton = (RadioButton) this.findViewById(R.id.radio_pick_info);
		
		ListView lv = this.getListView();
        // All three views are made visible first, which undoes the hiding done in
        // fetchTeamsAndUpdateUI; each branch then hides the list it does not use.
        lv.setVisibility(View.VISIBLE);
        ExpandableListView exList = (ExpandableListView) findViewById(R.id.expandList);
        exList.setVisibility(View.VISIBLE);
        CheckBox showComplete = (CheckBox) findViewById(R.id.checkBoxShowCompleted);
        showComplete.setVisibility(View.VISIBLE);
		
		if (sideButton.isChecked()) {
			TeamAdapter adapter = new TeamAdapter(this, R.layout.team_in_list, teams);
			setListAdapter(adapter);
			//need new "blank" expandable list
			ExpandableEventAdapter exAdapter = new ExpandableEventAdapter(this, new ArrayList<AthleticEvent>());
	        lv.setVisibility(View.VISIBLE);
			exList.setVisibility(View.GONE);
			exList.setAdapter(exAdapter);
			exAdapter.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
		} else if (overUnderButton.isChecked() || infoButton.isChecked()) {
			// EventInfoAdapter is assigned to an EventAdapter variable, so TeamClickedListener can
			// cast either one to EventAdapter.
			EventAdapter adapter;
			if (overUnderButton.isChecked()) {
				 adapter = new EventAdapter(this, R.layout.team_in_list_parlay, events);
			} else {
				 adapter = new EventInfoAdapter(this, R.layout.team_in_list_parlay, events);
			}
			setListAdapter(adapter);
			//need new "blank" expandable list
			ExpandableEventAdapter exAdapter = new ExpandableEventAdapter(this, new ArrayList<AthleticEvent>());
	        lv.setVisibility(View.VISIBLE);
			exList.setVisibility(View.GONE);
			exList.setAdapter(exAdapter);
			exAdapter.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
		} else {
			// Parlay or teaser: the flat list gets an empty adapter and is hidden, and checkbox
			// clicks on the expandable list go to ChildCheckBoxClickedListener.
			TeamAdapter adapter = new TeamAdapter(this, R.layout.team_in_list, new ArrayList<Team>());
			setListAdapter(adapter);
			//handle in game
			ExpandableEventAdapter exAdapter = new ExpandableEventAdapter(this, events);
	        lv.setVisibility(View.GONE);
			exList.setVisibility(View.VISIBLE);
			exList.setAdapter(exAdapter);
			exAdapter.setOnChildCheckBoxClickedListener(new ChildCheckBoxClickedListener());
			adapter.notifyDataSetChanged();
			exAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Refetches data for the current sport and checkbox state; used by the show-completed
	 * checkbox.
	 */
	protected void refresh() {
		this.fetchTeamsAndUpdateUI();
	}

	/**
	 * Shows at most one notice per call, in order of priority. First it handles the score service
	 * notice, whose flag is stored even when no dialog appears, because the dialog is shown only
	 * if a wager already exists. Next it handles the bankroll notice, shown only when the
	 * "bankroll" preference is "1". Last it handles a per-version notice. Because updateUI queues
	 * this on every update, a fresh install works through the three steps on successive updates.
	 */
	private void showNewScoreServiceMessage() {
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(this);
		prefs.open();
		String bankrollMessage = prefs.getGeneric("bankrollMessage");
		//check which notice still needs to be shown
		String ssMessage = prefs.getGeneric("scoreServiceMessage");
		
		if (ssMessage == null) {
			prefs.insertGeneric("scoreServiceMessage", "done");
			BetBudPendingPicksDBAdapter picksDb = new BetBudPendingPicksDBAdapter(
					PickSheet.this);
			picksDb.open();
			if (picksDb.getLastWagerId() > -1) {
				try {
					AlertDialog alert = new AlertDialog.Builder(this).create();
					alert.setTitle("New Score Service!");
					alert.setIcon(R.drawable.bet_bud_icon_32x32);
					alert.setMessage(Html
									.fromHtml("Folks, BetBud now uses a new and improved score service.<br>What this means?<br>-Games will be available earlier.<br>-There is more Soccer, and it will have a clock now.<br>-No missing games EVER.<br>-The start times will be displayed in your phone's local time.<br>NOTE: due to this change, any PENDING picks which have not completed have been deleted (sorry, had to do it), you will also notice the NCAA Tourney is no longer separate from NCAA Basketball in your stats, same goes for the different soccer leagues."));
					alert.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							});
					alert.show();
				} catch (Exception e) {
				}	
			}
			picksDb.close();
		} else if (bankrollMessage == null) {
			// The flag is stored before the dialog is built, so a failed dialog is not retried.
			prefs.insertGeneric("bankrollMessage", "done");
			if (prefs.getGeneric("bankroll").equals("1")) {
				try {
					AlertDialog alert = new AlertDialog.Builder(this).create();
					alert.setTitle("READ THIS!");
					alert.setMessage(Html
									.fromHtml("In order to generate more revenue for the new and improved score service, all <b><u>NEW</b></u> customers will need to buy the BetBud Unlock Key to track risk amounts $$.<br>Existing users (that's you) don't need to worry about this, but I'm telling you because if you uninstall BetBud, and then re-install it, you will look like a new user and need the BetBud Unlock Key to track risk amounts.<br>You will still need the Unlock Key for parlays and in-game bets.<br>Those that already purchased the key, thank you for your support.<br>Those that haven't, please consider doing so, $2.99 can go a long way at keeping BetBud going."));
					alert.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							});
					alert.show();
				} catch (Exception e) {
				}
			}	
		} else {
			try {
				// The installed versionName is itself used as the preference key, so the version
				// notice appears once for each distinct version name.
				String installedVersion = getApplicationContext()
						.getPackageManager().getPackageInfo("com.norvilix.android",
								0).versionName;

				String version = prefs.getGeneric(installedVersion);
				if (version == null) {
					prefs.insertGeneric(installedVersion, "shown");

					AlertDialog alert = new AlertDialog.Builder(this).create();
					alert.setIcon(R.drawable.bet_bud_icon_32x32);
					alert.setTitle("What's New in Version "
							+ installedVersion + ":");
					alert.setMessage(Html
							.fromHtml("Some bug fixes due to Android software updates."));
					alert.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							});
					alert.show();
				}
			} catch (Exception e) {
			}
		}
		prefs.close();
	}
	
	
	/**
	 * On the first call only, because the "virgin" key is written whether or not a dialog appears,
	 * shows a welcome dialog if no wager exists yet (getLastWagerId returns -1).
	 */
	private void showFirstTimeUserMessage() {
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(this);
		prefs.open();
		String virgin = prefs.getGeneric("virgin");

		if (virgin == null) {
			BetBudPendingPicksDBAdapter picksDb = new BetBudPendingPicksDBAdapter(
					PickSheet.this);
			picksDb.open();
			if (picksDb.getLastWagerId() == -1) {
				try {
					AlertDialog alert = new AlertDialog.Builder(this).create();
					alert.setIcon(R.drawable.bet_bud_icon_32x32);
					alert.setTitle("Welcome to BetBud");
					alert.setMessage(Html
							.fromHtml("Pretty simple concept: select the teams you placed a bet on, enter your spreads and let BetBud do the rest.<br>No more score watching, let the in-game alerts do the work for you.<br>No more paper mess, let BetBud manage your bankroll.<br>Use the \"menu\" button to navigate BetBud.<br>Update when you see an update - or you will miss fun new stuff."));
					alert.setButton("I'm ready!",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							});
					alert.show();
				} catch (Exception e) {
				}
			}
			prefs.insertGeneric("virgin", "cherry pop");
			picksDb.close();
		}
		prefs.close();
	}

	/**
	 * Restores a non-parlay selection after parlay or teaser is refused. A remembered index of 0,
	 * 1 or 4 re-checks that button; any other index, including 2 or 3, falls back to side and sets
	 * the index to 0. Because this runs inside PickChangeListener, the setChecked call re-enters
	 * that listener with the restored id.
	 */
	private void resetRadioButton() {
		RadioButton sideButton = (RadioButton) this.findViewById(R.id.radio_pick_normal);
		RadioButton overUnderButton = (RadioButton) this.findViewById(R.id.radio_pick_overUnder);
		RadioButton infoButton = (RadioButton) this.findViewById(R.id.radio_pick_info);
		if (((BetBudApplication)this.getApplication()).lastBetTypeRadioButtonIndex == 0) {
			sideButton.setChecked(true);
		} else if (((BetBudApplication)this.getApplication()).lastBetTypeRadioButtonIndex == 1) {
			overUnderButton.setChecked(true);
		} else if (((BetBudApplication)this.getApplication()).lastBetTypeRadioButtonIndex == 4) {
			infoButton.setChecked(true);
		} else {
			sideButton.setChecked(true);
			((BetBudApplication)this.getApplication()).lastBetTypeRadioButtonIndex = 0;
		}
	}

	/**
	 * Builds the purchase dialog for the mode recorded in lastCheck. The stored parlayCount or
	 * teaserCount is read, with a missing value treated as 0, and trials are offered while that
	 * count is below 3. For example, a count of 1 reports 2 trials left, a count of 2 reports the
	 * final trial, and a count of 3 or more adds no "Use Trial" button. This method does not
	 * change the count.
	 */
	private void buildBuyBetBudKeyDialog() {
		Spanned messageText = Html.fromHtml("In order to enter <u>Parlays or Teasers</u> you will need to purchase the " +
			"\"BetBud Unlock Key\" app from the Android Market.<br>Once you install the \"BetBud Unlock Key\" " +
			"app, open BetBud as usual, it will see you have the Key installed and allow you to enter Parlays or Teasers " +
			"(this also unlocks other functions).<br><i>Even if you don't do any of the functions it unlocks, consider it " +
			"buying BetBud a beer for all the good work he's done for you...</i><br>Go to the Market to get more details (even if you don't want to buy it yet).<br>");
		SpannableStringBuilder ssb = new SpannableStringBuilder(messageText);
		BetBudPrefsDBAdapter prefsDb = new BetBudPrefsDBAdapter(this);
		prefsDb.open();
		int pCount = 0;
		String type = "Parlay";
		String pCountString;
		if (lastCheck == CHECKED_TEASER) {
			type = "Teaser";
			pCountString = prefsDb.getGeneric("teaserCount");			
		} else {
			pCountString = prefsDb.getGeneric("parlayCount");
		}
		if (pCountString != null) {
			pCount = Integer.parseInt(pCountString);
		}
		prefsDb.close();
		boolean haveTrialsLeft = false;
		if (pCount < 3) {
			haveTrialsLeft = true;
			if ((3-pCount) == 1) {
				ssb = ssb.append("You have one final trial " + type +" left...you know the " + type + "s are awesome, go buy the thing!");
			} else {
				ssb = ssb.append("You have " + (3-pCount) +" trial " + type +"s left, click the \"Use Trial\" button to use one (it won't get used until you SAVE the " + type + ").");
			}
		} else {
			ssb = ssb.append("You have no trial " + type + "s left.");
		}
		
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("Unlock Key Required");
		alert.setIcon(R.drawable.bet_bud_icon_32x32);
		alert.setMessage(ssb);
		alert.setButton("Go To Market", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://details?id=com.norvilix.android.betbudkey");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
		alert.setButton2("Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		if (haveTrialsLeft) {
			alert.setButton3("Use Trial", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					clickedUseTrial();
				}
			});
		}

		alert.show();	
	}	
	
	/**
	 * usingTrial must be set before setChecked, because setChecked triggers PickChangeListener
	 * synchronously and that listener reads the flag to skip the key check.
	 */
	private void clickedUseTrial() {
		usingTrial = true;
		if (lastCheck == CHECKED_PARLAY) {
			RadioButton parlayRadio = (RadioButton) this.findViewById(R.id.radio_pick_parlay);
			parlayRadio.setChecked(true);
		} else {
			RadioButton teaserRadio= (RadioButton) this.findViewById(R.id.radio_pick_teaser);
			teaserRadio.setChecked(true);
		}
	}
	
	/**
	 * Shows the summary dialog of the wagers currently in the parlay list.
	 */
	public class ParlayViewClicked implements View.OnClickListener {
		public void onClick(View view) {
			viewParlayClicked(view.getContext());
		}
    }

	/**
	 * Continues to the parlay entry form only when at least two wagers are selected; otherwise it
	 * shows the summary dialog, whose title and text explain what is missing.
	 */
	public class ParlayContinueClicked implements View.OnClickListener {
		public void onClick(View view) {
			if (((BetBudApplication) PickSheet.this.getApplication()).wagersForParlayEntryForm.size() > 1) {
				((BetBudApplication) PickSheet.this.getApplication()).parlayWagerToEdit = null;
				// Index 2 means parlay, so isTeaser is false; any other index is treated as a
				// teaser.
				if (((BetBudApplication)PickSheet.this.getApplication()).lastBetTypeRadioButtonIndex == 2) {
					((BetBudApplication) PickSheet.this.getApplication()).isTeaser = false;
				} else {
					((BetBudApplication) PickSheet.this.getApplication()).isTeaser = true;
				}
				Intent myIntent = new Intent();
				myIntent.setClassName("com.norvilix.android", "com.norvilix.android.ParlayWagerEntryForm");
				PickSheet.this.startActivity(myIntent);
			} else {
				viewParlayClicked(view.getContext());
			}
		}
    }
	
	/**
	 * OK handler of the in-game dialog. It converts the chosen span description into start and end
	 * periods through the sport's AthleticEventKey, then always adds the wager with checked set to
	 * true.
	 */
	protected class parlayInGameDialogInterfaceOnClick implements DialogInterface.OnClickListener {
		
		Spinner bet;
		Spinner span;
		AthleticEvent event;
		Spinner totalFor;
		
		public parlayInGameDialogInterfaceOnClick(AthleticEvent event, Spinner bet, Spinner span, Spinner totalFor) {
			this.bet = bet;
			this.span = span;
			this.event = event;
			this.totalFor = totalFor;
		}
			
		public void onClick(DialogInterface dialog, int which) {
			String teamOrOverUnder = bet.getSelectedItem().toString();
			String span = this.span.getSelectedItem().toString();
			AthleticEventKey key = AthleticEventKey.createInstance(event.getSport());
			String[] startEnd = key.getStartAndEndFromDescription(span);
			String totalTeam = null;
			// The total-for spinner only matters when it has an adapter with items and is visible;
			// the side dialog never sets its adapter, so its count is 0 and totalTeam stays null.
			// Position 0 is "Both Teams Combined", which also leaves totalTeam null.
			if (totalFor.getCount() > 0 && totalFor.getVisibility() == View.VISIBLE) {
				int totalPos = totalFor.getSelectedItemPosition();
				if (totalPos > 0) {
					totalTeam = totalFor.getSelectedItem().toString();
				}
			}
			updateWagers(event, teamOrOverUnder, true, startEnd[0], startEnd[1], totalTeam);
		}
	}
	
	/**
	 * Builds a Wager for the given event and type, then adds it to or removes it from the shared
	 * parlay list and refreshes the count label.
	 */
	private void updateWagers(AthleticEvent event, String type, boolean checked, String startPeriod, String endPeriod, String totalFor) {
		Wager wager;
		// Totals, draws and in-game types keep their type string as the bet type and use 0.00 as
		// the number; any other type is treated as a team name.
		if (type.equals("Over") || type.equals("Under")) {
			wager = new Wager(event.getAwayTeam().getName(), event.getHomeTeam().getName(), event.getSport().toString(), type, 0.00f, false);
		} else if (type.equals("Draw")) {
			wager = new Wager(event.getAwayTeam().getName(), event.getHomeTeam().getName(), event.getSport().toString(), "Draw", 0.00f, false);
		} else if (type.startsWith("In-game")) {
			wager = new Wager(event.getAwayTeam().getName(), event.getHomeTeam().getName(), event.getSport().toString(), type, 0.00f, false);
		} else {
			// A team pick becomes a "-" bet at 99.00. When the type matches the away team's name
			// the away side is used with the home flag false; otherwise the home side is used with
			// the home flag true.
			if (event.getAwayTeam().getName().equals(type)) {
				wager = new Wager(event.getAwayTeam().getName(), event.getHomeTeam().getName(), event.getSport().toString(), "-", 99.00f, false);
			} else {
				wager = new Wager(event.getHomeTeam().getName(), event.getAwayTeam().getName(), event.getSport().toString(), "-", 99.00f, true);
			}
		}
		if (event.getScore()!=null) {
			wager.setHasGameStarted(true);
		}
		// The key carrying the period span and the one-team total is attached only when the event
		// has a database event id.
		if (event.getDbEventId() != null) {
			AthleticEventKey key = AthleticEventKey.createInstance(wager.getWagerid(), 
					event.getDbEventId(), startPeriod, endPeriod, event.getSport().toString());
			key.setOneSidedTotalOn(totalFor);
			wager.setKey(key);
		}
		
		if (!checked) { 	
			boolean gotIt = ((BetBudApplication)PickSheet.this.getApplication()).wagersForParlayEntryForm.remove(wager);
			// When remove finds no equal wager, the list is searched for a stored wager of the
			// same event with a partial span (not START to FINAL). An unchecked "In-game total"
			// matches a stored Over, Under or Draw, and an unchecked "In-game side" matches a
			// stored "-" or "+". Only the first match is removed.
			if (!gotIt) {
				//if not removed, search again on other attributes for a stored in-game wager of this event
				Wager wagerToRemove = null;
				for (Wager stored : ((BetBudApplication)PickSheet.this.getApplication()).wagersForParlayEntryForm) {
					
					if (wager.getKey().getEventid().equals(stored.getKey().getEventid())  && 
							wager.getBettype().equals("In-game total") &&
							(stored.getBettype().equals("Over") ||
							stored.getBettype().equals("Under")	||
							stored.getBettype().equals("Draw"))	&&
							!(stored.getKey().getStartPeriod().equals("START") &&
							stored.getKey().getEndPeriod().equals("FINAL"))) {

						wagerToRemove = stored;
						break;
					} else if (wager.getKey().getEventid().equals(stored.getKey().getEventid())  && 
							wager.getBettype().equals("In-game side") &&
							(stored.getBettype().equals("-") ||
							 stored.getBettype().equals("+")) &&
							!(stored.getKey().getStartPeriod().equals("START") &&
							stored.getKey().getEndPeriod().equals("FINAL"))	) {

						wagerToRemove = stored;
						break;
					}
				}
				if (wagerToRemove != null){
					((BetBudApplication)PickSheet.this.getApplication()).wagersForParlayEntryForm.remove(wagerToRemove);
				}
			}
		} else {
			((BetBudApplication)PickSheet.this.getApplication()).wagersForParlayEntryForm.add(wager);
		}
		setParlayDetailsText();	
	}
	
	/**
	 * Builds the in-game dialog for a side or a total. Side choices are the two teams. Total
	 * choices are Over and Under, plus Draw for soccer, together with a total-for spinner whose
	 * position 0 is "Both Teams Combined". The span choices come from a resource array picked per
	 * sport by AthleticEventKey.
	 */
	private void buildInGameParlayDialog(AthleticEvent event, boolean side) {
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.in_game_parlay_dialog,
		                               (ViewGroup) findViewById(R.id.in_game_layout_root));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		AlertDialog d = builder.create();
		d.setIcon(R.drawable.bet_bud_icon_32x32);
		Spinner bet = (Spinner) layout.findViewById(R.id.in_game_bet_spinner_parlay);
		List<CharSequence> list = new ArrayList<CharSequence>();
		ArrayAdapter<CharSequence> betAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, list);
		final LinearLayout totalForLayout = (LinearLayout) layout.findViewById(R.id.layout_in_game_total_for_spinner_parlay);
		final Spinner totalFor = (Spinner) layout.findViewById(R.id.in_game_total_for_spinner_parlay);
		betAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		

    	int spanItems;
    	TextView title = (TextView) layout.findViewById(R.id.inGameBetParlay);
    	
    	if (side) {
    		spanItems = AthleticEventKey.getInGameSpinnerItems(event.getSport(), false);
    		d.setTitle("Set In-game side:");
    		title.setText("Team: ");
    		betAdapter.add(event.getAwayTeam().toString());
    		betAdapter.add(event.getHomeTeam().toString());
    	} else {
    		spanItems = AthleticEventKey.getInGameSpinnerItems(event.getSport(), true);
    		d.setTitle("Set In-game total:");
    		title.setText("Type: ");
    		betAdapter.add("Over");
    		betAdapter.add("Under");
    		if (event.getSport() == Sport.SOCCER) {
    			betAdapter.add("Draw");
    		}
    		betAdapter.notifyDataSetChanged();
    		
    		totalForLayout.setVisibility(View.VISIBLE);
    		List<CharSequence> totalForList = new ArrayList<CharSequence>();
    		ArrayAdapter<CharSequence> totalForAdapter = new ArrayAdapter<CharSequence>(this,android.R.layout.simple_spinner_item,totalForList);
    		totalForAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		
    		totalForAdapter.add("Both Teams Combined");
    		totalForAdapter.add(event.getAwayTeam().toString());
    		totalForAdapter.add(event.getHomeTeam().toString());
    		totalFor.setAdapter(totalForAdapter);
    		
    		bet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 2 exists only for soccer, where it is "Draw"; a draw has no
					// one-team total, so the total-for row is hidden.
					if (position == 2) {
						totalForLayout.setVisibility(View.GONE);
					} else {
						totalForLayout.setVisibility(View.VISIBLE);
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {}	
    		});
    	}
    	
    	bet.setAdapter(betAdapter);
		Spinner span = (Spinner) layout.findViewById(R.id.in_game_span_spinner_parlay);
        ArrayAdapter<CharSequence> spanAdapter = ArrayAdapter.createFromResource(this,
                spanItems, android.R.layout.simple_spinner_item);
        spanAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        span.setAdapter(spanAdapter);
        // Nothing is added unless OK is pressed, because the wager is only created in
        // parlayInGameDialogInterfaceOnClick.
        d.setButton("OK", new parlayInGameDialogInterfaceOnClick(event, bet, span, totalFor));
        d.show();
	}
	
	/**
	 * Labels the parlay list size with the mode, for example "3 Team Parlay" when three wagers are
	 * held and the parlay radio is checked; every other state says "Teaser".
	 */
	private void setParlayDetailsText() {
		TextView parlayDetails = (TextView) findViewById(R.id.parlayTeamText);
		RadioButton parlay = (RadioButton) findViewById(R.id.radio_pick_parlay);
		String type = "Teaser";
		if (parlay.isChecked()) {
			type = "Parlay";
		}
		parlayDetails.setText(((BetBudApplication) getApplication()).wagersForParlayEntryForm.size() + " Team " + type);
	}
	
	/**
	 * Builds a numbered text summary of the parlay list, with the title chosen by count: 0 gives
	 * "Empty", 1 gives "Incomplete", and 2 or more gives "Current N Team". A side line shows the
	 * team, an optional span and the sport. A total line shows an optional one-team prefix, the
	 * type, an optional span and the matchup as "away @ home", ordered by isHome.
	 */
	private void viewParlayClicked(Context context) {
		AlertDialog alert = new AlertDialog.Builder(context).create();
		alert.setIcon(R.drawable.bet_bud_icon_32x32);
		int teamCount = 0;
		String parlayTeams = "";
		for (int i = 0; i < ((BetBudApplication)PickSheet.this.getApplication()).wagersForParlayEntryForm.size(); i++) {
			Wager stored = ((BetBudApplication)PickSheet.this.getApplication()).wagersForParlayEntryForm.get(i);
			String sport = stored.getSport().toSexyString();
			String event;
			if (stored.isHome()) {
				event = stored.getOpponent() + " @ " + stored.getTeam();
			} else {
				event = stored.getTeam() + " @ " + stored.getOpponent();
			}
			String side = stored.getBettype();
			// "-" and "+" bet types are shown as the team name instead of the sign.
			if (side.equals("-") || side.equals("+")) {
				side = stored.getTeam();
			}
			String span = stored.getKey().getDescriptionFromStartEnd(true);
			// A full-game span is omitted from the line; any other span is appended after a comma.
			if (span.equals("Full Game")) {
				span = "";
			} else {
				span = ", " + span;
			}
			if (!side.equals("Over") && !side.equals("Under") && !side.equals("Draw")) {
				parlayTeams = parlayTeams + (i + 1) + ". " + side + span + " (" + sport + ")\n";
			} else {
				//totals can be for one team only
				String totalForStr = "";
				if (stored.getKey() != null) {
					String totalFor = stored.getKey().getOneSidedTotalOn();
					if (totalFor != null) {
						totalForStr = totalFor + " ";
					}
				}
				parlayTeams = parlayTeams + (i + 1) + ". " + totalForStr + side + span + " (" + event + ")\n";
			}
			teamCount++;
		}
		String type = "Teaser";
		if (((BetBudApplication)PickSheet.this.getApplication()).lastBetTypeRadioButtonIndex == 2) {
			type = "Parlay";
		}
		if (teamCount == 0) {
			alert.setTitle(type + " Empty");
			parlayTeams = parlayTeams + "You must check some sides or Over/Unders below";
		} else if (teamCount == 1) {
			alert.setTitle(type + " Incomplete");
			parlayTeams = parlayTeams + "\nYou must have at least two teams to make a " + type;
		} else {
			alert.setTitle("Current " + teamCount + " Team " + type);
			parlayTeams = parlayTeams + "\nYou will set the spreads once you click \"Continue\"";
		}
		alert.setMessage(parlayTeams);
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		// "Clear teams" empties the parlay list and the ParlayChecks preferences, then relabels
		// and rebuilds the lists through updateUI.
		alert.setButton2("Clear teams", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				((BetBudApplication)PickSheet.this.getApplication()).wagersForParlayEntryForm.clear();
				SharedPreferences checkPersist = getApplicationContext().getSharedPreferences("ParlayChecks", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = checkPersist.edit();
				editor.clear();
				editor.commit();
				setParlayDetailsText();
				updateUI();
			}
		});
		alert.show();
	}
	
	/**
	 * Checking an in-game side or total opens a dialog and adds a wager only on OK. Unchecking
	 * those, and every other checkbox type, goes straight to updateWagers with a full-game START
	 * to FINAL span.
	 */
	public class ChildCheckBoxClickedListener implements ExpandableEventAdapter.OnChildCheckBoxClickedListener {
		
		
		public void onCheckBoxChecked(AthleticEvent event,String type, boolean checked) {
			if (type.equals("In-game side") && checked == true) {
				buildInGameParlayDialog(event, true);
			} else if (type.equals("In-game total") && checked == true) {
				buildInGameParlayDialog(event, false);
			} else {
				updateWagers(event, type, checked, "START", "FINAL", /*total for */ null);
			}
		}
	}
	
	/**
	 * Passes the tapped team through BetBudApplication fields and then starts the next activity by
	 * class name. The adapter cast in each branch matches the adapter updateAdapter installs for
	 * that mode. Over/under and info pass the event's away team. Parlay and teaser modes have no
	 * branch because their flat list is hidden.
	 */
	public class TeamClickedListener implements AdapterView.OnItemClickListener {
		 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			 RadioButton sideButton = (RadioButton) findViewById(R.id.radio_pick_normal);
			 RadioButton overUnderButton = (RadioButton) findViewById(R.id.radio_pick_overUnder);
			 RadioButton infoButton = (RadioButton) findViewById(R.id.radio_pick_info);
			 if (sideButton.isChecked()) {
				 TeamAdapter teamAdapter = (TeamAdapter) parent.getAdapter();
				 Team team = teamAdapter.getItem(position);
		         Intent myIntent = new Intent();
		 		 myIntent.setClassName("com.norvilix.android", "com.norvilix.android.WagerEntryForm");
		 		 ((BetBudApplication)PickSheet.this.getApplication()).selectedTeam = team;
		 		 ((BetBudApplication)PickSheet.this.getApplication()).wagerToEdit = null;
		 		((BetBudApplication)PickSheet.this.getApplication()).defaultToSideBet = true;
		 		 startActivity(myIntent);
			 } else if (overUnderButton.isChecked()) {
				 EventAdapter eventAdapter = (EventAdapter) parent.getAdapter();
				 AthleticEvent event = eventAdapter.getItem(position);
		         Intent myIntent = new Intent();
		 		 myIntent.setClassName("com.norvilix.android", "com.norvilix.android.WagerEntryForm");
		 		 ((BetBudApplication)PickSheet.this.getApplication()).selectedTeam = event.getAwayTeam();
		 		 ((BetBudApplication)PickSheet.this.getApplication()).wagerToEdit = null;
		 		((BetBudApplication)PickSheet.this.getApplication()).defaultToSideBet = false;
		 		 startActivity(myIntent);
			 } else if (infoButton.isChecked()) {
				 EventAdapter eventAdapter = (EventAdapter) parent.getAdapter();
				 AthleticEvent event = eventAdapter.getItem(position);
		         Intent myIntent = new Intent();
		 		 myIntent.setClassName("com.norvilix.android", "com.norvilix.android.BetBudInfoActivity");
		 		 ((BetBudApplication)PickSheet.this.getApplication()).selectedTeam = event.getAwayTeam();
		 		 ((BetBudApplication)PickSheet.this.getApplication()).wagerToEdit = null;
		 		((BetBudApplication)PickSheet.this.getApplication()).defaultToSideBet = false;
		 		 startActivity(myIntent);
			 }
		 }
	}
	
	/**
	 * Any toggle refetches; fetchTeamsAndUpdateUI reads the new checked state to choose which task
	 * runs.
	 */
	public class showCompletedCheckChangedListener implements CompoundButton.OnCheckedChangeListener {

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			refresh();	
		}
		
	}
	
	/**
	 * Greys every bet-type button, then turns the chosen one green and stores its index. Parlay
	 * and teaser are gated by checkIfAllowed or a pending trial: when refused, the previous mode
	 * is restored and the purchase dialog is queued; when allowed, the trial flag is consumed and
	 * the parlay info row is shown.
	 */
	public class PickChangeListener implements RadioGroup.OnCheckedChangeListener {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			//TEXT COLOR
			RadioButton side = (RadioButton) findViewById(R.id.radio_pick_normal);
			side.setTextColor(Color.LTGRAY);
			
			RadioButton ou = (RadioButton) findViewById(R.id.radio_pick_overUnder);
			ou.setTextColor(Color.LTGRAY);
			
			RadioButton info = (RadioButton) findViewById(R.id.radio_pick_info);
			info.setTextColor(Color.LTGRAY);
			
			RadioButton p = (RadioButton) findViewById(R.id.radio_pick_parlay);
			p.setTextColor(Color.LTGRAY);
			
			RadioButton t = (RadioButton) findViewById(R.id.radio_pick_teaser);
			t.setTextColor(Color.LTGRAY);
			
			LinearLayout parlayInfo = (LinearLayout) findViewById(R.id.parlayInfoLayout);
			
			if (checkedId == R.id.radio_pick_normal) {
				parlayInfo.setVisibility(View.GONE);
				((BetBudApplication)PickSheet.this.getApplication()).lastBetTypeRadioButtonIndex = 0;
				side.setTextColor(Color.GREEN);
			} else if (checkedId == R.id.radio_pick_overUnder) {
				parlayInfo.setVisibility(View.GONE);
				((BetBudApplication)PickSheet.this.getApplication()).lastBetTypeRadioButtonIndex = 1;
				ou.setTextColor(Color.GREEN);
			} else if (checkedId == R.id.radio_pick_info) {
				parlayInfo.setVisibility(View.GONE);
				((BetBudApplication)PickSheet.this.getApplication()).lastBetTypeRadioButtonIndex = 4;
				info.setTextColor(Color.GREEN);
			} else  {
				//check if you have key to allow parlay/teaser pick
				if (checkedId == R.id.radio_pick_parlay) {
					// lastCheck is recorded before the gate so the purchase dialog and a later
					// trial know which mode was requested.
					lastCheck = CHECKED_PARLAY;
					p.setTextColor(Color.GREEN);
				} else {
					lastCheck = CHECKED_TEASER;
					t.setTextColor(Color.GREEN);
				}
				
				if (!usingTrial && !((BetBudApplication)PickSheet.this.getApplication()).checkIfAllowed()) {
					resetRadioButton();
					keyPurchaseMessageHandler.sendMessage(new Message());
				} else {
					usingTrial = false;
					setParlayDetailsText();
					parlayInfo.setVisibility(View.VISIBLE);
					if (checkedId == R.id.radio_pick_parlay) {
						((BetBudApplication)PickSheet.this.getApplication()).lastBetTypeRadioButtonIndex = 2;
					} else {
						((BetBudApplication)PickSheet.this.getApplication()).lastBetTypeRadioButtonIndex = 3;
					}
				}
			} 
			// The adapters are not rebuilt while no teams are loaded, for example during a fetch
			// or after a failed one.
			if (teams != null && teams.size() > 0) {
				updateAdapter();
			}
		 }	
	}

	/**
	 * Each sport selection triggers a full refetch for that sport.
	 */
	public class SportChangedListener implements AdapterView.OnItemSelectedListener  {

		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			//refresh games for the selected sport
			fetchTeamsAndUpdateUI();
		}

		/**
		 * No selection needs no action, so the current lists stay as they are.
		 */
		public void onNothingSelected(AdapterView<?> arg0) {}	
	}
}
