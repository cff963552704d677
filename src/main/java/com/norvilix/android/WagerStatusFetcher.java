/*
 * Builds wager status lists and per-wager statistics rows by combining the pending-picks,
 * game-tracker, risk, parlay, teaser and wager-to-event database adapters, and live event searches
 * for pending wagers. Straight wagers pass through as single WagerStatus objects. Parlay legs are
 * gathered into a ParlayWagerStatus whose Risk is attached by setParlayWagerStatusRisk after
 * groupParlay has tagged each leg with its parlay moneyline. The stats methods also split a
 * parlay's bankroll result evenly across its wager ids, using the teaser odds table from
 * getTeaserOdds for teasers. Most methods catch every exception and return what they collected so
 * far, while the pending fetchers return null when an event search fails.
 */
package com.norvilix.android;

import com.norvilix.android.athletics.AthleticEvent;
import com.norvilix.android.athletics.ParlayWagerStatus;
import com.norvilix.android.athletics.Risk;
import com.norvilix.android.athletics.Score;
import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.Wager;
import com.norvilix.android.athletics.WagerDetailsForStats;
import com.norvilix.android.athletics.WagerStatus;
import com.norvilix.android.athletics.keys.AthleticEventKey;
import com.norvilix.android.athletics.query.EventSearcher;
import com.norvilix.android.database.BetBudGameTrackerDBAdapter;
import com.norvilix.android.database.BetBudPendingParlayDBAdapter;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudRiskDBAdapter;
import com.norvilix.android.database.BetBudTeasersDBAdapter;
import com.norvilix.android.database.BetBudWagerToEventDBAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.TimeZone;

import org.json.JSONException;

public class WagerStatusFetcher {
	
	/**
	 * Selects the retry schedule in fetchPendingStati when an event search returns no events: the
	 * long mode retries up to 6 times 10 s apart, and any other value gives 2 retries 3 s apart.
	 */
	public static final int DOUBLE_CHECK_LONG = 0;
	public static final int DOUBLE_CHECK_SHORT = 1;
	
