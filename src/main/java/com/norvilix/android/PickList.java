/*
 * Screen that lists the user's pending or completed wagers, chosen by the application's listType,
 * with label and time-window filters, bankroll totals, sharing and deletion. On start or refresh
 * it rebuilds the label spinner and loads wager statuses on a worker thread through several
 * database adapters. It then posts updateUI back through picksHandler to redraw the list and
 * controls. The stati field holds the shared result of that load and feeds the list adapter, the
 * bankroll totals and the shared text. Filter and label choices are saved as indexes on the
 * application object, so the spinners are restored after each reload, and picking either one
 * starts a new load.
 */
package com.norvilix.android;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilix.android.athletics.ParlayWagerStatus;
import com.norvilix.android.athletics.Risk;
import com.norvilix.android.athletics.Sport;
import com.norvilix.android.athletics.Wager;
import com.norvilix.android.athletics.WagerStatus;
import com.norvilix.android.athletics.query.BetBudHttpRequestor;
import com.norvilix.android.database.BetBudGameTrackerDBAdapter;
import com.norvilix.android.database.BetBudPendingParlayDBAdapter;
import com.norvilix.android.database.BetBudPendingPicksDBAdapter;
import com.norvilix.android.database.BetBudRiskDBAdapter;
import com.norvilix.android.database.BetBudTeasersDBAdapter;
import com.norvilix.android.database.BetBudWagerToEventDBAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

/**
 * Most per-screen state lives on this instance, and the rest lives on the application object. Each
 * method branches on the application's listType to pick pending or completed behaviour.
 */
public class PickList extends BetBudListActivity
{
    /**
     * Result of the last getPicks run: the label-filtered statuses, or null when the fetch
     * returned null or listType matched neither mode. It is written on the worker thread and read
     * on the UI thread by updateUI, the bankroll totals and the sharing code.
     */
    private ArrayList<WagerStatus> stati = new ArrayList<WagerStatus>();
    /**
     * Created along with the activity, so runnables posted to it run on the thread that built the
     * activity rather than on the fetch thread.
     */
    final Handler picksHandler = new Handler();
    /**
     * Sports ticked in the delete-by-sport dialog. The checkbox listeners add and remove entries,
     * the list is emptied each time that dialog opens, and doSweepingDelete(true) reads it.
     */
    private ArrayList<Sport> sportsToDeleteForClearButton = new ArrayList<Sport>();
    /**
     * Label spinner entries with "All" at index 0. Every check of size() > 2 in this class uses it
     * to decide whether label controls and label filtering apply at all.
     */
    private ArrayList<String> labels = new ArrayList<String>();
	/**
	 * Starts 2000 ms in the past, so the first empty-list toast passes the 1000 ms gate in
	 * updateUI straight away.
	 */
	private long lastToast = Calendar.getInstance().getTimeInMillis() - 2000;

	/**
	 * Posted to picksHandler once the worker thread finishes, so the view updates run on the
	 * handler's thread.
	 */
	final Runnable doUpdateUI = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	@Override
	protected void onStart()
	{
		super.onStart();
		// Reloads on every start, so coming back from the edit, detail or parlay screens shows
		// fresh data.
		refresh();
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // Android only accepts window features requested before setContentView, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.pick_list);

        Spinner spinner = (Spinner) findViewById(R.id.timeFrame);

        // The time-frame entries come from a resource array, and getHoursBackFromFilter and the
        // Clear Old button logic match against their text.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.time_frames, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Filled here so the spinner has an adapter before any click. onStart follows and calls
        // refresh, which rebuilds the labels again.
        labels = setUpLabels();

        ImageButton ib = (ImageButton) findViewById(R.id.onScreenRefreshButton);
        ib.setOnClickListener(new OnScreenRefreshClickListener());

        ImageButton postToFacebook = (ImageButton) findViewById(R.id.postTofacebook);
        postToFacebook.setOnClickListener(new PostToFacebookClickListener());

        ImageButton postToEmail = (ImageButton) findViewById(R.id.postToEmail);
        postToEmail.setOnClickListener(new PostToEmailClickListener());

        ImageButton postToTwitter = (ImageButton) findViewById(R.id.postToTwitter);
        postToTwitter.setOnClickListener(new PostToTwitterClickListener());

        ListView lv = getListView();
        lv.setTextFilterEnabled(true);
        // Clicks choose between the edit form, the detail screen or a dialog, depending on wager
        // state (see wagerClickedListener).
        lv.setOnItemClickListener(new wagerClickedListener());

        CheckBox bankroll = (CheckBox) findViewById(R.id.checkBoxBankRoll);
        // The list type is captured once here, so the bankroll listener keeps this value for the
        // life of the activity.
        int listType = ((BetBudApplication) getApplication()).listType;
        bankroll.setOnCheckedChangeListener(new BankrollCheckListener(listType));

        Button clearOld = (Button) findViewById(R.id.ButtonClearOld);
        clearOld.setOnClickListener(new OnClearOldClickListener());
    }

	private void fetchPicksAndUpdateUI()
	{
		// The title-bar spinner shows while the fetch runs, and updateUI hides it again.
		setProgressBarIndeterminateVisibility(true);

		// getPicks runs off the UI thread because it opens and queries six database adapters. Its
		// result is handed back through stati, and only the posted doUpdateUI touches views
		// afterwards.
		Thread t = new Thread() {
			public void run()
			{
				getPicks();
				picksHandler.post(doUpdateUI);
			}
		};
		t.start();
	}

	private void getPicks()
	{
		// Pending and completed modes call different fetchers. With any other value intermediate
		// stays null, and updateUI reports an error.
		int listType = ((BetBudApplication) getApplication()).listType;

		// All six adapters are opened up front because both fetch paths take the same set, and
		// they are closed together after the result is stored.
		BetBudPendingPicksDBAdapter bbPendingDb = new BetBudPendingPicksDBAdapter(this);
        bbPendingDb.open();

        BetBudGameTrackerDBAdapter bbGameDb = new BetBudGameTrackerDBAdapter(this);
        bbGameDb.open();

        BetBudRiskDBAdapter riskDb = new BetBudRiskDBAdapter(this);
        riskDb.open();

        BetBudPendingParlayDBAdapter parlayDb = new BetBudPendingParlayDBAdapter(this);
        parlayDb.open();

        BetBudWagerToEventDBAdapter wagerToEventDb = new BetBudWagerToEventDBAdapter(this);
        wagerToEventDb.open();

        BetBudTeasersDBAdapter teasersDb = new BetBudTeasersDBAdapter(this);
        teasersDb.open();

        ArrayList<WagerStatus> intermediate = null;

        if (listType == BetBudApplication.TYPE_PENDING) {

    		intermediate = WagerStatusFetcher.fetchPendingStatiWithParlaysGrouped(bbPendingDb, bbGameDb, riskDb, parlayDb, wagerToEventDb, teasersDb, true);
    	}
    	else if (listType == BetBudApplication.TYPE_COMPLETED) {

    		// Reads the time-frame spinner as it stands when the worker thread runs, so the latest
    		// selection decides the window.
    		Spinner spinner = (Spinner) findViewById(R.id.timeFrame);
    		String item = spinner.getSelectedItem().toString();
    		// Converts the selected time-frame text into hours back from now (see
    		// getHoursBackFromFilter).
    		int hours = getHoursBackFromFilter(item);

    		intermediate = WagerStatusFetcher.fetchCompletedStatiWithParlaysGrouped(bbPendingDb, bbGameDb, riskDb, parlayDb, wagerToEventDb, teasersDb, hours);
    	}

        // A null result skips the label filter and stays null, which updateUI takes as a failed
        // fetch.
        if (intermediate != null) {

            stati = doLabelFilter(intermediate);
        }
        else {

            stati = intermediate;
        }

        bbPendingDb.close();
        bbGameDb.close();
        riskDb.close();
        parlayDb.close();
        wagerToEventDb.close();
        teasersDb.close();
	}

    /**
     * Narrows statuses to the selected label. "All" returns the input unchanged. "Default" keeps
     * only wagers whose id appears in no label. Any other label keeps only ids listed under that
     * label. For example, with ids 1, 2 and 3 where only 2 is labelled "NFL", "Default" keeps 1
     * and 3 while "NFL" keeps 2.
     */
    private ArrayList<WagerStatus> doLabelFilter(ArrayList<WagerStatus> wagerStati)
    {
        // With two or fewer entries the label spinner is hidden (see updateUI), so its selection
        // is ignored and nothing is filtered.
        if (labels.size() > 2) {

            Spinner labelSpinner = (Spinner) findViewById(R.id.spinnerLabel);
            String selection = (String) labelSpinner.getSelectedItem();

            if (!selection.equals("All")) {

                if (selection.equals("Default")) {

                    ArrayList<WagerStatus> filtered = new ArrayList<WagerStatus>();
            	    // contains(id) autoboxes the long to a Long, so the lookup compares ids by
            	    // value.
            	    ArrayList<Long> wagerIds = ((BetBudApplication) getApplication()).getAllLabeledWagerIds();

            	    for (WagerStatus ws : wagerStati) {

            	    	long id = ws.getWager().getWagerid();
            	    	if (!wagerIds.contains(id)) {

            	    		filtered.add(ws);
            	    	}
            	    }

            	    wagerStati = filtered;
                }
                else {

                	ArrayList<WagerStatus> filtered = new ArrayList<WagerStatus>();
            	    ArrayList<Long> wagerIds = ((BetBudApplication) getApplication()).getWagerIdsForLabel(selection);

            	    for (WagerStatus ws : wagerStati) {

            	    	long id = ws.getWager().getWagerid();
            	    	if (wagerIds.contains(id)) {

            	    		filtered.add(ws);
            	    	}
            	    }

            	    wagerStati = filtered;
                }
            }
        }

        return wagerStati;
    }

