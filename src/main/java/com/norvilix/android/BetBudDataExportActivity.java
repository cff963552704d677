/*
 * Exports the user's completed wagers to a new Google spreadsheet with a "wagers" worksheet and a
 * "games" worksheet. The run button starts LoginTask, which gets a "wise" token and then a
 * "writely" token and stores them with the spreadsheet name in tokens. On success, ExportTask
 * creates the spreadsheet and worksheets, then loops getNextWager, makeRow, escape and addRow,
 * publishing a count after each wager read. makeRow fills stati and oddsLookup through fetchStati
 * on its first call and skips wagers not found there. getNextWager builds the backup agent when it
 * is null and closes its adapters once no wager is left.
 */
package com.norvilix.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilix.android.athletics.ParlayWagerStatus;
import com.norvilix.android.athletics.Risk;
import com.norvilix.android.athletics.WagerStatus;
import com.norvilix.android.athletics.query.BetBudHttpRequestor;
import com.norvilix.android.database.BetBudGameTrackerDBAdapter;
import com.norvilix.android.database.BetBudLabelsDBAdapter;
import com.norvilix.android.database.BetBudPendingParlayDBAdapter;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudRiskDBAdapter;
import com.norvilix.android.database.BetBudTeasersDBAdapter;
import com.norvilix.android.database.BetBudWagerToEventDBAdapter;
import com.norvilix.android.foo.joeledstrom.spreadsheets.Spreadsheet;
import com.norvilix.android.foo.joeledstrom.spreadsheets.SpreadsheetsService;
import com.norvilix.android.foo.joeledstrom.spreadsheets.Worksheet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetBudDataExportActivity extends BetBudMenuWithBackActivity {
	/**
	 * Renders a pick's placed or outcome time in getBetCells. Its fixed-width, largest-unit-first
	 * pattern lets makeRow sort these strings as text and still get time order.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Auth tokens keyed by token type ("wise", "writely"), plus the chosen spreadsheet name under
	 * "spreadsheetName". LoginTask fills it, and ExportTask receives it and reads tokens from it
	 * by type.
	 */
	private Hashtable<String, String> tokens = new Hashtable<String, String>();
	/**
	 * Holds the database adapters that getNextWager and fetchStati read. It is created on first
	 * use and set back to null when the wagers run out.
	 */
	private BetBudBackupAgent agent = null;
	/**
	 * Completed status per wager id. For a parlay, each leg's id maps to the whole
	 * ParlayWagerStatus, so makeRow can reach the parent from any leg. It stays null until makeRow
	 * first runs.
	 */
	private Hashtable<Long, WagerStatus> stati = null;
	/**
	 * Parlay moneyline keyed by leg id, filled only for legs whose wager has a risk.
	 */
	private Hashtable<Long, Integer> oddsLookup = null;
	/**
	 * Count of completed statuses found by fetchStati, with a parlay counted once; it is the
	 * denominator of the progress bar.
	 */
	private int totalRows = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Set up the window layout
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.data_export);

		final TextView exportMessage = (TextView) findViewById(R.id.export_message);
		exportMessage.setText(Html
				.fromHtml("This will export all your picks to a google docs spreadsheet, please login to the Google account for which you want the data uploaded."
						+ "<br>If you are not familiar with Google Docs, please click the 'Google Docs Help' button."
						+ "<br>Note the spreadsheet will not be saved under 'Home', so <u>make sure you click the 'All items' folder to see it</u>."
						+ "<br>Also make sure you <u>click on the different spreadsheet sheets</u>, the first sheet will be empty."
						+ "<br>Be patient, this can take a while, we recommend doing this when you have a wifi connection."));
		Button docsHelp = (Button) findViewById(R.id.ButtonMoreHelp);
		docsHelp.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				showGoogleDocsHelp();
			}
		});

		Button runExport = (Button) findViewById(R.id.ButtonRunExport);
		runExport.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Login runs off the UI thread; showWorking hides the inputs at once so the button
				// cannot be pressed again while it runs.
				new LoginTask().execute();
				showWorking("Logging in to Google Docs...");
			}
		});

		Button cancel = (Button) findViewById(R.id.ButtonCancelExport);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Swaps the input panel for the working panel and starts the title-bar spinner; loginFailed
	 * does the reverse.
	 */
	private void showWorking(String messageText) {
		setProgressBarIndeterminateVisibility(true);

		LinearLayout workingDisplay = (LinearLayout) findViewById(R.id.data_export_working);
		workingDisplay.setVisibility(View.VISIBLE);
		TextView text = (TextView) findViewById(R.id.data_export_working_message);
		text.setText(messageText);

		LinearLayout inputs = (LinearLayout) findViewById(R.id.data_export_input);
		inputs.setVisibility(View.GONE);
	}

	/**
	 * The working panel stays visible. The dialog's OK button closes the activity, so no second
	 * export can start from this screen.
	 */
	private void doneWorking() {
		setProgressBarIndeterminateVisibility(false);

		TextView text = (TextView) findViewById(R.id.data_export_working_message);
		text.setText("Export Complete!");
		showExportRan();
	}

	/**
	 * Restores the inputs so the user can correct the details and retry.
	 */
	private void loginFailed() {
		setProgressBarIndeterminateVisibility(false);

		LinearLayout workingDisplay = (LinearLayout) findViewById(R.id.data_export_working);
		workingDisplay.setVisibility(View.GONE);
		LinearLayout inputs = (LinearLayout) findViewById(R.id.data_export_input);
		inputs.setVisibility(View.VISIBLE);
	}

	private void showExportRan() {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("Export Complete!");
		alert.setIcon(R.drawable.bet_bud_icon_32x32);
		alert.setMessage(Html
				.fromHtml("Export Complete!"
						+ "<br>Remember, the spreadsheet will not be saved under 'Home' in Google Docs, so <u>make sure you click the 'All items' folder to see it</u>."
						+ "<br>Also make sure you <u>click on the different spreadsheet sheets</u>, the first sheet will be empty."));
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				BetBudDataExportActivity.this.finish();
			}
		});
		alert.show();
	}

	private void showGoogleDocsHelp() {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("What is Google Docs?");
		alert.setIcon(R.drawable.bet_bud_icon_32x32);
		alert.setMessage(Html
				.fromHtml("Google Docs is a suite of products that lets you create different kinds of documents, work on them in real time with other people, and store your documents and your other files -- all online, and all for free (www.docs.google.com). With an Internet connection, you can access your documents and files from any computer, anywhere in the world.<br><br>"
						+ "You can access Google Docs directly at www.docs.google.com or from the menu item called 'Documents', it is found in the menu at the top of your Gmail screen when you are on the computer.  You can export the spreadsheet BetBud creates for you to .xls, .csv, .txt and .ods formatted data using Google Docs, or, you can just look at it in Google Docs and share it with other people with Gmail accounts."
						+ "<br>There is also a handy Google Docs app."));
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}

	private void showNotAuthenticatedMessage() {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("Not Authenticated");
		alert.setIcon(R.drawable.bet_bud_icon_32x32);
		alert
				.setMessage("You were not authenticated, make sure you entered your entire email address including the domain and dot com, for example: \"yourname@mail.example\"");
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}

	private void showEnterUserPassToast() {
		Toast t = Toast.makeText(this, "You must enter your email and password",
				Toast.LENGTH_LONG);
		t.show();
	}

	/**
	 * Returns a code that LoginTask.onPostExecute acts on. It returns 3 when the trimmed email or
	 * password is empty, and then no request is made. Otherwise index 0 of the requestor's result
	 * is the token and index 1 is an error value. No token with an error gives 0, and no token
	 * without one gives 1. A token is stored in tokens under authTokenType and gives 2.
	 */
	private int login(String authTokenType) {
		int result;

		EditText etId = (EditText) findViewById(R.id.googleId);
		String email = etId.getText().toString().trim();
		EditText etPassword = (EditText) findViewById(R.id.googlePassword);
		String password = etPassword.getText().toString().trim();

		if (email.length() > 0 && password.length() > 0) {
			String[] authStuff = BetBudHttpRequestor.getAuthToken(email,
					password, authTokenType, null, null);
			if (authStuff[0] == null && authStuff[1] != null) { // error without a token
				result = 0;
			} else {
				if (authStuff[0] == null) { // really not authenticated
					result = 1;
				} else {
					tokens.put(authTokenType, authStuff[0]);
					result = 2;
				}
			}
		} else {
			result = 3;
		}

		return result;
	}

	private void updateProgressBar(int done) {
		ProgressBar pb = (ProgressBar) findViewById(R.id.progressbar_dataExport);
		// Floors the share of rows done as a whole percent, so 7 of 40 gives 17.5 and shows 17.
		double percent = Math.floor(((double) done / totalRows) * 100);
		int progress = (int) percent;
		pb.setProgress(progress);
	}

	/**
	 * Builds stati and oddsLookup from every completed wager, with parlays grouped into one status
	 * each. A straight is keyed by its own id, and its odds are read later from its own risk in
	 * makeRow.
	 */
	private void fetchStati() {
		stati = new Hashtable<Long, WagerStatus>();
		oddsLookup = new Hashtable<Long, Integer>();

		// The parlay adapter has to be open while the fetcher and getParlayMoneyline read it; it
		// is closed again at the end of this method.
		agent.parlays.open();

		ArrayList<WagerStatus> allCompleted = WagerStatusFetcher.fetchCompletedStatiWithParlaysGrouped(agent.picksDb, agent.scoreDb, agent.riskDb, agent.parlays,
				agent.wagerToEventDb, agent.teasersDb,
				120000);
		totalRows = allCompleted.size();
		// totalRows is set before the loop, so a parlay with three legs counts as one row but adds
		// three keys to stati.
		for (WagerStatus ws : allCompleted) {
			if (ws.isParlay()) {
				ParlayWagerStatus pws = (ParlayWagerStatus) ws;
				ArrayList<WagerStatus> parlayWagers = pws.getWagerStati();
				for (WagerStatus s : parlayWagers) {
					long id = s.getWager().getWagerid();
					stati.put(id, pws);
					// Legs without a risk get no odds entry, and makeRow then shows 100 for them.
					if (s.getWager().getRisked() != null) {
						int odds = agent.parlays.getParlayMoneyline(id);
						oddsLookup.put(id, odds);
					}
				}
			} else {
				stati.put(ws.getWager().getWagerid(), ws);
				// already has the odds
			}
		}
		agent.parlays.close();
	}

	/**
	 * "&" is replaced first so the entities made by the later replacements are not escaped twice.
	 * For example, "a<b" becomes "a&lt;b". The input map is left as is and a new map is returned.
	 */
	private Map<String, String> escape(Map<String, String> row) {
		Hashtable<String, String> newMap = new Hashtable<String, String>();
		Iterator<String> keys = row.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			String value = row.get(key);
			value = value.replace("&", "&amp;");
			value = value.replace("<", "&lt;");
			value = value.replace(">", "&gt;");
			value = value.replace("\"", "&quot;");
			value = value.replace("'", "&apos;");
			newMap.put(key, value);
		}
		return newMap;
	}

	/**
	 * Turns one wager's JSON into sheet rows keyed by the worksheet column names. It returns
	 * "games" with one row per leg found in stati and "wagers" with one summary row. It returns
	 * null when no leg's id is in stati, and the caller then writes nothing. More than one game
	 * means a parlay or teaser; otherwise the wager is a straight.
	 */
	private Map<String, ArrayList<Map<String, String>>> makeRow(String input)
			throws JSONException {
		Map<String, ArrayList<Map<String, String>>> result = new Hashtable<String, ArrayList<Map<String, String>>>();
		if (stati == null) {
			// The status tables are built on the first call only and reused for every later wager
			// of the export.
			fetchStati();
		}

		ParlayWagerStatus pws = null;
		JSONObject wager = new JSONObject(input);
		JSONArray games = wager.getJSONArray("games");
		long actualId = -1;
		int overallOutcome = -1;
		String shortDesc = "";
		String betLabel = "straight";
		String label = "";
		boolean isTeaser = false;
		int pushType = -1;
		String pickCompleteDate = "";

		boolean addIt = false;

		ArrayList<Map<String, String>> gameEntries = new ArrayList<Map<String, String>>();
		// With three games the description is "3 team parlay", or "3 team teaser" when is_teaser
		// is true; only teasers read teaser_push_type.
		if (games.length() > 1) { // parlays
			isTeaser = wager.getBoolean("is_teaser");
			shortDesc = games.length() + " team parlay";
			betLabel = "parlay";
			if (isTeaser) {
				betLabel = "teaser";
				shortDesc = games.length() + " team teaser";
				pushType = wager.getInt("teaser_push_type");
			}
			ArrayList<String> dates = new ArrayList<String>();
			for (int g = 0; g < games.length(); g++) {
				JSONObject gameInfo = games.getJSONObject(g);
				String[] game = getBetCells(gameInfo);
				String[] score = getScoreCells(gameInfo);
				label = getLabel(gameInfo);
				String[] key = getKeyCells(gameInfo);

				long id = Long.parseLong(game[0]);

				// Legs missing from stati are left out of the games list. actualId becomes the
				// parlay's own id and not the leg id.
				if (stati.containsKey(id)) {
					addIt = true;
					pws = (ParlayWagerStatus) stati.get(id);
					actualId = pws.getParlayWagerId();

					// Stays 100 when this leg has no risk. Otherwise it takes the parlay
					// moneyline stored under this leg's id.
					int odds = 100;
					ArrayList<WagerStatus> kids = pws.getWagerStati();
					for (WagerStatus status : kids) {
						if (status.getWager().getRisked() != null && oddsLookup.containsKey(id)) {
							odds = oddsLookup.get(id);
						}
					}

					// Only the first matching leg sets the overall outcome, from the parlay's
					// outlook.
					if (overallOutcome == -1) {
						overallOutcome = pws.getWagerOutlook();
					}

					String team = game[2];
					String opp = game[3];
					// ishome 1 means the picked team is home; any other value makes it the away
					// side.
					int isHome = Integer.parseInt(game[7]);
					String home;
					String away;

					if (isHome == 1) {
						home = team;
						away = opp;
					} else {
						away = team;
						home = opp;
					}

					Hashtable<String, String> cells = new Hashtable<String, String>();
					cells.put("betid", "" + pws.getParlayWagerId());
					cells.put("label", label);
					cells.put("sport", game[4]);
					String betType = game[5];
					String spread = game[6];
					// For a total bet, the pick becomes the bet type plus the one-side value from
					// the key, such as "OVER  (Combined)" with two spaces, and the spread keeps
					// the bare bet value. Any other type is put in front of the value in the
					// spread cell.
					if (betType.toUpperCase().equals("OVER")
							|| betType.toUpperCase().equals("UNDER")) {
						team = betType + " " + " (" + key[4] + ")";
					} else {
						spread = new StringBuilder(betType).append(game[6])
								.toString();
					}
					cells.put("pick", team);
					cells.put("spread", spread);
					String oddsString = odds + "";
					// Only positive odds get a sign, so 150 becomes "+150", and -110 and 0 are
					// written as they are.
					if (odds > 0) {
						oddsString = "+" + odds;
					}
					cells.put("odds", oddsString);
					cells.put("home", home);
					cells.put("away", away);
					cells.put("homescore", score[0]);
					cells.put("awayscore", score[1]);
					// The total is the two scores added, so 24 and 17 give "41".
					int total = Integer.parseInt(score[0])
							+ Integer.parseInt(score[1]);
					cells.put("total", total + "");
					cells.put("betstart", key[1]);
					cells.put("betend", key[2]);
					cells.put("date", game[8]);
					dates.add(game[8]);
					cells.put("outcome", WagerStatus
							.getOutcomeString(Integer.parseInt(game[9])));
					gameEntries.add(cells);
				}
			}
			// The dates are sorted as text, and the sdf pattern keeps that in time order, so the
			// last one is the latest leg and becomes the completion date.
			Collections.sort(dates);
			if (!dates.isEmpty()) {
				pickCompleteDate = dates.get(dates.size() - 1);
			}
		} else { // straights
			JSONObject gameInfo = games.getJSONObject(0);
			String[] game = getBetCells(gameInfo);
			String[] score = getScoreCells(gameInfo);
			label = getLabel(gameInfo);
			String[] key = getKeyCells(gameInfo);

			// getBetCells writes "-1" in slot 9 when the pick has no outcome, so the outcome stays
			// -1 in that case.
			if (game.length >= 10) {
				overallOutcome = Integer.parseInt(game[9]);
			}

			long id = Long.parseLong(game[0]);
			actualId = id;

			if (stati.containsKey(id)) {
				addIt = true;
				WagerStatus ws = stati.get(id);

				// Straight odds default to 100 and otherwise come from the moneyline of the stored
				// risk.
				int odds = 100;
				if (ws.getWager().getRisked() != null) {
					odds = ws.getWager().getRisked().getMoneyline();
				}

				String team = game[2];
				String opp = game[3];
				int isHome = Integer.parseInt(game[7]);
				String home;
				String away;

				if (isHome == 1) {
					home = team;
					away = opp;
				} else {
					away = team;
					home = opp;
				}

				Hashtable<String, String> cells = new Hashtable<String, String>();
				cells.put("betid", ws.getWager().getWagerid() + "");
				cells.put("label", label);
				cells.put("sport", game[4]);
				String betType = game[5];
				String spread = game[6];
				if (betType.toUpperCase().equals("OVER")
						|| betType.toUpperCase().equals("UNDER")) {
					team = betType + " " + " (" + key[4] + ")";
				} else {
					spread = new StringBuilder(betType).append(game[6])
							.toString();
				}
				// The description reads as the pick followed by the matchup, such as "Team [Away @
				// Home]".
				shortDesc = new StringBuilder(team).append(" [").append(away)
						.append(" @ ").append(home).append("]").toString();
				cells.put("pick", team);
				cells.put("spread", spread);
				String oddsString = odds + "";
				if (odds > 0) {
					oddsString = "+" + odds;
				}
				cells.put("odds", oddsString);
				cells.put("home", home);
				cells.put("away", away);
				cells.put("homescore", score[0]);
				cells.put("awayscore", score[1]);
				int total = Integer.parseInt(score[0])
						+ Integer.parseInt(score[1]);
				cells.put("total", total + "");
				cells.put("betstart", key[1]);
				cells.put("betend", key[2]);
				cells.put("date", game[8]);
				pickCompleteDate = game[8];
				cells.put("outcome", WagerStatus
						.getOutcomeString(Integer.parseInt(game[9])));
				gameEntries.add(cells);
			}
		}

		// The summary row uses the same column names as the wager worksheet in ExportTask.
		if (addIt) {
			result.put("games", gameEntries);
			ArrayList<Map<String, String>> wagerEntries = new ArrayList<Map<String, String>>();

			String bank = "0";
			String risked = "0";
			String straightPercent = "";
			String teaserOdds = "";
			String pushHandle = "";
			int type = -1;

			// Without a "risk" object, risked and bank stay "0", the fee, teaser odds and push
			// cells stay empty, and risk type -1 goes to getRiskString.
			if (wager.has("risk")) {
				JSONObject risk = wager.getJSONObject("risk");
				float amount = (float) risk.getDouble("risked");
				risked = amount + "";
				float juice = (float) risk.getDouble("juice");
				straightPercent = juice + "";
				type = risk.getInt("risktype");
				int moneyline = risk.getInt("moneyline");
				if (isTeaser) {
					teaserOdds = moneyline + "";
					pushHandle = ParlayWagerStatus.getPushTypeString(pushType);
				}

				// The Risk is rebuilt from the JSON, with the towin flag carried over, so a
				// straight's win amount can be computed here.
				Risk r = new Risk(actualId, amount, type, moneyline, juice);
				if (risk.has("towin")) {
					r.setToWin(true);
				}
				// outcome 0 is a loss, 7 a win
				if (pws != null) {
					// For parlays and teasers, bank comes from the first leg's stored Risk instead
					// of the JSON. A loss gives the negated amount, a win gives the winnings less
					// the stake, and any other outcome leaves "0".
					if (overallOutcome == WagerStatus.WAGER_LOST) {
						bank = (pws.getWagerStati().get(0)
								.getWager().getRisked().getAmount() * -1)
								+ "";
					} else if (overallOutcome == WagerStatus.WAGER_WON) {
						bank = pws.getWagerStati().get(0)
								.getWager().getRisked().getWinAmountLessRisk()
								+ "";
					}
				} else {
					if (overallOutcome == WagerStatus.WAGER_LOST) {
						bank = (r.getAmount() * -1) + "";
					} else if (overallOutcome == WagerStatus.WAGER_WON) {
						bank = r.getWinAmountLessRisk() + "";
					}
				}
			}

			Hashtable<String, String> cells = new Hashtable<String, String>();
			cells.put("betid", actualId + "");
			cells.put("type", betLabel);
			cells.put("label", label);
			cells.put("risked", risked);
			cells.put("description", shortDesc);
			cells.put("feepercentage", straightPercent);
			// Teaser odds get the same sign treatment as leg odds; an empty value is left empty.
			if (teaserOdds.length() > 0) {
				if (Integer.parseInt(teaserOdds) > 0) {
					teaserOdds = "+" + teaserOdds;
				}
			}
			cells.put("teaserodds", teaserOdds);
			cells.put("pushtype", pushHandle);
			cells.put("outcome", WagerStatus.getOutcomeString(overallOutcome));
			cells.put("bank", bank);
			cells.put("risktype", Risk.getRiskString(type));
			cells.put("pickcompletedate", pickCompleteDate);
			wagerEntries.add(cells);

			result.put("wagers", wagerEntries);
		} else {
			result = null;
		}

		return result;
	}

	/**
	 * Returns ten strings in fixed slots: id, status, team, opponent, sport, type, bet value,
	 * ishome, time, outcome. makeRow reads them by position, so the order must not change. The bet
	 * value goes through getDouble, so 7 is written as "7.0". When outcome_time is present it
	 * replaces placedOn before formatting.
	 */
	private String[] getBetCells(JSONObject gameInfo) throws JSONException {
		JSONObject game = gameInfo.getJSONObject("pick");
		String id = game.getLong("wagerid") + "";
		String status = game.getInt("status") + "";
		String team = game.getString("team");
		String opponent = game.getString("opponent");
		String sport = game.getString("sport");
		String betType = game.getString("type");
		String spread = game.getDouble("betvalue") + "";
		String isHome = game.getInt("ishome") + "";

		double placedOn = game.getDouble("placedOn");

		String outcome = "-1";
		if (game.has("outcome")) {
			outcome = game.getInt("outcome") + "";
		}

		if (game.has("outcome_time")) {
			placedOn = game.getDouble("outcome_time");
		}

		// The stored time is taken as epoch milliseconds and formatted in the device's default
		// time zone.
		long millis = (long) placedOn;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		String placedOnString = sdf.format(c.getTime());

		String[] cells = { id, status, team, opponent, sport, betType, spread,
				isHome, placedOnString, outcome };
		return cells;
	}

	/**
	 * Returns home points, away points and clock, or null when the game has no score.
	 */
	private String[] getScoreCells(JSONObject gameInfo) throws JSONException {
		String[] cells = null;
		if (gameInfo.has("score")) {
			JSONObject score = gameInfo.getJSONObject("score");
			String homePoints = score.getInt("home_score") + "";
			String awayPoints = score.getInt("away_score") + "";
			String clock = score.getString("clock");
			cells = new String[] { homePoints, awayPoints, clock };
		}
		return cells;
	}

	/**
	 * Picks without a label are exported under "Default".
	 */
	private String getLabel(JSONObject gameInfo) throws JSONException {
		String label = "Default";
		if (gameInfo.has("label")) {
			label = gameInfo.getString("label");
		}

		return label;
	}

	/**
	 * Returns event id, start period, end period, sport and one side, with one side defaulting to
	 * "Combined"; it returns null when there is no key.
	 */
	private String[] getKeyCells(JSONObject gameInfo) throws JSONException {
		String[] cells = null;
		if (gameInfo.has("key")) {
			JSONObject key = gameInfo.getJSONObject("key");
			String eventId = key.getString("eventid");
			String startPeriod = key.getString("startperiod");
			String endPeriod = key.getString("endperiod");
			String sport = key.getString("sport");

			String oneSide = "Combined";
			if (key.has("oneside")) {
				oneSide = key.getString("oneside");
			}
			
			cells = new String[] { eventId, startPeriod, endPeriod, sport,
					oneSide };
		}
		return cells;
	}

	/**
	 * Returns the next wager as a JSON string from the backup agent, or null when none are left.
	 * Only the labels adapter is opened here, when the agent is built. On null, every adapter
	 * except the parlay one is closed and the agent is dropped, so a later call starts from a
	 * fresh agent.
	 */
	private String getNextWager() throws Exception {
		if (agent == null) {
			agent = new BetBudBackupAgent();
			agent.parlays = new BetBudPendingParlayDBAdapter(this);
			agent.picksDb = new BetBudPendingPicksDBAdapter(this);
			agent.scoreDb = new BetBudGameTrackerDBAdapter(this);
			agent.labelsDb = new BetBudLabelsDBAdapter(this);
			agent.wagerToEventDb = new BetBudWagerToEventDBAdapter(this);
			agent.teasersDb = new BetBudTeasersDBAdapter(this);
			agent.riskDb = new BetBudRiskDBAdapter(this);

			agent.labelsDb.open();
		}

		String next = agent.getNextWager();
		if (next == null) {
			agent.picksDb.close();
			agent.scoreDb.close();
			agent.labelsDb.close();
			agent.wagerToEventDb.close();
			agent.teasersDb.close();
			agent.riskDb.close();
			agent = null;
		}

		return next;
	}

	/**
	 * Runs both logins in the background, then picks the next step on the UI thread from the code
	 * that login returned.
	 */
	public class LoginTask extends AsyncTask<Void, Void, Integer> {
		/*
		 * 0 for a login error without a token, 1 for not authenticated, 2 for
		 * logged in, otherwise the email or password was missing
		 */
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 0) {
				loginFailed();

				// An error without a token opens Google's unlock-captcha page in the browser, and
				// the inputs stay available for a retry.
				Uri uri = Uri
						.parse("https://www.google.com/accounts/DisplayUnlockCaptcha");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} else if (result == 1) {
				loginFailed();
				showNotAuthenticatedMessage();
			} else if (result == 2) {
				showWorking("Exporting; don't click anything, this could take a while depending how many picks you have...");
				// The whole tokens map, spreadsheet name included, is handed to the export.
				new ExportTask().execute(tokens);
			} else {
				loginFailed();
				showEnterUserPassToast();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int loggedInWise = 1;
			int loggedInWritely = 1; // no token is the same as wrong password
										// here

			if (tokens.keySet().size() == 0) { // never login again if we got our
												// token
				loggedInWise = login("wise");
				if (loggedInWise == 2) {
					// The writely token is requested only after the wise login succeeded.
					loggedInWritely = login("writely");
				}
			}

			if (loggedInWise == 2 && loggedInWritely == 2) {
				EditText etSS = (EditText) findViewById(R.id.spreadsheetName);
				String spreadsheetName = etSS.getText().toString().trim();
				// An empty name field gives a spreadsheet called "BetBud Data".
				if (spreadsheetName.length() == 0) {
					spreadsheetName = "BetBud Data";
				}
				if (tokens.contains("spreadsheetName")) {
					tokens.remove("spreadsheetName");
				}
				tokens.put("spreadsheetName", spreadsheetName);
				return 2;
			}

			// Any failure replaces the map with an empty one, so the next attempt logs in from
			// scratch. The code returned is that of the first login that failed.
			tokens = new Hashtable<String, String>();
			if (loggedInWise != 2) {
				return loggedInWise;
			} else {
				return loggedInWritely;
			}
		}
	}

	/**
	 * Runs the whole export in the background: setup first, then one pass over every wager. Rows
	 * are written as they are built, so a failure partway leaves the rows written before it.
	 */
	public class ExportTask extends
			AsyncTask<Hashtable<String, String>, Integer, Void> {
		/**
		 * The error that stopped the export, or null when every row was written.
		 */
		private Exception failure = null;

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// The value is the number of wagers read so far, skipped ones included.
			updateProgressBar(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Success shows the completion dialog; a failure shows a toast and closes the
			// activity.
			if (failure == null) {
				doneWorking();
			} else {
				Toast t = Toast.makeText(BetBudDataExportActivity.this,
						"Export failed, the spreadsheet may be incomplete...", Toast.LENGTH_LONG);
				t.show();
				finish();
			}
		}

		@Override
		public Void doInBackground(Hashtable<String, String>... tokens) {
			final Hashtable<String, String> tokenLookup = tokens[0];

			// The spreadsheet service asks for tokens by type, and this supplier answers from the
			// map LoginTask filled.
			SpreadsheetsService.TokenSupplier supplier = new SpreadsheetsService.TokenSupplier() {

				public void invalidateToken(String token) {

				}

				public String getToken(String type) {
					try {
						return tokenLookup.get(type);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			};

			SpreadsheetsService service = new SpreadsheetsService(
					"your-app-source-id", supplier);

			Worksheet wagers;
			Worksheet games;
			try {
				String spreadsheetName = tokenLookup.get("spreadsheetName");

				// The spreadsheet is looked up again by name, and the first match is used. If
				// several spreadsheets share the name, whichever the feed lists first is taken.
				// A setup failure ends the task, and onPostExecute reports it.
				service.createSpreadsheet(spreadsheetName, false);

				SpreadsheetsService.FeedIterator<Spreadsheet> spreadsheetFeed = service
						.getSpreadsheets(spreadsheetName);
				List<Spreadsheet> spreadsheets = spreadsheetFeed.getEntries();
				Spreadsheet newOne = spreadsheets.get(0);

				// The column names match the keys makeRow puts in its wager and game rows.
				List<String> wagerFields = Arrays.asList("betid", "type",
						"label", "risked", "description", "feepercentage",
						"teaserodds", "pushtype", "outcome", "bank",
						"risktype", "pickcompletedate");
				wagers = newOne.addWorksheet("wagers", wagerFields);
				List<String> gameFields = Arrays.asList("betid", "label",
						"sport", "pick", "spread", "odds", "home", "away",
						"homescore", "awayscore", "total", "betstart",
						"betend", "date", "outcome");
				games = newOne.addWorksheet("games", gameFields);

			} catch (Exception e) {
				failure = e;
				return null;
			}

			// The counter goes up once for each wager read, whether or not makeRow produced rows
			// for it.
			int counter = 1;
			try {

				String wager = getNextWager();
				while (wager != null) {
					Map<String, ArrayList<Map<String, String>>> rowsBySheet = makeRow(wager);
					if (rowsBySheet != null) {
						ArrayList<Map<String, String>> wagerRows = rowsBySheet.get("wagers");
						// Each wager gives exactly one row on the wagers sheet and one games row
						// per matched leg; all cells are escaped before they are sent.
						Map<String, String> wagerRow = escape(wagerRows.get(0));
						wagers.addRow(wagerRow);

						ArrayList<Map<String, String>> gameRows = rowsBySheet.get("games");
						for (Map<String, String> gameRow : gameRows) {
							gameRow = escape(gameRow);
							games.addRow(gameRow);
						}
					}

					publishProgress(counter);
					counter++;

					wager = getNextWager();
				}

			} catch (Exception e) {
				// The first exception ends the loop. Rows already added stay in the sheet, which
				// is why the failure toast warns that the spreadsheet may be incomplete.
				failure = e;
			}
			return null;
		}
	}
}
