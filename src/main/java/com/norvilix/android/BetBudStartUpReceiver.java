package com.norvilix.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.norvilix.android.database.BetBudPrefsDBAdapter;

/** 
 * Sets up an alarm to launch the alarm receiver according to the stored polling preference
 */
public class BetBudStartUpReceiver extends BroadcastReceiver
{
	/**
	 * Restart the polling alarm; manual polling sets no alarm
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Used when the preference is missing or the lookup fails: normal 3-minute polling.
		String pollType = "POLLING_NORMAL";
		
		// look up poll type
		BetBudPrefsDBAdapter prefs = null;
		
		try
		{
			prefs = new BetBudPrefsDBAdapter(context);
			prefs.open();
			
			String pt = prefs.getGeneric("alertPolling");
			
			if(pt != null)
				pollType = pt;
		}
		catch(Exception e){}
		
		if(prefs != null)
			prefs.close();
		
		/* Set the alarm to start at 4 seconds */
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent in = new Intent();

		ComponentName comp = new ComponentName(
				context.getPackageName(),
					BetBudAlarmReceiver.class.getName());
		in.setComponent(comp);

		// Same component and request code 0, so cancel matches the earlier alarm. Running this
		// again replaces the alarm rather than adding another.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, in, 0);

		am.cancel(pi);
		
		// Delayed polls every 540,000 ms (9 min), and any value other than manual every 180,000 ms
		// (3 min). Either way the first poll is 4 s after boot. Manual leaves the alarm cancelled.
		if(pollType.equals("POLLING_DELAYED"))
		{
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + 4 * 1000,
					9 * 60 * 1000,
					pi);
		}
		else if(!pollType.equals("POLLING_MANUAL"))
		{
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + 4 * 1000,
					3 * 60 * 1000, // Fire off every 3 minutes
					pi);
		}
	}
}