    /**
     * Maps a time-frame spinner entry to a number of hours back from now, which both the list
     * fetch and the sweeping delete use as their cutoff.
     */
    private int getHoursBackFromFilter(String item)
    {
    	// The tests below are substring checks run in order, and an entry stops at the first that
    	// matches. Any entry containing "24" takes 24 hours even though it also contains "2", and
    	// an entry matching none of them falls through to 30 days.
    	int hours = 0;

    	if (item.contains("today")) {

    	    Calendar c = Calendar.getInstance();
    		TimeZone zone = c.getTimeZone();
    		// getOffset returns the zone's offset from GMT in milliseconds at the current instant,
    		// including daylight saving when it applies.
    		int hoursOff = zone.getOffset(c.getTime().getTime());

    		// Turns the offset into whole hours with the sign flipped. For example, an offset of
    		// -18,000,000 ms gives -5, then 5, and adding 2 below gives 7.
    		hoursOff = (hoursOff / 1000 / 60 / 60) * -1;

    		// local midnight expressed in GMT hours, shifted two hours later
    		hoursOff = hoursOff + 2;

    		TimeZone gmt = TimeZone.getTimeZone("GMT");
    		Calendar gc = Calendar.getInstance(gmt);
    		// Only hour, year, month and day are set, so gc keeps the current minutes and seconds.
    		// The result is that GMT hour on the local calendar date.
    		gc.set(Calendar.HOUR_OF_DAY, hoursOff);
    		gc.set(Calendar.YEAR, c.get(Calendar.YEAR));
    		gc.set(Calendar.MONTH, c.get(Calendar.MONTH));
    		gc.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));

    		Calendar gc2 = Calendar.getInstance(gmt);

