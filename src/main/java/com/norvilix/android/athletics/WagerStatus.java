/*
 * Tracks how one wager is doing against a game by comparing the event's current score with a
 * previously stored score. setStatus supplies both; getStatus derives future, in-progress or final
 * from the event's score and clock. getScores and getSpreadScores put the picked team first and
 * apply the bet value, and the static getWagerOutlook ranks those adjusted scores as WAGER_
 * values. getOutlookDirection and getShouldAlert rank the previous and current scores and compare
 * the two results. When there is no event, or Score.finalWentBackwards reports it, the string
 * builders format the stored previous score instead.
 */
package com.norvilix.android.athletics;

import android.text.Html;

import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudPrefsDBAdapter;

import java.math.BigDecimal;

public class WagerStatus implements Comparable<WagerStatus>
{
	private Wager wager = null;
	/**
	 * Score held before the event's current score; the fallback string builders read it without a
	 * null check, so it must be set whenever event is null.
	 */
	private Score previousScore = null;
	private AthleticEvent event = null;
	
	/**
	 * Values returned by getStatus.
	 */
	public static final int STATUS_FUTURE = 0;
	public static final int STATUS_IN_PROGRESS = 1;
	public static final int STATUS_FINAL = 2;
	
	/**
	 * getOutlookDirection returns TRENDING_NOTHING (-1) or the literals 1 (doing better) and 0
	 * (doing worse) described in its own comment.
	 */
	public static final int TRENDING_POSITIVE = 0;
	public static final int TRENDING_NEGATIVE = 1;
	public static final int TRENDING_FINAL = 2;
	public static final int TRENDING_NOTHING = -1;
	/**
	 * Scoreboard shows a team ahead by a big spread (or the Over total exceeded by a big margin)
	 */
	public static final int WAGER_WINNING_BIG = 6;
	/**
	 * Scoreboard shows a team ahead or over total exceeded
	 */
	public static final int WAGER_WINNING = 5;
	/**
	 * Scoreboard shows a team behind or in the case of over/under, under the total
	 */
	public static final int WAGER_LOSING = 2;
	/**
	 * Scoreboard shows a team behind by a big spread (in the case of over/under, the forecast looks like the projected total will end up being way under)
	 */
	public static final int WAGER_LOSING_BIG = 1;
	/**
	 * The game is not final yet, and the bet is currently tied
	 */
	public static final int WAGER_PUSHING = 4;
	/**
	 * The game is final, and the bet has pushed (ties)
	 */
	public static final int WAGER_PUSHED = 3;
	/**
	 * The game is final and the bet has lost
	 */
	public static final int WAGER_LOST = 0;
	/**
	 * The game is final and the bet has won
	 */
	public static final int WAGER_WON = 7;
	
	/**
	 * Event and previous score stay null until setStatus or the setters run, so getStatus reports
	 * STATUS_FINAL for a freshly built instance.
	 */
	public WagerStatus(Wager wager)
	{
		this.wager = wager;		
	}
	
	public AthleticEvent getEvent() {		
		return event;
	}

	public void setEvent(AthleticEvent event) {
		this.event = event;
	}

	/**
	 * Supplies both scores that the outlook, direction and alert methods compare, so call it
	 * before any of them.
	 */
	public void setStatus(Score previousScore, AthleticEvent event) 
	{
		this.previousScore = previousScore;
		this.event = event;
	}
	
	/**
	 * With no event the result stays STATUS_FINAL. A null event score means STATUS_FUTURE, and any
	 * clock other than exactly "FINAL" (for example "3rd 7:34") means STATUS_IN_PROGRESS.
	 */
	public int getStatus()
	{
		int status = STATUS_FINAL;
		
		if (event != null)
		{
			if (event.getScore() == null)
				status = STATUS_FUTURE;
			else if (!event.getScore().getClock().equals("FINAL"))
				status = STATUS_IN_PROGRESS;
		}
		
		return status;
	}
	
