/*
 * Lists athletic events, each with its name and a start time, in-progress note or final score. On
 * construction it reads pending wagers and, for Over, Under and Draw bets only, maps each wager to
 * its event id through the wager-to-event table. getView draws rows whose event id is in that set
 * in dark gray and the rest in light gray. The set is filled once, so wagers placed later are not
 * reflected until a new adapter is built; subclasses may clear it.
 */
package com.norvilix.android;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvilix.android.athletics.AthleticEvent;
import com.norvilix.android.athletics.Wager;
import com.norvilix.android.athletics.keys.AthleticEventKey;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudWagerToEventDBAdapter;

import java.util.ArrayList;

public class EventAdapter extends ArrayAdapter<AthleticEvent> {

	private ArrayList<AthleticEvent> items;
    /**
     * Protected so a subclass can change the set after this constructor fills it.
     */
    protected ArrayList<String> eventIdsWithWagers;
    	
	public EventAdapter(Context context, int textViewResourceId, ArrayList<AthleticEvent> items) {
                super(context, textViewResourceId, items);
                this.items = items;
                eventIdsWithWagers = new ArrayList<String>();
                // Both tables are opened and closed within the constructor; getView does no
                // database access.
                BetBudPendingPicksDBAdapter db = new BetBudPendingPicksDBAdapter(this.getContext());
                db.open();
                BetBudWagerToEventDBAdapter wagerToEventDb = new BetBudWagerToEventDBAdapter(this.getContext());
                wagerToEventDb.open();
                ArrayList<Wager> wagers = db.getPendingWagers();
                AthleticEventKey key;
                for (Wager w : wagers) {
                	// Other bet types never mark an event, and a wager with no mapped event key is
                	// skipped.
                	if (w.getBettype().equals("Over") || w.getBettype().equals("Under") || w.getBettype().equals("Draw")) {
                		key = wagerToEventDb.getEventKey(w.getWagerid());
                		if (key != null) {
                			eventIdsWithWagers.add(key.getEventid());
                        }
                	}
                }
                db.close();
                wagerToEventDb.close();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                        LayoutInflater vi =  LayoutInflater.from(this.getContext());
                        // A recycled row is reused as is; a new one is inflated only when none is
                        // supplied.
                        v = vi.inflate(R.layout.team_in_list_parlay, null);
                }
                AthleticEvent event = items.get(position);
                if (event != null) {
                        TextView tt = (TextView) v.findViewById(R.id.TextViewParlay01);
                        TextView bt = (TextView) v.findViewById(R.id.TextViewParlay02);
                        if (tt != null) {
                        	tt.setPadding(0, 0, 0, 0);
                        	tt.setText(event.toString());
                        }
                        if (bt != null) {
                        	bt.setPadding(0, 0, 0, 0);
                            String time = event.getStartTime();
                            // Away points above -1 count as the game having started; on FINAL the
                            // text is away points first, e.g. "21 - 17 FINAL".
                            if (event.getAwayTeam().getPoints() > -1) {
                            	time = "*game in progress*";
                            	if (event.getClock().equals("FINAL")) {
                            		time = event.getAwayTeam().getPoints() + " - " + event.getHomeTeam().getPoints() + " FINAL";
                            	}
                            }
                            bt.setText(time);
                        }
                        // events that already have a pending wager are shown darker
                        if (event.getDbEventId() != null && eventIdsWithWagers.contains(event.getDbEventId())) {
                        	((TextView) v.findViewById(R.id.TextViewParlay01)).setTextColor(Color.DKGRAY);
                        	((TextView) v.findViewById(R.id.TextViewParlay02)).setTextColor(Color.DKGRAY);
                        } else {
                        	((TextView) v.findViewById(R.id.TextViewParlay01)).setTextColor(Color.LTGRAY);
                        	((TextView) v.findViewById(R.id.TextViewParlay02)).setTextColor(Color.LTGRAY);
                        }
                }
                // Color is set on every visible row because a recycled view keeps the color of its
                // previous event.
                return v;
        }
}