    		// Elapsed milliseconds from that point to now, truncated to whole hours. At local
    		// 15:30 in the example zone, gc is 07:30 GMT and now is 20:30 GMT, giving 13 hours.
    		// Before that point of the day the result is zero or negative.
    		int millis = (int) gc2.getTimeInMillis() - (int) gc.getTimeInMillis();
    		hours = (millis / 1000 / 60 / 60);
    	}
    	else if (item.contains("24")) {

    		hours = 24;
    	}
    	else if (item.contains("48")) {

    		hours = 24 * 2;
    	}
    	else if (item.contains("5")) {

    		hours = 24 * 5;
    	}
    	else if (item.contains("2")) {

    		hours = 24 * 14;
    	}
    	else if (item.contains("3")) {

    		hours = 24 * 90;
    	}
    	else if (item.contains("limit")) {

    		// Twenty years, or 175,200 hours, which covers every stored wager in practice.
    		// TimeFrameSelectedListener disables Clear Old for this entry.
    		hours = 24 * 365 * 20;
    	}
    	else {

    		// Any entry matching none of the tests above gets 720 hours.
    		hours = 24 * 30;
    	}

    	return hours;
    }

	/**
	 * Runs on the handler thread after a fetch. It shows either an error with an empty list or the
	 * new list. It also sets visibility for the bankroll, label, share and filter controls by
	 * mode, restores the saved spinner positions and reattaches their listeners.
	 */
	private void updateUI()
	{
		setProgressBarIndeterminateVisibility(false);

		CheckBox bankroll = (CheckBox) findViewById(R.id.checkBoxBankRoll);

		// Null means the fetch failed or listType was neither mode. The empty adapter clears any
		// old rows, and the early return skips the alarm restart and the control setup below.
		if (stati == null)
		{
    		Toast t = Toast.makeText(this, "Error fetching picks, likely network issues...", Toast.LENGTH_LONG);
            t.show();

    		PickAdapter adapter = new PickAdapter(this, R.layout.pick, new ArrayList<WagerStatus>());
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();

            return;
		}

		((BetBudApplication) getApplication()).startAlarm(false);

		int listType = ((BetBudApplication) getApplication()).listType;

		// setBankrollText fills the total text views and returns whether any listed wager carries
		// a risk. Without one the checkbox is hidden.
		if (setBankrollText(listType)) {

			bankroll.setVisibility(View.VISIBLE);
		}
		else {

			bankroll.setVisibility(View.GONE);
		}

        Spinner labelSpinner = (Spinner) findViewById(R.id.spinnerLabel);
		TextView labelLabel = (TextView) findViewById(R.id.filterLabel);
		Spanned text = Html.fromHtml("<br>Label: ");
        labelLabel.setText(text);

        Button buttonFiller = (Button) findViewById(R.id.labelFiller);

        String tagToMessage = "";
        String tagToPendingMessage = "";

        // Label controls appear only when there is a real choice of label beyond "All".
        if (labels.size() > 2) {

	        labelSpinner.setVisibility(View.VISIBLE);
			labelLabel.setVisibility(View.VISIBLE);
			buttonFiller.setVisibility(View.INVISIBLE);

            String labelSelected = (String) labelSpinner.getSelectedItem();

            if (!labelSelected.equals("All")) {

            	// These tags are only appended to the empty-list toasts below, so the message says
            	// the label may be why nothing shows.
            	tagToMessage = " and/or label";
            	tagToPendingMessage = " for label: " + labelSelected;
            }
        }
        else {

			labelSpinner.setVisibility(View.GONE);
			labelLabel.setVisibility(View.GONE);
			buttonFiller.setVisibility(View.GONE);
        }

		// refresh rebuilds the label adapter, which resets its selection, so the index saved by
		// LabelSelectedListener is put back here.
		int spinnerLabelSelection = ((BetBudApplication) getApplication()).lastSelectedCompletedWagerLabelIndex;

		if (labelSpinner.getSelectedItemPosition() != spinnerLabelSelection) {

			labelSpinner.setSelection(spinnerLabelSelection);
		}

		// Attached after the selection is restored. Each later label choice saves its index and
		// starts a new fetch.
		labelSpinner.setOnItemSelectedListener(new LabelSelectedListener());

		ImageButton postToFacebook = (ImageButton) findViewById(R.id.postTofacebook);
		ImageButton postToEmail = (ImageButton) findViewById(R.id.postToEmail);
		ImageButton postToTwitter = (ImageButton) findViewById(R.id.postToTwitter);

		TextView title = (TextView) findViewById(R.id.picks_title);

		// Pending mode shows the share buttons and hides the time-frame filter and Clear Old,
		// since those only apply to completed wagers.
		if (listType == BetBudApplication.TYPE_PENDING)
		{
			postToFacebook.setVisibility(View.VISIBLE);
			postToEmail.setVisibility(View.VISIBLE);
			postToTwitter.setVisibility(View.VISIBLE);
			title.setText("Your pending wagers:   ");

			TextView spacer = (TextView) findViewById(R.id.picks_spacer);

			// The spacer is only shown when the label row is hidden.
			if (labels.size() > 2) {

				spacer.setVisibility(View.GONE);
			}
			else {

				spacer.setVisibility(View.VISIBLE);
			}

			TextView filter = (TextView) findViewById(R.id.filter);
			filter.setVisibility(View.GONE);

			Spinner spinner = (Spinner) findViewById(R.id.timeFrame);
			spinner.setVisibility(View.GONE);
			Button clearOld = (Button) findViewById(R.id.ButtonClearOld);
			clearOld.setVisibility(View.GONE);

			// The toast is only shown when the label spinner's position equals the saved index.
			if (stati.size() == 0 && labelSpinner.getSelectedItemPosition() == spinnerLabelSelection) {

		        long now = Calendar.getInstance().getTimeInMillis();
		        // Throttles toasts to one per second. A second empty update 400 ms after the last
		        // toast stays silent, while one 1500 ms later shows again.
		        if (now - lastToast > 1000) {

		    		Toast t = Toast.makeText(this, "No Pending Wagers" + tagToPendingMessage, Toast.LENGTH_LONG);
		            t.show();

		            lastToast = now;
		        }
			}

		}
		else if (listType == BetBudApplication.TYPE_COMPLETED)
		{
			// Completed mode hides the share buttons and shows the time-frame filter, its label
			// and Clear Old.
			postToFacebook.setVisibility(View.GONE);
			postToEmail.setVisibility(View.GONE);
			postToTwitter.setVisibility(View.GONE);
			title.setText("Your completed wagers:   ");

			TextView spacer = (TextView) findViewById(R.id.picks_spacer);
			spacer.setVisibility(View.GONE);

			TextView filter = (TextView) findViewById(R.id.filter);
			filter.setVisibility(View.VISIBLE);
			text = Html.fromHtml("<br>Filter: ");
			filter.setText(text);
			Spinner spinner = (Spinner) findViewById(R.id.timeFrame);

			Button clearOld = (Button) findViewById(R.id.ButtonClearOld);
			clearOld.setVisibility(View.VISIBLE);
			int spinnerSelection = ((BetBudApplication) getApplication()).lastSelectedCompletedWagerFilterIndex;

			// As in pending mode, both spinners must sit at their saved positions before the empty
			// message is shown.
			if (stati.size() == 0 && spinner.getSelectedItemPosition() == spinnerSelection && labelSpinner.getSelectedItemPosition() == spinnerLabelSelection) {

		        long now = Calendar.getInstance().getTimeInMillis();
		        if (now - lastToast > 1000) {

		    		Toast t = Toast.makeText(this, "No completed wagers within filter" + tagToMessage, Toast.LENGTH_LONG);
		            t.show();

		            lastToast = now;
		        }
			}

			// Restores the time-frame position saved by TimeFrameSelectedListener before the
			// listener is reattached.
			if (spinner.getSelectedItemPosition() != spinnerSelection)
				spinner.setSelection(spinnerSelection);

			spinner.setOnItemSelectedListener(new TimeFrameSelectedListener());
			spinner.setVisibility(View.VISIBLE);
		}

		// setChecked only notifies BankrollCheckListener when the state actually changes. The
		// direct updateBankrollVisibility call covers the unchanged case and refreshes the labels
		// for the new totals.
		boolean bankrollChecked = ((BetBudApplication) getApplication()).bankrollChecked;
		bankroll.setChecked(bankrollChecked);
		updateBankrollVisibility(bankrollChecked, listType);

		// A fresh adapter is built over the new stati list on every update instead of mutating the
		// old one.
		PickAdapter adapter = new PickAdapter(this, R.layout.pick, stati);
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the labels and starts a background fetch. In pending mode it also sends a broadcast
	 * addressed by explicit component to the app's alarm receiver. Delete dialogs and the refresh
	 * button call it too.
	 */
	protected void refresh()
	{
		// Labels are rebuilt first so that the fetch's label filter and the spinner reflect labels
		// added or removed on other screens.
		labels = setUpLabels();

		fetchPicksAndUpdateUI();

		int listType = ((BetBudApplication) getApplication()).listType;
		if (listType == BetBudApplication.TYPE_PENDING) {

			ComponentName comp = new ComponentName(getPackageName(), BetBudAlarmReceiver.class.getName());
            Intent i = new Intent().setComponent(comp);
            sendBroadcast(i);
		}
	}

	/**
	 * Returns a text/plain send intent pinned to the first installed app whose package matches the
	 * preferred list, or null when none match.
	 */
	private Intent findTwitterClient() {

		final String[] twitterApps = {
			"com.twitter.android",
			"com.twidroid",
			"com.handmark.tweetcaster",
			"com.thedeck.android" };

		Intent tweetIntent = new Intent(Intent.ACTION_SEND);
		tweetIntent.setType("text/plain");
		final PackageManager packageManager = getPackageManager();
		// Only activities that can take a default-category plain-text send are listed.
		List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

		// The outer loop runs over the preference list, so a match on an earlier package wins even
		// if a later one appears first in the query results.
		for (int i = 0; i < twitterApps.length; i++) {

			for (ResolveInfo resolveInfo : list) {

				String p = resolveInfo.activityInfo.packageName;
				// A prefix match also accepts packages that extend a listed name.
				if (p != null && p.startsWith(twitterApps[i])) {

					tweetIntent.setPackage(p);

					return tweetIntent;
				}
			}
		}

		return null;
	}

	/**
	 * Builds shareable text from stati, one line per single wager and a starred block per parlay
	 * or teaser. When trim is set it cuts the text to 419 characters. It toasts and returns null
	 * when there is nothing to post, and every caller checks for that null.
	 */
	private String getMessageForFacebook(boolean trim)
	{
		if (stati != null && stati.size() != 0) {

			String post = "";

			for (WagerStatus ws : stati) {

				if (ws.isParlay()) {

					ParlayWagerStatus pws = (ParlayWagerStatus) ws;
					ArrayList<WagerStatus> parlayStati = pws.getWagerStati();

					String type = "Parlay";
					if (pws.isTeaser()) {

						type = "Teaser";
					}

					// A two-leg parlay renders as "***2 Team Parlay:\n1. ...\n2. ...\n***\n".
					post += "***";
					post += parlayStati.size() + " Team " + type + ":\n";

					for (int w=0; w<parlayStati.size(); w++) {

						// Reassigning the loop variable of an enhanced for loop does not change
						// the iteration over stati.
						ws = parlayStati.get(w);

						post += (w+1) + ". ";
						post += makeBetString(ws);
					}

					post += "***\n";
				}
				else {

					post += makeBetString(ws);
				}
			}

			// Every entry ends in "\n", so post is never empty here. Over 419 characters with trim
			// set, only the first 419 are kept; otherwise the final newline is dropped, so "Jets
			// +3\n" becomes "Jets +3".
			if (post.length() > 419 && trim) {

				post = post.substring(0, 419);
			}
			else {

				post = post.substring(0, post.length() - 1);
			}

			return post;
		}

		Toast t = Toast.makeText(this, "You have no picks to post...", Toast.LENGTH_SHORT);
		t.show();

		return null;
	}

	/**
	 * Formats one wager as a line ending in "\n". Bet types "+" and "-" show team and wager only,
	 * while other types name both teams, for example "A @ B: " followed by the wager.
	 */
	private String makeBetString(WagerStatus ws)
	{
		String betString = "";

		String type = ws.getWager().getBettype();

		if (type.equals("+") || type.equals("-")) {

			betString += ws.getWager().getTeam() + " " + ws.getWager().getWagerString(false) + "\n";
		}
		else {

			String at = " @ ";
			// A home team is shown as "vs." and an away team as "@".
			if (ws.getWager().isHome()) {

				at = " vs. ";
			}

			String game = ws.getWager().getTeam() + at + ws.getWager().getOpponent() + ": ";

			betString += game + ws.getWager().getWagerString(false) + "\n";
		}

		return betString;
	}

	/**
	 * Shows a chooser listing each leg of the parlay plus a final "Edit this Parlay/Teaser" item.
	 * If any final leg has an unknown outcome, it instead asks whether to delete the whole parlay.
	 */
	private void buildParlayDialog(ParlayWagerStatus pws)
	{
		// One slot per leg plus one for the edit item, so a three-leg parlay gets four items.
		CharSequence[] items = new CharSequence[pws.getWagerStati().size() + 1];
		boolean haveAnUnknown = false;
		Hashtable<Integer, WagerStatus> itemLookup = new Hashtable<Integer, WagerStatus>();

		for (int i=0; i<pws.getWagerStati().size(); i++) {

			WagerStatus ws = pws.getWagerStati().get(i);
			// An outlook of -1 on a leg whose status is final marks an outcome that was never
			// resolved. One such leg is enough to switch to the delete prompt.
			if (ws.getWagerOutlook() == -1) {

				if (ws.getStatus() == WagerStatus.STATUS_FINAL) {

				    haveAnUnknown = true;
				}
			}

			// Keys 0..n-1 map to the legs. The edit item's index has no key, and
			// ParlayDialogTeamClickListener relies on that to recognise it.
			itemLookup.put(i, ws);

			Wager w = ws.getWager();

			String span = "";
			if (w.getKey() != null) {

                String spanVal = w.getKey().getDescriptionFromStartEnd(true);
                // The period description is appended only when it differs from "Full Game", for
                // example ", 1st Half".
                if (!spanVal.equals("Full Game") ) {

                    span = ", " + spanVal;
                }
            }

			String itemStr;
			// Totals and draws name both teams, because the bet type alone would not identify the
			// game. Side bets show team and sport.
			if (w.getBettype().equals("Over") || w.getBettype().equals("Under") || w.getBettype().equals("Draw")) {

				itemStr = w.getBettype()+ span + " (" + w.getTeam() + " @ " + w.getOpponent() + ")";
			}
			else {

				itemStr = w.getTeam() + span + " (" + w.getSport().toSexyString() + ")";
			}

			items[i] = itemStr;
		}

		String type = "Parlay";
		if (pws.isTeaser()) {

			type = "Teaser";
		}

		items[items.length - 1] = "Edit this " + type;

		if (!haveAnUnknown) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("View which team?:");
			builder.setItems(items, new ParlayDialogTeamClickListener(pws, itemLookup));

			AlertDialog alert = builder.create();
			alert.setIcon(R.drawable.bet_bud_icon_32x32);

			alert.show();
		}
		else {

    		AlertDialog alert = new AlertDialog.Builder(this).create();
    		alert.setTitle(type + " has \"UNKNOWN OUTCOME\"(s)");
    		alert.setIcon(R.drawable.bet_bud_icon_32x32);
    		alert.setMessage("This happens when BetBud was unable to retrieve the final score of the game; " +
    						 "typically because your phone was off or had no web connectivity for a significant time after (and during) game completion.  " +
    						 "This can also happen when an MLB game is cancelled or suspended.  Would you like to " +
    						 "permanently delete this " + pws.getWagerStati().size() + " Team " + type + "?");
    		// Yes deletes every leg and the parlay record, and No just closes the dialog.
    		alert.setButton("Yes", new ParlayYesDeleteOnClickListener(pws));
    		alert.setButton2("No", new	DialogInterface.OnClickListener() {

                        			public void onClick(DialogInterface dialog, int which) {

                        				return;
                        			}
                        		});

    		alert.show();
		}
	}

	/**
	 * Groups the risks of the listed wagers by their outlook code. Wagers without a risk are
	 * skipped, so an empty table means nothing has a stake recorded.
	 */
	private Hashtable<Integer, ArrayList<Risk>> getOutlookRiskLookup()
	{
		Hashtable<Integer, ArrayList<Risk>> lookup = new Hashtable<Integer, ArrayList<Risk>>();

		for (WagerStatus ws : stati) {

			if (ws.getWager().getRisked() != null) {

				int outlook = ws.getWagerOutlook();

				if (lookup.containsKey(outlook)) {

					lookup.get(outlook).add(ws.getWager().getRisked());
				}
				else {

					ArrayList<Risk> risks = new ArrayList<Risk>();
					risks.add(ws.getWager().getRisked());
					lookup.put(outlook, risks);
				}
			}
		}

		return lookup;
	}

	/**
	 * Sums stakes and profits per outlook into colour buckets, split between cash and the other
	 * risk type shown as units. It writes the display strings for the current mode and returns
	 * whether any risk existed. Blue and orange only appear in pending mode, and completed mode
	 * adds a net total line.
	 */
	private boolean setBankrollText(int type)
	{
		boolean haveSome = false;

		float greenCashTotal = 0.0f;
		float greenUnitTotal = 0.0f;
		float blueCashTotal = 0.0f;
		float blueUnitTotal = 0.0f;
		float grayCashTotal = 0.0f;
		float grayUnitTotal = 0.0f;
		float orangeCashTotal = 0.0f;
		float orangeUnitTotal = 0.0f;
		float redCashTotal = 0.0f;
		float redUnitTotal = 0.0f;
		float pendingCashTotal = 0.0f;
		float pendingUnitTotal = 0.0f;

		Hashtable<Integer, ArrayList<Risk>> lookup = getOutlookRiskLookup();
		Enumeration<Integer> outlooks = lookup.keys();

		while (outlooks.hasMoreElements()) {

			// Any key in the lookup means at least one risk, even if every amount is zero or has
			// an outlook that none of the cases cover.
			haveSome = true;

			int outlook = outlooks.nextElement();
			ArrayList<Risk> risks = lookup.get(outlook);

			for (Risk r : risks) {

				// Cash risks feed the "$" totals, and every other risk type feeds the unit totals.
				if (r.getType() == Risk.TYPE_CASH) {

					switch (outlook) {

						// Winning outcomes add the profit from getWinAmountLessRisk, while push
						// and loss outcomes below add the stake from getAmount.
						case WagerStatus.WAGER_WON:
							greenCashTotal += r.getWinAmountLessRisk();
							break;
						case WagerStatus.WAGER_WINNING_BIG:
							greenCashTotal += r.getWinAmountLessRisk();
							break;
						case WagerStatus.WAGER_WINNING:
							blueCashTotal += r.getWinAmountLessRisk();
							break;
						case WagerStatus.WAGER_PUSHING:
							grayCashTotal += r.getAmount();
							break;
						case WagerStatus.WAGER_PUSHED:
							grayCashTotal += r.getAmount();
							break;
						case WagerStatus.WAGER_LOSING:
							orangeCashTotal += r.getAmount();
							break;
						case WagerStatus.WAGER_LOSING_BIG:
							redCashTotal += r.getAmount();
							break;
						case WagerStatus.WAGER_LOST:
							redCashTotal += r.getAmount();
							break;
						// An outlook of -1 means no result yet, and its stake goes to the pending
						// total.
						case -1:
							pendingCashTotal += r.getAmount();
							break;
					}
				}
				else {

					switch (outlook) {

						case WagerStatus.WAGER_WON:
							greenUnitTotal += r.getWinAmountLessRisk();
							break;
						case WagerStatus.WAGER_WINNING_BIG:
							greenUnitTotal += r.getWinAmountLessRisk();
							break;
						case WagerStatus.WAGER_WINNING:
							blueUnitTotal += r.getWinAmountLessRisk();
							break;
						case WagerStatus.WAGER_PUSHING:
							grayUnitTotal += r.getAmount();
							break;
						case WagerStatus.WAGER_PUSHED:
							grayUnitTotal += r.getAmount();
							break;
						case WagerStatus.WAGER_LOSING:
							orangeUnitTotal += r.getAmount();
							break;
						case WagerStatus.WAGER_LOSING_BIG:
							redUnitTotal += r.getAmount();
							break;
						case WagerStatus.WAGER_LOST:
							redUnitTotal += r.getAmount();
							break;
						case -1:
							pendingUnitTotal += r.getAmount();
							break;
					}
				}
			}
		}

		String pendingCashTotalStr = getFloatAsMoney(pendingCashTotal);
		String greenCashTotalStr = getFloatAsMoney(greenCashTotal);
		String blueCashTotalStr = getFloatAsMoney(blueCashTotal);
		String grayCashTotalStr = getFloatAsMoney(grayCashTotal);
		String orangeCashTotalStr = getFloatAsMoney(orangeCashTotal);
		String redCashTotalStr = getFloatAsMoney(redCashTotal);

		String pendingUnitTotalStr = getFloatAsMoney(pendingUnitTotal);
		String greenUnitTotalStr = getFloatAsMoney(greenUnitTotal);
		String blueUnitTotalStr = getFloatAsMoney(blueUnitTotal);
		String grayUnitTotalStr = getFloatAsMoney(grayUnitTotal);
		String orangeUnitTotalStr = getFloatAsMoney(orangeUnitTotal);
		String redUnitTotalStr = getFloatAsMoney(redUnitTotal);

		// The texts are cleared first, so buckets that are zero this time leave their lines empty
		// and updateBankrollVisibility hides them.
		TextView green = (TextView) findViewById(R.id.greenMoney);
		green.setText("");
		TextView blue = (TextView) findViewById(R.id.blueMoney);
		blue.setText("");
		TextView gray = (TextView) findViewById(R.id.grayMoney);
		gray.setText("");
		TextView orange = (TextView) findViewById(R.id.orangeMoney);
		orange.setText("");
		TextView red = (TextView) findViewById(R.id.redMoney);
		red.setText("");
		TextView total = (TextView) findViewById(R.id.totalMoney);
		total.setText("");

		if (haveSome) {

			if (type == BetBudApplication.TYPE_PENDING) {

				// Only positive buckets get a line, with the sign written in the text, for example
				// "Orange Cash: -$20.00".
				if (greenCashTotal > 0) {

					green.setText("\t\tGreen Cash: +$" + greenCashTotalStr);
				}

				if (blueCashTotal > 0) {

					blue.setText("\t\tBlue Cash: +$" + blueCashTotalStr);
				}

				if (grayCashTotal > 0) {

					gray.setText("\t\tGray Cash: $" + grayCashTotalStr);
				}

				if (orangeCashTotal > 0) {

					orange.setText("\t\tOrange Cash: -$" + orangeCashTotalStr);
				}

				if (redCashTotal > 0) {

					red.setText("\t\tRed Cash: -$" + redCashTotalStr);
				}

				if (pendingCashTotal > 0) {

					total.setText("\t\tPending Cash: $" + pendingCashTotalStr);
				}

				// Units join an existing cash line after a comma. Otherwise they start the line on
				// their own, as in "+5.00 Units".
				if (greenUnitTotal > 0 && green.getText().length() > 0) {

					green.setText(green.getText() + ", +" + greenUnitTotalStr + " Units");
				}
				else if (greenUnitTotal > 0) {

					green.setText("\t\tGreen Cash: +" + greenUnitTotalStr + " Units");
				}

				if (blueUnitTotal > 0 && blue.getText().length() > 0) {

					blue.setText(blue.getText() + ", +" + blueUnitTotalStr + " Units");
				}
				else if (blueUnitTotal > 0) {

					blue.setText("\t\tBlue Cash: +" + blueUnitTotalStr + " Units");
				}

				if (grayUnitTotal > 0 && gray.getText().length() > 0) {

					gray.setText(gray.getText() + ", " + grayUnitTotalStr + " Units");
				}
				else if (grayUnitTotal > 0) {

					gray.setText("\t\tGray Cash: " + grayUnitTotalStr + " Units");
				}

				if (orangeUnitTotal > 0 && orange.getText().length() > 0) {

					orange.setText(orange.getText() + ", -" + orangeUnitTotalStr + " Units");
				}
				else if (orangeUnitTotal > 0) {

					orange.setText("\t\tOrange Cash: -" + orangeUnitTotalStr + " Units");
				}

				if (redUnitTotal > 0 && red.getText().length() > 0) {

					red.setText(red.getText() + ", -" + redUnitTotalStr + " Units");
				}
				else if (redUnitTotal > 0) {

					red.setText("\t\tRed Cash: -" + redUnitTotalStr + " Units");
				}

				if (pendingUnitTotal > 0 && total.getText().length() > 0) {

					total.setText(total.getText() + ", " + pendingUnitTotalStr + " Units");
				}
				else if (pendingUnitTotal > 0) {

					total.setText("\t\tPending Cash: " + pendingUnitTotalStr + " Units");
				}
			}
			else {

				// Completed mode shows won, pushed and lost only. Blue and orange are summed above
				// but not shown here.
				if (greenCashTotal > 0) {

					green.setText("\t\tWon: +$" + greenCashTotalStr);
				}

				if (grayCashTotal > 0) {

					gray.setText("\t\tPushed: $" + grayCashTotalStr);
				}

				if (redCashTotal > 0) {

					red.setText("\t\tLost: -$" + redCashTotalStr);
				}

				if (greenCashTotal > 0 || redCashTotal > 0) {

					// The net total is won minus lost, with pushes left out. Won 50 and lost 80
					// gives -30, which is negated so the text reads "Total: -$30.00".
					float balance = greenCashTotal - redCashTotal;
					String blanceStr = getFloatAsMoney(balance);

					if (balance >= 0) {

						total.setText("\t\tTotal: +$" + blanceStr);
					}
					else {

						balance = balance * -1;
						blanceStr = getFloatAsMoney(balance);

						total.setText("\t\tTotal: -$" + blanceStr);
					}
				}

				if (greenUnitTotal > 0 && green.getText().length() > 0) {

					green.setText(green.getText() + ", +" + greenUnitTotalStr + " Units");
				}
				else if (greenUnitTotal > 0) {

					green.setText("\t\tWon: " + greenUnitTotalStr + " Units");
				}

				if (grayUnitTotal > 0 && gray.getText().length() > 0) {

					gray.setText(gray.getText() + ", " + grayUnitTotalStr + " Units");
				}
				else if (grayUnitTotal > 0) {

					gray.setText("\t\tPushed: " + grayUnitTotalStr + " Units");
				}

				if (redUnitTotal > 0 && red.getText().length() > 0) {

					red.setText(red.getText() + ", -" + redUnitTotalStr + " Units");
				}
				else if (redUnitTotal > 0) {

					red.setText("\t\tLost: -" + redUnitTotalStr + " Units");
				}

				// The same net calculation for units, added after any cash total on the same line.
				if (greenUnitTotal > 0 || redUnitTotal > 0) {

					float unitBalance = greenUnitTotal - redUnitTotal;
					String unitBalanceStr = getFloatAsMoney(unitBalance);

					if (unitBalance >= 0) {

						if (total.getText().length() > 0) {

							total.setText(total.getText() + ", +" + unitBalanceStr + " Units");
						}
						else {

							total.setText("\t\tTotal: +" + unitBalanceStr + " Units");
						}
					}
					else {

						unitBalance = unitBalance * -1;
						unitBalanceStr = getFloatAsMoney(unitBalance);

						if (total.getText().length() > 0) {

							total.setText(total.getText() + ", -" + unitBalanceStr + " Units");
						}
						else {

							total.setText("\t\tTotal: -" + unitBalanceStr + " Units");
						}
					}
				}
			}
		}

		return haveSome;
	}

	/**
	 * Rounds half up to two decimals via BigDecimal, for example 12.5f gives "12.50" and 0.1f
	 * gives "0.10". Negative values keep their sign, which is why callers negate before adding
	 * their own "-".
	 */
	private String getFloatAsMoney(float value)
	{
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd.toString();
	}

	/**
	 * Shows or hides the bankroll lines and sets the checkbox caption for the mode. It stores the
	 * choice on the application so updateUI can restore it.
	 */
	private void updateBankrollVisibility(boolean isChecked, int type)
	{
		CheckBox bankroll = (CheckBox) findViewById(R.id.checkBoxBankRoll);

		TextView green = (TextView) findViewById(R.id.greenMoney);
		// Only green, gray and red get a colour in code, so blue and orange keep whatever colour
		// the layout gives them.
		green.setTextColor(Color.GREEN);
		TextView blue = (TextView) findViewById(R.id.blueMoney);
		TextView gray = (TextView) findViewById(R.id.grayMoney);
		gray.setTextColor(Color.LTGRAY);
		TextView orange = (TextView) findViewById(R.id.orangeMoney);
		TextView red = (TextView) findViewById(R.id.redMoney);
		red.setTextColor(Color.RED);
		TextView spacer = (TextView) findViewById(R.id.spacerMoney);
		TextView total = (TextView) findViewById(R.id.totalMoney);
		Spinner spinner = (Spinner) findViewById(R.id.timeFrame);
		// The caption in completed mode names the selected time frame, because the totals cover
		// only that window.
		String item = spinner.getSelectedItem().toString();

		// The lines show only while the checkbox is both checked and visible. A hidden checkbox
		// takes the else branch, which also stores false as the saved choice.
		if (isChecked && bankroll.getVisibility() == View.VISIBLE) {

			if (type == BetBudApplication.TYPE_COMPLETED) {

				bankroll.setText("Uncheck to hide total bankroll (" + item + ")");
			}
			else {

				bankroll.setText("Uncheck to hide pending bankroll");
			}

			// Lines left empty by setBankrollText stay hidden even when the bankroll is shown.
			if (green.getText().length() > 0) {

				green.setVisibility(View.VISIBLE);
			}
			else {

				green.setVisibility(View.GONE);
			}

			if (blue.getText().length() > 0) {

				blue.setVisibility(View.VISIBLE);
			}
			else {

				blue.setVisibility(View.GONE);
			}

			if (gray.getText().length() > 0) {

				gray.setVisibility(View.VISIBLE);
			}
			else {

				gray.setVisibility(View.GONE);
			}

			if (orange.getText().length() > 0) {

				orange.setVisibility(View.VISIBLE);
			}
			else {

				orange.setVisibility(View.GONE);
			}

			if (red.getText().length() > 0) {

				red.setVisibility(View.VISIBLE);
			}
			else {

				red.setVisibility(View.GONE);
			}

			if (total.getText().length() > 0) {

				total.setVisibility(View.VISIBLE);
			}
			else {

				total.setVisibility(View.GONE);
			}

			spacer.setVisibility(View.VISIBLE);

			((BetBudApplication) getApplication()).bankrollChecked = true;
		}
		else {

			if (type == BetBudApplication.TYPE_COMPLETED) {

				bankroll.setText("Check to view total bankroll (" + item + ")");
			}
			else {

				bankroll.setText("Check to view pending bankroll");
			}

			green.setVisibility(View.GONE);
			blue.setVisibility(View.GONE);
			gray.setVisibility(View.GONE);
			orange.setVisibility(View.GONE);
			red.setVisibility(View.GONE);
			total.setVisibility(View.GONE);
			spacer.setVisibility(View.GONE);

			((BetBudApplication) getApplication()).bankrollChecked = false;
		}
	}

	/**
	 * Deletes completed wagers older than the current time-frame filter, optionally limited to the
	 * selected label and to the sports in sportsToDeleteForClearButton. It then removes their
	 * parlay, risk, game and event-key rows and toasts the outcome. It runs on the UI thread from
	 * a dialog button.
	 */
	private void doSweepingDelete(boolean useSports)
	{
        setProgressBarIndeterminateVisibility(true);

        Spinner spinner = (Spinner) findViewById(R.id.timeFrame);
		String item = spinner.getSelectedItem().toString();

		// Uses the same hour conversion as the list, so the cutoff matches the filter on screen.
		int hours = getHoursBackFromFilter(item);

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

		try {

			// Every leg of a parlay that still has a pending wager goes on the ignore list, so a
			// partly settled parlay is not broken up.
			ArrayList<Wager> pendings = db.getPendingWagers();
			ArrayList<Long> ignoreList = new ArrayList<Long>();

			for (Wager wager : pendings) {

				ignoreList.addAll(parlayDB.getWagerIdsForParlayUsingWagerId(wager.getWagerid()));
			}

			ArrayList<Long> andThisLabel = new ArrayList<Long>();
	        if (labels.size() > 2) {

	            Spinner labelSpinner = (Spinner) findViewById(R.id.spinnerLabel);
	            String labelSelected = (String) labelSpinner.getSelectedItem();

	            if (labelSelected.equals("Default")) {

	        	    ArrayList<Long> ignoreMeToo = ((BetBudApplication) getApplication()).getAllLabeledWagerIds();
	        	    // Removing before adding keeps the ignore list free of duplicate ids while
	        	    // adding every labelled wager to it.
	        	    ignoreList.removeAll(ignoreMeToo);
	        	    ignoreList.addAll(ignoreMeToo);
	            }
	            else if (!labelSelected.equals("All")) {

	            	// A specific label restricts deletion to that label's ids, minus any that are
	            	// ignored.
	            	andThisLabel = ((BetBudApplication) getApplication()).getWagerIdsForLabel(labelSelected);
	            	andThisLabel.removeAll(ignoreList);
	            	if (andThisLabel.size() == 0) {

	            		// placeholder id so the label restriction still applies
	            		andThisLabel.add(99999999L);
	            	}
	            }
	        }

			ArrayList<WagerStatus> list = new ArrayList<WagerStatus>();
	        ArrayList<Long> crossSportParlayList = new ArrayList<Long>();
	        ArrayList<Long> wagersDeleted;

	        if (useSports) {

	        	// The sport-limited delete returns the ids it removed, which drive the cross-sport
	        	// pass and the cascade below.
	        	wagersDeleted = db.deleteCompletedWagersOlderThanAndOnlySport(hours, ignoreList, sportsToDeleteForClearButton, andThisLabel);

	        	// Collects every leg of the parlays that contain a deleted wager, so parlays
	        	// mixing a chosen sport with others are removed whole.
	        	for (Long l : wagersDeleted) {

		        	crossSportParlayList.addAll(parlayDB.getWagerIdsForParlayUsingWagerId(l.longValue()));
		        }

	        	for (Long cross : crossSportParlayList) {

	        		// Legs already deleted or on the ignore list are skipped. Each extra deletion
	        		// is added to wagersDeleted so the cascade also covers it.
	        		if (!wagersDeleted.contains(cross) && !ignoreList.contains(cross)) {

	        			db.deleteWager(cross.longValue());
	        			wagersDeleted.add(cross);
	        		}
	        	}
	        }
	        else {

	        	wagersDeleted = db.deleteCompletedWagersOlderThan(hours, ignoreList, andThisLabel);
	        }

	        // The related tables are only cleaned when something was deleted, and each one
	        // receives the full list of removed ids.
	        if (wagersDeleted.size() > 0) {

				parlayDB.deleteWagersInParlay(wagersDeleted);
				dbRisk.deleteRisks(wagersDeleted);
				bbGameDb.deleteGames(wagersDeleted);
				wagerToEventDb.deleteKeys(wagersDeleted);

	    		Toast.makeText(this, "Successfully deleted completed wagers older than filter.", Toast.LENGTH_LONG).show();
	    	}
	        else {

	    		Toast.makeText(this, "There were no completed wagers older than the filter to delete.", Toast.LENGTH_LONG).show();
	    	}
		}
		catch (Exception e) {}

		// The catch above takes any Exception, so these closes run whether or not the delete
		// finished.
		parlayDB.close();
		dbRisk.close();
		db.close();
		bbGameDb.close();
		wagerToEventDb.close();

		setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Asks for confirmation before a sweeping delete, naming the filter and any selected label.
	 * Delete runs doSweepingDelete(false), Keep does nothing, and Sport filter opens the per-sport
	 * dialog.
	 */
	private void buildClearOldDialog(String filter)
	{
		String label = "";
		if (labels.size() > 2) {

            Spinner labelSpinner = (Spinner) findViewById(R.id.spinnerLabel);
            String labelSelected = (String) labelSpinner.getSelectedItem();

            if (!labelSelected.equals("All")) {

            	label = " and labeled \"" + labelSelected + "\"";
            }
        }

		Spanned messageText = Html.fromHtml("Would you like to delete all completed picks <b><u>OLDER</b></u> than the current filter:<br>-" +
		        							filter + label + "<br><br>Yup, this will delete them all, every single one which completed prior to the "
		        							+ filter + label + ".  They will also be eliminated from your stats.<br>Click \"Delete 'em\" to do so, " +
		        							"or click \"Keep 'em\" if you don't want to delete them.<br>If you only want to delete a particular sport, click the \"Sport filter\" button to set that up.");
		// The "today" entry gets a variant message without "the" before the filter name.
		if (filter.contains("today")) {

			messageText = Html.fromHtml("Would you like to delete all completed picks <b><u>OLDER</b></u> than the current filter:<br>-" + filter + label + "<br><br>Yup, " +
				      		  			"this will delete them all, every single one which completed prior to " + filter + label + ".  They will also " +
				      		  			"be eliminated from your stats.<br>Click \"Delete 'em\" to do so, or click \"Keep 'em\" if you don't want to delete them.<br>If you only " +
				      		  			"want to delete a particular sport, click the \"Sport filter\" button to set that up.");
		}

		SpannableStringBuilder ssb = new SpannableStringBuilder(messageText);

		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("Sweeping Delete");
		alert.setIcon(R.drawable.bet_bud_icon_32x32);
		alert.setMessage(ssb);

		alert.setButton("Delete 'em", new	DialogInterface.OnClickListener() {

            			public void onClick(DialogInterface dialog, int which) {

            				doSweepingDelete(false);

            				return;
            			}
            		});

		alert.setButton3("Keep 'em", new	DialogInterface.OnClickListener() {

            			public void onClick(DialogInterface dialog, int which) {

            				return;
            			}
            		});

		alert.setButton2("Sport filter", new	DialogInterface.OnClickListener() {

            			public void onClick(DialogInterface dialog, int which) {

            				buildSweepingDeleteBySportDialog();

            				return;
            			}
            		});

		alert.show();
	}

	/**
	 * Opens a dialog of sport checkboxes whose listeners fill sportsToDeleteForClearButton. Delete
	 * runs doSweepingDelete(true) with the sports ticked at that moment.
	 */
	public void buildSweepingDeleteBySportDialog()
	{
		// Cleared on every opening, because the checkboxes are freshly inflated and all start
		// unticked.
		sportsToDeleteForClearButton.clear();
		Spinner spinner = (Spinner) findViewById(R.id.timeFrame);
		String filter = spinner.getSelectedItem().toString();

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.delete_by_sport_dialog, (ViewGroup) findViewById(R.id.delete_layout_root));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);

		AlertDialog d = builder.create();
		d.setTitle("Delete by sport:");
		d.setIcon(R.drawable.bet_bud_icon_32x32);

		String label = "";
		if (labels.size() > 2) {

            Spinner labelSpinner = (Spinner) findViewById(R.id.spinnerLabel);
            String labelSelected = (String) labelSpinner.getSelectedItem();

            if (!labelSelected.equals("All")) {

            	label = " and labeled \"" + labelSelected + "\"";
            }
        }

		TextView message = (TextView) layout.findViewById(R.id.delete_by_sport_message);
		Spanned messageText = Html.fromHtml("Delete completed picks OLDER than: " + filter + label + " and ONLY these sports (this will also include cross-sport parlays containg these sports), if you don't select any, nothing will be deleted:");
		SpannableStringBuilder ssb = new SpannableStringBuilder(messageText);
		message.setText(ssb);

		// Each checkbox has its own listener that adds its sport when ticked and removes it when
		// unticked.
		CheckBox nfl = (CheckBox) layout.findViewById(R.id.box_sport_nfl);
		nfl.setOnCheckedChangeListener(new nflDeleteSportClickedListener());

		CheckBox ncf = (CheckBox) layout.findViewById(R.id.box_sport_ncf);
		ncf.setOnCheckedChangeListener(new ncfDeleteSportClickedListener());

		CheckBox ncb = (CheckBox) layout.findViewById(R.id.box_sport_ncb);
		ncb.setOnCheckedChangeListener(new ncbDeleteSportClickedListener());

		CheckBox nba = (CheckBox) layout.findViewById(R.id.box_sport_nba);
		nba.setOnCheckedChangeListener(new nbaDeleteSportClickedListener());

		CheckBox nhl = (CheckBox) layout.findViewById(R.id.box_sport_nhl);
		nhl.setOnCheckedChangeListener(new nhlDeleteSportClickedListener());

		CheckBox mlb = (CheckBox) layout.findViewById(R.id.box_sport_mlb);
		mlb.setOnCheckedChangeListener(new mlbDeleteSportClickedListener());

		CheckBox soccer = (CheckBox) layout.findViewById(R.id.box_sport_soccer);
		soccer.setOnCheckedChangeListener(new soccerDeleteSportClickedListener());

		CheckBox wnba = (CheckBox) layout.findViewById(R.id.box_sport_wnba);
		wnba.setOnCheckedChangeListener(new wnbaDeleteSportClickedListener());

		CheckBox cfl = (CheckBox) layout.findViewById(R.id.box_sport_cfl);
		cfl.setOnCheckedChangeListener(new cflDeleteSportClickedListener());

		CheckBox afl = (CheckBox) layout.findViewById(R.id.box_sport_afl);
        afl.setOnCheckedChangeListener(new aflDeleteSportClickedListener());

		d.setButton("Delete 'em", new	DialogInterface.OnClickListener() {

            			public void onClick(DialogInterface dialog, int which) {

            				doSweepingDelete(true);

            				return;
            			}
            		});

		d.setButton2("Cancel", new	DialogInterface.OnClickListener() {

            			public void onClick(DialogInterface dialog, int which) {

            				return;
            			}
            		});

		d.show();
	}

	private void addToDeleteSportList(Sport s)
	{
		// A tick adds one entry, and the matching untick in removeFromDeleteSportList removes one
		// entry.
		sportsToDeleteForClearButton.add(s);
	}

	private void removeFromDeleteSportList(Sport s)
	{
		sportsToDeleteForClearButton.remove(s);
	}

	/**
	 * Builds the label spinner from the application's label list with "All" inserted first. It
	 * returns that list so the size checks and filters elsewhere match the spinner's positions.
	 */
	private ArrayList<String> setUpLabels()
	{
		Spinner labelSpinner = (Spinner) findViewById(R.id.spinnerLabel);

		List<CharSequence> list = new ArrayList<CharSequence>();
		ArrayAdapter<CharSequence> labelAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, list);

		ArrayList<String> labelList = ((BetBudApplication) getApplication()).getLabelList();
		// "All" takes position 0, so a saved index of 0 always means no label filter.
		labelList.add(0, "All");

		for (String l : labelList) {

			labelAdapter.add(l);
		}

		labelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		labelSpinner.setAdapter(labelAdapter);

		return labelList;
	}

	/**
	 * Saves the chosen time-frame index on the application and reloads. Clear Old is disabled for
	 * the entry containing "limit", since that window already covers everything.
	 */
	public class TimeFrameSelectedListener implements AdapterView.OnItemSelectedListener
    {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
			Spinner spinner = (Spinner) findViewById(R.id.timeFrame);
			Button clearOld = (Button) findViewById(R.id.ButtonClearOld);

			if (spinner.getSelectedItem().toString().contains("limit")) {

				clearOld.setEnabled(false);
			}
			else {

				clearOld.setEnabled(true);
			}

        	((BetBudApplication)getApplication()).lastSelectedCompletedWagerFilterIndex = position;
        	fetchPicksAndUpdateUI();
        }

        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    }

    /**
     * Saves the chosen label index on the application so updateUI can restore it after refresh
     * rebuilds the adapter, then reloads.
     */
    public class LabelSelectedListener implements AdapterView.OnItemSelectedListener
    {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
        	((BetBudApplication)getApplication()).lastSelectedCompletedWagerLabelIndex = position;
        	fetchPicksAndUpdateUI();
        }

        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    }

	/**
	 * Opens the sweeping-delete confirmation for the time frame currently selected.
	 */
	public class OnClearOldClickListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
        	Spinner spinner = (Spinner) findViewById(R.id.timeFrame);
    		String filter = spinner.getSelectedItem().toString();

			buildClearOldDialog(filter);

            return;
        }
    }

	/**
	 * Runs the same reload as onStart.
	 */
	public class OnScreenRefreshClickListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            refresh();
        }
    }

	/**
	 * Shares pending picks through postStatusUsingDialog, passing the authorisation text, a
	 * preview, a default heading and the message trimmed to 419 characters.
	 */
	public class PostToFacebookClickListener implements View.OnClickListener
    {
		public void onClick(View v)
		{
			String message = getMessageForFacebook(true);
			if (message != null) {

				Spanned authMessage = Html.fromHtml("Share your plays with your friends and followers!<br>You can have " +
				                                    "BetBud post your pending picks to your Facebook status wall.<br>To do so, you need to authrorize " +
				                                    "BetBud access to post to your Facebook page, click continue to do so, and then we can " +
				                                    "talk about what to post.  Rest assured BetBud will only use this access for posting the " +
				                                    "picks, that's it.");

				// Newlines become <br> before fromHtml, so the preview keeps its line breaks once
				// turned back into plain text.
				postStatusUsingDialog(authMessage.toString(),
						  	  	      Html.fromHtml("This is what will be posted to your wall, preceded by any comments you enter below:<br><br>" + message.replace("\n", "<br>")).toString(),
						  	  	      "These are the plays I'm tracking on BetBud today:",
						  	  	      message);
		    }
		}
    }

	/**
	 * Sends the untrimmed picks text through any app that accepts a plain-text send.
	 */
	public class PostToEmailClickListener implements View.OnClickListener
    {
		public void onClick(View v)
		{
			String message = getMessageForFacebook(false);
			if (message != null) {

				try {

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, "I'm tracking these picks on BetBud for Android:\n" + message);
					// startActivity throws when no activity can handle the intent, and the catch
					// below turns that into a toast.
					startActivity(intent);
				}
				catch (Exception e) {

					Toast t = Toast.makeText(getApplication().getApplicationContext(), "No app installed to handle emailing of picks...", Toast.LENGTH_LONG);
		            t.show();
				}
		    }
		}
	}

	/**
	 * Shortens the picks text through BetBudHttpRequestor, then tweets the short URL with an
	 * installed client. Without a client it falls back to a browser view of the service's status
	 * page, and toasts when neither path works.
	 */
	public class PostToTwitterClickListener implements View.OnClickListener
    {
		public void onClick(View v)
		{
			String message = getMessageForFacebook(false);
			if (message != null) {

				String url = "";

				try {

					// Newlines are swapped for carriage returns before the text is sent for
					// shortening.
					url = BetBudHttpRequestor.getShortTextURL("I'm tracking these picks on BetBud for Android:\r\r" + message.replace("\n", "\r"));

					Intent i = findTwitterClient();
					if (i == null) {

						// Throwing here sends a missing client into the same fallback as a failed
						// shortening call.
						throw new Exception();
					}

					i.putExtra(Intent.EXTRA_TEXT, "@BetBud #BetBud My picks: " + url);
					startActivity(i);
				}
				catch (Exception e) {

					try {

						// The browser fallback is only tried when a short URL was obtained.
						if (url.length() == 0)
							throw new Exception();

						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse("http://twitter.com/?status=" + Uri.encode("@BetBud #BetBud My picks: " + url)));
						startActivity(i);
					}
					catch (Exception e1) {

						Toast t = Toast.makeText(getApplication().getApplicationContext(), "No app installed to handle tweeting of picks...", Toast.LENGTH_LONG);
						t.show();
					}
				}
		    }
		}
    }

	/**
	 * Picks the action for a tapped row. A parlay with every leg in the future opens the parlay
	 * editor, and other parlays get the leg chooser. A single future wager opens the entry form,
	 * an unresolved final wager offers deletion, and anything else opens the detail screen.
	 */
	public class wagerClickedListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{

			PickAdapter pickAdapter = (PickAdapter) parent.getAdapter();
			WagerStatus ws = pickAdapter.getItem(position);

			if (ws.isParlay())
			{
				ParlayWagerStatus pws = (ParlayWagerStatus) ws;

				// Counts future legs. The parlay can be edited only when all of them are still to
				// be played.
				int futureCount = 0;
				for (int i=0; i<pws.getWagerStati().size(); i++) {

					WagerStatus status = pws.getWagerStati().get(i);

					if (status.getStatus() == WagerStatus.STATUS_FUTURE) {

						futureCount++;
					}
				}

				if (futureCount == pws.getWagerStati().size()) {

					Intent myIntent = new Intent();
					myIntent.setClassName("com.norvilix.android", "com.norvilix.android.ParlayWagerEntryForm");
					((BetBudApplication)getApplication()).wagersForParlayEntryForm.clear();
					((BetBudApplication)getApplication()).parlayWagerToEdit = pws;
    				startActivity(myIntent);
				}
				else {

					buildParlayDialog(pws);
				}

				return;
			}

			// Future single wagers open the entry form with the wager preloaded and side bet as
			// the default.
			if (ws.getStatus() == WagerStatus.STATUS_FUTURE)
			{
    			Intent myIntent = new Intent();
    			myIntent.setClassName("com.norvilix.android", "com.norvilix.android.WagerEntryForm");
    			((BetBudApplication)getApplication()).wagerToEdit = ws.getWager();
    			((BetBudApplication)getApplication()).selectedTeam = null;
    			((BetBudApplication)getApplication()).defaultToSideBet = true;
    			startActivity(myIntent);
			}
			else if (ws.getStatus() == WagerStatus.STATUS_FINAL && ws.getEvent() == null
					 && (ws.getPreviousScore() == null ||  !ws.getPreviousScore().getClock().equals("FINAL")))
			{
        		// A final wager with no event and no previous score reading "FINAL" has an unknown
        		// outcome, so the only option offered is to delete it.
        		AlertDialog alert = new AlertDialog.Builder(pickAdapter.getContext()).create();
        		alert.setTitle("What is \"UNKNOWN OUTCOME\"?");
        		alert.setIcon(R.drawable.bet_bud_icon_32x32);
        		alert.setMessage("This happens when BetBud was unable to retrieve the final score of the game; " +
    						 	 "typically because your phone was off or had no web connectivity for a significant time after (and during) game completion.  " +
    						 	 "This can also happen when an MLB game is cancelled or suspended.  Would you like to " +
    						 	 "permanently delete this wager? [" + ws.getWager().getTeam() + " " + ws.getWager().getWagerString(true) + "]");
        		alert.setButton("Yes", new YesDeleteOnClickListener(ws.getWager().getWagerid()));
        		alert.setButton2("No", new	DialogInterface.OnClickListener() {

                			public void onClick(DialogInterface dialog, int which) {

                				return;
                			}
                		});

        		alert.show();
			}
			else {

				((BetBudApplication)getApplication()).wagerId = ws.getWager().getWagerid();
        		// The detail screen finds the wager through the application's wagerId, which is
        		// set just before this.
        		Intent myIntent = new Intent();
        		myIntent.setClassName("com.norvilix.android", "com.norvilix.android.PendingDetails");
        		startActivity(myIntent);
        	}
        }
	}

	/**
	 * Handles a choice in the parlay leg chooser. The edit item and any future leg open the parlay
	 * editor, and a started or finished leg opens its detail screen.
	 */
	protected class ParlayDialogTeamClickListener implements DialogInterface.OnClickListener
    {
		ParlayWagerStatus pws = null;
		Hashtable<Integer, WagerStatus> itemLookup = new Hashtable<Integer, WagerStatus>();

		protected ParlayDialogTeamClickListener(ParlayWagerStatus pws, Hashtable<Integer, WagerStatus> itemLookup)
		{
			this.pws = pws;
			this.itemLookup = itemLookup;
		}

		public void onClick(DialogInterface dialog, int which)
		{
			// Only the trailing edit item has no key in itemLookup.
			if (!itemLookup.containsKey(which)) {

				Intent myIntent = new Intent();
    			myIntent.setClassName("com.norvilix.android", "com.norvilix.android.ParlayWagerEntryForm");
    			((BetBudApplication)getApplication()).wagersForParlayEntryForm.clear();
    			((BetBudApplication)getApplication()).parlayWagerToEdit = pws;
				startActivity(myIntent);

				return;
			}

			WagerStatus ws = itemLookup.get(which);

			if (ws.getStatus() == WagerStatus.STATUS_FUTURE) {

				Intent myIntent = new Intent();
    			myIntent.setClassName("com.norvilix.android", "com.norvilix.android.ParlayWagerEntryForm");
    			((BetBudApplication)getApplication()).wagersForParlayEntryForm.clear();
    			((BetBudApplication)getApplication()).parlayWagerToEdit = pws;
				startActivity(myIntent);
			}
			else {

			    ((BetBudApplication)getApplication()).wagerId = ws.getWager().getWagerid();

			    Intent myIntent = new Intent();
    			myIntent.setClassName("com.norvilix.android", "com.norvilix.android.PendingDetails");
    			startActivity(myIntent);
			}
        }
    }

	/**
	 * Deletes a parlay whose outcome is unknown: each leg's wager row and event key, then the
	 * parlay record and its risk, both keyed by the parlay id. It then toasts and reloads.
	 */
	public class ParlayYesDeleteOnClickListener implements DialogInterface.OnClickListener
    {
        private ParlayWagerStatus pws;

        public ParlayYesDeleteOnClickListener(ParlayWagerStatus pws) {

            this.pws = pws;
        }

        public void onClick(DialogInterface dialog, int which)
        {
			BetBudPendingParlayDBAdapter parlayDB = new BetBudPendingParlayDBAdapter(getApplication().getApplicationContext());
			parlayDB.open();

			BetBudRiskDBAdapter dbRisk = new BetBudRiskDBAdapter(getApplication().getApplicationContext());
			dbRisk.open();

            BetBudPendingPicksDBAdapter db = new BetBudPendingPicksDBAdapter(getApplication().getApplicationContext());
			db.open();

			BetBudWagerToEventDBAdapter wagerToEventDb = new BetBudWagerToEventDBAdapter(getApplication().getApplicationContext());
			wagerToEventDb.open();

			// Leg rows are removed one by one by wager id before the parlay record that groups
			// them.
			for (WagerStatus ws : pws.getWagerStati()) {

		        Wager editWager = ws.getWager();

		        db.deleteWager(editWager.getWagerid());
		        wagerToEventDb.deleteKey(editWager.getWagerid());
			}

			parlayDB.deleteParlay(pws.getParlayWagerId());
			dbRisk.deleteRisk(pws.getParlayWagerId());

			parlayDB.close();
			dbRisk.close();
			db.close();
			wagerToEventDb.close();

			String type = "parlay";

			if (pws.isTeaser()) {

				type = "teaser";
			}

	        Toast t = Toast.makeText(getApplication().getApplicationContext(), "Permanently deleted " + type + ".", Toast.LENGTH_SHORT);
            t.show();

        	// Reloading drops the deleted parlay from the list and recomputes the totals.
        	refresh();

            return;
        }
    }

	/**
	 * Deletes one wager with an unknown outcome from the picks, game tracker, risk and event-key
	 * tables, then toasts and reloads.
	 */
	public class YesDeleteOnClickListener implements DialogInterface.OnClickListener
    {
        private long wagerid;

        public YesDeleteOnClickListener(long wagerid) {

            this.wagerid = wagerid;
        }

        public void onClick(DialogInterface dialog, int which)
        {
            // Each adapter is opened, used for one delete and closed before the next is opened.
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

        	refresh();

            return;
        }
    }

	/**
	 * Forwards checkbox changes to updateBankrollVisibility with the list type captured in
	 * onCreate.
	 */
	public class BankrollCheckListener implements CompoundButton.OnCheckedChangeListener
    {
		private int type = 0;

		public BankrollCheckListener(int type)
		{
			this.type = type;
		}

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
        	updateBankrollVisibility(isChecked, type);
        }
    }

	/**
	 * This and the sport listeners below share one pattern: ticking adds the sport to the pending
	 * sweep, and unticking removes it.
	 */
	protected class nflDeleteSportClickedListener implements CompoundButton.OnCheckedChangeListener
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	    {
	        if (isChecked) {

	            addToDeleteSportList(Sport.NFL);
	        }
	        else {

	        	removeFromDeleteSportList(Sport.NFL);
	        }
	    }
	}


	/**
	 * Maps the college football checkbox to Sport.COLLEGE_FOOTBALL.
	 */
	protected class ncfDeleteSportClickedListener implements CompoundButton.OnCheckedChangeListener
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	    {
	        if (isChecked) {

	            addToDeleteSportList(Sport.COLLEGE_FOOTBALL);
	        }
	        else {

	        	removeFromDeleteSportList(Sport.COLLEGE_FOOTBALL);
	        }
	    }
	}


	/**
	 * Maps the college basketball checkbox to Sport.COLLEGE_BASKETBALL.
	 */
	protected class ncbDeleteSportClickedListener implements CompoundButton.OnCheckedChangeListener
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	    {
	        if (isChecked) {

	            addToDeleteSportList(Sport.COLLEGE_BASKETBALL);
	        }
	        else {

	        	removeFromDeleteSportList(Sport.COLLEGE_BASKETBALL);
	        }
	    }
	}


	protected class nbaDeleteSportClickedListener implements CompoundButton.OnCheckedChangeListener
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	    {
	        if (isChecked) {

	        	addToDeleteSportList(Sport.NBA);
	        }
	        else {

	        	removeFromDeleteSportList(Sport.NBA);
	        }
	    }
	}



	protected class nhlDeleteSportClickedListener implements CompoundButton.OnCheckedChangeListener
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	    {
	        if (isChecked) {

	            addToDeleteSportList(Sport.NHL);
	        }
	        else {

	        	removeFromDeleteSportList(Sport.NHL);
	        }
	    }
	}


	protected class mlbDeleteSportClickedListener implements CompoundButton.OnCheckedChangeListener
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	    {
	        if (isChecked) {

	            addToDeleteSportList(Sport.MLB);
	        }
	        else {

	        	removeFromDeleteSportList(Sport.MLB);
	        }
	    }
	}


	protected class wnbaDeleteSportClickedListener implements CompoundButton.OnCheckedChangeListener
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	    {
	        if (isChecked) {

	            addToDeleteSportList(Sport.WNBA);
	        }
	        else {

	        	removeFromDeleteSportList(Sport.WNBA);
	        }
	    }
	}

	/**
	 * Maps the soccer checkbox to Sport.SOCCER.
	 */
	protected class soccerDeleteSportClickedListener implements CompoundButton.OnCheckedChangeListener
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	    {
	        if (isChecked) {

	            addToDeleteSportList(Sport.SOCCER);
	        }
	        else {

	        	removeFromDeleteSportList(Sport.SOCCER);
	        }
	    }
	}

	protected class cflDeleteSportClickedListener implements CompoundButton.OnCheckedChangeListener
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	    {
	        if (isChecked) {

	            addToDeleteSportList(Sport.CFL);
	        }
	        else {

	        	removeFromDeleteSportList(Sport.CFL);
	        }
	    }
	}

	/**
	 * Maps the last checkbox in the dialog to Sport.AFL.
	 */
	protected class aflDeleteSportClickedListener implements CompoundButton.OnCheckedChangeListener
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (isChecked) {

				addToDeleteSportList(Sport.AFL);
			}
			else {

				removeFromDeleteSportList(Sport.AFL);
			}
		}
	}
}
