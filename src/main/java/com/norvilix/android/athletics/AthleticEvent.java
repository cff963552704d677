package com.norvilix.android.athletics;

/**
 * One game of the scores feed: its two teams, start time, clock and period scores.
 */
public class AthleticEvent implements Comparable<AthleticEvent> {

	private Team homeTeam;
	private Team awayTeam;
	private Sport sport = null;
	/**
	 * the start time as shown, in local time
	 */
	private String startTime = "";
	/**
	 * the raw start time stamp of the feed
	 */
	private String startTimeZ = "";
	private String dbEventId = null;
	private String clock = null;
	/**
	 * JSON array of the scores per period, as the feed sends it
	 */
	private String periodSummary = null;

	public AthleticEvent(Team homeTeam, Team awayTeam) {
		this.homeTeam = homeTeam;
		this.awayTeam = awayTeam;
	}

	/**
	 * Built from the teams' points on each call, so it follows later changes; null until both
	 * teams have points.
	 */
	public Score getScore() {
		if (homeTeam.getPoints() < 0 || awayTeam.getPoints() < 0) {
			return null;
		}
		return new Score(homeTeam.getPoints(), awayTeam.getPoints(), clock);
	}

	@Override
	public AthleticEvent clone() {
		Team home = homeTeam.clone();
		Team away = awayTeam.clone();
		home.setOpponent(away);
		away.setOpponent(home);
		AthleticEvent c = new AthleticEvent(home, away);
		c.setSport(sport);
		c.setStartTime(startTime);
		c.setStartTimeZ(startTimeZ);
		c.setDbEventId(dbEventId);
		c.setClock(clock);
		c.setPeriodSummary(periodSummary);
		return c;
	}

	/**
	 * Orders by the feed's start time stamp, then by the away team.
	 */
	@Override
	public int compareTo(AthleticEvent another) {
		int difference = startTimeZ.compareTo(another.startTimeZ);
		if (difference == 0) {
			difference = awayTeam.compareTo(another.awayTeam);
		}
		return difference;
	}

	@Override
	public String toString() {
		return awayTeam + " @ " + homeTeam;
	}

	public Team getHomeTeam() {
		return homeTeam;
	}

	public Team getAwayTeam() {
		return awayTeam;
	}

	public Sport getSport() {
		return sport;
	}

	public void setSport(Sport sport) {
		this.sport = sport;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStartTimeZ() {
		return startTimeZ;
	}

	public void setStartTimeZ(String startTimeZ) {
		this.startTimeZ = startTimeZ;
	}

	public String getDbEventId() {
		return dbEventId;
	}

	public void setDbEventId(String dbEventId) {
		this.dbEventId = dbEventId;
	}

	public String getClock() {
		return clock;
	}

	public void setClock(String clock) {
		this.clock = clock;
	}

	public String getPeriodSummary() {
		return periodSummary;
	}

	public void setPeriodSummary(String periodSummary) {
		this.periodSummary = periodSummary;
	}
}
