/*
 * Drives the app's local-notification scheduling through
 * CanonEnvInjector.registerLocalNotification and reads the result from the shadowed AlarmManager:
 * first trigger time and repeat interval for daily, weekly and one-shot entries, and removal when
 * the last argument is true. The last test fires an alarm, checks the posted notification, then
 * opens MainActivity with its tap intent and reads the click report from a LoopbackServer used as
 * DC.
 */
package com.misarel.arda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.misarel.gsp.android.GspEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private MainActivity activity;
	private ShadowAlarmManager alarms;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The shadow of the activity's AlarmManager records every alarm the app sets, so trigger
		// times and intervals are read from it instead of waiting.
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Calendar in the default time zone, so its hour, minute and weekday fields match the local
	 * clock the schedule is set in.
	 */
	private static Calendar at(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar;
	}

	@Test
	public void dailyAndWeeklyRepeatFromTheirNextTime() {
		long now = System.currentTimeMillis();
		// An hour ago today: the daily one rolls over to tomorrow.
		Calendar hourAgo = at(now - AlarmManager.INTERVAL_HOUR);
		// Kind 1 with weekday 0, the hour and minute of an hour ago and 0 seconds becomes a daily
		// repeat, as asserted below. At 00:30 the hour ago is 23:30, still ahead today, so the
		// one-day window still holds.
		CanonEnvInjector.getInstance().registerLocalNotification(1, 1, 0, hourAgo.get(Calendar.HOUR_OF_DAY),
				hourAgo.get(Calendar.MINUTE), 0, "", "Daily gift", false);
		// getNextScheduledAlarm also removes the alarm from the shadow's list, so the next call
		// returns the weekly one.
		ShadowAlarmManager.ScheduledAlarm daily = alarms.getNextScheduledAlarm();
		assertTrue(daily.getTriggerAtMs() > now && daily.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
		Calendar dailyAt = at(daily.getTriggerAtMs());
		assertEquals(hourAgo.get(Calendar.HOUR_OF_DAY), dailyAt.get(Calendar.HOUR_OF_DAY));
		assertEquals(hourAgo.get(Calendar.MINUTE), dailyAt.get(Calendar.MINUTE));
		assertEquals(0, dailyAt.get(Calendar.SECOND));
		assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());

		// Three weekdays from today, wrapping past Saturday.
		int weekday = (at(now).get(Calendar.DAY_OF_WEEK) + 2) % 7 + 1;
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so (d + 2) % 7 + 1 is three days
		// ahead: Thursday 5 gives 7 % 7 + 1 = 1, Sunday. Kind 4 with that weekday at 09:30 becomes
		// a weekly repeat.
		CanonEnvInjector.getInstance().registerLocalNotification(2, 4, weekday, 9, 30, 0, "", "Guild war", false);
		ShadowAlarmManager.ScheduledAlarm weekly = alarms.getNextScheduledAlarm();
		Calendar weeklyAt = at(weekly.getTriggerAtMs());
		assertEquals(weekday, weeklyAt.get(Calendar.DAY_OF_WEEK));
		assertEquals(9, weeklyAt.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, weeklyAt.get(Calendar.MINUTE));
		// Three days ahead at 09:30 is 2 days 10.5 hours away when asked at 23:00 and 3 days 1.5
		// hours away when asked at 08:00.
		assertTrue(weekly.getTriggerAtMs() > now + AlarmManager.INTERVAL_DAY
				&& weekly.getTriggerAtMs() <= now + 4 * AlarmManager.INTERVAL_DAY);
		assertEquals(7 * AlarmManager.INTERVAL_DAY, weekly.getIntervalMs());
	}

	@Test
	public void oneShotFiresTimeFromNowAndTheSameCallCancelsIt() {
		long now = System.currentTimeMillis();
		// Kind 2 with 600 seconds is a one-shot 600 000 ms from now with interval 0; the 5-second
		// slack covers the time between reading now and scheduling.
		CanonEnvInjector.getInstance().registerLocalNotification(5, 2, 0, 0, 0, 600, "", "Build done", false);
		// peek leaves the alarm in the list so the cancelling call below has one to remove.
		ShadowAlarmManager.ScheduledAlarm oneShot = alarms.peekNextScheduledAlarm();
		assertTrue(Math.abs(oneShot.getTriggerAtMs() - (now + 600_000)) < 5_000);
		assertEquals(0, oneShot.getIntervalMs());

		// The same id and arguments with true as the last one remove the alarm instead of setting
		// it.
		CanonEnvInjector.getInstance().registerLocalNotification(5, 2, 0, 0, 0, 600, "", "Build done", true);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void firedAlarmPostsTheMessageAndItsTapReportsTheClick() throws Exception {
		LoopbackServer dc = new LoopbackServer();
		try {
			MainApplication app = (MainApplication) activity.getApplication();
			// Points DC at the loopback server so the click report can be read back with
			// dc.next().
			GspEnvironment.getInstance().init(app, dc.url("/gsp"), new GspModuleCallback(app));
			// Registered again under the same id: the alarm carries the new text.
			CanonEnvInjector.getInstance().registerLocalNotification(3, 3, 0, 0, 0, 60, "", "Energy low", false);
			CanonEnvInjector.getInstance().registerLocalNotification(3, 3, 0, 0, 0, 60, "", "Energy full", false);
			// Sends the alarm's PendingIntent directly; idling the main looper lets the
			// notification be posted before it is read.
			alarms.getNextScheduledAlarm().operation.send();
			shadowOf(Looper.getMainLooper()).idle();

			NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification is posted under the id given to registerLocalNotification.
			Notification posted = shadowOf(manager).getNotification(3);
			assertEquals("Energy full", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

			Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
			assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
			Robolectric.buildActivity(MainActivity.class, tap).setup();
			// Opening MainActivity with the tap intent reports event "89" with taskId set to the
			// notification id.
			Map<String, String> click = dc.next();
			assertEquals("89", click.get("event"));
			assertEquals("3", click.get("taskId"));
		} finally {
			// Stopped in finally so the server is shut down even when an assertion fails.
			dc.stop();
		}
	}
}
