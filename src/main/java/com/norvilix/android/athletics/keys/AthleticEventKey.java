/*
 * Identifies one wager's slice of a game by wager id, event id, sport and a start/end period pair,
 * and rescales a live event's score to that slice. The createInstance factories map a Sport to a
 * per-league subclass, and that subclass supplies the period labels and integer indexes through
 * the abstract methods. adjustEvent clones the event and chooses one of three private routines by
 * whether the slice starts at START or ends at FINAL. Those routines read the event's period
 * summary JSON at the indexes the subclass returns. equals and hashCode cover the five identifying
 * fields.
 */
package com.norvilix.android.athletics.keys;

import com.norvilix.android.R;
import com.norvilix.android.athletics.AthleticEvent;
import com.norvilix.android.athletics.Sport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AthleticEventKey {

	protected long wagerid;
	/**
	 * Period labels such as START, FINAL or league-specific markers; adjustEvent and the subclass
	 * lookups call equals on them, so they must be non-null first.
	 */
	protected String eventid;
	protected String startPeriod;
	protected String endPeriod;
	protected Sport sport;
	/**
	 * Left out of equals and hashCode, so keys differing only here compare equal.
	 */
	private String oneSidedTotalOn = null;
	
	/**
	 * Picks the subclass without filling any field, so callers must set the periods and the other
	 * fields through the setters; WNBA shares NBAKey, and CFL and AFL share NFLKey.
	 */
	public static AthleticEventKey createInstance(Sport sport){
		AthleticEventKey key = null;
		switch(sport){
			case NFL:
				key = new NFLKey();
				break;
			case COLLEGE_FOOTBALL:
				key = new NCFKey();
				break;
			case COLLEGE_BASKETBALL:
				key = new NCBKey();
				break;
			case NBA:
				key = new NBAKey();
				break;
			case NHL:
				key = new NHLKey();
				break;
			case MLB:
				key = new MLBKey();
				break;
			case SOCCER:
				key = new SoccerKey();
				break;
			case WNBA:
				key = new NBAKey();
				break;
			case CFL:
				key = new NFLKey();
				break;
			case AFL:
				key = new NFLKey();
				break;
		}
		return key;
	}
	/**
	 * Parses the sport name with Sport.createInstance, chooses the subclass as the other factory
	 * does, then sets all five identifying fields.
	 */
	public static AthleticEventKey createInstance(long wagerid, String eventid, String startPeriod, String endPeriod, String sport){
		Sport newSport = Sport.createInstance(sport);
		AthleticEventKey key = null;
		switch(newSport){
			case NFL:
				key = new NFLKey();
				break;
			case COLLEGE_FOOTBALL:
				key = new NCFKey();
				break;
			case COLLEGE_BASKETBALL:
				key = new NCBKey();
				break;
			case NBA:
				key = new NBAKey();
				break;
			case NHL:
				key = new NHLKey();
				break;
			case MLB:
				key = new MLBKey();
				break;
			case SOCCER:
				key = new SoccerKey();
				break;
			case WNBA:
				key = new NBAKey();
				break;
			case CFL:
				key = new NFLKey();
				break;
			case AFL:
				key = new NFLKey();
				break;
		}
		key.wagerid = wagerid;
		key.eventid = eventid;
		key.startPeriod = startPeriod;
		key.endPeriod = endPeriod;
		key.sport = newSport;
		return key;
	}
	/**
	 * Returns the resource id of the string array of in-game choices; when areThereRealFieldGoals
	 * is false the matching _noFG array is used, e.g. NBA with false gives
	 * R.array.in_game_nba_noFG, and WNBA, CFL and AFL reuse the NBA or NFL arrays.
	 */
	public static int getInGameSpinnerItems(Sport sport, boolean areThereRealFieldGoals){
		int spinnerItems = R.array.in_game_nfl;
		switch(sport){
			case NFL:
				spinnerItems = R.array.in_game_nfl;
				if(!areThereRealFieldGoals){
					spinnerItems = R.array.in_game_nfl_noFG;
				}
				break;
			case COLLEGE_FOOTBALL:
				spinnerItems = R.array.in_game_ncf;
				if(!areThereRealFieldGoals){
					spinnerItems = R.array.in_game_ncf_noFG;
				}
				break;
			case COLLEGE_BASKETBALL:
				spinnerItems = R.array.in_game_ncb;
				if(!areThereRealFieldGoals){
					spinnerItems = R.array.in_game_ncb_noFG;
				}
				break;
			case NBA:
				spinnerItems = R.array.in_game_nba;
				if(!areThereRealFieldGoals){
					spinnerItems = R.array.in_game_nba_noFG;
				}
				break;
			case NHL:
				spinnerItems = R.array.in_game_nhl;
				if(!areThereRealFieldGoals){
					spinnerItems = R.array.in_game_nhl_noFG;
				}
				break;
			case MLB:
				spinnerItems = R.array.in_game_mlb;
				if(!areThereRealFieldGoals){
					spinnerItems = R.array.in_game_mlb_noFG;
				}
				break;
			case SOCCER:
				spinnerItems = R.array.in_game_soccer;
				if(!areThereRealFieldGoals){
					spinnerItems = R.array.in_game_soccer_noFG;
				}
				break;
			case WNBA:
				spinnerItems = R.array.in_game_nba;
				if(!areThereRealFieldGoals){
					spinnerItems = R.array.in_game_nba_noFG;
				}
				break;
			case CFL:
				spinnerItems = R.array.in_game_nfl;
				if(!areThereRealFieldGoals){
					spinnerItems = R.array.in_game_nfl_noFG;
				}
				break;
			case AFL:
				spinnerItems = R.array.in_game_nfl;
				if(!areThereRealFieldGoals){
					spinnerItems = R.array.in_game_nfl_noFG;
				}
				break;
		}
		return spinnerItems;
	}

	/**
	 * getStartPeriodInt and getEndPeriodInt give the loop bounds for adjustEvent's routines, and
	 * getDescriptionFromStartEnd(false) gives the text placed after "Awaiting ".
	 */
	public abstract String[] getStartAndEndFromDescription(String description);
	public abstract String getDescriptionFromStartEnd(boolean forSpinner);
	public abstract int getSpinnerIndexFromStartEnd();
	public abstract int getStartPeriodInt();
	public abstract int getEndPeriodInt();
	public abstract double getSubtractPercentageForLateStart();
	public abstract double getEndMultiplierForEarlyEnd();
	
	public long getWagerid() {
		return wagerid;
	}

	public void setWagerid(long wagerid) {
		this.wagerid = wagerid;
	}
	
	public String getEventid() {
		return eventid;
	}

	public void setEventid(String eventid) {
		this.eventid = eventid;
	}

	public String getStartPeriod() {
		return startPeriod;
	}

	public void setStartPeriod(String startPeriodFromEvent) {
		this.startPeriod = startPeriodFromEvent;
	}

	public String getEndPeriod() {
		return endPeriod;
	}

	public void setEndPeriod(String endPeriod) {
		this.endPeriod = endPeriod;
	}
	
	public Sport getSport() {
		return sport;
	}

	public void setSport(Sport sport) {
		this.sport = sport;
	}
	
	public String getOneSidedTotalOn() {
		return oneSidedTotalOn;
	}
	
	public void setOneSidedTotalOn(String onSide) {
		this.oneSidedTotalOn = onSide;
	}
	/**
	 * Hashes the same five fields equals compares, counting null strings as 0 and folding the long
	 * wager id to an int by XOR of its halves.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = (prime * result) + ((endPeriod == null) ? 0 : endPeriod.hashCode());
		result = (prime * result) + ((eventid == null) ? 0 : eventid.hashCode());
		result = (prime * result) + ((sport == null) ? 0 : sport.hashCode());
		result = (prime * result) + ((startPeriod == null) ? 0 : startPeriod.hashCode());
		result = (prime * result) + (int) (wagerid ^ (wagerid >>> 32));
		return result;
	}
	/**
	 * Demands the identical runtime class, so an NBAKey and an NFLKey with equal fields differ;
	 * sport is compared with != since it is an enum constant.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		if (obj == null){
			return false;
		}
		if (getClass() != obj.getClass()){
			return false;
		}
		AthleticEventKey other = (AthleticEventKey) obj;
		if (endPeriod == null) {
			if (other.endPeriod != null){
				return false;
			}
		}
		else if (!endPeriod.equals(other.endPeriod)){
			return false;
		}
		if (eventid == null) {
			if (other.eventid != null){
				return false;
			}
		}
		else if (!eventid.equals(other.eventid)){
			return false;
		}
		if (sport != other.sport){
			return false;
		}
		if (startPeriod == null) {
			if (other.startPeriod != null){
				return false;
			}
		}
		else if (!startPeriod.equals(other.startPeriod)){
			return false;
		}
		if (wagerid != other.wagerid){
			return false;
		}
		return true;
	}
	
	/**
	 * All changes are made on the object event.clone() returns. If both teams show -1 points the
	 * clone is returned as is, and a START-to-FINAL key also leaves it unchanged. Otherwise
	 * START-to-X cuts the game early, X-to-FINAL drops the early periods, and X-to-Y does both.
	 */
	public AthleticEvent adjustEvent(AthleticEvent event) throws JSONException{
		AthleticEvent adjustedEvent = event.clone();
		if(adjustedEvent.getHomeTeam().getPoints() != -1 || adjustedEvent.getAwayTeam().getPoints() != -1){
			if(startPeriod.equals("START") && endPeriod.equals("FINAL")){
				//do nothing
			} else if(startPeriod.equals("START")){
				int endPeriodInt = this.getEndPeriodInt();
				adjustedEvent = adjustEarlyEnd(adjustedEvent, endPeriodInt);
			} else if(endPeriod.equals("FINAL")){
				int startPeriodInt = this.getStartPeriodInt();
				String descriptiveStart = this.getDescriptionFromStartEnd(false);
				adjustedEvent = adjustLateStart(adjustedEvent, startPeriodInt, descriptiveStart);
			} else{
				int startPeriodInt = this.getStartPeriodInt();
				int endPeriodInt = this.getEndPeriodInt();
				String descriptiveStart = this.getDescriptionFromStartEnd(false);
				adjustedEvent = adjustMiddle(adjustedEvent, startPeriodInt, endPeriodInt, descriptiveStart);
			}
		}
		return adjustedEvent;
	}
	/**
	 * Sums the away and home scores of entries with an index below endPeriodInt, and stops at the
	 * first entry whose bbClockPeriod equals endPeriod, whose index equals endPeriodInt, or whose
	 * index is endPeriodInt - 1 while the clock reads HALFTIME. Reaching that entry sets the clock
	 * to FINAL. For an NBA first half, endPeriodInt is 2: entries 0 and 1 are summed, and the loop
	 * stops at entry 2, or at entry 1 during halftime.
	 */
	private AthleticEvent adjustEarlyEnd(AthleticEvent adjustedEvent, int endPeriodInt) throws JSONException{
		JSONArray pScores = new JSONArray(adjustedEvent.getPeriodSummary());
		int currentAwayScore = 0;
		int currentHomeScore = 0;
		//sum the period scores before the end period and mark the event final once it is reached
		for(int i = 0; i < pScores.length(); i++){
			JSONObject obj = pScores.getJSONObject(i);
			if(i < endPeriodInt){
				currentAwayScore += obj.getInt("awayScore");
				currentHomeScore += obj.getInt("homeScore");
			}
			// The score is added before this check, so the stopping entry counts only when its
			// index is below endPeriodInt.
			if(obj.getString("bbClockPeriod").equals(this.endPeriod) || (i == endPeriodInt || (i == endPeriodInt - 1 && adjustedEvent.getClock() != null && adjustedEvent.getClock().equals("HALFTIME")))){
				adjustedEvent.setClock("FINAL");
				break;
			}
		}
		adjustedEvent.getAwayTeam().setPoints(currentAwayScore);
		adjustedEvent.getHomeTeam().setPoints(currentHomeScore);
		return adjustedEvent;
	}
	/**
	 * Scores are summed only once the summary has more entries than startPeriodInt, and then every
	 * entry from that index on counts, overtime included. Otherwise both scores become -1, e.g. an
	 * NBA END 2ND-to-FINAL key with two entries reads "Awaiting 2nd Half".
	 */
	private AthleticEvent adjustLateStart(AthleticEvent adjustedEvent, int startPeriodInt, String descriptiveStart) throws JSONException{
		JSONArray pScores = new JSONArray(adjustedEvent.getPeriodSummary());
		if(pScores.length() > startPeriodInt){
			int currentAwayScore = 0;
			int currentHomeScore = 0;
			for(int i = startPeriodInt; i < pScores.length(); i++){
				JSONObject obj = pScores.getJSONObject(i);
				currentAwayScore += obj.getInt("awayScore");
				currentHomeScore += obj.getInt("homeScore");					
			}
			adjustedEvent.getAwayTeam().setPoints(currentAwayScore);
			adjustedEvent.getHomeTeam().setPoints(currentHomeScore);
		} else{
			adjustedEvent.getAwayTeam().setPoints(-1);
			adjustedEvent.getHomeTeam().setPoints(-1);
			adjustedEvent.setStartTime("Awaiting " + descriptiveStart);
		}
		return adjustedEvent;
	}
	/**
	 * Applies both rules: it gives -1 scores and an Awaiting start time until there are more than
	 * startPeriodInt entries, and then sums from startPeriodInt to below endPeriodInt with
	 * adjustEarlyEnd's stop rule. For an NBA third quarter (2, 3) only entry 2 is summed.
	 */
	private AthleticEvent adjustMiddle(AthleticEvent adjustedEvent, int startPeriodInt, int endPeriodInt, String descriptiveStart) throws JSONException{
		JSONArray pScores = new JSONArray(adjustedEvent.getPeriodSummary());
		if(pScores.length() > startPeriodInt){
			int currentAwayScore = 0;
			int currentHomeScore = 0;
			//sum the period scores from the start period up to the end period and mark the event final once it is reached
			for(int i = startPeriodInt; i < pScores.length(); i++){
				JSONObject obj = pScores.getJSONObject(i);
				if(i < endPeriodInt){
					currentAwayScore += obj.getInt("awayScore");
					currentHomeScore += obj.getInt("homeScore");
				}
				if(obj.getString("bbClockPeriod").equals(this.endPeriod) || (i == endPeriodInt || (i == endPeriodInt - 1 && adjustedEvent.getClock() != null && adjustedEvent.getClock().equals("HALFTIME")))){
					adjustedEvent.setClock("FINAL");
					break;
				}			
			}
			adjustedEvent.getAwayTeam().setPoints(currentAwayScore);
			adjustedEvent.getHomeTeam().setPoints(currentHomeScore);
		} else{
			adjustedEvent.getAwayTeam().setPoints(-1);
			adjustedEvent.getHomeTeam().setPoints(-1);
			adjustedEvent.setStartTime("Awaiting " + descriptiveStart);
		}
		return adjustedEvent;
	}	
}
