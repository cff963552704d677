package com.norvilix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.widgets.NumberPicker;

import java.time.Duration;

import org.robolectric.Robolectric;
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

	/** Opens PickSheet on a sport (its spinner position, 0 is NFL) once the feed's games are listed. */
	public static PickSheet pickSheet(int sport) throws InterruptedException {
		PickSheet sheet = Robolectric.buildActivity(PickSheet.class).setup().get();
		((Spinner) sheet.findViewById(R.id.sport)).setSelection(sport);
		for (int i = 0; i < 50 && (sheet.getListAdapter() == null || sheet.getListAdapter().getCount() == 0); i++)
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
	static void type(WagerEntryForm form, int pickerId, int value) {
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
}
