/*
 * Builds a form for entering a new parlay or teaser from the wagers queued on the application
 * object, or for editing or deleting a saved one. onCreate starts a background thread that fills
 * wagersWithLine: fetched lines for new wagers, or stored rows for an edit. It then posts updateUI
 * to the main thread, which inflates one row and one hidden picker panel per wager plus the shared
 * risk section. Per-row views are found again by numeric IDs offset from each wager's list index,
 * so that index ties the views to the list. Whether wagersForParlayEntryForm is empty chooses edit
 * mode throughout, and the save button inserts or updates rows through several database adapters.
 */
package com.norvilix.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilix.android.athletics.ParlayWagerStatus;
import com.norvilix.android.athletics.Risk;
import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.Team;
import com.norvilix.android.athletics.Wager;
import com.norvilix.android.athletics.WagerStatus;
import com.norvilix.android.athletics.keys.AthleticEventKey;
import com.norvilix.android.athletics.query.LineSearcher;
import com.norvilix.android.database.BetBudGameTrackerDBAdapter;
import com.norvilix.android.database.BetBudPendingParlayDBAdapter;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudPrefsDBAdapter;
import com.norvilix.android.database.BetBudRiskDBAdapter;
import com.norvilix.android.database.BetBudTeasersDBAdapter;
import com.norvilix.android.database.BetBudWagerToEventDBAdapter;
import com.norvilix.android.widgets.NumberPicker;
import com.norvilix.android.widgets.NumberPicker.OnChangedListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ParlayWagerEntryForm extends BetBudMenuWithBackActivity {
	/**
	 * Created on the UI thread when the activity is constructed; the background fetch thread posts
	 * doUpdateUI through it so that views are only touched on the main thread.
	 */
	final Handler onCreateHandler = new Handler();

	/**
	 * Passed as spreadType to initializeSpreadOrMLNumericUpDowns to choose between the half-point
	 * spread picker setup and the whole-number moneyline setup.
	 */
	public static final int CLICKED_MODIFY_SPREAD = 0;
	public static final int CLICKED_MODIFY_MONEYLINE = 1;

	@Override
	protected void onPause() {
		// Finishing on pause discards the form whenever the screen is left, so unsaved entries are
		// lost and a return means a fresh launch that repeats the line lookup.
		finish();
		super.onPause();
	}

	/**
	 * Working wagers shown and saved by this screen. Each wager's index here is the base of every
	 * per-row view ID (spread text at index, buttons at +100 and +200, panel at +300, spinner and
	 * pickers at +400 to +800, moneyline text at +900); those offsets stay distinct only while
	 * there are fewer than 100 wagers.
	 */
	private ArrayList<Wager> wagersWithLine = new ArrayList<Wager>();

	/**
	 * Risk of the parlay being edited, taken from a prior screen where the user
	 * can press an "Edit" button on a list of wagers.
	 */
	private Risk editRisk = null;

	/**
	 * Lines returned by LineSearcher, keyed by the queued wager objects; element 0 is read as the
	 * spread and element 1 as the total. It stays null in edit mode and is read again by
	 * buildTeams when saving.
	 */
	private Hashtable<Wager, Float[]> lines = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, otherwise the progress
		// indicator in the title bar cannot be shown.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.parlay_entry_shell);
		fetchWagersWithLinesAndUpdateUI();
	}

	/**
	 * Posted back through onCreateHandler after the background fetch so that view work happens on
	 * the UI thread.
	 */
	final Runnable doUpdateUI = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	private void fetchWagersWithLinesAndUpdateUI() {
		// The indeterminate progress stays visible until updateUI turns it off once wagersWithLine
		// is filled.
		setProgressBarIndeterminateVisibility(true);
		Thread t = new Thread() {
			public void run() {
				getWagersWithLines();
				onCreateHandler.post(doUpdateUI);
			}
		};
		t.start();
	}

	/**
	 * Two paths fill wagersWithLine. With queued wagers, each one is rebuilt with its fetched
	 * line, cut to the game portion it covers and shifted by teaser points. With an empty queue,
	 * the legs of parlayWagerToEdit are read back from the database, which requires that field to
	 * be set.
	 */
	private void getWagersWithLines() {
		if (((BetBudApplication) getApplication()).wagersForParlayEntryForm
				.size() > 0) {
			lines = LineSearcher
					.getLines(((BetBudApplication) getApplication()).wagersForParlayEntryForm);
			for (Wager wager : ((BetBudApplication) getApplication()).wagersForParlayEntryForm) {
				Float[] line = lines.get(wager);

				float betVal = wager.getBetvalue();
				String betType = wager.getBettype();

				// Without a fetched line the wager keeps its own type and value. Over and Under
				// take the total from line[1], Draw gets value 0, and any other bet splits the
				// spread into a sign and a magnitude, so a line of -3.5 becomes type "-" with
				// value 3.5.
				if (line != null) {
					if (wager.getBettype().equals("Over")
							|| wager.getBettype().equals("Under")) {
						betVal = line[1];
						betType = wager.getBettype();
					} else if (wager.getBettype().equals("Draw")) {
						betVal = 0;
						betType = wager.getBettype();
					} else {
						betVal = line[0];
						if (betVal < 0) {
							betType = "-";
							betVal = betVal * -1;
						} else {
							betType = "+";
						}
					}
				}

				// Cut the line by the portion of the game the wager covers
				if (wager.getKey() != null) {
					// The description picks the divider: text containing "Q" divides by 4, "P" by
					// 3, anything else by 2. The value is truncated before the integer division,
					// so a 45.5 total with "Q" becomes 45/4 = 11 and a 7.5 spread with a divider
					// of 2 becomes 3. Values at or below the divider are left alone, and 0 for
					// totals and 99 for spreads are never cut because they mark an unknown line.
					String desc = wager.getKey().getDescriptionFromStartEnd(
							true);
					if (!desc.equals("Full Game")) {
						int divider = 2;
						if (desc.contains("Q"))
							divider = 4;
						if (desc.contains("P"))
							divider = 3;
						if ((betType.equals("Over") || betType.equals("Under"))
								&& betVal != 0 && betVal > divider) {
							betVal = ((int) betVal) / divider;

														
						} else if ((betType.equals("-") || betType.equals("+"))
								&& betVal != 99 && betVal > divider) {
							betVal = ((int) betVal) / divider;
						} else if ((betType.equals("-") || betType.equals("+"))
								&& betVal != 99 && desc.contains("Inn")){
										betVal = 0;}

						
					}
					// A total bound to one side, as given by getOneSidedTotalOn, is halved again
					// when above 2, so a 44 total becomes 22.
					if (betType.equals("Over") || betType.equals("Under")) {
						String totalFor = wager.getKey().getOneSidedTotalOn();
						if (totalFor != null) {
							int divider = 2;
							if (betVal > divider)
								betVal = ((int) betVal) / divider;
						}
					}
				}

				// Adjust for teaser settings!!
				if (((BetBudApplication) getApplication()).isTeaser) {
					// Teaser points depend on sport and on leg count: basketball leagues get 4 (5
					// with more than three legs), football leagues get 6 (7 with more than three
					// legs), and every other sport gets 0.
					float teaserVal = 0;
					if (wager.getSport() == Sport.COLLEGE_BASKETBALL
							|| wager.getSport() == Sport.NBA
							|| wager.getSport() == Sport.WNBA) {
						teaserVal = 4;
						if (((BetBudApplication) getApplication()).wagersForParlayEntryForm
								.size() > 3) {
							teaserVal = 5;
						}
					} else if (wager.getSport() == Sport.NFL
							|| wager.getSport() == Sport.COLLEGE_FOOTBALL
							|| wager.getSport() == Sport.AFL
							|| wager.getSport() == Sport.CFL) {
						teaserVal = 6;
						if (((BetBudApplication) getApplication()).wagersForParlayEntryForm
								.size() > 3) {
							teaserVal = 7;
						}
					}
					// Points always move the bet in the bettor's favour: a favourite shrinks and
					// flips to an underdog when it crosses zero (a "-3" leg with 6 points becomes
					// "+3"), an underdog grows, an Over drops but not below 0, and an Under rises.
					// The unknown markers 99 and 0 are skipped.
					if (betType.equals("-") && betVal != 99) {
						betVal = betVal - teaserVal;
						if (betVal < 0) {
							betVal = betVal * -1;
							betType = "+";
						}
					} else if (betType.equals("+") && betVal != 99) {
						betVal = betVal + teaserVal;
					} else if (betType.equals("Over") && betVal != 0) {
						betVal = betVal - teaserVal;
						if (betVal < 0)
							betVal = 0;
					} else if (betType.equals("Under") && betVal != 0) {
						betVal = betVal + teaserVal;
					}
				}

				// A new Wager is built rather than changing the queued one, because the queued
				// wagers remain the keys of the lines table used by buildTeams.
				Wager newWager = new Wager(wager.getTeam(), wager.getOpponent(),
						wager.getSport().toString(), betType, betVal, wager
								.isHome());
				if (wager.getKey() != null)
					newWager.setKey(wager.getKey());
				// Placeholder risk whose fourth argument is the moneyline (matching the argument
				// order in getParlayRiskFromInput); 100 is the default that setMoneylineText
				// hides.
				Risk r = new Risk(-1, 0, 0, 100, 0);
				newWager.setRisked(r);
				wagersWithLine.add(newWager);
			}
		} else {			
			// Edit path: these three adapters are opened here and closed only after the loop, so
			// an exception inside the loop would skip the closes.
			BetBudPendingParlayDBAdapter parlayDb = new BetBudPendingParlayDBAdapter(
					this);
			parlayDb.open();

			BetBudWagerToEventDBAdapter wagerToEventDb = new BetBudWagerToEventDBAdapter(
					this);
			wagerToEventDb.open();
			
			BetBudRiskDBAdapter riskDb = new BetBudRiskDBAdapter(this);
			riskDb.open();
			
			ParlayWagerStatus pws = ((BetBudApplication) this.getApplication()).parlayWagerToEdit;
			// isTeaser on the application is reset from the saved parlay, so every later screen
			// decision follows the ticket being edited rather than any earlier state.
			if (pws.isTeaser())
				((BetBudApplication) getApplication()).isTeaser = true;
			else
				((BetBudApplication) getApplication()).isTeaser = false;

			for (WagerStatus status : pws.getWagerStati()) {				
				Wager wager = status.getWager();
				Wager newWager = new Wager(wager.getTeam(), wager.getOpponent(),
						wager.getSport().toString(), wager.getBettype(), wager
								.getBetvalue(), wager.isHome());
				newWager.setWagerid(wager.getWagerid());

				// Each leg that carries a Risk overwrites editRisk, so the last such leg supplies
				// the ticket-level risk shown in the form. For teasers, its moneyline is taken
				// from the risk row stored under the parlay id. The per-leg odds come from the
				// parlay table by wager id.
				if (wager.getRisked() != null) {
					editRisk = wager.getRisked();
					editRisk.getWagers().clear();
					if (pws.isTeaser()){
						Risk teaserRisk = riskDb.getRisk(pws.getParlayWagerId());
						editRisk.setMoneyline(teaserRisk.getMoneyline());
					}
					int ml = parlayDb.getParlayMoneyline(wager.getWagerid());
					Risk r = new Risk(-1, 0, 0, ml, 0);
					newWager.setRisked(r);
				} else {
					Risk r = new Risk(-1, 0, 0, 100, 0);
					newWager.setRisked(r);
				}
				// Restoring the event key brings back the period description in the row text and
				// lets updateParlay update tracking for this leg.
				AthleticEventKey key = wagerToEventDb
						.getEventKey(wager.getWagerid());
				if (key != null)
					newWager.setKey(key);
				wagersWithLine.add(newWager);
			}
			parlayDb.close();
			wagerToEventDb.close();
			riskDb.close();
		}
	}

	/**
	 * Runs on the UI thread after the fetch. It titles the screen with the leg count, adds a row
	 * and a hidden picker panel per wager, appends the risk section, and then prefills risk
	 * inputs: saved values in edit mode, or in new mode the most recent risk row when it belongs
	 * to the last saved wager or parlay.
	 */
	public void updateUI() {
		setProgressBarIndeterminateVisibility(false);

		TextView title = (TextView) findViewById(R.id.titleParlayEntry);
		boolean isTeaser = ((BetBudApplication) getApplication()).isTeaser;
		String type = "Parlay";
		if (isTeaser)
			type = "Teaser";
		if (((BetBudApplication) getApplication()).wagersForParlayEntryForm
				.size() > 0)
			title.setText(wagersWithLine.size() + " Team " + type);
		else
			title.setText("Edit your " + wagersWithLine.size() + " Team " + type);

		LinearLayout parlayLayout = (LinearLayout) findViewById(R.id.parlayPickEntryLayout);
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int idCounter = 0;
		for (Wager w : wagersWithLine) {
			
			String wagerString = "";
			String span = "";
			// A period other than the full game is appended to the row label, for example ", 1st
			// Half".
			if (w.getKey() != null) {
				String spanVal = w.getKey().getDescriptionFromStartEnd(true);
				if (!spanVal.equals("Full Game"))
					span = ", " + spanVal;
			}
			String detailsString = "";
			String line = "";
			// Row text is built per bet type. A Draw has no line and gets 18 spaces to keep the
			// columns aligned. A total shows "Total " plus its value padded to 13 characters, or
			// "?? line" when the value is 0. A spread shows its sign and value padded to 18
			// characters, or "?? line" when the value is 99.
			if (w.getBettype().equals("Draw")) {
				wagerString = "DRAW" + span;
				detailsString = " (" + w.getTeam() + " @ " + w.getOpponent()
						+ ")";
				line = "                   ";
			} else if (w.getBettype().equals("Over")
					|| w.getBettype().equals("Under")) {
				if (w.getKey() != null) {
					String totalFor = w.getKey().getOneSidedTotalOn();
					if (totalFor != null) {
						wagerString = totalFor + " ";
					}
				}
				wagerString += w.getBettype() + span;
				detailsString = " (" + w.getTeam() + " @ " + w.getOpponent()
						+ ")";
				if (w.getBetvalue() == 0) {
					line = "?? line           ";
				} else {
					line = "Total " + w.getBetvalue();
					while (line.length() < 13) {
						line += " ";
					}
				}
			} else {
				wagerString = w.getTeam() + span;
				detailsString = " (" + w.getSport().toSexyString() + ")";
				if (w.getBetvalue() == 99) {
					line = "?? line           ";
				} else {
					line = w.getBettype() + w.getBetvalue();
					while (line.length() < 18) {
						line += " ";
					}
				}
			}
			View parlayPick = inflator.inflate(
					R.layout.team_in_list_parlay_entry, null);
			((TextView) parlayPick.findViewById(R.id.TextViewParlayPick))
					.setText(wagerString);
			((TextView) parlayPick.findViewById(R.id.TextViewParlayPick))
					.setTextColor(Color.GREEN);
			((TextView) parlayPick.findViewById(R.id.TextViewParlayDetail))
					.setText(detailsString);
			((TextView) parlayPick.findViewById(R.id.TextViewParlaySpread))
					.setText(line);
			// An unknown line is detected by its leading "?" and shown in red; setSpreadText
			// switches it back to grey once a value is entered.
			if (line.startsWith("?"))
				((TextView) parlayPick.findViewById(R.id.TextViewParlaySpread))
						.setTextColor(Color.RED);
			else
				((TextView) parlayPick.findViewById(R.id.TextViewParlaySpread))
						.setTextColor(Color.LTGRAY);
			((TextView) parlayPick.findViewById(R.id.TextViewParlaySpread))
					.setId(idCounter);
			((TextView) parlayPick.findViewById(R.id.TextViewParlayMoneyLine))
					.setId(idCounter + 900);
			// A Draw has no line to change, so its spread button is hidden but keeps its space,
			// and its ID is never reassigned; resetAllNumericUpDowns therefore null-checks the
			// lookup at index+100.
			if (w.getBettype().equals("Draw")) {
				((Button) parlayPick.findViewById(R.id.ButtonSpreadModify))
						.setVisibility(View.INVISIBLE);
			} else {
				((Button) parlayPick.findViewById(R.id.ButtonSpreadModify))
						.setOnClickListener(new ModifySpreadClickListener());
				((Button) parlayPick.findViewById(R.id.ButtonSpreadModify))
						.setId(idCounter + 100);
			}
			// Teasers hide the per-leg odds button, because teaser odds are entered once for the
			// whole ticket in the risk section; the button's ID is not reassigned in that case.
			if (isTeaser)
				((Button) parlayPick.findViewById(R.id.ButtonParlayMoneyLine))
						.setVisibility(View.GONE);
			else {
				((Button) parlayPick.findViewById(R.id.ButtonParlayMoneyLine))
						.setVisibility(View.VISIBLE);
				((Button) parlayPick.findViewById(R.id.ButtonParlayMoneyLine))
						.setOnClickListener(new SetMoneyLineClickListener());
				((Button) parlayPick.findViewById(R.id.ButtonParlayMoneyLine))
						.setId(idCounter + 200);
			}
			parlayLayout.addView(parlayPick);

			/**
			 * This adds the counter links to all of the number pickers in the
			 * parlay_entry_spread.xml so we can match them up to the correct
			 * view and alter their values when the user changes the spread
			 */
			View parlaySpread = inflator.inflate(R.layout.parlay_entry_spread,
					null);
			// The panel starts hidden; the two row buttons toggle it and both switch it between
			// spread and moneyline use.
			parlaySpread.setVisibility(View.GONE);
			((Spinner) parlaySpread.findViewById(R.id.spinnerParlaySpread))
					.setId(idCounter + 400);
			((NumberPicker) parlaySpread
					.findViewById(R.id.number_tenthParlaySpread))
					.setId(idCounter + 500);
			((NumberPicker) parlaySpread.findViewById(R.id.numberParlaySpread))
					.setId(idCounter + 600);
			((NumberPicker) parlaySpread
					.findViewById(R.id.number_decimalParlaySpread))
					.setId(idCounter + 700);
			((TextView) parlaySpread.findViewById(R.id.parlayDot))
					.setId(idCounter + 800);
			parlaySpread.setId(idCounter + 300);
			parlayLayout.addView(parlaySpread);

			idCounter++;
		}
		// Passing the parent as the root attaches the risk section to the list, after every wager
		// row.
		inflator.inflate(R.layout.parlay_entry_risk,
				(LinearLayout) findViewById(R.id.parlayPickEntryLayout));
		initializeRiskView();
		if (((BetBudApplication) getApplication()).wagersForParlayEntryForm
				.size() == 0) {
			// Edit mode shows each leg's saved odds with an explicit sign; positive values need a
			// "+" prepended because the number alone carries none.
			for (int i = 0; i < wagersWithLine.size(); i++) {
				Wager w = wagersWithLine.get(i);
				if (w.getRisked().getMoneyline() < 0) {
					setMoneylineText(i, "" + w.getRisked().getMoneyline());
				} else {
					setMoneylineText(i, "+" + w.getRisked().getMoneyline());
				}
			}
			setInputFromRisk(editRisk);
			setParlayRiskText();
		} else {
			// New mode reuses the latest saved risk only when its wager id matches the newest
			// straight wager or the newest parlay, so the stake from the last entry carries
			// forward.
			BetBudRiskDBAdapter riskDb = new BetBudRiskDBAdapter(this);
			riskDb.open();
			BetBudPendingParlayDBAdapter bbParlayDb = new BetBudPendingParlayDBAdapter(
					this);
			bbParlayDb.open();
			BetBudPendingPicksDBAdapter bbPendingDb = new BetBudPendingPicksDBAdapter(this);
			bbPendingDb.open();
			long lastWagerId = bbPendingDb.getLastWagerId();
			long lastParlayId = bbParlayDb.getLastParlayWagerId();

			Risk lastRisk = riskDb.getLastRisk();
			if (lastRisk != null){
				if (lastParlayId == lastRisk.getWagerId()
						|| lastWagerId == lastRisk.getWagerId()) {
					setInputFromRisk(lastRisk);
				}
			}
			riskDb.close();
			bbPendingDb.close();
			bbParlayDb.close();
		}

	}

	/**
	 * Shows a fixed explanation of the two ways to enter juice; the "Got it" button only dismisses
	 * the dialog.
	 */
	public void helpClicked() {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("Setting Juice");
		alert.setIcon(R.drawable.bet_bud_icon_32x32);
		alert
				.setMessage(Html
						.fromHtml("Trying to account for all betting scenarios here...<br>Sometimes bookies take a straight percentage of the handle, but more often the juice is figured into the odds.<br>If you do a straight percentage, enter that % to the right of this help button, otherwise enter the odds for each pick above."));
		alert.setButton("Got it",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alert.show();
	}

	/**
	 * The button's ID is index+100, so +200 reaches the panel at index+300 and -100 recovers the
	 * wager index. Opening first resets all panels, so only one panel is open at a time, then
	 * loads the pickers with the wager's current sign and value.
	 */
	public class ModifySpreadClickListener implements OnClickListener {
		public void onClick(View v) {
			Button b = (Button) v;
			LinearLayout spreadEntry = (LinearLayout) findViewById(b.getId() + 200);
			// This means we've already clicked on this one and need to make it
			// disappear
			if (spreadEntry.getVisibility() == View.VISIBLE) {
				b.setText("Modify Spread");
				spreadEntry.setVisibility(View.GONE);
				resetAllNumericUpDowns();
			} else {
				resetAllNumericUpDowns();
				b.setText(" CLOSE ");
				spreadEntry.setVisibility(View.VISIBLE);
				initializeSpreadOrMLNumericUpDowns(b.getId() - 100,
						CLICKED_MODIFY_SPREAD,
						getSpreadSpinnerIndexFromWager(b.getId() - 100),
						getSpreadFromWager(b.getId() - 100));
			}
		}
	}

	/**
	 * Same toggle for the odds button: its ID is index+200, so +100 reaches the panel at index+300
	 * and -200 recovers the index.
	 */
	public class SetMoneyLineClickListener implements OnClickListener {
		public void onClick(View v) {
			Button b = (Button) v;
			LinearLayout spreadEntry = (LinearLayout) findViewById(b.getId() + 100);
			if (spreadEntry.getVisibility() == View.VISIBLE) {
				b.setText("Set Juice Odds");
				spreadEntry.setVisibility(View.GONE);
				resetAllNumericUpDowns();
			} else {
				resetAllNumericUpDowns();
				b.setText(" CLOSE ");
				spreadEntry.setVisibility(View.VISIBLE);
				initializeSpreadOrMLNumericUpDowns(b.getId() - 200,
						CLICKED_MODIFY_MONEYLINE,
						getMoneylineSpinnerIndexFromWager(b.getId() - 200),
						getMoneylineFromWager(b.getId() - 200));
			}
		}
	}

	/**
	 * Index 0 for "+" and 1 for "-" selects the sign in the spread spinner. The -1 returned for
	 * totals makes initializeSpreadOrMLNumericUpDowns hide the spinner, and updateWager treats a
	 * hidden spinner as total editing.
	 */
	private int getSpreadSpinnerIndexFromWager(int id) {
		String type = wagersWithLine.get(id).getBettype();
		if (type.equals("+"))
			return 0;
		else if (type.equals("-"))
			return 1;
		else
			return -1;

	}

	/**
	 * Returns the value to load into the pickers. A known line is returned unchanged; an unknown
	 * spread (99) starts at 1.5 for NHL and MLB and 7 otherwise, and an unknown total (0) starts
	 * at a per-sport figure, for example 200 for NBA and 45 for sports not listed.
	 */
	private float getSpreadFromWager(int id) {
		float val = wagersWithLine.get(id).getBetvalue();
		if (val == 99
				&& (wagersWithLine.get(id).getBettype().equals("+") || wagersWithLine
						.get(id).getBettype().equals("-"))) {
			if (wagersWithLine.get(id).getSport() == Sport.NHL
					|| wagersWithLine.get(id).getSport() == Sport.MLB) {
				val = 1.5f;
			} else {
				val = 7f;
			}
		} else if (val == 0
				&& (wagersWithLine.get(id).getBettype().equals("Over") || wagersWithLine
						.get(id).getBettype().equals("Under"))) {
			if (wagersWithLine.get(id).getSport() == Sport.COLLEGE_BASKETBALL) {
				val = 150f;
			} else if (wagersWithLine.get(id).getSport() == Sport.NBA) {
				val = 200f;
			} else if (wagersWithLine.get(id).getSport() == Sport.NHL) {
				val = 5f;
			} else if (wagersWithLine.get(id).getSport() == Sport.MLB) {
				val = 7.5f;
			} else if (wagersWithLine.get(id).getSport() == Sport.WNBA) {
				val = 170f;
			} else if (wagersWithLine.get(id).getSport() == Sport.AFL){
				val = 95f;
			} else {
				val = 45f;
			}
		}
		return val;
	}

	/**
	 * Negative odds select index 1 and positive odds index 0. The 100 placeholder also selects
	 * index 1; with an amount of 100 either sign means even odds, and setMoneylineText hides both.
	 */
	private int getMoneylineSpinnerIndexFromWager(int id) {
		int moneyline = wagersWithLine.get(id).getRisked().getMoneyline();
		if (moneyline < 0) {
			return 1;
		} else if (moneyline == 100) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * The pickers hold only the magnitude; the sign lives in the spinner, so -110 is loaded as
	 * 110.
	 */
	private int getMoneylineFromWager(int id) {
		int moneyline = wagersWithLine.get(id).getRisked().getMoneyline();
		if (moneyline < 0)
			moneyline = moneyline * -1;
		return moneyline;
	}

	/**
	 * Hides every panel and restores both button labels on every row. The button lookups can
	 * return null because Draw rows and teaser rows never received the offset IDs.
	 */
	private void resetAllNumericUpDowns() {
		for (int i = 0; i < wagersWithLine.size(); i++) {
			((LinearLayout) findViewById(i + 300))
					.setVisibility(View.GONE);
			Button spreadButton = (Button) findViewById(i + 100);
			if (spreadButton != null)
				spreadButton.setText("Modify Spread");
			Button mlButton = (Button) findViewById(i + 200);
			if (mlButton != null)
				mlButton.setText("Set Juice Odds");
		}
	}

	/**
	 * Wires the row's pickers and spinner, then configures them for the mode. In spread mode the
	 * first picker gives tens (0–29), the second gives ones and the third gives a half point in
	 * steps of 5, so 0, 3 and 5 read as 3.5. In moneyline mode the three pickers give hundreds,
	 * tens and units, so 1, 1 and 0 read as 110.
	 */
	private void initializeSpreadOrMLNumericUpDowns(int id, int spreadType,
			int spinnerIndex, float amount) {
		NumberPicker pickerTenth = (NumberPicker) findViewById(id + 500);
		NumberPicker pickerNumber = (NumberPicker) findViewById(id + 600);
		NumberPicker pickerDecimal = (NumberPicker) findViewById(id + 700);

		pickerTenth
				.setOnChangeListener(new SpreadOrMoneylineChangeListener(id));
		pickerNumber
				.setOnChangeListener(new SpreadOrMoneylineChangeListener(id));
		pickerDecimal
				.setOnChangeListener(new SpreadOrMoneylineChangeListener(id));

		Spinner spinner = (Spinner) findViewById(id + 400);
		spinner
				.setOnItemSelectedListener(new SpinnerSpreadOrMoneylineChangeListener(
						id));

		// Hiding the spinner is also the signal that updateWager reads to treat the row as a
		// total.
		if (spinnerIndex == -1)
			spinner.setVisibility(View.GONE);
		else
			spinner.setVisibility(View.VISIBLE);

		TextView dot = (TextView) findViewById(id + 800);

		if (spreadType == CLICKED_MODIFY_SPREAD) {
			pickerTenth.setRange(0, 29);
			pickerTenth.setCurrent(0);

			pickerNumber.setRange(0, 9);
			pickerNumber.setCurrent(7);

			pickerDecimal.setRange(0, 5);
			pickerDecimal.setCurrent(0);
			pickerDecimal.setIncrementBy(5);

			// The dot's visibility is the other mode signal for updateWager: visible means spread,
			// hidden means moneyline.
			dot.setVisibility(View.VISIBLE);

			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(this, R.array.bet_types_parlay,
							android.R.layout.simple_spinner_item);
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			WagerEntryForm.setDigits(pickerTenth, pickerNumber, pickerDecimal,
					amount);
		} else {
			// Moneyline Amount
			pickerTenth.setRange(0, 999);
			pickerTenth.setCurrent(1);

			pickerNumber.setRange(0, 9);
			pickerNumber.setCurrent(0);

			pickerDecimal.setRange(0, 9);
			pickerDecimal.setCurrent(0);
			pickerDecimal.setIncrementBy(1);

			dot.setVisibility(View.GONE);

			ArrayAdapter<CharSequence> moneylineAdapter = ArrayAdapter
					.createFromResource(this, R.array.moneyline_types,
							android.R.layout.simple_spinner_item);
			moneylineAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(moneylineAdapter);
			WagerEntryForm.setAmountOrMoneylineDigits(pickerTenth,
					pickerNumber, pickerDecimal, (int) amount);

		}
		// The wager is updated straight away from the loaded pickers, and the sign spinner is then
		// set to the wager's current side; its listener, attached above, calls updateWager again
		// when it reports a selection.
		updateWager(id);
		spinner.setSelection(spinnerIndex, true);
	}

	/**
	 * Each listener keeps its row index, so a change on any of the three pickers rewrites the
	 * matching wager in wagersWithLine.
	 */
	public class SpreadOrMoneylineChangeListener implements
			OnChangedListener {
		private int id = 0;

		public SpreadOrMoneylineChangeListener(int id) {
			this.id = id;
		}

		public void onChanged(NumberPicker picker, int oldVal, int newVal) {
			updateWager(id);
		}
	}

	public class SpinnerSpreadOrMoneylineChangeListener implements
			OnItemSelectedListener {
		private int id = 0;

		public SpinnerSpreadOrMoneylineChangeListener(int id) {
			this.id = id;
		}

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			updateWager(id);
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * The mode is read from visibility. A hidden spinner means a total, and only the value
	 * changes. A hidden dot means odds: pickers 1, 1, 0 with "-" store -110 and show "-110", and
	 * the risk text is refreshed because a to-win stake depends on leg odds. Otherwise it is a
	 * spread: pickers 0, 3, 5 with "+" store 3.5 and type "+" and show "+03.5".
	 */
	private void updateWager(int id) {
		NumberPicker pickerTenth = (NumberPicker) findViewById(id + 500);
		NumberPicker pickerNumber = (NumberPicker) findViewById(id + 600);
		NumberPicker pickerDecimal = (NumberPicker) findViewById(id + 700);
		Spinner spinner = (Spinner) findViewById(id + 400);
		TextView dot = (TextView) findViewById(id + 800);

		if (spinner.getVisibility() == View.GONE) {
			String text = "" + pickerTenth.getCurrent() + pickerNumber.getCurrent() + "."
					+ pickerDecimal.getCurrent();
			wagersWithLine.get(id).setBetvalue(Float.parseFloat(text));
			setSpreadText(id, text);
		} else if (dot.getVisibility() == View.GONE) {
			String amount = "" + pickerTenth.getCurrent() + pickerNumber.getCurrent()
					+ pickerDecimal.getCurrent();
			String type = spinner.getSelectedItem().toString();
			String amountNoPlus = amount;
			if (type.equals("-"))
				amountNoPlus = "-" + amountNoPlus;
			wagersWithLine.get(id).getRisked().setMoneyline(
					Integer.parseInt(amountNoPlus));
			setMoneylineText(id, type + amount);
			setParlayRiskText();

		} else {
			String amount = "" + pickerTenth.getCurrent() + pickerNumber.getCurrent() + "."
					+ pickerDecimal.getCurrent();
			String type = spinner.getSelectedItem().toString();
			wagersWithLine.get(id).setBetvalue(Float.parseFloat(amount));
			wagersWithLine.get(id).setBettype(type);
			setSpreadText(id, type + amount);
		}
	}

	/**
	 * Recolours the row from the red unknown marker to grey and pads the text the same way
	 * updateUI does: 18 characters for spreads, or "Total " plus padding to 13 characters for
	 * totals.
	 */
	private void setSpreadText(int id, String text) {
		TextView spreadText = (TextView) findViewById(id);
		spreadText.setTextColor(Color.LTGRAY);
		if (wagersWithLine.get(id).getBettype().equals("+")
				|| wagersWithLine.get(id).getBettype().equals("-")) {
			while (text.length() < 18) {
				text += " ";
			}
		} else {
			text = "Total " + text;
			while (text.length() < 13) {
				text += " ";
			}
		}
		spreadText.setText(text);
	}

	/**
	 * Odds of exactly +100 or -100 mean no juice, so the label stays invisible; it keeps its space
	 * to hold the row layout steady.
	 */
	private void setMoneylineText(int id, String text) {
		TextView mlText = (TextView) findViewById(id + 900);
		mlText.setText(text);
		if (wagersWithLine.get(id).getRisked().getMoneyline() != 100
				&& wagersWithLine.get(id).getRisked().getMoneyline() != -100) {
			mlText.setVisibility(View.VISIBLE);
		} else {
			mlText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sets up the risk section below the wagers. The stake pickers default to 1, 0, 0 (100) and
	 * the percent juice picker runs 0 to 99. Teasers show the odds and push-rule panels instead of
	 * the straight-percent panel. Edit mode adds a delete button and preselects the saved label;
	 * new mode hides delete and the spacer and centres the save button.
	 */
	private void initializeRiskView() {
		LinearLayout riskLayout = (LinearLayout) findViewById(R.id.riskLayoutParlay);
		riskLayout.setVisibility(View.GONE);

		NumberPicker pickerRiskTenth = (NumberPicker) findViewById(R.id.risk_number_tenthParlay);
		NumberPicker pickerRiskNumber = (NumberPicker) findViewById(R.id.risk_numberParlay);
		NumberPicker pickerRiskDecimal = (NumberPicker) findViewById(R.id.risk_number_decimalParlay);

		pickerRiskTenth.setOnChangeListener(new ParlayRiskSizeChangeListener());
		pickerRiskNumber.setOnChangeListener(new ParlayRiskSizeChangeListener());
		pickerRiskDecimal
				.setOnChangeListener(new ParlayRiskSizeChangeListener());

		// Risk Amount
		pickerRiskTenth.setRange(0, 999);
		pickerRiskTenth.setCurrent(1);

		pickerRiskNumber.setRange(0, 9);
		pickerRiskNumber.setCurrent(0);

		pickerRiskDecimal.setRange(0, 9);
		pickerRiskDecimal.setCurrent(0);

		// Juice Amount
		NumberPicker juicePicker = (NumberPicker) findViewById(R.id.juice_numberParlay);
		juicePicker.setRange(0, 99);
		juicePicker.setCurrent(0);

		juicePicker.setOnChangeListener(new ParlayRiskSizeChangeListener());

		Spinner riskSpinner = (Spinner) findViewById(R.id.spinner_riskParlay);
		ArrayAdapter<CharSequence> riskAdapter = ArrayAdapter
				.createFromResource(this, R.array.risk_types,
						android.R.layout.simple_spinner_item);
		riskAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		riskSpinner.setAdapter(riskAdapter);

		CheckBox checkRisk = (CheckBox) findViewById(R.id.checkBoxRiskParlay);
		checkRisk.setOnCheckedChangeListener(new ParlayRiskCheckListener());

		riskSpinner
				.setOnItemSelectedListener(new ParlayRiskTypeSelectedListener());

		CheckBox checkToWin = (CheckBox) findViewById(R.id.checkBoxToWinParlay);
		checkToWin.setOnCheckedChangeListener(new ToWinCheckParlayListener());
		checkToWin
				.setText(Html
						.fromHtml("Check to make the above amount<br> represent the amount you want to WIN<br> and BetBud will calculate your risk amount"));

		LinearLayout straightPercentParlay = (LinearLayout) findViewById(R.id.straightJuiceParlayLayout);

		LinearLayout oddsTeaser = (LinearLayout) findViewById(R.id.oddsTeaserLayout);

		RelativeLayout teaserType = (RelativeLayout) findViewById(R.id.radio_teaser_type);
		boolean isTeaser = ((BetBudApplication) getApplication()).isTeaser;
		if (isTeaser) {
			oddsTeaser.setVisibility(View.VISIBLE);
			straightPercentParlay.setVisibility(View.GONE);
			teaserType.setVisibility(View.VISIBLE);
		} else {
			straightPercentParlay.setVisibility(View.VISIBLE);
			oddsTeaser.setVisibility(View.GONE);
			teaserType.setVisibility(View.GONE);
		}

		CheckBox straightPercentCheck = (CheckBox) findViewById(R.id.checkBoxStraightJuiceParlay);
		straightPercentCheck
				.setOnCheckedChangeListener(new StraightJuiceCheckListener());

		// Called on both paths so the teaser pickers always have ranges and listeners, even while
		// their panel is hidden.
		setUpTeaserOddsUI();

		Button saveButton = (Button) findViewById(R.id.ButtonSaveParlay);
		saveButton.setOnClickListener(new ParlaySaveClickListener());

		CheckBox checkLabel = (CheckBox) findViewById(R.id.checkBoxAddLabelParlay);
		checkLabel.setOnCheckedChangeListener(new LabelCheckListenerParlay());

		ArrayList<String> labelList = setUpLabels();

		Button labelHelp = (Button) findViewById(R.id.ButtonLabelHelpParlay);
		labelHelp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				showLabelHelp();
			}
		});

		Button createLabelButton = (Button) findViewById(R.id.ButtonCreateLabelParlay);
		createLabelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				showCreateLabelDialog();
			}
		});

		Button deleteLabelButton = (Button) findViewById(R.id.ButtonDeleteLabelParlay);
		deleteLabelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				deleteLabel();
			}
		});

		Button saveLabel = (Button) findViewById(R.id.ButtonLabelSaveNameParlay);
		saveLabel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				saveLabel(true);
			}
		});

		Button cancelLabel = (Button) findViewById(R.id.ButtonLabelCancelParlay);
		cancelLabel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				saveLabel(false);
			}
		});

		if (((BetBudApplication) getApplication()).wagersForParlayEntryForm
				.size() > 0) {
			Button deleteButton = (Button) findViewById(R.id.ButtonDeleteParlay);
			deleteButton.setVisibility(View.GONE);
			Button spacerButton = (Button) findViewById(R.id.ButtonSpacerParlay);
			spacerButton.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) saveButton
					.getLayoutParams();
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
			saveButton.setLayoutParams(layoutParams);
		} else {
			saveButton.setText("Update Wager");
			Button deleteButton = (Button) findViewById(R.id.ButtonDeleteParlay);
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton
					.setOnClickListener(new ParlayDeleteClickListener(isTeaser));

			// The label is read from the first leg only; saveParlay and updateParlay assign the
			// same label to every leg, so one leg stands for the ticket.
			long oneWagerId = wagersWithLine.get(0).getWagerid();
			String label = ((BetBudApplication) getApplication())
					.getLabel(oneWagerId);
			if (label != null) {
				Spinner spinnerLabels = (Spinner) findViewById(R.id.spinner_labelsParlay);
				// A saved label that no longer appears in the spinner list is ignored, which
				// leaves the label checkbox unchecked.
				if (labelList.contains(label)) {
					checkLabel.setChecked(true);
					int index = labelList.indexOf(label);
					spinnerLabels.setSelection(index);
				}
			}
		}
	}

	/**
	 * Teaser odds pickers default to 1, 1, 0, which getParlayRiskFromInput reads as 110. In edit
	 * mode the saved push rule sets exactly one radio button; an unrecognised type leaves the
	 * buttons as the layout defines them.
	 */
	private void setUpTeaserOddsUI() {
		NumberPicker pickerMoneylineTenth = (NumberPicker) findViewById(R.id.moneyline_number_tenthParlay);
		NumberPicker pickerMoneylineNumber = (NumberPicker) findViewById(R.id.moneyline_numberParlay);
		NumberPicker pickerMoneylineDecimal = (NumberPicker) findViewById(R.id.moneyline_number_decimalParlay);

		pickerMoneylineTenth.setRange(0, 999);
		pickerMoneylineTenth.setCurrent(1);

		pickerMoneylineNumber.setRange(0, 9);
		pickerMoneylineNumber.setCurrent(1);

		pickerMoneylineDecimal.setRange(0, 9);
		pickerMoneylineDecimal.setCurrent(0);
		pickerMoneylineDecimal.setIncrementBy(1);

		pickerMoneylineTenth
				.setOnChangeListener(new ParlayRiskSizeChangeListener());
		pickerMoneylineNumber
				.setOnChangeListener(new ParlayRiskSizeChangeListener());
		pickerMoneylineDecimal
				.setOnChangeListener(new ParlayRiskSizeChangeListener());

		NumberPicker juicePicker = (NumberPicker) findViewById(R.id.juice_numberParlay2);
		juicePicker.setRange(0, 99);
		juicePicker.setCurrent(0);

		juicePicker.setOnChangeListener(new ParlayRiskSizeChangeListener());

		Spinner moneylineSpinner = (Spinner) findViewById(R.id.spinner_moneylineParlay);
		ArrayAdapter<CharSequence> moneylineAdapter = ArrayAdapter
				.createFromResource(this, R.array.moneyline_types_reg,
						android.R.layout.simple_spinner_item);
		moneylineAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		moneylineSpinner.setAdapter(moneylineAdapter);
		moneylineSpinner.setSelection(1);
		moneylineSpinner
				.setOnItemSelectedListener(new MoneyLineTypeSelectedListener());

		CheckBox checkMoneyline = (CheckBox) findViewById(R.id.checkBoxMoneyLineParlay);
		checkMoneyline.setOnCheckedChangeListener(new MoneylineCheckListener());

		if (((BetBudApplication) getApplication()).wagersForParlayEntryForm
				.size() == 0) {
			ParlayWagerStatus pws = ((BetBudApplication) this.getApplication()).parlayWagerToEdit;
			if (pws != null) {
				int type = pws.getTeaserPushType();
				RadioButton reduce = (RadioButton) findViewById(R.id.radio_ties_reduce);
				RadioButton loses = (RadioButton) findViewById(R.id.radio_ties_lose);
				RadioButton wins = (RadioButton) findViewById(R.id.radio_ties_win);
				switch (type) {
				case ParlayWagerStatus.TEASER_PUSH_REDUCES:
					reduce.setChecked(true);
					loses.setChecked(false);
					wins.setChecked(false);
					break;
				case ParlayWagerStatus.TEASER_PUSH_WINS:
					reduce.setChecked(false);
					loses.setChecked(false);
					wins.setChecked(true);
					break;
				case ParlayWagerStatus.TEASER_PUSH_LOSES:
					reduce.setChecked(false);
					loses.setChecked(true);
					wins.setChecked(false);
					break;
				}
			}
		}
	}

	/**
	 * Shared by every stake, juice and teaser odds picker so that any change recomputes the
	 * displayed risk.
	 */
	public class ParlayRiskSizeChangeListener implements OnChangedListener {
		public void onChanged(NumberPicker picker, int oldVal, int newVal) {
			setParlayRiskText();
		}
	}

	/**
	 * "Units" keeps only the first picker, because getParlayRiskFromInput reads just that picker
	 * as the unit count; any other type shows all three digit pickers for a cash amount.
	 */
	public class ParlayRiskTypeSelectedListener implements
			OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Spinner spinner = (Spinner) findViewById(R.id.spinner_riskParlay);
			if (spinner.getSelectedItem().toString().equals("Units")) {
				((NumberPicker) findViewById(R.id.risk_number_tenthParlay))
						.setVisibility(View.VISIBLE);
				((NumberPicker) findViewById(R.id.risk_numberParlay))
						.setVisibility(View.GONE);
				((NumberPicker) findViewById(R.id.risk_number_decimalParlay))
						.setVisibility(View.GONE);
			} else {
				((NumberPicker) findViewById(R.id.risk_number_tenthParlay))
						.setVisibility(View.VISIBLE);
				((NumberPicker) findViewById(R.id.risk_numberParlay))
						.setVisibility(View.VISIBLE);
				((NumberPicker) findViewById(R.id.risk_number_decimalParlay))
						.setVisibility(View.VISIBLE);
			}
			setParlayRiskText();
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * A "+" or "-" selection shows the odds pickers and zeroes and hides the percent picker; any
	 * other item does the reverse. getParlayRiskFromInput reads the percent only while its picker
	 * is visible, so exactly one form of teaser juice applies.
	 */
	public class MoneyLineTypeSelectedListener implements
			OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Spinner spinner = (Spinner) findViewById(R.id.spinner_moneylineParlay);
			String type = spinner.getSelectedItem().toString();
			if (type.equals("+") || type.equals("-")) {
				((NumberPicker) findViewById(R.id.moneyline_number_tenthParlay))
						.setVisibility(View.VISIBLE);
				((NumberPicker) findViewById(R.id.moneyline_numberParlay))
						.setVisibility(View.VISIBLE);
				((NumberPicker) findViewById(R.id.moneyline_number_decimalParlay))
						.setVisibility(View.VISIBLE);
				NumberPicker juiceNumber = (NumberPicker) findViewById(R.id.juice_numberParlay2);
				juiceNumber.setVisibility(View.GONE);
				juiceNumber.setCurrent(0);

			} else {
				((NumberPicker) findViewById(R.id.moneyline_number_tenthParlay))
						.setVisibility(View.GONE);
				((NumberPicker) findViewById(R.id.moneyline_numberParlay))
						.setVisibility(View.GONE);
				((NumberPicker) findViewById(R.id.moneyline_number_decimalParlay))
						.setVisibility(View.GONE);
				((NumberPicker) findViewById(R.id.juice_numberParlay2))
						.setVisibility(View.VISIBLE);
			}
			setParlayRiskText();
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Only shows or hides the stake panel; whether a risk is stored at all is decided in
	 * saveParlay and updateParlay from this checkbox.
	 */
	public class ParlayRiskCheckListener implements OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			LinearLayout riskLayout = (LinearLayout) findViewById(R.id.riskLayoutParlay);
			CheckBox checkRisk = (CheckBox) findViewById(R.id.checkBoxRiskParlay);
			if (isChecked) {
				checkRisk.setText("Uncheck to remove risk amount");
				riskLayout.setVisibility(View.VISIBLE);
			} else {
				checkRisk.setText("Check to enter risk amount (Optional)");
				riskLayout.setVisibility(View.GONE);
			}
		}
	}

	public class LabelCheckListenerParlay implements OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			LinearLayout labelLayout = (LinearLayout) findViewById(R.id.linearLayoutAddLabelParlay);
			CheckBox checkLabel = (CheckBox) findViewById(R.id.checkBoxAddLabelParlay);
			if (isChecked) {
				checkLabel.setText("Uncheck to remove the wager label");
				labelLayout.setVisibility(View.VISIBLE);
			} else {
				checkLabel
						.setText("Check to add a label to this wager (Optional)");
				labelLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Unchecking hides the percent panel but keeps the picker's value; getParlayRiskFromInput
	 * ignores it while the box is unchecked.
	 */
	public class StraightJuiceCheckListener implements
			OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
			LinearLayout straightJuiceLayout = (LinearLayout) findViewById(R.id.straightParlayLayout);
			CheckBox moneyLine = (CheckBox) findViewById(R.id.checkBoxStraightJuiceParlay);
			TextView help = (TextView) findViewById(R.id.juiceHelpTextParlay);
			if (isChecked) {
				moneyLine.setText("Uncheck to remove straight juice %");
				straightJuiceLayout.setVisibility(View.VISIBLE);
				help.setVisibility(View.VISIBLE);
			} else {
				moneyLine
						.setText("Check to enter a straight juice % for this parlay (Rare and Optional)");
				straightJuiceLayout.setVisibility(View.GONE);
				help.setVisibility(View.GONE);
			}
			setParlayRiskText();
		}
	}

	/**
	 * The teaser odds are read only while this box is checked; otherwise the teaser risk keeps
	 * even odds and no juice.
	 */
	public class MoneylineCheckListener implements OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
			LinearLayout oddsLayout = (LinearLayout) findViewById(R.id.oddsTeaserButtonsLayout);
			CheckBox moneyLine = (CheckBox) findViewById(R.id.checkBoxMoneyLineParlay);
			TextView help = (TextView) findViewById(R.id.juiceHelpTextTeaser);
			if (isChecked) {
				moneyLine.setText("Uncheck to remove juice/odds");
				oddsLayout.setVisibility(View.VISIBLE);
				help.setVisibility(View.VISIBLE);
			} else {
				moneyLine.setText("Check to enter juice/odds (Optional)");
				oddsLayout.setVisibility(View.GONE);
				help.setVisibility(View.GONE);
			}
			setParlayRiskText();
		}
	}

	public class ToWinCheckParlayListener implements OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			setParlayRiskText();
		}
	}

	/**
	 * The displayed text is whatever Risk.toString returns for a Risk rebuilt from the current
	 * inputs, so every listener that calls this shows an up-to-date figure.
	 */
	private void setParlayRiskText() {
		TextView riskText = (TextView) findViewById(R.id.textViewRiskAmountParlay);
		riskText.setText(getParlayRiskFromInput().toString());
	}

	/**
	 * Loads a saved Risk into the inputs; null just unchecks the risk box. Units select spinner
	 * index 1 and fill only the first picker, while cash amounts are split across three digits. A
	 * to-win risk shows its win amount less risk rounded half up, so 190.5 shows as 191. Teaser
	 * odds, percent juice and the straight-juice box are restored from the same Risk.
	 */
	private void setInputFromRisk(Risk lastRisk) {
		CheckBox checkRisk = (CheckBox) findViewById(R.id.checkBoxRiskParlay);
		CheckBox checkJuice =(CheckBox) findViewById(R.id.checkBoxStraightJuiceParlay); 
		if (lastRisk == null) {
			checkRisk.setChecked(false);
		} else {
			CheckBox checkToWin = (CheckBox) findViewById(R.id.checkBoxToWinParlay);
			NumberPicker riskPickerTenth = (NumberPicker) findViewById(R.id.risk_number_tenthParlay);
			if (lastRisk.getType() == Risk.TYPE_UNIT) {
				Spinner spinner = (Spinner) findViewById(R.id.spinner_riskParlay);
				spinner.setSelection(1);
				if (!lastRisk.isToWin()) {
					riskPickerTenth.setCurrent((int) lastRisk.getAmount());
					checkToWin.setChecked(false);
				}
				else {
					riskPickerTenth.setCurrent((new BigDecimal(lastRisk
							.getWinAmountLessRisk())).setScale(0,
							BigDecimal.ROUND_HALF_UP).intValue());
					checkToWin.setChecked(true);
				}
			} else {
				NumberPicker riskPickerNumber = (NumberPicker) findViewById(R.id.risk_numberParlay);
				NumberPicker riskPickerDecimal = (NumberPicker) findViewById(R.id.risk_number_decimalParlay);
				if (!lastRisk.isToWin()) {
					setRiskAmountDigits(riskPickerTenth, riskPickerNumber, riskPickerDecimal,
							(int) lastRisk.getAmount());
					checkToWin.setChecked(false);
				}
				else {
					setRiskAmountDigits(riskPickerTenth, riskPickerNumber, riskPickerDecimal,
							(new BigDecimal(lastRisk
							.getWinAmountLessRisk())).setScale(0,
							BigDecimal.ROUND_HALF_UP).intValue());
					checkToWin.setChecked(true);
				}
			}
			LinearLayout straightPercentParlay = (LinearLayout) findViewById(R.id.straightJuiceParlayLayout);
			LinearLayout oddsTeaser = (LinearLayout) findViewById(R.id.oddsTeaserLayout);
			// isTeaser is already set from the edited ticket in getWagersWithLines, or comes from
			// the caller for a new entry.
			if (((BetBudApplication) getApplication()).isTeaser) {
				oddsTeaser.setVisibility(View.VISIBLE);
				straightPercentParlay.setVisibility(View.GONE);
				NumberPicker juicePicker = (NumberPicker) findViewById(R.id.juice_numberParlay2);
				juicePicker.setCurrent(lastRisk.getJuiceAsPercent());
				Spinner spinnerML = (Spinner) findViewById(R.id.spinner_moneylineParlay);
				CheckBox checkMoneyline = (CheckBox) findViewById(R.id.checkBoxMoneyLineParlay);
				// Odds other than 100 select the sign and fill the digit pickers with the
				// magnitude. Even odds with a positive percent select the third spinner item,
				// which shows the percent picker, and either case ticks the odds box.
				if (lastRisk.getMoneyline() != 100) {
					int moneyline = lastRisk.getMoneyline();
					if (moneyline < 0) {
						moneyline = moneyline * -1;
						spinnerML.setSelection(1);
					} else {
						spinnerML.setSelection(0);
					}
					NumberPicker pickerMoneylineTenth = (NumberPicker) findViewById(R.id.moneyline_number_tenthParlay);
					NumberPicker pickerMoneylineNumber = (NumberPicker) findViewById(R.id.moneyline_numberParlay);
					NumberPicker pickerMoneylineDecimal = (NumberPicker) findViewById(R.id.moneyline_number_decimalParlay);
					if (pickerMoneylineDecimal.getIncrementBy() == 5) {
						if (moneyline % 5 != 0) {
							BigDecimal bd = new BigDecimal(moneyline / 5.0);
							bd.setScale(0, BigDecimal.ROUND_HALF_UP);
							moneyline = bd.intValue() * 5;
						}
					}
					setRiskAmountDigits(pickerMoneylineTenth, pickerMoneylineNumber,
							pickerMoneylineDecimal, moneyline);
					checkMoneyline.setChecked(true);
				} else {
					if (lastRisk.getJuiceAsPercent() > 0) {
						spinnerML.setSelection(2);
						checkMoneyline.setChecked(true);
					} else {
						checkMoneyline.setChecked(false);
					}
				}
			} else {
				straightPercentParlay.setVisibility(View.VISIBLE);
				oddsTeaser.setVisibility(View.GONE);
				NumberPicker juicePicker = (NumberPicker) findViewById(R.id.juice_numberParlay);
				juicePicker.setCurrent(lastRisk.getJuiceAsPercent());
				if (lastRisk.getJuiceAsPercent() > 0){
					checkJuice.setChecked(true);
				}
			}
			checkRisk.setChecked(true);
		}
	}

	/**
	 * Splits a whole amount across three pickers as hundreds, tens and units: 275 becomes 2, 7 and
	 * 5, and because the first picker ranges to 999 an amount of 1250 becomes 12, 5 and 0.
	 */
	public static void setRiskAmountDigits(NumberPicker pickerTenth,
			NumberPicker pickerNumber, NumberPicker pickerDecimal, int amount) {

		int hundreth = (int) Math.floor(amount / 100.0);
		pickerTenth.setCurrent(hundreth);
		int tenth = (int) Math.floor((amount - hundreth * 100) / 10);
		pickerNumber.setCurrent(tenth);
		int single = amount - (hundreth * 100 + tenth * 10);
		pickerDecimal.setCurrent(single);

	}

	/**
	 * Builds a Risk from the form. The three digits are joined as text and parsed, so 1, 5, 0
	 * gives 150, while Units uses only the first picker. Juice is a fraction, so a percent of 10
	 * becomes 0.10. Teaser odds come from their own pickers with the spinner sign, for example
	 * -110; ml otherwise stays at 100.
	 */
	private Risk getParlayRiskFromInput() {
		Spinner spinner = (Spinner) findViewById(R.id.spinner_riskParlay);
		NumberPicker riskPickerTenth = (NumberPicker) findViewById(R.id.risk_number_tenthParlay);
		NumberPicker riskPickerNumber = (NumberPicker) findViewById(R.id.risk_numberParlay);
		NumberPicker riskPickerDecimal = (NumberPicker) findViewById(R.id.risk_number_decimalParlay);
		String riskType = spinner.getSelectedItem().toString();
		String number = "" + riskPickerTenth.getCurrent() + riskPickerNumber.getCurrent()
				+ riskPickerDecimal.getCurrent();
		int riskAmount = Integer.parseInt(number);
		int type = Risk.TYPE_CASH;
		if (riskType.equals("Units")) {
			riskAmount = riskPickerTenth.getCurrent();
			type = Risk.TYPE_UNIT;
		}

		boolean isTeaser = ((BetBudApplication) getApplication()).isTeaser;
		float juice = 0;
		int ml = 100;
		if (isTeaser) {
			CheckBox checkMoneyline = (CheckBox) findViewById(R.id.checkBoxMoneyLineParlay);
			if (checkMoneyline.isChecked()) {
				NumberPicker juicePicker = (NumberPicker) findViewById(R.id.juice_numberParlay2);
				if (juicePicker.getVisibility() != View.GONE)
					juice = juicePicker.getCurrent() / 100f;
				else {
					Spinner spinnerMoneyline = (Spinner) findViewById(R.id.spinner_moneylineParlay);
					NumberPicker moneylinePickerTenth = (NumberPicker) findViewById(R.id.moneyline_number_tenthParlay);
					NumberPicker moneylinePickerNumber = (NumberPicker) findViewById(R.id.moneyline_numberParlay);
					NumberPicker moneylinePickerDecimal = (NumberPicker) findViewById(R.id.moneyline_number_decimalParlay);
					ml = Integer.parseInt("" + moneylinePickerTenth.getCurrent()
							+ moneylinePickerNumber.getCurrent()
							+ moneylinePickerDecimal.getCurrent());
					String mlType = spinnerMoneyline.getSelectedItem()
							.toString();
					if (mlType.equals("-"))
						ml = ml * -1;
				}
			}
		} else {
			NumberPicker juicePicker = (NumberPicker) findViewById(R.id.juice_numberParlay);
			CheckBox straightPercentCheck = (CheckBox) findViewById(R.id.checkBoxStraightJuiceParlay);
			if (straightPercentCheck.isChecked()) {
				juice = juicePicker.getCurrent() / 100f;
			}
		}
		Risk r;
		CheckBox checkToWin = (CheckBox) findViewById(R.id.checkBoxToWinParlay);
		// In to-win mode the entered amount is the desired win, and
		// Risk.getRiskAmountFromWinAmount turns it into a stake using each leg's odds for a parlay
		// or the single ticket odds for a teaser. Only parlay risks carry the wager list; teaser
		// risks never do.
		if (checkToWin.isChecked()) {
			ArrayList<Integer> mls = new ArrayList<Integer>();
			if (!isTeaser) {
				for (Wager w : wagersWithLine) {
					mls.add(w.getRisked().getMoneyline());
				}
			} else {
				mls.add(ml);
			}
			float toWinRisk = Risk.getRiskAmountFromWinAmount(riskAmount, mls,
					juice);
			r = new Risk(-1, toWinRisk, type, ml, juice);
			if (!isTeaser)
				r.setWagers(wagersWithLine);
			r.setToWin(true);
		} else {
			r = new Risk(-1, riskAmount, type, ml, juice);
			if (!isTeaser)
				r.setWagers(wagersWithLine);
		}
		return r;
	}

	/**
	 * Builds one Team per event for pick tracking. The key is the event id, with the bet type
	 * appended for Over, Under and Draw, so a side and a total on the same game get separate
	 * entries, and the first wager per key wins. Any exception, such as a queued wager with no
	 * event key, returns null and saving then skips tracking.
	 */
	private Hashtable<String, Team> buildTeams() {
		Hashtable<String, Team> teams = new Hashtable<String, Team>();
		try {
			for (Wager wager : ((BetBudApplication) getApplication()).wagersForParlayEntryForm) {
				String eventId = wager.getKey().getEventid();
				Team team = new Team(wager.getTeam());
				team.setOpponent(new Team(wager.getOpponent()));
				team.setSport(wager.getSport());

				Float[] line = lines.get(wager);
				if (line != null) {
					team.setDonSpread(line[0]);
					team.setDonTotal(line[1]);
				}

				team.setDbEventId(eventId);

				String key = eventId;
				if (wager.getBettype().equals("Over")
						|| wager.getBettype().equals("Under")
						|| wager.getBettype().equals("Draw")) {
					key = eventId + wager.getBettype();
				}
				if (!teams.containsKey(key))
					teams.put(key, team);
			}
		} catch (Exception e) {
			// return null so the parlay save will just not try to track teams
			return null;
		}
		return teams;
	}

	private boolean saveParlay() {
		// A total of 0 or a spread of 99 is the unknown-line marker, and saving is refused until
		// each such leg has been given a value through its picker panel.
		boolean allLinesEntered = true;
		for (Wager w : wagersWithLine) {
			if (w.getBettype().equals("Over") || w.getBettype().equals("Under")) {
				if (w.getBetvalue() == 0)
					allLinesEntered = false;
			} else {
				if (w.getBetvalue() == 99)
					allLinesEntered = false;
			}
		}
		if (!allLinesEntered) {
			Toast t = Toast.makeText(this,
					"You have unknown line(s) ??, please modify...",
					Toast.LENGTH_LONG);
			t.show();
			return false;
		}
		BetBudPendingParlayDBAdapter parlayDB = new BetBudPendingParlayDBAdapter(
				getApplication().getApplicationContext());
		parlayDB.open();

		BetBudRiskDBAdapter dbRisk = new BetBudRiskDBAdapter(getApplication()
				.getApplicationContext());
		dbRisk.open();

		BetBudPendingPicksDBAdapter db = new BetBudPendingPicksDBAdapter(
				getApplication().getApplicationContext());
		db.open();

		BetBudPrefsDBAdapter prefsDb = new BetBudPrefsDBAdapter(this);
		prefsDb.open();

		BetBudWagerToEventDBAdapter wagerToEventDb = new BetBudWagerToEventDBAdapter(
				getApplication().getApplicationContext());
		wagerToEventDb.open();

		CheckBox checkBoxLabel = (CheckBox) findViewById(R.id.checkBoxAddLabelParlay);
		boolean doLabel = checkBoxLabel.isChecked();

		Spinner spinnerLabel = (Spinner) findViewById(R.id.spinner_labelsParlay);

		boolean isTeaser = ((BetBudApplication) getApplication()).isTeaser;

		if (!isTeaser) {
			// The counters are stored as text: a missing entry starts at "1", and an existing one
			// is parsed and incremented, so "4" becomes "5".
			String pCountString = prefsDb.getGeneric("parlayCount");
			if (pCountString == null)
				prefsDb.insertGeneric("parlayCount", "1");
			else
				prefsDb.updateGeneric("parlayCount",
						(Integer.parseInt(pCountString) + 1) + "");
		} else {
			String pCountString = prefsDb.getGeneric("teaserCount");
			if (pCountString == null)
				prefsDb.insertGeneric("teaserCount", "1");
			else
				prefsDb.updateGeneric("teaserCount",
						(Integer.parseInt(pCountString) + 1) + "");
		}

		Hashtable<String, Team> teams = buildTeams();

		for (int i = 0; i < wagersWithLine.size(); i++) {
			Wager wager = wagersWithLine.get(i);
			// Each leg is inserted as its own pending pick first, and its new id is written back
			// into the list so the later parlay insert receives the ids.
			long id = db.insertWager(wager, wager.isHasGameStarted());
			wagersWithLine.get(i).setWagerid(id);
			if (wager.getKey() != null) {
				wagerToEventDb.insertWagerToEvent(id, wager.getKey()
						.getEventid(), wager.getKey().getStartPeriod(), wager
						.getKey().getEndPeriod(), wager.getSport(), wager
						.getKey().getOneSidedTotalOn());
			}
			// The same selected label is assigned to every leg of the ticket.
			if (doLabel) {
				String label = (String) spinnerLabel.getSelectedItem();
				((BetBudApplication) getApplication()).assignLabel(label, id);
			}

			// Tracking runs only when buildTeams succeeded and the leg has an event key, using the
			// same key scheme as buildTeams so each leg finds its Team.
			if (teams != null) {
				if (wager.getKey() != null) {
					String key = wager.getKey().getEventid();
					if (wager.getBettype().equals("Over")
							|| wager.getBettype().equals("Under")
							|| wager.getBettype().equals("Draw")) {
						key = wager.getKey().getEventid() + wager.getBettype();
					}
					if (teams.containsKey(key)) {
						Team t = teams.get(key);
						((BetBudApplication) getApplication())
								.trackPick(
										t,
										wager,
										id,
										wager.getKey()
												.getDescriptionFromStartEnd(
														false), true,
										BetBudApplication.OPERATION_INSERT);
					}
				}
			}
		}

		// The parlay row is inserted only after all legs have ids, and its returned id keys the
		// risk and teaser rows below.
		long id = parlayDB.insertParlay(wagersWithLine);
		CheckBox checkRisk = (CheckBox) findViewById(R.id.checkBoxRiskParlay);
		// A risk row is written only when the risk box is checked, rebuilt from the current inputs
		// at save time.
		if (checkRisk.isChecked())
			dbRisk.insertRiskAmount(id, getParlayRiskFromInput());

		if (isTeaser) {
			BetBudTeasersDBAdapter teasersDb = new BetBudTeasersDBAdapter(
					getApplication().getApplicationContext());
			teasersDb.open();
			teasersDb.setIsTeaser(id, getTeaserType());
			teasersDb.close();
		}

		parlayDB.close();
		dbRisk.close();
		db.close();
		prefsDb.close();
		wagerToEventDb.close();

		return true;
	}

	private int getTeaserType() {
		int type = ParlayWagerStatus.TEASER_PUSH_REDUCES;
		RadioButton lose = (RadioButton) findViewById(R.id.radio_ties_lose);
		RadioButton win = (RadioButton) findViewById(R.id.radio_ties_win);
		if (lose.isChecked())
			type = ParlayWagerStatus.TEASER_PUSH_LOSES;
		else if (win.isChecked())
			type = ParlayWagerStatus.TEASER_PUSH_WINS;
		return type;
	}

	/**
	 * Rewrites every leg in place by its stored wager id, then refreshes labels by deleting the
	 * old assignment before adding the new one. It updates per-leg odds and then the ticket risk:
	 * an update that returns false falls back to an insert, and an unchecked risk box deletes any
	 * stored risk.
	 */
	private boolean updateParlay() {
		BetBudPendingParlayDBAdapter parlayDB = new BetBudPendingParlayDBAdapter(
				getApplication().getApplicationContext());
		parlayDB.open();

		BetBudRiskDBAdapter dbRisk = new BetBudRiskDBAdapter(getApplication()
				.getApplicationContext());
		dbRisk.open();

		BetBudPendingPicksDBAdapter db = new BetBudPendingPicksDBAdapter(
				getApplication().getApplicationContext());
		db.open();

		BetBudGameTrackerDBAdapter bbGameDb = new BetBudGameTrackerDBAdapter(
				getApplication().getApplicationContext());
		bbGameDb.open();

		BetBudWagerToEventDBAdapter wagerToEventDb = new BetBudWagerToEventDBAdapter(
				getApplication().getApplicationContext());
		wagerToEventDb.open();

		CheckBox checkBoxLabel = (CheckBox) findViewById(R.id.checkBoxAddLabelParlay);
		boolean doLabel = checkBoxLabel.isChecked();

		Spinner spinnerLabel = (Spinner) findViewById(R.id.spinner_labelsParlay);
		for (Wager editWager : wagersWithLine) {
			db.updateWager(editWager.getWagerid(), editWager, bbGameDb, dbRisk,
					wagerToEventDb);
			((BetBudApplication) getApplication()).deleteLabelAssignment(editWager
					.getWagerid());
			if (doLabel) {
				String label = (String) spinnerLabel.getSelectedItem();
				((BetBudApplication) getApplication()).assignLabel(label,
						editWager.getWagerid());
			}
			if (editWager.getKey() != null) {
				((BetBudApplication) getApplication())
						.trackPick(
								null,
								editWager,
								editWager.getWagerid(),
								editWager.getKey()
										.getDescriptionFromStartEnd(false),
								true, BetBudApplication.OPERATION_UPDATE);
			}
		}

		parlayDB.updateParlayMoneylines(wagersWithLine);
		ParlayWagerStatus pws = ((BetBudApplication) this.getApplication()).parlayWagerToEdit;
		CheckBox checkRisk = (CheckBox) findViewById(R.id.checkBoxRiskParlay);
		if (checkRisk.isChecked()) {
			Risk r = getParlayRiskFromInput();
			if (!dbRisk.updateRiskAmount(pws.getParlayWagerId(), r))
				dbRisk.insertRiskAmount(pws.getParlayWagerId(), r);
		} else {
			dbRisk.deleteRisk(pws.getParlayWagerId());
		}

		boolean isTeaser = ((BetBudApplication) getApplication()).isTeaser;

		if (isTeaser) {
			BetBudTeasersDBAdapter teasersDb = new BetBudTeasersDBAdapter(
					getApplication().getApplicationContext());
			teasersDb.open();
			teasersDb.updateTeaserType(pws.getParlayWagerId(),
					getTeaserType());
			teasersDb.close();
		}

		parlayDB.close();
		dbRisk.close();
		db.close();
		bbGameDb.close();
		wagerToEventDb.close();
		return true;
	}

	/**
	 * Removes each leg from the pending picks, the game tracker and the event links, and deletes
	 * its tracked pick, before removing the parlay, its risk row and, for teasers, its teaser
	 * record, all keyed by the edited ticket's parlay id.
	 */
	private void deleteParlay() {
		BetBudPendingParlayDBAdapter parlayDB = new BetBudPendingParlayDBAdapter(
				getApplication().getApplicationContext());
		parlayDB.open();

		BetBudRiskDBAdapter dbRisk = new BetBudRiskDBAdapter(getApplication()
				.getApplicationContext());
		dbRisk.open();

		BetBudPendingPicksDBAdapter db = new BetBudPendingPicksDBAdapter(
				getApplication().getApplicationContext());
		db.open();

		BetBudGameTrackerDBAdapter bbGameDb = new BetBudGameTrackerDBAdapter(
				getApplication().getApplicationContext());
		bbGameDb.open();

		BetBudWagerToEventDBAdapter wagerToEventDb = new BetBudWagerToEventDBAdapter(
				getApplication().getApplicationContext());
		wagerToEventDb.open();

		for (Wager editWager : wagersWithLine) {
			db.deleteWager(editWager.getWagerid());
			bbGameDb.deleteWager(editWager.getWagerid());
			wagerToEventDb.deleteKey(editWager.getWagerid());
			((BetBudApplication) getApplication()).trackPick(null, editWager,
					editWager.getWagerid(), "DOES NOT MATTER", false,
					BetBudApplication.OPERATION_DELETE);
		}

		ParlayWagerStatus pws = ((BetBudApplication) this.getApplication()).parlayWagerToEdit;
		parlayDB.deleteParlay(pws.getParlayWagerId());
		dbRisk.deleteRisk(pws.getParlayWagerId());

		if (pws.isTeaser()) {
			BetBudTeasersDBAdapter teasersDb = new BetBudTeasersDBAdapter(
					getApplication().getApplicationContext());
			teasersDb.open();
			teasersDb.deleteTeaser(pws.getParlayWagerId());
			teasersDb.close();
		}

		parlayDB.close();
		dbRisk.close();
		db.close();
		bbGameDb.close();
		wagerToEventDb.close();
	}

	private void showLabelHelp() {
		AlertDialog ad = ((BetBudApplication) getApplication())
				.getLabelHelp(this);
		ad.show();
	}

	/**
	 * Rebuilds the label spinner from the application's label list and returns that list, so
	 * callers can turn a label name into a spinner position with indexOf.
	 */
	private ArrayList<String> setUpLabels() {
		Spinner labels = (Spinner) findViewById(R.id.spinner_labelsParlay);
		List<CharSequence> list = new ArrayList<CharSequence>();
		ArrayAdapter<CharSequence> labelAdapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item, list);
		ArrayList<String> labelList = ((BetBudApplication) getApplication())
				.getLabelList();
		for (String l : labelList)
			labelAdapter.add(l);
		labelAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		labels.setAdapter(labelAdapter);
		return labelList;
	}

	/**
	 * Swaps the create and delete buttons for the save and cancel row. The placeholder is set as
	 * real text rather than a hint, so it stays in the field unless the user replaces it.
	 */
	private void showCreateLabelDialog() {
		// hide the create and delete buttons
		RelativeLayout before = (RelativeLayout) findViewById(R.id.LabelButtonsBeforeCreateParlay);
		before.setVisibility(View.GONE);

		// Show the save button and the edit text to make the label
		RelativeLayout during = (RelativeLayout) findViewById(R.id.LabelButtonsDuringCreateParlay);
		during.setVisibility(View.VISIBLE);

		EditText desc = (EditText) findViewById(R.id.createLabelTextParlay);
		desc.setVisibility(View.VISIBLE);
		desc.setText("Type new label name here");
	}

	/**
	 * saveIt false is the cancel path: it skips the duplicate check and only restores the buttons.
	 * A duplicate name leaves the editor open with a warning. Otherwise the keyboard is hidden,
	 * the label is saved, and the rebuilt spinner selects the new label.
	 */
	private void saveLabel(boolean saveIt) {

		EditText desc = (EditText) findViewById(R.id.createLabelTextParlay);
		String label = desc.getText().toString();
		boolean exists = false;
		if (saveIt) {
			ArrayList<String> labelList = ((BetBudApplication) getApplication())
					.getLabelList();
			exists = labelList.contains(label);
		}
		if (exists) {
			Toast t = Toast.makeText(this, "Label " + label
					+ " already exists, select it from the drop-down, "
					+ "or create a new label.", Toast.LENGTH_LONG);
			t.show();
		} else {
			Spinner spinner = (Spinner) findViewById(R.id.spinner_labelsParlay);
			RelativeLayout before = (RelativeLayout) findViewById(R.id.LabelButtonsBeforeCreateParlay);
			before.setVisibility(View.VISIBLE);
			RelativeLayout during = (RelativeLayout) findViewById(R.id.LabelButtonsDuringCreateParlay);
			during.setVisibility(View.GONE);
			desc.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(desc.getWindowToken(), 0);
			spinner.requestFocus();
			if (saveIt) {
				((BetBudApplication) getApplication()).saveLabel(label);
				ArrayList<String> labelList = setUpLabels();
				spinner.setSelection(labelList.indexOf(label));
				Toast t = Toast.makeText(this, "Created Label: " + label,
						Toast.LENGTH_SHORT);
				t.show();
			}
		}
	}

	private void deleteLabel() {
		Spinner spinner = (Spinner) findViewById(R.id.spinner_labelsParlay);
		String label = (String) spinner.getSelectedItem();
		// The "Default" label cannot be removed, because labelled wagers move back to it when
		// their own label is deleted.
		if (label.equals("Default")) {
			Toast t = Toast.makeText(this,
					"Sorry, you can't and should not delete \"Default\".",
					Toast.LENGTH_LONG);
			t.show();
		} else {
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("Delete Label?");
			alert.setIcon(R.drawable.bet_bud_icon_32x32);
			alert
					.setMessage(Html
							.fromHtml("Deleting this label will not delete wagers assigned to this label, it will only remove them from this label and place them into \"Default\".<br>Do you want to delete the label "
									+ label + "?"));
			alert.setButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteSelectedLabel();
						}
					});
			alert.setButton2("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
			alert.show();
		}
	}

	/**
	 * Reads the selected label again when the user confirms, then rebuilds the spinner and moves
	 * the selection to the first entry.
	 */
	private void deleteSelectedLabel() {
		Spinner spinner = (Spinner) findViewById(R.id.spinner_labelsParlay);
		String label = (String) spinner.getSelectedItem();
		((BetBudApplication) getApplication()).deleteLabel(label);
		setUpLabels();
		spinner.setSelection(0);
		Toast t = Toast.makeText(this, "Deleted Label: " + label,
				Toast.LENGTH_SHORT);
		t.show();
	}

	/**
	 * The word "parlay" or "teaser" is fixed at construction from the flag passed in and is used
	 * in both the confirmation and the result message.
	 */
	public class ParlayDeleteClickListener implements OnClickListener {
		String type = "parlay";

		public ParlayDeleteClickListener(boolean isTeaser) {
			if (isTeaser)
				type = "teaser";
		}

		public void onClick(final View view) {
			AlertDialog alert = new AlertDialog.Builder(view.getContext())
					.create();
			alert.setTitle("DELETE?");
			alert.setIcon(R.drawable.bet_bud_icon_32x32);
			alert.setMessage("Are you sure you want to permanently delete the "
					+ type + "?");
			alert.setButton("Yes",
					new DialogInterface.OnClickListener() {
						// After deleting, the user is sent to the pick list and this activity
						// finishes, since its ticket no longer exists.
						public void onClick(DialogInterface dialog, int which) {
							deleteParlay();
							Toast t = Toast
									.makeText(getApplication()
											.getApplicationContext(),
											"Permanently deleted " + type + ".",
											Toast.LENGTH_SHORT);
							t.show();
							Intent myIntent = new Intent();
							myIntent.setClassName("com.norvilix.android",
									"com.norvilix.android.PickList");
							startActivity(myIntent);
							finish();
						}
					});
			alert.setButton2("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
			alert.show();
		}
	}

	/**
	 * A new ticket is inserted and an edited one updated. On success, showPickSheet must be
	 * decided before the queue is cleared, because the queue's size is what separates new from
	 * edit. The "ParlayChecks" preferences are emptied, and then the pick sheet opens after a new
	 * entry or the pick list after an edit.
	 */
	public class ParlaySaveClickListener implements OnClickListener {
		public void onClick(final View view) {
			boolean saved = false;
			if (((BetBudApplication) getApplication()).wagersForParlayEntryForm
					.size() > 0) {
				saved = saveParlay();
			} else {
				saved = updateParlay();
			}
			if (saved) {
				boolean showPickSheet = false;
				if (((BetBudApplication) getApplication()).wagersForParlayEntryForm
						.size() > 0)
					showPickSheet = true;
				((BetBudApplication) getApplication()).wagersForParlayEntryForm
						.clear();
				// Uses the private "ParlayChecks" preferences file, which is wiped on every
				// successful save.
				SharedPreferences checkPersist = view.getContext()
						.getSharedPreferences("ParlayChecks",
								Context.MODE_PRIVATE);
				Editor editor = checkPersist.edit();
				editor.clear();
				editor.commit();
				if (!showPickSheet) {
					Intent myIntent = new Intent();
					myIntent.setClassName("com.norvilix.android",
							"com.norvilix.android.PickList");
					startActivity(myIntent);
				} else {
					Intent myIntent = new Intent();
					myIntent.setClassName("com.norvilix.android",
							"com.norvilix.android.PickSheet");
					startActivity(myIntent);
				}
			}
		}
	}
}
