/*
 * Converts two-half segment names to and from the inherited startPeriod and endPeriod markers,
 * where 45:00 1ST marks halftime, and derives labels, spinner index, half numbers and scaling
 * figures from that pair.
 */
package com.norvilix.android.athletics.keys;

public class SoccerKey extends AthleticEventKey {
	
	protected SoccerKey() { }
	
	@Override
	public String[] getStartAndEndFromDescription(String description) {
		// Any description other than the first two, null excepted, becomes the second half.
		return description.equals("Full Game") ? new String[] {"START", "FINAL"} :
			   description.equals("1st Half") ? new String[] {"START", "45:00 1ST"} :
			   new String[] {"45:00 1ST", "FINAL"};
	}

	@Override
	public String getDescriptionFromStartEnd(boolean forSpinner) {
		return startPeriod.equals("START") && endPeriod.equals("FINAL") ? "Full Game" :
			   startPeriod.equals("START") && endPeriod.equals("45:00 1ST") ? forSpinner ? "H1" : "1st Half" : forSpinner ? "H2" : "2nd Half";  
	}
	
	@Override
	public int getSpinnerIndexFromStartEnd() {
		return startPeriod.equals("START") && endPeriod.equals("FINAL") ? 0 :
			   startPeriod.equals("START") && endPeriod.equals("45:00 1ST") ? 1 : 2;
	}

	public int getStartPeriodInt() {
		return startPeriod.equals("START") ? 0 :  1;
	}
	
	public int getEndPeriodInt() {
		// Only FINAL gives 2, so halftime and any other marker give 1.
		return endPeriod.equals("FINAL") ? 2 : 1;
	}
	
	public double getSubtractPercentageForLateStart() {
		return (startPeriod.equals("START") && endPeriod.equals("FINAL")) ||
			   (startPeriod.equals("START") && endPeriod.equals("45:00 1ST")) ? 0 : -50;
	}
	
	public double getEndMultiplierForEarlyEnd() {
		// Both halves get 2, since each is half of a game.
		return (startPeriod.equals("START") && endPeriod.equals("FINAL")) ? 1 : 2;
	}
}
