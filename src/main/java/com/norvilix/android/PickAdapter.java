/*
 * Renders a list of wager statuses, building a new row view on every call. A single wager gets one
 * "pick" row, with its risk line. A parlay gets a vertical stack of pick rows, one per leg,
 * without per-leg risk; the first leg carries the parlay title, the overall trend icon and the
 * risk summary. The content of each pick row depends on the wager status. In-progress games and
 * settled games with a FINAL score show spread-adjusted scores, a trend icon and text for
 * moneyline, over/under or draw bets. Future games show the matchup and start time, and settled
 * games with no final score show an unknown outcome. The computed outlook is pushed into the
 * wager's Risk object before that risk is rendered.
 */
package com.norvilix.android;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvilix.android.athletics.ParlayWagerStatus;
import com.norvilix.android.athletics.Risk;
import com.norvilix.android.athletics.Score;
import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.Team;
import com.norvilix.android.athletics.WagerStatus;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PickAdapter extends ArrayAdapter<WagerStatus> {
	
	/**
	 * This is the same list given to ArrayAdapter, kept here for typed access by position.
	 */
	private ArrayList<WagerStatus> items;

	public PickAdapter(Context context, int textViewResourceId, ArrayList<WagerStatus> items) {
		super(context, textViewResourceId, items);
		this.items = items;
	}
	
	/**
	 * convertView is ignored; every call builds a new view.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		WagerStatus ws = this.items.get(position);
		if( !ws.isParlay() )
			return getNormalView(ws, true);
		else
			return getParlayView((ParlayWagerStatus)ws);
	}
	
	public View getParlayView(ParlayWagerStatus pws )
	{
		LinearLayout parlayLayout = new LinearLayout(getContext());
		parlayLayout.setOrientation(LinearLayout.VERTICAL);

		// Each leg is a full pick row with showRisk false, so per-leg amounts are not shown and
		// the parlay risk appears once in the title.
		for( int i=0; i < pws.getWagerStati().size(); i++ )
		{
			WagerStatus s = pws.getWagerStati().get(i);
			Risk r = s.getWager().getRisked();
			View v = getNormalView(s, false);// dont want to include "risked" amounts since that would be totalled
			v.findViewById(R.id.parlay_indent).setVisibility(View.VISIBLE);
			TextView parlayTitle = (TextView)v.findViewById(R.id.parlayPickTitle);
			ImageView trendIcon = (ImageView)v.findViewById(R.id.trend_icon_parlay);
			// Only the first leg carries the header, which reads, for example, "3 Team Parlay", or
			// "3 Team Teaser" for a teaser. The risk used there is the first leg's wager risk.
			if( i == 0 )
			{
				parlayTitle.setVisibility(View.VISIBLE);
				int outlook = pws.getWagerOutlook();
				// An outlook of -1 means no outlook, so the icon keeps its layout default
				// visibility.
				if( outlook > -1 )
				{
					trendIcon.setVisibility(View.VISIBLE);
					switch( outlook )
					{
						case WagerStatus.WAGER_LOST:
							trendIcon.setImageResource(R.drawable.x_alt_16x16);
							break;
						case WagerStatus.WAGER_LOSING_BIG:
							trendIcon.setImageResource(R.drawable.red_cd_16x16);
							break;
						case WagerStatus.WAGER_LOSING:
							trendIcon.setImageResource(R.drawable.orange_cd_16x16);
							break;
						case WagerStatus.WAGER_PUSHED:
							trendIcon.setImageResource(R.drawable.minus_alt_16x16);
							break;
						case WagerStatus.WAGER_PUSHING:
							trendIcon.setImageResource(R.drawable.gray_cd_16x16);
							break;
						case WagerStatus.WAGER_WINNING:
							trendIcon.setImageResource(R.drawable.blue_cd_16x16);
							break;
						case WagerStatus.WAGER_WINNING_BIG:
							trendIcon.setImageResource(R.drawable.green_cd_16x16);
							break;
						case WagerStatus.WAGER_WON:
							trendIcon.setImageResource(R.drawable.check_alt_16x16);
							break;
					}
				}
				String type = "Parlay";
				if( pws.isTeaser() )
					type = "Teaser";
				if( r != null )
				{
					// The outlook is set on the risk before toShortString so the risk summary can
					// reflect how the parlay is going.
					r.setOutlook(outlook);
					parlayTitle.setText(Html.fromHtml(pws.getWagerStati().size() + " Team " + type + "<br>" + r.toShortString()));
				}
				else
				{
					parlayTitle.setText(pws.getWagerStati().size() + " Team " + type );
				}
			}
			
			parlayLayout.addView(v);
		}
		
		return parlayLayout;	
	}
	
	public View getNormalView( WagerStatus ws, boolean showRisk )
	{
		View v = LayoutInflater.from(getContext()).inflate(R.layout.pick, null);
		ImageView trendIcon = (ImageView)v.findViewById(R.id.trend_icon);
		TextView bet = (TextView)v.findViewById(R.id.pending_bet);
		TextView betScore = (TextView)v.findViewById(R.id.pending_betScore);
		TextView opponent = (TextView)v.findViewById(R.id.pending_opponent);
		TextView opponentScore = (TextView)v.findViewById(R.id.pending_opponentScore);
		
		// The opponent is prefixed "@ " when the wager's team is away and "vs. " when it is home.
		String at = "@ ";
		if( ws.getWager().isHome() )
			at = "vs. ";
		TextView time = (TextView)v.findViewById(R.id.pending_time);            

		// By Java precedence this reads as: either in progress with an event present, or final
		// where the event's clock or the previous score's clock is "FINAL".
		if( ws.getStatus() == WagerStatus.STATUS_IN_PROGRESS&&ws.getEvent()!=null || ws.getStatus() ==  WagerStatus.STATUS_FINAL&&(ws.getEvent()!=null&&ws.getEvent().getClock().equals("FINAL")||ws.getPreviousScore()!=null&&ws.getPreviousScore().getClock().equals("FINAL")) )
		{
			// Defaults for when neither final branch below has a score; the icon then stays unset
			// for outlook -1.
			float[] scores = new float[2];
			int outlook = -1;
			String clock = "";
			float[] realScores = new float[2];
			
			if(ws.getStatus() ==  WagerStatus.STATUS_FINAL)
			{
				// For status 2, a FINAL previous score is preferred over the event's score.
				// Otherwise the event's clock is the FINAL one.
				if( ws.getPreviousScore() != null && ws.getPreviousScore().getClock().equals("FINAL") )
				{
					scores = ws.getSpreadScores(ws.getPreviousScore(), ws.getWager());
					outlook = ws.getWagerOutlook(scores[0], scores[1], ws.getWager(), ws.getPreviousScore().getClock());
					realScores = ws.getScores(ws.getPreviousScore(), ws.getWager());
					clock = ws.getPreviousScore().getClock();
				}
				else if( ws.getEvent() != null ) // just in case they were never active
				{
					scores = ws.getSpreadScores(ws.getEvent().getScore(), ws.getWager());
					outlook = ws.getWagerOutlook(scores[0], scores[1], ws.getWager(), ws.getEvent().getClock());
					realScores = ws.getScores(ws.getEvent().getScore(), ws.getWager());
					clock = ws.getEvent().getScore().getClock();
				}
			}
			else
			{
				// The current event score is used unless Score.wentBackwardsInTime reports the
				// previous score as further along. The clock is still taken from the live event in
				// both cases.
				if( !Score.wentBackwardsInTime(ws.getPreviousScore(), ws.getEvent().getScore()) )
				{
					scores = ws.getSpreadScores(ws.getEvent().getScore(), ws.getWager());
					realScores = ws.getScores(ws.getEvent().getScore(), ws.getWager());
				}
				else
				{
					//the score from last time was more advanced
					scores = ws.getSpreadScores(ws.getPreviousScore(), ws.getWager());
					realScores = ws.getScores(ws.getPreviousScore(), ws.getWager());
				}
				outlook = ws.getWagerOutlook(scores[0], scores[1], ws.getWager(), ws.getEvent().getClock());
				clock = ws.getEvent().getClock();
			}

			
			// Falls back to the compact score string when the full one is over 33 characters.
			String scoreString = ws.getScoreString(false, false);
			if( scoreString.length() > 33 )
				scoreString = ws.getScoreString(true, false);
			
			
			if( ws.getWager().getRisked() != null )
			{
				// This must happen before the risk line is rendered near the end of this method,
				// so that line sees the outlook.
				ws.getWager().getRisked().setOutlook(outlook);//mark how well we're doing in the returned amount
			}
			switch( outlook )
			{
				case WagerStatus.WAGER_LOST:
					trendIcon.setImageResource(R.drawable.x_alt_16x16);
					break;
				case WagerStatus.WAGER_LOSING_BIG:
					trendIcon.setImageResource(R.drawable.red_cd_16x16);
					break;
				case WagerStatus.WAGER_LOSING:
					trendIcon.setImageResource(R.drawable.orange_cd_16x16);
					break;
				case WagerStatus.WAGER_PUSHED:
					trendIcon.setImageResource(R.drawable.minus_alt_16x16);
					break;
				case WagerStatus.WAGER_PUSHING:
					trendIcon.setImageResource(R.drawable.gray_cd_16x16);
					break;
				case WagerStatus.WAGER_WINNING:
					trendIcon.setImageResource(R.drawable.blue_cd_16x16);
					break;
				case WagerStatus.WAGER_WINNING_BIG:
					trendIcon.setImageResource(R.drawable.green_cd_16x16);
					break;
				case WagerStatus.WAGER_WON:
					trendIcon.setImageResource(R.drawable.check_alt_16x16);
					break;
			}
			
			String span = "";
			// The period suffix, such as ", " plus a half description, is added only when the
			// wager key is not the full game, and only the draw text uses it.
			if( ws.getWager().getKey() != null )
			{
				String spanVal = ws.getWager().getKey().getDescriptionFromStartEnd(true);
				if( !spanVal.equals("Full Game") )
				{
					span = ", " + spanVal;
				}
			}
	
			//moneyline
			if( ws.getWager().getBettype().equals("-") || ws.getWager().getBettype().equals("+") )
			{
				String teamS = ws.getWager().getTeam();
				// Team names are abbreviated from 18 characters, opponents from 20.
				if( teamS.length() >= 18 )
				{
					teamS = Team.calcAbbrName(teamS);
				}

				
				bet.setText(teamS + " (" + ws.getWager().getWagerString(true) + ")");
				// Shows the spread-adjusted score, then the actual score in brackets. For example,
				// 24.5 and 21 show as "  24.5  [21.0]", since both are floats.
				betScore.setText( "  " + scores[0] + "  [" + realScores[0] + "]");
				
				String oppS = ws.getWager().getOpponent();
				if( oppS.length() >= 20 )
				{
					oppS = Team.calcAbbrName(oppS);
				}
				
				opponent.setText( at + oppS);
				opponentScore.setText("  " + scores[1] + "  [" + realScores[1] + "]");
			}
			//over/under
			else if( ws.getWager().getBettype().equals("Over") || ws.getWager().getBettype().equals("Under") )
			{
				float total = scores[0] + scores[1];
				// Positive means above the line. For example, scores 28 and 21 against a value of
				// 45.5 give a total of 49.0 and show "3.5".
				float overUnderValue = total - ws.getWager().getBetvalue();
				String overUnderString = String.valueOf(overUnderValue);
				
				// A settled wager can reach here with no event when its previous score was FINAL,
				// so no forecast is attempted then.
				if( ws.getEvent() == null )
				{
					bet.setText(overUnderString + " [" + ws.getWager().getWagerString(true) + "]");
				}
				else if( Sport.canProjectScoreTotal(ws.getWager().getSport(), ws.getEvent().getClock(), ws.getWager().getKey()) )
				{
					BigDecimal big = new BigDecimal(Sport.getProjectedScoreTotal(scores[0], scores[1], ws.getWager().getSport(), ws.getEvent().getClock(), ws.getWager().getKey()));
					// The projected total is rounded half up to a whole number, so 47.5 shows as
					// "48".
					String projection = big.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
					bet.setText(Html.fromHtml(overUnderString + " [" + ws.getWager().getWagerString(true) + "]<br>Forecast: " + projection));
				}
				else
				{
					bet.setText(overUnderString + " [" + ws.getWager().getWagerString(true) + "]");
				}
				opponent.setText(scoreString);
				opponentScore.setText("");
				betScore.setText("");
			}
			//draw
			else
			{
				// The gap from a tie in adjusted scores: 0 reads "score is tied", 1.0 reads "1.0
				// point away", and 2.5 reads "2.5 points away".
				float diff = Math.abs(scores[0] - scores[1]);
				String drawText;
				if( diff == 0 )
					drawText = "score is tied [DRAW]" + span;
				else if( diff == 1 )
					drawText = diff + " point away [DRAW]" + span;
				else
					drawText = diff + " points away [DRAW]" + span;
				bet.setText(drawText);
				opponent.setText(scoreString);
				opponentScore.setText("");
				betScore.setText("");
			}
			
			time.setText(clock);
			trendIcon.setVisibility(View.VISIBLE);
		}
		//pending
		else if( ws.getStatus() ==  WagerStatus.STATUS_FUTURE )
		{
			// Future wagers show the matchup, bet string and event start time with no trend icon;
			// the event is dereferenced here without a null check.
			trendIcon.setVisibility(View.GONE);
			String teamS = ws.getWager().getTeam();
			if( teamS.length() >= 20 )
			{
				teamS = Team.calcAbbrName(teamS);
			}
			String oppS = ws.getWager().getOpponent();
			if( oppS.length() >= 20 )
			{
				oppS = Team.calcAbbrName(oppS);
			}
			
			String betStr = ws.getWager().getWagerString(true);
			bet.setText(teamS);
			betScore.setText(" " + betStr);
			opponent.setText(at + oppS);
			opponentScore.setText("");
			time.setText("   " + ws.getEvent().getStartTime());
		}
		//unknown
		else if( ws.getStatus() ==  WagerStatus.STATUS_FINAL && ( ws.getPreviousScore() == null || !ws.getPreviousScore().getClock().equals("FINAL")) )
		{
			// Reached for settled wagers whose previous score is missing or not FINAL, and whose
			// event did not qualify for the scored branch.
			trendIcon.setVisibility(View.GONE);
			String teamS = ws.getWager().getTeam();
			if( teamS.length() >= 20 )
			{
				teamS = Team.calcAbbrName(teamS);
			}
			String oppS = ws.getWager().getOpponent();
			if( oppS.length() >= 20 )
			{
				oppS = Team.calcAbbrName(oppS);
			}
			
			String betStr = ws.getWager().getWagerString(true);
			bet.setText(teamS);
			betScore.setText(" " + betStr);
			opponent.setText(at + oppS);
			opponentScore.setText("");
			time.setText(" UNKNOWN OUTCOME");
		}
		
		TextView risked = (TextView)v.findViewById(R.id.risked);
		// Risk is shown only for top-level rows; parlay legs pass showRisk false.
		if( ws.getWager().getRisked() != null && showRisk )
		{
			risked.setVisibility(View.VISIBLE);
			risked.setText(ws.getWager().getRisked().toShortString());
		}
		else
		{
			risked.setVisibility(View.GONE);
		}
		
		return v;
	}
}
