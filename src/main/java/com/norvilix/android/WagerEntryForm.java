package com.norvilix.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilix.android.athletics.Risk;
import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.Team;
import com.norvilix.android.athletics.Wager;
import com.norvilix.android.athletics.keys.AthleticEventKey;
import com.norvilix.android.athletics.query.LineSearcher;
import com.norvilix.android.database.BetBudGameTrackerDBAdapter;
import com.norvilix.android.database.BetBudPendingParlayDBAdapter;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudPrefsDBAdapter;
import com.norvilix.android.database.BetBudRiskDBAdapter;
import com.norvilix.android.database.BetBudWagerToEventDBAdapter;
import com.norvilix.android.widgets.NumberPicker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity where the user enters a wager: its spread or over/under, bet span, risk amount,
 * juice/odds and an optional label. Also used to edit or delete an existing wager.
 */
public class WagerEntryForm extends BetBudMenuWithBackActivity {
	private float spread = 7;
	private float overUnder = 45;
	final Handler spreadFetchHandler = new Handler();
	private String message = null;
	private boolean usingTrialMessageShown = false;
	/**
	 * Save gating relies on this order. save() treats any status at or below
	 * GREEN_LIGHT_USING_TRIAL as allowed, so every green code must stay numerically below every
	 * red one.
	 */
	private static final int GREEN_LIGHT_DOING_NOTHING = 0;
	private static final int GREEN_LIGHT_HAS_KEY = 1;
	private static final int GREEN_LIGHT_USING_TRIAL = 2;
	private static final int RED_LIGHT_IN_GAME = 3;
	private static final int RED_LIGHT_BANKROLL = 4;
	
	/**
	 * posted back to the UI thread once the spread fetch thread has finished.
	 */
	final Runnable doUpdateUI = new Runnable() {
		public void run() {
			updateUI();
		}
	};
	
	@Override
	protected void onPause() {
		// The form is finished whenever it loses the foreground, including when "Go To Market"
		// opens another activity. It is never resumed, and reopening rebuilds it from wagerToEdit
		// or selectedTeam.
		this.finish();
		super.onPause();
	}

	/**
	 * Populates all the spinner and NumberPicker widgets, sets up all the Listeners and fills
	 * in the values either from the wager being edited or from defaults for a new wager.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Window features have to be requested before setContentView, or Android throws. This one
		// enables the title-bar spinner shown while the spread is fetched.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.wager_entry);
		
		//check if this is for a new wager or if someone is trying to edit a wager
		Wager wager = ((BetBudApplication)this.getApplication()).wagerToEdit;
		
		Team team = ((BetBudApplication)this.getApplication()).selectedTeam;
		
		// A null team means this is an edit, so wagerToEdit must be set here. The team and
		// opponent are rebuilt from its stored names.
		if (team == null) {
			// no selected team, rebuild one from the wager being edited
			team = new Team(wager.getTeam());
			team.setOpponent(new Team(wager.getOpponent()));
			team.setSport(wager.getSport());
		}
		
		// populate the first spinner, the in-game spinner
		Spinner inGame = (Spinner) findViewById(R.id.in_game_spinner);
		int items = AthleticEventKey.getInGameSpinnerItems(team.getSport(), true);
		ArrayAdapter<CharSequence> inGame_adapter = ArrayAdapter.createFromResource(
	            this, items, android.R.layout.simple_spinner_item);
		inGame_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		inGame.setAdapter(inGame_adapter); 
		inGame.setOnItemSelectedListener(new GameSpanSelectedListener());
		
		// populate the Spinner which allows you to choose which team's score to put in the
		// "total for" field.
		Spinner totalForSpinner = (Spinner) findViewById(R.id.total_for_spinner);
		List<CharSequence> totalList = new ArrayList<CharSequence>();
		ArrayAdapter<CharSequence> totalForAdapter = new ArrayAdapter<CharSequence>(
	            this, android.R.layout.simple_spinner_item, totalList);
		totalForAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		totalForAdapter.add("Both Teams Combined");
		totalForAdapter.add(team.toString());
		totalForAdapter.add(team.getOpponent().toString());
		totalForSpinner.setAdapter(totalForAdapter); 
		// if we are editing our wager, auto-select their choice from the spinner
		if (wager != null && wager.getKey() != null && wager.getKey().getOneSidedTotalOn() != null) {
			String totalTeam = wager.getKey().getOneSidedTotalOn();
			// Indices follow the add order above: 0 is both teams combined, 1 is the selected
			// team, and 2 is the opponent.
			if (team.toString().equals(totalTeam)) {
				totalForSpinner.setSelection(1);
			} else if (team.getOpponent().toString().equals(totalTeam)) {
				totalForSpinner.setSelection(2);
			}
		}
		totalForSpinner.setOnItemSelectedListener(new GameSpanSelectedListener());
		
		// populate other Spinner widgets
		Spinner spinner;
		spinner = (Spinner) findViewById(R.id.spinner);		
		if (team.getSport() != Sport.SOCCER) {
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		            this, R.array.bet_types, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter); 
		} else {
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		            this, R.array.bet_types_soccer, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter); 
		}
		
		//setup the NumberPickers (digits to use for spread, risk amount, juice etc.)
		NumberPicker pickerTenth = (NumberPicker) findViewById(R.id.number_tenth);
		// The tens picker (0 to 29) and ones picker (0 to 9) allow lines up to 299. The decimal
		// picker moves by 5, so it only shows .0 or .5. The starting 7.0 matches the default
		// spread field.
		pickerTenth.setRange(0, 29);
		pickerTenth.setCurrent(0);
		
		NumberPicker pickerNumber = (NumberPicker) findViewById(R.id.number);
		pickerNumber.setRange(0, 9);
		pickerNumber.setCurrent(7);
		
		NumberPicker pickerDecimal = (NumberPicker) findViewById(R.id.number_decimal);
		pickerDecimal.setRange(0, 5);
		pickerDecimal.setCurrent(0);
		pickerDecimal.setIncrementBy(5);
		
		LinearLayout riskLayout = (LinearLayout) findViewById(R.id.riskLayout);
		riskLayout.setVisibility(View.GONE);
		
		NumberPicker pickerRiskTenth = (NumberPicker) findViewById(R.id.risk_number_tenth);
		NumberPicker pickerRiskNumber = (NumberPicker) findViewById(R.id.risk_number);
		NumberPicker pickerRiskDecimal = (NumberPicker) findViewById(R.id.risk_number_decimal);
		
		pickerRiskTenth.setOnChangeListener(new RiskSizeChangeListener());
		pickerRiskNumber.setOnChangeListener(new RiskSizeChangeListener());
		pickerRiskDecimal.setOnChangeListener(new RiskSizeChangeListener());
		
		// A 0 to 999 first picker lets dollar amounts reach 99999 and units reach 999. The
		// defaults read as 100 dollars or 1 unit.
		pickerRiskTenth.setRange(0, 999);
		pickerRiskTenth.setCurrent(1);
		
		pickerRiskNumber.setRange(0, 9);
		pickerRiskNumber.setCurrent(0);
		
		pickerRiskDecimal.setRange(0, 9);
		pickerRiskDecimal.setCurrent(0);
		
		//setup the NumberPickers for moneylines
		NumberPicker pickerMoneylineTenth = (NumberPicker) findViewById(R.id.moneyline_number_tenth);
		NumberPicker pickerMoneylineNumber = (NumberPicker) findViewById(R.id.moneyline_number);
		NumberPicker pickerMoneylineDecimal = (NumberPicker) findViewById(R.id.moneyline_number_decimal);
		
		// The defaults 1, 1 and 0 read as 110. The moneyline spinner starts at index 1, the "-"
		// side, so the default odds are -110.
		pickerMoneylineTenth.setRange(0, 999);
		pickerMoneylineTenth.setCurrent(1);
		
		pickerMoneylineNumber.setRange(0, 9);
		pickerMoneylineNumber.setCurrent(1);
		
		pickerMoneylineDecimal.setRange(0, 9);
		pickerMoneylineDecimal.setCurrent(0);
		pickerMoneylineDecimal.setIncrementBy(1);
		
		pickerMoneylineTenth.setOnChangeListener(new RiskSizeChangeListener());
		pickerMoneylineNumber.setOnChangeListener(new RiskSizeChangeListener());
		pickerMoneylineDecimal.setOnChangeListener(new RiskSizeChangeListener());
		
		NumberPicker juicePicker =  (NumberPicker) findViewById(R.id.juice_number);
		juicePicker.setRange(0, 99);
		juicePicker.setCurrent(0);
		juicePicker.setOnChangeListener(new RiskSizeChangeListener());
		
		//setup the spinners for the risk type (units, dollars etc.) and the moneyline type.
		Spinner spinnerRisk = (Spinner) findViewById(R.id.spinner_risk);
		ArrayAdapter<CharSequence> adapterRisk = ArrayAdapter.createFromResource(
	            this, R.array.risk_types, android.R.layout.simple_spinner_item);
		adapterRisk.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerRisk.setAdapter(adapterRisk); 
		
		Spinner spinnerMoneyline = (Spinner) findViewById(R.id.spinner_moneyline);	
		ArrayAdapter<CharSequence> adapterMoneyline = ArrayAdapter.createFromResource(
	            this, R.array.moneyline_types_reg, android.R.layout.simple_spinner_item);
		adapterMoneyline.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMoneyline.setAdapter(adapterMoneyline);
		spinnerMoneyline.setSelection(1);
		
		//Setup listeners
		CheckBox checkRisk = (CheckBox) findViewById(R.id.checkBoxRisk);
		checkRisk.setOnCheckedChangeListener(new RiskCheckListener());
		spinnerRisk.setOnItemSelectedListener(new RiskTypeSelectedListener());
		spinnerMoneyline.setOnItemSelectedListener(new MoneyLineTypeSelectedListener());
		
		CheckBox checkMoneyline = (CheckBox) findViewById(R.id.checkBoxMoneyLine);
		checkMoneyline.setOnCheckedChangeListener(new MoneylineCheckListener());
		
		//check to see if we should open the Label list box for selection.  This only happens if we are
		// editing the wager and a label exists for this wager.
		CheckBox checkLabel = (CheckBox) findViewById(R.id.checkBoxAddLabel);
		checkLabel.setOnCheckedChangeListener(new LabelCheckListener());
		// setUpLabels returns the list in adapter order, so an index in this list is also a
		// spinner position. A saved label that has since been deleted is simply not preselected.
		ArrayList<String> labelList = setUpLabels();
		if (wager != null) {
			String label = ((BetBudApplication)this.getApplication()).getLabel(wager.getWagerid());
			if (label != null) {
				Spinner spinnerLabels = (Spinner) findViewById(R.id.spinner_labels);	
				if (labelList.contains(label)) {
					checkLabel.setChecked(true);
					int index = labelList.indexOf(label);
					spinnerLabels.setSelection(index);
				}
			}
		}
		
		//label button listeners
		Button labelHelp = (Button) findViewById(R.id.ButtonLabelHelp);
		labelHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showLabelHelp();
			}
		});
		Button createLabelButton = (Button) findViewById(R.id.ButtonCreateLabel);
		createLabelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCreateLabelDialog();
			}
		});
		Button deleteLabelButton = (Button) findViewById(R.id.ButtonDeleteLabel);
		deleteLabelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteLabel();
			}
		});
		Button saveLabel = (Button) findViewById(R.id.ButtonLabelSaveName);
		saveLabel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveLabel(true);
			}
		});
		Button cancelLabel = (Button) findViewById(R.id.ButtonLabelCancel);
		cancelLabel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveLabel(false);
			}
		});
		
		// Next, set up the behavior for the "to win" checkbox.
		CheckBox checkToWin = (CheckBox) findViewById(R.id.checkBoxToWin);
		checkToWin.setOnCheckedChangeListener(new ToWinCheckListener());
		checkToWin.setText(Html.fromHtml("Check to make the above amount<br> represent the amount you want to WIN<br> and BetBud will calculate your risk amount"));
		
		// This has to run after the risk and moneyline spinners have adapters, because
		// getRiskFromInput reads their selected items.
		setRiskText(); //init the risk amount text
		
		// setup the save button click handler...this is the "Save Changes" or "Update Pick" button.
		Button saveButton = (Button) findViewById(R.id.ButtonSave);
		saveButton.setOnClickListener(new SaveClickListener());

		/*
		 * The following if..else checks whether we are opening this screen fresh or
		 * if someone is trying to edit something they already saved.  Fresh wager: defaults;
		 * edit: fill with what the user has already saved.
		*/
		
