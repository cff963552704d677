package com.norvilix.android.athletics;

import com.norvilix.android.athletics.keys.AthleticEventKey;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The possible sport types (note, including PARLAY)
 */
public enum Sport {
	PARLAY, NFL, COLLEGE_FOOTBALL, COLLEGE_BASKETBALL, NBA, NHL, MLB, SOCCER, WNBA, CFL, AFL;

	/**
	 * @param nameStr this matches the same abbreviation as in toString()
	 * @return a sport based on the name string
	 */
	public static Sport createInstance(String nameStr) {
		// Matching is exact and case-sensitive, and nameStr must be non-null. Any unrecognised
		// string falls back to NFL, including "parlay", because PARLAY has no abbreviation here.
		return nameStr.equals("nfl") ? NFL : 
			nameStr.equals("ncf") ? COLLEGE_FOOTBALL : 
			nameStr.equals("ncb") ? COLLEGE_BASKETBALL : 
			nameStr.equals("nba") ? NBA :
			nameStr.equals("nhl") ? NHL :
			nameStr.equals("mlb") ? MLB :
			nameStr.equals("soccer") ? SOCCER :
			nameStr.equals("wnba") ? WNBA :
			nameStr.equals("cfl") ? CFL :
			nameStr.equals("afl") ? AFL :
			NFL;
	}

	/**
	 * @return three letter abbreviation of the sport
	 */
	@Override
	public String toString() {
		String value;
		// PARLAY takes the default and prints "nfl", so createInstance(toString()) returns the
		// same constant for every sport except PARLAY, which comes back as NFL.
		switch (this) {
		case NFL:
			value = "nfl";
			break;
		case COLLEGE_FOOTBALL:
			value = "ncf";
			break;
		case COLLEGE_BASKETBALL:
			value = "ncb";
			break;
		case NBA:
			value = "nba";
			break;
		case NHL:
			value = "nhl";
			break;
		case MLB:
			value = "mlb";
			break;
		case SOCCER:
			value = "soccer";
			break;
		case WNBA:
			value = "wnba";
			break;
		case CFL:
			value = "cfl";
			break;
		case AFL:
			value = "afl";
			break;
		default:
			value = "nfl";
			break;
		}
		return value;
	}

	/**
	 * @return a display quality of the sport (proper capitalization)
	 */
	public String toSexyString() {
		String value;
		// PARLAY shows as "NFL" here. Only toStatString gives it its own label.
		switch (this) {
		case NFL:
			value = "NFL";
			break;
		case COLLEGE_FOOTBALL:
			value = "NCAA Football";
			break;
		case COLLEGE_BASKETBALL:
			value = "NCAA Basketball";
			break;
		case NBA:
			value = "NBA";
			break;
		case NHL:
			value = "NHL";
			break;
		case MLB:
			value = "MLB";
			break;
		case SOCCER:
			value = "Soccer";
			break;
		case WNBA:
			value = "WNBA";
			break;
		case CFL:
			value = "CFL";
			break;
		case AFL:
			value = "Arena Football";
			break;
		default:
			value = "NFL";
			break;
		}
		return value;
	}

	/**
	 * @return a display quality of the sport (proper capitalization) for stats
	 */
	public String toStatString() {
		String value;
		switch (this) {
		case PARLAY:
			value = "Parlays";
			break;
		case NFL:
			value = "NFL";
			break;
		case COLLEGE_FOOTBALL:
			value = "NCAA Football";
			break;
		case COLLEGE_BASKETBALL:
			value = "NCAA Basketball";
			break;
		case NBA:
			value = "NBA";
			break;
		case NHL:
			value = "NHL";
			break;
		case MLB:
			value = "MLB";
			break;
		case SOCCER:
			value = "Soccer";
			break;
		case WNBA:
			value = "WNBA";
			break;
		case CFL:
			value = "CFL";
			break;
		case AFL:
			value = "AFL";
			break;
		default:
			value = "NFL";
			break;
		}
		return value;
	}

