/*
 * Checks that the settings list opens the alert frequency, sound and polling screens, and that
 * each screen writes its choice to the prefs table read back through BetBudPrefsDBAdapter. Polling
 * also schedules or clears a repeating alarm.
 */
package com.norvilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvilix.android.database.BetBudPrefsDBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Opens a fresh adapter for each read and closes it before returning, so each check sees what
	 * the screen has stored by then.
	 */
	static String pref(String key) {
		BetBudPrefsDBAdapter prefs = new BetBudPrefsDBAdapter(RuntimeEnvironment.getApplication()).open();
		String value = prefs.getGeneric(key);
		prefs.close();
		return value;
	}

	static String current(AlertSoundSettingsActivity sound, int row) {
		// Builds the row at that position with no recycled view and returns its sound_current
		// text, such as "Current: None".
		android.view.View v = sound.getListAdapter().getView(row, null, sound.getListView());
		return ((TextView) v.findViewById(R.id.sound_current)).getText().toString();
	}

	@Test
	public void settingsRowsOpenScreensThatStoreFrequencySoundAndPolling() {
		Context ctx = RuntimeEnvironment.getApplication();
		BetBudSettingsActivity settings = Robolectric.buildActivity(BetBudSettingsActivity.class).setup().get();
		ListView rows = settings.getListView();
		String[] screens = { "AlertFrequencySettingsActivity", "AlertSoundSettingsActivity",
				"AlertPollingSettingsActivity" };
		for (int i = 0; i < screens.length; i++) {
			// Rows 0, 1 and 2 open the frequency, sound and polling screens in that order.
			rows.performItemClick(null, i, i);
			assertEquals("com.norvilix.android." + screens[i],
					shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}

		AlertFrequencySettingsActivity freq = Robolectric.buildActivity(AlertFrequencySettingsActivity.class).setup().get();
		// All alerts is checked by default; choosing cross and applying stores "CROSS".
		assertTrue(((RadioButton) freq.findViewById(R.id.radio_alert_all)).isChecked());
		((RadioButton) freq.findViewById(R.id.radio_alert_cross)).performClick();
		((Button) freq.findViewById(R.id.ButtonAlertApply)).performClick();
		assertEquals("CROSS", pref("alertType"));

		AlertSoundSettingsActivity sound = Robolectric.buildActivity(AlertSoundSettingsActivity.class).setup().get();
		// Row 1 is the loss sound: its pick is stored under LOSS_SOUND and shown in row 1, while
		// row 0 stays at None.
		sound.getListView().performItemClick(null, 1, 1);
		Intent picker = shadowOf(sound).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		// Registers media info for the picked URI, because Robolectric's media player shadow
		// refuses a data source it has no info for.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, tone), new ShadowMediaPlayer.MediaInfo());
		shadowOf(sound).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(tone.toString(), pref("LOSS_SOUND"));
		// The expected title comes from RingtoneManager itself, so the check doesn't depend on
		// what title the shadow reports.
		String title = RingtoneManager.getRingtone(ctx, tone).getTitle(ctx);
		assertEquals("Current: " + title, current(sound, 1));
		assertEquals("Current: None", current(sound, 0));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		AlertPollingSettingsActivity poll = Robolectric.buildActivity(AlertPollingSettingsActivity.class).setup().get();
		assertTrue(((RadioButton) poll.findViewById(R.id.radio_poll_normal)).isChecked());
		((RadioButton) poll.findViewById(R.id.radio_poll_delay)).performClick();
		((Button) poll.findViewById(R.id.ButtonPollingApply)).performClick();
		assertEquals("POLLING_DELAYED", pref("alertPolling"));
		// Delayed polling sets a repeating alarm every 9 × 60 × 1000 = 540000 ms whose
		// PendingIntent targets BetBudAlarmReceiver, and applying also finishes the screen.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(9 * 60 * 1000, alarm.getIntervalMs());
		assertEquals(BetBudAlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(poll.isFinishing());

		// A new screen instance takes the manual choice; applying it stores POLLING_MANUAL and
		// leaves no alarm scheduled, so the delayed alarm set above is gone.
		poll = Robolectric.buildActivity(AlertPollingSettingsActivity.class).setup().get();
		((RadioButton) poll.findViewById(R.id.radio_poll_manual)).performClick();
		((Button) poll.findViewById(R.id.ButtonPollingApply)).performClick();
		assertEquals("POLLING_MANUAL", pref("alertPolling"));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