	/**
	 * Any code outside the eight WAGER_ values, including the -1 that getWagerOutlook() can
	 * return, maps to "UNKNOWN".
	 */
	public static String getOutcomeString(int outcome)
	{
		String outcomeString = null;
		
		switch (outcome)
		{
			case WagerStatus.WAGER_LOST:
				outcomeString = "LOST";
				break;
			case WagerStatus.WAGER_LOSING_BIG:
				outcomeString = "LOSING BIG";
				break;
			case WagerStatus.WAGER_LOSING:
				outcomeString = "LOSING";
				break;
			case WagerStatus.WAGER_PUSHED:
				outcomeString = "PUSHED";
				break;
			case WagerStatus.WAGER_PUSHING:
				outcomeString = "PUSHING";
				break;
			case WagerStatus.WAGER_WINNING:
				outcomeString = "WINNING";
				break;
			case WagerStatus.WAGER_WINNING_BIG:
				outcomeString = "WINNING BIG";
				break;
			case WagerStatus.WAGER_WON:
				outcomeString = "WON";
				break;
			default:
				outcomeString = "UNKNOWN";
				
		}
		
		return outcomeString;
	}
	
	/**
	 * Based on the score, figures out which score corresponds to which team in the wager. The first score in the returned array is always the team you picked, and the second is always the opponent.
	 * @param _score
	 * @param _wager
	 * @return
	 */
	public static float[] getScores(Score _score, Wager _wager)
	{
		float[] scores = new float[2];
		float homeTeamScore = _score.getHomeTeamScore();
		float awayTeamScore = _score.getAwayTeamScore();
		
		// Example: home 21, away 14, and a wager on the away side gives {14, 21}.
		if (_wager.isHome())
		{
			scores[0] = homeTeamScore;
			scores[1] = awayTeamScore;
		}
		else
		{
			scores[0] = awayTeamScore;
			scores[1] = homeTeamScore;
		}
				
		return scores;
	}
	
	/**
	 * A "-" bet adds the bet value to the opponent and a "+" bet adds it to the picked team. For
	 * example, picked 17, opponent 10 and "-" with value 7 gives {17, 17}. Other bet types are
	 * unchanged unless the wager key names a one-sided total, in which case the side not named is
	 * zeroed so totals count only that side.
	 */
	public static float[] getSpreadScores(Score _score, Wager _wager)
	{
		float[] scores = getScores(_score, _wager);
				
		if (_wager.getBettype().equals("-"))
			scores[1] = scores[1] + _wager.getBetvalue();
		else if (_wager.getBettype().equals("+"))
			scores[0] = scores[0] + _wager.getBetvalue();
		else if (_wager.getKey() != null && _wager.getKey().getOneSidedTotalOn() != null)
		{
			String keepSide = _wager.getKey().getOneSidedTotalOn();
			
			if (_wager.getTeam().equals(keepSide))
				scores[1] = 0;
			else scores[0] = 0;
		}
		
		return scores;
	}
	
	/**
	 * For spread bets, returns a string in the following format
	 * Office 4 Mos 2 3rd 7:34
	 * Format: [Picked Team] [Picked Spread Score] [Opponent] [Opponent Spread Score] [Clock]
	 * @param abbreviate if true, uses abbreviated team names, otherwise full names
	 * @return
	 */
	public String getSpreadScoreString(boolean abbreviate)
	{
		// Falls back to the stored previous score when there is no event or when
		// Score.finalWentBackwards says the current event regressed from a final.
		String score = "";
		
		if (event == null)
		{
			return getSpreadScoreStringFromFinal(abbreviate);
		}
		else if (Score.finalWentBackwards(getPreviousScore(), getEvent()))
		{
			return getSpreadScoreStringFromFinal(abbreviate);
		}
		
		String clock = event.getClock();
		float[] scores = getSpreadScores(event.getScore(), wager);
		String team = wager.getTeam();		
		String opponent = wager.getOpponent();
			
		if (abbreviate)
		{
			team = Team.calcAbbrName(team);
			opponent = Team.calcAbbrName(opponent);			
		}
		
		// Spread bets show both adjusted scores with the picked team first.
		if (wager.getBettype().equals("-") || wager.getBettype().equals("+"))
			score = team + " " + scores[0] + " " + opponent + " " + scores[1] + " " + clock;
		else if (wager.getBettype().equals("Over") || wager.getBettype().equals("Under"))
		{
			// Example: total 45 against 47.5 gives diff -2.5, and substring(1) drops the minus
			// sign to print "2.5 under 47.5".
			float total = scores[0] + scores[1];
			float diff = total - wager.getBetvalue();
			String totalStr = Float.toString(diff);
			String projection = "";
			
			if (Sport.canProjectScoreTotal(wager.getSport(), clock, wager.getKey()))
			{
				// The forecast is rounded half-up to whole points and appended after a <br>.
				// Html.fromHtml(...).toString() then turns that markup into plain text with a line
				// break.
				BigDecimal pspread = new BigDecimal(Sport.getProjectedScoreTotal(scores[0], scores[1], wager.getSport(), clock, wager.getKey()));
				pspread = pspread.setScale(0, BigDecimal.ROUND_HALF_UP);
				projection = "<br>Forecast: " + pspread.toString() + " total points";
			}
			
			String entry = "";
			
			if (wager.isHome())
				entry = opponent + " @ " + team;
			else
				entry = team + " @ " + opponent;
			
			if (diff < 0)
				score = Html.fromHtml(totalStr.substring(1) + " under " + wager.getBetvalue() + " [" + entry + "] " + clock + projection).toString();
			else if (diff > 0)
				score = Html.fromHtml(totalStr + " over " + wager.getBetvalue() + " [" + entry + "] " + clock + projection).toString();
			else
				score = Html.fromHtml("Total exactly at " + wager.getBetvalue() + " [" + entry + "] " + clock + projection).toString();
		}
		else
		{
			// Any bet type other than spread or Over/Under is shown as distance from a draw. For
			// example, 2 to 1 prints "1.0 point away from DRAW", because the float is concatenated
			// directly.
			String entry = "";
			
			if (wager.isHome())
				entry = opponent + " @ " + team;
			else
				entry = team + " @ "  + opponent;
			
			float diff = Math.abs(scores[0] - scores[1]);
			String points = "";
			
			if (diff == 0)
				points = "DRAW";
			else if (diff == 1)
				points = diff + " point away from DRAW";
			else 
				points = diff + " points away from DRAW";
			
			score = points + " [" + entry + "] " + clock;
		}
		
		return score;
	}
	