	/**
	 * these are acceptable numbers for being a projected inside game
	 * 
	 * @return the threshold of points away from even
	 */
	public int getInReach() {
		// The default of 7 covers NFL, college football, college basketball, CFL and PARLAY.
		int inReach = 7;
		switch (this) {
		case NBA:
			inReach = 10;
			break;
		case NHL:
			inReach = 1;
			break;
		case MLB:
			inReach = 2;
			break;
		case SOCCER:
			inReach = 1;
			break;
		case WNBA:
			inReach = 10;
			break;
		case AFL:
			inReach = 14;
			break;
		default:
			inReach = 7;
			break;
		}
		return inReach;
	}
	
	/**
	 * @return what I feel is the akin to projecting a total
	 */
	public static float getProjectedScoreTotal(float points1, float points2, Sport sport, String timeAndOrLeft, AthleticEventKey aek) {
		float projected = 0;
		double percentDone = getGamePercentDone(sport, timeAndOrLeft, aek);

		float currentTotal = points1 + points2;
		// Scales the current total up to a full game, e.g. 40 points at 50% done projects 80. Only
		// meaningful when canProjectScoreTotal holds, since -1 or 0 percent gives a negative or
		// infinite result.
		projected = currentTotal / ((float) percentDone / 100);

		// 110 is the sentinel for extra time, where dividing by 1.1 would project less than the
		// current score. A sport-specific remaining amount is added instead.
		if (percentDone != 110) {
			// A tie projected to gain less than a point gets roughly one scoring unit, so a level
			// game is not projected to finish level. Soccer gets it only before 75%.
			if (points1 - points2 == 0 && projected - (points1 + points2) < 1) {
				// at tie and not projecting much changes, make a change

				if (sport == Sport.NHL) {
					projected += 1;
				} else if (sport == Sport.NFL || sport == Sport.COLLEGE_FOOTBALL || sport == Sport.AFL || sport == Sport.CFL) {
					projected += 3;
				} else if (sport == Sport.NBA || sport == Sport.COLLEGE_BASKETBALL || sport == Sport.WNBA) {
					projected += 2;
				} else if (sport == Sport.MLB) {
					projected += 1;
				} else if (sport == Sport.SOCCER) {
					if (percentDone < 75) projected += 1;
				}
				
			}
		} else {
			if (sport == Sport.COLLEGE_FOOTBALL || sport == Sport.AFL || sport == Sport.CFL) {		
				projected = currentTotal + 10;
			} else if (sport == Sport.NHL || sport == Sport.MLB) {
				if (points1 - points2 == 0) {
					// A tied NHL or MLB game in extra time needs one more goal or run to end.
					projected = currentTotal + 1;
				} else {
					projected = currentTotal;
				}
			} else if (sport == Sport.NFL) {
				projected = currentTotal + 3;
			} else if (sport == Sport.NBA) {
				// e.g. 200 points in NBA overtime projects 221.
				projected = currentTotal + (0.105f * currentTotal);
			} else if (sport == Sport.COLLEGE_BASKETBALL || sport == Sport.WNBA) {
				projected = currentTotal + (0.125f * currentTotal);
			} else {
				projected = currentTotal;
			}
		}
		
		
		return projected;
	}
	
	/**
	 * @return true if percentage done is large enough to accurately project a total from
	 */
	public static boolean canProjectScoreTotal(Sport sport, String timeAndOrLeft, AthleticEventKey aek) {
		boolean can = false;
		double percentDone = getGamePercentDone(sport, timeAndOrLeft, aek);
		// Final games (100) are rejected and the 110 sentinel passes. -1 fails every threshold
		// below.
		if (percentDone < 100 || percentDone == 110) {
			// Thresholds: over 12.5% for most sports, 16.5% for NHL, 33% for MLB and soccer.
			if (percentDone > 12.5 && sport != Sport.NHL && sport != Sport.MLB && sport != Sport.SOCCER) {
				can = true;
			} else if (percentDone > 16.5 && sport != Sport.MLB && sport != Sport.SOCCER) {
				can = true;
			} else if (percentDone > 33) {
				can = true;
			}
		}
		return can;
	}