	/**
	 * Returns a two-element array: element 0 is the list of WagerDetailsForStats rows to show, and
	 * element 1 is the list of parlay ids whose loss settled before the cutoff of hours ago. Rows
	 * come from completed wagers within the window plus any other legs sharing a parlay with the
	 * wagers in stati, so a parlay can be costed even when some legs fall outside the window.
	 */
	public static ArrayList<?>[] fetchWagerDetailsForWidget(BetBudPendingPicksDBAdapter bbPendingDb,
																			 BetBudGameTrackerDBAdapter bbGameDb,
																			 BetBudRiskDBAdapter riskDb,
																			 BetBudPendingParlayDBAdapter bbPendingParlayDb,
																			 BetBudWagerToEventDBAdapter bbWagerToEventDb,
																			 BetBudTeasersDBAdapter teaserDb,
																			 int hours,
																			 ArrayList<WagerStatus> stati){
		
		ArrayList<WagerDetailsForStats> wagerDetails = new ArrayList<WagerDetailsForStats>();
		ArrayList<Long> excludeList = new ArrayList<Long>();
		
		try{
			
			boolean containsAnOldLoss;
			
			//1. Get the cutoff time
			TimeZone gmt = TimeZone.getTimeZone("GMT");
			// The cutoff is now minus hours in GMT; with hours = 24 it is the instant exactly one
			// day ago, and millis holds it for comparison with leg outcome times.
			Calendar gc = Calendar.getInstance(gmt);
			gc.add(Calendar.HOUR, (hours * -1));
			long millis = gc.getTimeInMillis();
			
			//2. Fetch outlooks for completed parlays (that may contain pending leg wagers)
			Hashtable<Integer, Hashtable<Integer, Integer>> teaserOdds = null;
			ArrayList<WagerDetailsForStats> tempDetails = bbPendingDb.getCompletedWagersForStats(hours);
			
			// Tracks wager ids already in tempDetails so the parlay expansion below adds each
			// extra leg at most once.
			ArrayList<Long> alreadyAdded = new ArrayList<Long>();
			for (WagerDetailsForStats wds : tempDetails){
				alreadyAdded.add(wds.getWagerid());
			}
			
			// For every given status, pulls in the other legs of its parlay; ids whose details
			// lookup returns null are skipped and not marked as added.
			for (WagerStatus ws : stati){
				long wagerId = ws.getWager().getWagerid();
				ArrayList<Long> additional = bbPendingParlayDb.getWagerIdsForParlayUsingWagerId(wagerId);
				for (Long aId : additional){
					if (!alreadyAdded.contains(aId)){
						WagerDetailsForStats additionalWD = bbPendingDb.getWagerDetailsForStats(aId);
						if (additionalWD != null){
							tempDetails.add(additionalWD);
							alreadyAdded.add(aId);
						}
					}
				}
			}
			
			if (tempDetails.size() > 0){
				for (WagerDetailsForStats wD : tempDetails){
					
					// Reset per row; only the parlay branch can set it, so a straight wager is
					// never excluded.
					containsAnOldLoss = false;
						
					//set the span description of the wager
					AthleticEventKey key = bbWagerToEventDb.getEventKey(wD.getWagerid());
					if (key != null){
						String desc = key.getDescriptionFromStartEnd(true);
						wD.addSpan(desc);
					}
					else{
						wD.addSpan("Full Game");
					}
					
					//see if risked on wager
					Risk r = riskDb.getRisk(wD.getWagerid());
					// A risk stored under the wager's own id marks a straight bet, so the parlay
					// branch is skipped; won rows get the net win, lost rows the negated stake,
					// and other outcomes leave the bankroll unset.
					if (r != null){
						//it's a straight type bet
						wD.setRiskType(r.getType());
						if (wD.getOutcome() == WagerStatus.WAGER_WON){
							wD.setBankroll(r.getWinAmountLessRisk());
						}
						else if (wD.getOutcome() == WagerStatus.WAGER_LOST){
							wD.setBankroll(r.getAmount() * -1);
						}
						
						wD.setOrigBetValue(r.getAmount());
					}
					else{
						//check if part of a parlay
						Long parlayId = bbPendingParlayDb.isPartOfParlay(wD.getWagerid());
						if (parlayId != null){
							
							wD.setPartOfParlay(true);
							wD.setParlayId(parlayId);
							
							//ParlayWagerStatus details
							ArrayList<Long> parlayWagers = bbPendingParlayDb.getWagerIdsForParlay(parlayId);
							// Becomes true if any completed leg has an outcome time earlier than
							// the cutoff; legs with no outcome time never set it.
							boolean isNotFromToday = false;
							ArrayList<Wager> wagers = bbPendingDb.getCompletedWagers(parlayWagers);
							ArrayList<WagerStatus> parlayWagerStati = new ArrayList<WagerStatus>();
							if (wagers.size() > 0){
								for (Wager wager : wagers){
									Long outcomeTime = wager.getWagerOutcomeTime();
									if (outcomeTime != null){
										if (outcomeTime < millis){
											isNotFromToday = true;
										}
									}
									WagerStatus status = new WagerStatus(wager);
									Score previousScore = bbGameDb.getStoredScore(wager.getWagerid());
									status.setPreviousScore(previousScore);
									parlayWagerStati.add(status);
								}
							}
							
							//set teaser info
							boolean isTeaser = teaserDb.isTeaser(parlayId);
							// Rebuilds the parlay's outlook from its completed legs only, each
							// carrying its stored previous score.
							ParlayWagerStatus pws = new ParlayWagerStatus(parlayId, parlayWagerStati, isTeaser);
							if (isTeaser){
								int type = teaserDb.getTeaserPushType(parlayId);
								pws.setTeaserPushType(type);
							}
							wD.setTeaser(isTeaser);
							
							int parlayOutlook = pws.getWagerOutlook();
							wD.setParlayOutcome(parlayOutlook);
							
							// A lost parlay with a leg settled before the cutoff marks this row
							// for exclusion, so old losses are not shown again.
							if (parlayOutlook == WagerStatus.WAGER_LOST){
								if (isNotFromToday){
									containsAnOldLoss = true;
								}
							}
							
							//Risk info for any parlay win or loss
							r = riskDb.getRisk(parlayId);
							// The parlay's stake is stored under the parlay id, not the leg id;
							// without a parlay risk the row keeps no bankroll or original bet
							// value.
							if (r != null){
								
								wD.setRiskType(r.getType());
								
								if (parlayOutlook == WagerStatus.WAGER_WON){									
									
									if (!isTeaser){
										//calculate parlay only - handle pick stati
										float parlayMoneylineMultiplier = 1.0f;
										// Pushed legs are left out of the product, so they count
										// as a multiplier of 1.
										for (WagerStatus ws : pws.getWagerStati()){
											if (ws.getWagerOutlook() != WagerStatus.WAGER_PUSHED){
												//get the moneyline
												int moneyline = bbPendingParlayDb.getParlayMoneyline(ws.getWager().getWagerid());
												float moneylineMultiplier = 0;
												// Converts American odds to a decimal multiplier:
												// -150 gives 100/150 + 1 ≈ 1.667, +200 gives 200/100
												// + 1 = 3.0, and 0 falls to the positive branch and
												// gives 1.0.
												if (moneyline < 0){
													moneylineMultiplier = (((float)100 / (float)(moneyline * -1)) + 1);		
												}
												else{
													moneylineMultiplier = (((float)moneyline / (float)100) + 1);	
												}
												parlayMoneylineMultiplier *= moneylineMultiplier;
											}
										}
										
										// Profit before juice is stake times the combined
										// multiplier minus the stake; with legs at -150 and +200
										// the product is 5.0, so a stake of 10 gives 40, and a
										// juice of 0.1 then leaves 36.
										float noJuice = ((r.getAmount() * parlayMoneylineMultiplier) - r.getAmount());
										float winAmount = noJuice - (r.getJuice() * noJuice);
										
										//round
										BigDecimal bd = new BigDecimal(winAmount);  
										// Rounds to two decimals. The BigDecimal is built from the exact binary
										// value of the float, so a value that looks like a half
										// can still round down.
										bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
										winAmount = bd.floatValue();
										
										// The win is shared equally over every wager id in the
										// parlay, pushed legs included; 36 over 3 ids gives 12 per
										// row.
										wD.setBankroll(winAmount/parlayWagers.size());
									}
									else{
										//calculate any teaser stati into the win amount
										//create clone of risk object to make the wager juice calculation
										Risk clonedRisk = new Risk(r.getWagerId(), r.getAmount(), r.getType(), r.getMoneyline(), r.getJuice());
										// The teaser adjustment is made on a copy built from r's
										// fields with an empty wager list, so r itself is not
										// changed by it.
										clonedRisk.setWagers(new ArrayList<Wager>());
										
										//calculate any ties into the odds win amount
										if (teaserOdds == null){
											// The odds table is parsed at most once per call and
											// reused for later teasers.
											teaserOdds = getTeaserOdds();
										}									
										clonedRisk.adjustOddsForTeaserTies(pws, teaserOdds);
										
										wD.setBankroll(clonedRisk.getWinAmountLessRisk()/parlayWagers.size());
									}
								}
								else if (parlayOutlook == WagerStatus.WAGER_LOST){
									// A loss charges each leg an equal share of the stake: a stake
									// of 30 over 3 ids gives -10 per row.
									wD.setBankroll((r.getAmount()/parlayWagers.size()) * -1);
								}
								
								wD.setOrigBetValue(r.getAmount());
							}
						}
					}
					
					// Rows whose outcome is -1 are left out, as are rows with an old parlay loss.
					if (wD.getOutcome() != -1){
						if (!containsAnOldLoss){						
							wagerDetails.add(wD);
						}
					}

					//exclude parlays with a loss older than the cutoff time
					if (containsAnOldLoss){
						// The same parlay id is added once for each of its rows that reaches here,
						// so the list can hold duplicates.
						excludeList.add(wD.getParlayId());
					}
				}
			} 
		}
		catch (Exception e){
		}
		
		// If any step above throws, the lists hold only what was gathered before the exception.
		return new ArrayList<?>[]{wagerDetails, excludeList};
	}
	
	
	/**
	 * Same costing as fetchWagerDetailsForWidget but with no cutoff, no extra legs and no
	 * exclusion list. All risks and event keys are loaded into two tables up front, so the loop
	 * needs no per-wager risk or key query.
	 */
	public static ArrayList<WagerDetailsForStats> fetchWagerDetailsForStats(BetBudPendingPicksDBAdapter bbPendingDb,
																			 BetBudGameTrackerDBAdapter bbGameDb,
																			 BetBudRiskDBAdapter riskDb,
																			 BetBudPendingParlayDBAdapter bbPendingParlayDb,
																			 BetBudWagerToEventDBAdapter bbWagerToEventDb,
																			 BetBudTeasersDBAdapter teaserDb){
		
		ArrayList<WagerDetailsForStats> wagerDetails = new ArrayList<WagerDetailsForStats>();
		
		try{
			//1. Fetch outlooks for completed parlays (that may contain pending leg wagers)
			Hashtable<Integer, Hashtable<Integer, Integer>> teaserOdds = null;
			ArrayList<WagerDetailsForStats> tempDetails = bbPendingDb.getCompletedWagersForStats();
			
			if (tempDetails.size() > 0){
				
				Hashtable<Long, Risk> allRisks = riskDb.getAllRisks();
				Hashtable<Long, AthleticEventKey> allKeys = bbWagerToEventDb.getAllEventKeys();
				
				for (WagerDetailsForStats wD : tempDetails){
				
					//set the span description of the wager
					AthleticEventKey key = null;
					// A missing key falls through to the "Full Game" span.
					if (allKeys.containsKey(wD.getWagerid())){
						key = allKeys.get(wD.getWagerid());
					}
					if (key != null){
						String desc = key.getDescriptionFromStartEnd(true);
						wD.addSpan(desc);
					}
					else{
						wD.addSpan("Full Game");
					}
					
					//see if risked on wager
					Risk r = null;
					// r stays null when no risk is stored under the wager id, which sends the row
					// to the parlay branch.
					if (allRisks.containsKey(wD.getWagerid())){
						r = allRisks.get(wD.getWagerid());
					}
					if (r != null){
						//it's a straight type bet
						wD.setRiskType(r.getType());
						if (wD.getOutcome() == WagerStatus.WAGER_WON){
							wD.setBankroll(r.getWinAmountLessRisk());
						}
						else if (wD.getOutcome() == WagerStatus.WAGER_LOST){
							wD.setBankroll(r.getAmount() * -1);
						}
						
						wD.setOrigBetValue(r.getAmount());
					}
					else{
						//check if part of a parlay
						Long parlayId = bbPendingParlayDb.isPartOfParlay(wD.getWagerid());
						if (parlayId != null){
							
							wD.setPartOfParlay(true);
							wD.setParlayId(parlayId);
							
							//ParlayWagerStatus details
							ArrayList<Long> parlayWagers = bbPendingParlayDb.getWagerIdsForParlay(parlayId);
							ArrayList<Wager> wagers = bbPendingDb.getCompletedWagers(parlayWagers);
							ArrayList<WagerStatus> parlayWagerStati = new ArrayList<WagerStatus>();
							if (wagers.size() > 0){
								for (Wager wager : wagers){
									WagerStatus status = new WagerStatus(wager);
									Score previousScore = bbGameDb.getStoredScore(wager.getWagerid());
									status.setPreviousScore(previousScore);
									parlayWagerStati.add(status);
								}
							}
							
							//set teaser info
							boolean isTeaser = teaserDb.isTeaser(parlayId);
							ParlayWagerStatus pws = new ParlayWagerStatus(parlayId, parlayWagerStati, isTeaser);
							if (isTeaser){
								int type = teaserDb.getTeaserPushType(parlayId);
								pws.setTeaserPushType(type);
							}
							wD.setTeaser(isTeaser);
							
							int parlayOutlook = pws.getWagerOutlook();
							wD.setParlayOutcome(parlayOutlook);
							
							//Risk info for any parlay win or loss
							if (allRisks.containsKey(parlayId)){
								// r can only be null here, so the parlay's risk is used when
								// present and nothing is costed otherwise.
								r = allRisks.get(parlayId);
							}
							if (r != null){
								
								wD.setRiskType(r.getType());
								
								if (parlayOutlook == WagerStatus.WAGER_WON){									
									
									if (!isTeaser){
										//calculate parlay only - handle pick stati
										float parlayMoneylineMultiplier = 1.0f;
										for (WagerStatus ws : pws.getWagerStati()){
											if (ws.getWagerOutlook() != WagerStatus.WAGER_PUSHED){
												//get the moneyline
												int moneyline = bbPendingParlayDb.getParlayMoneyline(ws.getWager().getWagerid());
												float moneylineMultiplier = 0;
												if (moneyline < 0){
													moneylineMultiplier = (((float)100 / (float)(moneyline * -1)) + 1);		
												}
												else{
													moneylineMultiplier = (((float)moneyline / (float)100) + 1);	
												}
												parlayMoneylineMultiplier *= moneylineMultiplier;
											}
										}
										
										float noJuice = ((r.getAmount() * parlayMoneylineMultiplier) - r.getAmount());
										float winAmount = noJuice - (r.getJuice() * noJuice);
										
										//round
										BigDecimal bd = new BigDecimal(winAmount);  
										// With a win of 36.0 the value stays 36.00; halves are
										// rounded up only when the float's exact binary value
										// reaches them.
										bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
										winAmount = bd.floatValue();
										
										// Split over all of the parlay's wager ids, as in the
										// widget method.
										wD.setBankroll(winAmount/parlayWagers.size());
									}
									else{
										//calculate any teaser stati into the win amount
										//create clone of risk object to make the wager juice calculation
										Risk clonedRisk = new Risk(r.getWagerId(), r.getAmount(), r.getType(), r.getMoneyline(), r.getJuice());
										clonedRisk.setWagers(new ArrayList<Wager>());
										
										//calculate any ties into the odds win amount
										if (teaserOdds == null){
											teaserOdds = getTeaserOdds();
										}									
										clonedRisk.adjustOddsForTeaserTies(pws, teaserOdds);
										
										wD.setBankroll(clonedRisk.getWinAmountLessRisk()/parlayWagers.size());
									}
								}
								else if (parlayOutlook == WagerStatus.WAGER_LOST){
									wD.setBankroll((r.getAmount()/parlayWagers.size()) * -1);
								}
								
								wD.setOrigBetValue(r.getAmount());
							}
						}
					}
					
					// Only rows whose outcome is not -1 are returned.
					if (wD.getOutcome() != -1){
						wagerDetails.add(wD);
					}
				}
			} 
		}
		catch (Exception e){
		}
		
		return wagerDetails;
	}
	
