/*
 * Shows the details of one tracked wager, or of the parlay or teaser it belongs to, and lets the
 * user edit, delete or share it. On each start a background thread looks the wager up among the
 * pending statuses and stores it in ws and, for a parlay leg, in pws. A handler then runs
 * buildScreen on the UI thread. When that lookup leaves ws null, buildScreen loads the wager
 * directly and either shows a final result or closes the screen. buildScreen ends by starting a
 * second background load of the meter and game chart bitmaps, which buildCharts then places on
 * screen.
 */
package com.norvilix.android;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilix.android.athletics.ParlayWagerStatus;
import com.norvilix.android.athletics.Score;
import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.Wager;
import com.norvilix.android.athletics.WagerStatus;
import com.norvilix.android.athletics.query.BetBudChartBuilder;
import com.norvilix.android.database.BetBudGameTrackerDBAdapter;
import com.norvilix.android.database.BetBudPendingParlayDBAdapter;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudRiskDBAdapter;
import com.norvilix.android.database.BetBudTeasersDBAdapter;
import com.norvilix.android.database.BetBudWagerToEventDBAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * List-based activity whose inherited list is hidden; all content lives in fixed views of the
 * pending_details layout.
 */
public class PendingDetails extends BetBudListActivity {

	/**
	 * Id of the wager shown; it stays -1 until onStart reads it from the intent or the
	 * application.
	 */
	private long wagerId = -1;
	/**
	 * Status of the shown wager, written by the background lookup and read on the UI thread; null
	 * makes buildScreen load it itself.
	 */
	private WagerStatus ws = null;
	/**
	 * Parlay or teaser group containing the wager, or null for a single bet; when set, edit,
	 * delete and the caption act on the whole group.
	 */
	private ParlayWagerStatus pws = null;
	/**
	 * Created along with the activity on the main thread, so runnables posted to it from the
	 * worker threads run on the UI thread.
	 */
	final Handler loadHandler = new Handler();
	/**
	 * Meter and game chart bitmaps built off the UI thread by getChartBitmaps; a null bitmap hides
	 * the matching view.
	 */
	private Bitmap googleOMeter = null;
	private Bitmap chart = null;
	/**
	 * Address returned together with the game chart and passed on to the share dialog.
	 */
	private String chartURL = null;
	/**
	 * Posted once the status lookup thread finishes.
	 */
	final Runnable doUpdateUI = new Runnable() {
		public void run() {
			buildScreen ();
		}
	};
	/**
	 * Posted once the chart bitmaps have been built.
	 */
	final Runnable doUpdateCharts = new Runnable() {
		public void run() {
			buildCharts ();
		}
	};


	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Runs on every return to the screen, so the id and all cached status and bitmap state are
	 * reset before a fresh lookup.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String value = extras.getString("wagerId");
			// Long.parseLong throws NumberFormatException if the extra is missing or not numeric.
			wagerId = Long.parseLong(value);
		}
		else {
			// Without extras, the id comes from a field on the application object.
			wagerId = ((BetBudApplication)getApplication()).wagerId;
		}
		ws = null;
		pws = null;
		googleOMeter = null;
		chart = null;
		fetchWagerStatusAndUpdateUI();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the feature request; it enables the
		// title-bar spinner toggled while loading.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.pending_details);
		

		
		ProgressBar pb=(ProgressBar)findViewById(R.id.progressbar_Horizontal);
		pb.setProgressDrawable(getResources().getDrawable(R.drawable.my_progress)); 

		// The share button is wired once here, but buildCharts keeps it hidden until a game chart
		// exists.
		ImageButton postToFacebook = (ImageButton)findViewById(R.id.postTofacebook);
		postToFacebook.setOnClickListener(new PostToFacebookClickListener                                          ());

	} 

	/**
	 * Builds the post text from the current status and opens the share dialog with the chart
	 * address; it does nothing when ws is null.
	 */
	public class PostToFacebookClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			String[] mAndC = getMessageAndDefaultCommentForFacebook();
			if (mAndC != null) {
				String message = mAndC[0];
				String defaultComment = mAndC[1];
				if (message != null) {
					Spanned authMessage = Html.fromHtml("Share this game chart with your friends and followers!<br>You can have BetBud post the chart and status/outcome of this bet to your Facebook wall.<br>To do so, you need to authrorize BetBud access to post to your Facebook page, click continue to do so, and then we can talk about what to post.  Rest assured BetBud will only use this access for doing this post, that's it.");
					// For the preview, the message's line breaks become HTML breaks and its '|'
					// separator becomes a comma, and the markup is then stripped back to plain
					// text.
					postStatusUsingDialog(authMessage.toString(), Html.fromHtml("This is what will be posted to your wall, including the game chart image, preceded with any comments you enter below:<br><br>" + message.replace("\n", "<br>").replace("|", ", ")).toString(), defaultComment, message, getChartURL());
				}
			}
		}
	}

	/**
	 * Shows the spinner and runs getWagerStatus on a new thread; the posted doUpdateUI then builds
	 * the screen on the UI thread.
	 */
	private void fetchWagerStatusAndUpdateUI() {
		setProgressBarIndeterminateVisibility(true);
		Thread t = new Thread() {

			public void run() {
				getWagerStatus ();
				loadHandler.post(doUpdateUI);
			}
		};
		t.start();
	}

	/**
	 * Scans every pending status, with parlays grouped, for wagerId and stores the match in ws
	 * and, for a parlay leg, in pws. All six adapters are opened for the fetch and closed
	 * afterwards. A null result counts as an empty list, which leaves ws null.
	 */
	private void getWagerStatus () {
		BetBudPendingPicksDBAdapter bbPendingDb = new BetBudPendingPicksDBAdapter(this);
		bbPendingDb.open();
		BetBudGameTrackerDBAdapter bbGameDb = new BetBudGameTrackerDBAdapter(this);
		bbGameDb.open();
		BetBudRiskDBAdapter riskDb = new BetBudRiskDBAdapter(this);
		riskDb.open();
		BetBudPendingParlayDBAdapter bbParlayDb = new BetBudPendingParlayDBAdapter(this);
		bbParlayDb.open();
		BetBudWagerToEventDBAdapter wagerToEventDb = new BetBudWagerToEventDBAdapter(this);
		wagerToEventDb.open();
		BetBudTeasersDBAdapter teasersDb = new BetBudTeasersDBAdapter(this);
		teasersDb.open();
		ArrayList<WagerStatus> pendingWagers = WagerStatusFetcher.fetchPendingStatiWithParlaysGrouped(bbPendingDb, bbGameDb, riskDb, bbParlayDb, wagerToEventDb, teasersDb, false);
		if (pendingWagers == null) {
			pendingWagers = new ArrayList<WagerStatus>();
		}
		// The break inside a parlay leaves only that parlay's loop; the outer loop keeps scanning
		// the remaining statuses.
		for (WagerStatus statusCheck : pendingWagers) {
			if (statusCheck.isParlay()) {
				ParlayWagerStatus pwsCheck = (ParlayWagerStatus)statusCheck;
				ArrayList<WagerStatus> pwsWagerStati = pwsCheck.getWagerStati();
				for (WagerStatus pwsWagerStatus : pwsWagerStati) {
					if (pwsWagerStatus.getWager().getWagerid() == wagerId) {
						int outlook = pwsWagerStatus.getWagerOutlook();
						// a settled leg is used only if it is a loser or winner that still has status 1
						if ((outlook == WagerStatus.WAGER_LOST) || (outlook == WagerStatus.WAGER_WON) || (outlook == WagerStatus.WAGER_PUSHED)) {
							if ((pwsWagerStatus.getStatus() == WagerStatus.STATUS_IN_PROGRESS) && ((outlook == WagerStatus.WAGER_LOST) || (outlook == WagerStatus.WAGER_WON))) {
								this.ws = pwsWagerStatus;
							}
						}
						else {
							this.ws = pwsWagerStatus;								
						}
						pws = pwsCheck;
						break; // inner loop
					}
				}
			}
			else {
				// A single bet matches on its own wager id.
				if (statusCheck.getWager().getWagerid() == wagerId) {
					ws = statusCheck;
					break;
				}
			}
		}
		bbPendingDb.close();
		bbGameDb.close();
		riskDb.close();
		bbParlayDb.close();
		wagerToEventDb.close();
		teasersDb.close();
	}

	/**
	 * Runs getChartBitmaps on a new thread and posts doUpdateCharts to show the result.
	 */
	private void fetchChartBitmapsAndUpdateUI() {
		Thread t = new Thread() {
			public void run() {
				getChartBitmaps();
				loadHandler.post(doUpdateCharts);
			}
		};
		t.start();
	}
	        
	/**
	 * Builds the meter from ws and, when the game has enough recorded scores, also builds the game
	 * chart and its address. Any exception clears both bitmaps, so a failure just hides the
	 * charts.
	 */
	private void getChartBitmaps() {
		BetBudPendingPicksDBAdapter bbPendingDb = new BetBudPendingPicksDBAdapter(this);
		bbPendingDb.open();
		BetBudGameTrackerDBAdapter bbGameDb = new BetBudGameTrackerDBAdapter(this);
		bbGameDb.open();
		// build the gOMeter chart
		try {
			ArrayList<Score> scores = bbGameDb.getGameScores(wagerId, true /* put in order */);
			googleOMeter = BetBudChartBuilder.buildGoogleOMeterChart(ws);
			// Example: with ten or more scores the game chart is built as well; with nine or
			// fewer, only the meter is.
			if (scores.size() > 9) {
				Object[] chartData = BetBudChartBuilder.buildGameChart(ws, scores);
				// buildGameChart returns the bitmap first and the address second; chartURL is
				// replaced only when a bitmap came back.
				if ((chartData != null) && (chartData[0] != null)) {
					chart = (Bitmap)chartData[0];
					chartURL = (String)chartData[1];
				}
			}
		}
		catch (Exception e) {
			chart = null;
			googleOMeter = null;
		}
		bbPendingDb.close();
		bbGameDb.close();
	}
	
	/**
	 * Runs on the UI thread and also clears the spinner started by fetchWagerStatusAndUpdateUI.
	 * Exceptions are caught and ignored, leaving the views as they were.
	 */
	private void buildCharts() {
		setProgressBarIndeterminateVisibility(false);
		try {
			ImageView meter = (ImageView)findViewById(R.id.googleOMeter);
			if (googleOMeter != null) {
				meter.setVisibility(View.VISIBLE);
				meter.setImageBitmap(googleOMeter);
				meter.setOnClickListener(new MeterClickListener());
			}
			else {
				meter.setVisibility(View.GONE);
			}
			ImageButton postToFacebook = (ImageButton)findViewById(R.id.postTofacebook);
			ImageView chart = (ImageView)findViewById(R.id.chart);
			// The field is reached through this because the local ImageView has the same name. The
			// share button appears only with a game chart, since the post needs the chart address.
			if (this.chart != null) {
				chart.setVisibility(View.VISIBLE);
				chart.setImageBitmap(this.chart);
				chart.setOnClickListener(new MeterClickListener());
				postToFacebook.setVisibility(View.VISIBLE);
			}
			else {
				chart.setVisibility(View.GONE);
				postToFacebook.setVisibility(View.GONE);
			}
		}
		catch (Exception e) {
			
		}
	}
	
	/**
	 * Both chart images open a fixed help page in the browser.
	 */
	public class MeterClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Uri uri = Uri.parse("http://help.example/about-alerts.html");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}
	
	/**
	 * Describes the bet: for bet types "+" and "-" only the team, otherwise the matchup. Example:
	 * team A against opponent B gives "A vs. B" when the wager is home and "A @ B" otherwise.
	 */
	private String buildGameBetString (WagerStatus buildFromStatus) {
		String betString = "";
		String type = buildFromStatus.getWager().getBettype();
		if ((type.equals("+")) || (type.equals("-"))) {
			betString += buildFromStatus.getWager().getTeam();
		}
		else {
			String at = " @ ";
			if (buildFromStatus.getWager().isHome()) {
				at = " vs. ";
			}
			betString += buildFromStatus.getWager().getTeam() + at + buildFromStatus.getWager().getOpponent();				
		}
		return betString;
	}
	
	/**
	 * Fills the screen from ws and pws on the UI thread. With ws found among the pending statuses,
	 * it shows the live outlook. With ws null, it loads the wager and, if needed, its parlay
	 * directly, and shows only a final result, finishing the activity otherwise. It then sets
	 * progress, the parlay caption and the buttons, and starts the chart load.
	 */
	private void buildScreen()
	{
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Clears any notification posted for this wager; the cast to int keeps only the low 32
		// bits of the id.
		notificationManager.cancel((int)wagerId);
		
		ListView lv = getListView();
		lv.setVisibility(View.GONE);
		
		BetBudPendingPicksDBAdapter bbPendingDb = new BetBudPendingPicksDBAdapter(this);
		bbPendingDb.open();
		BetBudGameTrackerDBAdapter bbGameDb = new BetBudGameTrackerDBAdapter(this);
		bbGameDb.open();
		BetBudRiskDBAdapter riskDb = new BetBudRiskDBAdapter(this);
		riskDb.open();
		BetBudPendingParlayDBAdapter bbParlayDb = new BetBudPendingParlayDBAdapter(this);
		bbParlayDb.open();
		BetBudWagerToEventDBAdapter wagerToEventDb = new BetBudWagerToEventDBAdapter(this);
		wagerToEventDb.open();
		BetBudTeasersDBAdapter teasersDb = new BetBudTeasersDBAdapter(this);
		teasersDb.open();

		TextView finalTitle = (TextView)findViewById(R.id.details_final);
		
		// Reached when the pending scan gave no usable status, e.g. a pushed parlay leg or an id
		// absent from the pending list.
		if (ws == null) {
			try {
				ws = WagerStatusFetcher.fetchWagerStatus(bbPendingDb, bbGameDb, riskDb, wagerToEventDb, wagerId);
		        // check if this wager is part of a parlay
				Long parlayId = bbParlayDb.isPartOfParlay(ws.getWager().getWagerid());
				// The parlay is rebuilt from the completed statuses of all its legs only when the
				// scan gave no pws; an empty group leaves pws null.
				if ((pws == null) && (parlayId != null)) {
					ArrayList<Long> wagersInParlay = bbParlayDb.getWagerIdsForParlayUsingWagerId(ws.getWager().getWagerid());
					ArrayList<WagerStatus> completed = WagerStatusFetcher.fetchSpecificCompletedStati(bbPendingDb, bbGameDb, riskDb, wagerToEventDb, wagersInParlay);
					ArrayList <WagerStatus> group = WagerStatusFetcher.groupParlay(completed, wagersInParlay, bbParlayDb);
					if (group.size() > 0) {
						boolean isTeaser = teasersDb.isTeaser(parlayId);
						pws = new ParlayWagerStatus(parlayId, group, isTeaser);
						pws = WagerStatusFetcher.setParlayWagerStatusRisk (riskDb, pws, WagerStatusFetcher.getTeaserOdds());
					}
				}
				// Only a previous score whose clock reads FINAL is shown here; anything else
				// closes the screen.
				if ((ws.getPreviousScore() != null) && ws.getPreviousScore().getClock().equals("FINAL")) {
					// The outlook is recomputed from the two spread-adjusted values of that final
					// score.
					float [] scores = ws.getSpreadScores(ws.getPreviousScore(), ws.getWager());
					int outlook = ws.getWagerOutlook(scores[0], scores[1], ws.getWager(), ws.getPreviousScore().getClock());
					TextView filler = (TextView)findViewById(R.id.details_filler);
					filler.setVisibility(View.VISIBLE);
					filler.setText("    ");
					TextView filler2 = (TextView)findViewById(R.id.details_filler2);
					// Risk text appears under the title only for a single bet; for a parlay,
					// setParlayText puts the risk into the caption instead.
					if ((ws.getWager().getRisked() != null) && (pws == null)) {
						ws.getWager().getRisked().setOutlook(outlook);
						filler2.setText(ws.getWager().getRisked().toString());

					}
					// Any other outlook leaves the title text and colors unchanged.
					switch (outlook) {
					case WagerStatus.WAGER_LOST:
						finalTitle.setText("LOSER - " + buildGameBetString(ws) + " " + ws.getWager().getWagerString(false));
						finalTitle.setTextColor(Color.RED);
						filler2.setTextColor(Color.RED);
						break;
					case WagerStatus.WAGER_PUSHED:
						finalTitle.setText("PUSH - " + buildGameBetString(ws) + " " + ws.getWager().getWagerString(false));
						finalTitle.setTextColor(Color.LTGRAY);
						filler2.setTextColor(Color.LTGRAY);
						break;
					case WagerStatus.WAGER_WON:
						finalTitle.setText("BIG FAT WINNER! - " + buildGameBetString(ws) + " " + ws.getWager().getWagerString(false));
						finalTitle.setTextColor(Color.GREEN);
						filler2.setTextColor(Color.GREEN);
						break;
					}
					TextView spreadScore = (TextView)findViewById(R.id.PendingSpreadScore);
					spreadScore.setText(ws.getSpreadScoreString(false));
					TextView score = (TextView)findViewById(R.id.PendingScore);
					score.setText("[Actual Score]: " + ws.getScoreString(false, false));
				}
				else {
					finish();
				}
			}
			catch (NullPointerException ne) {
				// A missing wager, score or event closes the screen instead of crashing. finish()
				// does not stop this method, so the code below guards against ws being null.
				finish();
			}
		}
		else {
			// ws came from the pending scan, so this shows the live state; the parlay note starts
			// hidden.
			TextView message = (TextView)findViewById(R.id.parlayMessage);
			message.setVisibility(View.GONE);
			TextView filler = (TextView)findViewById(R.id.details_filler);
			filler.setVisibility(View.VISIBLE);
			if ((ws.getWager().getRisked() != null) && (pws == null)) {
				filler.setText(Html.fromHtml(buildGameBetString(ws) + " " + ws.getWager().getWagerString(false) + "<br>" + ws.getWager().getRisked().toString()));
			}
			else {
				filler.setText(buildGameBetString(ws) + " " + ws.getWager().getWagerString(false));
			}
			finalTitle.setVisibility(View.VISIBLE);
			finalTitle.setTextColor(Color.LTGRAY);
			TextView filler2 = (TextView)findViewById(R.id.details_filler2);
			filler2.setVisibility(View.GONE);
			float [] scores;
			// When wentBackwardsInTime is true for the previous and the current event score, the
			// spread uses the previous score; otherwise it uses the event's current score.
			if ((ws.getPreviousScore() != null) && (ws.getPreviousScore().wentBackwardsInTime(ws.getPreviousScore(), ws.getEvent().getScore()))) {
				scores = ws.getSpreadScores(ws.getPreviousScore(), ws.getWager());
			}
			else {
				scores = ws.getSpreadScores(ws.getEvent().getScore(), ws.getWager());
			}
			// The outlook always uses the event's own clock, even when the previous score was
			// chosen.
			int outlook = ws.getWagerOutlook(scores[0], scores[1], ws.getWager(), ws.getEvent().getClock());
			// set middle for colors
			switch (outlook) {
			// Settled outlooks repeat the bet in the title; the in-between outlooks show only the
			// name of a color band.
			case WagerStatus.WAGER_LOST:
				finalTitle.setText("LOSER - " + buildGameBetString(ws) + " " + ws.getWager().getWagerString(false));
				finalTitle.setTextColor(Color.RED);
				filler2.setTextColor(Color.RED);
				// The completed-picks note appears only for a single bet whose status is still in
				// progress.
				if ((ws != null) && (ws.getStatus() == WagerStatus.STATUS_IN_PROGRESS) && (pws == null)) {
					message.setVisibility(View.VISIBLE);
					message.setText("(this will show in your completed picks once the game goes FINAL)");
				}
				break;
			case WagerStatus.WAGER_LOSING_BIG:
				finalTitle.setText("In the RED");
				finalTitle.setTextColor(Color.RED);
				break;
			case WagerStatus.WAGER_LOSING:
				finalTitle.setText("In the ORANGE");
				finalTitle.setTextColor(Color.parseColor("#ffa500"));
				break;
			case WagerStatus.WAGER_PUSHING:
				finalTitle.setText("In the GRAY");
				finalTitle.setTextColor(Color.LTGRAY);
				break;
			case WagerStatus.WAGER_WINNING:
				finalTitle.setText("In the BLUE");
				finalTitle.setTextColor(Color.parseColor("#4169E1"));
				break;
			case WagerStatus.WAGER_WINNING_BIG:
				finalTitle.setText("In the GREEN");
				finalTitle.setTextColor(Color.GREEN);
				break;
			case WagerStatus.WAGER_WON:
				finalTitle.setText("BIG FAT WINNER! - " + buildGameBetString(ws) + " " + ws.getWager().getWagerString(false));
				finalTitle.setTextColor(Color.GREEN);
				filler2.setTextColor(Color.GREEN);
				if ((ws != null) && (ws.getStatus() == WagerStatus.STATUS_IN_PROGRESS) && (pws == null)) {
					message.setVisibility(View.VISIBLE);
					message.setText("(this will show in your completed picks once the game goes FINAL)");
				}
				break;
			}
			TextView spreadScore = (TextView)findViewById(R.id.PendingSpreadScore);
			spreadScore.setText(ws.getSpreadScoreString(false));
			TextView score = (TextView)findViewById(R.id.PendingScore);
			score.setText("[Actual Score]: " + ws.getScoreString(false, false));
		}

		// Progress stays hidden when ws or its event is missing. Example: 45.0 percent done shows
		// the bar, while 0 or 100 hides it.
		LinearLayout progressLayout = (LinearLayout)findViewById(R.id.gameProgressLayout);
		if ((ws != null) && (ws.getEvent() != null)) {
			double done = Sport.getGamePercentDone(ws.getWager().getSport(), ws.getEvent().getClock(), ws.getWager().getKey());
			if ((done > 0) && (done < 100)) { // if finished or not started, don't bother
				progressLayout.setVisibility(View.VISIBLE);
				updateProgressBar(done);
			}
			else {
				progressLayout.setVisibility(View.GONE);
			}
		}
		else {
			progressLayout.setVisibility(View.GONE);
		}
		// Runs after the title logic, so for parlay legs the caption and its color override
		// filler2.
		setParlayText ();

		// The adapters are closed only after every lookup above, including the parlay rebuild.
		bbPendingDb.close();
		bbGameDb.close();
		riskDb.close();
		bbParlayDb.close();
		wagerToEventDb.close();
		teasersDb.close();
		
		// Listeners are attached on each build, and each new instance replaces the earlier one.
		Button deleteButton = (Button)findViewById(R.id.DetailsDelete);
		deleteButton.setOnClickListener(new DeleteClickListener());
		
		Button changeButton = (Button)findViewById(R.id.ButtonChangeDetails);
		changeButton.setOnClickListener(new ChangeClickListener());
		
		// The chart load starts only now, because it reads ws, which is settled at this point.
		fetchChartBitmapsAndUpdateUI();
	}

	public class DeleteClickListener implements View.OnClickListener {
		public void onClick(View v) {
			doDelete();
		}
	}
	
	public class ChangeClickListener implements View.OnClickListener {
		public void onClick(View v) {
			doChange();
		}
	}
	
	/**
	 * Rounds half up to one decimal for the label and truncates that value to an int for the bar.
	 * Example: 37.46 gives "37.5% complete" and progress 37.
	 */
	private void updateProgressBar(double done) {
		ProgressBar pb=(ProgressBar)findViewById(R.id.progressbar_Horizontal);
		// set up percent complete
		BigDecimal big = new BigDecimal(done).setScale(1, BigDecimal.ROUND_HALF_UP);
		TextView pDoneText = (TextView)findViewById(R.id.gamePercentDone);
		pDoneText.setText(big.doubleValue() + "% complete");
		pb.setProgress((int)(big.doubleValue()));
	}
	
	/**
	 * Shows a caption for the parlay or teaser holding the wager, colored by the group's outlook,
	 * and hides the parlay note except for a lost group whose leg is still in progress. It does
	 * nothing for a single bet.
	 */
	private void setParlayText () {
		if (pws != null) {
			TextView filler2 = (TextView)findViewById(R.id.details_filler2);
			filler2.setVisibility(View.VISIBLE);
			TextView message = (TextView)findViewById(R.id.parlayMessage);
			message.setVisibility(View.GONE);
			int outlook = pws.getWagerOutlook();
			String text;
			String type = "parlay";
			if (pws.isTeaser()) {
				type = "teaser";
			}
			if (outlook == WagerStatus.WAGER_LOST) {
				// Example: a lost three-leg parlay reads "*Part of a 3 team parlay loser".
				text = "*Part of a " + pws.getWagerStati().size() + " team " + type + " loser";
				filler2.setTextColor(Color.RED);
				if ((ws != null) && (ws.getStatus() == WagerStatus.STATUS_IN_PROGRESS)) {
					message.setVisibility(View.VISIBLE);
					message.setText("(this is in your completed picks since the " + type + " is dead)");
				}
			}
			else if (outlook == WagerStatus.WAGER_WON) {
				text = "*Part of a " + pws.getWagerStati().size() + " team " + type + " WINNER";
				filler2.setTextColor(Color.GREEN);
			}
			else if (outlook == WagerStatus.WAGER_PUSHED) {
				text = "*Part of a " + pws.getWagerStati().size() + " team " + type + " push";
				filler2.setTextColor(Color.LTGRAY);
			}
			else {
				// An outlook not matched below leaves the color name empty, giving e.g. "*Part of
				// a pending () 3 team parlay".
				String color = "";
				switch (outlook) {
					case WagerStatus.WAGER_LOSING_BIG:
						filler2.setTextColor(Color.RED);
						color = "RED";
						break;
					case WagerStatus.WAGER_LOSING:
						filler2.setTextColor(Color.parseColor("#ffa500"));
						color = "ORANGE";
						break;
					case WagerStatus.WAGER_PUSHING:
						filler2.setTextColor(Color.LTGRAY);
						color = "GRAY";
						break;
					case WagerStatus.WAGER_WINNING:
						filler2.setTextColor(Color.parseColor("#4169E1"));
						color = "BLUE";
						break;
					case WagerStatus.WAGER_WINNING_BIG:
						filler2.setTextColor(Color.GREEN);
						color = "GREEN";
						break;
				}
				text = "*Part of a pending (" + color + ") " + pws.getWagerStati().size() + " team " + type;
			}
			// The parlay's risk is read from the first leg, so the parlay needs at least one leg;
			// the rebuild in buildScreen only creates one when the group is non-empty.
			WagerStatus first = pws.getWagerStati().get(0);
			// The group's outlook is set on the first leg's risk before that risk's short form is
			// appended.
			if (first.getWager().getRisked() != null) {
				first.getWager().getRisked().setOutlook(outlook);
				text += " (" + first.getWager().getRisked().toShortString() + ")";
			}
			filler2.setText(text);
		}
	}
	
	/**
	 * Clears ws and both bitmaps, but not pws, and reloads; a pws kept from before stops
	 * buildScreen from rebuilding the parlay.
	 */
	protected void refresh() {
		ws = null;
		googleOMeter = null;
		chart = null;
		fetchWagerStatusAndUpdateUI();
	}
	
	/**
	 * Opens the single-bet form or the parlay form; both read their input from fields set on the
	 * application object just before the start.
	 */
	private void doChange () {
		if (pws == null) {
			// ws is null while onStart or refresh reloads it; the tap is ignored until then.
			if (ws == null) {
				return;
			}
			// Instantiate a new Intent to call the Intent that will perform the given operation.
			Intent myIntent = new Intent();
			// The wager is handed over through application fields, not intent extras.
			myIntent.setClassName("com.norvilix.android", "com.norvilix.android.WagerEntryForm");
			((BetBudApplication)getApplication()).wagerToEdit = ws.getWager();
			((BetBudApplication)getApplication()).selectedTeam = null;
			((BetBudApplication)getApplication()).defaultToSideBet = true;
			startActivity(myIntent);
		}
		else {
			// change the parlay
			Intent myIntent = new Intent();
			// The parlay form receives the group itself, after its list of wagers has been
			// emptied.
			myIntent.setClassName("com.norvilix.android", "com.norvilix.android.ParlayWagerEntryForm");
			((BetBudApplication)getApplication()).wagersForParlayEntryForm.clear();
			((BetBudApplication)getApplication()).parlayWagerToEdit = pws;
			startActivity(myIntent);
		}
	}
	
	/**
	 * Asks for confirmation first; for a parlay leg the whole group is deleted.
	 */
	private void doDelete () {
		if (pws == null) {
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("DELETE?");
			alert.setIcon(R.drawable.bet_bud_icon_32x32);
			alert.setMessage("Are you sure you want to permanently delete the wager?");       
			// The listener takes the id now, so it deletes the wager that was shown when the
			// dialog opened.
			alert.setButton("Yes", new YesDeleteOnClickListener(wagerId));
			alert.setButton2("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Canceled.
					return;
				}
			});
			alert.show();
		}
		else {
			String type = "parlay";
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("DELETE?");
			if (pws.isTeaser()) {
				type = "teaser";
			}
			alert.setMessage("Are you sure you want to permanently delete the " + type + "?  **NOTE: You are going to delete the ENTIRE " + type + ", not just this pick.");       
			alert.setButton("Yes", new ParlayYesDeleteOnClickListener(pws));
			alert.setButton2("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Canceled.
					return;
				}
			});
			alert.show();			
		}
	}
	
	/**
	 * Removes the wager from the pending picks, game tracker, risk and wager-to-event tables,
	 * opening and closing each adapter in turn. It then shows the pick list and finishes this
	 * screen.
	 */
	public class YesDeleteOnClickListener implements DialogInterface.OnClickListener {
		private long wagerid;

		public YesDeleteOnClickListener(long wagerid) {
			super();
			this.wagerid = wagerid;
		}
		public void onClick(DialogInterface dialog,int which) {
			// Uses the application context rather than the activity.
			BetBudPendingPicksDBAdapter db = new BetBudPendingPicksDBAdapter(getApplication().getApplicationContext());
			db.open();
			db.deleteWager(wagerid);
			db.close();
			BetBudGameTrackerDBAdapter bbGameDb = new BetBudGameTrackerDBAdapter(getApplication().getApplicationContext());
			bbGameDb.open();
			bbGameDb.deleteWager(wagerid);
			bbGameDb.close();
			BetBudRiskDBAdapter riskDb = new BetBudRiskDBAdapter(getApplication().getApplicationContext());
			riskDb.open();
			riskDb.deleteRisk(wagerid);
			riskDb.close();
			BetBudWagerToEventDBAdapter wagerToEventDb = new BetBudWagerToEventDBAdapter(getApplication().getApplicationContext());
			wagerToEventDb.open();
			wagerToEventDb.deleteKey(wagerid);
			wagerToEventDb.close();
			Toast t = Toast.makeText(getApplication().getApplicationContext(), "Permanently deleted wager.", Toast.LENGTH_SHORT);
			t.show();
			// Instantiate a new Intent to call the Intent that will perform the given operation.
			Intent myIntent = new Intent();
			myIntent.setClassName("com.norvilix.android", "com.norvilix.android.PickList");
			startActivity(myIntent);
			finish();
		}
	}

	/**
	 * Removes each leg from the pending picks, game tracker and wager-to-event tables, then the
	 * parlay row and the risk stored under the parlay id. All adapters stay open for the whole
	 * loop.
	 */
	public class ParlayYesDeleteOnClickListener implements DialogInterface.OnClickListener {
		/**
		 * The group given when the dialog was built; it shadows the activity's pws.
		 */
		private ParlayWagerStatus pws;

		public ParlayYesDeleteOnClickListener(ParlayWagerStatus pws) {
			super();
			this.pws = pws;
		}
		public void onClick(DialogInterface dialog,int which) {
			BetBudPendingParlayDBAdapter parlayDB = new BetBudPendingParlayDBAdapter(getApplication().getApplicationContext());
			parlayDB.open();
			BetBudRiskDBAdapter dbRisk = new BetBudRiskDBAdapter(getApplication().getApplicationContext());
			dbRisk.open();
			BetBudPendingPicksDBAdapter db = new BetBudPendingPicksDBAdapter(getApplication().getApplicationContext());
			db.open();
			BetBudGameTrackerDBAdapter bbGameDb = new BetBudGameTrackerDBAdapter(getApplication().getApplicationContext());
			bbGameDb.open();
			BetBudWagerToEventDBAdapter wagerToEventDb = new BetBudWagerToEventDBAdapter(getApplication().getApplicationContext());
			wagerToEventDb.open();
			// The loop variable shadows the activity's ws field.
			for (WagerStatus ws : pws.getWagerStati()) {
				Wager editWager = ws.getWager();
				db.deleteWager(editWager.getWagerid());
				bbGameDb.deleteWager(editWager.getWagerid());
				wagerToEventDb.deleteKey(editWager.getWagerid());
			}
			parlayDB.deleteParlay(pws.getParlayWagerId());
			dbRisk.deleteRisk(pws.getParlayWagerId());
			parlayDB.close();
			dbRisk.close();
			db.close();
			bbGameDb.close();
			wagerToEventDb.close();
			// Provide confirmation.
			String type = "parlay";
			if (pws.isTeaser()) {
				type = "teaser";
			}
			Toast t = Toast.makeText(getApplication().getApplicationContext(), "Permanently deleted " + type + ".", Toast.LENGTH_SHORT);
			t.show();
			// Instantiate a new Intent to call the Intent that will perform the given operation.
			Intent myIntent = new Intent();
			myIntent.setClassName("com.norvilix.android", "com.norvilix.android.PickList");
			startActivity(myIntent);
			finish();
		}
	}	
	
	/**
	 * Null until a game chart has been built.
	 */
	private String getChartURL () {
		return chartURL;
	}
	
	/**
	 * Returns a two-element array of post text and suggested comment, chosen from the outlook of
	 * ws, or null when ws is null. An outlook outside the cases below leaves both the prefix and
	 * the comment empty.
	 */
	private String [] getMessageAndDefaultCommentForFacebook () {
		String message = "";
		String defaultComment = "";
		String [] messageAndComment = null;
		if (ws != null) {
			int outlook = ws.getWagerOutlook();
			switch (outlook) {
				case WagerStatus.WAGER_LOST:
					message += "Lost: ";
					defaultComment = "What a bad beat!";
					break;
				case WagerStatus.WAGER_LOSING_BIG:
					message += "Losing Big: ";
					defaultComment = "Could this be going any worse?";
					break;
				case WagerStatus.WAGER_LOSING:
					message += "Losing: ";
					defaultComment = "Looking bad...";
					break;
				case WagerStatus.WAGER_PUSHED:
					message += "Pushed: ";
					defaultComment = "Tough to swallow, had that one.";
					break;
				case WagerStatus.WAGER_PUSHING:
					message += "Pushing: ";
					defaultComment = "Can't get over the hump!";
					break;
				case WagerStatus.WAGER_WINNING:
					message += "Winning: ";
					defaultComment = "Please pull this out!";
					break;
				case WagerStatus.WAGER_WINNING_BIG:
					message += "Winning Big: ";
					defaultComment = "Looking good, I could be jinxing myself here...";
					break;
				case WagerStatus.WAGER_WON:
					message += "Won: ";
					defaultComment = "Winner, winner, chicken dinner!";
					break;
			}
			message += makeBetString(ws);
			messageAndComment = new String [] {message, defaultComment};
		}
		return messageAndComment;
	}
	
	/**
	 * Like buildGameBetString, but it always appends the wager string, adds ": " after a matchup,
	 * and ends with "|" plus the score string. Example: home team A against B gives "A vs. B: "
	 * followed by the wager string, then "|" and the score.
	 */
	private String makeBetString(WagerStatus ws) {
		String betString = "";
		String type = ws.getWager().getBettype();
		if ((type.equals("+")) || (type.equals("-"))) {
			betString += ws.getWager().getTeam() + " " + ws.getWager().getWagerString(false);
		}
		else {
			String at = " @ ";
			if (ws.getWager().isHome()) {
				at = " vs. ";
			}
			String game = ws.getWager().getTeam() + at + ws.getWager().getOpponent() + ": ";
			betString += game + ws.getWager().getWagerString(false);
		}
		betString += "|" + ws.getScoreString(false, true);
		return betString;	
	}
}