		if (wager != null) {
			//wager is an edit.
			Button deleteButton = (Button) findViewById(R.id.ButtonDelete);
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new DeleteClickListener());
			
			Button b = (Button) findViewById(R.id.ButtonSave);
			b.setText("Update Pick");
			
			// set the section of the bet spread/ou drop down to that selected
			if (wager.getBettype().equals("-")) {
				// The bet-type spinner order is +, -, Over, Under, Draw. A "+" wager keeps the
				// default index 0.
				spinner.setSelection(1);
			} else if (wager.getBettype().equals("Over")) {
				spinner.setSelection(2);
			} else if (wager.getBettype().equals("Under")) {
				spinner.setSelection(3);
			} else if (wager.getBettype().equals("Draw")) {
				spinner.setSelection(4);
			}
		
			// populate the digits to match the existing spread/ou value
			float bet = wager.getBetvalue();
			WagerEntryForm.setDigits(pickerTenth, pickerNumber, pickerDecimal, bet);
			
			// populate spread and ou based on this edited wager
			float overUnderValue = 0, spreadValue = -99;
			if (wager.getBettype().equals("Over") || wager.getBettype().equals("Under")) {
				overUnderValue = bet;
			} else if (wager.getBettype().equals("+") || wager.getBettype().equals("-")) {
				spreadValue = bet;
			} else {
				// it's a draw...we don't use this value anyway.
				spreadValue = 0;
			}
			float[] currentSpreads = {spreadValue, overUnderValue};
			
			// The message is suppressed (false) because these values came from the user's own
			// saved wager, not from a lookup.
			float[] validatedLine = validateLine(currentSpreads, team, false);
			
			// these instance variables are used by the other private methods in this class.
			spread = validatedLine[0];
			overUnder = validatedLine[1];
			
			// set everything related to the risk stuff using the wager passed in.
			setInputFromRisk(wager.getRisked(), true);
			
			//now we will set the bet span based on the key.
			BetBudWagerToEventDBAdapter wagerToEventDb = new BetBudWagerToEventDBAdapter(this);
			wagerToEventDb.open();
			AthleticEventKey key = wagerToEventDb.getEventKey(wager.getWagerid());
			
			// Without an event key the span spinner stays on its default. Below, the span can only
			// be changed while the game has not started.
			if (key != null) {
				wager.setKey(key);
				int index = key.getSpinnerIndexFromStartEnd();
				inGame.setSelection(index);
			}
			
			// Set the listener that will handle updating the text when our user manually changes it.
			spinner.setOnItemSelectedListener(new BetTypeSelectedListener(spread, overUnder));
			
			TextView inGameWarn = (TextView) findViewById(R.id.TextViewInGameWarning); 
			if (wager.getKey() != null && !wager.isHasGameStarted()) {
				inGame.setEnabled(true);
				inGameWarn.setVisibility(View.GONE);
			} else {
				inGame.setEnabled(false);
				inGameWarn.setVisibility(View.VISIBLE);
			}

