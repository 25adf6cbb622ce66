/*
 * Drives the widget provider through real broadcasts under Robolectric and checks the repeating
 * alarm it keeps, the views its update service draws and the analytics hits it sends. Each test
 * follows the same order: update broadcast, alarm fired, then the service's handler called by
 * hand. Joda's shared clock is frozen with fixNow and reset after each test so that later tests
 * see real time.
 */
package jalrimex.hsvuhr;

import static jalrimex.hsvuhr.MainActivityTest.assertHitDelivered;
import static jalrimex.hsvuhr.MainActivityTest.fixNow;
import static jalrimex.hsvuhr.MainActivityTest.width;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HSVUhrWidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric's shadow of the alarm service records set and cancelled alarms, so tests can
	 * inspect them and fire them.
	 */
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

	@After
	public void resetClock() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	private void broadcast(String action, int... widgetIds) {
		app.sendBroadcast(new Intent(action).setClass(app, HSVUhrWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds));
		// Broadcasts are queued on the main looper, and idling it runs the provider's onReceive
		// before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void updateKeepsOneRepeatingAlarmForTheUpdateService() {
		broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, 1);
		broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, 1);
		// A second update must replace the alarm rather than add one, so the count stays at one.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
		// A non-waking alarm that repeats every 60000 ms, which is once a minute.
		assertEquals(60000, alarm.getIntervalMs());
		assertEquals(UpdateService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alarmRedrawsPlacedWidgetWhoseTapOpensTheApp() {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int widgetId = shadowOf(manager).createWidget(HSVUhrWidget.class, R.layout.hsvuhr_widget);
		broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, widgetId);
		fixNow(2026, 10, 31, 12, 0, 0);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Robolectric records the service start without running it, so the test builds the service
		// and calls its handler itself.
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(UpdateService.class, started).create().get().onHandleIntent(started);

		View widget = shadowOf(manager).getViewFor(widgetId);
		assertEquals(R.drawable.hsvhalloween, shadowOf(((ImageView) widget.findViewById(R.id.imageViewWHSV))
				.getDrawable()).getCreatedFromResId());
		int[] digits = {R.id.imageViewWJahre, R.id.imageViewWTage, R.id.imageViewWStunden, R.id.imageViewWMinuten};
		for (int id : digits) {
			// A positive bitmap width shows that each digit field received a drawn bitmap.
			assertTrue(width(widget, id) > 0);
		}
		widget.findViewById(R.id.widgetLayout).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void enablingAndDisablingAreReportedAndDisablingStopsTheAlarm() throws Exception {
		ShadowLog.setLoggable("GAv4", Log.VERBOSE);
		broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
		assertHitDelivered("Widget", "enabled");
		broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, 1);
		broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		assertHitDelivered("Widget", "disabled");
		// The update in between schedules an alarm, so the empty list proves that disabling
		// cancelled it.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
