/*
 * Maps three-period game segment names to start and end markers held in the inherited startPeriod
 * and endPeriod fields, and reads that pair back as labels, spinner indexes, period numbers and
 * scaling figures. FINAL includes overtime and shootout, while END 3RD marks the end of
 * regulation.
 */
package com.norvilix.android.athletics.keys;

public class NHLKey extends AthleticEventKey {
	
	protected NHLKey() { }
	
	@Override
	public String[] getStartAndEndFromDescription(String description) {
		// Unmatched descriptions become END 2ND to END 3RD, the third period without overtime;
		// null throws.
		return description.equals("Full Game") ? new String[] {"START", "FINAL"} :
			   description.equals("1st Period") ? new String[] {"START", "END 1ST"} :
			   description.equals("2nd Period") ? new String[] {"END 1ST", "END 2ND"} :
			   description.equals("3rd Period + OT/SO") ? new String[] {"END 2ND", "FINAL"} :
			   description.equals("Regulation Only") ? new String[] {"START", "END 3RD"} :
			   new String[] {"END 2ND", "END 3RD"};
	}

	@Override
	public String getDescriptionFromStartEnd(boolean forSpinner) {
		// The overtime and regulation-only third periods share one label; any other pair falls to
		// it too.
		return startPeriod.equals("START") && endPeriod.equals("FINAL") ? "Full Game" :
			   startPeriod.equals("START") && endPeriod.equals("END 1ST") ? forSpinner ? "P1" : "1st Period" :
			   startPeriod.equals("END 1ST") && endPeriod.equals("END 2ND") ? forSpinner ? "P2" : "2nd Period" :
			   startPeriod.equals("END 2ND") && endPeriod.equals("FINAL") ? forSpinner ? "P3" : "3rd Period" :
		       startPeriod.equals("START") && endPeriod.equals("END 3RD") ? forSpinner ? "REG" : "Regulation Only" : 
		       forSpinner ? "P3" : "3rd Period";
	}
	
	@Override
	public int getSpinnerIndexFromStartEnd() {
		// Index 4 is the third period without overtime or any unlisted pair, and 5 is regulation
		// only, unlike the parsing order.
		return startPeriod.equals("START") && endPeriod.equals("FINAL") ? 0 :
			   startPeriod.equals("START") && endPeriod.equals("END 1ST") ? 1 :
			   startPeriod.equals("END 1ST") && endPeriod.equals("END 2ND") ? 2 :
			   startPeriod.equals("END 2ND") && endPeriod.equals("FINAL") ? 3 :
			   startPeriod.equals("START") && endPeriod.equals("END 3RD") ? 5 : 4;
	}

	public int getStartPeriodInt() {
		return startPeriod.equals("START") ? 0 : startPeriod.equals("END 1ST") ? 1 : 2;
	}
	
	public int getEndPeriodInt() {
		// END 3RD and FINAL both give 3.
		return endPeriod.equals("END 1ST") ? 1 :
			   endPeriod.equals("END 2ND") ? 2 : 3;
	}
	
	public double getSubtractPercentageForLateStart() {
		// Start at END 1ST gives -33.33, at END 2ND -66.66; starts at START give 0.
		return (startPeriod.equals("START") && endPeriod.equals("FINAL")) || 
			   (startPeriod.equals("START") && endPeriod.equals("END 1ST")) || 
			   (startPeriod.equals("START") && endPeriod.equals("END 3RD")) ? 0 :  
			   (startPeriod.equals("END 1ST") && endPeriod.equals("END 2ND")) ? -33.33 : 
			   (startPeriod.equals("END 2ND") && endPeriod.equals("FINAL")) ?	-66.66 :	-66.66;
	}
	
	public double getEndMultiplierForEarlyEnd() {
		// Whole game and regulation get 1; each single period gets 3.33, roughly three periods per
		// game.
		return (startPeriod.equals("START") && endPeriod.equals("FINAL")) || 
				   (startPeriod.equals("START") && endPeriod.equals("END 3RD")) ? 1 : 3.33;
			   					
	}
}
