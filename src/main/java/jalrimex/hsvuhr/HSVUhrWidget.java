/*
 * Keeps the home-screen widget refreshed and reports its lifecycle to Google Analytics. Each
 * update callback replaces one repeating alarm that starts UpdateService every minute, and
 * disabling the last widget cancels that alarm. The enable and disable callbacks lazily build a
 * tracker held in static fields and send one event each.
 */
package jalrimex.hsvuhr;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Implementation of App Widget functionality.
 */
public class HSVUhrWidget extends AppWidgetProvider {

	/**
	 * Shared by all instances of this provider in the process, and filled on first use in
	 * onEnabled or onDisabled.
	 */
	public static GoogleAnalytics analytics;
	public static Tracker tracker;

	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Schedule the update service to run every minute
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(context, UpdateService.class);
		// Request code 0 and an equal intent give the same PendingIntent identity here and in
		// onDisabled, so cancel removes the earlier alarm instead of stacking a second one.
		PendingIntent pending = PendingIntent.getService(context, 0, alarmIntent, 0);
		// Cancel old AlarmManager if still exists
		alarmManager.cancel(pending);

		// The first run fires immediately, then every 60000 ms. ELAPSED_REALTIME does not wake a
		// sleeping device, so ticks wait until it is awake.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime(), 60000, pending);
	}

	@Override
	public void onEnabled(Context context) {
		if (analytics == null || tracker == null) {
			analytics = GoogleAnalytics.getInstance(context);
			analytics.setLocalDispatchPeriod(30 * 60);
			tracker = analytics.newTracker("UA-XXXXXXXX-X");
			tracker.enableExceptionReporting(true);
			tracker.enableAdvertisingIdCollection(true);
		}
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory("Widget")
				.setAction("enabled")
				.build());
	}

	@Override
	public void onDisabled(Context context) {
		if (analytics == null || tracker == null) {
			analytics = GoogleAnalytics.getInstance(context);
			analytics.setLocalDispatchPeriod(30 * 60);
			tracker = analytics.newTracker("UA-XXXXXXXX-X");
			tracker.enableExceptionReporting(true);
			tracker.enableAdvertisingIdCollection(true);
		}
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory("Widget")
				.setAction("disabled")
				.build());

		// The last widget is gone: cancel the alarm that onUpdate scheduled
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(PendingIntent.getService(context, 0, new Intent(context, UpdateService.class), 0));
	}
}
