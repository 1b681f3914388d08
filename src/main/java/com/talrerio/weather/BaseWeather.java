/*
 * Caches one city's weather in SharedPreferences and reads it back: current conditions, an update
 * time, three forecast days and the time of the last save. saveWeatherToSetting writes every field
 * in one editor commit, and loadWeatherFromSetting rebuilds a BaseWeather from the same keys, with
 * each forecast day turned into and out of a single string by WeatherInfo. The fields are plain
 * holders filled either by those loaders or by the setters. The preference keys and status codes
 * are public constants so other classes can share them.
 */
package com.talrerio.weather;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * 天气预报类，可以得到缓存至本地配置文件的天气信息
 */
public class BaseWeather
{
	public static final String ATTRIBUTE_NAME = "data";
	public static final String GOOGLE_WEATHER_URL_CN = "http://www.google.com/ig/api?hl=zh-cn&weather=";
	public static final String GOOGLE_WEATHER_URL_EN = "http://www.google.com/ig/api?hl=en-us&weather=";
	public static final String LOCALE_EN = "EN";
	public static final String CITY_NAME_PATH = "postal_code";
	public static final String UPDATETIME = "current_date_time";
	public static final String TEMPERATURE_MAX_PATH = "high";
	public static final String TEMPERATURE_MIN_PATH = "low";
	public static final String WEATHER_IMAGE_PATH = "icon";
	public static final String INFORMATION_PATH = "forecast_information";
	public static final String CONDITION_PATH = "condition";
	public static final String FIRST_DATE_PATH = "forecast_date";
	public static final String DAY_WEEK_PATH = "day_of_week";
	public static final String CURRENT_TEMP = "temp_c";
	public static final String FORECAST_CONDITION = "forecast_conditions";
	public static final String CURRENT_HUMIDITY = "humidity";
	public static final String CURRENT_WIND = "wind_condition";
	public static final String SETTING_INFOS = "weather";
	/**
	 * Preference keys used by loadWeatherFromSetting and saveWeatherToSetting; both methods must
	 * use the same names, or a saved value is never read back.
	 */
	public static final String CITY_NAME = "CITY_NAME";
	public static final String CUR_TEMP = "CUR_TEMP";
	public static final String CUR_HINT = "CUR_HINT";
	public static final String CUR_IMG = "CUR_IMG";
	public static final String CUR_HUMIDITY = "CUR_HUMIDITY";
	public static final String CUR_WIND = "CUR_WIND";
	public static final String LAST_QUERY_TIME = "LAST_QUERY_TIME";
	
	/**
	 * Keys for the three forecast days, taken in list order: index 0, 1 and 2 of weatherList.
	 */
	public static final String DAYWEATHER_1 = "DAYWEATHER_1";
	public static final String DAYWEATHER_2 = "DAYWEATHER_2";
	public static final String DAYWEATHER_3 = "DAYWEATHER_3";
	
	public static final String	T_SIGN = "°C";
	/**
	 * Status values that WeatherHelper stores in its static messageCode after each fetch.
	 */
	public static final int NET_LINK_ERROR = 1;
    public static final int CITY_NOT_EXIST = 2;
    public static final int SUCCESS_FULL = 3;
    
    /**
     * Character set used to decode the fetched weather response.
     */
    public static final String FORMAT_TYPE = "GB2312";
    
    public static final String ERROR_PATH = "problem_cause";
    /**
     * Month number from 1 to 12 mapped to its day count, filled once by the static block below.
     */
    public static final HashMap<Integer, Integer> MONTH_MAP = new HashMap<Integer, Integer>(12);
    
	private String cityName;						//城市名称
	private String updatetime;
	private String current_temp;					//当前温度
	private String currently_hint;					//当前提示
	private String currently_img;					//当前天气图片
	private String currently_humidity;				//当前湿度
	private String currently_wind;					//当前风向

	/**
	 * Holds three entries after loadWeatherFromSetting, and must hold at least three before
	 * saveWeatherToSetting is called.
	 */
	private ArrayList<WeatherInfo> weatherList;		//天气预报列表
	
	/**
	 * Milliseconds since the epoch of the last save, or 0 when nothing has been saved yet.
	 */
	private long query_time;
	
	static
	{
	    MONTH_MAP.put(1, 31);
	    MONTH_MAP.put(2, 28);
	    MONTH_MAP.put(3, 31);
	    MONTH_MAP.put(4, 30);
	    MONTH_MAP.put(5, 31);
	    MONTH_MAP.put(6, 30);
	    MONTH_MAP.put(7, 31);
	    MONTH_MAP.put(8, 31);
	    MONTH_MAP.put(9, 30);
	    MONTH_MAP.put(10, 31);
	    MONTH_MAP.put(11, 30);
	    MONTH_MAP.put(12, 31);
	}
	
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	
	public ArrayList<WeatherInfo> getWeatherList() {
		return weatherList;
	}
	public void setWeatherList(ArrayList<WeatherInfo> weatherList) {
		this.weatherList = weatherList;
	}
	
