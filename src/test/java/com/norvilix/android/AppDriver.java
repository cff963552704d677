package com.norvilix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvilix.android.athletics.ParlayWagerStatus;
import com.norvilix.android.athletics.Risk;
import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.Team;
import com.norvilix.android.database.BetBudPendingParlayDBAdapter;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudRiskDBAdapter;
import com.norvilix.android.widgets.NumberPicker;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Enters wagers through the app's own forms, as a person would. */
public class AppDriver {

	/** Idles the main looper for background work that posts back to it. */
	static void idle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * An existing user, who tracked a risk amount before (its wager since deleted): the splash's
	 * probe finds the risk table used and stores bankroll "1", under which bet spans, not risk
	 * amounts, need the key.
	 */
	public static void existingUser() {
		BetBudRiskDBAdapter risks = new BetBudRiskDBAdapter(RuntimeEnvironment.getApplication()).open();
		risks.insertRiskAmount(1L, new Risk(1L, 10f, 0, -110, 10f));
		risks.deleteRisk(1L);
		risks.close();
		Robolectric.buildActivity(BetBudSplash.class).create();
	}

	/** Opens PickSheet on a sport (its spinner position, 0 is NFL) once the feed's games are listed. */
	public static PickSheet pickSheet(int sport) throws InterruptedException {
		PickSheet sheet = Robolectric.buildActivity(PickSheet.class).setup().get();
		((Spinner) sheet.findViewById(R.id.sport)).setSelection(sport);
		// The sport the sheet opened on may list first; the spinner's order is Sport's, after PARLAY.
		Sport chosen = Sport.values()[sport + 1];
		for (int i = 0; i < 50 && (sheet.getListAdapter() == null || sheet.getListAdapter().getCount() == 0
				|| ((Team) sheet.getListAdapter().getItem(0)).getSport() != chosen); i++)
			idle();
		return sheet;
	}

