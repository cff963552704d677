/*
 * Shows the alert frequency choice as five radio buttons and stores the choice as a preference
 * string. When the alertType entry is missing, onCreate first seeds the setting from the
 * show-alerts flag. It then checks the button that matches getAlertOn. Apply maps the checked
 * button back to ANY, NONE, FINAL, CROSS or BIG and writes it; Cancel closes without writing
 * anything.
 */
package com.norvilix.android;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.norvilix.android.database.BetBudPrefsDBAdapter;

public class AlertFrequencySettingsActivity extends BetBudMenuWithBackActivity {

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.alert_frequency);
		
        BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(this);
		
        prefs.open();
        
        //initialize 
        if (prefs.getGeneric("alertType") == null) {
        	// Seed from the show-alerts flag: true becomes ANY and false becomes NONE.
        	boolean show = prefs.getShowAlerts();
        	
        	if (show) {
        		prefs.setAlertOn("ANY");
        	} else {
        		prefs.setAlertOn("NONE");
        	}
        }
		
        final Button applyButton = (Button) findViewById(R.id.ButtonAlertApply);
		applyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				applyClicked();
			}
		});
		
        final Button cancelButton = (Button) findViewById(R.id.ButtonAlertCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}		
		});

        // This is read after the seeding step, so on a first visit it finds the value just
        // written.
        String alertOn = prefs.getAlertOn();
        
        RadioButton all = (RadioButton) findViewById(R.id.radio_alert_all);
        RadioButton none = (RadioButton) findViewById(R.id.radio_alert_none);
        RadioButton fin = (RadioButton) findViewById(R.id.radio_alert_final);
        RadioButton cross = (RadioButton) findViewById(R.id.radio_alert_cross);        
        RadioButton big = (RadioButton) findViewById(R.id.radio_alert_bigs);  
        
        // A stored value other than these five exact strings leaves every button unchecked.
        if (alertOn.equals ("ANY")) {
        	all.setChecked(true);
        } else if (alertOn.equals ("NONE")) {
        	none.setChecked(true);
        } else if (alertOn.equals ("FINAL")) {
        	fin.setChecked(true);
        } else if (alertOn.equals ("CROSS")) {
        	cross.setChecked(true);
        } else if (alertOn.equals ("BIG")) {
        	big.setChecked(true);
        }
  
		// The adapter is opened and closed within this method; applyClicked opens its own
		// instance.
		prefs.close();

	}
	
	private void applyClicked() {
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(this);
		
		prefs.open();

        RadioButton all = (RadioButton) findViewById(R.id.radio_alert_all);
        RadioButton none = (RadioButton) findViewById(R.id.radio_alert_none);
        RadioButton fin = (RadioButton) findViewById(R.id.radio_alert_final);
        RadioButton cross = (RadioButton) findViewById(R.id.radio_alert_cross);        
        RadioButton big = (RadioButton) findViewById(R.id.radio_alert_bigs);        
		
        // When no button is checked, no branch writes and the stored value stays as it was, but
        // the screen still finishes.
        if (all.isChecked()) {
        	prefs.setAlertOn("ANY");
        } else if (none.isChecked()) {
        	prefs.setAlertOn("NONE");
        } else if (fin.isChecked()) {
        	prefs.setAlertOn("FINAL");
        } else if (cross.isChecked()) {
        	prefs.setAlertOn("CROSS");
        } else if (big.isChecked()) {
        	prefs.setAlertOn("BIG");
        }
        
        prefs.close();
        
        finish();
		
	}

	
}
