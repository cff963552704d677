/*
 * Tallies settled profit and loss per bet type, in separate tables for cash and for units, and
 * keeps a running total of each across all bet types. Callers feed each settled Risk through
 * addRisk. getCashTotal and getUnitTotal then format one bet type's net as a signed two-decimal
 * string.
 */
package com.norvilix.android.athletics;

import java.math.BigDecimal;
import java.util.Hashtable;

public class Ledger {

	/**
	 * Maps bet type to net cash result; totalCash moves by the same amount as whichever entry is
	 * updated.
	 */
	private Hashtable<String, Float> cash = new Hashtable();
	private Hashtable<String, Float> units = new Hashtable();
	private float totalCash = 0;
	private float totalUnits = 0;
	private Sport sport;
	
	public Ledger(Sport sport) {
		this.sport = sport;
	}
	
	public Sport getSport() {
		return sport;
	}
	
	public boolean hasCashEntries() {
		return cash.keySet().size() > 0;
	}
	
	public boolean hasUnitEntries() {
		return units.keySet().size() > 0;
	}
	
	// outcome 7 is a win, outcome 0 is a loss; anything else leaves totals unchanged
	public void addRisk(String bettype, int outcome, Risk r) {
		if (r.getType() == Risk.TYPE_CASH) {

			if (cash.containsKey(bettype)) {
				float total = cash.remove(bettype);

				if (outcome == WagerStatus.WAGER_WON) {
					total += r.getWinAmountLessRisk();
					totalCash += r.getWinAmountLessRisk();
				}
				else if (outcome == WagerStatus.WAGER_LOST) {
					total -= r.getAmount();
					totalCash -= r.getAmount();
				}

				cash.put(bettype, total);
			}
			else {
				float total = 0;

				if (outcome == WagerStatus.WAGER_WON) {
					total += r.getWinAmountLessRisk();
					totalCash += r.getWinAmountLessRisk();
				}
				else if (outcome == WagerStatus.WAGER_LOST) {
					total -= r.getAmount();
					totalCash -= r.getAmount();
				}

				cash.put(bettype, total);
			}
		}
		else {

			if (units.containsKey(bettype)) {
				float total = units.remove(bettype);

				if (outcome == WagerStatus.WAGER_WON) {
					total += r.getWinAmountLessRisk();
					totalUnits += r.getWinAmountLessRisk();
				}
				else if (outcome == WagerStatus.WAGER_LOST) {
					total -= r.getAmount();
					totalUnits -= r.getAmount();
				}

				units.put(bettype, total);
			}
			else {
				float total = 0;

				if (outcome == WagerStatus.WAGER_WON) {
					total += r.getWinAmountLessRisk();
					totalUnits += r.getWinAmountLessRisk();
				}
				else if (outcome == WagerStatus.WAGER_LOST) {
					total -= r.getAmount();
					totalUnits -= r.getAmount();
				}

				units.put(bettype, total);
			}
		}
	}

	
	public String getCashTotal(String bettype) {
		float total = 0;
		BigDecimal big = new BigDecimal(total);

		if (cash.containsKey(bettype)) {
			total = cash.get(bettype);
			big = new BigDecimal(total);
			big = big.setScale(2, BigDecimal.ROUND_HALF_UP);
		}
		
		// An absent bet type and a net of exactly zero both give an empty string. A loss is
		// printed from its magnitude, so -8.5 becomes "-$8.50".
		String s = "";
		if (total > 0) {
			s = "+$" + big.toString();
		}
		else if (total < 0) {
			BigDecimal big2 = new BigDecimal(total * -1);
			big2 = big2.setScale(2, BigDecimal.ROUND_HALF_UP);
			s = "-$" + big2.toString();
		}
		
		return s;
	}
	
	public String getUnitTotal(String bettype) {
		float total = 0;
		BigDecimal big = new BigDecimal(total);
		
		if (units.containsKey(bettype)) {
			total = units.get(bettype);
			big = new BigDecimal(total);
			big = big.setScale(2, BigDecimal.ROUND_HALF_UP);
		}
		
		String s = "";
		if (total > 0) {
			s = "+" +big.toString() + " U";
		}
		else if (total < 0) {
			BigDecimal big2 = new BigDecimal(total * -1);
			big2 = big2.setScale(2, BigDecimal.ROUND_HALF_UP);
			s = "-" + big2.toString() + " U";
		}
		
		return s;
	}
	
	public float getTotalCash() {
		return totalCash;
	}
	
	public float getTotalUnits() {
		return totalUnits;
	}
}
