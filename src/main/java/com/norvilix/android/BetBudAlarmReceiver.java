/*
 * On each broadcast this receiver starts a background thread that polls pending wagers, records
 * their scores and final results, posts alert notifications and refreshes widgets. A ping counter
 * and a modulus kept in the prefs database throttle polling: a fetch runs only on pings whose
 * count is a multiple of the modulus. Fetched statuses pass first through updateDatabases, then
 * notify, then the widget broadcaster, all sharing the same five open database adapters. Any
 * exception in that sequence is swallowed, and every adapter is then closed.
 */
package com.norvilix.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.norvilix.android.athletics.Score;
import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.WagerStatus;
import com.norvilix.android.athletics.keys.AthleticEventKey;
import com.norvilix.android.database.BetBudGameTrackerDBAdapter;
import com.norvilix.android.database.BetBudPendingParlayDBAdapter;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudPrefsDBAdapter;
import com.norvilix.android.database.BetBudRiskDBAdapter;
import com.norvilix.android.database.BetBudWagerToEventDBAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;

public class BetBudAlarmReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		runCheckThread(context,intent);
	}

	/**
	 * Runs runChecks on a new thread, so the database and fetch work in runChecks happens off the
	 * thread that called onReceive.
	 */
	private void runCheckThread(final Context context, final Intent intent){
		Thread t = new Thread(){
			public void run(){
				runChecks(context,intent);
			}
		};

		t.start();
	}

	/**
	 * Opens the adapters, fetches statuses when the ping count allows, applies them to the
	 * databases, notifies, and adjusts the polling rate; each step depends on the adapters opened
	 * at the top.
	 */
	private void runChecks(Context context,Intent intent){
		BetBudPendingPicksDBAdapter bbPendingDb=new BetBudPendingPicksDBAdapter(context);
		BetBudGameTrackerDBAdapter bbGameDb=new BetBudGameTrackerDBAdapter(context);
		BetBudPrefsDBAdapter prefs=new BetBudPrefsDBAdapter(context);
		BetBudRiskDBAdapter riskDb=new BetBudRiskDBAdapter(context);
		BetBudWagerToEventDBAdapter wagerToEventDb=new BetBudWagerToEventDBAdapter(context);
		try{
			bbPendingDb.open();
			bbGameDb.open();
			prefs.open();
			riskDb.open();
			wagerToEventDb.open();
			ArrayList<WagerStatus> stati=new ArrayList<WagerStatus>();
			int pCount=prefs.getPingCount();
			int modulus=prefs.getModulus();
			boolean ranAnUpdate=false;
			boolean statusWasNull=false;
			// With modulus 3, pings 0, 3 and 6 fetch while pings 1, 2, 4 and 5 skip; on a skipped
			// ping stati stays empty, so the loops and notify below do nothing.
			if(pCount%modulus==0){
				stati=WagerStatusFetcher.fetchPendingStati(bbPendingDb, bbGameDb, riskDb, wagerToEventDb, WagerStatusFetcher.DOUBLE_CHECK_LONG);
				// A null result is replaced with an empty list so the loops still run, and
				// statusWasNull stops the widget refresh further down.
				if(stati==null){
					stati=new ArrayList<WagerStatus>();
					statusWasNull=true;
				}
				ranAnUpdate=true;
			}
			// The counter advances on every ping, whether or not a fetch ran.
			prefs.updatePingCount();
			boolean foundAnActiveEvent=false;
			for(WagerStatus ws:stati){
				if(ws.getEvent()!=null && ws.getEvent().getScore()!=null){
					foundAnActiveEvent=true;
				}
				updateDatabases(ws, bbPendingDb, bbGameDb, prefs);
			}
			// Any status with a live score makes the next ping fetch (modulus 1); otherwise
			// polling drops to every third ping. A skipped ping has no statuses, so it also sets
			// the modulus to 3.
			if(foundAnActiveEvent){
				prefs.updateModulus(1);
			}else{
				prefs.updateModulus(3);
			}
			notify(context,stati,bbPendingDb,wagerToEventDb,prefs);
			// Widgets refresh after a successful fetch on this ping, or when the broadcast reports
			// a new widget; in that case a fetch runs here if none ran above.
			if((ranAnUpdate && !statusWasNull) || intent.getAction().equals("com.norvilix.android.widget.WIDGET_ADDED")){
				if(!ranAnUpdate){
					stati=WagerStatusFetcher.fetchPendingStati(bbPendingDb, bbGameDb, riskDb, wagerToEventDb, WagerStatusFetcher.DOUBLE_CHECK_LONG);
				}
				if(stati!=null){
					BetBudWidgetBroadcaster bbwb=new BetBudWidgetBroadcaster();
					bbwb.broadcast(context, stati, bbPendingDb, bbGameDb, riskDb,wagerToEventDb);
				}
			}
			
		}catch(Exception e){}		
		// Each close has its own try, so one failing close does not keep the other adapters open.
		try{prefs.close();}catch(Exception e){}
		try{bbPendingDb.close();}catch(Exception e){}
		try{bbGameDb.close();}catch(Exception e){}
		try{riskDb.close();}catch(Exception e){}
		try{wagerToEventDb.close();}catch(Exception e){}
	}
	
	/**
	 * Stores score snapshots for games in progress and settles finished wagers, using a prefs
	 * entry keyed FINAL_ plus the wager id to hold back a final score that went backwards until a
	 * later ping confirms it.
	 */
	private void updateDatabases(WagerStatus ws,BetBudPendingPicksDBAdapter bbPendingDb,BetBudGameTrackerDBAdapter bbGameDb,BetBudPrefsDBAdapter prefs){
		if(ws.getStatus()==WagerStatus.STATUS_IN_PROGRESS && !Score.wentBackwardsInTime(ws.getPreviousScore(),ws.getEvent().getScore())){
			// An unchanged score is stored again only when the clock newly reaches a HALF or END
			// marker; any changed score, or a first score with no previous one, is always stored.
			if(ws.getPreviousScore()!=null && ws.getEvent().getScore().equals(ws.getPreviousScore())){
				if(ws.getEvent().getScore().getClock().contains("HALF")  && !ws.getPreviousScore().getClock().contains("HALF")){
					bbGameDb.insertScore(ws.getWager().getWagerid(), ws.getEvent());
				}else if(ws.getEvent().getScore().getClock().contains("END")  && !ws.getPreviousScore().getClock().contains("END")){
					bbGameDb.insertScore(ws.getWager().getWagerid(), ws.getEvent());
				}
			}else{
				bbGameDb.insertScore(ws.getWager().getWagerid(), ws.getEvent());
			}
			// The started flag is written once, the first time the wager is seen in progress.
			if(!ws.getWager().isHasGameStarted()){
				bbPendingDb.updateGameHasStarted(ws.getWager().getWagerid());
			}	
		}
		String finalIsStillBackwards=prefs.getGeneric("FINAL_"+ws.getWager().getWagerid());
		// A final is accepted when it did not go backwards, or when an earlier ping already
		// flagged it. For example, if a final goes backwards on one ping, the flag is set; on the
		// next ping the flag is present, so the wager is settled and the flag removed.
		if(ws.getStatus()==WagerStatus.STATUS_FINAL && ((!Score.finalWentBackwards(ws.getPreviousScore(),ws.getEvent())) || finalIsStillBackwards!=null)){
			// If the event is missing, the wager is settled with outlook -1 and no score row is
			// stored.
			int outlook=-1;
			if(ws.getEvent()!=null){
				float[] scores=WagerStatus.getSpreadScores(ws.getEvent().getScore(),ws.getWager());
				outlook = WagerStatus.getWagerOutlook(scores[0], scores[1], ws.getWager(), ws.getEvent().getClock());
			}
			bbPendingDb.updateStatusComplete(ws.getWager().getWagerid(),outlook);
			
			if(ws.getEvent()!=null){
				bbGameDb.insertScore(ws.getWager().getWagerid(), ws.getEvent());
			}
			if(finalIsStillBackwards!=null){
				prefs.deleteGeneric("FINAL_"+ws.getWager().getWagerid());
			}
		}else if(ws.getStatus()==WagerStatus.STATUS_FINAL && Score.finalWentBackwards(ws.getPreviousScore(),ws.getEvent())){
			prefs.insertGeneric("FINAL_"+ws.getWager().getWagerid(), "1");
		}
	}
	
	/**
	 * Builds one custom notification per status whose getShouldAlert is true; the parlay adapter
	 * is opened only when at least one alert exists.
	 */
	private void notify(Context context,ArrayList<WagerStatus> stati,BetBudPendingPicksDBAdapter bbPendingDb,BetBudWagerToEventDBAdapter wagerToEventDb,BetBudPrefsDBAdapter prefs){
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		ArrayList<WagerStatus> alertable=new ArrayList<WagerStatus>();
		for(WagerStatus ws:stati){
			if(ws.getShouldAlert(bbPendingDb,prefs)){
				alertable.add(ws);
			}
		}
		if(alertable.size()>0){
			BetBudPendingParlayDBAdapter bbParlayDb=new BetBudPendingParlayDBAdapter(context);
			bbParlayDb.open();
			for(WagerStatus ws:alertable){
				float[] scores=WagerStatus.getSpreadScores(ws.getEvent().getScore(),ws.getWager());
				
				int outlook = WagerStatus.getWagerOutlook(scores[0], scores[1], ws.getWager(), ws.getEvent().getClock());
				float[] realScores=WagerStatus.getScores(ws.getEvent().getScore(),ws.getWager());
	
				String at="@ ";
				// Shows "vs. " when the wager's team is at home, "@ " when it is away.
				if(ws.getWager().isHome()){
					at="vs. ";
				}
				CharSequence text = "BetBud Trending Alert";
				
				RemoteViews rv=new RemoteViews("com.norvilix.android", R.layout.notification_score);
				rv=updateTextColor(rv,outlook);
				Uri sound=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				int icon=-1;
				// Direction 1 gives a positive alert and 0 a negative one; any other value keeps
				// the generic text and an icon of -1. A won, lost or pushed outlook below
				// overrides both text and icon, so the settled outcome's custom sound wins over
				// the trend sound.
				int direction=ws.getOutlookDirection();
				if(direction==1){
					text="BetBud Trending Positive Alert!";
					icon=R.drawable.arrow_up_alt1_16x16;
					String positiveSound=prefs.getGeneric("POSITIVE_SOUND");
					// Custom sounds are URI strings kept in prefs; without one, the default
					// notification sound is used.
					if(positiveSound!=null){
						sound=Uri.parse(positiveSound);
					}
				}else if(direction==0){
					text="BetBud Trending Negative Alert";
					icon=R.drawable.arrow_down_alt1_16x16;
					String negativeSound=prefs.getGeneric("NEGATIVE_SOUND");
					if(negativeSound!=null){
						sound=Uri.parse(negativeSound);
					}	
				}
				switch(outlook){
					case WagerStatus.WAGER_LOST:
						icon=R.drawable.x_alt_16x16;
						text="BetBud Loser";
						String lossSound=prefs.getGeneric("LOSS_SOUND");
						if(lossSound!=null){
							sound=Uri.parse(lossSound);
						}	
						break;
					case WagerStatus.WAGER_WON:
						icon=R.drawable.check_alt_16x16;
						text="BetBud Winner!";
						String winSound=prefs.getGeneric("WIN_SOUND");
						if(winSound!=null){
							sound=Uri.parse(winSound);
						}	
						break;
					case WagerStatus.WAGER_PUSHED:
						text="BetBud Push";
						icon=R.drawable.minus_alt_16x16;
						String pushSound=prefs.getGeneric("PUSH_SOUND");
						if(pushSound!=null){
							sound=Uri.parse(pushSound);
						}	
						break;
					default:
						break;
				}
				
				// Parlay legs get a "*" prefix, and a partial-game segment adds its description,
				// as in "*(1st Half) " followed by the team.
				Long parlayId=bbParlayDb.isPartOfParlay(ws.getWager().getWagerid());
				String prefix="";
				if(parlayId!=null){
					prefix="*";
				}
				AthleticEventKey key=wagerToEventDb.getEventKey(ws.getWager().getWagerid());
				if(key!=null){
					String desc=key.getDescriptionFromStartEnd(true);
					if(!desc.equals("Full Game")){
						prefix=prefix+"("+desc+") ";
					}
				}

				rv.setImageViewResource(R.id.notification_icon, icon);
				rv.setTextViewText(R.id.message, text);
				// For "-" and "+" bets each side shows the spread score followed by the raw score
				// in brackets.
				if(ws.getWager().getBettype().equals("-") || ws.getWager().getBettype().equals("+")){
					rv.setTextViewText(R.id.bet, prefix+ws.getWager().getTeam());
					rv.setTextViewText(R.id.betScore, "  "+scores[0]+"  ["+realScores[0]+"]");
					rv.setTextViewText(R.id.opponent, at+ws.getWager().getOpponent());
					rv.setTextViewText(R.id.opponentScore, "  "+scores[1]+"  ["+realScores[1]+"]");
					
				}else if(ws.getWager().getBettype().equals("Over") || ws.getWager().getBettype().equals("Under")){
					float total=scores[0]+scores[1];
					// Example: spread scores 20 and 25 give a total of 45; against 47.5 that is
					// -2.5, and substring(1) drops the minus sign to show "2.5 under 47.5".
					float overUnderValue=total-ws.getWager().getBetvalue();
					String overUnderString=Float.toString(overUnderValue);
					String top;
					if(overUnderValue<0){
						top=overUnderString.substring(1)+" under "+ws.getWager().getBetvalue();
					}else if(overUnderValue>0){
						top=overUnderString+" over "+ws.getWager().getBetvalue();
					}else{
						top="Total exactly at "+ws.getWager().getBetvalue();
					}
					if(ws.getEvent()==null){
						rv.setTextViewText(R.id.bet, prefix+top);	
					}else{
						if(!Sport.canProjectScoreTotal(ws.getWager().getSport(), ws.getEvent().getClock(),ws.getWager().getKey())){
							rv.setTextViewText(R.id.bet, prefix+top);	
						}else{
							BigDecimal big=new BigDecimal(Sport.getProjectedScoreTotal(scores[0], scores[1], ws.getWager().getSport(), ws.getEvent().getClock(), ws.getWager().getKey()));
							// The projected total is rounded half up to a whole number, so 51.5
							// shows as "52".
							String projection=big.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
							rv.setTextViewText(R.id.bet, prefix+top+" Forecast: "+projection);			
						}
					}
					rv.setTextViewText(R.id.opponent, ws.getScoreString(true,false));
					
				}else{
					//draw
					float diff=Math.abs(scores[0]-scores[1]);
					// The gap is a float, so a 2 to 1 score reads "1.0 point away [DRAW]".
					String drawText;
					if(diff==0){
						drawText="score is tied [DRAW]";
					}else if(diff==1){
						drawText=diff+" point away [DRAW]";
					}else{
						drawText=diff+" points away [DRAW]";
					}
					rv.setTextViewText(R.id.bet, prefix+drawText);
					rv.setTextViewText(R.id.opponent, ws.getScoreString(true,false));
				}
			
				rv.setTextViewText(R.id.time, ws.getEvent().getClock());
				Notification notification = new Notification();
				notification.contentView=rv;
				notification.icon = icon;
				notification.when = System.currentTimeMillis();
				Intent p = new Intent(context,PendingDetails.class);
				p.putExtra("wagerId",Long.toString(ws.getWager().getWagerid()));
				p.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// A data URI made unique by the elapsed time keeps each PendingIntent distinct
				// even though every one uses request code 0.
				p.setData(Uri.parse("custom://" + SystemClock.elapsedRealtime()));
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				    p, PendingIntent.FLAG_CANCEL_CURRENT);
				notification.tickerText= ws.getSpreadScoreString(false);
				notification.contentIntent = contentIntent;
				notification.sound=sound;
				// Waits 0 ms, vibrates 500 ms, pauses 200 ms, then vibrates 500 ms.
				notification.vibrate=new long[]{0l,500l,200l,500l};
				// The wager id cast to int is the notification id, so a newer alert for the same
				// wager replaces the older one.
				notificationManager.notify((int)ws.getWager().getWagerid(), notification);
				
			}
			bbParlayDb.close();
		}
	}
	
	/**
	 * Maps the outlook to one colour and applies it to all six text views: red for lost or losing
	 * big, orange for losing, blue for winning, green for winning big or won, and gray for pushes
	 * and any other value.
	 */
	private RemoteViews updateTextColor(RemoteViews rv,int outlook){
		int c=Color.GRAY;
		switch(outlook){
			case WagerStatus.WAGER_LOST:
				c=Color.RED;
			break;
			case WagerStatus.WAGER_LOSING_BIG:
				c=Color.RED;
			break;
			case WagerStatus.WAGER_LOSING:
				c=Color.parseColor("#ffa500");
			break;
			case WagerStatus.WAGER_PUSHED:
				c=Color.GRAY;
			break;
			case WagerStatus.WAGER_PUSHING:
				c=Color.GRAY;
			break;
			case WagerStatus.WAGER_WINNING:
				c=Color.parseColor("#4169E1");
			break;
			case WagerStatus.WAGER_WINNING_BIG:
				c=Color.parseColor("#228B22");
			break;
			case WagerStatus.WAGER_WON:
				c=Color.parseColor("#228B22");
			break;
			default:
			break;
		}
		rv.setTextColor(R.id.time, c);
		rv.setTextColor(R.id.opponentScore, c);
		rv.setTextColor(R.id.betScore, c);
		rv.setTextColor(R.id.opponent, c);
		rv.setTextColor(R.id.bet, c);
		rv.setTextColor(R.id.message, c);
		return rv;
	}
}