	/**
	 * Same formats as getSpreadScoreString, but built from the previous score and its clock,
	 * without a forecast or HTML conversion.
	 */
	private String getSpreadScoreStringFromFinal(boolean abbreviate)
	{
		String score = "";
		String clock = getPreviousScore().getClock();
		float[] scores = getSpreadScores(getPreviousScore(), wager);
		String team = wager.getTeam();		
		String opponent = wager.getOpponent();
			
		if (abbreviate)
		{
			team = Team.calcAbbrName(team);
			opponent = Team.calcAbbrName(opponent);			
		}
		
		if (wager.getBettype().equals("-") || wager.getBettype().equals("+"))
			score = team + " " + scores[0] + " " + opponent + " " + scores[1] + " " + clock;
		else if (wager.getBettype().equals("Over") || wager.getBettype().equals("Under"))
		{	
			float total = scores[0] + scores[1];
			float diff = total - wager.getBetvalue();
			String totalStr = Float.toString(diff);
			String entry = "";
			
			if (wager.isHome())
				entry = opponent + " @ " + team;
			else
				entry = team + " @ "  + opponent;
			
			if (diff < 0)
				score = totalStr.substring(1) + " under " + wager.getBetvalue() + " [" + entry + "] " + clock;
			else if (diff > 0)
				score = totalStr + " over " + wager.getBetvalue() + " [" + entry + "] " + clock;
			else
				score = "Total exactly at " + wager.getBetvalue() + " [" + entry + "] " + clock;
		}
		else
		{
			String entry = "";
			
			if (wager.isHome())
				entry = opponent + " @ " + team;
			else
				entry = team + " @ "  + opponent;
			
			float diff = Math.abs(scores[0] - scores[1]);
			String points = "";
			
			if (diff == 0)
				points = "DRAW";
			else if (diff == 1)
				points = diff + " point away from DRAW";
			else 
				points = diff + " points away from DRAW";
			
			score = points + " [" + entry + "] " + clock;
		}
		
		return score;
	}	
	
	/**
	 * Returns a string in the following format
	 * Mos 4 Office 2
	 * Format: [Visiting Team Short Name] [Visiting Score] [Home Team Short Name] [Home Score]
	 * @param abbreviate if true, returns abbreviated team name, otherwise full name
	 * @param showClock if true, returns the clock at the end of the score string
	 * @return
	 */
	public String getScoreString(boolean abbreviate, boolean showClock)
	{
		String score = "";
		
		if (getEvent() == null)
		{
			return getScoreStringFromFinal(abbreviate, showClock);
		}
		else if (Score.finalWentBackwards(getPreviousScore(), getEvent()))
		{
			return getScoreStringFromFinal(abbreviate, showClock);
		}
		
		// Team names come from the event here, while the fallback takes them from the wager.
		String visitingTeam = getEvent().getAwayTeam().toString();
		String homeTeam = getEvent().getHomeTeam().toString();
			
		if (abbreviate)
		{				
			visitingTeam = Team.calcAbbrName(visitingTeam);
			homeTeam = Team.calcAbbrName(homeTeam);
		}
		
		int visitingScore = getEvent().getScore().getAwayTeamScore();
		int homeScore = getEvent().getScore().getHomeTeamScore();
		String clock = "";
		
		if (showClock)
			clock = getEvent().getClock();
		
		score = visitingTeam + " " + visitingScore + " " + homeTeam + " " + homeScore + " " + clock;
		
		// Trimming removes the trailing space left when showClock is false.
		return score.trim();
	}
	
