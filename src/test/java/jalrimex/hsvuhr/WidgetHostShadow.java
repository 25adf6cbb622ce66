/*
 * Makes a provider-wide RemoteViews update reach every placed widget of that provider by passing
 * it to the per-id overload, so tests that read a widget's view through getViewFor see it.
 */
package jalrimex.hsvuhr;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the part of Android's widget service that Robolectric leaves out: an update by
 * ComponentName is applied to every placed widget of that provider.
 */
@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
