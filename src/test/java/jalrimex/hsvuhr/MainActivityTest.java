/*
 * Exercises the main screen and holds helpers that the other tests import: freezing Joda's clock
 * at a Berlin time, polling captured logs for analytics hits, and reading a drawn digit bitmap's
 * width. The tests cover the seasonal logo, looper-driven redraws, the opening hit, the end of
 * redraws after destroy, and the share text.
 */
package jalrimex.hsvuhr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import net.danlew.android.joda.JodaTimeAndroid;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void resetClock() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	/** Fixes "now" at a Berlin wall-clock time. */
	static void fixNow(int year, int month, int day, int hour, int minute, int second) {
		// Joda on Android needs its time-zone data set up before forID can resolve a zone, so the
		// setup runs on every fix.
		JodaTimeAndroid.init(RuntimeEnvironment.getApplication());
		DateTimeUtils.setCurrentMillisFixed(new DateTime(year, month, day, hour, minute, second,
				DateTimeZone.forID("Europe/Berlin")).getMillis());
	}

	/** Waits (bounded) for the analytics library to log the delivery of a hit with this action. */
	static void assertHitDelivered(String category, String action) throws InterruptedException {
		// The loop makes at most 100 rounds of 100 ms, about ten seconds, because the log line can
		// appear after the sending call has returned.
		for (int i = 0; i < 100; i++) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
				if (item.msg.contains("Hit delivery requested") && item.msg.contains("ec=" + category)
						&& item.msg.contains("ea=" + action)) {
					return;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no hit ec=" + category + " ea=" + action);
	}

	@Test
	public void mainScreenShowsLogoAndRedrawsDigitsAndReportsOpening() throws Exception {
		// Makes Log.isLoggable true at verbose level for the analytics tag, so code that checks it
		// before logging writes the lines that assertHitDelivered searches for.
		ShadowLog.setLoggable("GAv4", Log.VERBOSE);
		fixNow(2026, 12, 24, 12, 0, 0);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		View screen = activity.getWindow().getDecorView();
		assertEquals(R.drawable.hsvsanta, shadowOf(((ImageView) activity.findViewById(R.id.imageViewHSV))
				.getDrawable()).getCreatedFromResId());

		// Advancing the looper by 100 ms runs the pending redraw, which turns the digit fields
		// into bitmaps.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		int[] digits = {R.id.imageViewJahre, R.id.imageViewTage, R.id.imageViewStunden,
				R.id.imageViewMinuten, R.id.imageViewSekunden};
		for (int id : digits) {
			assertTrue(width(screen, id) > 0);
		}
		// Three-digit days ("121") are drawn wider than two-digit years ("63").
		assertTrue(width(screen, R.id.imageViewTage) > width(screen, R.id.imageViewJahre));
		assertHitDelivered("App", "opened");

		// Once the screen is destroyed, its clock stops redrawing.
		controller.destroy();
		ImageView seconds = screen.findViewById(R.id.imageViewSekunden);
		// Clearing the drawable and then advancing 30 s shows whether anything still redraws; a
		// null drawable means the clock stopped.
		seconds.setImageDrawable(null);
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertNull(seconds.getDrawable());
	}

	/** Width of the bitmap that the code drew into the ImageView with this id. */
	static int width(View root, int id) {
		return ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void shareButtonOpensChooserWithGermanText() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The clock is fixed after setup, so the message must be built when the button is clicked,
		// not when the activity is created.
		fixNow(2026, 12, 16, 8, 10, 5);
		assertEquals("Nur der HSV!\n\nBundesligaverein seit 63 Jahren, 113 Tagen, 15 Stunden und 10 Minuten."
				+ "\n\nhttps://play.google.com/store/apps/details?id=jalrimex.hsvuhr", share(activity));
		fixNow(2025, 8, 25, 18, 1, 30);
		// Counts of one use the German singular forms, and the seconds are left out of the text.
		assertEquals("Nur der HSV!\n\nBundesligaverein seit 62 Jahren, einem Tag, einer Stunde und einer Minute."
				+ "\n\nhttps://play.google.com/store/apps/details?id=jalrimex.hsvuhr", share(activity));
	}

	private static String share(MainActivity activity) {
		// The share button is taken as the last child of the layout root, so this test depends on
		// the order of the layout.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		layout.getChildAt(layout.getChildCount() - 1).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}
}