	/**
	 * Builds statuses from stored data only, with no live event search: the event key when one
	 * exists, the last stored score and the wager's own risk, which may be null.
	 */
	public static ArrayList<WagerStatus> fetchCompletedStati(BetBudPendingPicksDBAdapter bbPendingDb,
																						  BetBudGameTrackerDBAdapter bbGameDb,
																						  BetBudRiskDBAdapter riskDb,
																						  BetBudWagerToEventDBAdapter wagerToEventDb,
																						  int hours){
		
		ArrayList<WagerStatus> stati = new ArrayList<WagerStatus>();
		
		try{
			// The adapter decides which completed wagers fall within hours; each one becomes a
			// single status in the returned order.
			ArrayList<Wager> wagers = bbPendingDb.getCompletedWagers(hours);
			if (wagers.size() > 0){
				for (Wager wager : wagers){
					
					//set the event key
					AthleticEventKey key = wagerToEventDb.getEventKey(wager.getWagerid());
					if (key != null){
						wager.setKey(key);
					}
					
					Score previousScore = bbGameDb.getStoredScore(wager.getWagerid());
					Risk r = riskDb.getRisk(wager.getWagerid());
					
					WagerStatus status = new WagerStatus(wager);
					status.setPreviousScore(previousScore);
					status.getWager().setRisked(r);
					
					stati.add(status);
				}
				
			}
		}
		catch (Exception e){
		}
		
		return stati;
	}
	
