/*
 * Holds one forecast day as six strings behind getters and setters, and turns them into and out of
 * a single JSON object string for storing. toDataString writes the keys date, week, min, max, img
 * and hint. loadFromDataString parses that text and sets each field from its key.
 */
package com.talrerio.weather;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One day of the forecast. toDataString and loadFromDataString carry it through one preferences
 * string.
 */
public class WeatherInfo
{
	/**
	 * All six fields are plain strings with no checks, and any of them may be null.
	 */
	private String currently_date;
	private String currently_week;
	private String temperature_min;
	private String temperature_max;
	private String currently_img;
	private String currently_hint;

	public String getCurrently_date() {
		return currently_date;
	}
	public void setCurrently_date(String currently_date) {
		this.currently_date = currently_date;
	}
	public String getCurrently_week() {
		return currently_week;
	}
	public void setCurrently_week(String currently_week) {
		this.currently_week = currently_week;
	}
	public String getTemperature_min() {
		return temperature_min;
	}
	public void setTemperature_min(String temperature_min) {
		this.temperature_min = temperature_min;
	}
	public String getTemperature_max() {
		return temperature_max;
	}
	public void setTemperature_max(String temperature_max) {
		this.temperature_max = temperature_max;
	}
	public String getCurrently_img() {
		return currently_img;
	}
	public void setCurrently_img(String currently_img) {
		this.currently_img = currently_img;
	}
	public String getCurrently_hint() {
		return currently_hint;
	}
	public void setCurrently_hint(String currently_hint) {
		this.currently_hint = currently_hint;
	}

	/**
	 * Null fields are left out and read back as null.
	 */
	public String toDataString()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("date", currently_date);
			json.put("week", currently_week);
			json.put("min", temperature_min);
			json.put("max", temperature_max);
			json.put("img", currently_img);
			json.put("hint", currently_hint);
		}
		catch (JSONException e)
		{
			// put throws only for a null name
			throw new IllegalStateException(e);
		}
		return json.toString();
	}

	/**
	 * Throws for a string toDataString did not make, "" included (nothing saved yet).
	 */
	public static WeatherInfo loadFromDataString(String data) throws JSONException
	{
		JSONObject json = new JSONObject(data);
		WeatherInfo info = new WeatherInfo();
		// optString with a null fallback keeps an absent key as null rather than the empty string.
		// A value stored as a number would come back in its string form.
		info.currently_date = json.optString("date", null);
		info.currently_week = json.optString("week", null);
		info.temperature_min = json.optString("min", null);
		info.temperature_max = json.optString("max", null);
		info.currently_img = json.optString("img", null);
		info.currently_hint = json.optString("hint", null);
		return info;
	}
}