	/**
	 * With no event to name the sides, isHome decides whether the picked team or the opponent is
	 * placed in the home position.
	 */
	private String getScoreStringFromFinal(boolean abbreviate, boolean showClock)
	{
		String visitingTeam =  wager.getOpponent();
		String homeTeam =  wager.getTeam();
		
		if (!wager.isHome())
		{
			visitingTeam = getWager().getTeam();
			homeTeam = getWager().getOpponent();
		}
		
		if (abbreviate)
		{				
			visitingTeam = Team.calcAbbrName(visitingTeam);
			homeTeam = Team.calcAbbrName(homeTeam);
		}
		
		int visitingScore = getPreviousScore().getAwayTeamScore();
		int homeScore = getPreviousScore().getHomeTeamScore();
		String clock = "";
		
		if (showClock)
			clock = getPreviousScore().getClock();
		
		String score = visitingTeam + " " + visitingScore + " " + homeTeam + " " + homeScore + " " + clock;
		return score.trim();
	}
	/**
	 * Returns -1 if the outlook stayed the same or is not applicable, and 1 if the outlook has changed and the wager is now doing better,
	 * and 0 if the wager is doing worse
	 * @return
	 */
	public int getOutlookDirection()
	{
		// Both scores are ranked with the same wager. The WAGER_ codes run from worst (LOST = 0)
		// to best (WON = 7), so a larger current rank means improvement; for example, LOSING (2)
		// to WINNING (5) returns 1. A non-null previous score requires a non-null event here.
		int status = TRENDING_NOTHING;
		
		if (getPreviousScore() != null && !event.getScore().equals(getPreviousScore()))
		{				
			float[] scores = getSpreadScores(event.getScore(), wager);					
			int outlook = getWagerOutlook(scores[0], scores[1], wager, event.getScore().getClock());					
			float[] previousScores = getSpreadScores(getPreviousScore(), wager);					
			int previousOutlook = getWagerOutlook(previousScores[0], previousScores[1], wager, getPreviousScore().getClock());
						
			if (outlook != previousOutlook)
			{					
				if (outlook > previousOutlook)
					status = 1;
				else status = 0;
			}
		}
		
		return status;
	}
	
	public boolean getShouldAlert(BetBudPendingPicksDBAdapter pendingDB, BetBudPrefsDBAdapter prefs)
	{
		boolean alert = false;
		String alertOn = prefs.getAlertOn();
		
		// "NONE" suppresses every alert, before the game state is examined.
		if (alertOn.equals("NONE"))
			alert = false;
		else if (event != null && event.getScore() != null && getStatus() == STATUS_FINAL)
		{
			// For a finished game, the alert depends on the outcome recorded for this wager id in
			// the pending-picks store: only a settled LOST, PUSHED or WON triggers it.
			int dbOutcome = pendingDB.getWagerOutcome(wager.getWagerid());
			
			if (dbOutcome == WagerStatus.WAGER_LOST 
					|| dbOutcome == WagerStatus.WAGER_PUSHED 
					|| dbOutcome == WagerStatus.WAGER_WON)
				alert = true;
			else alert = false;
		}
		else if (getStatus() == WagerStatus.STATUS_FUTURE)
			alert = false;
		else if (getEvent() == null)
			alert = false;
		else if (Score.wentBackwardsInTime(getPreviousScore(), getEvent().getScore()))
			alert = false;
		else if (getPreviousScore() == null)
			alert = false;
		else if (event.getScore().equals(getPreviousScore()))
			alert = false;
		else
		{
			// Past the guards, both scores exist and differ, and the alert depends on whether
			// their ranked outlooks differ.
			float[] scores = getSpreadScores(event.getScore(), wager);					
			int outlook = getWagerOutlook(scores[0], scores[1], wager, event.getScore().getClock());					
			float[] previousScores = getSpreadScores(getPreviousScore(), wager);					
			int previousOutlook = getWagerOutlook(previousScores[0], previousScores[1], wager, getPreviousScore().getClock());
			
			if (outlook == previousOutlook)
				alert = false;			
			else
			{
				if (alertOn.equals("ANY"))
					alert = true;
				else if (alertOn.equals("BIG"))
				{
					// BIG alerts when either side of the change is a BIG rank; for example,
					// WINNING to WINNING_BIG alerts, but LOSING to WINNING does not.
					if (outlook == WagerStatus.WAGER_LOSING_BIG || outlook == WagerStatus.WAGER_WINNING_BIG)
						alert = true;
					else if (previousOutlook == WagerStatus.WAGER_LOSING_BIG || previousOutlook == WagerStatus.WAGER_WINNING_BIG)
						alert = true;
					else alert = false;
				}
				else if (alertOn.equals("CROSS"))
				{
					// CROSS alerts only when the outlook moves between the losing ranks and the
					// winning ranks. A move to or from PUSHING, such as LOSING to PUSHING, does
					// not count.
					if ((previousOutlook == WagerStatus.WAGER_LOSING || previousOutlook == WagerStatus.WAGER_LOSING_BIG)
							&& (outlook == WagerStatus.WAGER_WINNING || outlook == WagerStatus.WAGER_WINNING_BIG))
						alert = true;
					else if ((outlook == WagerStatus.WAGER_LOSING || outlook == WagerStatus.WAGER_LOSING_BIG)
							&& (previousOutlook == WagerStatus.WAGER_WINNING || previousOutlook == WagerStatus.WAGER_WINNING_BIG))
						alert = true;
					else alert = false;
				}
				else if (alertOn.equals("FINAL"))
					alert = false;
				else alert = false;
			}
		}
		
		return alert;
	}
	
