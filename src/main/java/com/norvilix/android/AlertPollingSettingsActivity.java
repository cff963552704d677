/*
 * Lets the user choose how often scores are polled (normal, delayed or manual) and stores the
 * choice under the alertPolling preference key. onCreate inserts POLLING_NORMAL when the key has
 * no entry, fills each option's description text and checks the radio button for the stored value.
 * Apply writes the checked option with updateGeneric, then calls startAlarm(true) on the
 * application and closes; Cancel closes without writing.
 */
package com.norvilix.android;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvilix.android.database.BetBudPrefsDBAdapter;

public class AlertPollingSettingsActivity extends BetBudMenuWithBackActivity {

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.alert_polling);
		
        BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(this);
		
        prefs.open();
        
        //initialize 
        if (prefs.getGeneric("alertPolling") == null) {
        	// This uses insert because the key has no entry yet. applyClicked only ever calls
        	// updateGeneric, so this first insert gives it an entry to update.
        	prefs.insertGeneric("alertPolling", "POLLING_NORMAL");
        }
		
        final Button applyButton = (Button) findViewById(R.id.ButtonPollingApply);
		applyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				applyClicked();
			}
		});
		
        final Button cancelButton = (Button) findViewById(R.id.ButtonPollingCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}		
		});

        // The texts go through Html.fromHtml so that br, u and &nbsp; render as line breaks,
        // underlining and indentation in the TextView.
        TextView normal = (TextView) findViewById(R.id.poll_normal_message);
        normal.setText(Html.fromHtml("Instant gratification, the is the BetBud default setting.<br><br><u>Pros:</u><br>&nbsp;&nbsp;&nbsp;-Alerts will be on time.<br>&nbsp;&nbsp;&nbsp;-Color game charts will reflect almost every score.<br>&nbsp;&nbsp;&nbsp;-Scores in widget will be up-to-date.<br><br><u>Cons:</u><br>&nbsp;&nbsp;&nbsp;-Uses more battery."));
        
        TextView delay = (TextView) findViewById(R.id.poll_delay_message);
        delay.setText(Html.fromHtml("Less frequent polling for scores (you can always manually refresh).  Give it a shot and see if this is sufficient for you (I use this setting).  You should use this setting if you have alerts turned off and don't use the widget.  Recommend you remove the BetBud widget if you have it loaded to ensure proper polling.<br><br><u>Pros:</u><br>&nbsp;&nbsp;&nbsp;-Uses 3x less battery.<br><br><u>Cons:</u><br>&nbsp;&nbsp;&nbsp;-You won't be alerted to every 'trending' change.<br>&nbsp;&nbsp;&nbsp;-Color game charts will not reflect every score.<br>&nbsp;&nbsp;&nbsp;-Scores in widget will be behind."));
        
        TextView manual = (TextView) findViewById(R.id.poll_manual_message);
        manual.setText(Html.fromHtml("You must manually refresh the pending bet screen yourself.  Consider this if your battery is about to die.  YOU MUST REMOVE THE BETBUD WIDGET if you have it loaded or polling will continue.<br><br><u>Pros:</u><br>&nbsp;&nbsp;&nbsp;-Uses very little battery until you manually refresh.  Note, when you open 'pending picks' it auto-refreshes.<br><br><u>Cons:</u><br>&nbsp;&nbsp;&nbsp;-You get no alerts except on manual refresh.<br>&nbsp;&nbsp;&nbsp;-You must remember to manually refresh post-game or BetBud won't know game outcomes.<br>&nbsp;&nbsp;&nbsp;-Color game charts will be sparse unless you refresh a lot.<br>&nbsp;&nbsp;&nbsp;-Widget is useless."));
        
        // This is read after the seeding insert, so on a first visit it yields POLLING_NORMAL.
        String pollType = prefs.getGeneric("alertPolling");
        
        RadioButton normalRadio = (RadioButton) findViewById(R.id.radio_poll_normal);
        RadioButton delayRadio = (RadioButton) findViewById(R.id.radio_poll_delay);
        RadioButton manualRadio = (RadioButton) findViewById(R.id.radio_poll_manual);
        
        // Only these three exact strings check a button; any other stored value leaves all three
        // unchecked.
        if (pollType.equals ("POLLING_NORMAL")) {
        	normalRadio.setChecked(true);
        } else if (pollType.equals ("POLLING_DELAYED")) {
        	delayRadio.setChecked(true);
        } else if (pollType.equals ("POLLING_MANUAL")) {
        	manualRadio.setChecked(true);
        } 
        
		prefs.close();

	}
	
	private void applyClicked() {
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(this);
		
		prefs.open();

        // The radio buttons are looked up again here rather than kept in fields, so their state is
        // read at the moment Apply is pressed.
        RadioButton normalRadio = (RadioButton) findViewById(R.id.radio_poll_normal);
        RadioButton delayRadio = (RadioButton) findViewById(R.id.radio_poll_delay);
        RadioButton manualRadio = (RadioButton) findViewById(R.id.radio_poll_manual);
        
        // At most one branch writes. With no button checked, the stored value is left unchanged,
        // and startAlarm and finish still run.
        if (normalRadio.isChecked()) {
        	prefs.updateGeneric("alertPolling", "POLLING_NORMAL");
        } else if (delayRadio.isChecked()) {
        	prefs.updateGeneric("alertPolling", "POLLING_DELAYED");
        } else if (manualRadio.isChecked()) {
        	prefs.updateGeneric("alertPolling", "POLLING_MANUAL");        	
        }
        
        // The adapter is closed before startAlarm is called, so the new polling value is already
        // written when that call runs.
        prefs.close();
        
        ((BetBudApplication)this.getApplication()).startAlarm(true);
        
        // The screen closes only after both the write and the startAlarm call have finished.
        finish();
		
	}

	
}
