/*
 * Tests of AlarmSender scheduling and AlarmReceiver notices under Robolectric's alarm and
 * notification shadows. The default time zone is GMT+8 during each test and is restored
 * afterwards. Alarms are fired by hand through the shadow, and the main looper is idled so the
 * broadcast reaches AlarmReceiver. tearDown cancels whatever a test scheduled.
 */
package push.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private static final long MINUTE = 60000;
	private Application context;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notices;
	private TimeZone deviceZone;

	@Before
	public void setUp() {
		// the game's players are in GMT+8, as the alarm times are
		deviceZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8:00"));
		context = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		notices = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void tearDown() {
		AlarmSender.cancel(context);
		TimeZone.setDefault(deviceZone);
	}

	/**
	 * Formats a time as HH:mm in GMT+8, the form getNextAlarmTime takes. Seconds are dropped, so
	 * 08:30:59 gives 08:30.
	 */
	private static String hhmm(long time) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		c.setTimeInMillis(time);
		return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	/**
	 * Calendar.DAY_OF_WEEK, from 1 = Sunday to 7 = Saturday, counted the same way as
	 * AlarmReceiver.
	 */
	private static int todayInGmt8() {
		return Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00")).get(Calendar.DAY_OF_WEEK);
	}

	private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
		alarms.fireAlarm(alarm);
		// Firing posts the broadcast to the main looper, and idling runs AlarmReceiver.onReceive.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Fires only the alarms whose saved intent carries exactly this exclude_week text.
	 */
	private void fireExcluding(String days) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (days.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra(AlarmSender.IntentExcludeWeekKey)))
				fire(alarm);
	}

	@Test
	public void nextAlarmTimeIsTodayWhenLaterElseTomorrow() {
		long now = System.currentTimeMillis();
		long later = AlarmSender.getNextAlarmTime(hhmm(now + 2 * MINUTE));
		// Two minutes ahead is still today. Because hhmm drops the seconds, the result falls
		// between one and two minutes from now.
		assertTrue(later > now && later <= now + 2 * MINUTE);
		long earlier = AlarmSender.getNextAlarmTime(hhmm(now - 2 * MINUTE));
		// Two minutes ago has already passed, so the alarm moves a day on. It lands between
		// PER_DAY_TIME minus three minutes and PER_DAY_TIME from now.
		assertTrue(earlier > now + AlarmSender.PER_DAY_TIME - 3 * MINUTE && earlier <= now + AlarmSender.PER_DAY_TIME);
	}

	@Test
	public void initSchedulesOpenTimesAndCancelRemovesThem() {
		// The open=0 entry at 09:00 is skipped, which leaves three times from the two open
		// entries.
		AlarmSender.init(context, "[{\"open\":1,\"context\":\"Energy is full\",\"repeat_cycle\":\"everyday\","
				+ "\"time\":[\"08:30\",\"20:00\"]},{\"open\":0,\"context\":\"x\",\"repeat_cycle\":\"everyday\","
				+ "\"time\":[\"09:00\"]},{\"open\":1,\"context\":\"Energy is full\",\"repeat_cycle\":\"everyday\","
				+ "\"time\":[\"12:00\"]}]");
		Set<Long> times = new HashSet<Long>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Every alarm repeats once a day on the RTC clock.
			assertEquals(AlarmManager.RTC, alarm.type);
			assertEquals(AlarmSender.PER_DAY_TIME, alarm.interval);
			times.add(alarm.triggerAtTime);
		}
		assertEquals(new HashSet<Long>(Arrays.asList(AlarmSender.getNextAlarmTime("08:30"),
				AlarmSender.getNextAlarmTime("20:00"), AlarmSender.getNextAlarmTime("12:00"))), times);
		assertEquals(3, alarms.getScheduledAlarms().size());

		AlarmSender.cancel(context);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void entryWithoutTimeStopsTheRest() {
		// The first entry has no time array, and no alarm is scheduled at all, not even the second
		// entry's.
		AlarmSender.init(context, "[{\"open\":1,\"context\":\"a\",\"repeat_cycle\":\"everyday\"},"
				+ "{\"open\":1,\"context\":\"b\",\"repeat_cycle\":\"everyday\",\"time\":[\"09:00\"]}]");
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void firedAlarmPostsNoticeThatOpensTheGame() {
		AlarmSender.init(context, "[{\"open\":1,\"context\":\"Energy is full\",\"repeat_cycle\":\"everyday\","
				+ "\"time\":[\"08:30\"]}]");
		fire(alarms.getScheduledAlarms().get(0));
		Notification notice = notices.getNotification(1);
		// The title is fixed, and the text is the entry's context string.
		assertEquals("萌斗士", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Energy is full", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());

		// AlarmNotification.cancel removes notice id 1.
		AlarmNotification.cancel(context);
		assertNull(notices.getNotification(1));
	}

	@Test
	public void excludedWeekdayPostsNothing() {
		// today % 7 + 1 is the next weekday, wrapping Saturday (7) round to Sunday (1).
		int today = todayInGmt8();
		AlarmSender.init(context, "[{\"open\":1,\"context\":\"Weekday boss\",\"repeat_cycle\":\"exclude_week\","
				+ "\"exclude_week\":[" + today + "],\"time\":[\"12:00\"]},{\"open\":1,\"context\":\"Weekday boss\","
				+ "\"repeat_cycle\":\"exclude_week\",\"exclude_week\":[" + (today % 7 + 1) + "],\"time\":[\"12:00\"]}]");
		// The alarm that excludes today posts nothing; the one that excludes tomorrow posts its
		// text.
		fireExcluding("[" + today + "]");
		assertTrue(notices.getAllNotifications().isEmpty());
		fireExcluding("[" + (today % 7 + 1) + "]");
		assertEquals("Weekday boss", notices.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
