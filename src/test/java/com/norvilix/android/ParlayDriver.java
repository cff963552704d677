package com.norvilix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvilix.android.athletics.ParlayWagerStatus;
import com.norvilix.android.database.BetBudPendingParlayDBAdapter;
import com.norvilix.android.widgets.NumberPicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Builds parlays and teasers through PickSheet and ParlayWagerEntryForm, as a person would. */
public class ParlayDriver {

	/**
	 * Saves a parlay (or teaser) through the app, with the risk box checked (100): PickSheet on the
	 * sport at that spinner position (0 NFL, 3 NBA...), its mode through the key dialog's "Use Trial"
	 * (three a type), then a box ticked for each leg, written "game position:box text" as in "0:Bears"
	 * or "1:Over", Continue and Save. Returns the parlay id.
	 */
	static long save(int sport, boolean teaser, String... legs) throws InterruptedException {
		PickSheet sheet = openPickSheet(sport);
		mode(sheet, teaser);
		for (String leg : legs)
			tick(sheet, Integer.parseInt(leg.substring(0, leg.indexOf(':'))), leg.substring(leg.indexOf(':') + 1));
		ParlayWagerEntryForm form = continueToForm(sheet);
		form.findViewById(R.id.checkBoxRiskParlay).performClick();
		form.findViewById(R.id.ButtonSaveParlay).performClick();
		BetBudPendingParlayDBAdapter parlays = new BetBudPendingParlayDBAdapter(form).open();
		long id = parlays.getLastParlayWagerId();
		parlays.close();
		return id;
	}

	/** Opens PickSheet and chooses the sport at that spinner position, once its games are listed. */
	static PickSheet openPickSheet(int sport) throws InterruptedException {
		PickSheet sheet = Robolectric.buildActivity(PickSheet.class).setup().get();
		((Spinner) sheet.findViewById(R.id.sport)).setSelection(sport);
		PickSheetTest.await(() -> sheet.getListAdapter() != null && sheet.getListAdapter().getCount() > 0);
		return sheet;
	}

	/**
	 * Taps Parlay (or Teaser) mode and returns the "Unlock Key Required" dialog that comes up, after
	 * tapping its "Use Trial" when it offers one.
	 */
	static AlertDialog mode(PickSheet sheet, boolean teaser) throws InterruptedException {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		sheet.findViewById(teaser ? R.id.radio_pick_teaser : R.id.radio_pick_parlay).performClick();
		PickSheetTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog key = ShadowAlertDialog.getLatestAlertDialog();
		if (key.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE)
			key.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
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
	static void inGame(PickSheet sheet, int game, boolean side, String bet, String span) {
		tick(sheet, game, side ? "In-game side" : "In-game total");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		choose((Spinner) dialog.findViewById(R.id.in_game_bet_spinner_parlay), bet);
		choose((Spinner) dialog.findViewById(R.id.in_game_span_spinner_parlay), span);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void choose(Spinner spinner, String item) {
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().equals(item))
				spinner.setSelection(i);
	}

	/** Taps Continue and opens the ParlayWagerEntryForm it starts. */
	static ParlayWagerEntryForm continueToForm(PickSheet sheet) throws InterruptedException {
		sheet.findViewById(R.id.ButtonParlayContinue).performClick();
		return open(shadowOf(sheet).getNextStartedActivity());
	}

	/** Opens ParlayWagerEntryForm with that intent, once it shows its legs. */
	static ParlayWagerEntryForm open(Intent intent) throws InterruptedException {
		ParlayWagerEntryForm form = Robolectric.buildActivity(ParlayWagerEntryForm.class, intent).setup().get();
		TextView title = (TextView) form.findViewById(R.id.titleParlayEntry);
		PickSheetTest.await(() -> title.getText().length() > 0);
		return form;
	}

	/** Opens ParlayWagerEntryForm on a stored parlay, as PickList's tap on it does. */
	static ParlayWagerEntryForm edit(ParlayWagerStatus parlay) throws InterruptedException {
		BetBudApplication app = (BetBudApplication) RuntimeEnvironment.getApplication();
		app.wagersForParlayEntryForm.clear();
		app.parlayWagerToEdit = parlay;
		return open(new Intent(app, ParlayWagerEntryForm.class));
	}

	/** Types the value into the form's NumberPicker with that id. */
	static void type(ParlayWagerEntryForm form, int pickerId, int value) {
		NumberPicker picker = (NumberPicker) form.findViewById(pickerId);
		((EditText) picker.findViewById(R.id.timepicker_input)).setText(String.valueOf(value));
	}

	/** The text of the line shown on the form's leg at that position. */
	static String line(ParlayWagerEntryForm form, int leg) {
		return ((TextView) form.findViewById(leg)).getText().toString().trim();
	}
}
