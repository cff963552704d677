/*
 * Shows a list of per-sport betting records and rebuilds it whenever the screen starts or is
 * refreshed. buildStatsAndUpdateUI shows a loading indicator and starts a background thread that
 * runs buildStats. buildStats reads pending picks, risks, games, parlays, wager-to-event links and
 * teasers from their database adapters into RecordBook objects and wraps them in a StatAdapter.
 * The thread then posts updateUI through a Handler, so the adapter is installed and the indicator
 * hidden on the thread that created the Handler. The adapter field is the state handed from the
 * worker to updateUI.
 */
package com.norvilix.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norvilix.android.athletics.Ledger;
import com.norvilix.android.athletics.ParlayWagerStatus;
import com.norvilix.android.athletics.RecordBook;
import com.norvilix.android.athletics.Risk;
import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.WagerStatus;
import com.norvilix.android.database.BetBudGameTrackerDBAdapter;
import com.norvilix.android.database.BetBudPendingParlayDBAdapter;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudRiskDBAdapter;
import com.norvilix.android.database.BetBudTeasersDBAdapter;
import com.norvilix.android.database.BetBudWagerToEventDBAdapter;

import java.util.ArrayList;
import java.util.Hashtable;

public class StatSheet extends BetBudListActivity{
    
    /**
     * Created along with the activity on the main thread. The no-argument constructor binds it to
     * that thread's Looper, so updateUI runs where view changes are allowed.
     */
    final Handler statsHandler = new Handler();
    
    private StatAdapter adapter = null;
    