	/**
	 * Same as fetchCompletedStati but for the given ids; ids that getCompletedWagers does not
	 * return produce no status.
	 */
	public static ArrayList<WagerStatus> fetchSpecificCompletedStati(BetBudPendingPicksDBAdapter bbPendingDb,
							  BetBudGameTrackerDBAdapter bbGameDb, BetBudRiskDBAdapter riskDb,
							  BetBudWagerToEventDBAdapter wagerToEventDb,
							  ArrayList<Long> wagerIds){
		
		ArrayList<WagerStatus> stati = new ArrayList<WagerStatus>();
		
		try{
			ArrayList<Wager> wagers = bbPendingDb.getCompletedWagers(wagerIds);
			if (wagers.size() > 0){
				for (Wager wager : wagers){
					
					//set the event key
					AthleticEventKey key = wagerToEventDb.getEventKey(wager.getWagerid());
					if (key != null){
						wager.setKey(key);
					}
					
					Score previousScore = bbGameDb.getStoredScore(wager.getWagerid());
					Risk r = riskDb.getRisk(wager.getWagerid());
					
					WagerStatus status = new WagerStatus(wager);
					status.setPreviousScore(previousScore);
					status.getWager().setRisked(r);
					
					stati.add(status);
				}
				
			}
		}
		catch (Exception e){
		}
		
		return stati;
	}
	
