/*
 * A variant of the menu activity that inflates menuwithback and handles the same items plus a back
 * entry, which finishes the current activity and returns to whatever lies beneath it.
 */
package com.norvilix.android;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class BetBudMenuWithBackActivity
			extends BetBudMenuActivity	
{
	/**
	 * Create our options menu, including a back entry.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menuwithback, menu);
	
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Repeats the parent's cases instead of delegating to super, so a new item in the parent
		// needs a case here too.
		switch (item.getItemId()) 
		{
			case (R.id.menu_enter_picks):
				showPickSheet();
				break;
			case (R.id.menu_pending_picks):
				showPendingList();
				break;
			case (R.id.menu_completed_picks):
				showCompletedList();
				break;
			case (R.id.menu_my_stats):
				showStats();
				break;
			case (R.id.menu_settings):
				showSettings();
				break;
			case (R.id.menu_back):
				goBack();
				break;
		}
		return true;
	}
	
	private void goBack()
	{
		this.finish();
	}
}
