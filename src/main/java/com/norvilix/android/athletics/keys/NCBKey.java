/*
 * Supplies college basketball half slices, where END 1ST closes the first half and END 2ND the
 * second. It maps them to descriptions, spinner indexes 0–3, integer periods 0–2 and the pricing
 * numbers used with adjustEvent.
 */
package com.norvilix.android.athletics.keys;

public class NCBKey extends AthleticEventKey{
	
	protected NCBKey(){
		super();
	}
	
	@Override
	public String[] getStartAndEndFromDescription(String description){
		String startPeriod;
		String endPeriod;
		if(description.equals("Full Game")){
			startPeriod = "START";
			endPeriod = "FINAL";
		} else if(description.equals("1st Half")){
			startPeriod = "START";
			endPeriod = "END 1ST";
		} else if(description.equals("2nd Half + OT")){
			startPeriod = "END 1ST";
			endPeriod = "FINAL";
		} else{
			startPeriod = "END 1ST";
			endPeriod = "END 2ND";
		}
		return new String[]{startPeriod, endPeriod};
	}
	@Override
	public String getDescriptionFromStartEnd(boolean forSpinner){
		String description;
		if(this.startPeriod.equals("START") && this.endPeriod.equals("FINAL")){
			description = "Full Game";
		} else if(this.startPeriod.equals("START") && this.endPeriod.equals("END 1ST")){
			description = forSpinner ? "H1" : "1st Half";
		} else if(this.startPeriod.equals("END 1ST") && this.endPeriod.equals("FINAL")){
			description = forSpinner ? "H2" : "2nd Half";
		} else{
			description = forSpinner ? "H2" : "2nd Half";
		}
		return description;
	}
	/**
	 * The index order follows the branch order of getStartAndEndFromDescription.
	 */
	@Override
	public int getSpinnerIndexFromStartEnd(){
		int index = 0;
		if(this.startPeriod.equals("START") && this.endPeriod.equals("FINAL")){
			index = 0;
		} else if(this.startPeriod.equals("START") && this.endPeriod.equals("END 1ST")){
			index = 1;
		} else if(this.startPeriod.equals("END 1ST") && this.endPeriod.equals("FINAL")){
			index = 2;
		} else{
			index = 3;
		}
		return index;
	}
	@Override
	public int getStartPeriodInt() {
		return this.startPeriod.equals("START") ? 0 : 1;
	}
	@Override
	public int getEndPeriodInt() {
		// FINAL and anything other than END 1ST map to 2, so a second half sums summary entries 1
		// and onward.
		return this.endPeriod.equals("END 1ST") ? 1 : 2;
	}
	@Override
	public double getSubtractPercentageForLateStart(){
		// Gives 0 when the slice starts at START and -50 for either second-half slice.
		return ((this.startPeriod.equals("START") && this.endPeriod.equals("FINAL")) || (this.startPeriod.equals("START") && this.endPeriod.equals("END 1ST"))) ? 0d : ((this.startPeriod.equals("END 1ST") && this.endPeriod.equals("FINAL")) ? -50d : -50d);
	}
	@Override
	public double getEndMultiplierForEarlyEnd(){
		// Gives 1 for the full game and 2 for every half slice.
		return ((this.startPeriod.equals("START") && this.endPeriod.equals("FINAL")) ? 1d : 2d);
	}
}