	/**
	 * Returns null when any step throws, for example when getWager yields null and w.getWagerid()
	 * fails.
	 */
	public static WagerStatus fetchWagerStatus(BetBudPendingPicksDBAdapter bbPendingDb,
			  BetBudGameTrackerDBAdapter bbGameDb, BetBudRiskDBAdapter riskDb,
			  BetBudWagerToEventDBAdapter wagerToEventDb, long wagerId){
		
		WagerStatus status = null;
		
		try{
			Wager w = bbPendingDb.getWager(wagerId);
			//set the event key
			AthleticEventKey key = wagerToEventDb.getEventKey(w.getWagerid());
			if (key != null){
				w.setKey(key);
			}
			
			Score previousScore = bbGameDb.getStoredScore(wagerId);
			Risk r = riskDb.getRisk(wagerId);
			
			status = new WagerStatus(w);
			status.setPreviousScore(previousScore);
			status.getWager().setRisked(r);
		}
		catch (Exception e){
		}
		
		return status;
	}
	
	/**
	 * Checks each pending wager against live events, searching each sport only once and keeping
	 * all events in one shared list. Returns null if any sport's search throws, an empty list when
	 * nothing is pending, and otherwise one status per pending wager in the adapter's order.
	 */
	public static ArrayList<WagerStatus> fetchPendingStati(BetBudPendingPicksDBAdapter bbPendingDb,
																						 BetBudGameTrackerDBAdapter bbGameDb,
																						 BetBudRiskDBAdapter riskDb,
																						 BetBudWagerToEventDBAdapter wagerToEventDb,
																						 int doubleCheckType){
		
		ArrayList<WagerStatus> stati = new ArrayList<WagerStatus>();
		
		try{
			ArrayList<Wager> wagers = bbPendingDb.getPendingWagers();
			if (wagers.size() > 0){
				
				//get events
				ArrayList<Sport> addedSports = new ArrayList<Sport>();
				ArrayList<AthleticEvent> events = new ArrayList<AthleticEvent>();
				boolean errorFetchingEvents = false;
				for (Wager wager : wagers){					
					
					Sport sport = wager.getSport();
					// A sport that has already been searched is skipped, so wagers on the same
					// sport share one search.
					if (!addedSports.contains(sport)){
						try{
							EventSearcher searcher = new EventSearcher(sport);
							ArrayList<AthleticEvent> evs = searcher.requestEvents(true);
							
							// An empty result is retried: 2 more requests 3 s apart in short mode
							// (up to 6 s of sleeping), or 6 requests 10 s apart in long mode (up
							// to 60 s), and this blocks the calling thread.
							int checkCount = 0;
							int maxCheckCount = 2;
							int sleepTime = 3000;
							if (doubleCheckType == DOUBLE_CHECK_LONG){
								maxCheckCount = 6;
								sleepTime = 10000;
							}
							
							// If every retry is still empty the sport is marked as searched
							// anyway, so it is not searched again in this call.
							while ((evs.size() == 0) && (checkCount < maxCheckCount)){								
								Thread.sleep(sleepTime);
								evs = searcher.requestEvents(true);
								checkCount++;
							}
							events.addAll(evs);
							addedSports.add(sport);
						}
						catch (Exception e){
							errorFetchingEvents = true;
						}
					}
					
					// Checked after each wager, so a failed search aborts the whole call before
					// any status is built for that wager.
					if (errorFetchingEvents){
						return null;
					}
					
					Score previousScore = bbGameDb.getStoredScore(wager.getWagerid());
					// Every pending wager gets a status even when no event matches it; its risk
					// may be null.
					WagerStatus status = getWagerStatus(wager, previousScore, events, wagerToEventDb);
					Risk r = riskDb.getRisk(wager.getWagerid());
					status.getWager().setRisked(r);
					stati.add(status);
				}
			}
		}
		catch (Exception e){
		}
		
		return stati;
	}
	