			// close the database connection
			wagerToEventDb.close();
		} else {
			// wager is new
			Button deleteButton = (Button) findViewById(R.id.ButtonDelete);
			deleteButton.setVisibility(View.GONE);
			Button spacerButton = (Button) findViewById(R.id.ButtonSpacer);
			spacerButton.setVisibility(View.GONE);
			// center the Save button, since the Delete button it is normally positioned against is hidden.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)saveButton.getLayoutParams();
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
			saveButton.setLayoutParams(layoutParams);
			
			// get+set the default values that we need to use...last stored risk amount
			// and the last risk/moneyline settings.
			BetBudRiskDBAdapter riskDb = new BetBudRiskDBAdapter(this);
			riskDb.open();
			BetBudPendingPicksDBAdapter bbPendingDb = new BetBudPendingPicksDBAdapter(this);
			bbPendingDb.open();
			BetBudPendingParlayDBAdapter bbParlayDb = new BetBudPendingParlayDBAdapter(this);
			bbParlayDb.open();
			
			long lastWagerId = bbPendingDb.getLastWagerId();
			long lastParlayId = bbParlayDb.getLastParlayWagerId();
			Risk lastRisk = riskDb.getLastRisk();
			
			// The last stored risk is reused only when it belongs to the most recently saved
			// single or parlay wager. Otherwise the form keeps its built-in defaults.
			if (lastRisk != null && (lastWagerId == lastRisk.getWagerId() || lastParlayId == lastRisk.getWagerId())) {
				setInputFromRisk(lastRisk, true);
			}
			
			// close the database connection
			riskDb.close();
			bbPendingDb.close();
			bbParlayDb.close();
			
			// now fetch the spread in a separate thread to not delay the UI longer than nessecary.
			fetchSpreadAndUpdateUI();
		}
		
		// These listeners are attached last, after the spinners and digits are filled in, so
		// setText always reads a fully set-up form.
		pickerTenth.setOnChangeListener(new ScoreSizeChangeListener());
		pickerNumber.setOnChangeListener(new ScoreSizeChangeListener());
		pickerDecimal.setOnChangeListener(new ScoreSizeChangeListener());
		
		setText();
	}
	
	/*
	 * These methods deal with getting the labels list to show the chooser,
	 * creating new labels, etc.
	 */
	private void showLabelHelp() {
		AlertDialog ad = ((BetBudApplication)this.getApplication()).getLabelHelp(this);
		ad.show();
	}
	
	private ArrayList<String> setUpLabels() {
		Spinner labels = (Spinner) findViewById(R.id.spinner_labels);	
		List<CharSequence> list = new ArrayList<CharSequence>();
		ArrayAdapter<CharSequence> labelAdapter = new ArrayAdapter<CharSequence>(
	            this, android.R.layout.simple_spinner_item, list);
		
		ArrayList<String> labelList = ((BetBudApplication)this.getApplication()).getLabelList();
		
		for (String l : labelList) {
			labelAdapter.add(l);
		}
		
		labelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		labels.setAdapter(labelAdapter);
		return labelList;
	}
	
	private void showCreateLabelDialog() {
		RelativeLayout before = (RelativeLayout) findViewById(R.id.LabelButtonsBeforeCreate);
		before.setVisibility(View.GONE);
		RelativeLayout during = (RelativeLayout) findViewById(R.id.LabelButtonsDuringCreate);
		during.setVisibility(View.VISIBLE);
		EditText desc = (EditText) findViewById(R.id.createLabelText);
		desc.setVisibility(View.VISIBLE);
		desc.setText("Type new label name here");
	}
	
	/**
	 * A false argument means cancel. It skips the duplicate check and only hides the create
	 * controls. A save stores the text as typed, including the placeholder if it was not replaced.
	 */
	private void saveLabel(boolean saveIt) {
		EditText desc = (EditText) findViewById(R.id.createLabelText);
		String label = desc.getText().toString();
		boolean exists = false;
		if (saveIt) {
			ArrayList<String> labelList = ((BetBudApplication)this.getApplication()).getLabelList();
			exists = labelList.contains(label);
		}
		if (exists) {
			Toast t = Toast.makeText(this, "Label " + label + " already exists, select it from the drop-down, " +
					"or create a new label.", Toast.LENGTH_LONG);
			t.show();
		} else {
			Spinner spinner = (Spinner) findViewById(R.id.spinner_labels);
			RelativeLayout before = (RelativeLayout) findViewById(R.id.LabelButtonsBeforeCreate);
			before.setVisibility(View.VISIBLE);
			RelativeLayout during = (RelativeLayout) findViewById(R.id.LabelButtonsDuringCreate);
			during.setVisibility(View.GONE);
			desc.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(desc.getWindowToken(), 0);
			spinner.requestFocus();
			
			if (saveIt) {
				((BetBudApplication)this.getApplication()).saveLabel(label);
				ArrayList<String> labelList = setUpLabels();
				spinner.setSelection(labelList.indexOf(label));
				Toast t = Toast.makeText(this, "Created Label: " + label, Toast.LENGTH_SHORT);
				t.show();
			}
		}
	}
	
	private void deleteLabel() {
		Spinner spinner = (Spinner) findViewById(R.id.spinner_labels);
		String label = (String) spinner.getSelectedItem();
		// "Default" is protected because wagers from a deleted label are moved into it.
		if (label.equals("Default")) {
			Toast t = Toast.makeText(this, "Sorry, you can't and should not delete \"Default\".", Toast.LENGTH_LONG);
			t.show();
		} else {
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("Delete Label?");
			alert.setIcon(R.drawable.bet_bud_icon_32x32);
			alert.setMessage(Html.fromHtml("Deleting this label will not delete wagers assigned to this label, " +
					"it will only remove them from this label and place them into \"Default\"." +
					"<br>Do you want to delete the label " + label + "?"));
			alert.setButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					deleteSelectedLabel();
				}
			});
			alert.setButton2("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//do nothing
				}
			});
			alert.show();
		} 
	}
	
	/*
	 * This has to be called AFTER the dialog asking for user to be sure.
	 */
	private void deleteSelectedLabel() {
		Spinner spinner = (Spinner) findViewById(R.id.spinner_labels);
		// The label is read again when the user confirms, not when the dialog opened. After the
		// list is rebuilt, the spinner returns to the first entry.
		String label = (String) spinner.getSelectedItem();
		((BetBudApplication)this.getApplication()).deleteLabel(label);
		setUpLabels();
		spinner.setSelection(0);
		Toast t = Toast.makeText(this, "Deleted Label: " + label, Toast.LENGTH_SHORT);
		t.show();
	}

	/**
	 * This starts a separate thread to look up the spread for the selected team
	 * when a new wager is being added, then updates the UI on the UI thread.
	 */
	private void fetchSpreadAndUpdateUI() {
		setProgressBarIndeterminateVisibility(true);
		// The lookup runs off the UI thread. getSpread must touch only fields, never views, and
		// the views are refreshed in updateUI once it is posted back.
		Thread t = new Thread() {
			public void run() {
				getSpread();
				// The handler was created with the activity on the main thread, so updateUI runs
				// there.
				spreadFetchHandler.post(doUpdateUI);
			}
		};
		t.start();
	}
	
	/**
	 * This method calls out to the static class called LineSearcher to get us a spread and over/under value
	 * for the selected team.  If nothing usable was found, validateLine() fills in defaults based on 
	 * the sport.
	 */
	private void getSpread() {
		// This reads selectedTeam directly, so it is only valid for new wagers, where that team is
		// set.
		Team team = ((BetBudApplication)this.getApplication()).selectedTeam;
		
		float[] line = LineSearcher.getLine(team);
		line = validateLine(line, team, true);
		
		spread = line[0];
		overUnder = line[1];
	}
	
	/**
	 * this method is called by the UI thread from the 'spread fetch thread' when the spread
	 * fetch thread has completed.  This thread was created in fetchSpreadAndUpdateUI()
	 */
	public void updateUI() {
		setProgressBarIndeterminateVisibility(false);
		
		// message is set by validateLine only when a default had to be filled in. It stays null
		// when the lookup returned both values.
		if (message != null) {
			Toast t = Toast.makeText(this, message, Toast.LENGTH_LONG);
			t.show();
		}
		
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		// A negative fetched spread marks the selected team as the favorite. The sign is then
		// dropped because the pickers only hold magnitudes, and it lives in the bet-type spinner
		// instead, where index 1 is "-". The moneyline spinner is moved to its "-" side too.
		if (spread < 0) {
			// the selected team is the favorite.
			// if the user has requested 'side bet' to be default, set that to be the 
			// default choice in the spinner.
			if (((BetBudApplication) getApplication()).defaultToSideBet) {
				spinner.setSelection(1);
			}
			//at the same time, remove the temporary negative value 
			spread = spread * -1;
			// and set the spinnerML to -, as the user selected a 'favorite'
			Spinner spinnerML = (Spinner) findViewById(R.id.spinner_moneyline);
			spinnerML.setSelection(1);
		} 
		// With the side-bet default turned off, the form always opens on index 2 ("Over"),
		// whatever the spread's sign.
		if (!((BetBudApplication) getApplication()).defaultToSideBet) {
			spinner.setSelection(2);
		}
		
		NumberPicker pickerTenth = (NumberPicker) findViewById(R.id.number_tenth);
		NumberPicker pickerNumber = (NumberPicker) findViewById(R.id.number);
		NumberPicker pickerDecimal = (NumberPicker) findViewById(R.id.number_decimal);
		
		WagerEntryForm.setDigits(pickerTenth, pickerNumber, pickerDecimal, spread);
		
		// Set the listener that will handle updating the text when our user manually changes it.
		spinner.setOnItemSelectedListener(new BetTypeSelectedListener(spread, overUnder));
		
		setRiskText();
		setText();
	}
	
	/**
	 * Shows a dialog explaining how to enter the juice, either as a straight percent
	 * or as odds.
	 */
	public void helpClicked() {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("Setting Juice");
		alert.setIcon(R.drawable.bet_bud_icon_32x32);
		alert.setMessage(Html.fromHtml("Trying to account for all betting scenarios here..." +
				"<br>Sometimes bookies take a straight percentage of the handle, but more often the juice is figured into the odds." +
				"<br>If you do a straight percentage, enter that % to the right of this help button, otherwise enter the odds using the" +
				" check box below this help button."));
		alert.setButton("Got it", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		});
		
		alert.show();
	}
	
	/**
	 * Replaces a missing spread (null line or +/-99) and/or a missing over/under (0)
	 * with defaults based on the sport, and sets the message telling the user so.
	 * The user can edit the values if they want something else.
	 */
	private float[] validateLine(float[] line, Team team, boolean worryAboutMessage) {
		// A spread of 99 or -99 means no spread was found, and an over/under of 0 means no total
		// was found. When both are missing, the current spread field is kept, so a new wager keeps
		// its default of 7. Hockey, baseball, soccer, women's basketball and AFL use their own
		// spread instead.
		if (line == null || ((line[0] == 99 || line[0] == -99) && line[1] == 0)) {
			// neither the spread nor the over/under is usable.
			message = "Sorry, unable to guess the spread and Over/Under for this game";
			line = new float[2];
			line[0] = spread;
			if (team.getSport() == Sport.COLLEGE_BASKETBALL) {
				line[1] = 150;
			} else if (team.getSport() == Sport.NBA) {
				line[1] = 200;
			} else if (team.getSport() == Sport.NHL) {
				line[0] = (float) 1.5;
				line[1] = 5;
			} else if (team.getSport() == Sport.MLB) {
				line[0] = (float) 1.5;
				line[1] = (float) 7.5;
			} else if (team.getSport() == Sport.SOCCER) {
				line[0] = (float) 0.5;
				line[1] = (float) 2.5;
			} else if (team.getSport() == Sport.WNBA) {
				line[0] = (float) 5.0;
				line[1] = 170;
			} else if (team.getSport() == Sport.AFL) {
				line[0] = 7;
				line[1] = 95;
			} else {
				line[1] = 45;
			}
		} else if ((line[0] == 99 || line[0] == -99) && line[1] > 0) {
			// edge case 1...just point spread defaults in, O/U comes through fine.
			message = "Sorry, unable to guess the spread for this game";
			// Only the spread is missing, so it is set half a point below the sport's getInReach()
			// value. A value of 3 would give 2.5.
			line[0] = team.getSport().getInReach() - (float) 0.5;
		} else if (line[1] == 0) {
			// edge case 2...just O/U defaults in, point spread comes through fine.
			message = "Sorry, unable to guess the Over/Under for this game";
			if (team.getSport() == Sport.COLLEGE_BASKETBALL) {
				line[1] = 150;
			} else if (team.getSport() == Sport.NBA) {
				line[1] = 200;
			} else if (team.getSport() == Sport.NHL) {
				line[1] = 5;
			} else if (team.getSport() == Sport.MLB) {
				line[1] = (float) 7.5;
			} else if (team.getSport() == Sport.SOCCER) {
				line[1] = (float) 2.5;
			} else if (team.getSport() == Sport.WNBA) {
				line[1] = 170;
			} else if (team.getSport() == Sport.AFL) {
				line[1] = 95;
			} else {
				line[1] = 45;
			}
		}
		
		// When editing, the message is set to "" rather than kept, so no fallback notice is
		// carried over for a line the user entered themselves.
		if (!worryAboutMessage) {
			// this fires when a user edits a wager, we don't need the message at all.
			message = "";
		}
		
		return line;
	}
	
	/**
	 * used to correctly set the digits chosen in the spinner based on a 0 to 299.5 value
	 * for spread/ou.
	 */
	public static void setDigits(NumberPicker pickerTenth, NumberPicker pickerNumber, NumberPicker pickerDecimal, float bet) {
		// Splits a 0 to 299.5 line across the three pickers. For 14.5 the tens picker gets 1 and
		// the ones picker gets 14 - 10 = 4.
		int tenth = (int) Math.floor(bet / 10.0);
		pickerTenth.setCurrent(tenth);
		
		pickerNumber.setCurrent((int)bet - (tenth * 10));
		
		// The decimal picker only holds 0 or 5, so only the text of the float is checked. 7.5
		// prints as "7.5" and sets 5; 45.0 prints as "45.0" and sets 0.
		if (Float.toString(bet).endsWith("5")) {
			pickerDecimal.setCurrent(5);
		} else {
			pickerDecimal.setCurrent(0);
		}
	}
	
	private int getSaveStatus() {
		Spinner inGame = (Spinner) findViewById(R.id.in_game_spinner);
		
		BetBudPrefsDBAdapter prefsDb = new BetBudPrefsDBAdapter(this);
		prefsDb.open();
		int result;
		
		// With the "bankroll" pref set to "1", only a span other than Full Game (position 0) needs
		// the key or a trial. Otherwise only a checked risk box does.
		if (prefsDb.getGeneric("bankroll").equals("1")) {
			if (inGame.getSelectedItemPosition() == 0) {
				// something the free version can do.
				result = GREEN_LIGHT_DOING_NOTHING;
			} else if (usingTrialMessageShown) {
				// trialing
				result = GREEN_LIGHT_USING_TRIAL;
			} else {
				// check to see if user has key, if they do, everything is hunky dory
				if (((BetBudApplication) getApplication()).checkIfAllowed()) {
					result = GREEN_LIGHT_HAS_KEY;
				} else {
					// little red light.
					result = RED_LIGHT_IN_GAME;
				}
			}
		} else {
			//check if the risk wager box is checked
			CheckBox checkRisk = (CheckBox) findViewById(R.id.checkBoxRisk);
			if (!checkRisk.isChecked()) {
				// something the free version can do.
				result = GREEN_LIGHT_DOING_NOTHING;
			} else if (usingTrialMessageShown) {
				// trialing
				result = GREEN_LIGHT_USING_TRIAL;
			} else {
				// check to see if user has key, if they do, everything is hunky dory
				if (((BetBudApplication) getApplication()).checkIfAllowed()) {
					result = GREEN_LIGHT_HAS_KEY;
				} else {
					// little red light.
					result = RED_LIGHT_BANKROLL;
				}
			}			
		}
		
		prefsDb.close();
		
		return result;
	}
	
	private int getSaveStatusOnEdit(Wager editWager) {
		Spinner inGame = (Spinner) findViewById(R.id.in_game_spinner);
		
		String currentDesc = "";
		if (editWager.getKey() != null) {
			currentDesc = editWager.getKey().getDescriptionFromStartEnd(false);
		}
		
		BetBudPrefsDBAdapter prefsDb = new BetBudPrefsDBAdapter(this);
		prefsDb.open();
		int result;
		
		if (prefsDb.getGeneric("bankroll").equals("1")) {
			// An edit is gated only when the stored span was Full Game and a narrower span is now
			// chosen. A wager without a key has an empty description, so it passes freely.
			if (!currentDesc.equals("Full Game") || inGame.getSelectedItemPosition() == 0) {
				// something the free version can do.
				result = GREEN_LIGHT_DOING_NOTHING;
			} else if (usingTrialMessageShown) {
				// trialing
				result = GREEN_LIGHT_USING_TRIAL;
			} else {
				// check to see if user has key, if they do, everything is hunky dory
				if (((BetBudApplication) getApplication()).checkIfAllowed()) {
					result = GREEN_LIGHT_HAS_KEY;
				} else {
					// little red light.
					result = RED_LIGHT_IN_GAME;
				}
			}
		} else {
			//only a wager that had no risk and now has one needs the key
			CheckBox checkRisk = (CheckBox) findViewById(R.id.checkBoxRisk);
			Risk r = editWager.getRisked();
			// Only adding a risk to a wager that had none needs the key. Changing or removing an
			// existing risk is free.
			if (r != null || !checkRisk.isChecked()) {
				// something the free version can do.
				result = GREEN_LIGHT_DOING_NOTHING;
			} else if (usingTrialMessageShown) {
				// trialing
				result = GREEN_LIGHT_USING_TRIAL;
			} else {
				// check to see if user has key, if they do, everything is hunky dory
				if (((BetBudApplication) getApplication()).checkIfAllowed()) {
					result = GREEN_LIGHT_HAS_KEY;
				} else {
					// little red light.
					result = RED_LIGHT_BANKROLL;
				}
			}
			
		}
		
		prefsDb.close();
		
		return result;
	}
	
	/**
	 * this method does all the actual saving work for the app.
	 * 
	 * It saves a new wager or updates the edited one, stores the bet span, risk
	 * and label, and increments the in-game/risk trial counts.
	 * 
	 * @return true if the save occurred successfully.
	 */
	private boolean save() {
		boolean saved = false;
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		NumberPicker pickerTenth = (NumberPicker) findViewById(R.id.number_tenth);
		NumberPicker pickerNumber = (NumberPicker) findViewById(R.id.number);
		NumberPicker pickerDecimal = (NumberPicker) findViewById(R.id.number_decimal);
		String betType = spinner.getSelectedItem().toString();
		// Joins the digits as text and parses the result. Tens 1, ones 4, decimal 5 gives "14.5".
		// A leading zero such as "07.5" still parses to 7.5.
		String number = ""+pickerTenth.getCurrent() + pickerNumber.getCurrent() + "." + pickerDecimal.getCurrent();
		float betValue = Float.parseFloat(number);
		
		BetBudPendingPicksDBAdapter db = new BetBudPendingPicksDBAdapter(this.getApplication().getApplicationContext());
		db.open();
		
		BetBudRiskDBAdapter dbRisk = new BetBudRiskDBAdapter(this.getApplication().getApplicationContext());
		dbRisk.open();
		
		BetBudGameTrackerDBAdapter bbGameDb = new BetBudGameTrackerDBAdapter(this.getApplication().getApplicationContext());
		bbGameDb.open();
		
		BetBudWagerToEventDBAdapter wagerToEventDb = new BetBudWagerToEventDBAdapter(this.getApplication().getApplicationContext());
		wagerToEventDb.open();
		
		// set when editing a wager from the list
		Wager editWager = ((BetBudApplication)this.getApplication()).wagerToEdit;
		
		Team team = ((BetBudApplication)this.getApplication()).selectedTeam;
		Spinner inGame = (Spinner) findViewById(R.id.in_game_spinner);
		Spinner totalForSpinner = (Spinner) findViewById(R.id.total_for_spinner);
		int totalPos = totalForSpinner.getSelectedItemPosition();
		
		CheckBox checkLabel = (CheckBox) findViewById(R.id.checkBoxAddLabel);
		boolean doLabel = checkLabel.isChecked();
		Spinner spinnerLabel = (Spinner) findViewById(R.id.spinner_labels);
		
		int status;
		if (team != null) {
			// new wager in progress
			status = getSaveStatus();
			// Any green status saves. A red status shows the purchase dialog and returns false, so
			// close() is not called and the form stays open.
			if (status <= GREEN_LIGHT_USING_TRIAL) {
				Wager wager = new Wager(team.getName(), team.getOpponent().getName(), team.getSport().toString(), betType, betValue, team.isHome());
				// A points value of -1 is the not-yet-started case, the same case where setText
				// shows the start time. Any other value means the game already has a score.
				long newWagersId = db.insertWager(wager, team.getPoints() > -1);
				
				String span = "Full Game";
				
				// Span and team-total rows are stored only for games that have an event id.
				// Otherwise the pick is tracked as "Full Game".
				if (team.getDbEventId() != null) {
					// save the bet span info for this event
					String item = inGame.getSelectedItem().toString();
					span = item;
					AthleticEventKey key = AthleticEventKey.createInstance(team.getSport());
					String[] startEnd = key.getStartAndEndFromDescription(item);
					
					//team total info
					String totalTeam = null;
					// A team name is stored only for a single-team total. The combined total
					// (position 0) is stored as null.
					if (totalPos > 0 && findViewById(R.id.layoutTeamTotal).getVisibility() == View.VISIBLE) {
						// user changed the score the UI should show to someone besides
						// 'both teams combined'
						totalTeam = totalForSpinner.getSelectedItem().toString();
					}
					
					wagerToEventDb.insertWagerToEvent(newWagersId, team.getDbEventId(), startEnd[0], startEnd[1], team.getSport(), totalTeam);
				}
				
				BetBudPrefsDBAdapter prefsDb = new BetBudPrefsDBAdapter(this);
				prefsDb.open();
				
				// For new wagers the trial counters go up whenever risk or a span is used, even
				// with a key. In the edit path they go up only while a trial is being used.
				if (((CheckBox)findViewById(R.id.checkBoxRisk)).isChecked()) {
					dbRisk.insertRiskAmount(newWagersId, getRiskFromInput());
					//increment the count of wagers for which this user has tracked a risk amount
					String rCountString = prefsDb.getGeneric("riskCount");
					if (rCountString == null) {
						prefsDb.insertGeneric("riskCount", "1");
					} else {
						prefsDb.updateGeneric("riskCount", Integer.valueOf(Integer.parseInt(rCountString) + 1).toString());
					}
				}
				
				if (inGame.getSelectedItemPosition() > 0) {
					//increment the count of wagers for which this user has set span info
					String pCountString = prefsDb.getGeneric("inGameCount");
					if (pCountString == null) {
						prefsDb.insertGeneric("inGameCount", "1");
					} else {
						prefsDb.updateGeneric("inGameCount", Integer.valueOf(Integer.parseInt(pCountString) + 1).toString());
					}
				}
				
				prefsDb.close();
				
				if (doLabel) {
					String label = (String)spinnerLabel.getSelectedItem();
					((BetBudApplication)this.getApplication()).assignLabel(label, newWagersId);
				}
				
				saved = true;
				((BetBudApplication)this.getApplication()).trackPick(team, wager, newWagersId, span, false, BetBudApplication.OPERATION_INSERT);
			} else if (status == RED_LIGHT_IN_GAME) {
				//trying to save in-game wager
				keyPurchaseMessageHandlerInGame.sendMessage(new Message());
			} else {
				//trying to save risk wager
				keyPurchaseMessageHandlerBankroll.sendMessage(new Message());
			}
		} else if (editWager != null) {
			// previous wager is being updated.
			status = getSaveStatusOnEdit(editWager);
			if (status <= GREEN_LIGHT_USING_TRIAL) {
				Wager wager = new Wager(editWager.getTeam(), editWager.getOpponent(), editWager.getSport().toString(), betType, betValue, editWager.isHome());
				db.updateWager(editWager.getWagerid(), wager, bbGameDb, dbRisk, wagerToEventDb);
				
				String span = "Full Game";
				
				// update the bet span info if this wager has a key
				if (editWager.getKey() != null) {
					span = editWager.getKey().getDescriptionFromStartEnd(false);
					String start = editWager.getKey().getStartPeriod();
					String end = editWager.getKey().getEndPeriod();
					String[] startEnd = {start, end};
					// Once the game has started, the stored start and end periods are kept and the
					// span spinner is ignored. The spinner is also disabled in onCreate.
					if (!editWager.isHasGameStarted()) {
						// game hasn't started, so use the span currently selected
						String item = inGame.getSelectedItem().toString();
						span = item;
						AthleticEventKey key = AthleticEventKey.createInstance(editWager.getSport());
						startEnd = key.getStartAndEndFromDescription(item);
					}
					
					//team total info
					String totalTeam = null;
					if (totalPos > 0 && findViewById(R.id.layoutTeamTotal).getVisibility() == View.VISIBLE) {
						// user changed the score the UI should show to someone besides
						// 'both teams combined'
						totalTeam = totalForSpinner.getSelectedItem().toString();
					}
					
					wagerToEventDb.updateWagerToEvent(editWager.getWagerid(), startEnd[0], startEnd[1], totalTeam);
				}
				
				//update the risk amount (since we are editing and not saving) and update the prefs
				CheckBox checkRisk = (CheckBox) findViewById(R.id.checkBoxRisk);
				if (checkRisk.isChecked()) {
					// The update returns false when no risk row existed yet, and in that case the
					// risk is inserted instead.
					if (!dbRisk.updateRiskAmount(editWager.getWagerid(), getRiskFromInput())) {
						//no risk was stored for this wager earlier.
						dbRisk.insertRiskAmount(editWager.getWagerid(), getRiskFromInput());
					}
				} else {
					// delete the risk from tracking as it was possible it had been set and now has been removed
					dbRisk.deleteRisk(editWager.getWagerid());
				}
				
				// adjust counts if necessary.
				BetBudPrefsDBAdapter prefsDb = new BetBudPrefsDBAdapter(this);
				prefsDb.open();
				
				if (status == GREEN_LIGHT_USING_TRIAL && inGame.getSelectedItemPosition() > 0) {
					//increment the count of wagers for which this user has set span info
					String pCountString = prefsDb.getGeneric("inGameCount");
					if (pCountString == null) {
						prefsDb.insertGeneric("inGameCount", "1");
					} else {
						prefsDb.updateGeneric("inGameCount", Integer.valueOf(Integer.parseInt(pCountString) + 1).toString());
					}
				}
				
				if (status == GREEN_LIGHT_USING_TRIAL && checkRisk.isChecked()) {
					//increment the count of wagers for which this user has tracked a risk amount
					String rCountString = prefsDb.getGeneric("riskCount");
					if (rCountString == null) {
						prefsDb.insertGeneric("riskCount", "1");
					} else {
						prefsDb.updateGeneric("riskCount", Integer.valueOf(Integer.parseInt(rCountString) + 1).toString());
					}
				}
				
				prefsDb.close();
				
				((BetBudApplication)this.getApplication()).deleteLabelAssignment(editWager.getWagerid());
				// The old label assignment was dropped just above, so an unchecked box leaves the
				// wager with no label.
				if (doLabel) {
					String label = (String)spinnerLabel.getSelectedItem();
					((BetBudApplication)this.getApplication()).assignLabel(label, editWager.getWagerid());
				}
				
				saved = true;
				((BetBudApplication)this.getApplication()).trackPick(null, wager, editWager.getWagerid(), span, false, BetBudApplication.OPERATION_UPDATE);
			} else if (status == RED_LIGHT_IN_GAME) {
				//trying to save in-game wager
				keyPurchaseMessageHandlerInGame.sendMessage(new Message());
			} else {
				//trying to save risk wager
				keyPurchaseMessageHandlerBankroll.sendMessage(new Message());
			}
		}
		// The adapters are closed on every path, including the red-light paths that do not save.
		db.close();
		dbRisk.close();
		bbGameDb.close();
		wagerToEventDb.close();
		
		return saved;
	}
	
	/**
	 * The dialog is raised through a message instead of directly, so it is built and shown on the
	 * main thread after the save click handling returns.
	 */
	private Handler keyPurchaseMessageHandlerInGame = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	//show dialog here so UI can be cleaned up on the main thread
        	buildBuyBetBudKeyForInGameDialog();

        	super.handleMessage(msg);
        }
	};
	
	private Handler keyPurchaseMessageHandlerBankroll = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	//show dialog here so UI can be cleaned up on the main thread
        	buildBuyBetBudKeyForBankrollDialog();

        	super.handleMessage(msg);
        }
	};
	
	/**
	 * This method cleans up the UI after a save is finished.
	 * <br>Resets the Application level variables and then chooses
	 * a screen to jump to depending on if you are editing a wager or inserting a new wager.
	 */
	private void close() {
		// The edit state is read before being cleared, because it decides where to navigate
		// afterwards.
		Wager editWager = ((BetBudApplication)this.getApplication()).wagerToEdit;	
		((BetBudApplication)this.getApplication()).wagerToEdit = null;
		((BetBudApplication)this.getApplication()).selectedTeam = null;
		((BetBudApplication)this.getApplication()).defaultToSideBet = true;
		
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(this);
		prefs.open();
		prefs.updateModulus(1);
		prefs.close();
		
		// Edits return to the pick list, and new wagers return to the pick sheet.
		if (editWager != null) {
			// go back to the pick list after editing a wager
			Intent myIntent = new Intent();
			myIntent.setClassName("com.norvilix.android", "com.norvilix.android.PickList");
			startActivity(myIntent);
		} else {
			Intent myIntent = new Intent();
			myIntent.setClassName("com.norvilix.android", "com.norvilix.android.PickSheet");
			startActivity(myIntent);
		}
	}
	
	/**
	 * This method updates the game and wager description texts from the current input.
	 */
	private void setText() {
		TextView game = (TextView)findViewById(R.id.TextViewGame);
		Team team = ((BetBudApplication)this.getApplication()).selectedTeam;
		Wager editWager = ((BetBudApplication)this.getApplication()).wagerToEdit;	
		
		TextView title = (TextView) findViewById(R.id.WagerEntryTitle);
		boolean isEdit = false;
		
		if (team == null) {
			if (editWager != null) {
				// editing a wager: rebuild the team from it.
				team = new Team(editWager.getTeam());
				team.setOpponent(new Team(editWager.getOpponent()));
				team.setSport(editWager.getSport());
				isEdit = true;
				title.setText("Edit your spread for");
			} else {
				finish();
			}
		}	
		
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		TextView help = (TextView) findViewById(R.id.WagerHelp);
		
		// Positions 0 and 1 are the "+" and "-" spread types, which show just the team. Totals and
		// draws show the matchup as away @ home.
		if (spinner.getSelectedItemPosition() < 2) {
			try {
				game.setText("" + team);
				if (team.getSport() != Sport.SOCCER) {
					help.setVisibility(View.VISIBLE);
					help.setText(Html.fromHtml("**Note: You can also create Over/Under " +
							"bets using the drop-down on the left.<br />For Money Lines, set your " +
							"spread to zero."));
				}
			} catch (Exception e) {
				// selected team is null, skip this update.
			}
		} else {
			if (team.getSport() == Sport.SOCCER) {
				help.setText(Html.fromHtml("**Note: Use the drop-down on the left to enter a DRAW bet."));
			}
			if (!team.isHome()) {
				game.setText(team + " @ " + team.getOpponent());
			} else {
				game.setText(team.getOpponent() + " @ " + team);
			}
			if (team.getSport() != Sport.SOCCER) {
				help.setVisibility(View.GONE);
			}
		}
		
		NumberPicker pickerTenth = (NumberPicker) findViewById(R.id.number_tenth);
		NumberPicker pickerNumber = (NumberPicker) findViewById(R.id.number);
		NumberPicker pickerDecimal = (NumberPicker) findViewById(R.id.number_decimal);
		
		TextView wager = (TextView) findViewById(R.id.TextViewWager);
		String type = spinner.getSelectedItem().toString();
		
		String opponent = "@ " + team.getOpponent();
		if (team.isHome()) {
			opponent = "vs. " + team.getOpponent();
		}
		
		String number = ""+pickerTenth.getCurrent() + pickerNumber.getCurrent() + "." + pickerDecimal.getCurrent();
		// When both leading pickers are 0, the "00" is shortened to "0", so "00.5" reads "0.5".
		if (pickerTenth.getCurrent() == 0 && pickerNumber.getCurrent() == 0) {
			number = ""+pickerNumber.getCurrent() + "." + pickerDecimal.getCurrent();
		}
		
		if (type.equals("+") || type.equals("-")) {
			wager.setText(team + " " + type + number);
		} else if (type.equals("Over") || type.equals("Under")) {
			// game total or a single team's total
			Spinner totalForSpinner = (Spinner) findViewById(R.id.total_for_spinner);
			if (totalForSpinner.getSelectedItemPosition() == 0) {
				wager.setText(team + " " + opponent + " game total " + type + " " + number);
			} else {
				String teamForTotal = totalForSpinner.getSelectedItem().toString();
				wager.setText(teamForTotal + " score total " + type + " " + number);
			}
		} else {
			//DRAW for soccer only
			wager.setText(team + " " + opponent + " ends in a DRAW");
		}
		
		Spinner inGame = (Spinner) findViewById(R.id.in_game_spinner);
		String item = inGame.getSelectedItem().toString();
		// Any span other than the full game is appended, for example ", 1st Half".
		if (!item.equals("Full Game")) {
			wager.setText(wager.getText() + ", " + item);
		}
		
		TextView wagerDetails = (TextView) findViewById(R.id.TextViewWagerDetails);
		if (!isEdit) {
			// A points value of -1 means the game has not started, so the start time is shown.
			// Otherwise the game is either in progress or final, and a final score is written away
			// score first.
			if (team.getPoints() == -1) {
				if (type.equals("Over") || type.equals("Under") || type.equals("Draw")) {
					wagerDetails.setText("(" + team.getStartTime() + ")");
				} else {
					wagerDetails.setText(opponent + " (" + team.getStartTime() + ")");
				}
			} else if (type.equals("Over") || type.equals("Under") || type.equals("Draw")) {
				if (!team.isFinal()) {
					wagerDetails.setText("(*game in progress*)");
				} else {
					// game has completed
					if (team.isHome()) {
						wagerDetails.setText("(" + team.getOpponent().getPoints() + " - " + team.getPoints() + " FINAL)");
					} else {
						wagerDetails.setText("(" + team.getPoints() + " - " + team.getOpponent().getPoints() + " FINAL)");
					}
				}
			} else {
				if (!team.isFinal()) {
					wagerDetails.setText(opponent + " (*game in progress*)");
				} else {
					// game has completed
					if (team.isHome()) {
						wagerDetails.setText(opponent + " (" + team.getOpponent().getPoints() + " - " + team.getPoints() + " FINAL)");
					} else {
						wagerDetails.setText(opponent + " (" + team.getPoints() + " - " + team.getOpponent().getPoints() + " FINAL)");
					}
				}
			}
		} else {
			// When editing, the details line shows the original wager, so the user can compare it
			// with the new text.
			wagerDetails.setText("(Changing from: " + editWager.getTeam() + " " + editWager.getWagerString(true) + ")");
		}
	}
	
	/**
	 * This method fills in the risk amount, juice and moneyline inputs from the given risk,
	 * or unchecks the risk box if there is none.
	 */
	private void setInputFromRisk(Risk lastRisk, boolean doMoneyline) {
		CheckBox checkRisk = (CheckBox) findViewById(R.id.checkBoxRisk);
		
		if (lastRisk == null) {
			checkRisk.setChecked(false);
		} else {
			CheckBox checkToWin = (CheckBox) findViewById(R.id.checkBoxToWin);
			
			//set riskPickerTenth regardless of units/dollar.
			NumberPicker riskPickerTenth = (NumberPicker) findViewById(R.id.risk_number_tenth);
			// Type 1 is units, which go only in the first picker. For a to-win risk, the win
			// amount is shown rounded half up to a whole number, so 90.5 appears as 91.
			if (lastRisk.getType() == Risk.TYPE_UNIT) {
				Spinner spinner = (Spinner) findViewById(R.id.spinner_risk);
				spinner.setSelection(1);
				
				if (!lastRisk.isToWin()) {
					// set the riskPicker values to match the risk amount
					riskPickerTenth.setCurrent((int)lastRisk.getAmount());
					checkToWin.setChecked(false);
				} else {
					// win amount as a whole number...don't want user to worry about cents
					riskPickerTenth.setCurrent(new BigDecimal(lastRisk.getWinAmountLessRisk()).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
					checkToWin.setChecked(true);
				}
				
			} else {
				NumberPicker riskPickerNumber = (NumberPicker) findViewById(R.id.risk_number);
				NumberPicker riskPickerDecimal = (NumberPicker) findViewById(R.id.risk_number_decimal);
				
				if (!lastRisk.isToWin()) {
					setAmountOrMoneylineDigits(riskPickerTenth, riskPickerNumber, riskPickerDecimal, (int)lastRisk.getAmount());
					checkToWin.setChecked(false);
				} else {
					setAmountOrMoneylineDigits(riskPickerTenth, riskPickerNumber, riskPickerDecimal, 
							new BigDecimal(lastRisk.getWinAmountLessRisk()).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
					checkToWin.setChecked(true);
				}
			}
			
			// check and set percent juice
			NumberPicker juicePicker =  (NumberPicker) findViewById(R.id.juice_number);
			juicePicker.setCurrent(lastRisk.getJuiceAsPercent());
			
			Spinner spinnerML = (Spinner) findViewById(R.id.spinner_moneyline);
			CheckBox checkMoneyline = (CheckBox) findViewById(R.id.checkBoxMoneyLine);
			
			// A stored moneyline of 100 is the "none" value written by getRiskFromInput. A
			// negative moneyline selects index 1, the "-" side, and its magnitude is what goes
			// into the pickers.
			if (lastRisk.getMoneyline() != 100 && doMoneyline) {
				int moneyline = lastRisk.getMoneyline();
				if (moneyline < 0) {
					moneyline *= -1;
					spinnerML.setSelection(1);
				} else {
					spinnerML.setSelection(0);
				}
				
				// if the last digit picker steps by 5, round the moneyline to a multiple of 5.
				NumberPicker pickerMoneylineTenth = (NumberPicker) findViewById(R.id.moneyline_number_tenth);
				NumberPicker pickerMoneylineNumber = (NumberPicker) findViewById(R.id.moneyline_number);
				NumberPicker pickerMoneylineDecimal = (NumberPicker) findViewById(R.id.moneyline_number_decimal);
				
				// Snaps the moneyline to the nearest multiple of 5 when the last picker steps by
				// 5. 112 / 5 = 22.4 rounds to 22, giving 110. 113 / 5 = 22.6 rounds to 23, giving
				// 115.
				if (pickerMoneylineDecimal.getIncrementBy() == 5 && moneyline % 5 != 0) {
					BigDecimal bd = new BigDecimal(((double)moneyline) /5);
					bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
					moneyline = bd.intValue() * 5;
				}
				
				setAmountOrMoneylineDigits(pickerMoneylineTenth, pickerMoneylineNumber, pickerMoneylineDecimal, moneyline);
				
				checkMoneyline.setChecked(true);
			} else if (lastRisk.getJuiceAsPercent() > 0) {
				spinnerML.setSelection(2);
				checkMoneyline.setChecked(true);
			} else {
				checkMoneyline.setChecked(false);
			}
			
			checkRisk.setChecked(true);
		}
		
	}
	
	/**
	 * Use to set values in the risk and moneyline fields
	 */
	public static void setAmountOrMoneylineDigits(NumberPicker pickerTenth,
			NumberPicker pickerNumber, NumberPicker pickerDecimal, int amount) {
		// Splits a 0 to 99999 amount into hundreds, tens and ones. For 1250 the pickers get 12, 5
		// and 0. For 110 they get 1, 1 and 0.
		int hundreth = (int) Math.floor(amount / 100.0);
		pickerTenth.setCurrent(hundreth);
		
		int tenth = (int) Math.floor((amount - (hundreth * 100)) / 10);
		pickerNumber.setCurrent(tenth);
		
		int single = amount - ((hundreth * 100) + (tenth * 10));
		
		pickerDecimal.setCurrent(single);
	}
	
	/**
	 * Adjust the text in the TextView that shows how the risk amount you enter will represent
	 * your risk in real currency.
	 */
	private void setRiskText() {
		TextView riskText = (TextView) findViewById(R.id.textViewRiskAmount);
		riskText.setText(getRiskFromInput().toString());
	}
	
	/**
	 * Fetch the risk object representing the user entered data for risk amount and type
	 * 
	 * @return risk
	 */
	private Risk getRiskFromInput() {
		Spinner spinner = (Spinner) findViewById(R.id.spinner_risk);
		NumberPicker riskPickerTenth = (NumberPicker) findViewById(R.id.risk_number_tenth);
		NumberPicker riskPickerNumber = (NumberPicker) findViewById(R.id.risk_number);
		NumberPicker riskPickerDecimal = (NumberPicker) findViewById(R.id.risk_number_decimal);
		String riskType = spinner.getSelectedItem().toString();

		// The digits are joined, not added. The first picker ranges 0 to 999, so 12, 5 and 0 give
		// "1250", and the defaults 1, 0, 0 give 100.
		String number = ""+riskPickerTenth.getCurrent() + riskPickerNumber.getCurrent() + riskPickerDecimal.getCurrent();
		int riskAmount = Integer.parseInt(number);
		int type = Risk.TYPE_CASH;
		// Units use only the first picker as a whole count of 0 to 999. This matches
		// RiskTypeSelectedListener, which hides the other two pickers for "Units".
		if (riskType.equals("Units")) {
			riskAmount = riskPickerTenth.getCurrent();
			type = Risk.TYPE_UNIT;
		}
		
		// read juice percent/moneyline info
		float juice = 0;
		// 100 means "no moneyline". setInputFromRisk checks for 100 to decide whether to restore
		// the moneyline pickers, and it is kept whenever the moneyline box is unchecked or juice
		// mode is used.
		int mlNumber = 100;
		CheckBox checkMoneyline = (CheckBox) findViewById(R.id.checkBoxMoneyLine);
		if (checkMoneyline.isChecked()) {
			NumberPicker juicePicker =  (NumberPicker) findViewById(R.id.juice_number);
			// The mode is chosen by the juice picker's visibility, which
			// MoneyLineTypeSelectedListener sets. A visible picker means a straight percentage, so
			// 10 becomes 0.10. A hidden picker means signed odds from the moneyline pickers, so 1,
			// 1, 0 with "-" gives -110.
			if (juicePicker.getVisibility() != View.GONE) {
				juice = ((float) juicePicker.getCurrent()) / 100;
			} else {
				Spinner spinnerMoneyline = (Spinner) findViewById(R.id.spinner_moneyline);
				NumberPicker moneylinePickerTenth = (NumberPicker) findViewById(R.id.moneyline_number_tenth);
				NumberPicker moneylinePickerNumber = (NumberPicker) findViewById(R.id.moneyline_number);
				NumberPicker moneylinePickerDecimal = (NumberPicker) findViewById(R.id.moneyline_number_decimal);
				String mlNumbersAsString = ""+moneylinePickerTenth.getCurrent() + moneylinePickerNumber.getCurrent() + moneylinePickerDecimal.getCurrent();
				mlNumber = Integer.parseInt(mlNumbersAsString);
				String mlType = spinnerMoneyline.getSelectedItem().toString();
				if (mlType.equals("-")) {
					mlNumber = mlNumber * -1;
				}
			}
		}
		
		// set risk
		Risk risk;
		CheckBox checkToWin = (CheckBox) findViewById(R.id.checkBoxToWin);
		// With "to win" checked, the entered amount is the target winnings. The stake is derived
		// from it using the single moneyline and the juice. The wager id stays -1 here because the
		// id is supplied separately when the risk is stored.
		if (checkToWin.isChecked()) {
			ArrayList<Integer> mls = new ArrayList<Integer>();
			mls.add(mlNumber);
			float toWinRisk = Risk.getRiskAmountFromWinAmount(riskAmount, mls, juice);
			risk = new Risk(-1, toWinRisk, type, mlNumber, juice);
			risk.setToWin(true);
		} else {
			risk = new Risk(-1, riskAmount, type, mlNumber, juice);
		}
		
		return risk;
	}
	
	/*
	 * dialog text and triggers when the user is trying to do an in-game bet
	 * but they haven't paid for the key.
	 */
	private void buildBuyBetBudKeyForInGameDialog() {
		Spinner inGame = (Spinner) findViewById(R.id.in_game_spinner);
		String item = inGame.getSelectedItem().toString();
		Spanned messageText = Html.fromHtml("You have selected a Bet Span of " + item + ", you can only enter a standard Bet Span of \"<u>Full Game</u>\" unless you purchase the " +
				"\"BetBud Unlock Key\" app from the Android Market." +
				"<br>Once you install the \"BetBud Unlock Key\" app, open BetBud as usual, it will see you have the Key installed and allow you to enter in-game lines, " +
				"like " + item + ", etc (this also unlocks other functions like parlays)." +
				"<br><i>Even if you don't do any of the functions it unlocks, consider it buying BetBud a beer for all the good work he's done for you...or, because the" +
				" key will also eliminate ads.</i>" +
				"<br>Go to the Market to get more details (even if you don't want to buy it yet)." +
				"<br>");
		
		SpannableStringBuilder ssb = new SpannableStringBuilder(messageText);
		
		//if user has tracked fewer than 3 in-game wagers, display this to them with the trial button to use,
		//also, if they are completely out of trials, don't build the button.
		
		BetBudPrefsDBAdapter prefsDb = new BetBudPrefsDBAdapter(this);
		prefsDb.open();
		int pCount = 0;
		String pCountString = prefsDb.getGeneric("inGameCount");
		if (pCountString != null) {
			pCount = Integer.parseInt(pCountString);
		}
		prefsDb.close();
		
		boolean haveTrialsLeft = false;
		// Three trials are allowed. With a count of 2, the "one final" text is shown. At 3 or
		// more, the "Use Trial" button is left out.
		if (pCount < 3) {
			haveTrialsLeft = true;
			if (3 - pCount == 1) {
				ssb = ssb.append("You have one final trial in-game bet left...you know the in-game bets are awesome, go buy the thing!");
			} else {
				ssb = ssb.append("You have " + (3 - pCount) + " trial in-game bets left, click the \"Use Trial\" button to use one and " +
						"save this bet.  The trial will not be used until you save the pick.");
			}
		} else {
			ssb = ssb.append("You have no trial in-game bets left.");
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
				Toast t = Toast.makeText(getApplication().getApplicationContext(), "You will need to set the Bet Span to \"Full Game\" to save this pick.", Toast.LENGTH_LONG);
				t.show();
			}
		});
		
		if (haveTrialsLeft) {
			// A trial only sets a flag. The counter is incremented in save(), so an unused trial
			// costs nothing.
			alert.setButton3("Use Trial", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setUsingTrial(true);
				}
			});
		}
		
		alert.show();
	}
	
	/*
	 * dialog text and triggers when the user is trying to do a risk tracking bet
	 * but they haven't paid for the key.
	 */
	private void buildBuyBetBudKeyForBankrollDialog() {
		Spinner spinner = (Spinner) findViewById(R.id.spinner_risk);
		Risk r = getRiskFromInput();
		String riskType = spinner.getSelectedItem().toString();
		
		Spanned messageText = Html.fromHtml("You have entered a risk amount of " + r.getAmount() + " " + riskType + ", you can't track your risk amounts unless you purchase the " +
				"\"BetBud Unlock Key\" app from the Android Market." +
				"<br>Once you install the \"BetBud Unlock Key\" app, open BetBud as usual, it will see you have the Key installed and allow you to enter risk amounts " +
				"(this also unlocks other functions like parlays and removes ads)." +
				"<br>Remember, you can always track this bet for free if you remove the risk amount (uncheck the risk amount box).<br>");
		
		SpannableStringBuilder ssb = new SpannableStringBuilder(messageText);
		
		//if user has tracked fewer than 3 risk wagers, display this to them with the trial button to use,
		//also, if they are completely out of trials, don't build the button.
		
		BetBudPrefsDBAdapter prefsDb = new BetBudPrefsDBAdapter(this);
		prefsDb.open();
		int pCount = 0;
		String pCountString = prefsDb.getGeneric("riskCount");
		if (pCountString != null) {
			pCount = Integer.parseInt(pCountString);
		}
		prefsDb.close();
		
		boolean haveTrialsLeft = false;
		// The same three-trial rule as the in-game dialog, but counted with "riskCount".
		if (pCount < 3) {
			haveTrialsLeft = true;
			if (3 - pCount == 1) {
				ssb = ssb.append("You have one final trial risk tracking bet left...you know it's are awesome, go buy the thing!");
			} else {
				ssb = ssb.append("You have " + (3 - pCount) + " trial risk tracking bets left, click the \"Use Trial\" button to use one and " +
						"save this bet.  The trial will not be used until you SAVE the pick.");
			}
		} else {
			ssb = ssb.append("You have no trial risk tracking bets left.");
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
				Toast t = Toast.makeText(getApplication().getApplicationContext(), "You will need to uncheck the risk amount box to save this pick.", Toast.LENGTH_LONG);
				t.show();
			}
		});
		
		if (haveTrialsLeft) {
			alert.setButton3("Use Trial", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setUsingTrial(true);
				}
			});
		}
		
		alert.show();
	}
	
	/**
	 * Once set, this stays true for the life of the form. onPause finishes the activity, so every
	 * new form starts without a trial.
	 */
	private void setUsingTrial(boolean messageShown) {
		usingTrialMessageShown = messageShown;
	}
	
	public class SaveClickListener implements View.OnClickListener {
		public void onClick(View view) {
			boolean saved = save();
			if (saved) {
				close();
			}
		}
	}
	
	public class DeleteClickListener implements View.OnClickListener {
		public void onClick(View view) {
			BetBudPendingPicksDBAdapter db = new BetBudPendingPicksDBAdapter(
					getApplication().getApplicationContext());
			db.open();
			
			// set when editing a wager from the list
			Wager editWager = ((BetBudApplication)getApplication()).wagerToEdit;	
			
			// The wager is removed from every table that keys on its id: pending picks, game
			// tracker, risk and wager-to-event. The final trackPick argument is OPERATION_DELETE here,
			// against OPERATION_INSERT for new saves and OPERATION_UPDATE for edits.
			if (editWager != null) {
				db.deleteWager(editWager.getWagerid());
				
				// Remove the wager from the game tracker table
				BetBudGameTrackerDBAdapter bbGameDb = new BetBudGameTrackerDBAdapter(
						getApplication().getApplicationContext());
				bbGameDb.open();
				bbGameDb.deleteWager(editWager.getWagerid());
				bbGameDb.close();
				
				// remove this risk amount if it was set for this wager.
				BetBudRiskDBAdapter riskDb = new BetBudRiskDBAdapter(
						getApplication().getApplicationContext());
				riskDb.open();
				riskDb.deleteRisk(editWager.getWagerid());
				riskDb.close();
				
				//remove the key
				BetBudWagerToEventDBAdapter wagerToEventDb = new BetBudWagerToEventDBAdapter(
						getApplication().getApplicationContext());
				wagerToEventDb.open();
				wagerToEventDb.deleteKey(editWager.getWagerid());
				wagerToEventDb.close();
				
				((BetBudApplication)getApplication()).trackPick(null, editWager, editWager.getWagerid(), "DOES NOT MATTER", false, BetBudApplication.OPERATION_DELETE);
				
				Toast t = Toast.makeText(view.getContext(), 
				        		    	"Permanently deleted wager.", 
				        		    	Toast.LENGTH_SHORT);
				t.show();
			}
			
			db.close();
			
			((BetBudApplication)getApplication()).wagerToEdit = null;
			((BetBudApplication)getApplication()).selectedTeam = null;
			((BetBudApplication)getApplication()).defaultToSideBet = true;
			
			if (editWager != null) {
				// go back to the pick list after deleting a wager
				Intent myIntent = new Intent();
				myIntent.setClassName("com.norvilix.android", "com.norvilix.android.PickList");
				startActivity(myIntent);
			} else {
				Intent myIntent = new Intent();
				myIntent.setClassName("com.norvilix.android", "com.norvilix.android.PickSheet");
				startActivity(myIntent);
			}
		}
	}
	
	public class RiskCheckListener implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			LinearLayout riskLayout = (LinearLayout) findViewById(R.id.riskLayout);
			CheckBox checkRisk = (CheckBox) findViewById(R.id.checkBoxRisk);
			if (isChecked) {
				checkRisk.setText("Uncheck to remove risk amount");
				riskLayout.setVisibility(View.VISIBLE);
				
				LinearLayout moneyLineLayout = (LinearLayout) findViewById(R.id.linearLayoutMoneyline);
				CheckBox moneyLine = (CheckBox) findViewById(R.id.checkBoxMoneyLine);
				// Re-showing the risk section brings the moneyline section back in line with its
				// own checkbox, which may have changed while it was hidden.
				if (moneyLine.isChecked()) {
					//show the moneyline section to match its checkbox.
					moneyLine.setText("Uncheck to remove juice/odds");
					moneyLineLayout.setVisibility(View.VISIBLE);
				} else {
					moneyLine.setText("Check to enter juice/odds (Optional)");
					moneyLineLayout.setVisibility(View.GONE);
				}
			} else {
				checkRisk.setText("Check to enter risk amount (Optional)");
				riskLayout.setVisibility(View.GONE);
			}
		}
	}
	
	public class LabelCheckListener implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			LinearLayout labelLayout = (LinearLayout) findViewById(R.id.linearLayoutAddLabel);
			CheckBox checkLabel = (CheckBox) findViewById(R.id.checkBoxAddLabel);
			if (isChecked) {
				checkLabel.setText("Uncheck to remove the wager label");
				labelLayout.setVisibility(View.VISIBLE);
			} else {
				checkLabel.setText("Check to add a label to this wager (Optional)");
				labelLayout.setVisibility(View.GONE);
			}
		}
	}
	
	public class MoneylineCheckListener implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			LinearLayout moneyLineLayout = (LinearLayout) findViewById(R.id.linearLayoutMoneyline);
			CheckBox moneyLine = (CheckBox) findViewById(R.id.checkBoxMoneyLine);
			TextView help = (TextView) findViewById(R.id.juiceHelpText);
			if (isChecked) {
				moneyLine.setText("Uncheck to remove juice/odds");
				moneyLineLayout.setVisibility(View.VISIBLE);
				help.setVisibility(View.VISIBLE);
			} else {
				moneyLine.setText("Check to enter juice/odds (Optional)");
				moneyLineLayout.setVisibility(View.GONE);
				help.setVisibility(View.GONE);
			}
			setRiskText();
		}
	}
	
	public class ToWinCheckListener implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			setRiskText();
		}
	}
	
	public class GameSpanSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent,
	            View view, int position, long id) {
			setText();
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}
	
	public class RiskTypeSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent,
	            View view, int position, long id) {
			Spinner spinner = (Spinner) findViewById(R.id.spinner_risk);
			if (spinner.getSelectedItem().toString().equals("Units")) {
				NumberPicker picker = (NumberPicker) findViewById(R.id.risk_number_tenth);
				picker.setVisibility(View.VISIBLE);
				picker = (NumberPicker) findViewById(R.id.risk_number);
				picker.setVisibility(View.GONE);
				picker = (NumberPicker) findViewById(R.id.risk_number_decimal);
				picker.setVisibility(View.GONE);
			} else {
				NumberPicker picker = (NumberPicker) findViewById(R.id.risk_number_tenth);
				picker.setVisibility(View.VISIBLE);
				picker = (NumberPicker) findViewById(R.id.risk_number);
				picker.setVisibility(View.VISIBLE);
				picker = (NumberPicker) findViewById(R.id.risk_number_decimal);
				picker.setVisibility(View.VISIBLE);
			}
			setRiskText();
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}
	
	public class MoneyLineTypeSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent,
	            View view, int position, long id) {
			Spinner spinner = (Spinner) findViewById(R.id.spinner_moneyline);
			String type = spinner.getSelectedItem().toString();
			if (type.equals("+") || type.equals("-")) {
				NumberPicker picker = (NumberPicker) findViewById(R.id.moneyline_number_tenth);
				picker.setVisibility(View.VISIBLE);
				picker = (NumberPicker) findViewById(R.id.moneyline_number);
				picker.setVisibility(View.VISIBLE);
				picker = (NumberPicker) findViewById(R.id.moneyline_number_decimal);
				picker.setVisibility(View.VISIBLE);
				
				NumberPicker juiceNumber = (NumberPicker) findViewById(R.id.juice_number);
				juiceNumber.setVisibility(View.GONE);
				// The percentage is zeroed when switching to odds, so a hidden juice value never
				// survives into a later percentage-mode risk.
				juiceNumber.setCurrent(0);
			} else {
				NumberPicker picker = (NumberPicker) findViewById(R.id.moneyline_number_tenth);
				picker.setVisibility(View.GONE);
				picker = (NumberPicker) findViewById(R.id.moneyline_number);
				picker.setVisibility(View.GONE);
				picker = (NumberPicker) findViewById(R.id.moneyline_number_decimal);
				picker.setVisibility(View.GONE);
				
				NumberPicker juiceNumber = (NumberPicker) findViewById(R.id.juice_number);
				juiceNumber.setVisibility(View.VISIBLE);
			}
			setRiskText();
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}
	
	public class BetTypeSelectedListener implements AdapterView.OnItemSelectedListener {
		private float spread = 7.0F;
		private float overUnder = 35F;
		
		/**
		 * The constructor always overwrites the field defaults, so only the values passed in are
		 * ever used.
		 */
		public BetTypeSelectedListener(float spread, float overUnder) {
			this.spread = spread;
			this.overUnder = overUnder;
		}
		
		public void onItemSelected(AdapterView<?> parent,
	            View view, int position, long id) {
			// Get the necessary UI elements.
			Spinner spinner = (Spinner) findViewById(R.id.spinner);
			NumberPicker pickerTenth = (NumberPicker) findViewById(R.id.number_tenth);
			NumberPicker pickerNumber = (NumberPicker) findViewById(R.id.number);
			NumberPicker pickerDecimal = (NumberPicker) findViewById(R.id.number_decimal);
			
			String type = spinner.getSelectedItem().toString();
			
			LinearLayout totalForLayout = (LinearLayout) findViewById(R.id.layoutTeamTotal);
			
			// Draw zeroes the digits and hides or disables the pickers. The team-total row is
			// shown only for Over and Under.
			if (type.equals("Over") || type.equals("Under")) {
				WagerEntryForm.setDigits(pickerTenth, pickerNumber, pickerDecimal, overUnder);
				pickerTenth.setVisibility(View.VISIBLE);
				pickerNumber.setEnabled(true);
				pickerDecimal.setEnabled(true);
				totalForLayout.setVisibility(View.VISIBLE);
			} else if (type.equals("Draw")) {
				WagerEntryForm.setDigits(pickerTenth, pickerNumber, pickerDecimal, 0F);
				pickerTenth.setVisibility(View.GONE);
				pickerNumber.setEnabled(false);
				pickerDecimal.setEnabled(false);
				totalForLayout.setVisibility(View.GONE);
			} else {
				//spread
				WagerEntryForm.setDigits(pickerTenth, pickerNumber, pickerDecimal, spread);
				pickerTenth.setVisibility(View.VISIBLE);
				pickerNumber.setEnabled(true);
				pickerDecimal.setEnabled(true);
				totalForLayout.setVisibility(View.GONE);
			}
			
			setText();
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}
	
	public class ScoreSizeChangeListener implements NumberPicker.OnChangedListener {
		public void onChanged(NumberPicker picker, int oldValue, int newValue) {
			setText();
		}
	}
	
	public class RiskSizeChangeListener implements NumberPicker.OnChangedListener {
		public void onChanged(NumberPicker picker, int oldValue, int newValue) {
			setRiskText();
		}
	}

}
