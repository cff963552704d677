/*
 * A home-screen widget that shows one wager at a time. It reads an update broadcast carrying
 * games, stats and amounts as JSON and saves them in the "games" shared preferences. On each
 * repeating refresh alarm it rebuilds a single frame. updateTicker loads the saved stats into
 * static counters, builds the unfinished games sorted by progress, and advances a saved rotation
 * index to pick one game. It then shows the colored indicator and text that match that game's
 * outlook. The counters and the abbreviation table are static, so they are shared by every
 * receiver instance in the process.
 */
package com.norvilix.android.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.RemoteViews;

import com.norvilix.android.R;
import com.norvilix.android.athletics.Risk;
import com.norvilix.android.athletics.WagerStatus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetBudWidget extends AppWidgetProvider {

	public static final String SHARED_GAMES = "games";
	/**
	 * Totals for the record line. updateRecord overwrites all four on each refresh. reset() zeroes
	 * only dollarTotal and unitTotal of these.
	 */
	private static float dollarTotal = 0f, dollarsWagered = 0f, unitTotal = 0f, unitsWagered = 0f;
	/**
	 * Win, loss and push come from the saved stats. The five color counts are recomputed in
	 * buildGames by counting in-progress games per outlook.
	 */
	private static int winTotal = 0, lossTotal = 0, pushTotal = 0, greenTotal = 0, blueTotal = 0, grayTotal = 0, orangeTotal = 0, redTotal = 0;
	/**
	 * Maps full team names to abbreviations learned from games that carried homeAbbr. A later game
	 * that lacks abbreviations can then reuse them. The map is cleared only when no games remain
	 * to show.
	 */
	private static Hashtable<String, String> abbrLookup = new Hashtable<String, String>();

	/**
	 * Zeroes the counters at the start of each frame, because updateColorCount only increments and
	 * would otherwise keep adding across refreshes.
	 */
	private void reset() {
		dollarTotal = 0f;
		unitTotal = 0f;
		winTotal = 0;
		lossTotal = 0;
		pushTotal = 0;
		greenTotal = 0;
		blueTotal = 0;
		grayTotal = 0;
		orangeTotal = 0;
		redTotal = 0;
	}

	/**
	 * Makes the game text open the details screen for this wager. The wagerId is passed as a
	 * string extra.
	 */
	private static void setInProgressIntent(Context c, WidgetGame wg, RemoteViews views) {
		Intent intent = new Intent();
		intent.setClassName("com.norvilix.android", "com.norvilix.android.PendingDetails");
		intent.putExtra("wagerId", Long.toString(wg.wagerId));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A fresh data URI makes each Intent distinct under filterEquals, so the request code 0
		// does not make it collide with the intent built for an earlier wager.
		intent.setData(Uri.parse("custom://" + SystemClock.elapsedRealtime()));
		PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.gameText, pendingIntent);
	}

	/**
	 * Builds one widget frame from saved data and replaces the whole widget layout with it.
	 */
	private void updateTicker(Context context) {
		reset();
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);

		// Every indicator and text view starts hidden, so only the ones chosen below for the
		// current game become visible.
		views.setViewVisibility(R.id.green, View.GONE);
		views.setViewVisibility(R.id.blue, View.GONE);
		views.setViewVisibility(R.id.gray, View.GONE);
		views.setViewVisibility(R.id.orange, View.GONE);
		views.setViewVisibility(R.id.red, View.GONE);
		views.setViewVisibility(R.id.green_final, View.GONE);
		views.setViewVisibility(R.id.gray_final, View.GONE);
		views.setViewVisibility(R.id.red_final, View.GONE);
		views.setViewVisibility(R.id.checkwinner, View.GONE);
		views.setViewVisibility(R.id.minuspush, View.GONE);
		views.setViewVisibility(R.id.xloser, View.GONE);

		views.setViewVisibility(R.id.outcomeText, View.GONE);
		views.setViewVisibility(R.id.gameText, View.GONE);
		views.setViewVisibility(R.id.futureText, View.GONE);

		ArrayList<WidgetGame> games = new ArrayList<WidgetGame>();
		// updateStats runs first. When no stats are saved, the default "{}" has no "wins" key, so
		// getInt throws and getGames is skipped. The list then stays empty and the frame shows "No
		// upcoming action."
		try {
			updateStats(context);
			games = getGames(context);
		} catch (JSONException jsonEx) {
		}

		// This must run after getGames, because the color totals it prints are counted while
		// buildGames runs.
		refreshStatViews(context, views);

		int textId = R.id.gameText;
		Spanned text = null;
		if (games.size() == 0) {
			abbrLookup.clear();
			text = Html.fromHtml("No upcoming action.");
			textId = R.id.futureText;
			views.setViewVisibility(R.id.gray_final, View.VISIBLE);
			views.setViewVisibility(R.id.futureText, View.VISIBLE);
		} else {
			// Rotation step. With no saved index, getIndex returns -1 and the first game shown is
			// 0. With 3 games and a saved 2, the index wraps to 0. If the list shrank so that the
			// saved index is 5 with 3 games, the test fails and the index resets to 0.
			int index = getIndex(context);
			if (index < games.size() - 1) {
				index++;
			} else {
				index = 0;
			}
			saveIndex(context, index);
			WidgetGame wg = games.get(index);
			text = wg.line;
			int progress = (int) wg.percentDone;
			int outlook = wg.outlook;
			boolean isFinal = wg.isFinal;
			String clock = wg.clock;

			// A non-empty clock marks a game in progress: it gets the click intent and the
			// gameText view. Upcoming games go to futureText and have no click handler.
			if (clock.length() > 0) {
				setInProgressIntent(context, wg, views);
				views.setViewVisibility(R.id.gameText, View.VISIBLE);
			} else {
				textId = R.id.futureText;
				views.setViewVisibility(R.id.futureText, View.VISIBLE);
			}

			views.setTextViewText(R.id.gameClock, Html.fromHtml("<b>" + clock + "</b>"));

			// percentDone is truncated to an int against a maximum of 100. For example, 62.9 draws
			// as 62.
			views.setProgressBar(R.id.progressbar_Horizontal, 100, progress, false);

			if (!isFinal) {
				switch (outlook) {
				// An outlook of -1 shows the gray final bar with a padded PENDING label instead of
				// a colored bar.
				case -1:
					views.setViewVisibility(R.id.gray_final, View.VISIBLE);
					views.setViewVisibility(R.id.outcomeText, View.VISIBLE);
					views.setTextViewText(R.id.outcomeText, Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;PENDING"));
					break;
				case WagerStatus.WAGER_LOST:
					views.setViewVisibility(R.id.red, View.VISIBLE);
					views.setViewVisibility(R.id.xloser, View.VISIBLE);
					break;
				case WagerStatus.WAGER_LOSING_BIG:
					views.setViewVisibility(R.id.red, View.VISIBLE);
					break;
				case WagerStatus.WAGER_LOSING:
					views.setViewVisibility(R.id.orange, View.VISIBLE);
					break;
				case WagerStatus.WAGER_PUSHING:
					views.setViewVisibility(R.id.gray, View.VISIBLE);
					break;
				case WagerStatus.WAGER_WINNING:
					views.setViewVisibility(R.id.blue, View.VISIBLE);
					break;
				case WagerStatus.WAGER_WINNING_BIG:
					views.setViewVisibility(R.id.green, View.VISIBLE);
					break;
				case WagerStatus.WAGER_WON:
					views.setViewVisibility(R.id.green, View.VISIBLE);
					views.setViewVisibility(R.id.checkwinner, View.VISIBLE);
					break;
				}
			} else {
				views.setViewVisibility(R.id.outcomeText, View.VISIBLE);
				switch (outlook) {
				case WagerStatus.WAGER_LOST:
					views.setViewVisibility(R.id.red_final, View.VISIBLE);
					views.setViewVisibility(R.id.xloser, View.VISIBLE);
					views.setTextViewText(R.id.outcomeText, "FINAL - LOSER");
					break;
				case WagerStatus.WAGER_PUSHED:
					views.setViewVisibility(R.id.gray_final, View.VISIBLE);
					views.setViewVisibility(R.id.minuspush, View.VISIBLE);
					views.setTextViewText(R.id.outcomeText, "FINAL - PUSH");
					break;
				case WagerStatus.WAGER_WON:
					views.setViewVisibility(R.id.green_final, View.VISIBLE);
					views.setViewVisibility(R.id.checkwinner, View.VISIBLE);
					views.setTextViewText(R.id.outcomeText, "FINAL - WINNER");
					break;
				}
			}
		}

		// textId is gameText only for an in-progress game; in every other case it is futureText.
		views.setTextViewText(textId, text);
		manager.updateAppWidget(new ComponentName(context, BetBudWidget.class), views);
	}

	/**
	 * pendingText lists the counts in the order green, blue, gray, orange, red, one per line.
	 * recordText shows "Today W-L-P" and then the money string.
	 */
	private void refreshStatViews(Context context, RemoteViews views) {
		Spanned colors = Html.fromHtml(greenTotal + "<br>" + blueTotal
				+ "<br>" + grayTotal + "<br>" + orangeTotal + "<br>" + redTotal);
		views.setTextViewText(R.id.pendingText, colors);

		String moneyStr = makeMoneyString();
		Spanned record = Html.fromHtml("Today " + winTotal + "-" + lossTotal + "-" + pushTotal + "<br>" + moneyStr);
		views.setTextViewText(R.id.recordText, record);
	}

	/**
	 * Sends WIDGET_ADDED and pushes an empty layout. Content appears only after an update
	 * broadcast has been saved and the refresh alarm fires.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		Intent i = new Intent();
		i.setAction("com.norvilix.android.widget.WIDGET_ADDED");
		context.sendBroadcast(i);
		manager.updateAppWidget(new ComponentName(context, BetBudWidget.class), views);
	}

	/**
	 * Uses the same action and request code as setAlarm, so the PendingIntent it builds matches
	 * the one the alarm holds.
	 */
	private void cancelAlarm(Context c) {
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent();
		i.setAction("com.norvilix.android.widget.BETBUD_WIDGET_REFRESH");
		PendingIntent pi = PendingIntent.getBroadcast(c, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pi);
		pi.cancel();
	}

	private void setAlarm(Context c) {
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent();
		i.setAction("com.norvilix.android.widget.BETBUD_WIDGET_REFRESH");
		PendingIntent pi = PendingIntent.getBroadcast(c, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		// The first refresh fires about 2 seconds from now and then roughly every 4800 ms. Each
		// fire moves the rotation forward by one game.
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 2000, 4800, pi);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		// A malformed payload is silently dropped, leaving the previously saved data in place.
		// Either way, the alarm is restarted.
		if (intent.getAction().equals("com.norvilix.android.widget.BETBUD_WIDGET_UPDATE")) {
			try {
				String jsonStr = intent.getStringExtra("update");
				JSONObject result = new JSONObject(jsonStr);
				JSONArray games = result.getJSONArray("games");
				JSONObject stats = result.getJSONObject("stats");
				JSONObject amounts = result.getJSONObject("amounts");
				saveStats(context, stats);
				saveGames(context, games, amounts);
			} catch (Exception ex) {
			}
			cancelAlarm(context);
			setAlarm(context);
		} else if (intent.getAction().equals("com.norvilix.android.widget.BETBUD_WIDGET_REFRESH")) {
			updateTicker(context);
		}
	}

	/**
	 * Each part appears if its total is non-zero or anything was wagered in it. For example,
	 * dollarTotal -12.5 with 20 wagered and no units gives "-$12.5". A dollarTotal of 5 and a
	 * unitTotal of 1.5 give "$5.0, 1.5U". If both parts are empty, the result is "".
	 */
	private String makeMoneyString() {
		String moneyStr = "";
		String dollarStr = "";
		String unitStr = "";
		if (dollarTotal != 0 || dollarsWagered > 0) {
			if (dollarTotal < 0f) {
				dollarStr = "-$" + Math.abs(dollarTotal);
			} else {
				dollarStr = "$" + dollarTotal;
			}
		}
		if (unitTotal != 0 || unitsWagered > 0) {
			unitStr = unitTotal + "U";
		}

		if (dollarStr.length() > 0 && unitStr.length() > 0) {
			moneyStr = dollarStr + ", " + unitStr;
		} else if (dollarStr.length() > 0) {
			moneyStr = dollarStr;
		} else if (unitStr.length() > 0) {
			moneyStr = unitStr;
		}
		return moneyStr;
	}

	/**
	 * Turns the saved JSON into display rows. Games marked complete are built but not kept, so
	 * every returned game has isFinal false.
	 */
	private ArrayList<WidgetGame> buildGames(JSONArray gamesArray, JSONObject amounts) {
		ArrayList<WidgetGame> games;
		try {
			games = new ArrayList<WidgetGame>();
			for (int i = 0; i < gamesArray.length(); i++) {
				JSONObject ob = gamesArray.getJSONObject(i);
				String beton = formatBetOnString(ob);
				String betString = ob.getString("betString");
				String amountStr = "";
				String wagerId = Long.toString(ob.getLong("wagerId"));
				if (amounts.has(wagerId)) {
					JSONObject amountLookup = amounts.getJSONObject(wagerId);
					int riskType = amountLookup.getInt("riskType");
					// The risk amount is truncated, not rounded. For example, 25.75 cash on a
					// parlay becomes ", $25*".
					int riskAmount = (int) amountLookup.getDouble("riskAmount");
					boolean isParlay = amountLookup.getBoolean("isParlay");
					String amount = "";
					String parlay = "";
					if (isParlay) {
						parlay = "*";
					}
					amount = String.valueOf(riskAmount);
					// risk type 0 is a dollar amount, anything else is units
					if (riskType == Risk.TYPE_CASH) {
						amountStr = ", $" + amount + parlay;
					} else {
						amountStr = ", " + amount + parlay + " U";
					}
				}

				int outlook = ob.getInt("outlook");
				String type = ob.getString("type");
				Spanned line;
				boolean isFinal = false;
				// Only inProgress games add to the color counts. Any other type besides "complete"
				// is treated as upcoming and shows its startTime under the bet.
				if (type.equals("inProgress") || type.equals("complete")) {
					if (type.equals("complete")) {
						isFinal = true;
					} else {
						updateColorCount(outlook);
					}
					String[] topBottom = formatScoreStrings(ob);
					line = Html.fromHtml("<u>" + beton + " " + betString + amountStr + "</u><br>" + topBottom[0]
							+ "<br>" + topBottom[1]);
				} else {
					String startTime = ob.getString("startTime");
					line = Html.fromHtml("<u>" + beton + " " + betString + amountStr + "</u><br>" + startTime);
				}

				double percentDone = 0;
				if (ob.has("percentDone")) {
					percentDone = ob.getDouble("percentDone");
				}
				String clock = "";
				if (ob.has("clock")) {
					clock = ob.getString("clock");
				}

				WidgetGame wg = new WidgetGame(Long.parseLong(wagerId), line, percentDone, clock, outlook, isFinal);
				if (!isFinal) {
					games.add(wg);
				}
			}
			// Sorted by percentDone, highest first, so the rotation begins with the game furthest
			// along.
			Collections.sort(games);
		} catch (Exception ex) {
			games = new ArrayList<WidgetGame>();
		}
		return games;
	}

	private void saveIndex(Context context, int index) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_GAMES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("index");
		editor.putInt("index", index);
		editor.commit();
	}

	/**
	 * Returns -1 when no index has been saved, which makes the first rotation pick index 0.
	 */
	private int getIndex(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_GAMES, Context.MODE_PRIVATE);
		return sp.getInt("index", -1);
	}

	private void saveStats(Context context, JSONObject stats) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_GAMES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("stats");
		editor.putString("stats", stats.toString());
		editor.commit();
	}

	private void updateStats(Context context) throws JSONException {
		SharedPreferences sp = context.getSharedPreferences(SHARED_GAMES, Context.MODE_PRIVATE);
		JSONObject stats = new JSONObject(sp.getString("stats", new JSONObject().toString()));
		updateRecord(stats);
	}

	private void saveGames(Context context, JSONArray games, JSONObject amounts) {
		SharedPreferences sp = context.getSharedPreferences(SHARED_GAMES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("games");
		editor.putString("games", games.toString());
		editor.remove("amounts");
		editor.putString("amounts", amounts.toString());
		editor.commit();
	}

	private ArrayList<WidgetGame> getGames(Context context) throws JSONException {
		SharedPreferences sp = context.getSharedPreferences(SHARED_GAMES, Context.MODE_PRIVATE);
		// Missing keys default to empty JSON, so before any update this yields an empty list.
		JSONArray list = new JSONArray(sp.getString("games", new JSONArray().toString()));
		JSONObject amounts = new JSONObject(sp.getString("amounts", new JSONObject().toString()));
		return buildGames(list, amounts);
	}

	/**
	 * Totals and draw bets are labeled by the matchup instead of a side, as "AWAY @ HOME". Other
	 * bets keep their beton text unchanged.
	 */
	private String formatBetOnString(JSONObject game) throws JSONException {
		String betOn = game.getString("beton");
		if (betOn.equals("Over") || betOn.equals("Under") || betOn.equals("Draw")) {
			String away = game.getString("away");
			String home = game.getString("home");
			if (game.has("homeAbbr")) {
				String awayAbbr = game.getString("awayAbbr");
				String homeAbbr = game.getString("homeAbbr");
				// The first abbreviation stored for a name is kept; later games with a different
				// abbreviation do not replace it.
				if (!abbrLookup.containsKey(away)) {
					abbrLookup.put(away, awayAbbr);
				}
				if (!abbrLookup.containsKey(home)) {
					abbrLookup.put(home, homeAbbr);
				}
				betOn = awayAbbr + " @ " + homeAbbr;
			} else {
				// If either team is already in the table, the other one keeps its full name. Only
				// when neither is known are both names shortened with calcAbbrName.
				String awayAbbr = away;
				String homeAbbr = home;
				boolean lookupEx = false;
				if (abbrLookup.containsKey(away)) {
					lookupEx = true;
					awayAbbr = abbrLookup.get(away);
				}
				if (abbrLookup.containsKey(home)) {
					lookupEx = true;
					homeAbbr = abbrLookup.get(home);
				}
				if (!lookupEx) {
					awayAbbr = calcAbbrName(away);
					homeAbbr = calcAbbrName(home);
				}
				betOn = awayAbbr + " @ " + homeAbbr;
			}
		}

		return betOn;
	}

	/**
	 * Takes up to three characters of the first word and one of the second, then upper-cases the
	 * result. For example, "New York Giants" becomes "NEWY" and "Chelsea" becomes "CHE". Splitting
	 * on single spaces means "A  B" gives an empty second word, so the result is "A".
	 */
	public static String calcAbbrName(String name) {
		String abbrName = "";
		String[] parts = name.split(" ");
		for (int i = 0; i < parts.length; i++) {
			if (i == 0) {
				String start = parts[i];
				if (start.length() > 3) {
					start = start.substring(0, 3);
				}
				abbrName = abbrName + start;
			} else if (i == 1) {
				String second = parts[i];
				if (second.length() > 1) {
					second = second.substring(0, 1);
				}
				abbrName = abbrName + second;
			}
		}
		return abbrName.trim().toUpperCase();
	}

	/**
	 * Returns two HTML lines, one per team, for spread bets; for other bet types the second line
	 * is a summary or empty.
	 */
	private String[] formatScoreStrings(JSONObject game) throws JSONException {
		String[] result = new String[2];
		String home = game.getString("home");
		String away = game.getString("away");
		String type = game.getString("bettype");
		double homeScore = game.getDouble("homeScore");
		double awayScore = game.getDouble("awayScore");
		double homeScoreSpread = game.getDouble("homeScoreSpread");
		double awayScoreSpread = game.getDouble("awayScoreSpread");

		// Names and spread strings are padded with &nbsp; to equal length so the two rows line up.
		// For example, "Jets" gets two pads to match "Giants", and "7.0" gets one pad to match
		// "-7.0".
		if (type.equals("+") || type.equals("-")) {
			int longest = getLongestTeamName(home, away);
			if (away.length() < longest) {
				int diff = longest - away.length();
				for (int i = 0; i < diff; i++) {
					away = away + "&nbsp;";
				}
			}
			if (home.length() < longest) {
				int diff = longest - home.length();
				for (int i = 0; i < diff; i++) {
					home = home + "&nbsp;";
				}
			}

			String awayS = Float.toString((float) awayScoreSpread);
			String homeS = Float.toString((float) homeScoreSpread);
			if (awayS.length() > homeS.length()) {
				int diff = awayS.length() - homeS.length();
				for (int i = 0; i < diff; i++) {
					homeS = homeS + "&nbsp;";
				}
			} else if (homeS.length() > awayS.length()) {
				int diff = homeS.length() - awayS.length();
				for (int i = 0; i < diff; i++) {
					awayS = awayS + "&nbsp;";
				}
			}
			result[0] = away + "&nbsp;&nbsp;" + awayS + "&nbsp;["
					+ awayScore + "]";
			result[1] = home + "&nbsp;&nbsp;" + homeS + "&nbsp;["
					+ homeScore + "]";
		} else if (type.equals("Over") || type.equals("Under")) {
			// The running total is the sum of the two spread-adjusted scores. For example, 24 + 20
			// = 44 against a spread of 47.5 gives "-3.5 Under". An exact match reads "right on
			// it".
			double ptsSoFar = homeScoreSpread + awayScoreSpread;
			double spread = game.getDouble("spread");
			double diff = ptsSoFar - spread;
			String leftLine = "right on it";
			if (diff < 0) {
				leftLine = diff + " Under";
			} else if (diff > 0) {
				leftLine = diff + " Over";
			}

			result[0] = leftLine;
			result[1] = "Total pts: " + (int) ptsSoFar + "&nbsp;&nbsp;[" + (int) awayScore + " - " + (int) homeScore
					+ "]";
		} else {
			// The gap is the absolute difference of the spread-adjusted scores. A gap of 1.0
			// equals 1 and reads "1.0 point away".
			double diff = awayScoreSpread > homeScoreSpread ? awayScoreSpread - homeScoreSpread : homeScoreSpread
					- awayScoreSpread;
			String drawLine = "";
			if (diff == 0) {
				drawLine = "Score is tied, ";
			} else if (diff == 1) {
				drawLine = diff + " point away";
			} else {
				drawLine = diff + " points away";
			}

			result[0] = drawLine + "&nbsp;&nbsp;[" + (int) awayScore
					+ " - " + (int) homeScore + "]";
			result[1] = "";
		}
		return result;
	}

	/**
	 * getInt and getDouble throw if any key is missing, which aborts the frame's game loading in
	 * updateTicker. Money is rounded half-up, so 12.346 becomes 12.35 and units 3.27 become 3.3.
	 */
	private void updateRecord(JSONObject records) throws JSONException {
		winTotal = records.getInt("wins");
		lossTotal = records.getInt("losses");
		pushTotal = records.getInt("pushes");

		dollarTotal = new BigDecimal(records.getDouble("dollarTotal")).setScale(2, BigDecimal.ROUND_HALF_UP)
				.floatValue();
		dollarsWagered = (float) records.getDouble("dollarsWagered");

		unitTotal = new BigDecimal(records.getDouble("unitTotal")).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		unitsWagered = (float) records.getDouble("unitsWagered");
	}

	/**
	 * Lost and losing-big both count as red, and won and winning-big both count as green. -1 and
	 * any other value count nothing.
	 */
	private void updateColorCount(int outlook) {
		switch (outlook) {
		case WagerStatus.WAGER_LOST:
			redTotal++;
			break;
		case WagerStatus.WAGER_LOSING_BIG:
			redTotal++;
			break;
		case WagerStatus.WAGER_LOSING:
			orangeTotal++;
			break;
		case WagerStatus.WAGER_PUSHING:
			grayTotal++;
			break;
		case WagerStatus.WAGER_WINNING:
			blueTotal++;
			break;
		case WagerStatus.WAGER_WINNING_BIG:
			greenTotal++;
			break;
		case WagerStatus.WAGER_WON:
			greenTotal++;
			break;
		}
	}

	private int getLongestTeamName(String home, String away) {
		int longest = home.length();
		int oppL = away.length();
		if (oppL > longest) {
			longest = oppL;
		}
		return longest;
	}

	/**
	 * One display row: the rendered bet line plus the fields updateTicker needs to choose
	 * indicators and the click target.
	 */
	public class WidgetGame implements Comparable<WidgetGame> {

		private static final long serialVersionUID = 1L;
		public long wagerId;
		public Spanned line;
		public double percentDone;
		public String clock;
		public int outlook;
		public boolean isFinal;

		public WidgetGame(long wagerId, Spanned line, double percentDone, String clock, int outlook, boolean isFinal) {
			this.wagerId = wagerId;
			this.line = line;
			this.percentDone = percentDone;
			this.clock = clock;
			this.outlook = outlook;
			this.isFinal = isFinal;
		}

		@Override
		public int compareTo(WidgetGame another) {
			// Arguments are reversed to sort in descending order, so a game at 80 percent sorts
			// before one at 25.
			return Double.compare(another.percentDone, this.percentDone);
		}
	}
}
