/*
 * A settings screen that lists five fixed labels. Tapping a row starts the matching settings
 * activity of the package by class name, each with FLAG_ACTIVITY_NEW_TASK.
 */
package com.norvilix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class BetBudSettingsActivity 
			extends BetBudListActivity
{
	/**
	 * Entries of the settings menu
	 */
	static final String[] SETTINGS = 
		new String[] { "ALERT FREQUENCY", "ALERT SOUNDS", 
							"BATTERY & POLLING","DATA BACKUP", "DATA EXPORT (Google Docs)" };
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.betbud_settings);
		
		// Each row is a SETTINGS string drawn with settings_menu_item, so row positions follow
		// array order, which the click branches below rely on.
		setListAdapter(new ArrayAdapter<String>(this, R.layout.settings_menu_item, SETTINGS));
		
		ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				// The position picks the target: 0 alert frequency, 1 alert sounds, 2 polling, 3
				// backup, 4 export. Reordering or adding to SETTINGS means changing these branches
				// to match, and a position with no branch does nothing.
				if (position == 0) 
				{
					Intent myIntent = new Intent();
					
					// The target is named only as a string, so renaming that activity class breaks
					// this launch only at run time, not at compile time.
					myIntent.setClassName("com.norvilix.android", "com.norvilix.android.AlertFrequencySettingsActivity");
					myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					startActivity(myIntent);
				} 
				else if (position == 1) 
				{
					Intent myIntent = new Intent();
					
					myIntent.setClassName("com.norvilix.android", "com.norvilix.android.AlertSoundSettingsActivity");
					myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					startActivity(myIntent);
				} 
				else if (position == 2) 
				{
					Intent myIntent = new Intent();
					
					myIntent.setClassName("com.norvilix.android", "com.norvilix.android.AlertPollingSettingsActivity");
					myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					startActivity(myIntent);
				}
				else if (position == 3) 
				{
					Intent myIntent = new Intent();
					
					myIntent.setClassName("com.norvilix.android", "com.norvilix.android.BetBudBackupActivity");
					myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					startActivity(myIntent);
				}
				else if (position == 4) 
				{
					Intent myIntent = new Intent();
					
					myIntent.setClassName("com.norvilix.android", "com.norvilix.android.BetBudDataExportActivity");
					myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					startActivity(myIntent);
				}
			}
		});
	}
}
