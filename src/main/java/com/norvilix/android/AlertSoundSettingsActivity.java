/*
 * Lists five alert sounds (win, loss, push, positive and negative) and lets the user set each one
 * from the system notification tone picker. A row click records that row's preference key in
 * selectedSound and opens the picker with request code 5. onActivityResult stores the chosen URI
 * under that key and rebuilds the list. selectedSound is saved with the instance state so that a
 * result arriving after recreation goes to the right key. The options menu launches the app's
 * other screens.
 */
package com.norvilix.android;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.norvilix.android.database.BetBudPrefsDBAdapter;

import java.util.ArrayList;

public class AlertSoundSettingsActivity extends ListActivity {
	
	/**
	 * This is the preference key that the next picker result is stored under. The click listener
	 * sets it before starting the picker, and onActivityResult reads it.
	 */
	private String selectedSound = "WIN_SOUND";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A screen recreated while the picker is open keeps the row that opened it.
		if (savedInstanceState != null) {
			// The current value is passed as the default, so a bundle without this entry keeps
			// WIN_SOUND.
			selectedSound = savedInstanceState.getString("selectedSound", selectedSound);
		}
        
        setContentView(R.layout.betbud_settings);
        
        // one row per sound setting, indexed by position
        ArrayList<Integer> types = new ArrayList<Integer>();
		// The values 0 to 4 match the row positions that SoundSettingClickedListener switches on.
		types.add(0);
		types.add(1);
		types.add(2);
		types.add(3);
		types.add(4);
        
        setListAdapter(new SoundViewAdapter(this, R.layout.alert_sound_adapter, types));
        
        ListView lv = getListView();
        lv.setOnItemClickListener(new SoundSettingClickedListener());        
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("selectedSound", selectedSound);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 5 matches the one the click listener passes to startActivityForResult.
		// Results from a cancelled pick, or with any other code, are ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == 5) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

			// A null URI leaves the stored sound unchanged.
			if (uri != null) {
				BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(this); 
				prefs.open();
				
				// The key is inserted when it has no entry yet and updated otherwise. For example,
				// the first pick for PUSH_SOUND creates its entry, and a later pick replaces it.
				if (prefs.getGeneric(selectedSound) == null) {
					prefs.insertGeneric(selectedSound, uri.toString());
				} else {
					prefs.updateGeneric(selectedSound, uri.toString());
				}
				
				prefs.close();
				
		        // The same five positions are rebuilt for the new adapter, so the row order stays
		        // in step with the listener's switch.
		        ArrayList<Integer> types = new ArrayList<Integer>();
				types.add(0);
				types.add(1);
				types.add(2);
				types.add(3);
				types.add(4);
				
				// A fresh adapter replaces the old one, so the list is redrawn after the new URI
				// has been stored.
				SoundViewAdapter sv =new SoundViewAdapter(this, R.layout.alert_sound_adapter, types); 
		        setListAdapter(sv);
				sv.notifyDataSetChanged();
			}
			
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menuwithback, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_enter_picks:
			showPickSheet();
			break;
		case R.id.menu_pending_picks:
			showPendingList();
			break;
		case R.id.menu_completed_picks:
			showCompletedList();
			break;
		case R.id.menu_my_stats:
			showStats();
			break;
		case R.id.menu_settings:
			showSettings();
			break;
		case R.id.menu_back:
			goBack();
			break;
		}
		
	    return true;
	}

	private void showSettings() {
		Intent myIntent = new Intent(); 
	    myIntent.setClassName("com.norvilix.android","com.norvilix.android.BetBudSettingsActivity"); 
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	    startActivity(myIntent);
	}
	
	private void showPickSheet() {
		Intent myIntent = new Intent(); 
	    myIntent.setClassName("com.norvilix.android","com.norvilix.android.PickSheet"); 
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	    startActivity(myIntent);
	}
	
	private void showStats() {
		Intent myIntent = new Intent(); 
	    myIntent.setClassName("com.norvilix.android","com.norvilix.android.StatSheet"); 
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	    startActivity(myIntent);
	}

	private void showPendingList() {
		((BetBudApplication)this.getApplication()).listType = BetBudApplication.TYPE_PENDING;
		showPickListing();
	}
	
	private void showCompletedList() {
		((BetBudApplication)this.getApplication()).listType = BetBudApplication.TYPE_COMPLETED;
		// This is the same pattern as showPendingList, with only the list type changed.
		showPickListing();
	}
	
	private void showPickListing() {
		Intent myIntent = new Intent(); 
	    myIntent.setClassName("com.norvilix.android","com.norvilix.android.PickList"); 
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	    startActivity(myIntent);
	}
	
	private void goBack() {
		this.finish();
	}
	
	public class SoundSettingClickedListener implements OnItemClickListener {
    	
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// A position outside 0 to 4 keeps the previous selectedSound, yet the picker still
			// opens, and its result is stored under that earlier key.
			switch (position) {
			case 0:
				selectedSound = "WIN_SOUND";
				break;
			case 1:
				selectedSound = "LOSS_SOUND";
				break;
			case 2:
				selectedSound = "PUSH_SOUND";
				break;
			case 3:
				selectedSound = "POSITIVE_SOUND";
				break;
			case 4:
				selectedSound = "NEGATIVE_SOUND";
				break;
			}
		    
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);                                         
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION); 
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");                                   
			// A null existing URI passes no current tone to the picker.
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);                               
			startActivityForResult(intent, 5);  
		}
	};			
}
