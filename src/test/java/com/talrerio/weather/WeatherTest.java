/*
 * Drives WeatherSetting through fetch, which types a city, taps OK and polls until a toast or the
 * update-time text appears. The first test first creates a BriefWidget instance. It then builds
 * the UpdateService that this starts and lists it as running, so the saved city's change reaches
 * the widget's view. Asia/Shanghai is made the default time zone while the shown times are checked
 * and is restored afterwards. The failure test sends every connection through a proxy that cannot
 * be reached.
 */
package com.talrerio.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.talrerio.activities.BriefWidget;
import com.talrerio.activities.R;
import com.talrerio.stubs.StubRunner;
import com.talrerio.stubs.Stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Weather: WeatherSetting (launched as the widget's click launches it) fetches a city's weather
 * from the weather stand-in, shows and saves it, and the widget follows.
 */
@RunWith(StubRunner.class)
public class WeatherTest {
	private Application app;

	@Before
	public void setUp() {
		Stubs.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void cityWeatherShownSavedAndOnTheWidget() throws Exception {
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// Creating the widget runs its provider, which starts UpdateService; the next two lines
		// assert that this is the service started.
		int widget = shadowOf(widgets).createWidget(BriefWidget.class, R.layout.briefwidget);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BriefWidget.UpdateService.class.getName(), service.getComponent().getClassName());
		// Only onCreate runs; no start command is delivered.
		Robolectric.buildService(BriefWidget.UpdateService.class, service).create();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = service.getComponent();
		// ActivityManager now reports UpdateService as running, as it would on a device after the
		// service was created.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

		TimeZone zone = TimeZone.getDefault();
		// The screen formats times in the default zone, and so does the parse below; the finally
		// block restores the zone so other tests keep the machine's own.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			final WeatherSetting screen = fetch("Shanghai");
			SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String updated = text(screen, R.id.TextViewUpdatetime);
			assertTrue(updated, updated.startsWith("更新时间：") && updated.endsWith("天气实况:"));
			// The prefix is 5 characters and "yyyy-MM-dd HH:mm" is 16, so characters 5 to 21 hold
			// the time. It must lie within two minutes of now.
			long shown = local.parse(updated.substring(5, 21)).getTime();
			assertTrue(updated, Math.abs(shown - System.currentTimeMillis()) < 120000);
			assertEquals("28°C Partly Cloudy Humidity: 70%\nWind: SE at 7 km/h", text(screen, R.id.TextViewSummary));
			Calendar day = Calendar.getInstance();
			String[] lows = { "23~30°C Partly Cloudy", "24~31°C Thunderstorm", "22~27°C Light rain" };
			int[] rows = { R.id.TextViewSummary1, R.id.TextViewSummary2, R.id.TextViewSummary3 };
			// Rows 1 to 3 start with today's date, then tomorrow's, then the day after, since day
			// advances one day per pass. Each row ends with a line holding the range and
			// condition.
			for (int i = 0; i < 3; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
				String row = text(screen, rows[i]);
				assertTrue(row, row.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " "));
				assertTrue(row, row.endsWith("\n" + lows[i]));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
		// A successful fetch saves the city under CITY_NAME in the "weather" preferences.
		assertEquals("Shanghai", app.getSharedPreferences("weather", Context.MODE_PRIVATE).getString("CITY_NAME", null));
		shadowOf(Looper.getMainLooper()).idle(); // the change broadcast
		// After the broadcast is handled, the widget's summary shows the city, then the current
		// temperature and condition.
		TextView onWidget = (TextView) shadowOf(widgets).getViewFor(widget).findViewById(R.id.TextViewSummary);
		assertEquals("Shanghai 28°C Partly Cloudy", onWidget.getText().toString());
	}

	@Test
	public void unknownCityToasts() throws Exception {
		fetch("Atlantis");
		assertEquals(app.getString(R.string.city_error), ShadowToast.getTextOfLatestToast());
		// A city the service does not know saves nothing, so the default "" comes back.
		assertEquals("", app.getSharedPreferences("weather", Context.MODE_PRIVATE).getString("CITY_NAME", ""));
	}

	@Test
	public void networkFailureToasts() throws Exception {
		ProxySelector old = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() { // the phone has no way out
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			fetch("Shanghai");
		} finally {
			ProxySelector.setDefault(old);
		}
		assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
	}

	/** Types the city, taps OK and waits for the screen or a toast. */
	private WeatherSetting fetch(String city) throws Exception {
		final WeatherSetting screen = Robolectric.buildActivity(WeatherSetting.class, new Intent(app, WeatherSetting.class)).setup().get();
		((EditText) screen.findViewById(R.id.cityedit)).setText(city);
		screen.findViewById(R.id.ButtonOk).performClick();
		// Either a toast or an update-time line counts as done; the caller asserts which one.
		await(() -> ShadowToast.getTextOfLatestToast() != null || text(screen, R.id.TextViewUpdatetime).startsWith("更新时间"));
		return screen;
	}

	private static String text(WeatherSetting screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Polls every 20 ms for up to 10 s, idling the main looper each time so work posted from the
	 * fetch's thread runs.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