	public String getCurrent_img() {
		return currently_img;
	}
	public void setCurrent_img(String current_img) {
		this.currently_img = current_img;
	}
	
	public String getCurrent_temp() {
		return current_temp;
	}
	public void setCurrent_temp(String current_temp) {
		this.current_temp = current_temp;
	}
	public String getCurrent_hint() {
		return currently_hint;
	}
	public void setCurrent_hint(String current_hint) {
		this.currently_hint = current_hint;
	}
	public String getCurrent_humidity() {
		return currently_humidity;
	}
	public void setCurrent_humidity(String current_humidity) {
		this.currently_humidity = current_humidity;
	}
	public String getCurrent_wind() {
		return currently_wind;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	
	public String getUpdateTime()
	{
	    return updatetime;
	}
	
	public void setCurrent_wind(String current_wind) {
		this.currently_wind = current_wind;
	}
	public long getQuery_time() {
		return query_time;
	}
	public void setQuery_time(long query_time) {
		this.query_time = query_time;
	}
	
	/**
	 * Missing string keys come back as empty strings, and a missing query time as 0. Any
	 * exception, including one from WeatherInfo.loadFromDataString, discards the partly filled
	 * object and returns null, so callers must handle null.
	 */
	public static	BaseWeather	loadWeatherFromSetting(SharedPreferences preferences)
	{
		BaseWeather			weather = null;
		String				strVal;
		
		try
		{
			weather = new BaseWeather();
			if ((strVal = preferences.getString(CITY_NAME, "")) != null)
			{
				weather.setCityName(strVal);
			}
			
			if ((strVal = preferences.getString(UPDATETIME, "")) != null)
            {
			    weather.setUpdatetime(strVal);
            }
			
			if ((strVal = preferences.getString(CUR_TEMP, "")) != null)
			{
				weather.setCurrent_temp(strVal);
			}
			
			if ((strVal = preferences.getString(CUR_HINT, "")) != null)
			{
				weather.setCurrent_hint(strVal);
			}
			
			if ((strVal = preferences.getString(CUR_IMG, "")) != null)
			{
				weather.setCurrent_img(strVal);
			}
			
			if ((strVal = preferences.getString(CUR_HUMIDITY, "")) != null)
			{
				weather.setCurrent_humidity(strVal);
			}
			
			if ((strVal = preferences.getString(CUR_WIND, "")) != null)
			{
				weather.setCurrent_wind(strVal);
			}
			
			weather.setQuery_time(preferences.getLong(LAST_QUERY_TIME, 0L));
			ArrayList<WeatherInfo>	weaList = new ArrayList<WeatherInfo>();
			
			// Always adds three entries, even when no forecast was ever saved: each is then built
			// from an empty string.
			weaList.add(WeatherInfo.loadFromDataString(preferences.getString(DAYWEATHER_1, "")));
			weaList.add(WeatherInfo.loadFromDataString(preferences.getString(DAYWEATHER_2, "")));
			weaList.add(WeatherInfo.loadFromDataString(preferences.getString(DAYWEATHER_3, "")));
			weather.setWeatherList(weaList);
		}
		catch	(Exception e)
		{
			weather = null;
		}
		
		return	weather;
	}
	
	/**
	 * A null weather is ignored. Otherwise weatherList must be non-null with at least three
	 * entries, or the get calls throw before anything is written.
	 */
	public static	void	saveWeatherToSetting(SharedPreferences preferences, BaseWeather weather)
	{
		if	(weather == null)
		{
			return;
		}
		
		preferences.edit().putString(CITY_NAME, weather.cityName)	
        					.putString(UPDATETIME, weather.updatetime)
        					.putString(CUR_TEMP, weather.current_temp)
        					.putString(CUR_HINT, weather.currently_hint)
        					.putString(CUR_IMG, weather.currently_img)
        					.putString(CUR_HUMIDITY, weather.currently_humidity)
        					.putString(CUR_WIND, weather.currently_wind)
        					.putLong(LAST_QUERY_TIME, System.currentTimeMillis())
        					.putString(DAYWEATHER_1, weather.weatherList.get(0).toDataString())
        					.putString(DAYWEATHER_2, weather.weatherList.get(1).toDataString())
        					.putString(DAYWEATHER_3, weather.weatherList.get(2).toDataString())
        					.commit();
	}
}
