/*
 * Supplies baseball slices: the full game, the first five innings, and the part from TOP 6TH on,
 * ending either at FINAL or at TOP 10TH. It maps them to descriptions, spinner indexes and the
 * summary indexes 0, 10 and 18 used by adjustEvent.
 */
package com.norvilix.android.athletics.keys;

public class MLBKey extends AthleticEventKey{

	protected MLBKey(){
		super();
	}
	
	@Override
	public String[] getStartAndEndFromDescription(String description){
		String startPeriod;
		String endPeriod;
		if(description.equals("Full Game")){
			startPeriod = "START";
			endPeriod = "FINAL";
		} else if(description.equals("First 5 Innings")){
			startPeriod = "START";
			endPeriod = "TOP 6TH";
		} else if(description.equals("Last 4 Innings + extra")){
			startPeriod = "TOP 6TH";
			endPeriod = "FINAL";
		} else{
			startPeriod = "TOP 6TH";
			endPeriod = "TOP 10TH";
		}
		return new String[]{startPeriod, endPeriod};
	}
	@Override
	public String getDescriptionFromStartEnd(boolean forSpinner){
		String description;
		if(this.startPeriod.equals("START") && this.endPeriod.equals("FINAL")){
			description = "Full Game";
		} else if(this.startPeriod.equals("START") && this.endPeriod.equals("TOP 6TH")){
			description = forSpinner ? "5 Inn" : "First 5 Innings";
		} else if(this.startPeriod.equals("TOP 6TH") && this.endPeriod.equals("FINAL")){
			description = forSpinner ? "4 Inn" : "Last 4 Innings";
		} else{
			description = forSpinner ? "4 Inn" : "Last 4 Innings";
		}
		return description;
	}
	@Override
	public int getSpinnerIndexFromStartEnd(){
		int index = 0;
		if(this.startPeriod.equals("START") && this.endPeriod.equals("FINAL")){
			index = 0;
		} else if(this.startPeriod.equals("START") && this.endPeriod.equals("TOP 6TH")){
			index = 1;
		} else if(this.startPeriod.equals("TOP 6TH") && this.endPeriod.equals("FINAL")){
			index = 2;
		} else{
			index = 3;
		}
		return index;
	}
	@Override
	public int getStartPeriodInt() {
		return this.startPeriod.equals("TOP 6TH") ? 10 : 0;
	}
	@Override
	public int getEndPeriodInt() {
		// Any end other than TOP 6TH, FINAL included, maps to 18.
		return this.endPeriod.equals("TOP 6TH") ? 10 : 18;
	}
	@Override
	public double getSubtractPercentageForLateStart(){
		return this.startPeriod.equals("START") ? 0d : -55d;
	}
	@Override
	public double getEndMultiplierForEarlyEnd(){
		// Gives 1 for the full game, 10/5.5 ≈ 1.818 for the first five innings and 10/4.5 ≈ 2.222
		// for either later slice.
		return this.startPeriod.equals("START") && this.endPeriod.equals("FINAL") ? 1d : (this.startPeriod.equals("START") && this.endPeriod.equals("TOP 6TH") ? 10d/5.5d : 10d/4.5d);
	}
}
