/*
 * Activity that loads completed wagers from several database adapters, narrows them by chart type,
 * date range, sport, risk type, label and span, and shows the result as a chart image with
 * controls for each filter. Every control change goes through updateChart, which disables the
 * controls, checks the daily chart quota, then runs buildChart on a worker thread. buildChart
 * caches the wagers in wagerDetails, narrows a copy into tempFilteredDetails via applyFilter, and
 * stores the image and its URL in chart and chartURL. The worker posts doUpdateUI to the
 * main-thread Handler, and updateUI shows the chart or an empty-data message, records quota usage
 * and re-enables the controls. Chart-spinner positions drive the axis, parlay grouping and extra
 * filters, so the positional checks across these methods must stay in step with the charts array
 * resource.
 */
package com.norvilix.android;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilix.android.athletics.Risk;
import com.norvilix.android.athletics.WagerDetailsForStats;
import com.norvilix.android.athletics.WagerStatus;
import com.norvilix.android.athletics.query.BetBudChartBuilder;
import com.norvilix.android.athletics.query.BetBudHttpRequestor;
import com.norvilix.android.database.BetBudGameTrackerDBAdapter;
import com.norvilix.android.database.BetBudPendingParlayDBAdapter;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudPrefsDBAdapter;
import com.norvilix.android.database.BetBudRiskDBAdapter;
import com.norvilix.android.database.BetBudTeasersDBAdapter;
import com.norvilix.android.database.BetBudWagerToEventDBAdapter;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * This is the activity that is used to build out advanced statistics for strategy detection.
 */
public class BetBudAdvancedStats extends BetBudListActivity {


	//dialog ids
	static final int START_DATE_DIALOG_ID = 0;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; the start and end pickers
	 * must keep distinct values.
	 */
	static final int END_DATE_DIALOG_ID = 1;

	//static values
	private static final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy");
	
	//private members
	private ArrayList<WagerDetailsForStats> wagerDetails = new ArrayList<WagerDetailsForStats>();
	/**
	 * Output of applyFilter and the input to whichever chart builder buildChart picks; it is
	 * replaced by a new list on each run rather than edited.
	 */
	private ArrayList<WagerDetailsForStats> tempFilteredDetails = new ArrayList<WagerDetailsForStats>();
	/**
	 * Created during field initialisation on the main thread, so runnables posted to it from the
	 * worker thread in updateChart run on the UI thread.
	 */
	final Handler updateHandler = new Handler();
	/**
	 * Latest chart image, null when nothing could be drawn or the quota refused the request; it is
	 * written on the worker thread and read by updateUI after the post, and emailChart only offers
	 * mail while it is non-null.
	 */
	private Bitmap chart = null;
	/**
	 * Address that produced the current chart; createEmailIntent shortens it into the mail link,
	 * and it is cleared together with the image.
	 */
	private String chartURL = null;
	/**
	 * Dates of the oldest and newest completed wagers; they are the default filter bounds and are
	 * compared in updateDate to add the oldest/newest note to the labels.
	 */
	private Calendar oldest = Calendar.getInstance();
	private Calendar newest = Calendar.getInstance();
	/**
	 * Inclusive bounds used by both buildFilter overloads; a user pick sets the start to midnight
	 * and the end to 23:59:59 of the chosen day.
	 */
	private Calendar startDateFilter = Calendar.getInstance();
	private Calendar endDateFilter = Calendar.getInstance();
	/**
	 * Set only at the end of onCreate, so the updateDate calls made during setup write the labels
	 * without starting a chart request.
	 */
	private boolean created = false;

	/**
	 * handler for ui updates
	 */
	final Runnable doUpdateUI = new Runnable() {
		// Runs on the UI thread through updateHandler; passing true lets an empty result show the
		// not-enough-data message.
		public void run() {
			
			updateUI(true);			
			
		}
	};	
	
