/*
 * Downloads the encrypted score feed for one sport, decrypts it with StringEncrypter, and turns
 * each JSON event into an AthleticEvent holding a linked home and away Team with names, scores,
 * clock, odds and a display start time. requestEvents fetches and decrypts, then hands the JSON to
 * parseEventData, which calls convertStartTimeToLocal for each event. requestTeams builds on
 * requestEvents to return events and teams together. The sport field picks the feed path, so it
 * must be set before any request.
 */
package com.norvilix.android.athletics.query;

import android.text.format.DateUtils;

import com.norvilix.android.athletics.AthleticEvent;
import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.Team;
import com.norvilix.android.encryption.StringEncrypter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSearcher {
	private static final String host = "http://203.0.113.20:8080/BetBudService/scores/";
	private static final String key = "ENCRYPTION_KEY_PLACEHOLDER";
	private static final SimpleDateFormat todaySdf = new SimpleDateFormat("h:mma");
	private static final SimpleDateFormat todaySdfEuro = new SimpleDateFormat("H:mm");
	private static final SimpleDateFormat sdf = new SimpleDateFormat("EEEE h:mma");
	private static final SimpleDateFormat sdfEuro = new SimpleDateFormat("dd.MM H:mm");
	private static final SimpleDateFormat sdfFarOff = new SimpleDateFormat("MM/dd h:mma");
	
	private Sport sport;
	public EventSearcher(Sport sport){
		this.sport = sport;
	}
	public Sport getSport() {return sport;}
	public void setSport(Sport sport) {this.sport = sport;}
	public ArrayList<AthleticEvent> requestEvents(boolean includeCompletedEvents) throws Exception{
		// The sport's toString becomes the last path segment of the feed address.
		String encryptedData = BetBudHttpRequestor.getStringFromUrl(host+this.sport.toString());
		StringEncrypter se = new StringEncrypter(key);
		String eventData = se.decrypt(encryptedData);		
		return parseEventData(eventData,includeCompletedEvents);
	}
	private ArrayList<AthleticEvent> parseEventData(String eventData, boolean includeCompletedEvents) throws JSONException{
		ArrayList<AthleticEvent> events = new ArrayList<AthleticEvent> ();
		JSONArray array = new JSONArray(eventData);
		
		for (int i = 0; i < array.length();i++){			
			JSONObject event = array.getJSONObject(i);
			//general data
				String eventId =event.getString("id");
				String startTimeZ = event.getString("startTime");
				// -99 marks an absent gmt field; convertStartTimeToLocal skips its hour shift for
				// that value.
				int gmtFix = -99;
				if(event.has("gmt"))
					gmtFix =event.getInt("gmt");
				String startTime = convertStartTimeToLocal(startTimeZ, gmtFix);
			//extra data for specific sports
				
				
				if(event.has("pussyBaseball"))
					startTime+=" "+event.getString("pussyBaseball");
				else if(event.has("status")){
					// A status that contains none of FINAL, IN-PROGRESS or PENDING in any case is
					// appended to the time, e.g. "7:05PM" with status "Postponed" becomes "7:05PM
					// Postponed".
					String status = event.getString("status");
					if(!status.toUpperCase().contains("FINAL") && !status.toUpperCase().contains("IN-PROGRESS") && !status.toUpperCase().contains("PENDING") )
						startTime+=" "+status;
				}
			//parse team data
				JSONObject homeTeamJSON = event.getJSONObject("homeTeam");
				JSONObject awayTeamJSON = event.getJSONObject("awayTeam");
			
			//parse score data
				JSONObject scoreJSON = event.getJSONObject("score");
				// A negative value in either score skips the later block that stores points, clock
				// and period summary, leaving the event's clock unset.
				int homeScore = scoreJSON.getInt("homeScore");
				int awayScore = scoreJSON.getInt("awayScore");
				String clock = scoreJSON.getString("bbClockPeriod");
			//team object
				Team homeTeam = new Team(homeTeamJSON.getString("name"));
				homeTeam.setAbbr(homeTeamJSON.getString("abbr"));
				Team awayTeam = new Team(awayTeamJSON.getString("name"));
				awayTeam.setAbbr(awayTeamJSON.getString("abbr"));
				homeTeam.setHome(true);
				awayTeam.setHome(false);
				homeTeam.setOpponent(awayTeam);
				awayTeam.setOpponent(homeTeam);
				homeTeam.setSport(this.sport);
				awayTeam.setSport(this.sport);
				homeTeam.setDbEventId(eventId);
				awayTeam.setDbEventId(eventId);
			//parse odds data (difference per team)
				if(event.has("odds")){
					// Each odds key is optional and read on its own, so a missing key leaves that
					// setter uncalled.
					JSONObject oddsJSON = event.getJSONObject("odds");
					if(oddsJSON.has("away_spread"))awayTeam.setDonSpread((float)oddsJSON.getDouble("away_spread"));
					if(oddsJSON.has("total")){awayTeam.setDonTotal((float)oddsJSON.getDouble("total"));homeTeam.setDonTotal((float)oddsJSON.getDouble("total"));}
					if(oddsJSON.has("away_money"))awayTeam.setDonML((float)oddsJSON.getDouble("away_money"));
					if(oddsJSON.has("home_spread"))homeTeam.setDonSpread((float)oddsJSON.getDouble("home_spread"));
					if(oddsJSON.has("home_money"))homeTeam.setDonML((float)oddsJSON.getDouble("home_money"));
					if(oddsJSON.has("draw_money")){awayTeam.setDonDrawML((float)oddsJSON.getDouble("draw_money"));homeTeam.setDonDrawML((float)oddsJSON.getDouble("draw_money"));}
				}
			//event object
				AthleticEvent ev = new AthleticEvent(homeTeam,awayTeam);
				ev.setSport(sport);
				ev.setStartTime(startTime);
				ev.setStartTimeZ(startTimeZ);
				ev.setDbEventId(eventId);
			//save data into event object
				if(homeScore>-1 && awayScore>-1){
					ev.getHomeTeam().setPoints(homeScore);
					ev.getHomeTeam().setStartTime(startTime);
					ev.getAwayTeam().setPoints(awayScore);
					ev.getAwayTeam().setStartTime(startTime);
					ev.setClock(clock);
					// Only a clock equal to exactly "FINAL" marks both teams final.
					if(clock.equals("FINAL")){
						ev.getHomeTeam().setFinal(true);
						ev.getAwayTeam().setFinal(true);
					}
					if(scoreJSON.has("period_summary"))
						ev.setPeriodSummary(scoreJSON.getString("period_summary"));
				}
			//add to list
				if(includeCompletedEvents)
					events.add(ev);
				else if((!includeCompletedEvents && ev.getClock()==null || !ev.getClock().equals("FINAL")) && !event.has("pussyBaseball")){
					// Reached only when includeCompletedEvents is false, the clock is unset or not
					// exactly "FINAL", and the event has no pussyBaseball key.
					events.add(ev);
				}
			
		}
		
		return events;
	}
	/**
	 * Expects the date and time separated by 'T', with the last two characters of the seconds
	 * field cut off before parsing; a shorter seconds field throws.
	 */
	public String convertStartTimeToLocal(String startTime,int gmtFix){
		String[] dateTime = startTime.split("T");
		String[] ymd = dateTime[0].split("-");
		String[] hms = dateTime[1].split(":");
		
		int year = Integer.parseInt(ymd[0]);
		int month = Integer.parseInt(ymd[1]);
		int day = Integer.parseInt(ymd[2]);
		
		int hour = Integer.parseInt(hms[0]);
		int minute = Integer.parseInt(hms[1]);
		int second = Integer.parseInt(hms[2].substring(0,hms[2].length()-2));
		
		// The parsed fields are set in the device time zone, then shifted by the device's current
		// UTC offset, so the input is treated as UTC after any gmtFix hours.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR,year);
		c.set(Calendar.MONTH,month-1);
		c.set(Calendar.DAY_OF_MONTH,day);
		c.set(Calendar.HOUR_OF_DAY,hour);
		c.set(Calendar.MINUTE,minute);
		c.set(Calendar.SECOND,second);
		if(gmtFix!=-99)
			c.add(Calendar.HOUR_OF_DAY,gmtFix);
		Calendar local = Calendar.getInstance();
		int offsetInMilli = local.getTimeZone().getOffset(local.getTime().getTime());
		
		// Division truncates toward zero: -18000000 ms gives -5, while a -12600000 ms (-3.5 h)
		// offset gives -3.
		int hoursOff= (offsetInMilli/1000)/60/60;
		c.add(Calendar.MILLISECOND,offsetInMilli); // shift to local time
		int localDay = local.get(Calendar.DAY_OF_YEAR);
		int gameDay = c.get(Calendar.DAY_OF_YEAR);
		String s ; 
		// Offsets below -3 hours get 12-hour formats: the time alone today, weekday and time
		// within six days, month/day and time beyond; other offsets get 24-hour formats, adding
		// day.month on other days.
		if(hoursOff<-3){
			if(localDay==gameDay)
				s = todaySdf.format(c.getTime());
			else {
				long localMillis = local.getTimeInMillis();
				long gameDayMillis = c.getTimeInMillis();
				if(gameDayMillis - localMillis < DateUtils.DAY_IN_MILLIS*6)
					s=sdf.format(c.getTime());
				else
					s = sdfFarOff.format(c.getTime());
			}
		}
		else{
			if(localDay == gameDay)
				s = todaySdfEuro.format(c.getTime());
			else
				s = sdfEuro.format(c.getTime());		
		}
		return s;
		
	}
	/**
	 * Returns {events, teams}: index 1 holds two teams per event, each given its event's display
	 * time; both lists are sorted by natural order, so team positions no longer follow event
	 * positions.
	 */
	public ArrayList<?>[] requestTeams(boolean includeCompletedEvents) throws Exception{
		ArrayList<AthleticEvent> events = requestEvents(includeCompletedEvents);
		ArrayList<Team> teams = new ArrayList<Team> ();
		for (AthleticEvent ev: events){
			Team homeTeam = ev.getHomeTeam();
			homeTeam.setStartTime(ev.getStartTime());
			Team awayTeam = ev.getAwayTeam();
			awayTeam.setStartTime(ev.getStartTime());
			teams.add(homeTeam);
			teams.add(awayTeam);			
		}
		Collections.sort(teams);
		Collections.sort(events);
		ArrayList[] result = {events,teams};
		return result;
	}

}
