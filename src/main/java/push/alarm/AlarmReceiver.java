/*
 * Broadcast receiver for the alarms AlarmSender schedules. It ignores any other action, applies
 * the weekday filter of the exclude_week cycle, and otherwise passes the intent's text to
 * AlarmNotification.show.
 */
package push.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the notice of an alarm sent by AlarmSender. For the exclude_week cycle nothing is shown on
 * the excluded weekdays (Calendar.DAY_OF_WEEK, 1 = Sunday, today taken in GMT+8).
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!AlarmSender.ACTION_ALARM.equals(intent.getAction()))
			return;
		if (AlarmSender.repeat_cycle_value_exclude_week.equals(intent.getStringExtra(AlarmSender.IntentRepeatCycleKey))) {
			String excludeWeek = intent.getStringExtra(AlarmSender.IntentExcludeWeekKey);
			// An exclude_week alarm that has no day list is shown every day.
			if (excludeWeek != null) {
				int today = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00")).get(Calendar.DAY_OF_WEEK);
				try {
					JSONArray days = new JSONArray(excludeWeek);
					for (int i = 0; i < days.length(); i++) {
						if (days.getInt(i) == today)
							return;
					}
				} catch (JSONException e) {
					// If the day list fails to parse, or an entry is not a number, the error is
					// printed and the notice is shown anyway.
					e.printStackTrace();
				}
			}
		}
		AlarmNotification.show(context, intent.getStringExtra(AlarmSender.IntentContextKey));
	}
}
