/*
 * Schedules and delivers reminder notifications for saved codes. setAlarm registers a wake-up
 * broadcast back to this receiver, with the trigger time in the "dateTime" extra. onReceive then
 * posts a notification that opens LandingActivity. renewAlarms rebuilds alarms from DbWrapper's
 * codes, and cancelAlarm removes one. The trigger time divided by 1000 serves as both the
 * PendingIntent request code and the notification id, so cancelling needs the exact time that was
 * set.
 */
package lb.android.vodafonecinema;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import lb.android.vodafonecinema.utils.CodeData;
import lb.android.vodafonecinema.utils.DbWrapper;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The partial wake lock keeps the CPU running from acquire to release, so the notification
		// is posted even if the device was asleep when the alarm fired.
		@SuppressWarnings("deprecation")
		PowerManager.WakeLock wl = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Wake up");
		wl.acquire();
		
		NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
    	long dateTime = intent.getExtras().getLong("dateTime");
    	MainApp.loge("AAAAAAA: " + dateTime);
				  
	  	Intent i = new Intent(context, LandingActivity.class);
	  	i.putExtra("fromAlarm", true);
	  	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	  	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);
	  	Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    
    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
        	.setSmallIcon(R.drawable.ic_stat_notify_msg)
        	.setContentTitle(context.getResources().getString(R.string.app_name))
        	.setAutoCancel(true)
        	.setSound(alarmSound)
        	.setContentText(context.getResources().getString(R.string.reminder_text));
    
    	mBuilder.setContentIntent(contentIntent);
    	notifManager.notify((int) (dateTime / 1000), mBuilder.build());
    	wl.release();
	}       

	public void setAlarm(long dateTime, Context context)
	{
		MainApp.logv("alarm set to " + dateTime);
		
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	  	Intent i = new Intent(context, AlarmReceiver.class);
	  	i.putExtra("dateTime", dateTime);
	  	// The request code makes each trigger time a distinct PendingIntent. Two calls with the
	  	// same time, for example 1700000000000 ms (request code 1700000000), replace each other
	  	// rather than stacking.
	  	PendingIntent pi = PendingIntent.getBroadcast(context, (int) (dateTime / 1000), i, 0);
	  	am.set(AlarmManager.RTC_WAKEUP, dateTime, pi);
	}
	
	@SuppressWarnings("deprecation")
	public void renewAlarms(Context context) {
		ArrayList<CodeData> codes = DbWrapper.getInstance(context).getCodes();
		if (codes.size() > 0) {
			GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT+3"));
			gc.setTime(new Date());
			gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
			gc.set(GregorianCalendar.MINUTE, 0);
			gc.set(GregorianCalendar.SECOND, 0);
			int today = (int) (gc.getTimeInMillis() / 1000);
			for (CodeData code : codes) {
				if (code.date > today) {
					// Dates are in seconds. Subtracting a day and adding 19 hours rings 5 hours
					// before the date, so a code dated at midnight GMT+3 rings at 19:00 the
					// previous evening. Codes not after today's midnight get no alarm.
					setAlarm((code.date - 86400L + 68400L) * 1000L, context);
				}
			}
		}
	}
	
	public void cancelAlarm(long dateTime,Context context)
	{
	  Intent intent = new Intent(context, AlarmReceiver.class);
	  // The extra is left out because PendingIntent matching ignores extras; only the request code
	  // and component must match what setAlarm used.
	  PendingIntent sender = PendingIntent.getBroadcast(context, (int) (dateTime / 1000), intent, 0);
	  AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	  alarmManager.cancel(sender);
	}
}