	/**
	 * Returns pending statuses in sorted order with each parlay's legs collapsed into one
	 * ParlayWagerStatus, placed where its first pending leg falls in that order. Completed legs
	 * are filled in when some legs are no longer pending; with excludeDeadParlays true, a parlay
	 * with any completed lost leg is dropped. Returns null when the pending fetch fails.
	 */
	public static ArrayList<WagerStatus> fetchPendingStatiWithParlaysGrouped(BetBudPendingPicksDBAdapter bbPendingDb, 
																						BetBudGameTrackerDBAdapter bbGameDb,
																						BetBudRiskDBAdapter riskDb,
																						BetBudPendingParlayDBAdapter bbPendingParlayDb,
																						BetBudWagerToEventDBAdapter wagerToEventDb,
																						BetBudTeasersDBAdapter teaserDb,
																						boolean excludeDeadParlays){
		
		ArrayList<WagerStatus> finalList = new ArrayList<WagerStatus>();
		Hashtable<Integer, Hashtable<Integer, Integer>> teaserOdds = null;
		
		// Uses the short retry schedule.
		ArrayList<WagerStatus> pending = fetchPendingStati(bbPendingDb, bbGameDb, riskDb, wagerToEventDb, WagerStatusFetcher.DOUBLE_CHECK_SHORT);
		
		if (pending == null){
			finalList = null;
		}
		else{
			// Sorting uses WagerStatus's natural ordering.
			Collections.sort(pending);
	
			// Maps wager id to parlay id for the pending wagers that belong to a parlay; wagers
			// absent from it pass through unchanged.
			Hashtable<Long, Long> lookup = bbPendingParlayDb.getParlayLookup(pending);
			ArrayList<Long> alreadyGrouped = new ArrayList<Long>();
			
			for (WagerStatus ws : pending){
				long wagerId = ws.getWager().getWagerid();		
				if (lookup.containsKey(wagerId)){
					
					if (!alreadyGrouped.contains(wagerId)){
						
						boolean add = true;
		
						//find all wagers that are part of this parlay
						long parlayId = lookup.get(wagerId);						
						ArrayList<Long> wagersInParlay = bbPendingParlayDb.getWagerIdsForParlay(parlayId);
						// Marks every leg of this parlay as handled, so later pending legs of the
						// same parlay are skipped rather than grouped again.
						alreadyGrouped.addAll(wagersInParlay);
						
						//get all pending picks for this parlay
						ArrayList<WagerStatus> group = groupParlay(pending, wagersInParlay, bbPendingParlayDb);
						// Fewer pending legs than parlay ids means some legs are no longer
						// pending, so their stored completed statuses are fetched.
						if (group.size() != wagersInParlay.size()){
							
							//find out from completed picks what statuses
							ArrayList<WagerStatus> completed = fetchSpecificCompletedStati(bbPendingDb, bbGameDb, riskDb, wagerToEventDb, wagersInParlay);
							ArrayList<WagerStatus> completeGroup = groupParlay(completed, wagersInParlay, bbPendingParlayDb);
							
							// A single lost completed leg is enough to drop the parlay, although
							// its legs stay marked as grouped.
							if (excludeDeadParlays){
								for (WagerStatus status : completeGroup){
									if (status.getWagerOutlook() == WagerStatus.WAGER_LOST){
										add = false;
									}
								}
							}
							
							group.addAll(completeGroup);
						}
						
						//get the teaser info and push type
						boolean isTeaser = teaserDb.isTeaser(parlayId);
						ParlayWagerStatus pws = new ParlayWagerStatus(parlayId, group, isTeaser);
						if (isTeaser){
							int type = teaserDb.getTeaserPushType(parlayId);
							pws.setTeaserPushType(type);
						}
						
						// Risk is attached only to parlays that are kept, and teaser odds are
						// parsed once and only when needed.
						if (add){
							if (teaserOdds == null){
								teaserOdds = getTeaserOdds();
							}
							pws = setParlayWagerStatusRisk(riskDb, pws, teaserOdds);
							finalList.add(pws);
						}
					}
				}
				else{
					// Wagers not in any parlay are added as they are.
					finalList.add(ws);
				}
			}
			
		}
		
		return finalList;
	}
	
	/**
	 * Returns completed statuses from the last hours, with parlays collapsed into one
	 * ParlayWagerStatus. Missing legs are looked up first among older completed wagers, then among
	 * pending ones, and a parlay with pending legs is kept only if its outlook is already lost.
	 * Returns null when a needed pending fetch fails.
	 */
	public static ArrayList<WagerStatus> fetchCompletedStatiWithParlaysGrouped(BetBudPendingPicksDBAdapter bbPendingDb, 
							  BetBudGameTrackerDBAdapter bbGameDb,
							  BetBudRiskDBAdapter riskDb,
							  BetBudPendingParlayDBAdapter bbPendingParlayDb,
							  BetBudWagerToEventDBAdapter wagerToEventDb,
							  BetBudTeasersDBAdapter teaserDb,
							  int hours){
		
		ArrayList<WagerStatus> finalList = new ArrayList<WagerStatus>();
		Hashtable<Integer, Hashtable<Integer, Integer>> teaserOdds = null;
		ArrayList<WagerStatus> pending = null;
		
		// Exceptions from the lookup and grouping below are not caught here, unlike the fetch
		// methods.
		ArrayList<WagerStatus> completed = fetchCompletedStati(bbPendingDb, bbGameDb, riskDb, wagerToEventDb, hours);
		Hashtable<Long, Long> lookup = bbPendingParlayDb.getParlayLookup(completed);
		ArrayList<Long> alreadyGrouped = new ArrayList<Long>();
		
		for (WagerStatus ws : completed){
			long wagerId = ws.getWager().getWagerid();
			if (lookup.containsKey(wagerId)){					
				if (!alreadyGrouped.contains(wagerId)){												
					//find all wagers that are part of this parlay
					long parlayId = lookup.get(wagerId);						
					ArrayList<Long> wagersInParlay = bbPendingParlayDb.getWagerIdsForParlay(parlayId);
					alreadyGrouped.addAll(wagersInParlay);
					
					//get all completed picks for this parlay
					ArrayList<WagerStatus> group = groupParlay(completed, wagersInParlay, bbPendingParlayDb);
					// Finds the parlay's wager ids with no status in the window, for example legs
					// settled before the cutoff.
					if (group.size() != wagersInParlay.size()){
						
						//find out if the missing picks are in the outside, older completed window
						ArrayList<Long> missingWagerIds = new ArrayList<Long>();
						for (Long wid : wagersInParlay){
							boolean found = false;
							for (WagerStatus status : group){
								if (status.getWager().getWagerid() == wid){
									found = true;
									break;
								}
							}
							if (!found){
								missingWagerIds.add(wid);
							}
						}
						
						if (missingWagerIds.size() > 0){
							ArrayList<WagerStatus> completedOlder = fetchSpecificCompletedStati(bbPendingDb, bbGameDb, riskDb, wagerToEventDb, missingWagerIds);
							
							if (completedOlder.size() > 0){
								ArrayList<WagerStatus> completeGroupOlder = groupParlay(completedOlder, wagersInParlay, bbPendingParlayDb);
								
								group.addAll(completeGroupOlder);
							}
						}
					}
					
					//find any remaining pending picks
					boolean havePendings = false;
					// Any leg still missing is taken to be pending.
					if (group.size() != wagersInParlay.size()){
						//find out from pending picks what statuses
						havePendings = true;
						
						// Pending statuses are fetched at most once per call and shared across
						// parlays, since that fetch may sleep between retries.
						if (pending == null){
							pending = fetchPendingStati(bbPendingDb, bbGameDb, riskDb, wagerToEventDb, WagerStatusFetcher.DOUBLE_CHECK_SHORT);
						}
						
						// A failed event search discards everything built so far.
						if (pending == null){
							return null;
						}
						
						ArrayList<WagerStatus> pendingGroup = groupParlay(pending, wagersInParlay, bbPendingParlayDb);
						group.addAll(pendingGroup);
					}
					
					//get the teaser info and push type
					boolean isTeaser = teaserDb.isTeaser(parlayId);
					ParlayWagerStatus pws = new ParlayWagerStatus(parlayId, group, isTeaser);
					if (isTeaser){
						int type = teaserDb.getTeaserPushType(parlayId);
						pws.setTeaserPushType(type);
					}
					
					boolean add = true;
					// An open parlay is left out, but a parlay that is already lost is kept even
					// with pending legs: a lost outlook with one pending leg gives add = true,
					// while a non-lost outlook with one pending leg gives add = false.
					if(pws.getWagerOutlook() != WagerStatus.WAGER_LOST){
						if (havePendings){
							add = false;
						}
					}
					
					if(add){
						if (teaserOdds == null){
							teaserOdds = getTeaserOdds();
						}
						pws = setParlayWagerStatusRisk(riskDb, pws, teaserOdds);
						finalList.add(pws);
					}										
				}
			}
			else{										
				finalList.add(ws);
			}
		}
		return finalList;
	}
	
