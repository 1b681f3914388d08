/*
 * Lets the user pick a city, fetches its weather off the UI thread, shows current conditions plus
 * three forecast days, and prompts the home-screen widget to refresh. The city and the last saved
 * weather both come from the `settings` preferences, so the screen shows stored data at once. A
 * click on OK starts `getWeatherThread`, which calls `WeatherHelper.getWeatherAndSave` and posts
 * the result to `handler`. The posted task redraws through `displayWeather` or shows a toast for a
 * known `messageCode`. The widget refresh path depends on whether `BriefWidget.UpdateService` is
 * running.
 */
package com.talrerio.weather;

import TalreRio.Util.StringUtil;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrerio.activities.BriefWidget;
import com.talrerio.activities.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class WeatherSetting extends Activity {

	private EditText cityedit;

	private Button btnOk;

	private TextView tvUpdatetime;

	private ImageView imgView1;
	private TextView textViewSummary1;

	private ImageView imgView2;
	private TextView textViewSummary2;

	private ImageView imgView3;
	private TextView textViewSummary3;

	/**
	 * Icon and summary for current conditions; the fields numbered 1 to 3 hold the three forecast
	 * days in list order.
	 */
	private ImageView imgView;
	
	private TextView textViewSummary;

	private SharedPreferences settings;

	/**
	 * Created in onCreate on the UI thread, so runnables posted from the worker thread run on that
	 * thread and may touch views.
	 */
	private Handler handler;

	/**
	 * Keeps the last fetch thread so that a second click while it is alive does not start another
	 * request.
	 */
	private getWeatherThread thread;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.weather_setting);
		
		handler = new Handler();
		
		// Must come before `lookForControls`' caller reads the city and before
		// `displayWeather(null)`, both of which read these preferences.
		settings = getSharedPreferences(BaseWeather.SETTING_INFOS, MODE_PRIVATE);

		lookForControls();
		
		cityedit.setText(settings.getString(BaseWeather.CITY_NAME, ""));
		
		// Passing null makes `displayWeather` draw whatever weather was last saved, so the screen
		// is filled before any network call.
		displayWeather(null);
	}

	private void lookForControls() {
		cityedit = (EditText) findViewById(R.id.cityedit);
		btnOk = (Button) findViewById(R.id.ButtonOk);
		btnOk.setOnClickListener(new ButtonOkListener());

		tvUpdatetime = (TextView) findViewById(R.id.TextViewUpdatetime);

		imgView = (ImageView) findViewById(R.id.ImageView);
		imgView1 = (ImageView) findViewById(R.id.ImageView01);
		imgView2 = (ImageView) findViewById(R.id.ImageView02);
		imgView3 = (ImageView) findViewById(R.id.ImageView03);

		textViewSummary = (TextView) findViewById(R.id.TextViewSummary);
		textViewSummary1 = (TextView) findViewById(R.id.TextViewSummary1);
		textViewSummary2 = (TextView) findViewById(R.id.TextViewSummary2);
		textViewSummary3 = (TextView) findViewById(R.id.TextViewSummary3);
	}

	/**
	 * Draws `bw`, or the saved weather when `bw` is null; if neither exists the views keep their
	 * layout defaults.
	 */
	private void displayWeather(BaseWeather bw) {
		
		if(bw == null){
			bw = BaseWeather.loadWeatherFromSetting(settings);
		}
		
		if (bw != null) {
			//更新时间 提取时间信息
			String tstr = "";
			try {
				// The stored update time is read as GMT and re-formatted in the device zone, e.g.
				// "2011-06-15 08:00" becomes "2011-06-15 16:00" on a GMT+8 device. A parse failure
				// leaves `tstr` empty, so only the label that follows is shown.
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				sf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
				Date date = sf.parse(bw.getUpdateTime());
				sf.setTimeZone(TimeZone.getDefault());
				tstr = "更新时间："+ sf.format(date)+"\n";
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			tstr+="天气实况:";
			tvUpdatetime.setText(tstr);
			
			// True lets the current icon switch to its night variant; forecast icons pass false
			// and always use the day image.
			imgView.setImageResource(XmlParseHandler.getImageName(bw.getCurrent_img(), true));
			textViewSummary.setText(bw.getCurrent_temp()+"°C" +" "+ bw.getCurrent_hint()+" "+bw.getCurrent_humidity()+"\n"+bw.getCurrent_wind());
			

			// Expects at least three forecast entries, since `get(2)` on a shorter list throws
			// `IndexOutOfBoundsException`; null entries are skipped below.
			ArrayList<WeatherInfo> wealist = bw.getWeatherList();
			WeatherInfo wea = wealist.get(0);
			WeatherInfo wea2 = wealist.get(1);
			WeatherInfo wea3 = wealist.get(2);

			if (wea != null) {
				imgView1.setImageResource(XmlParseHandler.getImageName(wea.getCurrently_img(),false));
				StringBuilder sb = new StringBuilder();
				sb.append(wea.getCurrently_date()).append(" ")
				  .append(wea.getCurrently_week()).append("\n")
				  .append(wea.getTemperature_min()).append("~")
				  .append(wea.getTemperature_max()).append("°C")
				  .append(" ").append(wea.getCurrently_hint());
				
				textViewSummary1.setText(sb.toString());
			}

			if (wea2 != null) {
				imgView2.setImageResource(XmlParseHandler.getImageName(wea2.getCurrently_img(),false));
				StringBuilder sb = new StringBuilder();
				sb.append(wea2.getCurrently_date()).append(" ")
				  .append(wea2.getCurrently_week()).append("\n")
				  .append(wea2.getTemperature_min()).append("~")
				  .append(wea2.getTemperature_max()).append("°C")
				  .append(" ").append(wea2.getCurrently_hint());
				textViewSummary2.setText(sb.toString());
			}

			if (wea3 != null) {
				imgView3.setImageResource(XmlParseHandler.getImageName(wea3.getCurrently_img(),false));
				StringBuilder sb = new StringBuilder();
				sb.append(wea3.getCurrently_date()).append(" ")
				  .append(wea3.getCurrently_week()).append("\n")
				  .append(wea3.getTemperature_min()).append("~")
				  .append(wea3.getTemperature_max()).append("°C")
				  .append(" ").append(wea3.getCurrently_hint());
				textViewSummary3.setText(sb.toString());
			}
		}
	}

	private class ButtonOkListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (StringUtil.isNullOrEmpty(cityedit.getText().toString())) {
				Toast.makeText(WeatherSetting.this, "城市名不能为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				// A click while a fetch is still running is ignored rather than queued.
				if (thread == null || !thread.isAlive()) {
					thread = new getWeatherThread();
					thread.start();
				}
			}
		}
	}

	/**
	 * Runs the network fetch and save off the UI thread, then hands the result to the UI thread
	 * through `handler`.
	 */
	public class getWeatherThread extends Thread {
		@Override
		public void run() {
			final BaseWeather weather = WeatherHelper.getWeatherAndSave(cityedit
					.getText().toString(), settings);
			
			// The result is captured in a final local so the posted runnable sees the same value
			// after `run` returns.
			handler.post(new Runnable() {
                public void run() {
                	if(weather != null){
                		displayWeather(weather);
                		//通知widget 去更新
                		if(isWeatherServiceRunning(getApplicationContext())){
                			// With the update service alive, the widget's own change action is
                			// broadcast.
                			Intent intent = new Intent(BriefWidget.ACTION_WIDGET_CHANGE); 
                            sendBroadcast(intent);
                		}else{
                			// Without the service, a standard `ACTION_APPWIDGET_UPDATE` carrying
                			// every placed `BriefWidget` id is sent, so the provider refreshes
                			// each instance.
                			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WeatherSetting.this);  
                            ComponentName appwidget = new ComponentName(WeatherSetting.this, BriefWidget.class);  
                            int[] ids = appWidgetManager.getAppWidgetIds(appwidget);  
                            Intent intent = new Intent();  
                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);  
                            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);  
                            sendBroadcast(intent);
                		}
                		
                	}else{
                		// Any other code shows no message.
                		if(WeatherHelper.messageCode == BaseWeather.CITY_NOT_EXIST){
                			// `messageCode` is a static field on `WeatherHelper`, read here only
                			// after the fetch has returned null.
                			Toast.makeText(WeatherSetting.this, R.string.city_error, Toast.LENGTH_SHORT).show();
                		}else if(WeatherHelper.messageCode == BaseWeather.NET_LINK_ERROR){
                			Toast.makeText(WeatherSetting.this, R.string.net_error,Toast.LENGTH_SHORT).show();
                		}
                	}
                }
            });
		}
	}

	/**
	 * Reports whether `BriefWidget.UpdateService` appears among the running services, matching by
	 * class name only.
	 */
	public static boolean isWeatherServiceRunning(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most 30 running services, so a matching service beyond that count is
		// reported as not running.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);

		for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
			ComponentName serviceName = serviceInfo.service;
			if (serviceName.getClassName().equals(
					BriefWidget.UpdateService.class.getName())) {
				return true;
			}
		}
		return false;
	}

}
