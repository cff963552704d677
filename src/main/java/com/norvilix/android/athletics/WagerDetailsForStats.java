/*
 * Carries the facts about one settled wager that statistics need: sports, spans, bet type and
 * value, outcome, parlay membership, team names and stake amounts. getCountBy picks the weight a
 * wager adds to a tally, and getXAxisValue picks the key it is grouped under for a chosen axis
 * constant. Outcome times are shifted into local time before they are formatted or compared, and
 * compareTo orders wagers by that shifted time. The inner TopBottomCounter tallies wins, losses
 * and pushes per team and sorts teams for best or worst lists.
 */
package com.norvilix.android.athletics;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class WagerDetailsForStats implements Comparable<WagerDetailsForStats> {
	private long wagerid = -1;
	private ArrayList<String> sports = new ArrayList<String>();
	private String bettype;
	private float betvalue;
	private int outcome;
	/**
	 * -1 means no parlay outcome was set; getParlayOutcome then falls back to outcome.
	 */
	private int parlayOutcome = -1;
	private long outcomeTime;
	private float origBetValue = 0;
	private float bankroll = 0;
	private int riskType = Risk.TYPE_CASH;
	private boolean isPartOfParlay = false;
	private boolean isTeaser = false;
	private Long parlayId = null;
	private ArrayList<String> spans = new ArrayList<String>();
	private String teamName = "";
	private String opponentName = "";
	private String label = "Default";
	
	/**
	 * Shared formatter that turns outcome times into sortable yyyyMMdd keys for the date axis.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

	public static final int COUNT_BY_WINLOSS = 0;
	public static final int COUNT_BY_DOLLARS = 1;
	public static final int COUNT_BY_UNITS = 2;

	public static final int XAXIS_SPREAD_VALUE = 0;
	public static final int XAXIS_SIDE_LABEL = 1;
	public static final int XAXIS_BANKROLL = 2;
	public static final int XAXIS_DATE = 3;
	public static final int XAXIS_SPORT = 4;
	public static final int XAXIS_SPAN = 5;
	public static final int XAXIS_OVERUNDER_VALUE = 6;
	public static final int XAXIS_UNITS = 7;
	public static final int XAXIS_TEAMS = 8;
	
	public WagerDetailsForStats(long wagerid) {
		this.wagerid = wagerid;
	}
	
	/**
	 * Copies both lists into new ArrayLists, so adding sports or spans to the copy leaves the
	 * original untouched. parlayOutcome is copied through getParlayOutcome, so an unset -1 arrives
	 * as the outcome itself, and the copy reports the same parlay outcome.
	 */
	@Override
	public WagerDetailsForStats clone() {
		WagerDetailsForStats w = new WagerDetailsForStats(wagerid);
		ArrayList<String> newSports = new ArrayList<String>();
		for (String s : sports)
			newSports.add(s);
		w.sports = newSports;
		w.setBettype(bettype);
		w.setBetvalue(betvalue);
		w.setOutcome(outcome);
		w.setParlayOutcome(getParlayOutcome());
		w.setOutcomeTime(outcomeTime);
		w.setBankroll(bankroll);
		w.setRiskType(riskType);
		w.setPartOfParlay(isPartOfParlay);
		w.setTeaser(isTeaser);
		w.setParlayId(parlayId);
		w.setOrigBetValue(origBetValue);
		ArrayList<String> newSpans = new ArrayList<String>();
		for (String s : spans)
			newSpans.add(s);
		w.spans = newSpans;
		w.setTeamName(teamName);
		w.setOpponentName(opponentName);
		w.setLabel(label);
		return w;
	}

	/**
	 * Units and dollars both weigh a wager by its bankroll field, win/loss by 1.
	 */
	public float getCountBy(int countByMethod) {
		float countBy = 1; // Unknown methods count each wager as 1.
		switch (countByMethod) {
		case COUNT_BY_UNITS:
			// Units are counted by the bankroll
			countBy = bankroll;
			break;
		case COUNT_BY_DOLLARS:
			// Dollars are counted by the bankroll
			countBy = bankroll;
			break;
		case COUNT_BY_WINLOSS:
			// Each wager counts as 1
			countBy = 1;
			break;
		}
		return countBy;
	}

	/**
	 * Returns an Integer, Float or String depending on the axis, and null for an unknown axis. The
	 * span and sport axes read only the first list entry and throw if that list is empty.
	 */
	public Object getXAxisValue(int xaxis, boolean parlaysGrouped) {
		Object xvalue = null;
		switch (xaxis) {
		case XAXIS_UNITS:
			// The cast truncates toward zero, so a stake of 12.75 groups under 12.
			xvalue = new Integer((int)origBetValue);
			break;
		case XAXIS_BANKROLL:
			xvalue = new Integer((int)origBetValue);
			break;
		case XAXIS_DATE:
			Calendar datePart = Calendar.getInstance();
			// Uses the local-shifted time from getOutcomeTime, not the raw field.
			datePart.setTimeInMillis(getOutcomeTime());
			xvalue = sdf.format(datePart.getTime());
			break;
		case XAXIS_SPAN:
			// Tests run in the order H, Inn, Q, P, so a span containing both H and Q counts as
			// Half; with no match the value is Full Game with the space written as %20.
			xvalue = (spans.get(0).contains("H") ? "Half" : (spans.get(0).contains("Inn") ? "Inning" : 
									spans.get(0).contains("Q") ? "Quarter" : (spans.get(0).contains("P") ? "Period" : "Full%20Game")));
			break;
		case XAXIS_SIDE_LABEL:
			// Parlay and teaser legs collapse into one group only when parlaysGrouped is set.
			// Otherwise Draw is tested first, then a zero value before the sign, so "-" with 0
			// gives 5Moneyline, while Over gives "2Over". The leading digit fixes the string sort
			// order of the groups.
			if (isPartOfParlay && parlaysGrouped)
				xvalue = (!isTeaser ? "4Parlay" : "6Teaser");
			else {
				xvalue = bettype.equals("Draw") ? "3Draw" : 
							(betvalue == 0 ? "5Moneyline" : (bettype.equals("-") ? "0Favorite" : (bettype.equals("+") ? "1Dog" : 
								"2" + bettype)));
			}
			break;
		case XAXIS_SPORT:
			xvalue = sports.get(0).toUpperCase();
			break;
		case XAXIS_SPREAD_VALUE:
			// A "-" bet with positive 3.5 becomes -3.5, so favourites fall below zero and dogs
			// above.
			xvalue = (bettype.equals("-") && betvalue > 0) ? new Float(betvalue * -1) : new Float(betvalue);
			break;
		case XAXIS_OVERUNDER_VALUE:
			xvalue = (bettype.equals("-") && betvalue > 0) ? new Float(betvalue * -1) : new Float(betvalue);
			break;
		case XAXIS_TEAMS:
			xvalue = teamName;
			break;
		}
		return xvalue;
	}

	public long getWagerid() {
		return wagerid;
	}

	public ArrayList<String> getSports() {
		return sports;
	}

	public void addSport(String sport) {
		sports.add(sport);
	}

	public String getBettype() {
		return bettype;
	}

	public void setBettype(String bettype) {
		this.bettype = bettype;
	}

	public float getBetvalue() {
		return betvalue;
	}

	public void setBetvalue(float betvalue) {
		this.betvalue = betvalue;
	}

	public int getOutcome() {
		return outcome;
	}

	public void setOutcome(int outcome) {
		this.outcome = outcome;
	}

	/**
	 * Reads outcomeTime as a GMT instant, or the current time if it is zero or negative, and adds
	 * the local zone's offset at the current moment in whole hours. For a zone at -5:00 the result
	 * is five hours earlier; a +5:30 offset truncates to 5 hours.
	 */
	public long getOutcomeTime() {
		TimeZone gmt = TimeZone.getTimeZone("GMT");
		Calendar cal = Calendar.getInstance(gmt);
		if (outcomeTime > 0)
			cal.setTimeInMillis(outcomeTime);
		Calendar localCal = Calendar.getInstance();
		int offset = localCal.getTimeZone().getOffset(localCal.getTime().getTime());
		int offsetInHours = offset / 1000 / 60 / 60;
		cal.add(Calendar.HOUR_OF_DAY, offsetInHours);
		localCal.setTimeInMillis(cal.getTimeInMillis());
		return localCal.getTimeInMillis();
	}

	public void setOutcomeTime(long outcomeTime) {
		this.outcomeTime = outcomeTime;
	}

	public float getBankroll() {
		return bankroll;
	}

	public void setBankroll(float bankroll) {
		this.bankroll = bankroll;
	}

	public boolean isPartOfParlay() {
		return isPartOfParlay;
	}

	public void setPartOfParlay(boolean isPartOfParlay) {
		this.isPartOfParlay = isPartOfParlay;
	}

	public boolean isTeaser() {
		return isTeaser;
	}

	public void setTeaser(boolean isTeaser) {
		this.isTeaser = isTeaser;
	}

	public Long getParlayId() {
		return parlayId;
	}

	public void setParlayId(Long parlayId) {
		this.parlayId = parlayId;
	}

	public int getRiskType() {
		return riskType;
	}

	public void setRiskType(int riskType) {
		this.riskType = riskType;
	}
	/**
	 * Rounds the float's exact binary value half-up to two places, so 12.346 becomes 12.35.
	 */
	public float getOrigBetValue() {
		return new BigDecimal(origBetValue).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	public void setOrigBetValue(float origBetValue) {
		this.origBetValue = origBetValue;
	}

	public ArrayList<String> getSpans() {
		return spans;
	}

	public void addSpan(String span) {
		spans.add(span);
	}

	public int getParlayOutcome() {
		return (parlayOutcome == -1) ? outcome : parlayOutcome;
	}

	public void setParlayOutcome(int parlayOutcome) {
		this.parlayOutcome = parlayOutcome;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public String getOpponentName() {
		return opponentName;
	}

	public void setOpponentName(String opponentName) {
		this.opponentName = opponentName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Ascending by local-shifted outcome time; wagers with no outcome time use the current time as
	 * read at each call.
	 */
	@Override
    public int compareTo(WagerDetailsForStats other) {
		return Long.compare(getOutcomeTime(), other.getOutcomeTime());
	}
	
	/**
	 * Win, loss and push tally for one team; top chooses whether compareTo sorts best-first or
	 * worst-first. Equality and hash rest on teamName alone.
	 */
	public class TopBottomCounter implements Comparable<TopBottomCounter> {
		public float wins = 0;
		public float losses = 0;
		public float pushes = 0;
		public String teamName = "";
		public boolean top = true;
		
		public TopBottomCounter(String teamName){
			this.teamName = teamName;
		}
		
		public float addWin() {
			wins++;
			return wins;
		}
		public float addLoss() {
			losses++;
			return losses;
		}
		public float addPush() {
			pushes++;
			return pushes;
		}
		/**
		 * Pushes count with losses, and a zero side becomes 1 before dividing: 3 wins and 1 loss
		 * give 75.0, 3 wins and none also give 75.0, 0 wins and 4 losses give 20.0, and no games
		 * give 50.0.
		 */
		public Float getWinPercentage() {
			Float rounded = 0f;
			try {
				float myWins = wins == 0 ? 1 : wins; 
				float myLosses = losses + pushes;
				myLosses = myLosses == 0 ? 1 : myLosses;
				float percentage = myWins / (myWins + myLosses);
				//Round to the 1st decimal point
				percentage *= 100;
				rounded = new BigDecimal(percentage).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			}
			catch (Exception x) {
				//Do nothing
			}
			return rounded;
		}
		
		/**
		 * With top set, the higher percentage comes first and ties go to more wins; otherwise the
		 * lower percentage comes first and ties go to more losses. Percentages are recomputed on
		 * every comparison.
		 */
		@Override
	    public int compareTo(TopBottomCounter other) {
			int retVal = 0;
			if (top) {
				//Flip the order to reversed so we sort in descending order
				retVal = other.getWinPercentage().compareTo(getWinPercentage());
				//Use a second sort (on wins or losses) to ensure consistency
				if (retVal == 0)
					retVal = Float.compare(other.wins, wins);
			}
			else {
				//Ascending order
				retVal = getWinPercentage().compareTo(other.getWinPercentage());
				//Use a second sort (on wins or losses) to ensure consistency
				if (retVal == 0)
					retVal = Float.compare(other.losses, losses);
			}
			return retVal;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((teamName == null) ? 0 : teamName.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			TopBottomCounter other = (TopBottomCounter) obj;
			return teamName.equals(other.teamName);
		}
	}

}
