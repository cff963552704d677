/*
 * Converts between a four-quarter game's segment names and a pair of period markers kept in the
 * inherited startPeriod and endPeriod fields, and derives labels, spinner positions, period
 * numbers and scaling figures from that pair. Markers are START, END 1ST to END 4TH, and FINAL,
 * where FINAL includes overtime and END 4TH stops before it.
 */
package com.norvilix.android.athletics.keys;

public class NCFKey extends AthleticEventKey {
	
	protected NCFKey() { }
	
	@Override
	public String[] getStartAndEndFromDescription(String description) {
		// Any unmatched description falls through to END 3RD to END 4TH, the fourth quarter
		// without overtime; a null description throws, since equals is called on it.
		return description.equals("Full Game") ? new String[] {"START", "FINAL"} :
			   description.equals("1st Half") ? new String[] {"START", "END 2ND"} :
			   description.equals("2nd Half + OT") ? new String[] {"END 2ND", "FINAL"} :
			   description.equals("2nd Half No OT") ? new String[] {"END 2ND", "END 4TH"} :
			   description.equals("1st Quarter") ? new String[] {"START", "END 1ST"} :
			   description.equals("2nd Quarter") ? new String[] {"END 1ST", "END 2ND"} :
			   description.equals("3rd Quarter") ? new String[] {"END 2ND", "END 3RD"} :
			   description.equals("4th Quarter + OT") ? new String[] {"END 3RD", "FINAL"} :
			   									new String[] {"END 3RD", "END 4TH"};
	}

	@Override
	public String getDescriptionFromStartEnd(boolean forSpinner) {
		// Both second-half pairs give the same text, so only the spinner index shows the overtime
		// choice; any unlisted pair reads as the fourth quarter.
		return startPeriod.equals("START") && endPeriod.equals("FINAL") ? "Full Game" :
			   startPeriod.equals("START") && endPeriod.equals("END 2ND") ? forSpinner ? "H1" : "1st Half" :
		       startPeriod.equals("END 2ND") && endPeriod.equals("FINAL") ?	forSpinner ? "H2" : "2nd Half" :
			   startPeriod.equals("END 2ND") && endPeriod.equals("END 4TH") ? forSpinner ? "H2" : "2nd Half" :
			   startPeriod.equals("START") && endPeriod.equals("END 1ST") ? forSpinner ? "Q1" :  "1st Quarter" :
		       startPeriod.equals("END 1ST") && endPeriod.equals("END 2ND") ? forSpinner ? "Q2" : "2nd Quarter" :
			   startPeriod.equals("END 2ND") && endPeriod.equals("END 3RD") ?  forSpinner ? "Q3" : "3rd Quarter" :
			   startPeriod.equals("END 3RD") && endPeriod.equals("FINAL") ? forSpinner ? "Q4" : "4th Quarter" : 
				   forSpinner ? "Q4" : "4th Quarter";
	}
	
	@Override
	public int getSpinnerIndexFromStartEnd() {
		// Indexes follow the order of descriptions in getStartAndEndFromDescription, so 8 covers
		// both the no-overtime fourth quarter and any unlisted pair.
		return startPeriod.equals("START") && endPeriod.equals("FINAL") ? 0 :
			   startPeriod.equals("START") && endPeriod.equals("END 2ND") ? 1 :
		       startPeriod.equals("END 2ND") && endPeriod.equals("FINAL") ? 2 :
			   startPeriod.equals("END 2ND") && endPeriod.equals("END 4TH") ? 3 :
			   startPeriod.equals("START") && endPeriod.equals("END 1ST") ? 4 :
		       startPeriod.equals("END 1ST") && endPeriod.equals("END 2ND") ? 5 :
			   startPeriod.equals("END 2ND") && endPeriod.equals("END 3RD") ?  6 :
			   startPeriod.equals("END 3RD") && endPeriod.equals("FINAL") ? 7 : 8;
	}
	
	public int getStartPeriodInt() {
		// Numbers the boundary the segment starts after: START 0, END 1ST 1, END 2ND 2, anything
		// else 3.
		return startPeriod.equals("START") ? 0 :
			   startPeriod.equals("END 1ST") ? 1 :
			   startPeriod.equals("END 2ND") ? 2 : 3;
	}
	
	public int getEndPeriodInt() {
		// END 4TH and FINAL both give 4, so overtime does not change the number.
		return endPeriod.equals("END 1ST") ? 1 :
			   endPeriod.equals("END 2ND") ? 2 : 
			   endPeriod.equals("END 3RD") ? 3 : 4;
	}
	
	public double getSubtractPercentageForLateStart() {
		// Negative share of the game already played at the start marker: starting at END 1ST gives
		// -25, at END 3RD -75.
		return (startPeriod.equals("START") && endPeriod.equals("FINAL")) || (startPeriod.equals("START") && endPeriod.equals("END 2ND")) ? 0 : 
			   (startPeriod.equals("END 2ND") && endPeriod.equals("FINAL")) ? -50 :
			   (startPeriod.equals("END 2ND") && endPeriod.equals("END 4TH")) ? -50 :
			   (startPeriod.equals("START") && endPeriod.equals("END 1ST")) ? 0 :
			   (startPeriod.equals("END 1ST") && endPeriod.equals("END 2ND")) ? -25 :
			   (startPeriod.equals("END 2ND") && endPeriod.equals("END 3RD")) ? -50 :
			   (startPeriod.equals("END 3RD") && endPeriod.equals("FINAL")) ? -75 : -75;
	}
	
	public double getEndMultiplierForEarlyEnd() {
		// 1 for the whole game, 2 for a half, 4 for a quarter; for the second quarter, 1/4 × 4 =
		// 1, a full game.
		return (startPeriod.equals("START") && endPeriod.equals("FINAL")) ? 1 : 
			   (startPeriod.equals("START") && endPeriod.equals("END 2ND")) ? 2 : 
			   (startPeriod.equals("END 2ND") && endPeriod.equals("FINAL")) ? 2 :
			   (startPeriod.equals("END 2ND") && endPeriod.equals("END 4TH")) ? 2 :
			   (startPeriod.equals("START") && endPeriod.equals("END 1ST")) ? 4 :
			   (startPeriod.equals("END 1ST") && endPeriod.equals("END 2ND")) ? 4 :
			   (startPeriod.equals("END 2ND") && endPeriod.equals("END 3RD")) ? 4 :
			   (startPeriod.equals("END 3RD") && endPeriod.equals("FINAL")) ? 4 : 4;
	}
}
