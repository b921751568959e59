/*
 * Tests that code reminders are scheduled with AlarmManager at 19:00 GMT+3 the day before each
 * show. Firing an alarm posts a notification that opens the landing screen. Starting the app
 * re-arms reminders only for stored codes whose reminder time is still ahead, and cancelling by
 * time removes a single alarm. Alarms are read through the Robolectric shadow the base class
 * exposes.
 */
package lb.android.vodafonecinema;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest extends CinemaTestBase {

	/**
	 * Trigger times are returned in the shadow's scheduled order, so the list comparisons also
	 * check that order.
	 */
	private List<Long> alarmTimes() {
		List<Long> times = new ArrayList<Long>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms())
			times.add(alarm.getTriggerAtMs());
		return times;
	}

	@Test
	public void reminderSetAtGenerationPostsNotificationOpeningLanding() throws Exception {
		GenerateActivity a = openGenerate(null);
		a.<Spinner>findViewById(R.id.spinner1).setSelection(2); // the show in 3 days
		idle();
		generate(a, CodeDetailFragment.class);
		// Generating a code for the show in 3 days schedules exactly one alarm, at that day's
		// reminder time.
		assertEquals(Arrays.asList(reminderTime(3)), alarmTimes());

		alarms().get(0).operation.send();
		idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the reminder time in whole seconds, cast to int.
		Notification n = shadowOf(nm).getNotification((int) (reminderTime(3) / 1000));
		assertEquals(app.getString(R.string.reminder_text), n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(LandingActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void appStartRearmsFutureCodesAndCancelRemovesOne() {
		// Stored codes have ids 9 to 13 for days -1 to 3. Day -1 and day 0 have reminder times
		// (19:00 of the day before) that have already passed, so onCreate arms only days 1, 2 and
		// 3.
		for (int day = -1; day <= 3; day++)
			storeCode(10 + day, day, 0);
		((MainApp) app).onCreate();
		assertEquals(Arrays.asList(reminderTime(1), reminderTime(2), reminderTime(3)), alarmTimes());

		// Only the alarm whose trigger time matches is removed, and the others keep their order.
		new AlarmReceiver().cancelAlarm(reminderTime(2), app);
		assertEquals(Arrays.asList(reminderTime(1), reminderTime(3)), alarmTimes());
	}
}