	/**
	 * Get the percent done.
	 * 110 is a percent done that indicates a need for a more complicated calc that is specific to the sport
	 * 
	 * @param sport
	 * @param timeAndOrLeft
	 * @return 0 to 100 or 110, -1 if unknown or probably not started
	 */
	public static double getGamePercentDone(Sport sport, String timeAndOrLeft, AthleticEventKey aek) {
		double percentDone = -1;
		Pattern timeP = Pattern.compile("[0-9]+:[0-9]+");
		Matcher timeMatch = timeP.matcher(timeAndOrLeft);

		// Checks run in order, so a string matching several takes the first branch, e.g. anything
		// containing FINAL is 100 even with a clock. " OT" needs its leading space so it does not
		// match inside "BOT".
		if (timeAndOrLeft.contains("FINAL")) {
			percentDone = 100;
		} else if (timeAndOrLeft.contains("TOP") || timeAndOrLeft.contains("BOT")) {
			// baseball: each half-inning is one segment, halfway through it is assumed
			Pattern p = Pattern.compile("[0-9]+[SNRTO][TDH]");
			Matcher match = p.matcher(timeAndOrLeft);

			if (match.find()) {
				int segmentNumber = Integer.parseInt(match.group().substring(0, 1));
				try {
					// Two digits are tried after one. For "1ST" the text "1S" fails to parse and 1
					// is kept; "10TH" gives 10, which is extra innings and returns 110.
					segmentNumber = Integer.parseInt(match.group().substring(0, 2));
				} catch (Exception e) {}
				if (segmentNumber > 9) {
					percentDone = 110;
				} else {
					// Converts to a half-inning index, e.g. top of the 3rd is 5 and bottom is 6.
					// Index 5 spans 22.2% to 27.8%, giving a midpoint of 25.0.
					segmentNumber = segmentNumber * 2;
					if (timeAndOrLeft.contains("TOP")) segmentNumber--;

					double percentDoneAtStart = getPercentDoneAtStartOfGameSegment(sport, segmentNumber, aek);

					double percentDoneAtEnd = getPercentDoneAtEndOfGameSegment(sport, segmentNumber, false, aek);
					double percentageCurrentInning = (percentDoneAtEnd - percentDoneAtStart) / 2;
					percentDone = percentDoneAtStart + percentageCurrentInning;
				}
			}
		} else if (timeAndOrLeft.contains(" OT") || timeAndOrLeft.contains(" SO")) {
			if (timeMatch.find()) {
				if (sport == Sport.NBA || sport == Sport.COLLEGE_BASKETBALL || sport == Sport.WNBA) {
					String[] time = timeMatch.group().split(":");
					int min = Integer.parseInt(time[0]);
					int sec = Integer.parseInt(time[1]);
					
					// e.g. 2:30 left in NBA overtime is 0.5 done, so 89.5 + 5.25 = 94.75.
					int sLeft = (min * 60) + sec; // overtime is 300 seconds in the NBA, 5 minutes
					double couldBeDone = (double) sLeft / 300; // fraction
					double done = 1 - couldBeDone; // fraction
					
					if (sport == Sport.NBA) {
						percentDone = 89.5 + 10.5 * done; // percentDone
						if (percentDone > 100) percentDone = 100;
					} else {
						percentDone = 87.5 + 12.5 * done; // percentDone
						if (percentDone > 100) percentDone = 100;
					}
				} else {
					// Overtime in non-basketball sports returns the sentinel.
					percentDone = 110;
				}
			} else if (timeAndOrLeft.contains("END")) {
				if (sport == Sport.NBA) {
					percentDone = 89.5;
				} else if (sport == Sport.COLLEGE_BASKETBALL || sport == Sport.WNBA) {
					percentDone = 87.5;
				} else {
					percentDone = 110;
				}
			} else {
				percentDone = 110;
			}
		} else if (timeAndOrLeft.toUpperCase().contains("HALF")) {
			percentDone = 50;
		} else if (timeAndOrLeft.contains("END")) {
			// Only single-digit ordinals are read here, unlike the baseball branch.
			Pattern p = Pattern.compile("[0-9][SNRTO][TDH]");
			Matcher match = p.matcher(timeAndOrLeft);

			if (match.find()) {
				int segmentNumber = Integer.parseInt(match.group().substring(0, 1));
				// Baseball segments are half-innings, so the end of an inning ends its bottom half.
				if (sport == Sport.MLB) segmentNumber = segmentNumber * 2;
				percentDone = getPercentDoneAtEndOfGameSegment(sport, segmentNumber, true, aek);
			}
    	} else if (timeMatch.find()) {
    		Pattern p = Pattern.compile("[0-9][SNRTO][TDH]");
    		Matcher match = p.matcher(timeAndOrLeft);

			// With a clock but no ordinal, the result stays -1.
			if (match.find()) {
				int segmentNumber = Integer.parseInt(match.group().substring(0, 1));

				// strong assumption of an even distribution; not too bad of an assumption
				double percentDoneAtStart = getPercentDoneAtStartOfGameSegment(sport, segmentNumber, aek);

				double percentDoneAtEnd = getPercentDoneAtEndOfGameSegment(sport, segmentNumber, false, aek);

				String[] time = timeMatch.group().split(":");
				int min = Integer.parseInt(time[0]);

				int sec = Integer.parseInt(time[1]);
				int sLeft = (min * 60) + sec;
				
				double gameSegPercent = getPercentDoneOfSegmentFromSeconds(sport, sLeft);

				// e.g. NFL 2ND with 7:30 left: 25 + (50 - 25) * 50% = 37.5.
				double amountToAdd = (percentDoneAtEnd - percentDoneAtStart) * (gameSegPercent / 100);
				percentDone = percentDoneAtStart + amountToAdd;
				
				if (percentDone > 100) percentDone = 100;
    		}
    	}

		return percentDone;
	}

