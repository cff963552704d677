/*
 * Builds Google Chart API request URLs from wager, score and statistics data, passes each URL to
 * BetBudHttpRequestor.DownloadImage, and returns the resulting Bitmap. The game, date-line, pie
 * and bar builders return it paired with the URL in an Object array. buildGameChart plots team and
 * opponent scores over successive score snapshots and shades runs of points by the outlook
 * WagerStatus computes. buildGoogleOMeterChart places the current margin on a gauge. The remaining
 * builders aggregate WagerDetailsForStats lists into a cumulative daily line, a win/loss/push pie
 * and grouped or stacked bars, with clusterKeys merging bar groups into ranges; all of them share
 * buildTitleAndColor for the title text and its colour. Every method is static and keeps no state
 * between calls.
 */
package com.norvilix.android.athletics.query;

import android.graphics.Bitmap;

import com.norvilix.android.athletics.Score;
import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.WagerDetailsForStats;
import com.norvilix.android.athletics.WagerStatus;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetBudChartBuilder {
	
	/**
	 * Values for the type argument of buildBetPieChart: TYPE_SIDE keeps entries whose betOn is
	 * neither Over nor Under, and TYPE_TOTAL keeps only those two.
	 */
	public static final int TYPE_SIDE = 0;
	public static final int TYPE_TOTAL = 1;
	
	/**
	 * Returns {Bitmap, URL}. Each Score is one x position numbered from 1, and the team series
	 * follows the side the wager is on, as chosen by isHome. Consecutive scores with the same
	 * outlook form a run. When the outlook changes or the last score is reached, the run is
	 * written as a chm fill spanning 0-based points startIndex-1 to counter-1. The run's colour
	 * comes from the outlook it started with.
	 */
	public static Object[] buildGameChart(WagerStatus wagerStatus, ArrayList<Score> scores) {
		String bgColor = "000000";
		String lineChartSize = "480x340";
		String lineTeam = "696969";
		String lineOpponent = "E8EEF7";
		String lineStyle = "3|3";
		
		String vertFillGreen = "00FF00";
		String vertFillBlue = "4169e1";
		String vertFillGray = "E0E0E0";
		String vertFillOrange = "ffa500";
		String vertFillRed = "FF0000";
		
		String line1Label = wagerStatus.getWager().getTeam();
		String line2Label = wagerStatus.getWager().getOpponent();
		// A raw '&' would end the query parameter, so it becomes %26, and spaces become '+'. No
		// other characters are escaped.
		if (line1Label.contains("&")) {
			line1Label = line1Label.replace("&", "%26");
		}
		if (line1Label.contains(" ")) {
			line1Label = line1Label.replace(" ", "+");
		}
		if (line2Label.contains("&")) {
			line2Label = line2Label.replace("&", "%26");
		}
		if (line2Label.contains(" ")) {
			line2Label = line2Label.replace(" ", "+");
		}
		// The legend sits below the chart (chdlp=b) and lists the team first and the opponent
		// second, in the same order as the series in chd.
		String lineLabels = "&chdlp=b&chdl=" + line1Label + "|" + line2Label;

		
		String xLabels = "&chxl=0:|";
		String data = "&chd=t:";
		String yRange = "&chxr=1,0,";
		String dataRange = "&chds=";
		
		String xValues = "";
		String teamScores = "";
		String opponentScores = "";
		String vertFills = "&chm=";
		
		String chartURL = "";
		// The chart type lxy reads the data as x,y series pairs, so chd carries the x values
		// before each score series (see the data assembly after the loop).
		String chartBaseURL = "http://chart.apis.google.com/chart?chf=bg,s," + bgColor + "&chxt=x,y&chs=" + lineChartSize + "&cht=lxy&" +
								"chco=" + lineTeam + "," + lineOpponent + "&chls=" + lineStyle;
		
		// A lastShade of -1 means no run is open yet. startIndex is the counter value at which the
		// current run began.
		int lastShade = -1;
		int startIndex = 0;
		int counter = 1;
		int highestScore = 0;
		
		// Thins the game-clock labels to about eight. Example: 20 scores give ceil(20 / 8) = 3, so
		// labels appear at counters 3, 6, … 18. An empty list gives 0 here; scores must not be
		// empty, as the trailing-comma trims below would throw.
		int labelCatch = (int) Math.ceil((double) scores.size() / 8);
		
		for (Score score : scores) {
			
			//XAxis Labels (Game clock)
			if (counter % labelCatch == 0) {
				String clock = score.getClock().replace(" ", "+");
				xLabels += clock + "|";
			}
			// The x values are simply 1..n in snapshot order, so the snapshots are spaced evenly
			// whatever the clock reads.
			xValues = xValues + counter + ",";
			
			//Chart Data
			if (wagerStatus.getWager().isHome()) {
				
				teamScores = teamScores + score.getHomeTeamScore() + ",";
				opponentScores = opponentScores + score.getAwayTeamScore() + ",";
				
			} else {
				
				opponentScores = opponentScores + score.getHomeTeamScore() + ",";
				teamScores = teamScores + score.getAwayTeamScore() + ",";
				
			}
			
			float[] spreadScores = WagerStatus.getSpreadScores(score, wagerStatus.getWager());
			// The outlook is derived from the spread-adjusted scores and the clock, and it is
			// matched against the WAGER_* constants in the switch below. A value that matches none
			// of those cases produces no fill for its run.
			int wagerOutlook = WagerStatus.getWagerOutlook(spreadScores[0], spreadScores[1], wagerStatus.getWager(), score.getClock());
			
			boolean isTotal = false;
			
			float[] scoresFloats = WagerStatus.getScores(score, wagerStatus.getWager());
			
			// isTotal is set only when scoresFloats[1] exceeds scoresFloats[0] and the bet type is
			// Over, Under or Draw. It switches the fill's series field from 0 (team) to 1
			// (opponent). Its value is taken from the score that closes the run.
			if (scoresFloats[1] > scoresFloats[0] && (wagerStatus.getWager().getBettype().equals("Over") ||
					 wagerStatus.getWager().getBettype().equals("Under") ||
					 wagerStatus.getWager().getBettype().equals("Draw"))) {
				isTotal = true;
			}
			
			if (lastShade == -1) {
				lastShade = wagerOutlook;
				startIndex = counter;
			}
			
			// Example with outlooks W,W,L,L over 4 scores. Counter 3 closes the W run with a fill
			// over points 0:2 and starts an L run at 3. Counter 4 is the last score, so it closes
			// that run with 2:3. Adjacent fills therefore share their boundary point.
			if (wagerOutlook != lastShade || counter == scores.size()) {
				// This skips an empty span. A one-score list closes its run at counter 1, where 0
				// < 0 fails, so that list gets no fill.
				if ((startIndex - 1) < (counter - 1)) {
					switch (lastShade) {
						
						case WagerStatus.WAGER_LOST: vertFills += "B," + vertFillRed + "," + (isTotal ? "1" : "0") + "," + (startIndex - 1) + ":" + (counter - 1) + ",0|";
							break;
						case WagerStatus.WAGER_LOSING_BIG: vertFills += "B," + vertFillRed + "," + (isTotal ? "1" : "0") + "," + (startIndex - 1) + ":" + (counter - 1) + ",0|";
							break;
						case WagerStatus.WAGER_LOSING: vertFills += "B," + vertFillOrange + "," + (isTotal ? "1" : "0") + "," + (startIndex - 1) + ":" + (counter - 1) + ",0|";
							break;
						case WagerStatus.WAGER_PUSHED: vertFills += "B," + vertFillGray + "," + (isTotal ? "1" : "0") + "," + (startIndex - 1) + ":" + (counter - 1) + ",0|";
							break;
						case WagerStatus.WAGER_PUSHING: vertFills += "B," + vertFillGray + "," + (isTotal ? "1" : "0") + "," + (startIndex - 1) + ":" + (counter - 1) + ",0|";
							break;
						case WagerStatus.WAGER_WINNING: vertFills += "B," + vertFillBlue + "," + (isTotal ? "1" : "0") + "," + (startIndex - 1) + ":" + (counter - 1) + ",0|";
							break;
						case WagerStatus.WAGER_WINNING_BIG: vertFills +=  "B," + vertFillGreen + "," + (isTotal ? "1" : "0") + "," + (startIndex - 1) + ":" + (counter - 1) + ",0|";
							break;
						case WagerStatus.WAGER_WON: vertFills += "B," + vertFillGreen + "," + (isTotal ? "1" : "0") + "," + (startIndex - 1) + ":" + (counter - 1) + ",0|";
							break;
						
					}
				} 
				
				// The new run starts at the point where the outlook changed, which is why each
				// fill begins on the previous fill's last point.
				lastShade = wagerOutlook;
				startIndex = counter;
			}

			
			// highestScore is the largest score by either side across all snapshots and starts at
			// 0. It sets the top of the y axis and the y scaling, so the bottom of the scale is
			// always 0.
			if (score.getHomeTeamScore() > highestScore) {
				highestScore = score.getHomeTeamScore();
			}
			if (score.getAwayTeamScore() > highestScore) {
				highestScore = score.getAwayTeamScore();
			}
			
			counter++;
		}
		
		//Remove last comma
		xValues = xValues.substring(0, (xValues.length() - 1));
		opponentScores = opponentScores.substring(0, (opponentScores.length() - 1));
		teamScores = teamScores.substring(0, (teamScores.length() - 1));
		vertFills = vertFills.substring(0, vertFills.length() - 1);
		
		//Add clock of last score to label
		if (!xLabels.contains(scores.get(scores.size() - 1).getClock().replace(" ", "+"))) {
			// When the final clock text is not already present in the label list, it is appended
			// as the last label. Otherwise the trailing '|' is dropped. The check is a substring
			// match on the whole label string.
			xLabels += scores.get(scores.size() - 1).getClock().replace(" ", "+");
		} else {
			xLabels = xLabels.substring(0, xLabels.length() - 1);
		}
		
		data += xValues + "|" + teamScores + "|" + xValues + "|" + opponentScores;
		yRange += highestScore;
		// chds gives an x range and a y range for each of the two series pairs. After the loop,
		// counter is n+1, so 20 scores scale x from 0 to 21, which leaves a margin after the last
		// point.
		dataRange += "0," + counter + ",0," + highestScore + ",0," + counter + ",0," + highestScore;
		
		chartURL = chartBaseURL + xLabels + data + lineLabels + yRange + dataRange + vertFills;
		Bitmap bm = BetBudHttpRequestor.DownloadImage(chartURL);
		
		Object[] chartInfo = new Object[] {bm, chartURL};
		
		return chartInfo;
	}
	
	/**
	 * Returns null unless status is non-null, the status is STATUS_IN_PROGRESS and an event is
	 * present. The needle value is a margin clamped to plus or minus twice getInReach, where
	 * negative reads as losing and positive as winning on the axis labels.
	 */
	public static Bitmap buildGoogleOMeterChart(WagerStatus status) {
		Bitmap bm = null;
		
		if (status != null && status.getStatus() == WagerStatus.STATUS_IN_PROGRESS 
				&& status.getEvent() != null) {
			
			int maxInReach = status.getWager().getInReach();
			
			// For example, an in-reach value of 7 gives the range "-14,14", which is used for both
			// the axis (chxr) and the data scaling (chds).
			String intRange = maxInReach * 2 * -1 + "," + (maxInReach * 2);
			String chartUrl = "http://chart.apis.google.com/chart?";
			
			String colors = "&chco=FF9900,FF0000|FF4900|FF6500|FF9100|FF9B00|DADADA|A9A9A9|76A4FB|0079FB|00F783|6AFF00|09FF00";
			String chartType = "chf=bg,s,000000&chts=EAEAEA,20&chxl=0:|losing|pushing|winning&chxr=0," + intRange + "&chxt=y&chs=300x150&cht=gm&" +
					"chds=" + intRange;
			
			float[] spreadScores;
			// When wentBackwardsInTime reports true for the previous score and the event's current
			// score, the previous score is used instead of the current one.
			if (!Score.wentBackwardsInTime(status.getPreviousScore(), status.getEvent().getScore())) {
				spreadScores = WagerStatus.getSpreadScores(status.getEvent().getScore(), status.getWager());
			} else {
				spreadScores = WagerStatus.getSpreadScores(status.getPreviousScore(), status.getWager());
			}

			String data = "&chd=t:";
			String line = "&chls=";
			// The bet types "+" and "-" take the outer else branch and plot a signed margin. Over
			// and Under plot the distance from the total line. Any other type uses the
			// unsigned-margin branch.
			if (!(status.getWager().getBettype().equals("+") ||
					status.getWager().getBettype().equals("-"))) {
				
				if (status.getWager().getBettype().equals("Over") ||
						status.getWager().getBettype().equals("Under")) {

					// Both spread scores are summed into a game total. Under plots the room left,
					// betvalue - total, and Over plots total - betvalue, so positive means on
					// track. Example: Over 45 with 24 and 17 on the board gives 41 - 45 = -4.
					float delta = (spreadScores[0] + spreadScores[1]);
					
					float dataDelta = status.getWager().getBetvalue() - delta;
					if (status.getWager().getBettype().equals("Over"))
						dataDelta = delta - status.getWager().getBetvalue();
					
					if (status.getEvent() != null) {
						if (status.getWager().getBettype().equals("Under")) {
							// When the sport and clock allow a projection, the projected total,
							// rounded half-up to a whole number, replaces the current total. For
							// example, a projection of 47.5 becomes 48, and Over 45 then plots 3.
							if (Sport.canProjectScoreTotal(status.getWager().getSport(), status.getEvent().getClock(), status.getWager().getKey())) {
								BigDecimal projScoreBD =  new BigDecimal(
										Sport.getProjectedScoreTotal(spreadScores[0], spreadScores[1], status.getWager().getSport(), status.getEvent().getClock(), status.getWager().getKey()));
								projScoreBD = projScoreBD.setScale(0, BigDecimal.ROUND_HALF_UP);
								int projectedScoreTotal = projScoreBD.intValue();
								dataDelta = status.getWager().getBetvalue() - projectedScoreTotal;
							}
						} else if (status.getWager().getBettype().equals("Over")) {
							if (Sport.canProjectScoreTotal(status.getWager().getSport(), status.getEvent().getClock(), status.getWager().getKey())) {
								BigDecimal projScoreBD =  new BigDecimal(
										Sport.getProjectedScoreTotal(spreadScores[0], spreadScores[1], status.getWager().getSport(), status.getEvent().getClock(), status.getWager().getKey()));
								projScoreBD = projScoreBD.setScale(0, BigDecimal.ROUND_HALF_UP);
								int projectedScoreTotal = projScoreBD.intValue();
								dataDelta = projectedScoreTotal - status.getWager().getBetvalue();
							}
						}
					}
					
					// Example with an in-reach value of 7: a delta of -20 is plotted as -14 and a
					// delta of 20 as 14, which keeps the needle on the dial.
					if (dataDelta < (maxInReach * 2) * -1) {
						dataDelta = (maxInReach * 2) * -1;
					}
					if (dataDelta > (maxInReach * 2)) {
						dataDelta = (maxInReach * 2);
					}
					
					line += "3|10";
					data += dataDelta;	
					
				} else {
					// Here the margin's size is negated, so any nonzero margin plots on the losing
					// side and a tie plots 1. For example, a margin of 3 gives -3 and a margin of
					// 0 gives 1.
					float delta = Math.abs(spreadScores[0] - spreadScores[1]);
					if (delta == 0) {
						delta = 1;
					} else if (delta > 0) {
						delta = delta * -1;
					}
					
					float dataDelta = delta;
					
					if (dataDelta < (maxInReach * 2) * -1) {
						dataDelta = (maxInReach * 2) * -1;
					}
					if (dataDelta > (maxInReach * 2)) {
						dataDelta = (maxInReach * 2);
					}
					
					line += "3|10";
					data += dataDelta;	
				}
				
			} else {
				// For side bets the signed difference of the spread-adjusted scores is plotted
				// directly, clamped like the other branches.
				float delta = spreadScores[0] - spreadScores[1];
				
				float dataDelta = delta;
				
				if (dataDelta < (maxInReach * 2) * -1) {
					dataDelta = (maxInReach * 2) * -1;
				}
				if (dataDelta > (maxInReach * 2)) {
					dataDelta = (maxInReach * 2);
				}
				
				line += "3|10";
				data += dataDelta;	
			}
			
			chartUrl += (chartType + data + line + colors);
			
			// Any exception from the download or the crop is caught. bm then keeps whatever it was
			// last assigned, which is null if the download itself threw.
			try {

				bm = BetBudHttpRequestor.DownloadImage(chartUrl);
				// The image is requested at 300x150, and the crop keeps rows 27 to 149 (27 + 123 =
				// 150) at full width, so the downloaded image must be at least that size.
				bm = Bitmap.createBitmap(bm, 0, 27, 300, 123);
				
			} catch (Exception e) {
				
			}
		}
		
		return bm;
	}
	
	/**
	 * Sums bankroll per calendar day, then walks every day from the first to the last outcome and
	 * plots the running total, so days without wagers repeat the previous level. Returns {Bitmap,
	 * URL}, or null when the wagers fall on fewer than three distinct days.
	 */
	public static Object[] buildLineChartByDate(ArrayList<WagerDetailsForStats> wagerDetails, int countBy) {

		String lineChartSize = "480x380";
		String lineColor = "FFFFFF";
		String lineChartType = "lc";
		String lineStyle = lineChartType + "&chco=" + lineColor + "&chxt=x,y" + 
							"&chf=bg,s," + "000000" + 
							"&chxs=0,FFFFFF,14,0,lt,FFFFFF,FFFFFF|1,FFFFFF,12,0,lt,FFFFFF,FFFFFF";
		String xAxisLabel = "&chxl=0:|";
		String yAxis = "&chxr=1,";
		String data = "&chd=t:";
		String dataRange = "&chds=";
		String title = "&chtt=";
		String titleStyling = "&chts=";
			
		// MMddyyyy yields one key per calendar day. No ordering is needed because the keys are
		// only looked up while the calendar walk below runs in date order.
		SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy");
		SimpleDateFormat outcomeTimeFormat = new SimpleDateFormat("MMMd");
		
		Hashtable<String, Float> bankrollByDate = new Hashtable<String, Float>();
		
		long startOutcome = Long.MAX_VALUE;
		long endOutcome = Long.MIN_VALUE;
		
		Calendar c = Calendar.getInstance();
		
		for (WagerDetailsForStats wds : wagerDetails) {
			
			long outcomeTime = wds.getOutcomeTime();
			
			if (outcomeTime < startOutcome)
				startOutcome = outcomeTime;
			
			if (outcomeTime > endOutcome)
				endOutcome = outcomeTime;
			
			c.setTimeInMillis(outcomeTime);
			
			String dayKey = sdf.format(c.getTime());
			
			// Several wagers settled on the same day are added together into that day's entry.
			if (bankrollByDate.containsKey(dayKey)) {
				float bankroll = bankrollByDate.get(dayKey);
				bankrollByDate.remove(dayKey);
				bankrollByDate.put(dayKey, bankroll + wds.getBankroll());
			} else {
				bankrollByDate.put(dayKey, wds.getBankroll());
			}
		}
		
		// Two or fewer distinct days, including an empty list, yield null and make no request.
		if (bankrollByDate.keySet().size() > 2) {
			
			long oneDayInMillis = 1000 * 60 * 60 * 24;
			
			long daysBetweenFirstAndLast = (endOutcome - startOutcome) / oneDayInMillis;
			
			// Labels are placed about every sixth of the span. For example, a 30-day span gives
			// labelCatch 5, with labels on days 0, 5, … 30. A span under 6 days labels every day.
			int labelCatch = (int) (daysBetweenFirstAndLast / 6);
			if (labelCatch == 0)
				labelCatch = 1;
			
			// The walk begins on the day of startOutcome, which always has an entry, so days
			// without entries only repeat a level already counted in this range.
			float smallestValY = Integer.MAX_VALUE;
			float largestValY = -Integer.MAX_VALUE;
			
			int counter = 0;
			
			// Steps from midnight of the first day a calendar day at a time until past the last
			// outcome time, so a 23- or 25-hour day is still one step.
			c.setTimeInMillis(startOutcome);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			
			float lastBRValue = 0;
			
			while (c.getTimeInMillis() <= endOutcome) {
				
				String dayKey = sdf.format(c.getTime());
				
				if (counter % labelCatch == 0)
					xAxisLabel += outcomeTimeFormat.format(c.getTime()) + "|";
				
				if (bankrollByDate.containsKey(dayKey)) {
					float bankroll = bankrollByDate.get(dayKey);
					float newValue = lastBRValue + bankroll;
					data += newValue + ",";
					lastBRValue = newValue;
					
					if (newValue > largestValY)
						largestValY = newValue;
					if (newValue < smallestValY)
						smallestValY = newValue;
					
				} else {
					data += (int) lastBRValue + ",";
				}
				
				counter++;
				c.add(Calendar.DAY_OF_MONTH, 1);
				
			}
			
			//Remove last comma
			data = data.substring(0, data.length() - 1);
			
			// The last plotted point is the final cumulative total. It is passed as wins with zero
			// losses, so the title shows that total as the balance.
			String[] dataPoints = data.split(",");
			float balance = Float.parseFloat(dataPoints[dataPoints.length - 1]);
			
			String[] titleAndColor = buildTitleAndColor(balance, 0, 0, countBy);
			
			title += titleAndColor[0];
			titleStyling += titleAndColor[1];
			
			yAxis += smallestValY + "," + largestValY;
			dataRange += smallestValY + "," + largestValY;
			
			String url = "http://chart.apis.google.com/chart?" + "chs=" + lineChartSize + "&cht=" + lineStyle + data + xAxisLabel + dataRange + yAxis + title + titleStyling;
			
			Bitmap bm = BetBudHttpRequestor.DownloadImage(url);
			
			Object[] chartInfo = new Object[] {bm, url};
			
			return chartInfo;
			
		} else {
			return null;
		}
		
	}

	/**
	 * Each argument is a comma-separated list of numbers, and each list is summed before the float
	 * overload runs. For example, "2.0,0,1.5" counts as 3.5. Every part must parse as a float.
	 */
	public static String[] buildTitleAndColor(String wins, String losses, String pushes, int countBy) {
		
		float winsF = 0;
		float lossesF = 0;
		float pushesF = 0;
		
		String[] winList = wins.split(",");
		for (String w : winList) {
			winsF = winsF + Float.parseFloat(w);
		}
		
		String[] lossList = losses.split(",");
		for (String l : lossList) {
			lossesF = lossesF + Float.parseFloat(l);
		}
		
		String[] pushList = pushes.split(",");
		for (String p : pushList) {
			pushesF = pushesF + Float.parseFloat(p);
		}
		
		return buildTitleAndColor(winsF, lossesF, pushesF, countBy);
		
	}
	
	/**
	 * Returns {URL-encoded title, "colour,font size"}. For dollars and units the balance is wins +
	 * losses, so losses must arrive negative to be netted. Any other countBy is treated as a win
	 * percentage. For example, in dollars mode wins 120 and losses -150.5 give "-30.50", shown as
	 * "Balance:%20-$30.50" in red.
	 */
	public static String[] buildTitleAndColor(float wins, float losses, float pushes, int countBy) {
		
		String[] titleAndColor = new String[2];
		
		if (countBy == WagerDetailsForStats.COUNT_BY_DOLLARS) {
			
			BigDecimal winsBig = new BigDecimal(wins);
			winsBig = winsBig.setScale(2, BigDecimal.ROUND_HALF_UP);
			
			BigDecimal lossesBig = new BigDecimal(losses);
			lossesBig = lossesBig.setScale(2, BigDecimal.ROUND_HALF_UP);
			
			float balance = wins + losses;
			
			BigDecimal bBig = new BigDecimal(balance);
			bBig = bBig.setScale(2, BigDecimal.ROUND_HALF_UP);
			
			if (balance > 0) {
				// %20 is the URL encoding of a space in the title text.
				titleAndColor[0] = "Balance:%20$" + bBig.toString();
				titleAndColor[1] = "009900,18";
			} else if (balance < 0) {
				// The replace moves the dollar sign after the minus, so "-30.50" becomes
				// "-$30.50".
				titleAndColor[0] = "Balance:%20" + bBig.toString().replace("-", "-$");
				titleAndColor[1] = "FF0000,18";
			} else {
				titleAndColor[0] = "Balance:%20$" + bBig.toString();
				titleAndColor[1] = "FFFFFF,18";
			}

			
		} else if (countBy == WagerDetailsForStats.COUNT_BY_UNITS) {
			
			BigDecimal winsBig = new BigDecimal(wins);
			winsBig = winsBig.setScale(1, BigDecimal.ROUND_HALF_UP);
			
			BigDecimal lossesBig = new BigDecimal(losses);
			lossesBig = lossesBig.setScale(1, BigDecimal.ROUND_HALF_UP);
			
			float balance = wins + losses;
			
			BigDecimal bBig = new BigDecimal(balance);
			bBig = bBig.setScale(1, BigDecimal.ROUND_HALF_UP);
			
			// In units mode the balance is rounded to one decimal with no currency sign. The
			// colour follows the sign of the unrounded balance.
			titleAndColor[0] = "Balance:%20" + bBig.toString();

			if (balance > 0) {
				titleAndColor[1] = "009900,18";
			} else if (balance < 0) {
				titleAndColor[1] = "FF0000,18";
			} else {
				titleAndColor[1] = "FFFFFF,18";
			}
			
			
		} else {
		
			// Callers may pass losses negated (buildPieChart does), so the value is made positive
			// before the percentage is computed.
			if (losses < 0) {
				losses = losses * -1;
			}
	
			
			float totalNonWins = losses + pushes;
			
			float winPerc = 0;
			try {
				// For example, wins 6, losses 3 and pushes 1 give 60.0, shown as
				// "Win%20Percentage:%2060.0%25" (%25 encodes '%') in green. With all three at
				// zero, 0/0 yields NaN, BigDecimal rejects it, and the catch leaves an empty
				// title. Because NaN compares false both ways, the colour falls to white.
				if (wins > 0 && totalNonWins == 0) {
					winPerc = 100;
					titleAndColor[0] = "Win%20Percentage:%20100.0%25";
				} else if (wins == 0 && totalNonWins > 0) {
					winPerc = 0;
					titleAndColor[0] = "Win%20Percentage:%200.0%25";
				} else {
					winPerc = ((wins / (wins + losses + pushes)) * 100);
					
					BigDecimal winPercBD = new BigDecimal(winPerc);
					winPercBD = winPercBD.setScale(1, BigDecimal.ROUND_HALF_UP);
					
					titleAndColor[0] = "Win%20Percentage:%20" + winPercBD.toString() + "%25";
				}
			} catch (Exception e) {
				titleAndColor[0] = "";
			}
			
			if (winPerc < 50)
				titleAndColor[1] = "FF0000,18";
			else if (winPerc > 50)
				titleAndColor[1] = "009900,18";
			else
				titleAndColor[1] = "FFFFFF,18";
				
		}
		
		return titleAndColor;
		
	}

	/**
	 * @param type (0 = side, 1 = total)
	 */
	public static Bitmap buildBetPieChart(String data, int type) throws JSONException  {
		
		String url = "http://chart.apis.google.com/chart?";
		String chartSize = "chs=420x160";
		String chartType = "&cht=p3";
		String scale = "&chds=0,10000";
		String colors = "&chco=696969|bebebe|ffffff";
		String bg = "&chf=bg,s,000000";
		String titleColor = "&chdls=FFFFFF,16";
		String legendColor = "&chls=FFFFFF,16";
		String legendAlign = "&chdlp=t";
		
		String dataURL = "&chd=t:";
		String dataLabels = "&chdl=";
		
		Bitmap bm = null;
		
		JSONObject ob = new JSONObject(data);
		
		if (ob.has("bets")) {
			
			boolean added = false;
			
			JSONArray bets = ob.getJSONArray("bets");
			
			for (int i = 0; i < bets.length(); i++) {
				
				JSONObject betCount = bets.getJSONObject(i);
				
				String betOn = betCount.getString("betOn");
				int count = betCount.getInt("count");
				
				// Anything other than Over or Under counts as a side entry. For example,
				// {"betOn":"Over","count":12} adds the slice 12 and the legend
				// "Over%20%2812%29%20", which is "Over (12) " encoded.
				if (type == TYPE_TOTAL && (betOn.equals("Over") || betOn.equals("Under"))) {
					added = true;
					dataURL += count + ",";
					dataLabels +=  betOn + "%20%28" + count + "%29%20|";
				} else if (type == TYPE_SIDE && !(betOn.equals("Over") || betOn.equals("Under"))) {
					added = true;
					dataURL += count + ",";
					dataLabels +=  betOn + "%20%28" + count + "%29%20|";
				}
				
			}
			
			// Trimming only when an entry was added keeps the "&chd=t:" and "&chdl=" prefixes
			// intact. With nothing added, no download is attempted.
			if (added) {
			//remove last commas
			dataURL = dataURL.substring(0, dataURL.length() - 1);
			dataLabels = dataLabels.substring(0, dataLabels.length() - 1);
			}
			
			url += chartSize + chartType + scale + colors + bg + titleColor + legendColor + legendAlign + dataURL + dataLabels;
			
			if (added) {
			bm = BetBudHttpRequestor.DownloadImage(url);
			}
		
		}
		
		return bm;
		
	}

	/**
	 * Totals wins, losses and pushes over the list and returns {Bitmap, URL}, or null for an empty
	 * list. Dollar and unit modes read getParlayOutcome and weight each wager by its bankroll
	 * (losses as absolute values) or, for pushes, by getOrigBetValue. Win-loss mode reads
	 * getOutcome and counts each wager as 1.
	 */
	public static Object[] buildPieChart(ArrayList<WagerDetailsForStats> wagerDetails, int countBy) {
		
		if (wagerDetails.size() == 0)
			return null;
		
		String url = "http://chart.apis.google.com/chart?";
		String chartSize = "chs=480x200";
		String chartType = "&cht=p3";
		String scale = "&chds=0,5000";
		String colors = "&chco=009900|FF0000|FFFFFF";
		String bg = "&chf=bg,s,000000";
		String legend = "&chl=WIN|LOSS|PUSH";
		String titleColor = "&chdls=FFFFFF,16";
		String legendColor = "&chls=FFFFFF,16";
		String legendAlign = "&chdlp=t";
		String titleLabel = "&chtt=";
		String titleStyling = "&chts=";
		
		String dataURL = "&chd=t:";
		String dataLabels = "&chdl=";
		
		float wins = 0;
		float losses = 0;
		float pushes = 0;
		int max = Integer.MIN_VALUE;
		
		String maxData = "&chds=0,";
		
		for (WagerDetailsForStats wds : wagerDetails) {
			
			int outcome = wds.getOutcome();
			if (countBy == WagerDetailsForStats.COUNT_BY_DOLLARS || countBy == WagerDetailsForStats.COUNT_BY_UNITS)
				outcome = wds.getParlayOutcome();
				
			if (outcome == WagerStatus.WAGER_WON) {
				float count = 1;
				if (countBy == WagerDetailsForStats.COUNT_BY_DOLLARS) 
					count = wds.getBankroll();
				if (countBy == WagerDetailsForStats.COUNT_BY_UNITS) 
					count = wds.getBankroll();
				wins = wins + count;
				
				// max ends one above the largest running total, truncated to an int. For example,
				// wins reaching 3.6 set max to 4. It becomes the upper bound written in maxData.
				if (wins > max)
					max = (int) wins + 1;
			} 
			if (outcome == WagerStatus.WAGER_LOST) {
				float count = 1;
				if (countBy == WagerDetailsForStats.COUNT_BY_DOLLARS) {
					count = wds.getBankroll();
					if (count < 0)
						count = count * -1;
				}
				if (countBy == WagerDetailsForStats.COUNT_BY_UNITS) {
					count = wds.getBankroll();
					if (count < 0)
						count = count * -1;
				}
				losses = losses + count;
				
				if (losses > max)
					max = (int) losses + 1;
			} 
			if (outcome == WagerStatus.WAGER_PUSHED) {
				float count = 1;
				if (countBy == WagerDetailsForStats.COUNT_BY_DOLLARS) 
					count = wds.getOrigBetValue();
				if (countBy == WagerDetailsForStats.COUNT_BY_UNITS) 
					count = wds.getOrigBetValue();
				pushes = pushes + count;
				
				if (pushes > max)
					max = (int) pushes + 1;
			} 
		}
		
		if (countBy == WagerDetailsForStats.COUNT_BY_DOLLARS) {
			
			BigDecimal winBD = new BigDecimal(wins);
			winBD = winBD.setScale(2, BigDecimal.ROUND_HALF_UP);
			
			BigDecimal lossBD = new BigDecimal(losses);
			lossBD = lossBD.setScale(2, BigDecimal.ROUND_HALF_UP);
			
			BigDecimal pushBD = new BigDecimal(pushes);
			pushBD = pushBD.setScale(2, BigDecimal.ROUND_HALF_UP);
			
			// The loss figure is shown in parentheses in the legend, while the slice value itself
			// stays positive.
			dataLabels += "$" + winBD.toString() + "|($" + lossBD.toString() + ")|$" + pushBD.toString();
			
			dataURL += winBD.toString() + "," + lossBD.toString() + "," + pushBD.toString();
			
		} else if (countBy == WagerDetailsForStats.COUNT_BY_UNITS) {
			
			BigDecimal winBD = new BigDecimal(wins);
			winBD = winBD.setScale(1, BigDecimal.ROUND_HALF_UP);
			
			BigDecimal lossBD = new BigDecimal(losses);
			lossBD = lossBD.setScale(1, BigDecimal.ROUND_HALF_UP);
			
			BigDecimal pushBD = new BigDecimal(pushes);
			pushBD = pushBD.setScale(1, BigDecimal.ROUND_HALF_UP);
			
			dataLabels += winBD.toString() + "|(" + lossBD.toString() + ")|" + pushBD.toString();
			
			dataURL += winBD.toString() + "," + lossBD.toString() + "," + pushBD.toString();
			
		} else {
			// In win-loss mode each total is a plain count, so the int cast loses nothing.
			dataLabels += (int) wins + "|" + (int) losses + "|" + (int) pushes;
			
			dataURL += (int) wins + "," + (int) losses + "," + (int) pushes;
		}
		
		// Losses are negated here, so the dollar and unit balance comes out as wins minus losses.
		// In win-loss mode buildTitleAndColor turns the value positive again before computing the
		// percentage.
		String[] titleAndColor = buildTitleAndColor(wins, losses * -1, pushes, countBy);
		
		titleLabel += titleAndColor[0];
		titleStyling += titleAndColor[1];
		
		maxData += max;
		
		url += chartSize + chartType + scale + colors + bg + legend + titleColor + legendColor + legendAlign + dataURL + maxData + dataLabels + titleLabel + titleStyling;
		Bitmap bm = BetBudHttpRequestor.DownloadImage(url);
		
		Object[] chartInfo = new Object[] {bm, url};
		
		return chartInfo;
		
	}
	
	/**
	 * Groups wagers by wds.getXAxisValue(x, parlayMode) and sums getCountBy per outcome within
	 * each group. Returns {Bitmap, URL}, or null for an empty list. Win-loss mode draws grouped
	 * win, loss and push bars. Other modes draw stacked win and loss bars only, with the value
	 * markers formatted as USD in dollars mode.
	 */
	public static Object[] buildBarChart(ArrayList<WagerDetailsForStats> wagerDetails, int x, int countBy, boolean parlayMode) {
		
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdfLabel = new SimpleDateFormat("MMMd");
		
		String barChartInfo = "http://chart.apis.google.com/chart?chs=480x380" + 
							"&chco=009900,FF0000,FFFFFF" + 
							"&chxt=x,y,x" + 
							"&chbh=a,1,10" +
							"&chf=bg,s,000000" + 
							"&chdlp=t" + 
							"&chxs=0,FFFFFF,14,0,lt,FFFFFF,FFFFFF|1,FFFFFF,12,0,lt,FFFFFF,FFFFFF|2,FFFFFF,14,0,lt,FFFFFF,FFFFFF" +
							"&chdls=FFFFFF,14";

		String titleLabel = "&chtt=";
		String titleStyling = "&chts=";
		
		if (countBy == WagerDetailsForStats.COUNT_BY_WINLOSS) {
			barChartInfo += "&chdl=WIN|LOSS|PUSH&cht=bvg&chm=N,FFFFFF,0,-1,16|N,FFFFFF,1,-1,16|N,FFFFFF,2,-1,16";
		} else {
			barChartInfo += "&chdl=WIN|LOSS&cht=bvs";
			if (countBy == WagerDetailsForStats.COUNT_BY_DOLLARS) {
				barChartInfo += "&chm=N*cUSD*,FFFFFF,0,-1,16|N*cUSD*,FFFFFF,1,-1,16";
			} else {
				barChartInfo += "&chm=N,FFFFFF,0,-1,16|N,FFFFFF,1,-1,16";
			}
		}
		
		String yAxis = "&chxr=1,";
		String data = "&chd=t:";
		
		String dataScale = "&chds=";
		String labels = "&chxl=0:|";
		String labelsSecondRow = "2:|";
		
		// A TreeMap orders the groups by their natural order, which becomes the left-to-right bar
		// order. It also means every key returned by getXAxisValue must be comparable with the
		// others.
		Map<Object, TreeMap<Integer, Float>> totals = new TreeMap<Object, TreeMap<Integer, Float>>();
		
		for (WagerDetailsForStats wds : wagerDetails) {
			
			Object key = wds.getXAxisValue(x, parlayMode);
			
			int outcome = wds.getOutcome();
			// Dollar and unit modes group by the parlay outcome, and win-loss mode groups by the
			// plain outcome, matching buildPieChart.
			if (countBy == WagerDetailsForStats.COUNT_BY_DOLLARS || countBy == WagerDetailsForStats.COUNT_BY_UNITS)
				outcome = wds.getParlayOutcome();
			
			if (totals.containsKey(key)) {
				if (totals.get(key).containsKey(outcome)) {
					float currentValue = totals.get(key).remove(outcome);
					currentValue = currentValue + wds.getCountBy(countBy);
					totals.get(key).put(outcome, currentValue);
				} else {
					totals.get(key).put(outcome, wds.getCountBy(countBy));
				}
			} else {
				TreeMap<Integer, Float> resultsForX = new TreeMap<Integer, Float>();
				resultsForX.put(outcome, wds.getCountBy(countBy));
				totals.put(key, resultsForX);
			}
		}
		
		if (totals.keySet().size() == 0) {
			return null;
		}
		
		// More than seven groups are merged into ranges by clusterKeys, whose "-to-" keys are
		// split back into two label rows below.
		if (totals.keySet().size() > 7) {
			totals = clusterKeys(totals);
		}
		
		float minOutcome = 0;
		// minOutcome starts at 0, so the y axis and data scale always include zero even when every
		// total is positive.
		float maxOutcome = Float.MIN_VALUE;
		
		String wins = "";
		String losses = "";
		String pushes = "";
		String labelStr;
		// A placeholder second-row label is used for groups that are not ranges, so axis 2 still
		// has one entry per bar.
		String extra = "%20";
		
		for (Entry<Object, TreeMap<Integer, Float>> entry : totals.entrySet()) {
			
			//Add x-labels
			Object xKey = entry.getKey();
			if (x == WagerDetailsForStats.XAXIS_SIDE_LABEL) {
				// For this axis the first character of the key text is dropped.
				labels += xKey.toString().substring(1) + "|";
				labelsSecondRow += extra + "|";
			} else {
				labelStr = xKey.toString();
				if (labelStr.contains("-to-")) {
					// A range key such as "Mar3-to-Mar9" puts "Mar3%20to" on the first row and
					// "Mar9" on the second. Spread values that are not negative get %2B ('+'), and
					// bankroll values get %24 ('$'). Team ranges drop the first character and omit
					// " to".
					String[] labelParts = labelStr.split("-to-");
					
					String label0 = labelParts[0];
					if (x == WagerDetailsForStats.XAXIS_SPREAD_VALUE && !label0.startsWith("-")) {
			    		label0 = "%2B" + label0;
			    	} else if (x == WagerDetailsForStats.XAXIS_BANKROLL) {
			    		label0 = "%24" + label0;
			    	}
					
					String label1 = labelParts[1];
					if (x == WagerDetailsForStats.XAXIS_SPREAD_VALUE && !label1.startsWith("-")) {
			    		label1 = "%2B" + label1;
			    	} else if (x == WagerDetailsForStats.XAXIS_BANKROLL) {
			    		label1 = "%24" + label1;
			    	}
					
					if (x == WagerDetailsForStats.XAXIS_TEAMS) {
						labels += label0.substring(1) + "|";
					} else {
						labels += label0 + "%20to|";
					}
					
					labelsSecondRow += label1 + "|";
					
				} else {
					
					// An 8-character key starting with "20" is read as yyyyMMdd and reformatted
					// with MMMd. If parsing fails, the text is kept unchanged.
					if (labelStr.length() == 8 && labelStr.startsWith("20")) {
						try {
							c.set(Calendar.YEAR, Integer.parseInt(labelStr.substring(0, 4)));
							c.set(Calendar.MONTH, Integer.parseInt(labelStr.substring(4, 6)) - 1);
							c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(labelStr.substring(6, 8)));
							labelStr = sdfLabel.format(c.getTime());
						} catch (Exception e) {
							//Skip
						}
					}
					
					if (x == WagerDetailsForStats.XAXIS_SPREAD_VALUE && !labelStr.startsWith("-")) {
			    		labelStr = "%2B" + labelStr;
			    	} else if (x == WagerDetailsForStats.XAXIS_BANKROLL) {
			    		labelStr = "%24" + labelStr;
			    	}
					
					labels += labelStr + "|";
					labelsSecondRow += extra + "|";
				}
			}
			
			//Add data to y-axis
			TreeMap<Integer, Float> val = entry.getValue();
			
			// A group without a given outcome writes 0 for it, so all three series keep one value
			// per bar in the same order.
			if (val.containsKey(WagerStatus.WAGER_WON)) {
				float valFloat = val.get(WagerStatus.WAGER_WON).floatValue();
				if (valFloat < minOutcome)
					minOutcome = valFloat;
				if (valFloat > maxOutcome)
					maxOutcome = valFloat;
				wins += valFloat + ",";
			} else {
				wins += "0,";
			}
			
			if (val.containsKey(WagerStatus.WAGER_LOST)) {
				float valFloat = val.get(WagerStatus.WAGER_LOST).floatValue();
				if (valFloat < minOutcome)
					minOutcome = valFloat;
				if (valFloat > maxOutcome)
					maxOutcome = valFloat;
				losses += valFloat + ",";
			} else {
				losses += "0,";
			}
			
			if (val.containsKey(WagerStatus.WAGER_PUSHED)) {
				float valFloat = val.get(WagerStatus.WAGER_PUSHED).floatValue();
				if (valFloat < minOutcome)
					minOutcome = valFloat;
				if (valFloat > maxOutcome)
					maxOutcome = valFloat;
				pushes += valFloat + ",";
			} else {
				pushes += "0,";
			}
		
		}
		
		// totals is non-empty at this point, so each list has at least one value and one trailing
		// comma to remove.
		wins = wins.substring(0, wins.length() - 1);
		losses = losses.substring(0, losses.length() - 1);
		pushes = pushes.substring(0, pushes.length() - 1);
		
		labelsSecondRow = labelsSecondRow.substring(0, labelsSecondRow.length() - 1);
		labels = labels + labelsSecondRow;
		yAxis = yAxis + minOutcome + "," + maxOutcome;
		dataScale = dataScale + minOutcome + "," + maxOutcome;
		
		if (countBy == WagerDetailsForStats.COUNT_BY_WINLOSS) {
			data = data + wins + "|" + losses + "|" + pushes;
		} else {
			data = data + wins + "|" + losses;
		}
		
		// The comma lists are summed per series inside the String overload. In dollar and unit
		// modes the title balance is therefore the wins sum plus the losses sum as stored.
		String[] titleAndColor = buildTitleAndColor(wins, losses, pushes, countBy);
		
		titleLabel += titleAndColor[0];
		titleStyling += titleAndColor[1];
		
		barChartInfo += data + yAxis + dataScale + labels + titleLabel + titleStyling;
		Bitmap bm = BetBudHttpRequestor.DownloadImage(barChartInfo);
		
		Object[] chartInfo = new Object[] {bm, barChartInfo};
		
		return chartInfo;
		
	}
	
	/**
	 * Merges keys in their existing order into bins of binSize consecutive keys, summing the
	 * values per outcome, and names each bin "first-to-last". binSize is the key count divided by
	 * 5, raised to 2 when that is 1 or less. For example, 12 keys give 6 bins of 2, and 23 keys
	 * give bins of 4,4,4,4,4,3.
	 */
	private static Map<Object, TreeMap<Integer, Float>> clusterKeys(
			Map<Object, TreeMap<Integer, Float>> totals) {
		
		SimpleDateFormat sdfLabel = new SimpleDateFormat("MMMd");
		Calendar c = Calendar.getInstance();
		
		// A LinkedHashMap keeps the bins in the order they are built, which follows the sorted
		// input rather than the order of the new range strings.
		LinkedHashMap<Object, TreeMap<Integer, Float>> newTotals = new LinkedHashMap<Object, TreeMap<Integer, Float>>();
		
		int binSize = totals.keySet().size() / 5;
		
		if (binSize <= 1)
			binSize = 2;
		
		int counter = 0;
		String start = "";
		String lastKey = "";
		TreeMap<Integer, Float> data = new TreeMap<Integer, Float>();
		
		for (Entry<Object, TreeMap<Integer, Float>> entry : totals.entrySet()) {
			
			Object keyObj = entry.getKey();
			
			// A full bin is flushed before the current entry is added, so the current key starts
			// the next bin.
			if (counter == binSize) {
				
				// Date keys at the bin edges are reformatted with MMMd. If either parse fails, the
				// catch leaves any remaining edge text as it was.
				if (start.length() == 8 && start.startsWith("20")) {
					try {
						c.set(Calendar.YEAR, Integer.parseInt(start.substring(0, 4)));
						c.set(Calendar.MONTH, Integer.parseInt(start.substring(4, 6)) - 1);
						c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(start.substring(6, 8)));
						start = sdfLabel.format(c.getTime());
						
						c.set(Calendar.YEAR, Integer.parseInt(lastKey.substring(0, 4)));
						c.set(Calendar.MONTH, Integer.parseInt(lastKey.substring(4, 6)) - 1);
						c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(lastKey.substring(6, 8)));
						lastKey = sdfLabel.format(c.getTime());
					} catch (Exception e) {
						//Skip
					}
				}
				
				newTotals.put(start + "-to-" + lastKey, data);
				counter = 0;
				start = "";
				data = new TreeMap<Integer, Float>();
			}
			
			if (counter == 0) {
				start = keyObj.toString();
			}
			
			Iterator<Entry<Integer, Float>> values = entry.getValue().entrySet().iterator();
			
			while(values.hasNext()) {
				Entry<Integer, Float> current = values.next();
				
				int outcome = current.getKey().intValue();
				Float val = current.getValue();
				
				// Outcome totals from every key in the bin are added together per outcome.
				if (data.containsKey(outcome)) {
					float currentVal = data.remove(outcome);
					currentVal = currentVal + val.floatValue();
					data.put(outcome, currentVal);
				} else {
					data.put(outcome, val);
				}
			}
			
			lastKey = keyObj.toString();
			counter++;
			
		}
		
		// The last bin is flushed here. It can be partial: for example, 11 keys with binSize 2
		// leave one key, which is named "k-to-k".
		if (start.length() == 8 && start.startsWith("20")) {
			try {
				c.set(Calendar.YEAR, Integer.parseInt(start.substring(0, 4)));
				c.set(Calendar.MONTH, Integer.parseInt(start.substring(4, 6)) - 1);
				c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(start.substring(6, 8)));
				start = sdfLabel.format(c.getTime());
				
				c.set(Calendar.YEAR, Integer.parseInt(lastKey.substring(0, 4)));
				c.set(Calendar.MONTH, Integer.parseInt(lastKey.substring(4, 6)) - 1);
				c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(lastKey.substring(6, 8)));
				lastKey = sdfLabel.format(c.getTime());
			} catch (Exception e) {
				//Skip
			}
		}
		
		newTotals.put(start + "-to-" + lastKey, data);
		
		return newTotals;
	}

	
}