	/**
	 * Loads the Risk stored under the parlay id and attaches it, or attaches null when none
	 * exists. The Risk comes straight from the adapter and is changed in place: non-teasers get
	 * the non-pushed leg wagers, and teasers get their odds adjusted against teaserOdds.
	 */
	public static ParlayWagerStatus setParlayWagerStatusRisk(BetBudRiskDBAdapter riskDb, ParlayWagerStatus pws, Hashtable<Integer, Hashtable<Integer, Integer>> teaserOdds){
		Risk r = riskDb.getRisk(pws.getParlayWagerId());
		if (r != null){
			//set up wagers
			ArrayList<Wager> wagers = new ArrayList<Wager>();
			for (WagerStatus gws : pws.getWagerStati()) {	
				//never include cancelled wagers in bet calculation
				if (gws.getWagerOutlook() != WagerStatus.WAGER_PUSHED) {
					wagers.add(gws.getWager());
				}
			}
			
			// The filtered wager list is set only on non-teasers; teasers are adjusted from the
			// whole ParlayWagerStatus instead.
			if (!pws.isTeaser()) {
				r.setWagers(wagers);	
			}
			else {
				//calculate any ties into the odds win amount
				r.adjustOddsForTeaserTies(pws, teaserOdds);	
			}
			
			pws.setRisk(r);
		}
		else{
			
			pws.setRisk(null);
		}
		
		return pws;
	}
	
	/**
	 * Returns the statuses from source whose wager id is in wagersInParlay, in source order. It
	 * overwrites each matched wager's risked value with a Risk holding only that leg's parlay
	 * moneyline, which changes the objects shared with source.
	 */
	public static ArrayList<WagerStatus> groupParlay(ArrayList<WagerStatus> source, ArrayList<Long> wagersInParlay, BetBudPendingParlayDBAdapter bbPendingParlayDb){
		ArrayList<WagerStatus> group = new ArrayList<WagerStatus>();
		
		for (WagerStatus ws : source){
			long wagerId = ws.getWager().getWagerid();
			if (wagersInParlay.contains(wagerId)){
				//attach the parlay moneyline of this leg to the wager
				int ml = bbPendingParlayDb.getParlayMoneyline(wagerId);
				// The -1 id and zero amount, type and juice mean this Risk carries nothing but the
				// leg's moneyline.
				Risk r = new Risk(-1, 0, 0, ml, 0);
				ws.getWager().setRisked(r);
				
				group.add(ws);
			}
		}
		
		return group;
	}
	
