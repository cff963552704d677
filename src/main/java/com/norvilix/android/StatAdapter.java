/*
 * Renders one list row per RecordBook. Each row shows the sport's label and icon, the overall
 * win-loss-push record, cash and unit totals, and per-category records and totals for favorites
 * ("-"), underdogs ("+"), overs, unders and draws. Totals come from the book's Ledger and counts
 * come from RecordBook.getCount, both keyed by those same category strings. Parlay books instead
 * take their overall record from counts keyed "won", "lost" and "pushed" and hide every category
 * row, and only soccer books show the draw row. Because rows are recycled, every color, text and
 * visibility that any branch can change is set again on each bind.
 */
package com.norvilix.android;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilix.android.athletics.Ledger;
import com.norvilix.android.athletics.RecordBook;
import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.WagerStatus;

import java.math.BigDecimal;
import java.util.ArrayList;

public class StatAdapter extends ArrayAdapter<RecordBook> {

	/**
	 * The same list given to the superclass; getView indexes it by position.
	 */
	private ArrayList<RecordBook> items;
	
	public StatAdapter(Context context, int textViewResourceId, ArrayList<RecordBook> items) {
		super(context, textViewResourceId, items);
		this.items = items; 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Inflates team_stat only when there is no recycled row to reuse.
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.team_stat, null);
		}
	
		RecordBook book = items.get(position);
		
		TextView message = (TextView) v.findViewById(R.id.stat_sport);
		message.setText(book.getSport().toStatString());		
		
		ImageView icon = (ImageView) v.findViewById(R.id.stat_icon);
		// Both NFL and college football get the football icon. Any sport not named here, such as
		// NBA or college basketball, gets the basketball icon.
		if (book.getSport() == Sport.NFL || book.getSport() == Sport.COLLEGE_FOOTBALL){
			icon.setImageResource(R.drawable.football);
		}
		else if (book.getSport() == Sport.NHL){
			icon.setImageResource(R.drawable.hockey);
		}
		else if (book.getSport() == Sport.MLB){
			icon.setImageResource(R.drawable.baseball);
		}
		else if (book.getSport() == Sport.SOCCER){
			icon.setImageResource(R.drawable.soccer);
		}
		else if (book.getSport() == Sport.PARLAY){
			icon.setImageResource(R.drawable.prayer2);
		}
		else
			icon.setImageResource(R.drawable.bball);
		
		TextView overallUnit = (TextView) v.findViewById(R.id.overallUnit);
		// Both totals are reset to gray first so that a recycled row does not keep a previous
		// book's red or green. They turn red or green below only for a nonzero total.
		overallUnit.setTextColor(Color.GRAY);        
		TextView overallCash = (TextView) v.findViewById(R.id.overallCash);
		overallCash.setTextColor(Color.GRAY);
		
		Ledger l = book.getLedger();
		
		String totalCash = "";
        String totalUnits = "";
        
        BigDecimal big;
        
        // With no cash entries, totalCash stays empty and the cash field shows only a space, in
        // gray.
        if (l.hasCashEntries())
        {
        	float cash = l.getTotalCash();
            // new BigDecimal(float) keeps the float's exact binary value, which setScale then
            // rounds half-up to two decimal places.
            big = new BigDecimal(cash);
            big = big.setScale(2, BigDecimal.ROUND_HALF_UP);
                
            // For a loss, the magnitude is formatted and the sign is placed before the dollar
            // sign, so -12.5 shows as "-$12.50" in red. Zero takes the else branch and shows
            // "+$0.00" in gray.
            if (cash < 0){
                BigDecimal big1 = new BigDecimal(-1f*cash);
                big1 = big1.setScale(2, BigDecimal.ROUND_HALF_UP);
                totalCash = "-$"+big1.toString();
                overallCash.setTextColor(Color.RED);
            }
            else
            {
                totalCash = "+$"+big.toString();
                if (cash > 0)
                    overallCash.setTextColor(Color.GREEN);
            }
        }
        
        if (l.hasUnitEntries()){
        	// Setup Units
            float units = l.getTotalUnits();
            big = new BigDecimal(units);
            big = big.setScale(2, BigDecimal.ROUND_HALF_UP);
            // Units keep BigDecimal's own minus sign, so -3.25 shows as "-3.25 U" in red and 2
            // shows as "+2.00 U" in green.
            if (units < 0){
                totalUnits = big.toString()+" U";
                overallUnit.setTextColor(Color.RED);
            }else
            {
                totalUnits = "+"+big.toString()+" U";
                if (units > 0)
                    overallUnit.setTextColor(Color.GREEN);
            }
        }

        // Per-category totals arrive as ready-made strings from the Ledger, keyed by the same
        // category strings used for the counts below.
        String favCash = l.getCashTotal("-");
        String dogCash = l.getCashTotal("+");
        String overCash = l.getCashTotal("Over");
        String underCash = l.getCashTotal("Under");
        String drawCash = l.getCashTotal("Draw");
        
        String favUnit = l.getUnitTotal("-");
        String dogUnit = l.getUnitTotal("+");
        String overUnit = l.getUnitTotal("Over");
        String underUnit = l.getUnitTotal("Under");
        String drawUnit = l.getUnitTotal("Draw");
                
        // Outcome codes: 7 = win, 0 = loss, 3 = push
        int favWins = book.getCount("-", WagerStatus.WAGER_WON);
        int dogWins = book.getCount("+", WagerStatus.WAGER_WON);
        int overWins = book.getCount("Over", WagerStatus.WAGER_WON);
        int underWins = book.getCount("Under", WagerStatus.WAGER_WON);    
        int drawWins = book.getCount("Draw", WagerStatus.WAGER_WON); 
        
        int favLosses = book.getCount("-", WagerStatus.WAGER_LOST);
        int dogLosses = book.getCount("+", WagerStatus.WAGER_LOST);
        int overLosses = book.getCount("Over", WagerStatus.WAGER_LOST);
        int underLosses = book.getCount("Under", WagerStatus.WAGER_LOST);
        int drawLosses = book.getCount("Draw", WagerStatus.WAGER_LOST);
        
        int favPushes = book.getCount("-", WagerStatus.WAGER_PUSHED);
        int dogPushes = book.getCount("+", WagerStatus.WAGER_PUSHED);
        int overPushes = book.getCount("Over", WagerStatus.WAGER_PUSHED);
        int underPushes = book.getCount("Under", WagerStatus.WAGER_PUSHED);
        
        // Draw pushes are not counted. The draw row therefore shows only wins and losses, and
        // overall pushes sum just four categories.
        int totalWins = favWins + dogWins + overWins + underWins + drawWins;
        int totalLosses = favLosses + dogLosses + overLosses + underLosses + drawLosses;
        int totalPushes = favPushes + dogPushes + overPushes + underPushes;
        
        // A parlay book's overall record comes from the keys StatSheet writes for whole parlays,
        // replacing the category sums computed above.
        if (book.getSport() == Sport.PARLAY){
        	totalWins = book.getCount("won", WagerStatus.WAGER_WON);
        	totalLosses = book.getCount("lost", WagerStatus.WAGER_LOST);
        	totalPushes = book.getCount("pushed", WagerStatus.WAGER_PUSHED);
        }
        
        TextView overall = (TextView) v.findViewById(R.id.overall);    
        TextView overallRecord = (TextView) v.findViewById(R.id.overallRecord);
        TextView favsRecord = (TextView) v.findViewById(R.id.favoritesRecord);
        TextView dogsRecord = (TextView) v.findViewById(R.id.underdogRecord);
        TextView oversRecord = (TextView) v.findViewById(R.id.overRecord);
        TextView undersRecord = (TextView) v.findViewById(R.id.underRecord);
        TextView drawsRecord = (TextView) v.findViewById(R.id.drawRecord);
        // Records read wins-losses-pushes, so 10 wins, 7 losses and 1 push give "  10-7-1".
        overallRecord.setText("  "+totalWins+"-"+totalLosses+"-"+totalPushes);
        favsRecord.setText("  "+favWins+"-"+favLosses+"-"+favPushes);
        dogsRecord.setText("  "+dogWins+"-"+dogLosses+"-"+dogPushes);
        oversRecord.setText("  "+overWins+"-"+overLosses+"-"+overPushes);
        undersRecord.setText("  "+underWins+"-"+underLosses+"-"+underPushes);
        drawsRecord.setText("  "+drawWins+"-"+drawLosses);
        
        TextView favsCash = (TextView) v.findViewById(R.id.favoritesCash);
        TextView dogsCash = (TextView) v.findViewById(R.id.underdogCash);
        TextView oversCash = (TextView) v.findViewById(R.id.overCash);
        TextView undersCash = (TextView) v.findViewById(R.id.underCash);
        TextView drawsCash = (TextView) v.findViewById(R.id.drawCash);
        overallCash.setText(" "+totalCash);
        favsCash.setText(" "+favCash);
        dogsCash.setText(" "+dogCash);
        oversCash.setText(" "+overCash);
        undersCash.setText(" "+underCash);
        drawsCash.setText(" "+drawCash);
        
        TextView favsUnit = (TextView) v.findViewById(R.id.favoritesUnit);
        TextView dogsUnit = (TextView) v.findViewById(R.id.underdogUnit);
        TextView oversUnit = (TextView) v.findViewById(R.id.overUnit);
        TextView undersUnit = (TextView) v.findViewById(R.id.underUnit);
        TextView drawsUnit = (TextView) v.findViewById(R.id.drawUnit);        
        overallUnit.setText(" "+totalUnits);
        favsUnit.setText(" "+favUnit);
        dogsUnit.setText(" "+dogUnit);
        oversUnit.setText(" "+overUnit);
        undersUnit.setText(" "+underUnit);
        drawsUnit.setText(" "+drawUnit);
        
        // The overall color compares only wins and losses. A record of 10-7 is green, 7-10 is red,
        // and a tie such as 5-5 is gray whatever the pushes.
        if (totalWins > totalLosses){
            overall.setTextColor(Color.GREEN);
            overallRecord.setTextColor(Color.GREEN);
        }
        else if (totalWins < totalLosses){
            overall.setTextColor(Color.RED);
            overallRecord.setTextColor(Color.RED);
        }
        else
        {
            overall.setTextColor(Color.GRAY);
            overallRecord.setTextColor(Color.GRAY);
        }
        
        // Parlays are wacky in that they are not spread nor have over/unders
        if (book.getSport() == Sport.PARLAY){
        	
        	// Relabels the overall heading and shows the explanatory text, then hides every
        	// category label and value.
        	TextView messageTxt = (TextView) v.findViewById(R.id.overall);
			messageTxt.setText("Record:   ");
        	
        	// Set description
        	TextView desc = (TextView) v.findViewById(R.id.parlay_description);
        	desc.setText("Individual picks from the parlays are spread across stats below.  Parlay record and cash totals are shown above.");
        	desc.setTextSize(11);
        	desc.setVisibility(View.VISIBLE);
        	
        	// Hide stuff below
        	((TextView) v.findViewById(R.id.favorites)).setVisibility(View.GONE);
        	((TextView) v.findViewById(R.id.underdogs)).setVisibility(View.GONE);
        	((TextView) v.findViewById(R.id.overs)).setVisibility(View.GONE);
        	((TextView) v.findViewById(R.id.unders)).setVisibility(View.GONE);
        	((TextView) v.findViewById(R.id.draws)).setVisibility(View.GONE);
        	favsRecord.setVisibility(View.GONE);
            dogsRecord.setVisibility(View.GONE);
            oversRecord.setVisibility(View.GONE);
            undersRecord.setVisibility(View.GONE);
            drawsRecord.setVisibility(View.GONE);
            favsCash.setVisibility(View.GONE);
            dogsCash.setVisibility(View.GONE);
            oversCash.setVisibility(View.GONE);
            undersCash.setVisibility(View.GONE);
            drawsCash.setVisibility(View.GONE);
            favsUnit.setVisibility(View.GONE);
            dogsUnit.setVisibility(View.GONE);
            oversUnit.setVisibility(View.GONE);
            undersUnit.setVisibility(View.GONE);
            drawsUnit.setVisibility(View.GONE);        	
        }
        else
        {
        	((TextView) v.findViewById(R.id.overall)).setText("Overall:");
        	
        	((TextView) v.findViewById(R.id.parlay_description)).setVisibility(View.GONE);
        	
        	((TextView) v.findViewById(R.id.favorites)).setVisibility(View.VISIBLE);
        	((TextView) v.findViewById(R.id.underdogs)).setVisibility(View.VISIBLE);
        	((TextView) v.findViewById(R.id.overs)).setVisibility(View.VISIBLE);
        	((TextView) v.findViewById(R.id.unders)).setVisibility(View.VISIBLE);
        	((TextView) v.findViewById(R.id.draws)).setVisibility(View.VISIBLE);	
        	// Every category view is made visible again because a recycled row may have been a
        	// parlay row with these views hidden. The draw views are then decided by the soccer
        	// check below.
        	favsRecord.setVisibility(View.VISIBLE);
            dogsRecord.setVisibility(View.VISIBLE);
            oversRecord.setVisibility(View.VISIBLE);
            undersRecord.setVisibility(View.VISIBLE);
            drawsRecord.setVisibility(View.VISIBLE);
            favsCash.setVisibility(View.VISIBLE);
            dogsCash.setVisibility(View.VISIBLE);
            oversCash.setVisibility(View.VISIBLE);
            undersCash.setVisibility(View.VISIBLE);
            drawsCash.setVisibility(View.VISIBLE);
            favsUnit.setVisibility(View.VISIBLE);
            dogsUnit.setVisibility(View.VISIBLE);
            oversUnit.setVisibility(View.VISIBLE);
            undersUnit.setVisibility(View.VISIBLE);
            drawsUnit.setVisibility(View.VISIBLE);
        }
        
        // Is this soccer?  If so, it has draws (ties)
        if (book.getSport() == Sport.SOCCER){
        	
        	// This check must run after the parlay branch because it overrides the draw views set
        	// there. As a result, draws end visible only for soccer and stay hidden for parlays.
        	TextView draws = (TextView) v.findViewById(R.id.draws);
        	draws.setVisibility(View.VISIBLE);
        	drawsRecord.setVisibility(View.VISIBLE);
            drawsCash.setVisibility(View.VISIBLE);
            drawsUnit.setVisibility(View.VISIBLE);
        	
        }
        else
        {
        	TextView draws = (TextView) v.findViewById(R.id.draws);
        	draws.setVisibility(View.GONE);
        	drawsRecord.setVisibility(View.GONE);
            drawsCash.setVisibility(View.GONE);
            drawsUnit.setVisibility(View.GONE);
        }
		
		return v;
	}
}
