/*
 * Builds and posts the app's single alarm notification, and can remove it. show builds the
 * Notification through create. create attaches a PendingIntent from createPendingIntent, which
 * wraps the launcher-style Intent from createIntent. Both show and cancel act on one fixed id, so
 * a new alarm text takes the place of any earlier notification.
 */
package push.alarm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.talvera.hjh.baidu.R;

import org.cocos2dx.lua.AppActivity;

@SuppressLint("NewApi")
public class AlarmNotification {

	/**
	 * Every notification here shares this id, so at most one is shown at a time.
	 */
	private static final int ALARM_NOFITY_ID = 1;	
	
	public static final void show(Context context ,String contextValue){
		if(context != null)
		{
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification note = create(context,contextValue);
			// Cancelling before notifying removes any earlier alarm notification, so the new one
			// is posted in its place.
			manager.cancel(ALARM_NOFITY_ID);
			manager.notify(ALARM_NOFITY_ID, note);	
		}
	}
	
	public static final void cancel(Context context)
	{
		if(context != null)
		{
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ALARM_NOFITY_ID);
		}
	}
	
	@SuppressWarnings("deprecation")
	private static final Notification create(Context context,String contextValue)
	{
		String appname = context.getString(R.string.app_name);
		// The app name serves as the ticker text and, below, as the title; contextValue becomes
		// the body text.
		Notification note = new Notification(R.drawable.ic_launcher, appname, System.currentTimeMillis());
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        note.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
		note.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
		note.ledARGB = Color.GREEN;
		note.ledOnMS = 5000;
		note.flags |= Notification.FLAG_SHOW_LIGHTS;
		CharSequence contentTitle = appname;
        CharSequence contentText = contextValue;
        PendingIntent contentIntent = createPendingIntent(context);
    	note.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
    	return note;
	}
	
	private static final PendingIntent createPendingIntent(Context context)
	{
		Intent intent = createIntent(context);
		// Request code 0 and no flags are used, and the intent is the same on each call, so any
		// matching PendingIntent the system already holds is reused.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent , 0);
		return pIntent;
	}
	
	private static final Intent createIntent(Context context){
		ComponentName component = new ComponentName(context.getPackageName(), AppActivity.class.getName());
		// With ACTION_MAIN and CATEGORY_LAUNCHER, these flags make a tap start AppActivity in a
		// new task or bring the app's existing task forward, as a launcher icon tap would.
		final int flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(component);
		intent.setFlags(flag);
		return intent;
	}
}