	/** Taps the team in PickSheet's Side mode and opens the WagerEntryForm it starts, once its line is filled in. */
	public static WagerEntryForm open(PickSheet sheet, String team) throws InterruptedException {
		ListView list = sheet.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().equals(team))
				list.performItemClick(null, i, i);
		return open(shadowOf(sheet).getNextStartedActivity());
	}

	/** Opens WagerEntryForm with the intent a screen started. */
	public static WagerEntryForm open(Intent intent) throws InterruptedException {
		WagerEntryForm form = Robolectric.buildActivity(WagerEntryForm.class, intent).setup().get();
		idle();
		return form;
	}

	/** Chooses the spinner's entry with that text. */
	static void choose(WagerEntryForm form, int spinnerId, String item) throws InterruptedException {
		Spinner spinner = (Spinner) form.findViewById(spinnerId);
		spinner.setSelection(((ArrayAdapter<CharSequence>) spinner.getAdapter()).getPosition(item));
		idle();
	}

	/** Types the value into a NumberPicker's field. */
	static void type(Activity form, int pickerId, int value) {
		NumberPicker picker = (NumberPicker) form.findViewById(pickerId);
		((EditText) picker.findViewById(R.id.timepicker_input)).setText(String.valueOf(value));
	}

	/** Chooses the bet type ("+", "-", "Over", "Under") and types the line, such as 3.5. */
	static void line(WagerEntryForm form, String betType, float line) throws InterruptedException {
		choose(form, R.id.spinner, betType);
		type(form, R.id.number_tenth, (int) line / 10);
		type(form, R.id.number, (int) line % 10);
		type(form, R.id.number_decimal, line % 1 == 0 ? 0 : 5);
	}

	/** Types a dollar amount below 1000 with the risk box checked, or unchecks the box (which keeps the last wager's risk) for 0. */
	static void risk(WagerEntryForm form, int dollars) {
		((CheckBox) form.findViewById(R.id.checkBoxRisk)).setChecked(dollars > 0);
		type(form, R.id.risk_number_tenth, dollars / 100);
		type(form, R.id.risk_number, dollars / 10 % 10);
		type(form, R.id.risk_number_decimal, dollars % 10);
	}

	/** Checks the label box and selects the label, creating it first when it is new. */
	static void label(WagerEntryForm form, String label) throws InterruptedException {
		((CheckBox) form.findViewById(R.id.checkBoxAddLabel)).setChecked(true);
		Spinner labels = (Spinner) form.findViewById(R.id.spinner_labels);
		if (((ArrayAdapter<CharSequence>) labels.getAdapter()).getPosition(label) < 0) {
			form.findViewById(R.id.ButtonCreateLabel).performClick();
			((EditText) form.findViewById(R.id.createLabelText)).setText(label);
			form.findViewById(R.id.ButtonLabelSaveName).performClick();
		}
		choose(form, R.id.spinner_labels, label);
	}

	/** Clicks Save; where the licence dialog offers a trial, uses it and clicks Save again. */
	static void save(WagerEntryForm form) throws InterruptedException {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		form.findViewById(R.id.ButtonSave).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != before && dialog != null && dialog.isShowing()
				&& dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE) {
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			idle();
			form.findViewById(R.id.ButtonSave).performClick();
			idle();
		}
	}

	/**
	 * Enters a single wager on a team of PickSheet's list: bet type, line, a dollar risk when above 0,
	 * a label when not null. Returns its id.
	 */
	public static long enterWager(PickSheet sheet, String team, String betType, float line, int dollars, String label)
			throws InterruptedException {
		WagerEntryForm form = open(sheet, team);
		line(form, betType, line);
		risk(form, dollars);
		if (label != null)
			label(form, label);
		save(form);
		BetBudPendingPicksDBAdapter picks = new BetBudPendingPicksDBAdapter(form).open();
		long id = picks.getLastWagerId();
		picks.close();
		return id;
	}

	/**
	 * Enters a parlay (or teaser) with the risk box checked (100, or the last wager's risk that the
	 * form fills in) through PickSheet on a sport (its spinner position): the mode through the key
	 * dialog's "Use Trial" (three a type), a box ticked for each leg, written "game position:box
	 * text" as in "0:Bears" or "1:Over", Continue, Save.
	 * Returns the parlay id.
	 */
	public static long enterParlay(int sport, boolean teaser, String... legs) throws InterruptedException {
		PickSheet sheet = pickSheet(sport);
		parlayMode(sheet, teaser);
		for (String leg : legs)
			tick(sheet, Integer.parseInt(leg.substring(0, leg.indexOf(':'))), leg.substring(leg.indexOf(':') + 1));
		ParlayWagerEntryForm form = continueParlay(sheet);
		((CheckBox) form.findViewById(R.id.checkBoxRiskParlay)).setChecked(true);
		form.findViewById(R.id.ButtonSaveParlay).performClick();
		BetBudPendingParlayDBAdapter parlays = new BetBudPendingParlayDBAdapter(form).open();
		long id = parlays.getLastParlayWagerId();
		parlays.close();
		return id;
	}

	/** Taps Parlay (or Teaser) mode; returns the key dialog that comes up, after tapping its "Use Trial" if offered. */
	static AlertDialog parlayMode(PickSheet sheet, boolean teaser) throws InterruptedException {
		sheet.findViewById(teaser ? R.id.radio_pick_teaser : R.id.radio_pick_parlay).performClick();
		idle();
		AlertDialog key = ShadowAlertDialog.getLatestAlertDialog();
		if (key.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE) {
			key.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			idle();
		}
		return key;
	}

	/** Ticks the box that reads text (a team, "Over", "In-game side"...) under the game at that position. */
	static void tick(PickSheet sheet, int game, String text) {
		ExpandableListView list = (ExpandableListView) sheet.findViewById(R.id.expandList);
		ViewGroup row = (ViewGroup) list.getExpandableListAdapter().getChildView(game, 0, true, null, list);
		for (int i = 0; i < row.getChildCount(); i++)
			if (row.getChildAt(i) instanceof CheckBox && ((CheckBox) row.getChildAt(i)).getText().toString().equals(text))
				row.getChildAt(i).performClick();
	}

	/** Ticks the game's "In-game side" (or total) box and answers its dialog with the bet and the span. */
	static void inGame(PickSheet sheet, int game, boolean side, String bet, String span) throws InterruptedException {
		tick(sheet, game, side ? "In-game side" : "In-game total");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int id : new int[] { R.id.in_game_bet_spinner_parlay, R.id.in_game_span_spinner_parlay }) {
			Spinner spinner = (Spinner) dialog.findViewById(id);
			spinner.setSelection(((ArrayAdapter<CharSequence>) spinner.getAdapter()).getPosition(id == R.id.in_game_bet_spinner_parlay ? bet : span));
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps Continue and opens the ParlayWagerEntryForm it starts. */
	static ParlayWagerEntryForm continueParlay(PickSheet sheet) throws InterruptedException {
		sheet.findViewById(R.id.ButtonParlayContinue).performClick();
		return openParlay(shadowOf(sheet).getNextStartedActivity());
	}

	/** Opens ParlayWagerEntryForm on a stored parlay, as PickList's tap on it does. */
	static ParlayWagerEntryForm editParlay(ParlayWagerStatus parlay) throws InterruptedException {
		BetBudApplication app = (BetBudApplication) RuntimeEnvironment.getApplication();
		app.wagersForParlayEntryForm.clear();
		app.parlayWagerToEdit = parlay;
		return openParlay(new Intent(app, ParlayWagerEntryForm.class));
	}

	/** Opens ParlayWagerEntryForm with that intent, once it shows its legs. */
	static ParlayWagerEntryForm openParlay(Intent intent) throws InterruptedException {
		ParlayWagerEntryForm form = Robolectric.buildActivity(ParlayWagerEntryForm.class, intent).setup().get();
		TextView title = (TextView) form.findViewById(R.id.titleParlayEntry);
		for (int i = 0; i < 50 && title.getText().length() == 0; i++)
			idle();
		return form;
	}

	/** The line shown on the parlay form's leg at that position. */
	static String legLine(ParlayWagerEntryForm form, int leg) {
		return ((TextView) form.findViewById(leg)).getText().toString().trim();
	}
}
