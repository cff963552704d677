/*
 * Models the stake on one wager or parlay, in cash or units, and derives its payout from American
 * moneyline odds and a juice fraction. Every odds change goes through updateMoneylineMultiplier,
 * which caches the decimal multiplier read by getWinAmount, getWinAmountLessRisk and toString.
 * With leg wagers attached, the multiplier is the product of the legs' multipliers. A teaser won
 * with pushed legs can have its moneyline reduced from a lookup table.
 */
package com.norvilix.android.athletics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class Risk {

	public static final int TYPE_CASH = 0;
	public static final int TYPE_UNIT = 1;
	
	private long wagerId = -1;
	private float amount = 0;
	private int type = TYPE_CASH;
	private int moneyline = 100;
	/**
	 * Fraction of the payout withheld; getJuiceAsPercent truncates it, so 0.075 reports 7.
	 */
	private float juice = .10f;
	protected float moneylineMultiplier = 2.0f;
	private boolean isComplete = false;
	private int outlook = -1;
	private ArrayList<Wager> wagers = new ArrayList<Wager>();
	private boolean isToWin = false;
	
	public Risk(long wagerId, float amount, int type, int moneyline, float juice) {
		this.wagerId = wagerId;
		this.amount = amount;
		this.type = type;
		this.moneyline = moneyline;
		this.juice = juice;
		updateMoneylineMultiplier(moneyline);
	}
	
	public static String getRiskString(int riskType) {
		String type = "";

		if (riskType == TYPE_CASH) {
			type = "Cash";
		}
		else if (riskType == TYPE_UNIT) {
			type = "Units";
		}

		return type;
	}

	
	/**
	 * Turns each moneyline into a decimal multiplier and multiplies them. The stake is the wanted
	 * profit divided by that product minus 1, then grossed up for juice. A single -110 leg needs
	 * 110.00 to win 100 with juice 0, and 122.22 with juice 0.10. A moneyline of 0 gives an
	 * infinite stake, which BigDecimal rejects, so 0 is returned.
	 */
	public static float getRiskAmountFromWinAmount(int winAmount, ArrayList<Integer> moneylines, float juice) {
		float multiplier = -1;
		
		for (Integer i : moneylines) {
			int moneyline = i;
			float mm;
			
			if (moneyline < 0) {
				mm = (100f / (moneyline * -1)) + 1;
			}
			else {
				mm = (moneyline / 100f) + 1;
			}
			
			if (multiplier == -1) {
				multiplier = mm;
			}
			else {
				multiplier = multiplier * mm;
			}
		}
		
		float betAmount = winAmount / (multiplier - 1);
		betAmount = betAmount / (1 - juice);
		float riskAmount = 0f;
		
		try {
			riskAmount = new BigDecimal(betAmount).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		}
		catch (Exception e) {}
		
		return riskAmount;
	}
	
	public ArrayList<Wager> getWagers() {
		return wagers;
	}
	
	public void setWagers(ArrayList<Wager> ws) {
		this.wagers = ws;
		updateMoneylineMultiplier(moneyline);
	}
	
	/**
	 * With legs attached, the argument is ignored and the multiplier is the product of the legs'
	 * multipliers; a leg without a Risk counts as 1. Otherwise -110 gives 100/110 + 1 ≈ 1.909 and
	 * +150 gives 2.5.
	 */
	private void updateMoneylineMultiplier(int moneyline) {
		if (wagers.size() > 0) {
			float parlayMoneylineMultiplier = 1;
			
			for (Wager w : wagers) {
				if (w.getRisked() != null) {
					parlayMoneylineMultiplier = parlayMoneylineMultiplier * w.getRisked().getMoneylineMultiplier();
				}
			}
			
			moneylineMultiplier = parlayMoneylineMultiplier;
		}
		else {
		
			if (moneyline < 0) {
				moneylineMultiplier = (100f / (moneyline * -1)) + 1;
			}
			else {
				moneylineMultiplier = (moneyline / 100f) + 1;
			}
		}
	}
	
	public long getWagerId() {
		return wagerId;
	}
	
	public String toShortString() {
		// "$10.00 to win $8.18" becomes "$10 / $8.18". Every ".00" is dropped, and the trailing
		// space of the unit form is trimmed.
		return (toString().replace(" to win ", " / ")).replace(".00", "").trim();
	}
	
	@Override
	public String toString() {
		String winAmountString = new BigDecimal(getWinAmountLessRisk()).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		
		String s = "";
		
		if (type == TYPE_CASH) {
			if (!isComplete) {
				s = "$" + getAmountString() + " to win $" + winAmountString;
			}
			else {
				if (outlook == WagerStatus.WAGER_WON) {
					s = "+$" + winAmountString;
				}
				else if (outlook == WagerStatus.WAGER_LOST) {
					s = "-$" + getAmountString();
				}
				else {
					s = "PUSH $" + getAmountString();
				}
			}
		}
		else {
			if (!isComplete) {
				s = getAmountString() + " to win " + winAmountString + " Units ";
			}
			else {
				if (outlook == WagerStatus.WAGER_WON) {
					s = "+" + winAmountString + " Units";
				}
				else if (outlook == WagerStatus.WAGER_LOST) {
					s = "-" + getAmountString() + " Units";
				}
				else {
					s = "PUSH " + getAmountString() + " Units";
				}
			}
		}
		
		return s;
	}
	
	public int getJuiceAsPercent() {
		return (int) (juice * 100);
	}
	
	public float getWinAmount() {
		// Juice comes off the full payout, stake included: 10 at -110 with juice 0.10 gives 19.09
		// × 0.9 = 17.18.
		float noJuice = ((amount * moneylineMultiplier));
		float afterJuice = noJuice - (juice * noJuice);
		return new BigDecimal(afterJuice).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	
	public float getWinAmountLessRisk() {
		// Profit only: 10 at -110 gives 9.09 before juice and 8.18 after.
		float noJuice = ((amount * moneylineMultiplier) - amount);

		float afterJuice = noJuice - (juice * noJuice);
		return new BigDecimal(afterJuice).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	
	public String getAmountString() {
		return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}

	public float getAmount() {
		return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	
	public void setAmount(float amount) {
		this.amount = amount;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}

	public int getMoneyline() {
		return moneyline;
	}
	
	public void setMoneyline(int moneyline) {
		this.moneyline = moneyline;
		updateMoneylineMultiplier(moneyline);
	}

	public void setJuice(float juice) {
		this.juice = juice;
	}
	
	public float getJuice() {
		return juice;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}
	
	public float getMoneylineMultiplier() {
		return moneylineMultiplier;
	}
	
	public int getOutlook() {
		return outlook;
	}
	
	// loss (0), win (7) and push (3) are final outcomes
	public void setOutlook(int outlook) {
		this.outlook = outlook;
		
		if (outlook == WagerStatus.WAGER_LOST || outlook == WagerStatus.WAGER_WON || outlook == WagerStatus.WAGER_PUSHED) {
			this.isComplete = true;
		}
		else {
			this.isComplete = false;
		}
	}
	
	public boolean isToWin() {
		return isToWin;
	}
	
	public void setToWin(boolean isToWin) {
		this.isToWin = isToWin;
	}
	
	public void adjustOddsForTeaserTies(ParlayWagerStatus pws, Hashtable<Integer, Hashtable<Integer, Integer>> teaserOdds) {
		
		// Only a won push-reduces teaser is repriced, and only when at least two legs did not
		// push; with fewer, getWagerOutlook already reports a push.
		if (pws.getWagerOutlook() == WagerStatus.WAGER_WON && pws.isTeaser() && pws.getTeaserPushType() == ParlayWagerStatus.TEASER_PUSH_REDUCES) {
			int pushes = 0;
			ArrayList<WagerStatus> wagerStati = pws.getWagerStati();
			
			for (WagerStatus ws : wagerStati) {
				if (ws.getWagerOutlook() == WagerStatus.WAGER_PUSHED) {
					pushes++;
				}
			}

			if (pushes > 0 && (wagerStati.size() - pushes) > 1) {
				// Stores the reduced moneyline and recomputes the multiplier the same way
				// setMoneyline does.
				moneyline = getReducedTeaserOdds(teaserOdds, wagerStati.size(), pushes, moneyline);
				updateMoneylineMultiplier(moneyline);
			}
		}
	}
	
	/**
	 * teaserOdds maps a leg count to a table of odds keyed to a row index. First it finds the
	 * index of the odds nearest currentOdds in the full-size table; on a tie, the first one
	 * enumerated wins. It then returns the odds with that index in the table for the unpushed leg
	 * count, which must exist, or keeps the odds if none match. A missing group size scales the
	 * odds instead: 4 legs give 0.56, turning -110 into -61.
	 */
	private int getReducedTeaserOdds(Hashtable<Integer, Hashtable<Integer, Integer>> teaserOdds, int groupSize, int pushCount, int currentOdds) {
		int reducedOdds = currentOdds;
		
		if (teaserOdds.containsKey(groupSize)) {
			Hashtable<Integer, Integer> oddsLookup = teaserOdds.get(groupSize);
			int winningIndex = 3;
			int winningDiff = Integer.MAX_VALUE;
			Enumeration<Integer> odds = oddsLookup.keys();
			
			while (odds.hasMoreElements()) {
				int odd = odds.nextElement();
				int diff = Math.abs(odd - reducedOdds);
				
				if (diff < winningDiff) {
					winningDiff = diff;
					winningIndex = oddsLookup.get(odd);
				}
			}
			
			Hashtable<Integer, Integer> reducedOddsLookup = teaserOdds.get(groupSize - pushCount);
			odds = reducedOddsLookup.keys();
			
			while (odds.hasMoreElements()) {
				int odd = odds.nextElement();
				int index = reducedOddsLookup.get(odd);
				
				if (index == winningIndex) {
					reducedOdds = odd;
					break;
				}
			}
		}
		else {
			float increaseFactor = ((groupSize + 52) / 100f);
			reducedOdds = (int) (reducedOdds * increaseFactor);
		}
		
		return reducedOdds;
	}
}
