/*
 * Renders the main screen and one placed widget under Robolectric and writes each one to a PNG, so
 * the drawn output can be looked at without a device. The widget goes through the same path as in
 * the widget test: update broadcast, alarm fired, then the service handler called by hand.
 */
package jalrimex.hsvuhr;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android would, under Robolectric: the main screen, then one placed widget.
 * Run with the README's start command; it writes target/main.png and target/widget.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		View screen = Robolectric.setupActivity(MainActivity.class).getWindow().getDecorView();
		// Two seconds of looper time let the pending redraws fill the digit views before the
		// screen is captured.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		save(screen, "main.png");

		// The home screen's part: place the widget and send it the update broadcast.
		Application app = RuntimeEnvironment.getApplication();
		int widgetId = shadowOf(AppWidgetManager.getInstance(app))
				.createWidget(HSVUhrWidget.class, R.layout.hsvuhr_widget);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setClass(app, HSVUhrWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
		ShadowLooper.idleMainLooper();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(UpdateService.class, started).create().get().onHandleIntent(started);
		View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
		// The view from getViewFor has never been laid out, and save sizes its bitmap from
		// getWidth and getHeight, so the widget first gets a fixed 320 by 80 frame.
		widget.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
		widget.layout(0, 0, 320, 80);
		save(widget, "widget.png");
	}

	private static void save(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist
		// or FileOutputStream throws.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(file.getAbsolutePath());
	}
}
