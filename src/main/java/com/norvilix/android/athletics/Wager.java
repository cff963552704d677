/*
 * Holds one wager on a matchup: the picked team and opponent, a sport code, a bet type with its
 * value, a home flag and an optional event key for the span. Both constructors look up a per-sport
 * in-reach value through Sport.createInstance. isOnEvent matches the wager against an
 * AthleticEvent by team, opponent and sport, and getWagerString builds display text from bet type,
 * value and key. Equality and hashing cover only the bet terms, never the id, timestamps, risk or
 * game-started state.
 */
package com.norvilix.android.athletics;

import com.norvilix.android.athletics.keys.AthleticEventKey;

public class Wager {	
	private String team;
	private String opponent;
	private String sport;
	private String bettype;
	private float betvalue;
	private boolean isHome;
	private long wagerid;
	/**
	 * Stays -1 until setBetEntered is called, so getBetEntered returns -1 for a wager never
	 * stamped.
	 */
	private long milliseconds = -1;//this is the time the wager was entered into the system
	private AthleticEventKey key; //period/quarter/half span of the wager and one-sided total info
	private boolean hasGameStarted = false;
	/**
	 * The default of 7 is overwritten in both constructors by the sport's own getInReach value.
	 */
	private int inReach = 7;
	private Risk risked = null;
	/**
	 * Boxed so it can stay null while no outcome time has been set.
	 */
	private Long wagerOutcomeTime = null;
	
	/**
	 * Leaves team, opponent, bet type and value unset; callers must fill them with setters before
	 * isOnEvent or getWagerString read them.
	 */
	public Wager(String sport) {
		this.sport = sport;
		Sport sportInstance = Sport.createInstance(sport);
		inReach = sportInstance.getInReach();		
	}
	public Wager(String team, String opponent, String sport, String bettype,	float betvalue, boolean isHome) {
		super();
		this.team = team;
		this.opponent = opponent;
		this.sport = sport;
		this.bettype = bettype;
		this.betvalue = betvalue;
		this.isHome = isHome;
		Sport sportInstance = Sport.createInstance(sport);
		inReach = sportInstance.getInReach();		
	}

	public Risk getRisked() {
		return risked;
	}
	public void setRisked(Risk risked) {
		this.risked = risked;
	}
	public int getInReach() {
		return inReach;
	}
	public void setInReach(int inReach) {
		this.inReach = inReach;
	}
	public boolean isHasGameStarted() {
		return hasGameStarted;
	}
	public void setHasGameStarted(boolean hasGameStarted) {
		this.hasGameStarted = hasGameStarted;
	}
	public long getBetEntered() {
		return milliseconds;
	}
	public void setBetEntered(long milliseconds) {
		this.milliseconds = milliseconds;
	}
	/**
	 * Checks the stored side: a home wager needs team to be the event's home team and opponent its
	 * away team, an away wager the reverse, and in both cases the sport code must equal the text
	 * of event.getSport(). Right teams with the wrong side flag do not match.
	 */
	public boolean isOnEvent(AthleticEvent event) {
		boolean isOnEvent = false;
		
		if (isHome) {
			if (team.equals(event.getHomeTeam().getName()) && sport.equals(event.getSport().toString()) && opponent.equals(event.getAwayTeam().getName())) {
				isOnEvent = true;
			}
		}
		else {
			if (team.equals(event.getAwayTeam().getName()) && sport.equals(event.getSport().toString()) && opponent.equals(event.getHomeTeam().getName())) {
				isOnEvent = true;
			}
		}
		
		return isOnEvent;
	}
	public String getTeam() {
		return team;
	}
	public void setTeam(String team) {
		this.team = team;
	}
	public String getOpponent() {
		return opponent;
	}
	public void setOpponent(String opponent) {
		this.opponent = opponent;
	}
	public String getSportString() {
		return sport;
	}
	/**
	 * Maps the lower-case sport code to a Sport constant; any code not listed, including a
	 * different case of a listed one, yields null.
	 */
	public Sport getSport() {
		
		Sport mysport = null;
		if (sport.equals("nfl"))
			mysport = Sport.NFL;
		else if (sport.equals("ncb"))
			mysport = Sport.COLLEGE_BASKETBALL;
		else if (sport.equals("ncf"))
			mysport = Sport.COLLEGE_FOOTBALL;
		else if (sport.equals("nba"))
			mysport = Sport.NBA;
		else if (sport.equals("nhl"))
			mysport = Sport.NHL;
		else if (sport.equals("mlb"))
			mysport = Sport.MLB;
		else if (sport.equals("soccer"))
			mysport = Sport.SOCCER;
		else if (sport.equals("wnba"))
			mysport = Sport.WNBA;
		else if (sport.equals("cfl"))
			mysport = Sport.CFL;
		else if (sport.equals("afl"))
			mysport = Sport.AFL;
		
		
		return mysport;
	}

