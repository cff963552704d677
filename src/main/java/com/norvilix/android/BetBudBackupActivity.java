/*
 * Shows an explanation of cloud backup with a button to run it and one to cancel. Pressing the
 * backup button tells the platform BackupManager that the app's data has changed, which only
 * queues a backup for the system to run later. The screen then switches to a finished state, with
 * the run button hidden, the cancel button relabelled OK and a message saying the backup was
 * scheduled. Pressing cancel or OK closes the activity.
 */
package com.norvilix.android;

import android.app.backup.BackupManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class BetBudBackupActivity extends BetBudMenuWithBackActivity {
	private BackupManager bm = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.backup_screen);
        
        TextView backup = (TextView) findViewById(R.id.backup_message); 
		backup.setText(Html.fromHtml("THERE IS NO REASON TO DO THIS UNLESS YOU ARE GETTING A NEW ANDROID PHONE, HAVE TO UNINSTALL BETBUD AND PLAN TO RE-INSTALL, OR HAVE TO PERFORM A FACTORY RESET.  PERFORMING THE BACKUP USES BATTERY AND SYSTEM RESOURCES.<br><br>When you click the \"Backup Data\" button, BetBud will schedule a backup of all your BetBud data *THAT EXISTS RIGHT NOW* to the Google cloud, to be clear, you are taking a snapshot in time of your BetBud data right now when you backup.  If you enter another pick to track after you backup, you need to backup again.  When you re-install BetBud, your Android will auto-magically restore the BetBud data, in other words, you don't need to do anything, the data will just \"be there\".<br><br>**You must make sure you have backups and restores enabled in your Privacy settings before running this!  If those settings don't exist, your phone may not support these backups.<br<br>Be aware that the backup does not occur immediately, so don't turn your phone off forever immediately after scheduling this backup, you need to leave some time for the scheduled backup to actually run.<br><br>One note, in order to save space, it will not backup all the scores which make up the color game charts, so upon restore those charts will be gone."));
		
		Button runBackup = (Button)findViewById(R.id.ButtonRunBackup);
		runBackup.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// Queues the backup first, then changes the screen, so the message appears once
				// the request has been handed to the system.
				requestDataChanged();
				showCompletedView();
			}
		});
		
		Button cancel = (Button)findViewById(R.id.ButtonCancelBackup);
		cancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * requestDataChanged(): 
	 * Tell the backupManager that something in BetBud has changed when 
	 * in fact it actually hasn't, this is a user requested backup
	 */
	private void requestDataChanged() {
		bm = new BackupManager(this);
		// The call returns at once, and the system's backup agent copies the data later at a time
		// the platform chooses.
		bm.dataChanged();
	}
	
	/**
	 * Reuses the cancel button as the OK button, so the same finish() listener closes the screen.
	 */
	private void showCompletedView() {
		Button cancel = (Button)findViewById(R.id.ButtonCancelBackup);
		cancel.setEnabled(true);
		cancel.setText("   OK   ");
		Button runBackup = (Button)findViewById(R.id.ButtonRunBackup);
		runBackup.setVisibility(View.INVISIBLE);
		
		TextView backup = (TextView) findViewById(R.id.backup_message);
        // Turns off the title-bar spinner that the window feature requested in onCreate allows.
        setProgressBarIndeterminateVisibility(false);
		backup.setText(Html.fromHtml("Backup was successfully scheduled."));
	}
}
