/*
 * Fills in the wager form for one upcoming Detroit at Minnesota game and checks what reaches the
 * local pick tables and the feed server's tracked picks. It covers spread and team-total saves,
 * the unlock-key dialog that gates risk amounts and bet spans, editing and deleting a wager, and
 * creating and deleting labels. The private helpers open a database adapter for each read and
 * close it. stored() rebuilds a whole Wager from three tables, so the assertions see what a later
 * reader would.
 */
package com.norvilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvilix.android.athletics.Wager;
import com.norvilix.android.athletics.keys.AthleticEventKey;
import com.norvilix.android.database.BetBudGameTrackerDBAdapter;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudPrefsDBAdapter;
import com.norvilix.android.database.BetBudRiskDBAdapter;
import com.norvilix.android.database.BetBudWagerToEventDBAdapter;
import com.norvilix.android.widgets.NumberPicker;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WagerEntryFormTest {
	@Rule
	public TestServer feed = new TestServer();
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void upcomingGame() throws Exception {
		// Runs before each test: game 1002 starts 20 hours from now, with Minnesota at home giving
		// 3 points and a total of 47.5.
		feed.games("nfl", TestServer.game("1002", 20, "Detroit", "Minnesota", -1, -1, "", null, -3, 47.5));
	}

	/** The splash's bankroll probe result: "0" gates risk amounts, "1" gates bet spans. */
	private void pref(String key, String value) {
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(ctx).open();
		prefs.insertGeneric(key, value);
		prefs.close();
	}

	private String pref(String key) {
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(ctx).open();
		String value = prefs.getGeneric(key);
		prefs.close();
		return value;
	}


	private long lastId() {
		BetBudPendingPicksDBAdapter picks = new BetBudPendingPicksDBAdapter(ctx).open();
		// Returns -1 while no wager has been saved, which the first test uses to show that the
		// dialog blocked the save.
		long id = picks.getLastWagerId();
		picks.close();
		return id;
	}

	private Wager stored(long id) {
		BetBudPendingPicksDBAdapter picks = new BetBudPendingPicksDBAdapter(ctx).open();
		Wager w = picks.getWager(id);
		picks.close();
		// A deleted wager has no pick row, so null comes back at once without reading the key and
		// risk tables.
		if (w != null) {
			BetBudWagerToEventDBAdapter keys = new BetBudWagerToEventDBAdapter(ctx).open();
			// The event key and risk live in their own tables under the same wager id, so they are
			// copied onto the Wager here; a wager saved without a risk gets null.
			w.setKey(keys.getEventKey(id));
			keys.close();
			BetBudRiskDBAdapter risks = new BetBudRiskDBAdapter(ctx).open();
			w.setRisked(risks.getRisk(id));
			risks.close();
		}
		return w;
	}

	private AlertDialog clickSaveForDialog(WagerEntryForm form) throws InterruptedException {
		form.findViewById(R.id.ButtonSave).performClick();
		// The idle lets the dialog show; the title check fails the test if Save went through or
		// showed some other dialog.
		AppDriver.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unlock Key Required", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void spreadWagerWithSpanRiskJuiceAndLabelIsSavedAndTracked() throws Exception {
		pref("bankroll", "0");
		WagerEntryForm form = AppDriver.open(AppDriver.pickSheet(0), "Minnesota");
		// Minnesota is the home side giving 3, so the form opens on "-".
		assertEquals("-", ((Spinner) form.findViewById(R.id.spinner)).getSelectedItem());
		AppDriver.line(form, "-", 3.5f);
		AppDriver.choose(form, R.id.in_game_spinner, "1st Half");
		AppDriver.risk(form, 50);
		((CheckBox) form.findViewById(R.id.checkBoxMoneyLine)).setChecked(true);
		AppDriver.type(form, R.id.moneyline_number, 2);
		AppDriver.label(form, "Vegas");

		AlertDialog dialog = clickSaveForDialog(form);
		// With bankroll "0" a risk amount raises the dialog, and nothing is stored until the save
		// below.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("risk"));
		assertEquals(-1, lastId());
		AppDriver.save(form);

		long id = lastId();
		Wager w = stored(id);
		assertEquals("Minnesota -3.5", w.getTeam() + " " + w.getBettype() + w.getBetvalue());
		// The 1st Half span is stored as a key running from START to END 2ND, while the server
		// pick carries the label "1st Half".
		assertEquals("1002 START END 2ND", w.getKey().getEventid() + " " + w.getKey().getStartPeriod() + " "
				+ w.getKey().getEndPeriod());
		assertEquals(50f, w.getRisked().getAmount(), 0.001);
		assertEquals(-120, w.getRisked().getMoneyline());
		assertEquals("Vegas", ((BetBudApplication) ctx).getLabel(id));
		assertEquals("1", pref("riskCount"));
		Map<String, Object> pick = feed.awaitPicks(p -> p.size() == 1).get(0);
		assertEquals("Minnesota 1st Half 1002", pick.get("bet_on") + " " + pick.get("span") + " " + pick.get("event_id"));
		// A new wager returns to the pick sheet, whereas an edit below goes to PickList.
		assertEquals("com.norvilix.android.PickSheet",
				shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void teamTotalWagerIsSavedAndTracked() throws Exception {
		pref("bankroll", "0");
		WagerEntryForm form = AppDriver.open(AppDriver.pickSheet(0), "Detroit");
		// In a team total with total_for on Detroit, Detroit becomes the key's one-sided team; no
		// risk was entered, so getRisked() is null, and the server's bet_on holds "Over" rather
		// than a team.
		AppDriver.line(form, "Over", 24);
		AppDriver.choose(form, R.id.total_for_spinner, "Detroit");
		AppDriver.save(form);

		long id = lastId();
		Wager w = stored(id);
		assertEquals("Detroit Over24.0", w.getTeam() + " " + w.getBettype() + w.getBetvalue());
		assertEquals("Detroit", w.getKey().getOneSidedTotalOn());
		assertNull(w.getRisked());
		Map<String, Object> pick = feed.awaitPicks(p -> p.size() == 1).get(0);
		assertEquals("Over Full Game", pick.get("bet_on") + " " + pick.get("span"));
	}

	@Test
	public void licenceRefusesBetSpanUntilTrialAndNoMoreOnceTrialsAreUsed() throws Exception {
		AppDriver.existingUser();
		// An existing user with inGameCount "2" is the state in which the dialog still offers one
		// final trial.
		pref("inGameCount", "2");
		PickSheet sheet = AppDriver.pickSheet(0);
		WagerEntryForm form = AppDriver.open(sheet, "Minnesota");
		AppDriver.choose(form, R.id.in_game_spinner, "1st Quarter");
		AlertDialog dialog = clickSaveForDialog(form);
		assertTrue(shadowOf(dialog).getMessage().toString().contains("one final trial"));
		// The neutral button takes the trial, and the idle lets the dialog close before Save is
		// clicked again, which stores the 1st Quarter span and raises inGameCount to "3".
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppDriver.idle();
		form.findViewById(R.id.ButtonSave).performClick();
		AthleticEventKey key = stored(lastId()).getKey();
		assertEquals("START END 1ST", key.getStartPeriod() + " " + key.getEndPeriod());
		assertEquals("3", pref("inGameCount"));

		form = AppDriver.open(sheet, "Minnesota");
		AppDriver.choose(form, R.id.in_game_spinner, "1st Quarter");
		dialog = clickSaveForDialog(form);
		// At a count of 3 no trial is offered and the neutral button is hidden; declining leaves
		// the first wager, id 1, as the last one stored, with a toast mentioning Full Game.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idle();
		assertEquals(1, lastId());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Full Game"));
	}

	@Test
	public void editUpdatesTheWagerAndDeleteRemovesItEverywhere() throws Exception {
		pref("bankroll", "0");
		long id = AppDriver.enterWager(AppDriver.pickSheet(0), "Minnesota", "-", 3, 50, null);
		feed.awaitPicks(p -> p.size() == 1);
		BetBudApplication app = (BetBudApplication) ctx;

		app.wagerToEdit = stored(id);
		// With selectedTeam cleared, the form opens from wagerToEdit; the stored risk of 50 shows
		// as 5 on the risk picker.
		app.selectedTeam = null;
		WagerEntryForm form = AppDriver.open(new Intent(ctx, WagerEntryForm.class));
		assertEquals(5, ((NumberPicker) form.findViewById(R.id.risk_number)).getCurrent());
		AppDriver.line(form, "+", 2.5f);
		form.findViewById(R.id.ButtonSave).performClick();
		assertEquals("+2.5", stored(id).getBettype() + stored(id).getBetvalue());
		assertEquals(50f, stored(id).getRisked().getAmount(), 0.001);
		// The server copy is polled until its bet_type reads "+", and then its bet_value must be
		// 2.5.
		Map<String, Object> pick = feed.awaitPicks(p -> "+".equals(p.get(0).get("bet_type"))).get(0);
		assertEquals(2.5, ((Number) pick.get("bet_value")).doubleValue(), 0.001);
		assertEquals("com.norvilix.android.PickList",
				shadowOf(form).getNextStartedActivity().getComponent().getClassName());

		app.wagerToEdit = stored(id);
		form = AppDriver.open(new Intent(ctx, WagerEntryForm.class));
		// Delete must clear the wager from the pending picks, risk, event key and game tracker
		// tables and from the server's tracked picks.
		form.findViewById(R.id.ButtonDelete).performClick();
		assertNull(stored(id));
		BetBudRiskDBAdapter risks = new BetBudRiskDBAdapter(ctx).open();
		assertNull(risks.getRisk(id));
		BetBudWagerToEventDBAdapter keys = new BetBudWagerToEventDBAdapter(ctx).open();
		assertNull(keys.getEventKey(id));
		BetBudGameTrackerDBAdapter games = new BetBudGameTrackerDBAdapter(ctx).open();
		assertNull(games.getStoredScore(id));
		assertTrue(feed.awaitPicks(p -> p.isEmpty()).isEmpty());
	}

	@Test
	public void labelIsCreatedOnceAssignedAndDeletedButDefaultStays() throws Exception {
		pref("bankroll", "0");
		PickSheet sheet = AppDriver.pickSheet(0);
		long id = AppDriver.enterWager(sheet, "Detroit", "+", 3, 0, "Vegas");
		assertEquals("Vegas", ((BetBudApplication) ctx).getLabel(id));
		AppDriver.enterWager(sheet, "Minnesota", "-", 3, 0, null);
		PickList filtered = pending(2);
		((Spinner) filtered.findViewById(R.id.spinnerLabel)).setSelection(2);
		PickSheetTest.await(() -> filtered.getListAdapter().getCount() == 1);
		assertEquals("Vegas", ((Spinner) filtered.findViewById(R.id.spinnerLabel)).getSelectedItem());

		WagerEntryForm form = AppDriver.open(sheet, "Detroit");
		AppDriver.label(form, "Default");
		// Creating a label whose name already exists is refused with a toast and leaves the label
		// list unchanged.
		form.findViewById(R.id.ButtonCreateLabel).performClick();
		((EditText) form.findViewById(R.id.createLabelText)).setText("Vegas");
		form.findViewById(R.id.ButtonLabelSaveName).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("already exists"));
		assertEquals("[Default, Vegas]", ((BetBudApplication) ctx).getLabelList().toString());

		form.findViewById(R.id.ButtonLabelCancel).performClick();
		// Default can't be deleted. Vegas can, after a confirm dialog, and that also clears the
		// label from the Detroit wager and resets the pending filter to All.
		form.findViewById(R.id.ButtonDeleteLabel).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Default"));
		AppDriver.choose(form, R.id.spinner_labels, "Vegas");
		form.findViewById(R.id.ButtonDeleteLabel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertEquals("[Default]", ((BetBudApplication) ctx).getLabelList().toString());
		assertNull(((BetBudApplication) ctx).getLabel(id));
		PickList pending = pending(2);
		assertEquals("All", ((Spinner) pending.findViewById(R.id.spinnerLabel)).getSelectedItem());
		assertEquals(2, pending.getListAdapter().getCount());
	}

	/** Opens the pending list, waiting for that many wagers to be listed. */
	private PickList pending(int wagers) throws InterruptedException {
		PickList list = PickListTest.list(0);
		PickSheetTest.await(() -> list.getListAdapter().getCount() == wagers);
		return list;
	}
}
