/*
 * Holds one game's home and away scores with a clock string, plus a row id that stays at
 * Long.MAX_VALUE until set.
 */
package com.norvilix.android.athletics;

public class Score {

	private int homeTeamScore;
	private int awayTeamScore;
	private String clock;
	private long oldestRowId = Long.MAX_VALUE;
	
	public Score(int homeTeamScore, int awayTeamScore, String clock) {
		this.homeTeamScore = homeTeamScore;
		this.awayTeamScore = awayTeamScore;
		this.clock = clock;
	}
	
	public long getOldestRowId() {
		return oldestRowId;
	}
	
	public void setOldestRowId(long rowId) {
		this.oldestRowId = rowId;
	}
	
	/**
	 * This check and wentBackwardsInTime always return false and read neither argument.
	 */
	public static boolean finalWentBackwards(Score previousScore, AthleticEvent event) {
		return false;
	}
	
	public static boolean wentBackwardsInTime(Score previousScore, Score currentScore) {
		return false;
	}
	
	@Override
	public String toString() {
		// The away score comes first, so away 17 and home 21 at "Q4 2:00" print "17 21 Q4 2:00".
		return awayTeamScore + " " + homeTeamScore + " " + clock;
	}
	
	/**
	 * The clock and row id play no part in hashing or equality, so two scores of 17–21 at
	 * different clock times compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + awayTeamScore;
		result = prime * result + homeTeamScore;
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
		Score other = (Score) obj;
		if (awayTeamScore != other.awayTeamScore)
			return false;
		if (homeTeamScore != other.homeTeamScore)
			return false;
		return true;
	}

	public String getClock() {
		return clock;
	}
	
	public void setClock(String clock) {
		this.clock = clock;
	}
	
	public int getHomeTeamScore() {
		return homeTeamScore;
	}
	
	public void setHomeTeamScore(int homeTeamScore) {
		this.homeTeamScore = homeTeamScore;
	}
	
	public int getAwayTeamScore() {
		return awayTeamScore;
	}
	
	public void setAwayTeamScore(int awayTeamScore) {
		this.awayTeamScore = awayTeamScore;
	}
}