	/**
	 * @return -1 if the wager is not in progress or final, or not applicable;
	 * otherwise one of the WagerStatus WAGER_... outlook values
	 */
	public int getWagerOutlook()
	{
		// -1 is returned for future games and for final states where neither the event clock nor
		// the previous score's clock reads "FINAL"; the trailing else-if branches only reassign
		// that same value.
		int outlook = -1;
		
		if (getStatus() == WagerStatus.STATUS_IN_PROGRESS && getEvent() != null
				|| getStatus() == WagerStatus.STATUS_FINAL 
					&& (getEvent() != null && getEvent().getClock().equals("FINAL") 
						|| getPreviousScore() != null && getPreviousScore().getClock().equals("FINAL")))
		{			
			float[] scores;
			
			if (getStatus() == STATUS_FINAL)
			{
				// For a finished game, the stored previous score takes precedence over the event's
				// score.
				if (getPreviousScore() != null)
				{
					scores = getSpreadScores(getPreviousScore(), getWager());
					outlook = getWagerOutlook(scores[0], scores[1], getWager(), getPreviousScore().getClock());
				}
				else if (getEvent() != null)
				{
					scores = getSpreadScores(getEvent().getScore(), getWager());
					outlook = getWagerOutlook(scores[0], scores[1], getWager(), getEvent().getClock());
				}				
			}
			else
			{
				// In progress, the current score is used unless Score.wentBackwardsInTime flags
				// it, in which case the previous score is ranked. The clock always comes from the
				// event.
				if (!Score.wentBackwardsInTime(getPreviousScore(), getEvent().getScore()))
					scores = getSpreadScores(getEvent().getScore(), getWager());
				else
					scores = getSpreadScores(getPreviousScore(), getWager());				
				
				outlook = getWagerOutlook(scores[0], scores[1], getWager(), getEvent().getClock());
			}
		}
		else if (getStatus() == WagerStatus.STATUS_FUTURE)
			outlook = -1;
		else if (getStatus() == WagerStatus.STATUS_FINAL && (getPreviousScore() == null || !getPreviousScore().getClock().equals("FINAL")))
			outlook = -1;
			
		
		return outlook;
	}
	
