/*
 * Supplies basketball slices by halves and quarters, with START, END 1ST, END 2ND, END 3RD and
 * FINAL as the labels. Each slice chosen by description maps to a start/end pair, a short or long
 * label and a spinner index. It also maps to integer periods 0–4, which adjustEvent uses to index
 * the period summary. The two pricing numbers scale with how much of the four quarters the slice
 * skips or covers.
 */
package com.norvilix.android.athletics.keys;

public class NBAKey extends AthleticEventKey{
	
	protected NBAKey(){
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
			endPeriod = "END 2ND";
		} else if(description.equals("2nd Half + OT")){
			startPeriod = "END 2ND";
			endPeriod = "FINAL";
		} else if(description.equals("2nd Half No OT")){
			startPeriod = "END 2ND";
			endPeriod = "END 4TH";
		} else if(description.equals("1st Quarter")){
			startPeriod = "START";
			endPeriod = "END 1ST";
		} else if(description.equals("2nd Quarter")){
			startPeriod = "END 1ST";
			endPeriod = "END 2ND";
		} else if(description.equals("3rd Quarter")){
			startPeriod = "END 2ND";
			endPeriod = "END 3RD";
		} else if(description.equals("4th Quarter + OT")){
			startPeriod = "END 3RD";
			endPeriod = "FINAL";
		} else{
			startPeriod = "END 3RD";
			endPeriod = "END 4TH";
		}
		return new String[]{startPeriod, endPeriod};
	}
	@Override
	public String getDescriptionFromStartEnd(boolean forSpinner){
		String description;
		if(this.startPeriod.equals("START") && this.endPeriod.equals("FINAL")){
			description = "Full Game";
		} else if(this.startPeriod.equals("START") && this.endPeriod.equals("END 2ND")){
			description = forSpinner ? "H1" : "1st Half";
		} else if(this.startPeriod.equals("END 2ND") && this.endPeriod.equals("FINAL")){
			description = forSpinner ? "H2" : "2nd Half";
		} else if(this.startPeriod.equals("END 2ND") && this.endPeriod.equals("END 4TH")){
			description = forSpinner ? "H2" : "2nd Half";
		} else if(this.startPeriod.equals("START") && this.endPeriod.equals("END 1ST")){
			description = forSpinner ? "Q1" : "1st Quarter";
		} else if(this.startPeriod.equals("END 1ST") && this.endPeriod.equals("END 2ND")){
			description = forSpinner ? "Q2" : "2nd Quarter";
		} else if(this.startPeriod.equals("END 2ND") && this.endPeriod.equals("END 3RD")){
			description = forSpinner ? "Q3" : "3rd Quarter";
		} else if(this.startPeriod.equals("END 3RD") && this.endPeriod.equals("FINAL")){
			description = forSpinner ? "Q4" : "4th Quarter";
		} else{
			description = forSpinner ? "Q4" : "4th Quarter";
		}
		return description;
	}
	@Override
	public int getSpinnerIndexFromStartEnd(){
		int index = 0;
		if(this.startPeriod.equals("START") && this.endPeriod.equals("FINAL")){
			index = 0;
		} else if(this.startPeriod.equals("START") && this.endPeriod.equals("END 2ND")){
			index = 1;
		} else if(this.startPeriod.equals("END 2ND") && this.endPeriod.equals("FINAL")){
			index = 2;
		} else if(this.startPeriod.equals("END 2ND") && this.endPeriod.equals("END 4TH")){
			index = 3;
		} else if(this.startPeriod.equals("START") && this.endPeriod.equals("END 1ST")){
			index = 4;
		} else if(this.startPeriod.equals("END 1ST") && this.endPeriod.equals("END 2ND")){
			index = 5;
		} else if(this.startPeriod.equals("END 2ND") && this.endPeriod.equals("END 3RD")){
			index = 6;
		} else if(this.startPeriod.equals("END 3RD") && this.endPeriod.equals("FINAL")){
			index = 7;
		} else{
			index = 8;
		}
		return index;
	}
	@Override
	public int getStartPeriodInt() {
		// Any label other than START, END 1ST or END 2ND maps to 3; e.g. END 2ND gives 2, so
		// adjustEvent starts summing at the third summary entry.
		return this.startPeriod.equals("START") ? 0 : (this.startPeriod.equals("END 1ST") ? 1 : (this.startPeriod.equals("END 2ND") ? 2 : 3));
	}
	@Override
	public int getEndPeriodInt() {
		// FINAL and any unknown label map to 4.
		return this.endPeriod.equals("END 1ST") ? 1 : (this.endPeriod.equals("END 2ND") ? 2 : (this.endPeriod.equals("END 3RD") ? 3 : 4));
	}
	@Override
	public double getSubtractPercentageForLateStart(){
		double subtractPercent = 0d;
		if(this.startPeriod.equals("START") && this.endPeriod.equals("FINAL")){
			subtractPercent = 0d;
		} else if(this.startPeriod.equals("START") && this.endPeriod.equals("END 2ND")){
			subtractPercent = 0d;
		} else if(this.startPeriod.equals("END 2ND") && this.endPeriod.equals("FINAL")){
			subtractPercent = -50d;
		} else if(this.startPeriod.equals("END 2ND") && this.endPeriod.equals("END 4TH")){
			subtractPercent = -50d;
		} else if(this.startPeriod.equals("START") && this.endPeriod.equals("END 1ST")){
			subtractPercent = 0d;
		} else if(this.startPeriod.equals("END 1ST") && this.endPeriod.equals("END 2ND")){
			subtractPercent = -25d;
		} else if(this.startPeriod.equals("END 2ND") && this.endPeriod.equals("END 3RD")){
			subtractPercent = -50d;
		} else if(this.startPeriod.equals("END 3RD") && this.endPeriod.equals("FINAL")){
			subtractPercent = -75d;
		} else{
			subtractPercent = -75d;
		}
		return subtractPercent;
	}
	@Override
	public double getEndMultiplierForEarlyEnd(){
		double multiplier = 2d;
		if(this.startPeriod.equals("START") && this.endPeriod.equals("FINAL")){
			multiplier = 1d;
		} else if(this.startPeriod.equals("START") && this.endPeriod.equals("END 2ND")){
			multiplier = 2d;
		} else if(this.startPeriod.equals("END 2ND") && this.endPeriod.equals("FINAL")){
			multiplier = 2d;
		} else if(this.startPeriod.equals("END 2ND") && this.endPeriod.equals("END 4TH")){
			multiplier = 2d;
		} else if(this.startPeriod.equals("START") && this.endPeriod.equals("END 1ST")){
			multiplier = 4d;
		} else if(this.startPeriod.equals("END 1ST") && this.endPeriod.equals("END 2ND")){
			multiplier = 4d;
		} else if(this.startPeriod.equals("END 2ND") && this.endPeriod.equals("END 3RD")){
			multiplier = 4d;
		} else if(this.startPeriod.equals("END 3RD") && this.endPeriod.equals("FINAL")){
			multiplier = 4d;
		} else{
			multiplier = 4d;
		}
		return multiplier;
	}
}