	/**
	 * Get the percentage done of this segment given the seconds on the clock.
	 * 
	 * @param sport
	 * @param sLeftTEMP seconds on the clock
	 * @return 0 to 100
	 */
	private static double getPercentDoneOfSegmentFromSeconds(Sport sport, int sLeftTEMP) {
		// default is college and NFL
		double totalSec = 900;

		// soccer time counts up; time past the first half is reduced by one half
		int sLeft = sLeftTEMP;
		// Segment lengths in seconds: 900 for NFL, college football, CFL, AFL and PARLAY; 1200 for
		// NHL periods and college basketball halves; 720 for NBA; 600 for WNBA; 2700 for each
		// soccer half.
		if (sport == Sport.NHL || sport == Sport.COLLEGE_BASKETBALL) {
			totalSec = 1200;
		} else if (sport == Sport.NBA) {
			totalSec = 720;
		} else if (sport == Sport.WNBA) {
			totalSec = 600;
		} else if (sport == Sport.SOCCER) {
			totalSec = 2700;

			// The soccer clock counts up across both halves, e.g. 60:00 is 3600 s, becomes 900 s,
			// and is 33.3% of the second half.
			if (sLeft > totalSec) sLeft = (int) (sLeft - totalSec);
		}
		double couldBeDone = sLeft / totalSec; // fraction
		double done = 1 - couldBeDone; // fraction
		double gameSegPercent = done * 100; // percentDone

		if (sport == Sport.SOCCER) {
			// Because the soccer clock counts up, the elapsed fraction is the clock fraction
			// itself.
			gameSegPercent = couldBeDone * 100; // percentDone
		}
		return gameSegPercent;
	}
	