	/**
	 * Returns one of the WagerStatus WAGER_... outlook values based on the scores passed in,
	 * the wager parameter and the clock
	 * @param teamSpreadScore
	 * @param opponentSpreadScore
	 * @param wager
	 * @param clock
	 * @return
	 */
	public static int getWagerOutlook(float teamSpreadScore, float opponentSpreadScore, Wager wager, String clock)
	{
		// diff is picked minus opponent, so a positive value favours the wager. For totals it is
		// redefined against the bet value.
		int outlook = WagerStatus.WAGER_LOST;
		float diff = teamSpreadScore - opponentSpreadScore;
		float total = teamSpreadScore + opponentSpreadScore;
		
		if (wager.getBettype().equals("Under"))
		{
			// An Under already exceeded returns WAGER_LOST at once, even before the clock reads
			// FINAL.
			diff = wager.getBetvalue() - total;
			
			if (diff < 0)
				return outlook;
		}
		else if (wager.getBettype().equals("Over"))
		{
			// Likewise, an Over already exceeded returns WAGER_WON at once.
			diff = total - wager.getBetvalue();
			
			if (diff > 0)
				return WagerStatus.WAGER_WON;
		}
		else if (wager.getBettype().equals("Draw"))
		{
			// For a draw bet, a tie becomes 1 (favourable) and any gap becomes negative. For
			// example, 2 to 1 gives diff 1, flipped to -1, which ranks as LOSING mid-game or LOST
			// at the final.
			if (diff == 0)
				diff = 1;
			else if (diff > 0)
				diff *= -1;
		}
		
		// Before the final, totals use the projected final total when Sport can project one, and
		// the sign and size of diff choose among the in-progress ranks. At "FINAL", the sign alone
		// selects LOST, WON or PUSHED.
		if (!clock.equals("FINAL"))
		{
			if (wager.getBettype().equals("Under"))
			{
				if (Sport.canProjectScoreTotal(wager.getSport(), clock, wager.getKey()))
				{
					//estimate final score based on current scores										
					BigDecimal pspread = new BigDecimal(Sport.getProjectedScoreTotal(teamSpreadScore, opponentSpreadScore, wager.getSport(), clock, wager.getKey()));
					pspread = pspread.setScale(0, BigDecimal.ROUND_HALF_UP);
					// Example: Under 47.5 with a projection of 44.6 rounds to 45, giving diff 2.5.
					diff = wager.getBetvalue() - pspread.floatValue();
				}
			}
			else if (wager.getBettype().equals("Over"))
			{
				if (Sport.canProjectScoreTotal(wager.getSport(), clock, wager.getKey()))
				{
					BigDecimal pspread = new BigDecimal(Sport.getProjectedScoreTotal(teamSpreadScore, opponentSpreadScore, wager.getSport(), clock, wager.getKey()));
					//round the spread to remove the possibility of decimal places in the spread (like 20.24576645)
					pspread = pspread.setScale(0, BigDecimal.ROUND_HALF_UP);
					diff = pspread.floatValue() - wager.getBetvalue();
				}
			}
			
			if (diff < 0)
			{
				// getInReach sets the "BIG" threshold. With inReach 7, diff -10 is LOSING_BIG, -3
				// is LOSING, 0 is PUSHING and 8 is WINNING_BIG.
				if (diff < (wager.getInReach()*-1))
					outlook = WagerStatus.WAGER_LOSING_BIG;
				else outlook = WagerStatus.WAGER_LOSING;
			}
			else if (diff > 0)
			{
				if (diff > wager.getInReach())
					outlook = WagerStatus.WAGER_WINNING_BIG;
				else outlook = WagerStatus.WAGER_WINNING;
			}
			else
				outlook = WagerStatus.WAGER_PUSHING;
		}
		else if (diff < 0)
			outlook = WagerStatus.WAGER_LOST;
		else if (diff > 0)
			outlook = WagerStatus.WAGER_WON;
		else outlook = WagerStatus.WAGER_PUSHED;//player is pushed
								
		return outlook;
	}
	
	public Wager getWager() {
		return wager;
	}

	public void setWager(Wager wager) {
		this.wager = wager;
	}

	public Score getPreviousScore() {
		return previousScore;
	}

	public void setPreviousScore(Score previousScore) {
		this.previousScore = previousScore;
	}

	/**
	 * A single wager status always reports false.
	 */
	public boolean isParlay()
	{
		return false;
	}
	
	@Override
	public int compareTo(WagerStatus another)
	{
		// Statuses with a previous score sort ahead of those without. Two with previous scores are
		// ordered by their oldest row id ascending, and two without by wager id ascending.
		int difference = 0;
		
		if (getPreviousScore() == null && another.getPreviousScore() == null)
			difference = Long.compare(getWager().getWagerid(), another.getWager().getWagerid());
		else if (getPreviousScore() != null && another.getPreviousScore() == null)
			return -1;
		else if (getPreviousScore() == null && another.getPreviousScore() != null)
			return  1;
		else
			difference = Long.compare(getPreviousScore().getOldestRowId(), another.getPreviousScore().getOldestRowId());
	
		return difference;
	}
}
