/*
 * Full-screen view of the same elapsed-time clock the widget shows, redrawn about ten times a
 * second, plus a share action. onCreate logs an analytics event, initialises Joda-Time before any
 * Helpers call, sets the date-dependent logo and starts a self-restarting CountDownTimer. Each
 * tick renders every formatted part into its ImageView as an LCD-font bitmap, and onDestroy stops
 * that loop. onShareClick builds a German sentence from the unformatted parts and hands it to the
 * system share chooser.
 */
package jalrimex.hsvuhr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import net.danlew.android.joda.JodaTimeAndroid;

public class MainActivity extends Activity {

	private CountDownTimer countDownTimer;

	/**
	 * These are separate from the static fields in HSVUhrWidget. They are built lazily by onCreate
	 * or onShareClick, whichever runs first in the process.
	 */
	public static GoogleAnalytics analytics;
	public static Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (analytics == null || tracker == null) {
			analytics = GoogleAnalytics.getInstance(this);
			// The dispatch period is given in seconds, so queued hits go out every 1800 s, i.e.
			// every half hour.
			analytics.setLocalDispatchPeriod(30 * 60);
			tracker = analytics.newTracker("UA-XXXXXXXX-X");
			tracker.enableExceptionReporting(true);
			tracker.enableAdvertisingIdCollection(true);
		}
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory("App")
				.setAction("opened")
				.build());

		// Initialize JodaTime for Android
		JodaTimeAndroid.init(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Get Logo-ID for current date and set HSV-Logo
		ImageView imageViewHSV = findViewById(R.id.imageViewHSV);
		imageViewHSV.setImageResource(Helpers.getLogoId());

		// countDownTimer
		if (countDownTimer != null){
			countDownTimer.cancel();
			countDownTimer = null;
		}

		// Runs for 20000 ms with a tick every 100 ms, so each round gives about 200 redraws.
		// Callbacks arrive on the main thread, which lets onTick touch views directly.
		countDownTimer = new CountDownTimer(20000, 100) {
			public void onTick(long millisUntilFinished) {
				// Get formated HSV time and update clock
				HashMap<String, String> formatedHsvTime = Helpers.getFormatedHsvTime();
				setBitmap(getBaseContext(),
						findViewById(R.id.imageViewJahre),
						formatedHsvTime.get("years"));
				setBitmap(getBaseContext(),
						findViewById(R.id.imageViewTage),
						formatedHsvTime.get("days"));
				setBitmap(getBaseContext(),
						findViewById(R.id.imageViewStunden),
						formatedHsvTime.get("hours"));
				setBitmap(getBaseContext(),
						findViewById(R.id.imageViewMinuten),
						formatedHsvTime.get("minutes"));
				setBitmap(getBaseContext(),
						findViewById(R.id.imageViewSekunden),
						formatedHsvTime.get("seconds"));
			}

			public void onFinish() {
				// Restarting the same timer from its own finish makes the 20 s countdown loop
				// without end, so only the cancel in onDestroy stops it.
				countDownTimer.start();
			}

		}.start();
	}

	@Override
	protected void onDestroy() {
		// Stop the looping timer, so it no longer redraws this activity once it is gone
		countDownTimer.cancel();
		super.onDestroy();
	}

	// conversion DIP to Pixel
	private static int convertDiptoPix(Context context, float dip){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	// create the LCD-like bitmap
	private static void setBitmap(Context context, ImageView imageViewText, String text){
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		Typeface lcdTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/lcd.TTF");
		paint.setTypeface(lcdTypeface);
		int fontSizePX = convertDiptoPix(context, 32);
		paint.setTextSize(fontSizePX);

		Rect bounds = new Rect();
		// Height comes from the glyph "0" rather than from the text, so every digit image shares
		// one height. Drawing at baseline y = height puts the digit bottoms on the bitmap's lower
		// edge.
		paint.getTextBounds("0", 0, 1, bounds);

		// Width is the full advance of the text. An empty string would give 0, which
		// Bitmap.createBitmap rejects.
		int width = (int)paint.measureText(text);

		Bitmap bitmap = Bitmap.createBitmap(width, bounds.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		canvas.drawText(text, 0, bounds.height(), paint);
		imageViewText.setImageBitmap(bitmap);
	}

	// share text
	public void onShareClick(View view){
		if (analytics == null || tracker == null) {
			analytics = GoogleAnalytics.getInstance(this);
			analytics.setLocalDispatchPeriod(30 * 60);
			tracker = analytics.newTracker("UA-XXXXXXXX-X");
			tracker.enableExceptionReporting(true);
			tracker.enableAdvertisingIdCollection(true);
		}
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory("App")
				.setAction("shared")
				.build());

		// Uses the raw integers, not the padded strings, so the sentence reads "5 Stunden" rather
		// than "05 Stunden".
		HashMap<String, Integer> hsvTime = Helpers.getHsvTime();

		int years = hsvTime.get("years");
		int days = hsvTime.get("days");
		int hours = hsvTime.get("hours");
		int minutes = hsvTime.get("minutes");

		// compose the text
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String yearsText = String.valueOf(years) + " Jahren";
		String daysText = String.valueOf(days) + " Tagen";
		// Singular German forms replace the count when it is 1: days 1, hours 5 and minutes 1
		// yield "einem Tag, 5 Stunden und einer Minute".
		if (days==1){
			daysText = "einem Tag";
		}
		String hoursText = String.valueOf(hours) + " Stunden";
		if (hours==1){
			hoursText = "einer Stunde";
		}
		String minutesText = String.valueOf(minutes) + " Minuten";
		if (minutes==1){
			minutesText = "einer Minute";
		}
		String shareBody = "Nur der HSV!\n\nBundesligaverein seit " +
				yearsText + ", " + daysText + ", " +
				hoursText + " und " + minutesText + "." +
				"\n\nhttps://play.google.com/store/apps/details?id=jalrimex.hsvuhr";
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent,
				"Teile die HSV-Uhr mit deinen Freunden! Sei stolz, nur der HSV!"));
	}
}
