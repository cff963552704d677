/*
 * Builds a JSON snapshot of the user's wagers and sends it to the widget as a broadcast. broadcast
 * walks the given statuses, records each wager's risk amount, and turns future or in-progress ones
 * into game objects through jsonTheEvent, which draws on getHomeAway, getScores and getBetOn. It
 * then fetches wager details for the hours since 2 AM local time, groups parlays, and tallies
 * wins, losses, pushes and cash and unit totals. Pending games of lost or excluded parlays are
 * then removed, and yell sends the "stats", "amounts" and "games" object. The parlay and teaser
 * adapters are opened and closed here; the other adapters are used as passed in.
 */
package com.norvilix.android;

import android.content.Context;
import android.content.Intent;

import com.norvilix.android.athletics.Risk;
import com.norvilix.android.athletics.Score;
import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.WagerDetailsForStats;
import com.norvilix.android.athletics.WagerStatus;
import com.norvilix.android.database.BetBudGameTrackerDBAdapter;
import com.norvilix.android.database.BetBudPendingParlayDBAdapter;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudRiskDBAdapter;
import com.norvilix.android.database.BetBudTeasersDBAdapter;
import com.norvilix.android.database.BetBudWagerToEventDBAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetBudWidgetBroadcaster {
	
	/**
	 * Values returned by getType; the switch in broadcast builds a game object only for future and
	 * in-progress wagers, so any other type adds nothing to "games".
	 */
	private final static int TYPE_FUTURE = 0;
	private final static int TYPE_IN_PROGRESS = 1;
	private final static int TYPE_COMPLETE = 2;
	private final static int TYPE_UNKNOWN = 3;
	
	public BetBudWidgetBroadcaster() {
		
	}
	
	/**
	 * The passed-in adapters are queried but never opened or closed here.
	 */
	public void broadcast(Context context, ArrayList<WagerStatus> stati, BetBudPendingPicksDBAdapter bbPendingDb, BetBudGameTrackerDBAdapter bbGameDb, 
			BetBudRiskDBAdapter riskDb, BetBudWagerToEventDBAdapter wagerToEventDb) throws JSONException {
		
		BetBudPendingParlayDBAdapter parlayDb = new BetBudPendingParlayDBAdapter(context);
		parlayDb.open();
		
		BetBudTeasersDBAdapter teasersDb = new BetBudTeasersDBAdapter(context);
		teasersDb.open();
		
		JSONObject amounts = new JSONObject();
		JSONObject result = new JSONObject();
		JSONArray games = new JSONArray();
		
		int outlook;
		int statusType;
		float val;
		
		for (WagerStatus ws : stati) {
			String id = ws.getWager().getKey().getEventid();
			long wagerId = ws.getWager().getWagerid();
			
			// A null id means the wager is not a parlay leg; otherwise the risk is looked up under
			// the parlay id.
			Long parlayId = parlayDb.isPartOfParlay(wagerId);
			
			Risk r = null;
			if (parlayId != null) {
				r = riskDb.getRisk(parlayId);
			}
			else {
				r = riskDb.getRisk(wagerId);
			}
			if (r != null) {
				JSONObject amount = new JSONObject();
				val = r.getAmount();
				// Only positive amounts are recorded, keyed by the wager id as a string;
				// JSONObject.put replaces any earlier entry under the same key.
				if (val > 0) {
					amount.put("riskAmount", val);
					amount.put("riskType", r.getType());
					amount.put("isParlay", parlayId != null);
					amounts.put(Long.toString(wagerId), amount);
				}
			}
			
			outlook = ws.getWagerOutlook();
			JSONObject ob = null;
			statusType = getType(ws, outlook);
			switch (statusType) {
			case TYPE_FUTURE:
				try {
					ob = jsonTheEvent(ws, outlook, TYPE_FUTURE, parlayId);
					ob.put("type", "future");
					ob.put("id", id);
					ob.put("wagerId", wagerId);
				}
				catch (Exception ex) {
				}
				break;
			case TYPE_IN_PROGRESS:
				try {
					ob = jsonTheEvent(ws, outlook, TYPE_IN_PROGRESS, parlayId);
					ob.put("type", "inProgress");
					ob.put("id", id);
					ob.put("wagerId", wagerId);
				}
				catch (Exception ex) {
				}
				break;
			case TYPE_UNKNOWN:
				break;
			default:
				break;
			}
			// ob stays null for other types, or when building the object threw, so nothing is
			// added for them.
			if (ob != null) {
				games.put(ob);
			}
		}
		
		// GMT hour that corresponds to 2 AM local time
		Calendar c = Calendar.getInstance();
		int offsetInMilli = c.getTimeZone().getOffset(c.getTime().getTime());
		// Example: at UTC-5 the offset is -18000000 ms, giving -5 hours, negated to 5 and plus 2
		// to 7, and 07:00 GMT is 02:00 local. Integer division truncates, so +5:30 gives 5 and
		// then -3.
		int hoursOff = (offsetInMilli/1000/60/60)*-1;
		hoursOff += 2;
		
		
		TimeZone gmt = TimeZone.getTimeZone("GMT");
		Calendar gc = Calendar.getInstance(gmt);
		// A negative hour such as -7 (UTC+9) is rolled back into the previous day by the lenient
		// calendar. Minutes and seconds keep the current time's values.
		gc.set(Calendar.HOUR_OF_DAY, hoursOff);
		gc.set(Calendar.YEAR, c.get(Calendar.YEAR));
		gc.set(Calendar.MONTH, c.get(Calendar.MONTH));
		gc.set(Calendar.DATE, c.get(Calendar.DATE));
		Calendar gc2 = Calendar.getInstance(gmt);
		// hours elapsed since 2 AM local time today
		int millis = (int)gc2.getTimeInMillis() - (int)gc.getTimeInMillis();
		// Example at 9:45 local in UTC-5: now is 14:45 GMT and gc is 07:45 GMT, so millis spans 7
		// hours and hours is 7, truncated toward zero.
		int hours = (millis/1000/60/60);
		// Returns two lists: index 0 holds wager details and index 1 holds parlay ids whose
		// pending games are dropped at the end.
		ArrayList[] detailsAndExclude = WagerStatusFetcher.fetchWagerDetailsForWidget(bbPendingDb, bbGameDb, riskDb, parlayDb, wagerToEventDb, teasersDb, hours, 
				stati);
		
		ArrayList<WagerDetailsForStats> wds = detailsAndExclude[0];
		ArrayList<Long> excludeList = detailsAndExclude[1];
		
		
		// These entries may overwrite amounts already recorded for the same wager id in the first
		// loop.
		for (WagerDetailsForStats wd : wds) {

			JSONObject amount = new JSONObject();
			val = wd.getOrigBetValue();
			if (val > 0) {
				amount.put("riskAmount", val);
				amount.put("riskType", wd.getRiskType());
				amount.put("isParlay", wd.isPartOfParlay());
				amounts.put(Long.toString(wd.getWagerid()), amount);
			}
		}

		// The tallies below run over this grouped list, while amounts above came from the
		// ungrouped one.
		ArrayList<WagerDetailsForStats> grouped = BetBudAdvancedStats.groupParlays(wds, true, parlayDb);

		// Closed only here, after groupParlays, which is their last user.
		parlayDb.close();
		teasersDb.close();
		
		float dollarTotal = 0;
		float dollarsWagered = 0;
		float unitTotal = 0;
		float unitsWagered = 0;
		int winTotal = 0;
		int lossTotal = 0;
		int pushTotal = 0;

		int type, outcome;
		float bankroll;
		
		for (WagerDetailsForStats details : grouped) {
			type = details.getRiskType();
			bankroll = details.getBankroll();
			// Bankroll is signed: totals net it while wagered sums its magnitude, e.g. +50 and -30
			// cash give dollarTotal 20 and dollarsWagered 80.
			if (type == Risk.TYPE_CASH) {
				dollarTotal += bankroll;
				dollarsWagered += Math.abs(bankroll);
			} else {
				unitTotal += bankroll;
				unitsWagered += Math.abs(bankroll);
			}
			outcome = details.getOutcome();
			// A parlay leg counts by the outcome of the whole parlay, not its own.
			if (details.isPartOfParlay()) {
				outcome = details.getParlayOutcome();
			}
			switch (outcome) {
			case WagerStatus.WAGER_WON: // win
				winTotal++;
				break;
			case WagerStatus.WAGER_LOST: // loss
				// A lost parlay cannot recover, so its remaining pending legs are dropped from the
				// games list.
				if (details.isPartOfParlay()) {
					//clear out the parlay
					games = clearOutFromPendings(details.getParlayId(), games);
				}
				lossTotal++;
				break;
			case WagerStatus.WAGER_PUSHED: // push
				pushTotal++;
				break;
			}
		}

		JSONObject stats = new JSONObject();
		stats.put("wins", winTotal);
		stats.put("losses", lossTotal);
		stats.put("pushes", pushTotal);
		stats.put("dollarTotal", dollarTotal);
		stats.put("dollarsWagered", dollarsWagered);
		stats.put("unitTotal", unitTotal);
		stats.put("unitsWagered", unitsWagered);
		
		result.put("stats", stats);
		result.put("amounts", amounts);
		
		// Exclusions are applied last, after the per-parlay removals made during the tally.
		games = clearUsingExcludeList(excludeList, games);
		
		result.put("games", games);
		
		yell(context, result.toString());
	}
	
	/**
	 * Builds a new array that keeps every non-pending game and every pending game without a
	 * parlayId, and drops pending games whose parlayId is in the exclude list.
	 */
	private JSONArray clearUsingExcludeList(ArrayList<Long> excludeList, JSONArray games) throws JSONException {
		JSONArray newGames = new JSONArray();
		JSONObject game;
		String type;
		for (int i = 0; i < games.length(); i++) {
			game = games.getJSONObject(i);
			type = game.getString("type");
			if (!(type.equals("inProgress") || type.equals("future"))) {
				newGames.put(game);
			} else {
				if (game.has("parlayId")) {
					if (!excludeList.contains(game.getLong("parlayId"))) {
						newGames.put(game);
					}
				} else {
					newGames.put(game);
				}
			}
		}
		return newGames;
	}

	/**
	 * Same filter as clearUsingExcludeList but for a single parlay id: pending games with that
	 * parlayId are dropped and all others kept.
	 */
	private JSONArray clearOutFromPendings(long parlayId, JSONArray games) throws JSONException {
		JSONArray newGames = new JSONArray();
		JSONObject game;
		String type;
		long pid;
		for (int i = 0; i < games.length(); i++) {
			game = games.getJSONObject(i);
			type = game.getString("type");
			if (!(type.equals("inProgress") || type.equals("future"))) {
				newGames.put(game);
			} else {
				if (game.has("parlayId")) {
					pid = game.getLong("parlayId");
					if (pid != parlayId) {
						newGames.put(game);
					}
				} else {
					newGames.put(game);
				}
			}
		}
		return newGames;
	}
	
	/**
	 * Fields present depend on data: abbreviations and start time only when there is a live event,
	 * scores only for non-future types, and clock and percentDone for in-progress types only when
	 * the event exists.
	 */
	private JSONObject jsonTheEvent(WagerStatus ws, int outlook, int type, Long parlayId) throws JSONException {
		JSONObject ob = new JSONObject();
		ob.put("outlook", outlook);
		ob.put("beton", getBetOn(ws));
		ob.put("bettype", ws.getWager().getBettype());
		ob.put("spread", ws.getWager().getBetvalue());
		ob.put("betString", ws.getWager().getWagerString(true));
		if (parlayId != null) {
			ob.put("parlayId", parlayId);
		}
		String[] names = getHomeAway(ws);
		ob.put("home", names[0]);
		ob.put("away", names[1]);
		// getHomeAway fills empty strings when there is no event, so an empty home abbreviation
		// means none is known.
		if (names[2].length() > 0) {
			ob.put("homeAbbr", names[2]);
			ob.put("awayAbbr", names[3]);
		}

		if (ws.getEvent() != null) {
			ob.put("startTime", ws.getEvent().getStartTime());
		}

		
		if (type != TYPE_FUTURE) {
			float[] scores = getScores(ws);
			ob.put("homeScore", scores[0]);
			ob.put("awayScore", scores[1]);
			ob.put("homeScoreSpread", scores[2]);
			ob.put("awayScoreSpread", scores[3]);
			if (type == TYPE_COMPLETE) {
				ob.put("clock", "FINAL");
				ob.put("percentDone", 100.0);
			} else if (type == TYPE_IN_PROGRESS) {
				if (ws.getEvent() != null) {
					ob.put("clock", ws.getEvent().getClock());
					double done = Sport.getGamePercentDone(ws.getWager().getSport(), ws.getEvent().getClock(), ws.getWager().getKey());
					ob.put("percentDone", done);
				}
			}
		}
		return ob;
	}
	
	/**
	 * An outlook of -1 yields TYPE_FUTURE only when the status is STATUS_FUTURE, otherwise
	 * TYPE_UNKNOWN; any other outlook is in progress unless settled with a FINAL clock.
	 */
	private int getType(WagerStatus ws, int outlook) {
		int statusType = TYPE_UNKNOWN;
		if (outlook == -1) {
			if (ws.getStatus() == WagerStatus.STATUS_FUTURE) {
				statusType = TYPE_FUTURE;
			}
		} else if (outlook == WagerStatus.WAGER_WON || outlook == WagerStatus.WAGER_PUSHED || outlook == WagerStatus.WAGER_LOST) {
			// win, push or loss: complete only once the clock shows FINAL
			if (ws.getEvent().getClock().equals("FINAL")) {
				statusType = TYPE_COMPLETE;
			} else {
				statusType = TYPE_IN_PROGRESS;
			}
		} else {
			statusType = TYPE_IN_PROGRESS;
		}
		return statusType;
	}
	
	/**
	 * Uses the event's score, or the stored previous score without an event. The WagerStatus
	 * helpers list the wagered team first, so they are swapped by isHome into the layout home,
	 * away, home spread, away spread.
	 */
	private float[] getScores(WagerStatus ws) {
		float[] allScores = new float[4];
		Score score;
		if (ws.getEvent() != null) {
			score = ws.getEvent().getScore();
		} else {
			score = ws.getPreviousScore();
		}
		float[] scores = WagerStatus.getScores(score, ws.getWager());
		float[] spreadScores =  WagerStatus.getSpreadScores(score, ws.getWager());
		float homeScore;
		float homeScoreSpread;
		float awayScore;
		float awayScoreSpread;
		if (ws.getWager().isHome()) {
			homeScore = scores[0];
			homeScoreSpread = spreadScores[0];
			awayScore = scores[1];
			awayScoreSpread = spreadScores[1];
		} else {
			homeScore = scores[1];
			homeScoreSpread = spreadScores[1];
			awayScore = scores[0];
			awayScoreSpread = spreadScores[0];
		}
		allScores[0] = homeScore;
		allScores[1] = awayScore;
		allScores[2] = homeScoreSpread;
		allScores[3] = awayScoreSpread;
		return allScores;
	}
	
	/**
	 * Returns home name, away name, home abbreviation, away abbreviation; the wager's team takes
	 * the home slot only when isHome is true.
	 */
	private String[] getHomeAway(WagerStatus ws) {
		String[] names = new String[4];
		if (ws.getWager().isHome()) {
			names[0] = ws.getWager().getTeam();
			names[1] = ws.getWager().getOpponent();
		} else {
			names[1] = ws.getWager().getTeam();
			names[0] = ws.getWager().getOpponent();
		}
		if (ws.getEvent() != null) {
			names[2] = ws.getEvent().getHomeTeam().getAbbr();
			names[3] = ws.getEvent().getAwayTeam().getAbbr();
		} else { 
			names[2] = "";
			names[3] = "";
		}
		return names;
	}
	
	/**
	 * For "-" or "+" bet types the team name is shown; other bet types such as "Over" are shown as
	 * the bet type itself.
	 */
	private String getBetOn(WagerStatus ws) {
		String type = ws.getWager().getBettype();
		String betOn;
		if (type.equals("-") || type.equals("+")) {
			betOn = ws.getWager().getTeam();
		} else {
			betOn = ws.getWager().getBettype();
		}
		return betOn;
	}
	
	/**
	 * Sends the JSON text in the "update" extra of a broadcast with the widget update action; any
	 * receiver registered for that action gets it.
	 */
	private void yell(Context context, String update) {
		Intent i = new Intent();
		i.setAction("com.norvilix.android.widget.BETBUD_WIDGET_UPDATE");
		i.putExtra("update",  update);
		context.sendBroadcast(i);
	}
	
}
