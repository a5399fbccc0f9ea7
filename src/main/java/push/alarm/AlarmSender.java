/*
 * Schedules daily repeating alarms from a JSON configuration and cancels them. init walks the
 * configuration and turns each "HH:mm" entry into its next occurrence with getNextAlarmTime. It
 * passes that time to send, which takes the next request code, records it in requestCodeList and
 * registers a broadcast to AlarmReceiver through createIntent. cancel rebuilds a matching
 * PendingIntent for every recorded code and then clears the list. It therefore reaches only the
 * alarms sent through this list since it was last cleared.
 */
package push.alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class AlarmSender {

	public static final long PER_DAY_TIME = AlarmManager.INTERVAL_DAY;
	
	public static final String IntentContextKey = "Key_AlarmContext";
	public static final String IntentExtKey = "Key_AlarmRequestCode";
	public static final String IntentRepeatCycleKey = "Key_RepeatCycle";
	public static final String IntentExcludeWeekKey = "Key_ExcludeWeek";
	public static final String repeat_cycle_value_exclude_week = "exclude_week";
	
	static final String ACTION_ALARM = "push.alarm";
	
	/**
	 * Request codes handed out so far; its size sets the next code, and cancel reads the codes
	 * back.
	 */
	static ArrayList<Integer> requestCodeList = new ArrayList<Integer>();
	
	/**
	 * 获取下一次到达指定时间（HH:mm）的毫秒时间戳，今天已过则取明天
	 */
	public static final long getNextAlarmTime(String timeValue){
		long now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		// The hour and minute below are set in the GMT+8 zone, while the date string is formatted
		// and parsed in the device's default zone.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM--dd");
		String dateValue = sdf.format(new Date());
		try {
			Date d1 = sdf.parse(dateValue);
			c.setTimeInMillis(d1.getTime());
			sdf.applyPattern("HH:mm");
			Date d2 = sdf.parse(timeValue);
			c.set(Calendar.HOUR_OF_DAY, d2.getHours());
			c.set(Calendar.MINUTE, d2.getMinutes());
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long nextTime = c.getTimeInMillis();
		// Example: at 09:00 with "08:30", today's 08:30 has passed, so one day (86,400,000 ms) is
		// added; with "10:00", today's time is returned.
		if(nextTime<now)
		{
			nextTime += PER_DAY_TIME;
		}
		return nextTime;
	}
	
	/**
	 * Expects an array of objects with open, context, repeat_cycle, optional exclude_week and a
	 * time array. Each non-empty time entry of an object whose open is 1 yields one alarm, so two
	 * times give two alarms.
	 */
	public static final void init(Context context ,String data)
	{
		if(data != null && !data.isEmpty())
		{
			// A JSONException anywhere, such as a missing context, repeat_cycle or time key, ends
			// the whole loop; alarms already sent for earlier entries stay scheduled.
			try {
				JSONArray dataArray = new JSONArray(data);
				for(int i = 0 ;i< dataArray.length(); i++ )
				{
					JSONObject dataObj = (JSONObject) dataArray.get(i);
					if(dataObj != null)
					{
						if(dataObj.has("open"))
						{
							if(dataObj.getInt("open") == 1)
							{
								String context_Value = dataObj.getString("context");
								String repeat_cycle_Value = dataObj.getString("repeat_cycle");
								if(context_Value != null && repeat_cycle_Value !=null && !context_Value.isEmpty() && !repeat_cycle_Value.isEmpty())
								{
									String exclude_week_value = null;
									// The exclude_week array is passed on as its JSON text only
									// when repeat_cycle is exactly "exclude_week"; otherwise that
									// extra is left off.
									if(repeat_cycle_value_exclude_week.equals(repeat_cycle_Value))
									{
										if(dataObj.has("exclude_week"))
										{
											JSONArray exe_week_array = dataObj.getJSONArray("exclude_week");
											exclude_week_value = exe_week_array.toString();
										}
									}
									JSONArray timeArray = dataObj.getJSONArray("time"); 
									for(int j = 0 ;j< timeArray.length(); j++ )
									{
										String timeValue = timeArray.getString(j);
										if(timeValue != null && !timeValue.isEmpty())
										{
											long nextTime = getNextAlarmTime(timeValue);
											send(context, nextTime, context_Value, repeat_cycle_Value, exclude_week_value);
										}	
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("james", "error: JSONException");
			}
		}
	}
	
	public static final void send(Context context ,long nextTime,String contextValue,String repeatCycleValue,String exclude_week_value)
	{	
		if(context != null)
		{
			// Codes run 1, 2, 3 and so on from size()+1, and restart at 1 after cancel clears the
			// list. Distinct codes keep each alarm's PendingIntent separate instead of letting one
			// overwrite another.
			int requestCode = requestCodeList.size() + 1;
			requestCodeList.add(requestCode);
			PendingIntent sender = createIntent(context,requestCode,contextValue,repeatCycleValue,exclude_week_value);
			AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// RTC fires by wall-clock time without waking the device, then repeats every day.
			manager.setRepeating(AlarmManager.RTC, nextTime, PER_DAY_TIME, sender);
		}
	}
	
	public static final void cancel(Context context)
	{	
		if(context != null)
		{
			for(int i = 0 ;i< requestCodeList.size(); i++)
			{
				int requestIndex = requestCodeList.get(i) ;
				// Extras are not part of PendingIntent matching, so the request code, action and
				// target class alone find the alarm sent with that code.
				PendingIntent sender = createIntent(context,requestIndex,null,null,null);
				AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				manager.cancel(sender);
			}
			requestCodeList.clear();
		}
	}
	
	private static final PendingIntent createIntent(Context context , int requestIndex,String contextValue,String repeatCycleValue,String exclude_week_value)
	{	
		Intent intent = new Intent(context, AlarmReceiver.class);
		if(contextValue != null &&  !contextValue.isEmpty())
		{
			intent.putExtra(IntentContextKey, contextValue);
		}
		if(repeatCycleValue != null &&  !repeatCycleValue.isEmpty())
		{
			intent.putExtra(IntentRepeatCycleKey, repeatCycleValue);
		}
		if(exclude_week_value != null &&  !exclude_week_value.isEmpty())
		{
			intent.putExtra(IntentExcludeWeekKey, exclude_week_value);
		}
		intent.putExtra(IntentExtKey, String.valueOf(requestIndex));
		intent.setAction(ACTION_ALARM);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same code,
        // so a reused code carries the newest text.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, requestIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pIntent;
	}
}
