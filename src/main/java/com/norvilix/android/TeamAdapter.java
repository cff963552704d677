/*
 * Turns a list of Team objects into list-view rows, shading each row by whether its game already
 * has a pending pick. The constructor reads pending wagers once from the picks database. It looks
 * up the event of each wager with bet type "+" or "-" through the wager-to-event database and
 * keeps those event ids. getView then builds each row from the team, its opponent, and the start
 * time or the score, and checks the team's event id against the stored ids.
 */
package com.norvilix.android;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvilix.android.athletics.Team;
import com.norvilix.android.athletics.Wager;
import com.norvilix.android.athletics.keys.AthleticEventKey;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudWagerToEventDBAdapter;

import java.util.ArrayList;

public class TeamAdapter extends ArrayAdapter<Team> {

	private ArrayList<Team> items;
	/**
	 * Filled only in the constructor, so picks saved later don't change the shading until a new
	 * adapter is built.
	 */
	private ArrayList<String> eventIdsWithWagers = new ArrayList<String>();
	
	public TeamAdapter(Context context, int textViewResourceId, ArrayList<Team> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		
		BetBudPendingPicksDBAdapter db = new BetBudPendingPicksDBAdapter(getContext());
		db.open();
		
		BetBudWagerToEventDBAdapter wagerToEventDb = new BetBudWagerToEventDBAdapter(getContext());
		wagerToEventDb.open();
		
		ArrayList<Wager> wagers = db.getPendingWagers();
		
		for (Wager w : wagers) {
			if (w.getBettype().equals("+") || w.getBettype().equals("-")) {
				AthleticEventKey key = wagerToEventDb.getEventKey(w.getWagerid());
				
				// A wager with no recorded event key is skipped.
				if (key != null) {
					eventIdsWithWagers.add(key.getEventid());
				}
			}
		}
		db.close();
		wagerToEventDb.close();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.team_in_list, null);
		}
		
		Team team = items.get(position);
		
		if (team != null) {
			TextView tt = (TextView) v.findViewById(R.id.TextView01);
			TextView bt = (TextView) v.findViewById(R.id.TextView02);
			if (tt != null) {
				tt.setText(team.toString());
			                            
			}
			if(bt != null){
				String time = team.getStartTime();
				
				// Points above -1 mean a score exists. An unfinished game replaces the start time
				// with a notice. A final game always shows the away score first, so a home team
				// winning 21 to 17 reads "17 - 21 FINAL".
				if (team.getPoints() > -1) {
					if (!team.isFinal()) {
						time = "*game in progress*";
					}
					else {
						if (team.isHome()) {
							time = team.getOpponent().getPoints() + " - " + team.getPoints() + " FINAL";
						}
						else {
							time = team.getPoints() + " - " + team.getOpponent().getPoints() + " FINAL";
						}
					}
				}
				
				if(team.isHome()) {
					bt.setText("(vs. " + team.getOpponent() + " " + time + ")");
				}
				else {
					bt.setText("(@ " +team.getOpponent() + " " + time +")");
				}
			}
			
			if (team.getDbEventId() != null && eventIdsWithWagers.contains(team.getDbEventId())) {
				((TextView) v.findViewById(R.id.TextView01)).setTextColor(Color.DKGRAY);
				((TextView) v.findViewById(R.id.TextView02)).setTextColor(Color.DKGRAY);
			}
			else {
				((TextView) v.findViewById(R.id.TextView01)).setTextColor(Color.LTGRAY);
				((TextView) v.findViewById(R.id.TextView02)).setTextColor(Color.LTGRAY);
			}
		}
		return v;
	}
}
