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
import android.widget.Spinner;

import com.norvilix.android.athletics.Team;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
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

	/** Opens WagerEntryForm on the team, as PickSheet's tap in Side mode does, once its line is filled in. */
	static WagerEntryForm open(Team team) throws InterruptedException {
		BetBudApplication app = (BetBudApplication) RuntimeEnvironment.getApplication();
		app.selectedTeam = team;
		app.wagerToEdit = null;
		app.defaultToSideBet = true;
		return open(new Intent(app, WagerEntryForm.class));
	}

	/** Opens WagerEntryForm with the intent a screen started. */
	static WagerEntryForm open(Intent intent) throws InterruptedException {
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

	/** Checks the risk box and types a dollar amount below 1000. */
	static void risk(WagerEntryForm form, int dollars) {
		((CheckBox) form.findViewById(R.id.checkBoxRisk)).setChecked(true);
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

	/** Enters a single wager on the team: bet type, line, a dollar risk when above 0, a label when not null. Returns its id. */
	public static long enterWager(Team team, String betType, float line, int dollars, String label)
			throws InterruptedException {
		WagerEntryForm form = open(team);
		line(form, betType, line);
		if (dollars > 0)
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
