/*
 * Fetches a city's weather as XML over HTTP, parses it and caches the result. getWeatherAndSave
 * builds the request URL from the default locale, reads the response through getNetInputStream,
 * and hands it to a SAX parser with an XmlParseHandler. The outcome is reported through the static
 * messageCode: success, a city-not-found code or a network code. Only a successful parse is saved
 * with BaseWeather.saveWeatherToSetting. getDefaultCity separately derives a city name from the
 * device's last known location, falling back to a fixed city.
 */
package com.talrerio.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 天气信息帮助类，可以得到地理信息
 */
public class WeatherHelper
{
    /**
     * Written by every getWeatherAndSave call and shared by all callers, so it must be read right
     * after the call it belongs to.
     */
    public static int messageCode;

    /**
     * Returns the upper-cased language code of the default locale, for example "en" becomes "EN".
     */
    public static String getLocaleLanguage()
    {
        Locale locale = Locale.getDefault();
        return String.format("%s", locale.getLanguage(), locale.getCountry()).toUpperCase();
    }

    public static BaseWeather getWeatherAndSave(String city, SharedPreferences preferences)
    {
        BaseWeather baseWeather = null;
        String url = null;
        // Only a language code of exactly "EN" picks the English URL, and there the city is
        // appended without URL encoding. Every other locale encodes it as UTF-8 first.
        if (getLocaleLanguage().equals(BaseWeather.LOCALE_EN))
        {
            url = BaseWeather.GOOGLE_WEATHER_URL_EN + city;
        }
        else
        {
            try
            {
                city = URLEncoder.encode(city, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            url = BaseWeather.GOOGLE_WEATHER_URL_CN + city;
        }

        // Turns off external entity loading; a parser that rejects these features is used with its
        // defaults.
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try
        {
            // 禁止解析外部实体
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (Exception e)
        {
            // 解析器不支持这些特性时继续使用默认设置
        }
        try
        {
            SAXParser parser = spf.newSAXParser();
            XmlParseHandler handler = new XmlParseHandler();
            parser.parse(getNetInputStream(url, BaseWeather.FORMAT_TYPE), handler);
            baseWeather = handler.getBaseWeather();
        }
        catch (IllegalArgumentException e)
        {
            // An IllegalArgumentException is reported as an unknown city; every other failure
            // counts as a network error.
            messageCode = BaseWeather.CITY_NOT_EXIST;
            
            return baseWeather;
        }
        catch (IOException e)
        {
            messageCode = BaseWeather.NET_LINK_ERROR;
            
            return baseWeather;
        }
        catch (ParserConfigurationException e)
        {
            messageCode = BaseWeather.NET_LINK_ERROR;
            
            return baseWeather;
        }
        catch (SAXException e)
        {
            messageCode = BaseWeather.NET_LINK_ERROR;
            
            return baseWeather;
        }
        
        messageCode = BaseWeather.SUCCESS_FULL;

        
        // Reached only after a parse without exceptions. A null handler result is skipped by the
        // save, but one with fewer than three forecast days makes it throw.
        BaseWeather.saveWeatherToSetting(preferences, baseWeather);

        return baseWeather;
    }
    
    /**
     * Expects httpUrl to already contain a query string, since the suffix begins with "&".
     */
    public static InputSource getNetInputStream(String httpUrl, String format) throws IOException {
        // Adds a random value such as "&random=0.4213", so each request URL differs and a cache
        // cannot return an earlier response.
        httpUrl += "&random=" + Math.random();
        URL url = new URL(httpUrl);
        URLConnection conn = url.openConnection();
        InputStream is = conn.getInputStream();
        InputStreamReader isr = new InputStreamReader(is, format);
        return new InputSource(isr);
    }
    
    /**
     * Tries GPS first, then network, using only last known fixes, so no new location request is
     * started.
     */
    public static String getDefaultCity(Context context)
    {
        String cityName = null;
        
        try
        {
            LocationManager locationManager= (LocationManager) context
    			.getSystemService(Context.LOCATION_SERVICE);
	        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
	        Location location = locationManager
	                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
	        if (location == null)
	        {
	            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	        }
	
	        if (location == null)
	        {
                cityName = "北京市";
	        }
	        else
	        {
    	        double geoLatitude = location.getLatitude();
    	        double geoLongitude = location.getLongitude();
    	        // Asks for a single match. An empty result makes get(0) throw, which the catch
    	        // turns into the fallback city.
    	        List<Address> addresses = geoCoder.getFromLocation(geoLatitude,
    	                geoLongitude, 1);
    	        Address address = addresses.get(0);//逆地理编码
    	        // getLocality can return null when the geocoder gives no locality, so the result
    	        // may be null.
    	        cityName = address.getLocality();
	        }
        }
        catch  (Exception e)
        {
            e.printStackTrace();
            cityName = "北京市";
        }
        
        return cityName;
    }
}
