/*
 * Combines the statuses of a parlay's legs into one outlook for the whole ticket, with teaser
 * rules for how a pushed leg counts. It takes the first leg's wager as its own base wager, so the
 * leg list must not be empty. getWagerOutlook folds the legs' outlooks into one code.
 * Risk.adjustOddsForTeaserTies later reads the same legs to reprice a teaser won with pushes.
 */
package com.norvilix.android.athletics;

import java.util.ArrayList;

public class ParlayWagerStatus extends WagerStatus {

	public static final int TEASER_PUSH_REDUCES = 0;
	public static final int TEASER_PUSH_WINS = 1;
	public static final int TEASER_PUSH_LOSES = 2;
	
	private ArrayList<WagerStatus> wagerStati;
	private long parlayWagerId;
	private boolean isTeaser = false;
	private int teaserPushType = TEASER_PUSH_REDUCES;
	
	public ParlayWagerStatus(long parlayWagerId, ArrayList<WagerStatus> wagers, boolean isTeaser) {
		super(wagers.get(0).getWager());
		this.wagerStati = wagers;
		this.parlayWagerId = parlayWagerId;
		this.isTeaser = isTeaser;
	}
	
	public static String getPushTypeString(int pushType) {
		String pushHandle = "Unknown";
		
		switch (pushType) {
		case TEASER_PUSH_REDUCES:
			pushHandle = "Push Reduces";
			break;
		case TEASER_PUSH_WINS:
			pushHandle = "Push Wins";
			break;
		case TEASER_PUSH_LOSES:
			pushHandle = "Push Loses";
			break;
		}
		
		return pushHandle;
	}
	
	public ArrayList<WagerStatus> getWagerStati() {
		return wagerStati;
	}
	
	public void setWagers(ArrayList<WagerStatus> ws) {
		this.wagerStati = ws;
	}
	
	@Override
	public boolean isParlay() {
		return true;
	}
	
	public long getParlayWagerId() {
		return parlayWagerId;
	}
	
	/**
	 * Passes the same Risk to every leg's wager.
	 */
	public void setRisk(Risk r) {
		for (WagerStatus ws : wagerStati) {
			ws.getWager().setRisked(r);
		}
	}
	
	// outlook codes: -1 unknown, 0 loss, 3 push, 4 pushing, 7 win
	@Override
	public int getWagerOutlook() {
		int lowest = Integer.MAX_VALUE;
		int pushes = 0;
		int wins = 0;
		int pushing = 0;
		
		for (WagerStatus ws : wagerStati) {
			int outlook = ws.getWagerOutlook();
			
			if (outlook == WAGER_PUSHED) {
				pushes++;
			}
			
			if (outlook == WAGER_PUSHING) {
				pushing++;
			}
			
			if (outlook == WAGER_WON) {
				wins++;
			}
			
			if (outlook < lowest) {
				if (outlook != -1 && outlook != WAGER_PUSHED && outlook != WAGER_PUSHING) {
					lowest = outlook;
				}
			}
		}
		
		if (lowest == WAGER_WON) {
			if (pushes + wins == wagerStati.size()) {
				if (isTeaser() && pushes > 0 && teaserPushType == TEASER_PUSH_LOSES) {
					lowest = WAGER_LOST;
				}
				else if (isTeaser() && (wagerStati.size() - pushes <= 1) && teaserPushType == TEASER_PUSH_REDUCES) {
					lowest = WAGER_PUSHED;
				}
			}
			else {
				lowest = WAGER_WINNING_BIG;
			}
		}
		else if (lowest == Integer.MAX_VALUE) {
			if (pushes == wagerStati.size()) {
				if (isTeaser() && teaserPushType == TEASER_PUSH_LOSES) {
					lowest = WAGER_LOST;
				}
				else if (isTeaser() && teaserPushType == TEASER_PUSH_WINS) {
					lowest = WAGER_WON;
				}
				else {
					lowest = WAGER_PUSHED;
				}
			}
			else if (pushing == wagerStati.size()) {
				if (isTeaser() && teaserPushType == TEASER_PUSH_LOSES) {
					lowest = WAGER_LOSING;
				}
				else if (isTeaser() && teaserPushType == TEASER_PUSH_WINS) {
					lowest = WAGER_WINNING;
				}
				else {
					lowest = WAGER_PUSHING;
				}
			}
			else {
				lowest = -1;
			}
		}
		
		return lowest;
	}

	public boolean isTeaser() {
		return isTeaser;
	}

	public void setTeaser(boolean isTeaser) {
		this.isTeaser = isTeaser;
	}

	public int getTeaserPushType() {
		return teaserPushType;
	}

	public void setTeaserPushType(int teaserPushType) {
		this.teaserPushType = teaserPushType;
	}
}
