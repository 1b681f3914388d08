/*
 * Home-screen widget showing the saved weather of the city chosen in WeatherSetting. onUpdate
 * starts UpdateService and draws once. While that service runs, its receiver redraws the widget
 * each time ACTION_WIDGET_CHANGE is broadcast. Both paths go through the static update, which
 * reads the weather from shared preferences and pushes one RemoteViews to every instance.
 */
package com.talrerio.activities;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.talrerio.weather.BaseWeather;
import com.talrerio.weather.WeatherSetting;
import com.talrerio.weather.XmlParseHandler;

/**
 * The home-screen widget: the saved weather of the city picked in WeatherSetting. It is
 * redrawn on APPWIDGET_UPDATE and, while UpdateService runs, on the app's widget-change
 * broadcast.
 */
public class BriefWidget extends AppWidgetProvider {

	/**
	 * The broadcast that other parts of the app send once the saved weather changes.
	 */
	public static final String ACTION_WIDGET_CHANGE = "com.talrerio.activities.widgetchange.ACTION";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Starts the service so later change broadcasts have a registered receiver.
		context.startService(new Intent(context, UpdateService.class));
		update(context);
	}

	static void update(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.briefwidget);
		BaseWeather bw = BaseWeather.loadWeatherFromSetting(
				context.getSharedPreferences(BaseWeather.SETTING_INFOS, Context.MODE_PRIVATE));
		// With no saved weather the image and texts are left as the layout has them, but the click
		// action is still set.
		if (bw != null) {
			views.setImageViewResource(R.id.ImageView, XmlParseHandler.getImageName(bw.getCurrent_img(), true));
			// Reads as, for example, the city name, then "23°C", then the hint.
			views.setTextViewText(R.id.TextViewSummary, bw.getCityName() + " " + bw.getCurrent_temp()
					+ "°C " + bw.getCurrent_hint());
			views.setTextViewText(R.id.TextViewUpdatetime, bw.getUpdateTime());
		}
		// Tapping the summary opens WeatherSetting. FLAG_IMMUTABLE is required for PendingIntents
		// on recent Android versions.
		views.setOnClickPendingIntent(R.id.TextViewSummary, PendingIntent.getActivity(context, 0,
				new Intent(context, WeatherSetting.class), PendingIntent.FLAG_IMMUTABLE));
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Looks up all instances of this provider rather than using the ids given to onUpdate, so
		// broadcast-driven redraws reach every widget.
		manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, BriefWidget.class)), views);
	}

	public static class UpdateService extends Service {

		private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				update(context);
			}
		};

		@Override
		public void onCreate() {
			super.onCreate();
			// Dynamic registration ties the receiver's life to the service, and it is removed in
			// onDestroy.
			registerReceiver(changeReceiver, new IntentFilter(ACTION_WIDGET_CHANGE));
		}

		@Override
		public void onDestroy() {
			unregisterReceiver(changeReceiver);
			super.onDestroy();
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}
}