	/**
	 * Builds a fresh status for the wager and updates it from the events list. When both the
	 * wager's key and an event's database id exist, a match on event id sets the key, adjusts the
	 * event and stops the search; otherwise isOnEvent decides. If nothing matches, the status
	 * keeps the state it was built with.
	 */
	private static WagerStatus getWagerStatus(Wager wager, Score previousScore, ArrayList<AthleticEvent> events, BetBudWagerToEventDBAdapter wagerToEventDb){
		WagerStatus status = new WagerStatus(wager);
		
		//update with the wager's current status
		AthleticEventKey key = wagerToEventDb.getEventKey(status.getWager().getWagerid());	
		
		for (AthleticEvent event : events){
			// A null key or a null event id sends that event to the isOnEvent check instead of the
			// id comparison.
			if (event.getDbEventId() != null && key != null){
				if (key.getEventid().equals(event.getDbEventId())){
					
					status.getWager().setKey(key);
					
					try{
						// If adjustEvent throws a JSONException, the assignment does not happen
						// and the unadjusted event is used.
						event = key.adjustEvent(event);
					}
					catch (JSONException jEx){
					}
					
					status.setStatus(previousScore, event);
					break;
				}
			}
			else{
				//if not strictly looking at event key ids than check wager
				if (wager.isOnEvent(event)){
					// There is no break here, so when several events match, the status reflects
					// the last matching event.
					status.setStatus(previousScore, event);
				}
			}
		}
		
		return status;
	}
	
	/**
	 * Parses the fixed table into a map from the first field of each row to a lookup from odds
	 * value to its position among the remaining fields. A new table is built on every call, so
	 * callers cache it for reuse.
	 */
	public static Hashtable<Integer, Hashtable<Integer, Integer>> getTeaserOdds(){
		Hashtable<Integer, Hashtable<Integer, Integer>> teaserOdds = new Hashtable<Integer, Hashtable<Integer, Integer>>();
		String[] odds = {
				"2\t+107\t+103\t+100\t-110\t-120\t-135\t-150\t-165\t-180\t-200\t-220\t-240\t-260\t-285\t-325\t-380\t-440\t-500\t-580\t-660\t-750\t-900\t-1050\t-1200\t-1400\t-3500",
				"3\t+200\t+190\t+180\t+165\t+150\t+135\t+120\t+110\t+100\t-107\t-115\t-128\t-145\t-165\t-185\t-215\t-255\t-295\t-345\t-410\t-485\t-565\t-660\t-770\t-900\t-1800",
				"4\t+335\t+315\t+300\t+265\t+240\t+215\t+185\t+168\t+153\t+140\t+132\t+124\t+115\t+105\t-105\t-115\t-130\t-150\t-180\t-250\t-325\t-375\t-445\t-535\t-625\t-1050",
				"5\t+525\t+490\t+465\t+410\t+365\t+320\t+270\t+245\t+220\t+200\t+187\t+172\t+160\t+147\t+132\t-130\t+105\t-112\t-140\t-180\t-225\t-270\t-325\t-395\t-465\t-700",
				"6\t+805\t+745\t+710\t+610\t+550\t+460\t+380\t+345\t+300\t+275\t+255\t+235\t+215\t+195\t+175\t+157\t+135\t+115\t-110\t-140\t-170\t-205\t-250\t-300\t-360\t-525",
				"7\t+1200\t+1100\t+1050\t+890\t+800\t+650\t+530\t+475\t+405\t+370\t+340\t+310\t+280\t+250\t+225\t+205\t+175\t+145\t+115\t-110\t-135\t-165\t-195\t-235\t-280\t-425",
				"8\t+1775\t+1625\t+1550\t+1275\t+1100\t+900\t+725\t+640\t+540\t+490\t+445\t+405\t+365\t+325\t+285\t+255\t+220\t+180\t+145\t+115\t-110\t-135\t-160\t-190\t-225\t-360",
				"9\t+2600\t+2400\t+2250\t+1825\t+1550\t+1250\t+975\t+875\t+715\t+650\t+580\t+520\t+460\t+410\t+360\t+320\t+270\t+220\t+175\t+140\t+110\t-115\t-140\t-160\t-185\t-310",
				"10\t+3800\t+3500\t+3300\t+2600\t+2150\t+1725\t+1325\t+1175\t+935\t+850\t+755\t+675\t+590\t+515\t+450\t+400\t+335\t+265\t+210\t+170\t+135\t+105\t-115\t-135\t-160\t-265",
				"11\t+5600\t+5100\t+4800\t+3700\t+2950\t+2350\t+1775\t+1550\t+1225\t+1100\t+970\t+860\t+760\t+650\t+560\t+490\t+410\t+320\t+250\t+200\t+155\t+125\t+100\t-120\t-140\t-230",
				"12\t+8200\t+7400\t+7000\t+5200\t+4050\t+3200\t+2400\t+2050\t+1600\t+1425\t+1250\t+1100\t+970\t+815\t+695\t+605\t+500\t+385\t+295\t+235\t+185\t+145\t+115\t-105\t-120\t-200"};
		
		// Each row is split on tabs; field 0 must parse as an int or the method throws
		// NumberFormatException.
		for (String s : odds){
			String[] parts = s.split("\t");
			int teamCount = Integer.parseInt(parts[0]);
			Hashtable<Integer, Integer> oddsLookup = new Hashtable<Integer, Integer>();
			int val;
			for (int i = 1; i < parts.length; i++){
				String strVal = parts[i];
				// A leading plus is removed before parsing, so "+107" becomes 107, and negative
				// values keep their sign.
				if (strVal.startsWith("+")){
					strVal = strVal.substring(1);
				}
				
				val = Integer.parseInt(strVal);
				// Positions count from 0 after the first field: in the row starting "2", +107 maps
				// to 0 and +103 to 1. If a value repeats within a row, put keeps the later
				// position.
				oddsLookup.put(val, (i - 1));
			}
			// A repeated first field would replace the earlier row's lookup.
			teaserOdds.put(teamCount, oddsLookup);
		}
		
		return teaserOdds;
	}
}
