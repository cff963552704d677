/*
 * Drives the parlay flow from the pick sheet through the AppDriver helpers against a feed of three
 * nfl games. It then checks what saving, editing and deleting a parlay leave in the pick, parlay,
 * risk, teaser and event-key tables and on the feed server. It also covers the unlock-key dialog
 * and its trial count kept in the "parlayCount" pref, the refusal to save legs whose line is
 * unknown, and teaser edits. storedParlay rebuilds a saved parlay the way the pending list groups
 * its legs, so editParlay gets the same object a tap on that row would give.
 */
package com.norvilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvilix.android.athletics.ParlayWagerStatus;
import com.norvilix.android.athletics.Wager;
import com.norvilix.android.athletics.WagerStatus;
import com.norvilix.android.database.BetBudGameTrackerDBAdapter;
import com.norvilix.android.database.BetBudPendingParlayDBAdapter;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudPrefsDBAdapter;
import com.norvilix.android.database.BetBudRiskDBAdapter;
import com.norvilix.android.database.BetBudTeasersDBAdapter;
import com.norvilix.android.database.BetBudWagerToEventDBAdapter;

import java.util.ArrayList;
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
public class ParlayWagerEntryFormTest {
	@Rule
	public TestServer feed = new TestServer();
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void games() throws Exception {
		// Cutting game 13 from ,"odds" onwards and closing the object with "}" leaves it without
		// odds, so a leg on it shows "?? line".
		feed.games("nfl", TestServer.game("11", 10, "Bears", "Packers", -1, -1, "", null, -3, 44.5),
			TestServer.game("12", 20, "Lions", "Vikings", -1, -1, "", null, -7, 47.5),
			TestServer.game("13", 30, "Jets", "Bills", -1, -1, "", null, 0, 0).replaceFirst(",\"odds\".*", "}"));
	}

	@Test
	public void savesAParlayWithAnInGameLegBehindTheKeyTrial() throws Exception {
		PickSheet sheet = AppDriver.pickSheet(0);
		// Without a stored key, switching to parlay mode shows the unlock dialog, yet the parlay
		// radio stays checked while trials remain.
		AlertDialog key = AppDriver.parlayMode(sheet, false);
		assertEquals("Unlock Key Required", shadowOf(key).getTitle().toString());
		assertTrue(((RadioButton) sheet.findViewById(R.id.radio_pick_parlay)).isChecked());
		AppDriver.tick(sheet, 0, "Bears");
		AppDriver.tick(sheet, 1, "Over");
		// Makes an in-game pick on row 1, Vikings for the first half, which becomes the third leg
		// next to the two ticked ones.
		AppDriver.inGame(sheet, 1, true, "Vikings", "1st Half");
		ParlayWagerEntryForm form = AppDriver.continueParlay(sheet);
		assertEquals("3 Team Parlay", ((TextView) form.findViewById(R.id.titleParlayEntry)).getText().toString());
		assertEquals("+3.0", AppDriver.legLine(form, 0));
		assertEquals("Total 47.5", AppDriver.legLine(form, 1));
		// The half-game leg shows -3.0, not the -7 spread fed for game 12.
		assertEquals("-3.0", AppDriver.legLine(form, 2));
		// No amount is typed before saving, yet the risk read back below is 100.
		form.findViewById(R.id.checkBoxRiskParlay).performClick();
		form.findViewById(R.id.ButtonSaveParlay).performClick();
		// A new parlay returns to the pick sheet; an edited one returns to the pick list.
		assertEquals("com.norvilix.android.PickSheet", shadowOf(form).getNextStartedActivity().getComponent().getClassName());

		BetBudPendingParlayDBAdapter parlays = new BetBudPendingParlayDBAdapter(ctx).open();
		long id = parlays.getLastParlayWagerId();
		ArrayList<Long> legs = parlays.getWagerIdsForParlay(id);
		parlays.close();
		assertEquals(3, legs.size());
		BetBudPendingPicksDBAdapter picks = new BetBudPendingPicksDBAdapter(ctx).open();
		// The third stored leg is the in-game pick, kept with its own team, bet type and value.
		Wager half = picks.getWager(legs.get(2));
		assertEquals("Vikings - 3.0", half.getTeam() + " " + half.getBettype() + " " + half.getBetvalue());
		picks.close();
		BetBudWagerToEventDBAdapter events = new BetBudWagerToEventDBAdapter(ctx).open();
		assertEquals("1st Half", events.getEventKey(legs.get(2)).getDescriptionFromStartEnd(false));
		events.close();
		BetBudRiskDBAdapter risks = new BetBudRiskDBAdapter(ctx).open();
		assertEquals(100f, risks.getRisk(id).getAmount(), 0);
		risks.close();
		BetBudTeasersDBAdapter teasers = new BetBudTeasersDBAdapter(ctx).open();
		assertFalse(teasers.isTeaser(id));
		teasers.close();
		// Each leg is posted to the server as a separate pick, and every one of them carries
		// is_parlay 1.
		PickSheetTest.await(() -> feed.server.getPicks().size() == 3);
		for (Map<String, Object> p : feed.server.getPicks())
			assertEquals("1", String.valueOf(p.get("is_parlay")));
	}

