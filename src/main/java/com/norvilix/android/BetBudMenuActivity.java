/*
 * Base activity that gives its screens a shared options menu: onCreateOptionsMenu inflates
 * menunorefresh, and onOptionsItemSelected maps each item id to a helper that starts another
 * activity of the package by class name. The two list entries first write listType on the
 * application object and then open the same PickList screen, so that write must come before the
 * launch.
 */
package com.norvilix.android;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class BetBudMenuActivity extends Activity 
{
	/**
	 * Create our options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menunorefresh, menu);

	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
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
		}
		// Ids with no case fall through, yet true is still returned, so every selection counts as
		// handled.
		return true;
	}
	
	protected void showSettings()
	{
		Intent myIntent = new Intent();
		
		myIntent.setClassName("com.norvilix.android", "com.norvilix.android.BetBudSettingsActivity");
		// FLAG_ACTIVITY_NEW_TASK is set here as in every launcher in this class, and the current
		// activity is not finished.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(myIntent);
	}
	
	

	protected void showPickSheet()
	{
		Intent myIntent = new Intent();
		
		myIntent.setClassName("com.norvilix.android", "com.norvilix.android.PickSheet");
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(myIntent);
	}
	
	protected void showStats()
	{
		Intent myIntent = new Intent();
		
		myIntent.setClassName("com.norvilix.android",
				"com.norvilix.android.StatSheet");
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(myIntent);
	}
	
	protected void showPendingList()
	{
		// 0 = pending list
		((BetBudApplication)this.getApplication()).listType = BetBudApplication.TYPE_PENDING;
		
		// Runs after listType has been set, so the list screen is opened with the pending type
		// already in place.
		showPickListing();
	}
	
	protected void showCompletedList()
	{
		// 1 = completed list
		((BetBudApplication)this.getApplication()).listType = BetBudApplication.TYPE_COMPLETED;
		
		showPickListing();
	}
	
	/**
	 * Callers must set listType first, because pending and completed lists start this same screen
	 * and only that field tells them apart.
	 */
	protected void showPickListing()
	{
		Intent myIntent = new Intent();
		
		myIntent.setClassName("com.norvilix.android",
				"com.norvilix.android.PickList");
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(myIntent);
	}
}
