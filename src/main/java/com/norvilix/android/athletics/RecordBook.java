/*
 * Counts how often each outcome occurred for each bet type, and can carry a Ledger of money
 * results for one sport. addResult builds the nested tables as needed. getCount reads them back
 * and returns 0 for any bet type or outcome never recorded.
 */
package com.norvilix.android.athletics;

import java.util.Hashtable;

public class RecordBook {

	// bettype -> (outcome -> count)
	private Hashtable<String, Hashtable<Integer, Integer>> records = new Hashtable();
	/**
	 * Null until setLedger is called; the book never fills it itself.
	 */
	private Ledger ledger = null;
	private boolean hasSomeResults = false;
	private Sport sport;
	
	public RecordBook(Sport s) {
		this.sport = s;
	}
	
	public boolean hasSomeResults() {
		return hasSomeResults;
	}
	
	public Sport getSport() {
		return sport;
	}

	public void setSport(Sport sport) {
		this.sport = sport;
	}

	public void addResult(String bettype, int outcome) {
	
		// An outcome of -1 is still counted but doesn't mark the book as having results.
		if (outcome != -1) {
			hasSomeResults = true;
		}
		
		if (records.containsKey(bettype)) {
			Hashtable<Integer, Integer> outcomes = records.remove(bettype);

			if (outcomes.containsKey(outcome)) {
				// Each later time an outcome is seen, its count goes up by 1.
				int count = outcomes.remove(outcome);
				count++;
				outcomes.put(outcome, count);
			}
			else {
				outcomes.put(outcome, 1);
			}

			records.put(bettype, outcomes);
		}
		else {
			Hashtable<Integer, Integer> outcomes = new Hashtable();
			outcomes.put(outcome, 1);
			records.put(bettype, outcomes);
		}
	}
	
	public int getCount(String bettype, int outcome) {
		int count = 0;
		
		if (records.containsKey(bettype)) {
			Hashtable<Integer, Integer> outcomes = records.get(bettype);
			
			if (outcomes.containsKey(outcome)) {
				count = outcomes.get(outcome);
			}
		}
		
		return count;
	}

	public Ledger getLedger() {
		return ledger;
	}

	public void setLedger(Ledger ledger) {
		this.ledger = ledger;
	}

	/**
	 * Returns the live table, so changes made through it alter later counts.
	 */
	public Hashtable<String, Hashtable<Integer, Integer>> getRecords() {
		return records;
	}

	public void setRecords(Hashtable<String, Hashtable<Integer, Integer>> records) {
		this.records = records;
	}
	
}