	@Test
	public void unknownLinesRefuseTheSave() throws Exception {
		PickSheet sheet = AppDriver.pickSheet(0);
		AppDriver.parlayMode(sheet, true);
		AppDriver.tick(sheet, 0, "Packers");
		AppDriver.tick(sheet, 2, "Jets");
		ParlayWagerEntryForm form = AppDriver.continueParlay(sheet);
		// Leg 1 is the Jets game, whose odds were cut in the setup.
		assertEquals("?? line", AppDriver.legLine(form, 1));
		form.findViewById(R.id.ButtonSaveParlay).performClick();
		assertEquals("You have unknown line(s) ??, please modify...", ShadowToast.getTextOfLatestToast());
		BetBudPendingPicksDBAdapter picks = new BetBudPendingPicksDBAdapter(ctx).open();
		// A refused save stores nothing.
		assertTrue(picks.getPendingWagers().isEmpty());
		picks.close();
	}

	@Test
	public void trialsRunOutAfterThreeSaves() throws Exception {
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(ctx).open();
		// With parlayCount at 3, the key dialog hides its neutral button and the sheet falls back
		// to normal picks.
		prefs.insertGeneric("parlayCount", "3");
		prefs.close();
		PickSheet sheet = AppDriver.pickSheet(0);
		AlertDialog key = AppDriver.parlayMode(sheet, false);
		assertEquals(View.GONE, key.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		assertTrue(((RadioButton) sheet.findViewById(R.id.radio_pick_normal)).isChecked());
	}

	@Test
	public void editsThenDeletesATeaser() throws Exception {
		// The true flag gives a teaser here, as the isTeaser check confirms.
		long id = AppDriver.enterParlay(0, true, "0:Bears", "1:Under");
		PickSheetTest.await(() -> feed.server.getPicks().size() == 2);
		BetBudTeasersDBAdapter teasers = new BetBudTeasersDBAdapter(ctx).open();
		assertTrue(teasers.isTeaser(id));
		teasers.close();

		ParlayWagerEntryForm form = AppDriver.editParlay(storedParlay(id));
		Button save = (Button) form.findViewById(R.id.ButtonSaveParlay);
		assertEquals("Update Wager", save.getText().toString());
		// The same Bears leg shows +3.0 in a plain parlay, so the teaser has moved the line by 6.
		assertEquals("+9.0", AppDriver.legLine(form, 0));
		// The form builds its leg views with ids set in code; the click on 100 and the 8 typed
		// into 600 give the first leg the stored value 8 checked below.
		form.findViewById(100).performClick();
		AppDriver.type(form, 600, 8);
		// Typing 2 here yields a stored risk of 200.
		AppDriver.type(form, R.id.risk_number_tenthParlay, 2);
		save.performClick();
		// An update goes to the pick list rather than back to the pick sheet.
		assertEquals("com.norvilix.android.PickList", shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		BetBudPendingParlayDBAdapter parlays = new BetBudPendingParlayDBAdapter(ctx).open();
		ArrayList<Long> legs = parlays.getWagerIdsForParlay(id);
		parlays.close();
		BetBudPendingPicksDBAdapter picks = new BetBudPendingPicksDBAdapter(ctx).open();
		assertEquals(8f, picks.getWager(legs.get(0)).getBetvalue(), 0);
		picks.close();
		BetBudRiskDBAdapter risks = new BetBudRiskDBAdapter(ctx).open();
		assertEquals(200f, risks.getRisk(id).getAmount(), 0);
		risks.close();
		PickSheetTest.await(() -> "8".equals(String.valueOf(feed.server.getPicks().get(0).get("bet_value"))));
		assertEquals("8", String.valueOf(feed.server.getPicks().get(0).get("bet_value")));

		form = AppDriver.editParlay(storedParlay(id));
		form.findViewById(R.id.ButtonDeleteParlay).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work that the confirmed delete posted, before the tables are checked.
		shadowOf(Looper.getMainLooper()).idle();
		picks = new BetBudPendingPicksDBAdapter(ctx).open();
		// The delete removes every leg, the parlay rows, the risk, the teaser flag and the event
		// keys, and it clears the server's picks.
		assertNull(picks.getWager(legs.get(0)));
		assertNull(picks.getWager(legs.get(1)));
		picks.close();
		parlays = new BetBudPendingParlayDBAdapter(ctx).open();
		assertTrue(parlays.getWagerIdsForParlay(id).isEmpty());
		parlays.close();
		risks = new BetBudRiskDBAdapter(ctx).open();
		assertNull(risks.getRisk(id));
		risks.close();
		teasers = new BetBudTeasersDBAdapter(ctx).open();
		assertFalse(teasers.isTeaser(id));
		teasers.close();
		BetBudWagerToEventDBAdapter events = new BetBudWagerToEventDBAdapter(ctx).open();
		assertNull(events.getEventKey(legs.get(0)));
		events.close();
		PickSheetTest.await(() -> feed.server.getPicks().isEmpty());
		assertTrue(feed.server.getPicks().isEmpty());
	}

	/** The stored parlay as PickList finds it among the pending wagers. */
	private ParlayWagerStatus storedParlay(long id) {
		BetBudPendingPicksDBAdapter picks = new BetBudPendingPicksDBAdapter(ctx).open();
		BetBudGameTrackerDBAdapter games = new BetBudGameTrackerDBAdapter(ctx).open();
		BetBudRiskDBAdapter risks = new BetBudRiskDBAdapter(ctx).open();
		BetBudPendingParlayDBAdapter parlays = new BetBudPendingParlayDBAdapter(ctx).open();
		BetBudWagerToEventDBAdapter events = new BetBudWagerToEventDBAdapter(ctx).open();
		BetBudTeasersDBAdapter teasers = new BetBudTeasersDBAdapter(ctx).open();
		ParlayWagerStatus found = null;
		// Uses the grouping the pending list relies on, so the parlay carries its legs, risk and
		// keys. If no entry matches, null is returned; if several match, the last one wins.
		for (WagerStatus ws : WagerStatusFetcher.fetchPendingStatiWithParlaysGrouped(picks, games, risks, parlays, events, teasers, false))
			if (ws instanceof ParlayWagerStatus && ((ParlayWagerStatus) ws).getParlayWagerId() == id)
				found = (ParlayWagerStatus) ws;
		picks.close();
		games.close();
		risks.close();
		parlays.close();
		events.close();
		teasers.close();
		return found;
	}
}