	public void setSport(String sport) {
		this.sport = sport;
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
	public boolean isHome() {
		return isHome;
	}
	public void setHome(boolean isHome) {
		this.isHome = isHome;
	}
	public long getWagerid() {
		return wagerid;
	}	
	public void setWagerid(long wagerid) {
		this.wagerid = wagerid;
	}
	/**
	 * Builds the label in two steps, the bet part and then the span. For "-" with value 3.5 it
	 * gives "-3.5"; for Over 45.5 it gives "Over 45.5", prefixed by the key's one-sided total when
	 * set; any other bet type becomes "DRAW" with no value.
	 */
	public String getWagerString(boolean abbreviate) {
		String wagerString = "";
		String bettype = getBettype();
		
		// Append the wager value if necessary
		if (bettype.equals("+") || bettype.equals("-")) {
			wagerString += bettype + getBetvalue();
		} else if (bettype.equals("Over") || bettype.equals("Under")) {
			if (key != null && key.getOneSidedTotalOn() != null) {
				wagerString = key.getOneSidedTotalOn() + " ";
			}
			wagerString += bettype + " " + getBetvalue();
		} else {
			wagerString = "DRAW";
		}
		
		// Append the period/quarter/etc info
		if (key != null) {
			String keyString = key.getDescriptionFromStartEnd(abbreviate);		
			// A key whose description is "Full Game" adds nothing, so full-game wagers show only
			// the bet part; other spans are appended after a comma.
			if (!keyString.equals("Full Game")) {
				wagerString += ", " + keyString;
			}
		}
		return wagerString;
	}
	/**
	 * Uses the same seven fields as equals, so equal wagers hash alike; 1231 and 1237 are the
	 * values Boolean.hashCode uses.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((bettype == null) ? 0 : bettype.hashCode());
		result = prime * result + Float.floatToIntBits(betvalue);
		result = prime * result + (isHome ? 1231 : 1237);
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		result = prime * result
				+ ((opponent == null) ? 0 : opponent.hashCode());
		result = prime * result + ((sport == null) ? 0 : sport.hashCode());
		result = prime * result + ((team == null) ? 0 : team.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Wager other = (Wager) obj;
		if (bettype == null) {
			if (other.bettype != null)
				return false;
		} else if (!bettype.equals(other.bettype))
			return false;
		// Bit comparison makes 0.0 and -0.0 unequal and NaN equal to itself, in step with
		// floatToIntBits in hashCode.
		if (Float.floatToIntBits(betvalue) != Float.floatToIntBits(other.betvalue))
			return false;
		if (isHome != other.isHome)
			return false;
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		if (opponent == null) {
			if (other.opponent != null)
				return false;
		} else if (!opponent.equals(other.opponent))
			return false;
		if (sport == null) {
			if (other.sport != null)
				return false;
		} else if (!sport.equals(other.sport))
			return false;
		if (team == null) {
			if (other.team != null)
				return false;
		} else if (!team.equals(other.team))
			return false;
		return true;
	}
	
	public AthleticEventKey getKey() {
		return key;
	}
	public void setKey(AthleticEventKey key) {
		this.key = key;
	}
	public Long getWagerOutcomeTime() {
		return wagerOutcomeTime;
	}
	public void setWagerOutcomeTime(Long wagerOutcomeTime) {
		this.wagerOutcomeTime = wagerOutcomeTime;
	}
	
}
