/*
 * Renders one widget frame each time the minute alarm from HSVUhrWidget delivers an intent. It
 * sets the date-dependent logo, draws the years, days, hours and minutes as LCD-font bitmaps, and
 * makes a tap on the widget open MainActivity. It then pushes the result to every placed widget of
 * the provider at once.
 */
package jalrimex.hsvuhr;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.RemoteViews;

import java.util.HashMap;

import net.danlew.android.joda.JodaTimeAndroid;

public class UpdateService extends IntentService {

	public UpdateService() {
		super("HSV Uhr UpdateService");
	}

	@Override
	public void onCreate() {
		// Joda-Time is initialised in the service's own onCreate so Helpers can resolve time zones
		// even when no activity has run in this process.
		super.onCreate();
		// Initialize JodaTime for Android
		JodaTimeAndroid.init(this);
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time, so the bitmap work does not
	 * block the main thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Build the widget update for today
		RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.hsvuhr_widget);

		// Get Logo-ID for current date and set HSV-Logo
		int logoId = Helpers.getLogoId();
		updateViews.setImageViewResource(R.id.imageViewWHSV, logoId);

		// Get formated HSV time and update clock
		HashMap<String, String> formatedHsvTime = Helpers.getFormatedHsvTime();
		// Seconds are not drawn, since with one redraw per minute they would stand still between
		// updates.
		updateViews.setImageViewBitmap(R.id.imageViewWJahre,
				getBitmap(this, formatedHsvTime.get("years")));
		updateViews.setImageViewBitmap(R.id.imageViewWTage,
				getBitmap(this, formatedHsvTime.get("days")));
		updateViews.setImageViewBitmap(R.id.imageViewWStunden,
				getBitmap(this, formatedHsvTime.get("hours")));
		updateViews.setImageViewBitmap(R.id.imageViewWMinuten,
				getBitmap(this, formatedHsvTime.get("minutes")));


		// Push update for this widget to the home screen
		Intent openAppIntent = new Intent(this, MainActivity.class);
		PendingIntent pendingAppIntent = PendingIntent.getActivity(this, 0, openAppIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.widgetLayout, pendingAppIntent);

		ComponentName thisWidget = new ComponentName(this, HSVUhrWidget.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		// Passing the ComponentName rather than widget ids applies the same RemoteViews to all
		// instances of this provider.
		appWidgetManager.updateAppWidget(thisWidget, updateViews);

	}

	// conversion DIP to Pixel
	public static int convertDiptoPix(Context context, float dip){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	// create LCD-like bitmap
	public static Bitmap getBitmap(Context context, String text){
		int fontSizePX = convertDiptoPix(context, 32);
		Paint paint = new Paint();
		Typeface lcdTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/lcd.TTF");

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(lcdTypeface);
		paint.setColor(Color.WHITE);
		paint.setTextSize(fontSizePX);

		Rect bounds = new Rect();
		paint.getTextBounds("0",0,1,bounds);
		int width = (int)paint.measureText(text);

		// Uses the same sizing as MainActivity's on-screen digits: height from the glyph "0",
		// width from the text, and the baseline on the bottom edge. The bitmap is returned so it
		// can travel inside RemoteViews.
		Bitmap bitmap = Bitmap.createBitmap(width, bounds.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		canvas.drawText(text, 0, bounds.height(), paint);

		return bitmap;
	}
}