	/**
	 * 
	 * This class will be called back when the dialog closes, we'll pass in the start date name, and it will be
	 * loaded and set.
	 */
	private DatePickerDialog.OnDateSetListener startDateSetListener =
		new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year,
								  int monthOfYear, int dayOfMonth) {

				// The picked day carries the current time of day from getInstance; the stored
				// start is moved to midnight only after this check passes.
				Calendar c = Calendar.getInstance();
				c.set(year, monthOfYear, dayOfMonth);
				
				// A rejected pick leaves startDateFilter unchanged and requests no chart.
				if (c.getTimeInMillis() > endDateFilter.getTimeInMillis()){
					Toast t = Toast.makeText(view.getContext(), "Your Start date can't be after the End date.", Toast.LENGTH_LONG);
					t.show();
				}
				else {
					// Midnight keeps wagers settled at any time on the first day inside the
					// inclusive range checked in buildFilter.
					startDateFilter.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

					// Rewrites the start label and, once created is true, requests a new chart.
					updateDate(true);
				}
			}
	
		};


	private DatePickerDialog.OnDateSetListener endDateSetListener =
		new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year,
								  int monthOfYear, int dayOfMonth) {

				Calendar c = Calendar.getInstance();
				c.set(year, monthOfYear, dayOfMonth);
				
				// Compared with the start bound, which is midnight of its day after a user pick,
				// so choosing the same day as the start is accepted.
				if (c.getTimeInMillis() < startDateFilter.getTimeInMillis()){
					Toast t = Toast.makeText(view.getContext(), "Your End date can't be before the Start date.", Toast.LENGTH_LONG);
					t.show();
				}
				else {
					// 23:59:59 keeps every wager settled on the last day inside the inclusive
					// range.
					endDateFilter.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
					updateDate(false);
				}
			}
	
		};	
	
    @Override
    protected void onPause() {
        // Leaving the screen ends the activity, so returning runs onCreate again, re-reading the
        // date bounds and starting with an empty wager cache.
        finish();
        super.onPause();
    }		

    /**
     * Set up the controls and filters; network access is permitted on the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
   	 
  	   // Lifts the thread policy for the UI thread; createEmailIntent calls the requestor's
  	   // getTinyUrl from a click handler on that thread rather than on the worker thread.
  	   StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
  	   StrictMode.setThreadPolicy(policy); 
  	   
		//have the progress bar capabilities
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		//and the layout
		setContentView(R.layout.advanced_stats);
		
		//get our chart spinner set up
		Spinner charts = (Spinner)findViewById(R.id.chartSpinner);
		// The order of entries in the charts array defines the positions that showChartHelp,
		// getAxisAndCountByFromFilters, applyFilter, buildChart and onNewChartSelected switch on.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.charts, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		charts.setAdapter(adapter);
		
		//and our filters
		Spinner sportFilter = (Spinner)findViewById(R.id.sportStatSpinner);
		// Position 0 of this array means no sport filter in applyFilter; the text of every other
		// entry is matched against the display names in the sport overload of buildFilter.
		ArrayAdapter<CharSequence> adapterSports = ArrayAdapter.createFromResource(this, R.array.sportFilterCharts, android.R.layout.simple_spinner_item);
		adapterSports.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sportFilter.setAdapter(adapterSports);				
		
		Spinner spanFilter = (Spinner)findViewById(R.id.spanStatSpinner);
		// Positions 1 to 5 of this array map to span groups in applyFilter; position 0 applies no
		// span filter.
		ArrayAdapter<CharSequence> adapterSpan = ArrayAdapter.createFromResource(this, R.array.spanFilterCharts, android.R.layout.simple_spinner_item);
		adapterSpan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spanFilter.setAdapter(adapterSpan);		
		
		//labels?
		ArrayList<String> labels = setUpLabels();		
		TextView labelLabel = (TextView)findViewById(R.id.labelFilterLabel);
		Spinner labelSpinner = (Spinner) findViewById(R.id.labelStatSpinner);
		// The list always starts with "All", so a size above 2 means the user has at least two
		// labels of their own; with one or none the spinner stays hidden and applyFilter skips
		// label filtering.
		if (labels.size() > 2){
			labelSpinner.setVisibility(View.VISIBLE);
			labelLabel.setVisibility(View.VISIBLE);
		}
		else{
			labelSpinner.setVisibility(View.GONE);
			labelLabel.setVisibility(View.GONE);
		}
		
		Button chartHelp = (Button)findViewById(R.id.ButtonChartHelp);
		chartHelp.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				showChartHelp();
				
			}});
		
		Button emailChart = (Button)findViewById(R.id.ButtonEmailChart);
		emailChart.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				emailChart();
				
			}});			
		
	
		//get the oldest, set our filters
		BetBudPendingPicksDBAdapter bbPendingDb = new BetBudPendingPicksDBAdapter(this);
		// Start and end filters default to the full span of completed wagers read here.
		bbPendingDb.open();
		this.oldest = bbPendingDb.getDateOfOldestCompletedWager();		
		startDateFilter.setTimeInMillis(this.oldest.getTimeInMillis());
		//and the end dates
		this.newest = bbPendingDb.getDateOfNewestCompletedWager();
		endDateFilter.setTimeInMillis(this.newest.getTimeInMillis());
		
		bbPendingDb.close();	
		
		// Both labels are written now; created is still false, so no chart is requested from these
		// calls.
		updateDate(true);
		updateDate(false);
		
		Button startDate = (Button)findViewById(R.id.ButtonSetStartDate);
		startDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// The picker dialog is built in onCreateDialog for the matching id.
				showDialog(START_DATE_DIALOG_ID);				
			}
		});
	
		Button endDate = (Button)findViewById(R.id.ButtonSetEndDate);
		endDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				showDialog(END_DATE_DIALOG_ID);				
			}
		});		
		
		Button resetStartDate = (Button)findViewById(R.id.ButtonResetStartDate);
		resetStartDate.setOnClickListener(new ResetStartOnClickListener());
		
		Button resetEndDate = (Button)findViewById(R.id.ButtonResetEndDate);
		resetEndDate.setOnClickListener(new ResetEndOnClickListener());
		
		//and set to the last chart that was selected
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(this);
		prefs.open();
		// The last chosen chart position is stored as a string in the generic prefs table; a
		// missing key is seeded with "0" so the updateGeneric call in onNewChartSelected has a row
		// to update.
		String lastChartStr = prefs.getGeneric("lastChart");
		if (lastChartStr == null){
			lastChartStr = "0";
			prefs.insertGeneric("lastChart", lastChartStr);
		}
		prefs.close();
		// The selection is restored before the chart listener is attached below.
		int lastChart = Integer.parseInt(lastChartStr);
		charts.setSelection(lastChart);
		
		//and our selection listeners
		charts.setOnItemSelectedListener(new chartChangedListener());
		
		// One listener class serves the sport, span and label spinners; all three lead to
		// onNewSportSelected.
		sportFilter.setOnItemSelectedListener(new sportChangedListener());		
		
		spanFilter.setOnItemSelectedListener(new sportChangedListener());
		
		labelSpinner.setOnItemSelectedListener(new sportChangedListener());
		
		RadioButton rbWL = (RadioButton)findViewById(R.id.radio_winLoss);		
		RadioButton rbDollars = (RadioButton)findViewById(R.id.radio_dollars);
		RadioButton rbUnits = (RadioButton)findViewById(R.id.radio_units);
		
		// A radio fires on both check and uncheck; onNewSportSelected's isEnabled guard lets the
		// first event of a toggle start the refresh, and updateChart then disables the controls so
		// the second is ignored.
		rbWL.setOnCheckedChangeListener(new radioOnCheckedChangeListener());
		rbDollars.setOnCheckedChangeListener(new radioOnCheckedChangeListener());
		rbUnits.setOnCheckedChangeListener(new radioOnCheckedChangeListener());
		
		// The distinct risk types among stored risk records decide which count-by radios are
		// shown.
		BetBudRiskDBAdapter riskDb = new BetBudRiskDBAdapter(this);
		riskDb.open();		
		ArrayList<Integer> riskTypes = riskDb.getDistinctRiskTypes();
		riskDb.close();
		// With no risk records only win/loss counting is offered: it is checked and all three
		// buttons are hidden.
		if (riskTypes.size() == 0){
			rbWL.setChecked(true);			
			rbWL.setVisibility(View.GONE);			
			rbDollars.setVisibility(View.GONE);
			rbUnits.setVisibility(View.GONE);
		}
		else{
			
			// At most one button is hidden here: without cash records the dollars button goes,
			// otherwise without unit records the units button goes; with both types all three stay
			// visible.
			if (!riskTypes.contains(Risk.TYPE_CASH)){
				rbDollars.setVisibility(View.GONE);
			}
			else if (!riskTypes.contains(Risk.TYPE_UNIT)){
				rbUnits.setVisibility(View.GONE);
			}
		}
	
		
		created = true;
    }

    /**
     * This is the dialog for selecting to email the chart details.
     */
    private void emailChart(){

    	// Does nothing without a chart; updateUI also disables the email button in that state.
    	if (this.chart != null){
    	
	    	AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("Email Chart");
	
			alert.setMessage(Html.fromHtml("You can email this chart to yourself (or someone else) to save or print from your computer.<br>When you click \"Compose Mail\", BetBud will start an email with the chart and filter details in the message content, you can then enter the email recipient and send."));		
	    	alert.setIcon(R.drawable.bet_bud_icon_32x32);    	
			alert.setButton("Compose Mail", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					createEmailIntent();
				}
			});
			alert.setButton2("No Thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});	
			alert.show();
    	}
    	
    }
  
    /**
     * create our start an email message intent
     */
    private void createEmailIntent(){
    	
    	Spinner charts = (Spinner)findViewById(R.id.chartSpinner);
		String chart = charts.getSelectedItem().toString();    		    	
    		    				
   		// The body is assembled as HTML text and converted with Html.fromHtml before it is put in
   		// EXTRA_TEXT.
   		String content = "";
    	
   		content += "Below is a link to your chart:<br>";
   			    	
    	// Any exception from shortening the link, reading the spinners or starting the send
    	// activity (for example when no app handles ACTION_SEND) ends in the toast; startActivity
    	// is the last step, so no intent is sent on failure.
    	try{
    		
    		// The chart URL is shortened before it is placed in the link.
    		content += "<a href=\"" + BetBudHttpRequestor.getTinyUrl(this.chartURL) + "\">BetBud " + chart + " Chart</a><br><br>"; 
    	    
	    	content += "----Chart details----<br>";
	    	content += "Chart: \"" + chart + "\"<br>";    	
	    	content += "Start date: " + sdf.format(startDateFilter.getTime()) + "<br>";
	    	content += "End date: " + sdf.format(endDateFilter.getTime()) + "<br>";
	    		
	    	Spinner sportFilter = (Spinner)findViewById(R.id.sportStatSpinner);
	    	String sport = sportFilter.getSelectedItem().toString();    	
	    	content += "Sport: " + sport + "<br>";
	    	
	    	Spinner spanFilter = (Spinner)findViewById(R.id.spanStatSpinner);
			String span = spanFilter.getSelectedItem().toString();    		    	
			content += "Span: " + span + "<br>";
	    	
			RadioButton rbDollars = (RadioButton)findViewById(R.id.radio_dollars);
			RadioButton rbUnits = (RadioButton)findViewById(R.id.radio_units);
			// Mirrors the count-by choice in getAxisAndCountByFromFilters; win/loss is the
			// fallback when neither other radio is checked.
			if (rbDollars.isChecked()){
				content += "**Showing cash<br><br>";
			}
			else if (rbUnits.isChecked()){
				content += "**Showing units<br><br>";
			}
			else{
				content += "**Showing win/loss<br><br>";
			}
			
	    	content += "<font size=\"8\"><i>Thanks for using BetBud, and remember, if you like this app, please leave a 5 star review on the Market.</i></font>";
	    	
	    	Intent intent = new Intent(Intent.ACTION_SEND);
	    	intent.setType("text/html");
	      	intent.putExtra(Intent.EXTRA_SUBJECT, "Chart: \"" + chart + "\", from BetBud");

	    	intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));    	
	    	startActivity(intent);
    	}
    	catch(Exception ex){
    		ex.printStackTrace();    		
			Toast t = Toast.makeText(this, "Unable to start composing email, sorry, error: " + ex.getMessage(), Toast.LENGTH_LONG);
			t.show();    	    		
    	}
    	
    }
    
    /**
     * Read in the appropriate chart help that is pre-built into the strings file.
     */
    private void showChartHelp(){
    	
    	Spinner charts = (Spinner)findViewById(R.id.chartSpinner);
    	// The chart position picks a description string and a parlay note; the grouped note is
    	// used for positions 0, 2, 3, 7 and 8, the same ones applyFilter groups, and the split
    	// note for the rest.
    	int pos = charts.getSelectedItemPosition();
    	String name = charts.getSelectedItem().toString();
    	
    	int stringId;
    	int parlayId;
    	switch(pos){
    	
	    	case 0:
	    		stringId = R.string.desc_overall;
	    		parlayId = R.string.desc_parlayGrouped;	    		
	    		break;
	    	case 1:
	    		stringId = R.string.desc_sport;
	    		parlayId = R.string.desc_parlaySplit;	    		
	    		break;
	    	case 2:
	    		stringId = R.string.desc_date;
	    		parlayId = R.string.desc_parlayGrouped;	    		
	    		break;
	    	case 3:
	    		stringId = R.string.desc_category;
	    		parlayId = R.string.desc_parlayGrouped;	    		
	    		break;
	    	case 4:
	    		stringId = R.string.desc_spread;
	    		parlayId = R.string.desc_parlaySplit;	    		
	    		break;	    		
	    	case 5:
	    		stringId = R.string.desc_over;
	    		parlayId = R.string.desc_parlaySplit;	    		
	    		break;	    		
	    	case 6:
	    		stringId = R.string.desc_under;
	    		parlayId = R.string.desc_parlaySplit;	    		
	    		break;	    		
	    	case 7:
	    		stringId = R.string.desc_risk;
	    		parlayId = R.string.desc_parlayGrouped;	    		
	    		break;
	    	// Positions 7 and 8 share the risk description; they differ in the axis and the risk
	    	// type applied in getAxisAndCountByFromFilters and applyFilter.
	    	case 8:
	    		stringId = R.string.desc_risk;
	    		parlayId = R.string.desc_parlayGrouped;	    		
	    		break;
	    	case 9:
	    		stringId = R.string.desc_in_game;
	    		parlayId = R.string.desc_parlaySplit;	    		
	    		break;  
	    	case 10:
	    		stringId = R.string.desc_top_p;
	    		parlayId = R.string.desc_parlaySplit;	    		
	    		break;	    		
	    	case 11:
	    		stringId = R.string.desc_bottom_p;
	    		parlayId = R.string.desc_parlaySplit;	    		
	    		break;  
	    	case 12:
	    		stringId = R.string.desc_top_f;
	    		parlayId = R.string.desc_parlaySplit;	    		
	    		break;	    		
	    	case 13:
	    		stringId = R.string.desc_bottom_f;
	    		parlayId = R.string.desc_parlaySplit;	    		
	    		break;    		
	    	// Any position outside 0 to 13 falls back to the overall text with the grouped note.
	    	default:
	    		stringId = R.string.desc_overall;
	    		parlayId = R.string.desc_parlayGrouped;	    		
	    		break;
    		
    	}
		
    	AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("Chart: " + name);
		alert.setIcon(R.drawable.bet_bud_icon_32x32);
		
		// The message is the chart text, the shared filter hint and the parlay note, separated by
		// line breaks.
		alert.setMessage(Html.fromHtml(getString(stringId)+ "<br>" + getString(R.string.desc_useFilters) + "<br>" + getString(parlayId)));		
		alert.setButton("Got it", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {    
				return;
			}
		});	
		alert.show();    	
    	    	    	    	  	
    }
    
    
    /**
     * Update the date once the chart has successfully been accessed.
     */
    private void updateChartCalendar(){

    	// Called only from updateUI after an image was drawn, so empty, failed or refused requests
    	// use up no quota.
    	BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(this);    	
    	prefs.open();
    	
    	String virgin = prefs.getGeneric("firstChartDate");
    	if (virgin == null){
    		
    		//first time user, store the calendar
    		Calendar first = Calendar.getInstance();
    		// The first drawn chart starts the 15-day trial clock, stored as epoch milliseconds in
    		// string form.
    		prefs.insertGeneric("firstChartDate", new Long(first.getTimeInMillis()).toString());
    		
    	}
    	else{
    		    		
    		//see if we're still under our 15 day free charts limit
    		Calendar now = Calendar.getInstance();    		
    		long nowMillis = now.getTimeInMillis();    		
    		long firstMillis = Long.parseLong(prefs.getGeneric("firstChartDate"));    		
    		
    		// Elapsed whole days by integer division: 15 days and 23 hours gives 15 and is still
    		// trial; 16 days gives 16, so today's counter is bumped.
    		long span = nowMillis - firstMillis;
    		
    		if (span / (1000*60*60*24) > 15){
	    		
	    		//past free trial, count today's chart
	    		Calendar today = Calendar.getInstance();
	    		// The per-day counter key is the date as eight digits (year, month, day), so each
	    		// new day starts with no key and a fresh count.
	    		SimpleDateFormat sdfToday = new SimpleDateFormat("yyyyMMdd");	    		
	    		String todayKey = sdfToday.format(today.getTime());    		
	    		
	    		// The first drawn chart of a day inserts 1; later ones read, increment and update
	    		// the stored string.
	    		String todayCount = prefs.getGeneric(todayKey);
	    		if (todayCount == null){
	    			
	    			//first request for today
	    			prefs.insertGeneric(todayKey, new Integer(1).toString());
	    			
	    		}    	    			
	    		else{
	    			
	    			int count = Integer.parseInt(todayCount);
	    			count++;
	    			prefs.updateGeneric(todayKey,  new Integer(count).toString());
	    			
	    		}
	    		
    		}
    		    		
    	}
    	
    	prefs.close();    	
    	
    }
    

    
    /**
     * See if we're still eligible based on what day they first started using the app.
     * 
     * Without the unlock key, charts are unlimited during the 15 day trial and limited to 5 per day afterwards.
     * @return whether a chart may be requested
     */
    private boolean isAuthorized(){
    	
    	// When checkIfAllowed returns true the quota branch below is skipped and the warning stays
    	// hidden.
    	boolean allowed = ((BetBudApplication)getApplication()).checkIfAllowed();	
		
    	//reset the warning
		TextView warning = (TextView)findViewById(R.id.unlockKeyWarning);
		// The warning is cleared on every call and rebuilt below; LinkMovementMethod makes its
		// market link clickable, and updateUI shows it only when a chart was drawn and the text is
		// non-empty.
		warning.setMovementMethod(LinkMovementMethod.getInstance());
		warning.setText("");
		warning.setVisibility(View.GONE);    	    
		
		if (!allowed){
		
			long dailyCap = 5;
			
	    	//need to see how long we've been using it, unlimited during the 15 day trial, 5 charts/day afterwards
	    	Calendar first = Calendar.getInstance();
	    	BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(this);    	
	    	prefs.open();
	    	
	    	String virgin = prefs.getGeneric("firstChartDate");
	    	// No trial start yet: this request is allowed and the warning names the date 15 days
	    	// from now; the clock itself is started by updateChartCalendar on the first drawn
	    	// chart.
	    	if (virgin == null){
	    		first.add(Calendar.DATE, 15);
	    		warning.setText(Html.fromHtml("Be aware, you have unlimited chart requests until " + sdf.format(first.getTime()) + " (15 day trial), after that you are limited to 5 charts per day unless you purchase the BetBud Unlock Key app from the Android Market <a href='market://details?id=com.norvilix.android.betbudkey'>here</a>."));
	    		allowed = true;
	    	}
	    	else{
	    		
	    		//see if we're still under our 15 day free charts limit
	    		Calendar now = Calendar.getInstance();    		
	    		long nowMillis = now.getTimeInMillis();    		
	    		long firstMillis = Long.parseLong(prefs.getGeneric("firstChartDate"));	    			    		
	    		// The trial end shown is the stored start plus 15 calendar days.
	    		first.setTimeInMillis(firstMillis);
	    		first.add(Calendar.DATE, 15);
	    		
	    		warning.setText(Html.fromHtml("Be aware, you have unlimited chart requests until " + sdf.format(first.getTime()) + " (15 day trial), after that you are limited to 5 charts per day unless you purchase the BetBud Unlock Key app from the Android Market <a href='market://details?id=com.norvilix.android.betbudkey'>here</a>."));
	    		
	    		long span = nowMillis - firstMillis;
	    		
	    		// Uses the same integer-day rule as updateChartCalendar, so both agree on the
	    		// first day the quota applies.
	    		if (span / (1000*60*60*24) <= 15){
	    			
	    			//we're still under the free trial period
	    			allowed = true;
	    			
	    		}
	    		else{
	    			
		    		//past free trial, see if we've already reached our quota		
		    		Calendar today = Calendar.getInstance();
		    		SimpleDateFormat sdfToday = new SimpleDateFormat("yyyyMMdd");	    		
		    		String todayKey = sdfToday.format(today.getTime());    		
		    		
		    		String todayCount = prefs.getGeneric(todayKey);		    		
		    		// No counter for today means nothing has been counted yet, so the full cap of
		    		// 5 remains.
		    		if (todayCount == null){
		    			
		    			//first request for today
		    			warning.setText(Html.fromHtml("Warning: you have " + dailyCap + " chart requests remaining today, to remove this restriction please purchase the BetBud Unlock Key app from the Android Market <a href='market://details?id=com.norvilix.android.betbudkey'>here</a>."));
		    			allowed = true;		    			
		    		}    	    			
		    		else{
		    			
		    			int count = Integer.parseInt(todayCount);
		    			// Remaining is the cap minus the stored count: a stored 3 shows 2
		    			// remaining and is allowed; a stored 5 shows 0 and is refused.
		    			warning.setText(Html.fromHtml("Warning: you have " + (dailyCap - count) + " chart requests remaining today, to remove this restriction please purchase the BetBud Unlock Key app from the Android Market <a href='market://details?id=com.norvilix.android.betbudkey'>here</a>."));
		    			// Requests are allowed while the stored count is below dailyCap.
		    			if (count < dailyCap){
		    				
		    				//still within today's quota
		    				allowed = true;
		    			}		    			
		    			
		    		}
	    		}
	    	}
	    	
	    	prefs.close();
		}
    	
    	return allowed;
    	
    }
    
    /**
     * This will be called back by the network thread that builds the chart via a Handler.post.
     */
    private void updateUI(boolean showYouAintGotCrap){
    	
    	// Runs on the UI thread, either through doUpdateUI after the worker finishes or directly
    	// from updateChart when the quota refuses.
    	setProgressBarIndeterminateVisibility(false);
		
		//hide the loading text
		TextView loading = (TextView)findViewById(R.id.chartLoading);
		loading.setVisibility(View.GONE);
		
		// A drawn chart is counted against the quota by updateChartCalendar before it is shown,
		// and only then is the email button enabled.
		if (this.chart != null){
			
			//valid chart, show it
			updateChartCalendar();
			
			ImageView chartView = (ImageView)findViewById(R.id.chart);
			chartView.setVisibility(View.VISIBLE);
			chartView.setImageBitmap(this.chart);
			
			TextView warning = (TextView)findViewById(R.id.unlockKeyWarning);
			// The warning text was prepared by isAuthorized for this request; an empty text means
			// the unlock check passed.
			if (warning.getText().length() > 0){
				warning.setVisibility(View.VISIBLE);
			}						
			
			Button emailChart = (Button)findViewById(R.id.ButtonEmailChart);
			emailChart.setEnabled(true);			
						
		}
		else{
			
			// When false (the quota refusal path) the empty-data text stays hidden, so only the
			// quota message is shown.
			if (showYouAintGotCrap){
				
		    	TextView crap = (TextView)findViewById(R.id.youAintGotCrap);
		    	crap.setVisibility(View.VISIBLE);	    	
		    	crap.setText(Html.fromHtml("There's not enough data to build a chart, either because you are a really new user, " +
		    									"or you need to loosen your filters (everything is being filtered), or there is network connectivity issues." +
		    									"<br>NEW USERS: feel free to click the \"About This Chart\" button to see what this chart will show once you have " +
		    									"accumulated more picks.  Change the charts and read about each one...this will become much more interesting once you have" +
		    									" some history to analyze."));
		    	
		    	TextView warning = (TextView)findViewById(R.id.unlockKeyWarning);
		    	warning.setVisibility(View.GONE);	    		    		    	
		    	
			}
			
			Button emailChart = (Button)findViewById(R.id.ButtonEmailChart);
			emailChart.setEnabled(false);			
						
		}
		
		// Re-enables every control updateChart disabled, which also reopens the isEnabled guard in
		// onNewSportSelected.
		Spinner charts = (Spinner)findViewById(R.id.chartSpinner);
		charts.setEnabled(true);
		
		Button startDate = (Button)findViewById(R.id.ButtonSetStartDate);
		startDate.setEnabled(true);
	
		Button endDate = (Button)findViewById(R.id.ButtonSetEndDate);
		endDate.setEnabled(true);					
		
		Button startDateReset = (Button)findViewById(R.id.ButtonResetStartDate);
		startDateReset.setEnabled(true);
		
		Button endDateReset = (Button)findViewById(R.id.ButtonResetEndDate);
		endDateReset.setEnabled(true);		
		
		Spinner sportFilter = (Spinner)findViewById(R.id.sportStatSpinner);
		sportFilter.setEnabled(true);			
		
		RadioButton rbWL = (RadioButton)findViewById(R.id.radio_winLoss);		
		rbWL.setEnabled(true);		
		RadioButton rbDollars = (RadioButton)findViewById(R.id.radio_dollars);
		rbDollars.setEnabled(true);
		RadioButton rbUnits = (RadioButton)findViewById(R.id.radio_units);
		rbUnits.setEnabled(true);		
		
		Spinner spanFilter = (Spinner)findViewById(R.id.spanStatSpinner);
		spanFilter.setEnabled(true);		
		
		Spinner labelFilter = (Spinner)findViewById(R.id.labelStatSpinner);
		labelFilter.setEnabled(true);			
		
		Button chartHelp = (Button)findViewById(R.id.ButtonChartHelp);
		chartHelp.setVisibility(View.VISIBLE);					
		
		Button emailChart = (Button)findViewById(R.id.ButtonEmailChart);
		emailChart.setVisibility(View.VISIBLE);					
		
    	
    }
    
    /**
     * Build out the chart, perform the http request to the chart service.
     */
    private void buildChart(){
    	
    	// Runs on the worker thread: loads the cache when empty, narrows it, then picks a builder
    	// from the chart position and the count-by radios.
    	buildInMemoryStats();	
    	boolean parlaysGrouped = applyFilter();    	
    	
    	Spinner charts = (Spinner)findViewById(R.id.chartSpinner);
    	int pos = charts.getSelectedItemPosition();
    	
    	RadioButton rbDollars = (RadioButton)findViewById(R.id.radio_dollars);
    	RadioButton rbUnits = (RadioButton)findViewById(R.id.radio_units);    	
    	
    		   	
    	//now invoke the chart based upon the selected id
    	int [] axisAndCountBy = getAxisAndCountByFromFilters();
    	// Each builder returns an array with the image at index 0 and its URL at index 1; a null
    	// array or a null image clears both fields so updateUI reports no data.
    	if (pos == 0){   
    		
    		
    		// The pie chart uses only the count-by value from the pair; the axis slot is ignored.
    		Object [] chartData = BetBudChartBuilder.buildPieChart(tempFilteredDetails, axisAndCountBy[1]);
    		
    		//reset all variables for the new instantiation
    		if ((chartData == null) || (chartData[0] == null)){
    			this.chart = null;
    			this.chartURL = null;    		
    		}
    		else{
    			
    			//grab the chart image and its url
    			this.chart = (Bitmap)chartData[0];
    			this.chartURL = (String)chartData[1];
    		}    		
    		
    	}
    	else if (pos == 2 && (rbDollars.isChecked() || rbUnits.isChecked())){
    	    		    		
    		// Position 2 becomes a line chart only for dollar or unit totals; with win/loss it
    		// falls through to the bar chart on the date axis.
    		Object [] chartData = BetBudChartBuilder.buildLineChartByDate(tempFilteredDetails, axisAndCountBy[1]);
    		//reset all variables for the new instantiation
    		if ((chartData == null) || (chartData[0] == null)){
    			this.chart = null;
    			this.chartURL = null;
    		}
    		else{
    			
    			//grab the chart image and its url
    			this.chart = (Bitmap)chartData[0];
    			this.chartURL = (String)chartData[1];
    			
    		}    		
    		
    	}
		else{
						
    		// Every other case, including position 2 with win/loss, is a bar chart over the axis
    		// from getAxisAndCountByFromFilters; parlaysGrouped tells the builder whether
    		// applyFilter merged parlay pieces.
    		Object [] chartData = BetBudChartBuilder.buildBarChart(tempFilteredDetails, axisAndCountBy[0], axisAndCountBy[1], parlaysGrouped);    		    		
    		if ((chartData == null) || (chartData[0] == null)){
    			this.chart = null;
    			this.chartURL = null;
    		}
    		else{
    			
    			//grab the chart image and its url
    			this.chart = (Bitmap)chartData[0];
    			this.chartURL = (String)chartData[1];
    			
    		}
			
		}
   	
    }
    
    /**
     * This is a handy utility method to return an int array with the axis(1st position) and countby values(2nd position) from
     * the filters.
     * @return the x axis and count by values
     */
	private int[] getAxisAndCountByFromFilters() {
		
		// Win/loss counting is the default when neither dollars nor units is checked.
		int countBy = WagerDetailsForStats.COUNT_BY_WINLOSS;
		RadioButton rbDollars = (RadioButton)findViewById(R.id.radio_dollars);
    	RadioButton rbUnits = (RadioButton)findViewById(R.id.radio_units);
    	if (rbDollars.isChecked()){
    		countBy = WagerDetailsForStats.COUNT_BY_DOLLARS;
    	}
    	else if (rbUnits.isChecked()){
    		countBy = WagerDetailsForStats.COUNT_BY_UNITS;
    	}
		
		//reset the axis
    	int xAxis = WagerDetailsForStats.XAXIS_SPREAD_VALUE;    	
    	// The spread-value axis is kept for position 4 and is the unused default for position 0,
    	// where buildChart draws a pie.
    	Spinner charts = (Spinner)findViewById(R.id.chartSpinner);
    	int pos = charts.getSelectedItemPosition();
    	if (pos == 1){
    		xAxis = WagerDetailsForStats.XAXIS_SPORT;
    	}
    	else if (pos == 2){
    		xAxis = WagerDetailsForStats.XAXIS_DATE;
    	}
    	else if (pos == 3){
    		xAxis = WagerDetailsForStats.XAXIS_SIDE_LABEL;
    	}
    	else if (pos == 5 || pos == 6){
    		// The over and under charts share one axis; applyFilter keeps only the matching side
    		// for each.
    		xAxis = WagerDetailsForStats.XAXIS_OVERUNDER_VALUE;
    	}
    	else if (pos == 7){
    		xAxis = WagerDetailsForStats.XAXIS_BANKROLL;
    	}
    	else if (pos == 8){
    		xAxis = WagerDetailsForStats.XAXIS_UNITS;
    	}   
    	else if (pos == 9){
    		xAxis = WagerDetailsForStats.XAXIS_SPAN;
    	}     
    	else if (pos >= 10){
    		// Positions 10 through 13 chart per-team results prepared by grabTopBottom in
    		// applyFilter.
    		xAxis = WagerDetailsForStats.XAXIS_TEAMS;
    	}    	    	    	
    	
		return new int[]{xAxis, countBy};
	}
    
    /**
     * This will filter the base dataset based upon all of the associated filter criteria, optionally grouping parlays
     * together and optionally filtering the best/worst 5 teams.
     * 
     * @return whether or not the parlays have been grouped...the tempFilteredDetails array list will be populated with the results.
     */
    private boolean applyFilter(){

    	ArrayList<WagerDetailsForStats> filter = new ArrayList<WagerDetailsForStats>();
    	
    	//should parlays be grouped for this chart/filter? 
    	Spinner charts = (Spinner)findViewById(R.id.chartSpinner);
    	int pos = charts.getSelectedItemPosition();
    	    	
    	boolean grouped = false;
    	// Parlay pieces are merged into one record for these positions and kept as separate wagers
    	// otherwise; includeIncompleteLosers is false, so only parlays whose every piece is
    	// present survive the grouping.
    	if ((pos == 0) || (pos == 2) || (pos == 3) || (pos == 7) || (pos == 8)){    	
    	
    		//group parlays
    		grouped = true;

    		BetBudPendingParlayDBAdapter parlayDb = new BetBudPendingParlayDBAdapter(this);
    		parlayDb.open();    		    		
    		// clone copies only the list; groupParlays clones each element it returns, and the
    		// split branch uses the same shallow copy, which the later filters only read.
    		filter = groupParlays((ArrayList<WagerDetailsForStats>)wagerDetails.clone(), false, parlayDb);
    		parlayDb.close();
    	}    
    	else{
    		
    		//split parlays, we'll just use our copy of the collection
    		filter = (ArrayList<WagerDetailsForStats>) wagerDetails.clone();
    		
    	}

    	//by sport first
    	Spinner sportFilter = (Spinner)findViewById(R.id.sportStatSpinner);
    	// Position 0 or a hidden sport spinner (the by-sport chart) applies only the date range.
    	if ((sportFilter.getSelectedItemPosition() != 0) && (sportFilter.getVisibility() != View.GONE)){
    	    	
    		String sport = sportFilter.getSelectedItem().toString();
    		filter = buildFilter(filter, startDateFilter, endDateFilter, sport );
    		
    	}
    	else{
    		
    		//just by date
    		filter = buildFilter(filter, startDateFilter, endDateFilter);
    		
    	}
    	
    	//now risk type/wagerunits
    	RadioButton rbDollars = (RadioButton)findViewById(R.id.radio_dollars);
    	RadioButton rbUnits = (RadioButton)findViewById(R.id.radio_units);
    	// Risk filtering here needs both cash and unit buttons visible; when the other button is
    	// hidden no risk filter is applied for this selection.
    	if (rbDollars.isChecked() && (rbUnits.getVisibility() == View.VISIBLE)){
    		//filter for cash, only needed when wager units are shown too
    		filter = filterRiskType(filter, Risk.TYPE_CASH);
    	}
    	else if (rbUnits.isChecked() && (rbDollars.getVisibility() == View.VISIBLE)){
    		//filter for units
    		filter = filterRiskType(filter, Risk.TYPE_UNIT);
    	}
    	    	   	
    	//labels?
    	Spinner labelSpinner = (Spinner)findViewById(R.id.labelStatSpinner);    	
    	// A hidden label spinner means the user has fewer than two labels, so no label filter
    	// applies.
    	if (labelSpinner.getVisibility() == View.VISIBLE){
    		
    		String label = (String)labelSpinner.getSelectedItem();
    		// "All" sits at position 0 from setUpLabels and means every label is kept.
    		if (!label.equals("All")){
    			
    	    	//filter by the label
    	    	filter = filterLabel(filter, label);
    			
    		}
    		
    	}
    	
    	//now span
    	Spinner spanFilter = (Spinner)findViewById(R.id.spanStatSpinner);    	
    	int spanPos = spanFilter.getSelectedItemPosition();
    	// Position 0 or a hidden span spinner (the in-game chart) skips span filtering; positions
    	// 1 to 5 each pick one group of span names.
    	if ((spanPos > 0) && (spanFilter.getVisibility() == View.VISIBLE)){

    		ArrayList<String> spans = new ArrayList<String>();

    		// For example position 3 keeps wagers with any span equal to "H1" or "H2"; each string
    		// must match the span text stored on the wager exactly.
    		if (spanPos == 1){

    			//full game
    			spans.add("Full Game");    			

    		}
    		else if (spanPos == 2){

    			//all but full game
    			spans.add("H1");
    			spans.add("H2");							
    			spans.add("Q1");
    			spans.add("Q2");
    			spans.add("Q3");
    			spans.add("Q4");
    			spans.add("P1");
    			spans.add("P2");
    			spans.add("P3");
    			spans.add("5 Inn");
    			spans.add("4 Inn");

    		}
    		else if (spanPos == 3){

    			//half
    			spans.add("H1");
    			spans.add("H2");

    		}
    		else if (spanPos == 4){

    			//innings
    			spans.add("5 Inn");
    			spans.add("4 Inn");

    		}
    		else if (spanPos == 5){

    			//quarters/periods
    			spans.add("Q1");
    			spans.add("Q2");
    			spans.add("Q3");
    			spans.add("Q4");
    			spans.add("P1");
    			spans.add("P2");
    			spans.add("P3");

    		}

    		//filter for those spans
    		filter = filterBySpan(filter, spans);    		

    	}    	    	
    	
    	//if the spreads chart is selected, filter for the spreads
    	if (pos == 4){
    		
    		// Chart-specific narrowing comes last: bet type for the spread, total and fade charts,
    		// risk type for positions 7 and 8, and top/bottom team selection for 10 to 13.
    		ArrayList<String> vals = new ArrayList<String>();
			vals.add("-");
			vals.add("+");    			
			
    		filter = filterSideValue(filter, vals);    		
    		
    	}  
    	else if (pos == 5){
    		
    		ArrayList<String> vals = new ArrayList<String>();
			vals.add("Over");    			
    		filter = filterSideValue(filter, vals);    		    		
    		
    	}  
    	else if (pos == 6){
    		
    		ArrayList<String> vals = new ArrayList<String>();
			vals.add("Under");    			
    		filter = filterSideValue(filter, vals);    		    		
    		
    	}  
    	else if (pos == 7){
    		
    		filter = filterRiskType(filter, Risk.TYPE_CASH);    		    		
    		
    	}
    	else if (pos == 8){
    		
    		filter = filterRiskType(filter, Risk.TYPE_UNIT);    		    		    		
    		
    	}    	 
		else if (pos == 10){

    		// Positions 10 and 11 rank each wager's own team, plus the opponent for totals and
    		// draws; the fade positions 12 and 13 first keep "-"/"+" bets and then rank only the
    		// opponents.
    		filter = grabTopBottom(filter, true, false);    		    		
    		
    	}    	 
		else if (pos == 11){

    		filter = grabTopBottom(filter, false, false);    		    		
    		
    	}   
		else if (pos == 12){

    		ArrayList<String> vals = new ArrayList<String>();
			vals.add("-");
			vals.add("+");    			
			
    		filter = filterSideValue(filter, vals);    		

    		filter = grabTopBottom(filter, true, true);    		    					
    		
    	}    	 			
		else if (pos == 13){

    		ArrayList<String> vals = new ArrayList<String>();
			vals.add("-");
			vals.add("+");    			
			
    		filter = filterSideValue(filter, vals);    		

    		filter = grabTopBottom(filter, false, true);    							
    		
    	}    	 				
    	
    	//drop our filter into our collection for charting all set
    	tempFilteredDetails = filter;
    	
    	return grouped;
    	
    }
    
    /**
     * Group the parlays together
     * @param wds
     * @return
     */
    public static ArrayList<WagerDetailsForStats> groupParlays(ArrayList<WagerDetailsForStats> wds, boolean includeIncompleteLosers, BetBudPendingParlayDBAdapter parlayDb){
    	
    	// Pieces are collected per parlay id; wagers outside a parlay pass straight into the
    	// result as clones.
    	Hashtable<Long,ArrayList<WagerDetailsForStats>> parlays = new Hashtable<Long, ArrayList<WagerDetailsForStats>>();
    	ArrayList<WagerDetailsForStats> result = new ArrayList<WagerDetailsForStats>();
    	for (WagerDetailsForStats wagerDetails: wds){
    	
    		// Every returned record is a clone, so changing bankrolls or outcomes below never
    		// touches the caller's list.
    		if (!wagerDetails.isPartOfParlay()){
    			
    			//just add it to the list, it's not part of a parlay
    			result.add(wagerDetails.clone());
    			
    		}
    		else{
    			
    			//group the parlay pieces together by parlay id
    			Long parlayId = wagerDetails.getParlayId();
    			if (parlays.containsKey(parlayId)){
    				parlays.get(parlayId).add(wagerDetails.clone());
    			}
    			else{
    				
    				ArrayList<WagerDetailsForStats> parlayPieces = new ArrayList<WagerDetailsForStats>();
    				parlayPieces.add(wagerDetails.clone());
    				parlays.put(parlayId, parlayPieces);
    				
    			}
    			
    		}
    		
    	}
    	
    	// Hashtable enumeration order is unspecified, so grouped parlays follow all single wagers
    	// in no fixed order.
    	Enumeration<Long> keys = parlays.keys();
    	// The database's wager id list for each parlay is used only for its size, to tell whether
    	// every piece appears in wds.
    	while (keys.hasMoreElements()){
    		
    		//this is our parlay, get it
    		Long parlayId = keys.nextElement();
    		
    		//get all of the parlay pieces, to compare to contiained parlays
    		ArrayList<Long> ids = parlayDb.getWagerIdsForParlay(parlayId);
    		
    		
    		//set the outcome, sports, spans
    		ArrayList<WagerDetailsForStats> parlayPieces = parlays.get(parlayId);    		
    		// The base record starts null; the first piece visited becomes the merged parlay
    		// record and later pieces are folded into it.
    		WagerDetailsForStats newWD = null;
    		int outcome = -1;    		
    		float singlePiece = 0;
    		//go from back to front so we set the time
    		for (int i = parlayPieces.size() - 1;i>=0;i--){

    			// The reverse loop makes the last piece in input order the base record, so its
    			// other fields, such as outcome time, stand for the whole parlay.
    			WagerDetailsForStats parlayPiece = parlayPieces.get(i);
    			// The parlay outcome is read from the first piece visited only.
    			if (outcome == -1){
    				outcome = parlayPiece.getParlayOutcome();
    			}    			
    			if (newWD == null){
    				// The base piece's own bankroll is kept to scale incomplete losers below.
    				singlePiece = parlayPiece.getBankroll();
    				newWD = parlayPiece;
    			}
    			else{
	    			// Bankrolls are summed; three pieces of 10 each give a merged bankroll of 30.
	    			newWD.setBankroll(newWD.getBankroll() + parlayPiece.getBankroll());
	    			// Each piece adds only index 0 of its sports and spans, so every piece is
	    			// expected to carry at least one of each.
	    			newWD.addSport(parlayPiece.getSports().get(0));    
	    			newWD.addSpan(parlayPiece.getSpans().get(0));
    			}
    			
    		}
    		
    		//reset it's outcome
    		newWD.setOutcome(outcome);
   
    		//ensure we're supposed to include it...if IMPENDING, only grab the completed loss, if all completed, or we've said yes to include it, use it
    		if (ids.size() == parlayPieces.size()){    							
    			
    			//added to the filter
    			result.add(newWD);    
    			
    		}
    		else if ((outcome == WagerStatus.WAGER_LOST) && (includeIncompleteLosers)){
    			
				//scale the bankroll up to the full number of parlay pieces
				newWD.setBankroll(ids.size() * singlePiece);
				// A lost parlay missing pieces is scaled as if complete: with 2 of 3 pieces
				// present and a base piece of 10, the bankroll becomes 3 × 10 = 30; any other
				// incomplete parlay is left out.
				result.add(newWD);
    			
    		}
    			
    	}
    	
    	return result;
    	
    }
    
    /**
     * Toss in all of team pair combinations, and then figure out which teams have the top/bottom 5 
     * winning percentages.
     */
    private static ArrayList<WagerDetailsForStats> grabTopBottom(ArrayList<WagerDetailsForStats> wds, boolean top, boolean fade){
    	
    	// One counter per team name collects wins, losses and pushes across all wagers.
    	ArrayList<WagerDetailsForStats> result = new ArrayList<WagerDetailsForStats>();
    	ArrayList<WagerDetailsForStats.TopBottomCounter> tbs = new ArrayList<WagerDetailsForStats.TopBottomCounter>();
    	for (WagerDetailsForStats wagerDetails: wds){
    	    	
    		// Outcomes other than won, lost or pushed create or find a counter but add nothing to
    		// it.
    		int outcome = wagerDetails.getOutcome();
    		
    		// In fade mode a wager's own team is never counted; only the opponent is, below.
    		if (!fade){
    		
	    		// A fresh counter is built for the lookup; indexOf finds an existing one through
	    		// the counter's equals, and this one is added only when none exists.
	    		WagerDetailsForStats.TopBottomCounter tb = wagerDetails.new TopBottomCounter(wagerDetails.getTeamName());
	    		int index = tbs.indexOf(tb);
	    		
	    		if (index > -1){
	    			
	    			//this team already has some entries in the list, up the record accordingly
	    			if (outcome == WagerStatus.WAGER_WON){
	    				tbs.get(index).addWin();	    				
	    			}
	    			else if (outcome == WagerStatus.WAGER_LOST){
	    				tbs.get(index).addLoss();	    				
	    			}
	    			else if (outcome == WagerStatus.WAGER_PUSHED){
	    				tbs.get(index).addPush();	    				
	    			}
	    			
	    		}
	    		else{
	    			
	    			//add it to the list
	    			if (outcome == WagerStatus.WAGER_WON){
	    				tb.addWin();
	    			}
	    			else if (outcome == WagerStatus.WAGER_LOST){
	    				tb.addLoss();
	    			}
	    			else if (outcome == WagerStatus.WAGER_PUSHED){
	    				tb.addPush();
	    			}	    			
	    			
	    			// The top flag is set on each counter before sorting, and Collections.sort
	    			// orders them by the counter's compareTo.
	    			tb.top = top;
	    			
	    			tbs.add(tb);
	    			
	    		}
	    		
    		}
    		
    		//also count the opponent when fading or for totals/draws
    		if ((fade) || 
    				(wagerDetails.getBettype().equals("Over")) || 
    				(wagerDetails.getBettype().equals("Under")) || 
    				(wagerDetails.getBettype().equals("Draw"))){
    			
    			//ensure we have a score for the records
	    		WagerDetailsForStats.TopBottomCounter tbOpp = wagerDetails.new TopBottomCounter(wagerDetails.getOpponentName());
	    		// For fade bets and for totals and draws, which are not on one side, the same
	    		// outcome is also credited to the opponent's counter.
	    		int index2 = tbs.indexOf(tbOpp);
	    		if (index2 > -1){
	    			
	    			//this team already has some entries in the list, up the record accordingly
	    			if (outcome == WagerStatus.WAGER_WON){
	    				tbs.get(index2).addWin();	    				
	    			}
	    			else if (outcome == WagerStatus.WAGER_LOST){
	    				tbs.get(index2).addLoss();	    				
	    			}
	    			else if (outcome == WagerStatus.WAGER_PUSHED){
	    				tbs.get(index2).addPush();	    				
	    			}
	    			
	    		}
	    		else{
	    			
	    			//add it to the list
	    			if (outcome == WagerStatus.WAGER_WON){
	    				tbOpp.addWin();
	    			}
	    			else if (outcome == WagerStatus.WAGER_LOST){
	    				tbOpp.addLoss();
	    			}
	    			else if (outcome == WagerStatus.WAGER_PUSHED){
	    				tbOpp.addPush();
	    			}	   
	    			
	    			tbOpp.top = top;	    			
	    			
	    			tbs.add(tbOpp);
	    			
	    		}
    		}
    		
    	}
    	
    	//sort based upon our comparator
    	Collections.sort(tbs);
    	    	
    	//we should have a list of the top/bottom teams, only use our top/bottom 5
    	for (int i = 0;i < 5;i++){

    		// Takes up to five counters from the front of the sorted list; with fewer teams there
    		// are fewer ranks and no error.
    		if (tbs.size() > i){
    			
        		WagerDetailsForStats.TopBottomCounter tb = tbs.get(i);
            	// Each rank rescans all wagers, collecting clones whose team, or opponent under
            	// the same conditions as the counting pass, equals the ranked name.
            	for (WagerDetailsForStats wagerDetails: wds){
        	    	
            		//pick out the filtered team from this list of results, place it into the final results
            		if (!fade){
            		
	            		// The team's own match is skipped in fade mode, matching the counting pass
	            		// above.
	            		if (wagerDetails.getTeamName().equals(tb.teamName)){
	            			
	            			//set the team name to include the rank and sport
	            			WagerDetailsForStats wds1 = wagerDetails.clone();
	            			// New name is the rank index, the team name up to any ':', "-to-(",
	            			// the first sport upper-cased and ")", URL-encoded: rank 0, team
	            			// "Alpha", sport "nba" becomes "0Alpha-to-%28NBA%29".
	            			wds1.setTeamName(URLEncoder.encode(i + tb.teamName.split(":")[0] + "-to-(" + wagerDetails.getSports().get(0).toUpperCase()  + ")"));
	            			// Exactly 50 percent is dropped from both lists: the top list keeps
	            			// above 50, the bottom list below 50.
	            			if ((top) && (tb.getWinPercentage() > 50)){
	            				
	            				//in the top list, teams with winning percentages less than 50% make no sense if they are in the top list
	            				result.add(wds1);
	            			}
	            			else if ((!top) && (tb.getWinPercentage() < 50)){
	            				
	            				//in the bottom list, teams with winning percentages more than 50% make no sense
	            				result.add(wds1);
	            			}
	            	
	            		}
            		}
            		
            		// Opponent matches are taken for fade bets and for totals and draws, the same
            		// cases in which the opponent was counted.
            		if ((wagerDetails.getOpponentName().equals(tb.teamName)) && ((fade) || 
        				(wagerDetails.getBettype().equals("Over")) ||
        				(wagerDetails.getBettype().equals("Under")) ||	        				
        				(wagerDetails.getBettype().equals("Draw")))){
            			
            			//set the team name to include the rank and sport
            			WagerDetailsForStats wds2 = wagerDetails.clone();
            			wds2.setTeamName(URLEncoder.encode(i + tb.teamName.split(":")[0]  + "-to-(" + wagerDetails.getSports().get(0).toUpperCase() + ")"));
            			if ((top) && (tb.getWinPercentage() > 50)){
            				
            				//add it
            				result.add(wds2);
            			}
            			else if ((!top) && (tb.getWinPercentage() < 50)){
            				
            				//add it
            				result.add(wds2);
            			}            			
            			
            		}
            	}
            	
    		}
		
    	}    	

    	return result;
    	
    }
    
    /**
     * Remove any wagers that don't match on the span
     * @param wds
     * @return
     */
    private static ArrayList<WagerDetailsForStats> filterBySpan(ArrayList<WagerDetailsForStats> wds, ArrayList<String> spans){
    	
    	// Only wagers sharing at least one span with the list are kept, in their original order.
    	ArrayList<WagerDetailsForStats> result = new ArrayList<WagerDetailsForStats>();
    	for (WagerDetailsForStats wagerDetails: wds){
    	
    		//if the span matches...just return any match, it's not conclusive enough to discriminate on with only one span
    		ArrayList<String> spanList = wagerDetails.getSpans();    		
    		// A grouped parlay can carry several spans; it is kept once if any one matches, and
    		// the break prevents adding it twice.
    		for (String span: spanList){
    	
    			if (spans.contains(span)){
    				
    				result.add(wagerDetails);
    				break;
    			}
    			
    		}
    		
    	}
    	
    	return result;
    	
    }
    
    
    /**
     * Remove any wagers that don't match on the risk type
     * @param wds
     * @param riskType 0 for cash, 1 for units
     * @return
     */
    private static ArrayList<WagerDetailsForStats> filterRiskType(ArrayList<WagerDetailsForStats> wds, int riskType){
    	
    	// Keeps wagers whose risk type equals the given int exactly; the cache itself is not
    	// changed.
    	ArrayList<WagerDetailsForStats> result = new ArrayList<WagerDetailsForStats>();
    	for (WagerDetailsForStats wagerDetails: wds){
    	    	
    		//if the riskType matches add it
    		if (wagerDetails.getRiskType() == riskType){
    			
    			//add
    			result.add(wagerDetails);
    			
    		}
    		
    	}
    	
    	return result;
    	
    }    
    
    /**
     * Remove any wagers that don't match on the label
     * @param wds
     * @return
     */
    private static ArrayList<WagerDetailsForStats> filterLabel(ArrayList<WagerDetailsForStats> wds, String label){
    	
    	// Exact, case-sensitive match of the wager's label against the spinner text.
    	ArrayList<WagerDetailsForStats> result = new ArrayList<WagerDetailsForStats>();
    	for (WagerDetailsForStats wagerDetails: wds){
    	    	
    		//get the label and that's it!
    		if (wagerDetails.getLabel().equals(label)){
    			
    			//add
    			result.add(wagerDetails);
    			
    		}
    		
    	}
    	
    	return result;
    	
    }        
    
    /**
     * Remove any wagers that don't match on the bet type
     * @param wds
     * @return
     */
    private static  ArrayList<WagerDetailsForStats>  filterSideValue(ArrayList<WagerDetailsForStats> wds, ArrayList<String> sideValues){
    	
    	// Exact match of the bet type against the given values; for example ["Over"] keeps only
    	// over bets.
    	ArrayList<WagerDetailsForStats> result = new ArrayList<WagerDetailsForStats>();
    	for (WagerDetailsForStats wagerDetails: wds){

    		//if the value matches add it
    		if (sideValues.contains(wagerDetails.getBettype())){
    			
    			//add
    			result.add(wagerDetails);
    			
    		}
    		
    	}
    	
    	return result; 
    	
    }    
    
    
    /**
     * Remove any wagers that aren't inside this dates range.
     * @param wds
     * @return
     */
    private static ArrayList<WagerDetailsForStats> buildFilter(ArrayList<WagerDetailsForStats> wds, Calendar start, Calendar end){
    	
    	ArrayList<WagerDetailsForStats> result = new ArrayList<WagerDetailsForStats>();
    	for (WagerDetailsForStats wagerDetails: wds){
    		
    		//check the date
    		long outcomeTime = wagerDetails.getOutcomeTime();
    		Calendar c = Calendar.getInstance();
    		c.setTimeInMillis(outcomeTime);
    			
    		// Both ends are inclusive, comparing epoch milliseconds of the outcome time with the
    		// two bounds.
    		if ((c.getTimeInMillis() >= start.getTimeInMillis()) && (c.getTimeInMillis() <= end.getTimeInMillis())){
    				result.add(wagerDetails);
    		}
    		
    	}

    	return result;
    	
    }
    
    /**
     * Remove any wagers that don't match the passed in sport
     * @param wds
     * @return
     */
    private static ArrayList<WagerDetailsForStats> buildFilter(ArrayList<WagerDetailsForStats> wds, Calendar start, Calendar end, String sport){
    	
    	ArrayList<String> sports = new ArrayList<String>();
    	// Maps the spinner's display text to sport codes; "Football" and "Basketball" cover
    	// several codes, and text not listed leaves the code list empty, which filters out every
    	// wager.
    	if (sport.equals("Football")){
    		sports.add("nfl");
    		sports.add("ncf");
    		sports.add("cfl");
    		sports.add("afl");    		
    	}
    	else if (sport.equals("NFL")){
    		sports.add("nfl");   		    		
    	}
    	else if (sport.equals("NCAA Football")){
    		sports.add("ncf");    		
    	}
    	else if (sport.equals("Basketball")){
    		sports.add("ncb");
    		sports.add("nba");
    		sports.add("wnba");    		    		
    	}
    	else if (sport.equals("NCAA Basketball")){
    		sports.add("ncb");    		    		
    	}    	
    	else if (sport.equals("NBA")){
    		sports.add("nba");   		    		
    	}    	    	
    	else if (sport.equals("MLB")){
    		sports.add("mlb");    		    		
    	}
    	else if (sport.equals("NHL")){
    		sports.add("nhl");    		    		
    	}
    	else if (sport.equals("Soccer")){
    		sports.add("soccer");    		    		
    	}
    	else if (sport.equals("WNBA")){
    		sports.add("wnba");    		    		
    	}
    	else if (sport.equals("CFL")){
    		sports.add("cfl");    		    		
    	}
    	else if (sport.equals("AFL")){
    		sports.add("afl");    		    		
    	}    	
    	
    	ArrayList<WagerDetailsForStats> result = new ArrayList<WagerDetailsForStats>();
    	for (WagerDetailsForStats wagerDetails: wds){
    	
    		//if the sport matches add it
    		ArrayList<String> sportList = wagerDetails.getSports();
    		// Stops at the first sport that matches within the date range, so a multi-sport parlay
    		// is added only once.
    		for (String s: sportList){
    	
    			if (sports.contains(s)){
    				
    				//check the date
    				long outcomeTime = wagerDetails.getOutcomeTime();
    				Calendar c = Calendar.getInstance();
    				c.setTimeInMillis(outcomeTime);
    				if ((c.getTimeInMillis() >= start.getTimeInMillis()) && (c.getTimeInMillis() <= end.getTimeInMillis())){
    					result.add(wagerDetails);
    					break;
    				}
    			}
    			
    		}
    		
    	}
    	
    	return result;
    	
    }    

    
    /**
     * Go fetch the wager details from the DB, if they aren't loaded yet.
     */
    private void buildInMemoryStats(){
    	    	
    	// Loads only when the cache is empty, so a user with no completed wagers goes back to the
    	// database on every chart request.
    	if (wagerDetails.size() == 0){
   	
	    	BetBudPendingPicksDBAdapter bbPendingDb = new BetBudPendingPicksDBAdapter(this);
	    	bbPendingDb.open();
	    	
	    	BetBudGameTrackerDBAdapter bbGameDb = new BetBudGameTrackerDBAdapter(this);
	    	bbGameDb.open();
	    	
	    	BetBudRiskDBAdapter riskDb = new BetBudRiskDBAdapter(this);
	    	riskDb.open();    	    		    	
	    	
	    	BetBudPendingParlayDBAdapter parlayDb = new BetBudPendingParlayDBAdapter(this);
	    	parlayDb.open();	    		    		    		    	
	    	
	    	BetBudWagerToEventDBAdapter wagerToEventDb = new BetBudWagerToEventDBAdapter(this);
	    	wagerToEventDb.open();	    	
	    	
	    	BetBudTeasersDBAdapter teasersDb = new BetBudTeasersDBAdapter(this);
	    	teasersDb.open();	    		   
	
	    	// All six adapters are opened for this one fetch and closed together once labels are
	    	// applied.
	    	wagerDetails = WagerStatusFetcher.fetchWagerDetailsForStats(bbPendingDb, bbGameDb, riskDb, parlayDb, wagerToEventDb, teasersDb);
	    	
    		//set our labels for each wager details
    		Hashtable<Long, String> lookup = ((BetBudApplication)getApplication()).createLabelLookup();	    		
	    	
    		// Labels are attached by wager id; wagers without an entry in the lookup keep whatever
    		// label the fetch gave them.
    		for (int i = 0;i < wagerDetails.size();i++){
    		
    			if (lookup.containsKey(wagerDetails.get(i).getWagerid())){
    				
    				String wagersLabel = lookup.get(wagerDetails.get(i).getWagerid());
    				wagerDetails.get(i).setLabel(wagersLabel);
    				
    			}
    			
    		}	    	
	    	
	    	wagerToEventDb.close();
	    	bbPendingDb.close();
	    	bbGameDb.close();
	    	riskDb.close();    	    	
	    	parlayDb.close();
	    	teasersDb.close();
	    		    			    	
    	}
    	
    }
    
    /**
     * The user has selected a new chart, refresh.
     */
    private void onNewChartSelected(){
    	
    	Spinner charts = (Spinner)findViewById(R.id.chartSpinner);
    	Spinner sportFilter = (Spinner)findViewById(R.id.sportStatSpinner);
    	TextView sportLabel = (TextView)findViewById(R.id.sportFilterLabel);

    	int chartId = charts.getSelectedItemPosition();
    	// The by-sport chart hides its sport filter and the in-game chart hides the span filter;
    	// applyFilter reads these visibilities to skip the matching filters.
    	if (chartId == 1){
    		sportFilter.setVisibility(View.GONE);
    		sportLabel.setVisibility(View.GONE);    		
    	}
    	else{
    		sportFilter.setVisibility(View.VISIBLE);
    		sportLabel.setVisibility(View.VISIBLE);    		    		
    	}
    	
    	Spinner spanFilter = (Spinner)findViewById(R.id.spanStatSpinner);
    	TextView spanLabel = (TextView)findViewById(R.id.spanFilterLabel);
    	if (chartId == 9){
    		spanFilter.setVisibility(View.GONE);
    		spanLabel.setVisibility(View.GONE);    		
    	}
    	else{
    		spanFilter.setVisibility(View.VISIBLE);
    		spanLabel.setVisibility(View.VISIBLE);    		    		
    	}    	    	
    	
    	//store the selected chart for next time they enter the activity
    	BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(this);
    	prefs.open();
    	// Persisted so onCreate restores this chart next time; the row was seeded there when
    	// missing.
    	prefs.updateGeneric("lastChart", Integer.toString(chartId));
    	prefs.close();
    	
    	// A chart change always refreshes; it does not go through the isEnabled guard used by the
    	// other filters.
    	updateChart();
    	
    	
    }
    
    /**
     * The user has selected a different sport, refresh with the new filter.
     */
    private void onNewSportSelected(){
    	
    	Spinner sportFilter = (Spinner)findViewById(R.id.sportStatSpinner);
    	// Controls stay disabled while a chart builds, so filter events during a build, or the
    	// second event of a radio toggle, start no extra request.
    	if (sportFilter.isEnabled()){
    	
    		updateChart();
    		
    	}

    }  
    
    /**
     * Instantiate the chart update in a different thread
     */
    private void updateChart(){
    	   	
    	//disable the controls until the chart has been refreshed
    	setProgressBarIndeterminateVisibility(true);

    	//hide the old chart
    	ImageView chartView = (ImageView)findViewById(R.id.chart);
    	// The old image is hidden and the loading text shown until updateUI runs.
    	chartView.setVisibility(View.GONE);    	
    	
    	//show the loading text
    	TextView loading = (TextView)findViewById(R.id.chartLoading);
    	loading.setVisibility(View.VISIBLE);
    	
    	Spinner charts = (Spinner)findViewById(R.id.chartSpinner);
    	// Every filter control is disabled for the build; updateUI re-enables the same set.
    	charts.setEnabled(false);
    	
    	Button startDate = (Button)findViewById(R.id.ButtonSetStartDate);
    	startDate.setEnabled(false);
    
    	Button endDate = (Button)findViewById(R.id.ButtonSetEndDate);
    	endDate.setEnabled(false);    	
    	
    	Button startDateReset = (Button)findViewById(R.id.ButtonResetStartDate);
    	startDateReset.setEnabled(false);
    	
    	Button endDateReset = (Button)findViewById(R.id.ButtonResetEndDate);
    	endDateReset.setEnabled(false);    	    	
    	
    	Spinner sportFilter = (Spinner)findViewById(R.id.sportStatSpinner);
    	sportFilter.setEnabled(false);
    	
    	RadioButton rbWL = (RadioButton)findViewById(R.id.radio_winLoss);		
		rbWL.setEnabled(false);    	
    	RadioButton rbDollars = (RadioButton)findViewById(R.id.radio_dollars); 
    	rbDollars.setEnabled(false);
    	RadioButton rbUnits = (RadioButton)findViewById(R.id.radio_units);
    	rbUnits.setEnabled(false);
    	
    	Spinner spanFilter = (Spinner)findViewById(R.id.spanStatSpinner);
    	spanFilter.setEnabled(false);

    	Spinner labelFilter = (Spinner)findViewById(R.id.labelStatSpinner);
    	labelFilter.setEnabled(false);    	
    	
    	Button chartHelp = (Button)findViewById(R.id.ButtonChartHelp);
    	chartHelp.setVisibility(View.GONE);
    	
    	Button emailChart = (Button)findViewById(R.id.ButtonEmailChart);
    	emailChart.setVisibility(View.GONE);    	
    	    	    	
    	//reset warning msgs
    	TextView crap = (TextView)findViewById(R.id.youAintGotCrap);
    	crap.setVisibility(View.GONE);    	

    	TextView quota = (TextView)findViewById(R.id.chartQuotaMet);
    	// Both earlier messages are hidden so only the outcome of this request is shown.
    	quota.setVisibility(View.GONE);
    	
    	//go fetch
    	if (isAuthorized()){
    	
	    	// isAuthorized has already rebuilt the warning; buildChart runs here off the UI
	    	// thread, and its result is handed back by posting doUpdateUI to updateHandler.
	    	new Thread() {
	    		public void run() {
	    	
			    	buildChart();
					updateHandler.post(doUpdateUI);
					
	    		}
	    	}.start();
	    	
    	}
        else{
        	
        	//they've met their max quota
        	chart = null;				
			// With chart set to null, updateUI disables email and skips quota counting while this
			// quota message stays visible.
			quota.setText(Html.fromHtml("You have met your max quota of 5 charts for today, in order to remove this daily restriction " +
					"you need purchase the BetBud Unlock Key app from the Android Market <a href='market://details?id=com.norvilix.android.betbudkey'>here</a>."));
			quota.setVisibility(View.VISIBLE);
			
			//re-enable the controls
			updateUI(false);
			
        }    	
    	
    }
    
    /**
     * Update the start or end date in the UI.
     */
    private void updateDate(boolean startDate){

		// Defaults to the start label and bound, switching to the end pair when startDate is
		// false.
		TextView tv = (TextView)findViewById(R.id.startDateText);
		Calendar c = startDateFilter;
		if (!startDate){
			tv = (TextView)findViewById(R.id.endDateText);
			c = endDateFilter;
		}
		
		// The note is added only when the bound equals the stored oldest or newest time exactly; a
		// user pick moved to midnight or 23:59:59 usually differs, so its note disappears.
		if ((startDate) && (c.getTimeInMillis() == this.oldest.getTimeInMillis())){
			tv.setText(Html.fromHtml(sdf.format(c.getTime()) + "   <br>(oldest bet)"));
		}
		else if ((!startDate) && (c.getTimeInMillis() == this.newest.getTimeInMillis())){
			tv.setText(Html.fromHtml(sdf.format(c.getTime()) + "   <br>(newest bet)"));
		}
		else{
			tv.setText(sdf.format(c.getTime()) + "   ");
		}
		
		// Every date change after setup requests a chart with the new range.
		if (created){
			updateChart();
		}
		
	}

    
    /**
     * Build the start/end date picker dialogs.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        

        switch(id) {
        
        case START_DATE_DIALOG_ID:

        	// The start picker opens on the day of the current start filter.
        	int year = startDateFilter.get(Calendar.YEAR);
        	int month = startDateFilter.get(Calendar.MONTH);
        	int day = startDateFilter.get(Calendar.DAY_OF_MONTH);
        	
            DatePickerDialog fromDateDialog = new DatePickerDialog(this,
                        startDateSetListener,
                        year, month, day);        	
        	
        	dialog = fromDateDialog;
            break;
        
            
        case END_DATE_DIALOG_ID:

        	// The end picker opens on the day of the current end filter.
        	year = endDateFilter.get(Calendar.YEAR);
        	month = endDateFilter.get(Calendar.MONTH);
        	day = endDateFilter.get(Calendar.DAY_OF_MONTH);
        	
            DatePickerDialog toDateDialog = new DatePickerDialog(this,
    	                    endDateSetListener,
	                    year, month, day);        	
        	
        	dialog = toDateDialog;
            break;        
            
        
        // Ids other than the two pickers produce no dialog.
        default:
            dialog = null;
        }

        return dialog;        

    }    
	
    /**
     * For now, it's just a complete refresh from the DB
     */
    @Override
    protected void refresh(){
 
    	// Emptying the cache makes the next buildChart reload every wager from the database.
    	wagerDetails.clear();
    	updateChart();
    	
    }


	/**
	 * The user has clicked to reset the start date to the oldest
	 */
	private void resetStart(){

		BetBudPendingPicksDBAdapter bbPendingDb = new BetBudPendingPicksDBAdapter(this);
		bbPendingDb.open();
		// Re-reads the oldest date so wagers completed since onCreate are reflected; updateDate
		// then shows the oldest-bet note and requests a chart.
		this.oldest = bbPendingDb.getDateOfOldestCompletedWager();		
		startDateFilter.setTimeInMillis(this.oldest.getTimeInMillis());
		bbPendingDb.close();

		updateDate(true);		
		
	}
	
	/**
	 * The user has clicked to reset the end date to the newest
	 */
	private void resetEnd(){

		BetBudPendingPicksDBAdapter bbPendingDb = new BetBudPendingPicksDBAdapter(this);
		bbPendingDb.open();
		// Same as resetStart for the newest wager, restoring the newest-bet note on the end label.
		this.newest = bbPendingDb.getDateOfNewestCompletedWager();		
		endDateFilter.setTimeInMillis(this.newest.getTimeInMillis());
		bbPendingDb.close();

		updateDate(false);		
		
	}	
	
	
	/**
	 * Fill the label spinner with "All" followed by the user's labels
	 */
	private ArrayList<String> setUpLabels(){

		Spinner labelSpinner = (Spinner) findViewById(R.id.labelStatSpinner);
		List<CharSequence> list = new ArrayList<CharSequence>();
		ArrayAdapter<CharSequence> labelAdapter = new ArrayAdapter<CharSequence>(this,
						android.R.layout.simple_spinner_item, list);
		ArrayList<String> labelList = ((BetBudApplication)getApplication()).getLabelList();
		// "All" goes first so spinner position 0 means no label filter; applyFilter compares the
		// selected text with "All".
		labelList.add(0, "All");
		for (String l: labelList){
			labelAdapter.add(l);
		}
		labelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		labelSpinner.setAdapter(labelAdapter);				
		
		return labelList;
		
	}		
	
	
	/****************************
	 * listeners
	 ****************************/
	private class ResetStartOnClickListener implements View.OnClickListener {

		/**
		 * Reset buttons delegate to resetStart and resetEnd, which each reload one bound from the
		 * database.
		 */
		public void onClick(View arg0){
			resetStart();
		}
		
	}	
	
	private class ResetEndOnClickListener implements View.OnClickListener {

		public void onClick(View arg0){
			resetEnd();
		}
		
	}		
	    
    public class chartChangedListener implements AdapterView.OnItemSelectedListener  {
        /**
         * Any chart selection persists the choice, adjusts filter visibility and refreshes.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
         	        	
        	onNewChartSelected();
        	
        }

        public void onNothingSelected(AdapterView<?> parent) {
          // Do nothing.
        }
    }      

    public class sportChangedListener implements AdapterView.OnItemSelectedListener  {
        /**
         * Shared by the sport, span and label spinners; all go through the isEnabled guard in
         * onNewSportSelected.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
         	        	
        	onNewSportSelected();
        	
        }

        public void onNothingSelected(AdapterView<?> parent) {
          // Do nothing.
        }
    }   
    
    public class radioOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		
		/**
		 * Fires for both the newly checked and the unchecked radio; the guard in
		 * onNewSportSelected lets only one refresh start.
		 */
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			
			onNewSportSelected();
			
		}
    	
    }
    
}
