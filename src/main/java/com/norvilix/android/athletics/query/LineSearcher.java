/*
 * Finds current lines for wagers: getLines groups wagers by sport, and getDonLines asks
 * EventSearcher once per sport for all teams, completed events included. Each wager is matched to
 * the team with the same event id and name, and that team's float[] line is boxed into Float[]. A
 * failed sport gives its wagers {99, 0}; if no wager got a real line, getLines fills {99, 0} for
 * every wager.
 */
package com.norvilix.android.athletics.query;

import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.Team;
import com.norvilix.android.athletics.Wager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class LineSearcher {
	
	/**
	 * Returns the team's line, or null when it has none or getDonLine throws.
	 */
	public static float[] getLine(Team team){
		float[] line = null;
		try{
			line = team.getDonLine();
			if(line==null){
				return null;
			}
		} catch(Exception e){return null;}
		return line;
	}
	private static Hashtable<Wager, Float[]> getDonLines(Hashtable<Sport,ArrayList<Wager>> lookup) {
		Hashtable<Wager, Float[]> lines = new Hashtable<Wager, Float[]>();
		boolean goodToGo = false;
		Enumeration<Sport> sports = lookup.keys();
	    while(sports.hasMoreElements()) {
	    	  Sport s = sports.nextElement();
	          try{
		      EventSearcher searcher = new EventSearcher(s);
		      ArrayList<Team> teams = (ArrayList<Team>)searcher.requestTeams(true)[1];
		      ArrayList<Wager> wagers = lookup.get(s);
		      for (Wager w : wagers){
		    	  for (Team t : teams){
		    		  // A wager with a null key never matches; the first team matching both event
		    		  // id and name ends the search, even when its line is null, leaving that
		    		  // wager out of the result.
		    		  if(w.getKey()!=null && w.getKey().getEventid().equals(t.getDbEventId()) && w.getTeam().equals(t.getName())){
		    			  float[] donLine = t.getDonLine();
		    			  if(donLine!=null) {
		    				  Float[] boxedLine =new Float[donLine.length];
		    				  int counter = 0;
		    				  for(float f : donLine){
		    					  boxedLine[counter] = f;
		    					  counter++;
		    				  }
		    				  lines.put(w, boxedLine);
		    				  goodToGo = true;
		    			  }
		    			  break;
		    		  }
		    	  }
		      }
	          }catch (Exception e){
	        	  // Only this sport's wagers get the unknown line; the other sports keep theirs.
	        	  for (Wager w : lookup.get(s)){
	        		  lines.put(w, new Float[]{99f,0f});
	        	  }
	          }
	    }
	    // The {99, 0} fills from the catch never set goodToGo, so a result without any real line
	    // becomes null for getLines to replace.
	    if(!goodToGo)lines = null;
		return lines;
	}
	public static Hashtable<Wager,Float[]> getLines(ArrayList<Wager> wagers){
		Hashtable<Sport,ArrayList<Wager>> lookup = new Hashtable<Sport,ArrayList<Wager>>();
		for (Wager w: wagers){		
			if(lookup.containsKey(w.getSport())){
				lookup.get(w.getSport()).add(w);
			} else {
				ArrayList<Wager> ws = new ArrayList<Wager>();
				ws.add(w);
				lookup.put(w.getSport(), ws);
			}
		}
		Hashtable<Wager,Float[]> lines = LineSearcher.getDonLines(lookup);
		if(lines==null){
			lines = new Hashtable<Wager,Float[]>();
			for (Wager w : wagers){
				lines.put(w, new Float[]{99f,0f});
			}
			return lines;
		}
		return lines;
	}
}