	/**
	 * @return the percentage done up to the point where a new segment of this number begins
	 */
    private static double getPercentDoneAtStartOfGameSegment(Sport sport, int segmentNumber, AthleticEventKey aek) {
    	double percentDone = 0;
    	
    	// todo: I think I've caught these instances but what if I didn't?
    	if (sport == Sport.NHL) {
			if (segmentNumber == 1) {
				percentDone = 0;
			} else if (segmentNumber == 2) {
				percentDone = 33.33;
			} else {
				percentDone = 66.66;
			}
		} else if (sport == Sport.COLLEGE_BASKETBALL || sport == Sport.SOCCER) {
			if (segmentNumber == 1) {
				percentDone = 0;
			} else {
				percentDone = 50;
			}
		} else if (sport == Sport.MLB) {
			// 18 half-innings in nine innings; segmentNumber here is a half-inning index.
			double inningPercentDone = (double) 100 / 18; // each half-inning is 5.5555% done
			percentDone = (segmentNumber - 1) * inningPercentDone;
		} else {
			if (segmentNumber == 1) {
				percentDone = 0;
			} else if (segmentNumber == 2) {
				percentDone = 25;
			} else if (segmentNumber == 3) {
				percentDone = 50;
			} else {
				// Any segment past 4 starts at 75.
				percentDone = 75;
			}
		}

    	if (aek != null) {
			// The offset is added before the multiplier, so the multiplier scales it too. This
			// method never returns 110, so it needs no sentinel guard.
			percentDone = percentDone + aek.getSubtractPercentageForLateStart();
			percentDone = percentDone * aek.getEndMultiplierForEarlyEnd();
		}
    	
    	return percentDone;
    }
    
    /**
     * @param sport
     * @param segmentNumber
     * @param isEND is one word close to end and other close to start?
     * @return 0 to 100 or 110
     */
    private static double getPercentDoneAtEndOfGameSegment(Sport sport, int segmentNumber, boolean isEND, AthleticEventKey aek) {
    	double percentDone = 0;
    	
    	if (sport == Sport.NHL) {
    		if (segmentNumber == 1) {
				percentDone = 33.33;
			} else if (segmentNumber == 2) {
				percentDone = 66.66;
			} else {
				// A finished third period may lead to overtime, hence the sentinel. A running
				// clock in the third still ends at 100.
				if (isEND) {
					percentDone = 110;
				} else {
					percentDone = 100;
				}
			}
		} else if (sport == Sport.COLLEGE_BASKETBALL) {
			if (segmentNumber == 1) {
				percentDone = 50;
			} else {
				if (isEND) {
					// possibly overtime, so 110%
					percentDone = 110;
				} else {
					percentDone = 100;
				}
			}
		} else if (sport == Sport.SOCCER) {
			// Soccer never returns 110 at segment end.
			if (segmentNumber == 1) {
				percentDone = 50;
			} else {
				percentDone = 100;
			}
		} else if (sport == Sport.MLB) {
			double inningPercentDone = (double) 100 / 18; // each half-inning is 5.5555% done
			percentDone = segmentNumber * inningPercentDone;
		} else {
			if (segmentNumber == 1) {
				percentDone = 25;
			} else if (segmentNumber == 2) {
				percentDone = 50;
			} else if (segmentNumber == 3) {
				percentDone = 75;
			} else {
				if (isEND) {
					// possibly overtime, so 110%
					percentDone = 110;
				} else {
					percentDone = 100;
				}
			}
		}
    	
    	// 110 is left unadjusted so callers comparing against it still recognise it.
    	if (aek != null && percentDone != 110) {
			percentDone = percentDone + aek.getSubtractPercentageForLateStart();
			percentDone = percentDone * aek.getEndMultiplierForEarlyEnd();
		}
    	
    	return percentDone;
    }

}
