/*
 * Round-trips WeatherInfo through toDataString and loadFromDataString. Every field comes back
 * unchanged, including a hint holding quotes, a comma, a semicolon and a pipe. A hint that was
 * never set comes back as null, and an empty string throws JSONException.
 */
package com.talrerio.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONException;
import org.junit.Test;

public class WeatherInfoTest {

	@Test
	public void dataStringRoundTrips() throws Exception {
		WeatherInfo w = new WeatherInfo();
		w.setCurrently_date("2024-05-01");
		w.setCurrently_week("周三");
		w.setTemperature_min("12");
		w.setTemperature_max("20");
		w.setCurrently_img("/ig/images/weather/chance_of_rain.gif");
		w.setCurrently_hint("a \"quoted\", ;|hint");

		WeatherInfo r = WeatherInfo.loadFromDataString(w.toDataString());
		assertEquals("2024-05-01", r.getCurrently_date());
		assertEquals("周三", r.getCurrently_week());
		assertEquals("12", r.getTemperature_min());
		assertEquals("20", r.getTemperature_max());
		assertEquals("/ig/images/weather/chance_of_rain.gif", r.getCurrently_img());
		assertEquals("a \"quoted\", ;|hint", r.getCurrently_hint());

		// An unset hint reads back as null, not as an empty string.
		assertNull(WeatherInfo.loadFromDataString(new WeatherInfo().toDataString()).getCurrently_hint());
	}

	@Test(expected = JSONException.class)
	public void nothingSavedThrows() throws Exception {
		WeatherInfo.loadFromDataString("");
	}
}