    final Runnable doUpdateUI = new Runnable() {
        public void run() {
            updateUI();
        }
    };
    
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen rebuilds the statistics from the
        // databases.
        buildStatsAndUpdateUI();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show an indeterminate progress indicator in the title bar
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);        
        // The title-bar progress feature must be requested before setContentView, which is why
        // requestWindowFeature comes first.
        setContentView(R.layout.stats);
        
        Button button = (Button) findViewById(R.id.AdvancedStats);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                
               Intent myIntent =  new Intent();
               
               // Starts the advanced statistics screen by explicit package and class name.
               myIntent.setClassName("com.norvilix.android",  "com.norvilix.android.BetBudAdvancedStats");
               
               startActivity(myIntent);
            }
        });
    }
    
    public void buildStatsAndUpdateUI(){
        setProgressBarIndeterminateVisibility(true);
        TextView loading = (TextView) findViewById(R.id.textViewLoading);
        loading.setVisibility(View.VISIBLE);
        
        // Each call starts a new thread. updateUI is posted only after buildStats has returned and
        // assigned the adapter.
        final Thread thread = new Thread() {            
            @Override
            public void run() {
                buildStats();
                statsHandler.post(doUpdateUI);
            }
        };
        thread.start();        
    }
    
    private void updateUI(){
        // adapter stays null if the first build threw, in which case only the loading indicators
        // are cleared. setListAdapter is called each time because every successful build creates a
        // new adapter.
        if (adapter != null){
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        setProgressBarIndeterminateVisibility(false);
        TextView loading = (TextView) findViewById(R.id.textViewLoading);
        loading.setVisibility(View.GONE);
    }
    
    /**
     * Builds the record books for each sport and the adapter that shows them.
     */
    public void buildStats(){
        
        ArrayList<RecordBook> books = new ArrayList<RecordBook>();
        
        BetBudPendingPicksDBAdapter bbPendingDb = new BetBudPendingPicksDBAdapter(this);
        bbPendingDb.open();
        BetBudRiskDBAdapter riskDb = new BetBudRiskDBAdapter(this);
        riskDb.open();
        BetBudGameTrackerDBAdapter bbGameDb = new BetBudGameTrackerDBAdapter(getApplication().getApplicationContext());
        bbGameDb.open();
        BetBudPendingParlayDBAdapter parlayDb = new BetBudPendingParlayDBAdapter(this);
        parlayDb.open();
        BetBudWagerToEventDBAdapter wagerToEventDb = new BetBudWagerToEventDBAdapter(this);
        wagerToEventDb.open();
        BetBudTeasersDBAdapter teasersDb = new BetBudTeasersDBAdapter(this);
        teasersDb.open();
        
        // Build our parlay record book separately
        if (parlayDb.getParlayCount() > 0){
        	
        	// Parlays are tabulated only when the parlay table is non-empty. Of the statuses
        	// returned by WagerStatusFetcher, only those whose isParlay is true are counted, each
        	// as one result.
        	ArrayList<WagerStatus> parlays = WagerStatusFetcher.fetchCompletedStatiWithParlaysGrouped(bbPendingDb, bbGameDb, riskDb, parlayDb, wagerToEventDb, teasersDb, 50000);
        	 
        	Ledger ledger = new Ledger(Sport.PARLAY);
        	RecordBook parlayBook = new RecordBook(Sport.PARLAY);
        	
        	if (parlays != null){
	        	for (WagerStatus status: parlays){    	// Tabulate up the parlays
	        		
	        		if (status.isParlay()){    			
	        			
	        			ParlayWagerStatus pws = (ParlayWagerStatus) status;
	        			int outcome = pws.getWagerOutlook();
	        			Risk risk = pws.getWager().getRisked();
	        			
	        			// The outcome is stored on the risk before ledger.addRisk so the ledger
	        			// sees this parlay's result. A parlay without a risk still counts in the
	        			// record but adds nothing to cash or units.
	        			if (risk != null)
	        				risk.setOutlook(outcome);
	        			
	        			// Outcome codes: 7 = win, 3 = push, 0 = loss
	        			switch (outcome){
	                		case WagerStatus.WAGER_WON:
	                			// "won", "pushed" and "lost" are the keys StatAdapter reads for a
	                			// parlay book's overall record. An outcome other than these three
	                			// adds nothing.
	                			parlayBook.addResult("won", outcome);
	                			if (risk != null)
	                				ledger.addRisk("won", outcome, risk);
	                			break;
	                		case WagerStatus.WAGER_PUSHED:
	                			parlayBook.addResult("pushed", outcome);
	                			if (risk != null)
	                				ledger.addRisk("pushed", outcome, risk);
	                			break;
	                		case WagerStatus.WAGER_LOST:
	                			parlayBook.addResult("lost", outcome);
	                			if (risk != null)
	                				ledger.addRisk("lost", outcome, risk);
	                			break;
	                	}
	        		}
	        	}
        	}
        	parlayBook.setLedger(ledger);
        	// Unlike the per-sport books, the parlay book is listed only when it has results. It
        	// is added first, so it appears at the top of the list.
        	if (parlayBook.hasSomeResults())
        		books.add(parlayBook);
        	
        }
        
        // Parlays are done, close out
        parlayDb.close(); 
        // Only the pending-picks and risk databases are still needed, for the per-sport books
        // below.
        bbGameDb.close();
        wagerToEventDb.close();
        teasersDb.close();
                
        // All risks are loaded once and shared by the seven getRecordBook calls.
        Hashtable<Long, Risk> risks = riskDb.getAllRisks();
                
        // Books are appended in display order. If any call throws, the adapter is not replaced, so
        // a failed first run shows no list and a failed later run keeps the previous list.
        try{ 
            RecordBook nflBook = bbPendingDb.getRecordBook(Sport.NFL, risks);
            books.add(nflBook);
            
            RecordBook cfBook = bbPendingDb.getRecordBook(Sport.COLLEGE_FOOTBALL, risks);
            books.add(cfBook);

            RecordBook cbBook = bbPendingDb.getRecordBook(Sport.COLLEGE_BASKETBALL, risks);
            books.add(cbBook);
            
            RecordBook nbaBook = bbPendingDb.getRecordBook(Sport.NBA, risks);
            books.add(nbaBook);

            RecordBook nhlBook = bbPendingDb.getRecordBook(Sport.NHL, risks);
            books.add(nhlBook);
            
            RecordBook mlbBook = bbPendingDb.getRecordBook(Sport.MLB, risks);
            books.add(mlbBook);
            
            RecordBook soccerBook = bbPendingDb.getRecordBook(Sport.SOCCER, risks);
            books.add(soccerBook);
            
            adapter = new StatAdapter(this, R.layout.team_stat, books);
        }
        catch (Exception e){
            // Do nothing.
        }
        bbPendingDb.close();
        riskDb.close();               
    }
    
    @Override
    protected void refresh() {
        buildStatsAndUpdateUI();
    }
    
}
