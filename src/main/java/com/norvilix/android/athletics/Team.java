/*
 * Holds one side of a matchup: display name, abbreviation, score, sport, raw start time, home and
 * final flags, an event id, and nullable odds values for spread, total, moneyline and draw
 * moneyline. Each team points to its opponent through a plain reference, and clone builds a copy
 * of both sides. equals and hashCode identify a team by name plus sport, while compareTo orders by
 * name alone.
 */
package com.norvilix.android.athletics;

/**
 * Team information storage and convenience methods.
 */
public class Team implements Comparable<Team> {
	
	private String name;
	private String abbr;
	
	private Team opponent = null;
	
	/**
	 * Stays at -1 until setPoints is called.
	 */
	private int points = -1;
	
	private Sport sport = null;
	/**
	 * the raw start time stamp
	 */
	private String startTime = "";
	
	private boolean isHome = false;
	private boolean isFinal = false;

	private Float donSpread = null;
	private Float donTotal = null;
	private Float donML = null;
	private Float donDrawML = null;
	private String dbEventId = null;

	/**
	 * @param name display quality name for the team
	 */
	public Team(String name) {
		super();
		this.name = name;
	}

	@Override
	public Team clone() {
		// Needs non-null name, abbr, sport and startTime on this team, and a non-null opponent
		// with non-null name, sport and startTime, or these copies throw NullPointerException.
		Team c = new Team(new String(name));
		c.setAbbr(new String(abbr));
		if (dbEventId != null) {
			c.setDbEventId(new String(dbEventId));
		}
		c.setHome(isHome);
		c.setPoints(points);
		
		// The sport is rebuilt from its abbreviation; PARLAY maps to "nfl" in toString, so a
		// PARLAY team is copied as NFL.
		c.setSport(Sport.createInstance(sport.toString()));
		c.setStartTime(new String(startTime));
		
		if (donDrawML != null) {
			c.setDonDrawML(new Float(donDrawML));
		}
		if (donML != null) {
			c.setDonML(new Float(donML));
		}
		if (donSpread != null) {
			c.setDonSpread(new Float(donSpread));
		}
		if (donTotal != null) {
			c.setDonTotal(new Float(donTotal));
		}
		
		// The opponent copy gets no abbreviation, final flag or opponent of its own, so
		// c.getOpponent().getOpponent() is null.
		Team o = new Team(new String(opponent.name));
		
		if (opponent.dbEventId != null) {
			o.setDbEventId(new String(opponent.dbEventId));
		}
		o.setHome(opponent.isHome);
		o.setPoints(opponent.points);
		
		o.setSport(Sport.createInstance(opponent.sport.toString()));
		o.setStartTime(new String(opponent.startTime));
		if (opponent.donDrawML != null) {
			o.setDonDrawML(new Float(opponent.donDrawML));
		}
		if (opponent.donML != null) {
			o.setDonML(new Float(opponent.donML));
		}
		if (opponent.donSpread != null) {
			o.setDonSpread(new Float(opponent.donSpread));
		}
		if (opponent.donTotal != null) {
			o.setDonTotal(new Float(opponent.donTotal));
		}
		
		c.setOpponent(o);
		
		return c;
	}
	
	/**
	 * Get the line or null if a line is unset.
	 * 
	 * @return a float[2] where [0] is the spread and [1] is the total, or null
	 */
    public float[] getDonLine() {
    	// Index 0 starts at -99 so that a team with only a total, say 45.5, yields {-99, 45.5}; a
    	// missing total leaves index 1 at 0.
    	float[] lines = new float[] { -99, 0 };
    	boolean gotSome = false;

    	if (donSpread != null) {
    		lines[0] = donSpread;
    		gotSome = true;
    	}
    	if (donTotal != null) {
    		lines[1] = donTotal;
    		gotSome = true;
    	}

    	// With both spread and total unset the caller gets null rather than the placeholder array.
    	if (!gotSome) lines = null;
    	return lines;
    }

	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * @param name normal name
	 * @return the abbreviated name, name portions longer than 6 letters cut to 4
	 */
	public static String calcAbbrName(String name) {
		// Example: "Golden State Warriors" keeps "Golden" (6 letters) and "State", cuts "Warriors"
		// to "Warr", giving "Golden State Warr". Runs of spaces yield empty parts, so inner double
		// spaces survive; trim only strips the ends.
		String abbrName = "";
		String[] parts = name.split(" ");
		for (String p : parts) {
			if (p.length() > 6) {
				abbrName += p.substring(0, 4) + " ";
			} else {
				abbrName += p + " ";
			}
		}
		return abbrName.trim();
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Team getOpponent() {
		return opponent;
	}

	public void setOpponent(Team opponent) {
		this.opponent = opponent;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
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

	public boolean isHome() {
		return isHome;
	}

	public void setHome(boolean isHome) {
		this.isHome = isHome;
	}

	public boolean isFinal() {
		return isFinal;
	}

	public void setFinal(boolean isFinal) {
		this.isFinal = isFinal;
	}

	@Override
	public int compareTo(Team another) {
		// Sport is ignored here, so same-named teams in different sports compare as 0 even though
		// equals reports them unequal.
		return this.name.compareTo(another.name);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same two fields as equals, so equal teams always hash alike.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((sport != null) ? sport.hashCode() : 0);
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
		Team other = (Team) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		// Enum constants are singletons, so identity comparison suffices, and two null sports
		// count as equal.
		if (sport != other.sport)
			return false;
		return true;
	}

	public Float getDonSpread() {
		return donSpread;
	}

	public void setDonSpread(Float donSpread) {
		this.donSpread = donSpread;
	}

	public Float getDonTotal() {
		return donTotal;
	}

	public void setDonTotal(Float donTotal) {
		this.donTotal = donTotal;
	}

	public Float getDonML() {
		return donML;
	}

	public void setDonML(Float donML) {
		this.donML = donML;
	}

	public Float getDonDrawML() {
		return donDrawML;
	}

	public void setDonDrawML(Float donDrawML) {
		this.donDrawML = donDrawML;
	}

	public String getDbEventId() {
		return dbEventId;
	}

	public void setDbEventId(String dbEventId) {
		this.dbEventId = dbEventId;
	}

	public String getAbbr() {
		return abbr;
	}

	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}
	
}
