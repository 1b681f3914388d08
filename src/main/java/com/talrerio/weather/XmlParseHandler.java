/*
 * Turns an XML weather feed into a `BaseWeather` through SAX callbacks, taking every value from
 * the element's `data` attribute. Current-condition elements fill fields on `baseWeather`. Each
 * `forecast_conditions` block builds one `WeatherInfo` that `endElement` appends to the list,
 * dated from `forecast_date` through `getNextDate`. The `inForcast` flag routes `icon` and
 * `condition` to the forecast or to current conditions, and `dateTime` carries the running
 * forecast date between blocks. The static helpers map icon URLs to drawables and step dates.
 */
package com.talrerio.weather;

import com.talrerio.activities.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParseHandler extends DefaultHandler {
	

	
	
	/**
	 * Frost shares the snow-chance icon because both words sit in one alternation.
	 */
	private final static Pattern sIconChance_of_snow=Pattern.compile("chance_of_snow|frost",Pattern.CASE_INSENSITIVE);
	
	private final static Pattern sIconChance_of_storm=Pattern.compile("chance_of_storm",Pattern.CASE_INSENSITIVE);
	
	private final static Pattern sIconClear=Pattern.compile("clear",Pattern.CASE_INSENSITIVE);
	
	private final static Pattern sIconCloudy=Pattern.compile("cloudy",Pattern.CASE_INSENSITIVE);
	
	private final static Pattern sIconDust=Pattern.compile("dust",Pattern.CASE_INSENSITIVE);
	
	/**
	 * Matches "partly_cloudy"; it must be tested before the plain cloudy pattern in
	 * `getImageName`, which would also match it.
	 */
	private final static Pattern sIconFewClouds=Pattern.compile("partly_cloudy",Pattern.CASE_INSENSITIVE);
	
	private final static Pattern sIconFog=Pattern.compile("fog",Pattern.CASE_INSENSITIVE);
	
	private final static Pattern sIconHaze=Pattern.compile("haze",Pattern.CASE_INSENSITIVE);
	
	private final static Pattern sIconIcy=Pattern.compile("icy",Pattern.CASE_INSENSITIVE);
	
	private final static Pattern sIconMist=Pattern.compile("mist",Pattern.CASE_INSENSITIVE);
	
	private final static Pattern sIconMostlyCloudy=Pattern.compile("mostly_cloudy",Pattern.CASE_INSENSITIVE);
	
	private final static Pattern sIconMostlySunny=Pattern.compile("mostly_sunny",Pattern.CASE_INSENSITIVE);
	
	private final static Pattern sIconRain=Pattern.compile("rain",Pattern.CASE_INSENSITIVE);
	
	private final static Pattern sIconScatter=Pattern.compile("chance_of_rain",Pattern.CASE_INSENSITIVE);
	
	private final static Pattern sIconSleet=Pattern.compile("sleet",Pattern.CASE_INSENSITIVE);
	
	private final static Pattern sIconSmoke=Pattern.compile("smoke",Pattern.CASE_INSENSITIVE);
	
	/**
	 * Plain snow and flurries map to the same drawable as chance of snow in `getImageName`.
	 */
	private final static Pattern sIconSnow=Pattern.compile("snow|flurries",Pattern.CASE_INSENSITIVE);
	
	private final static Pattern sIconStorm=Pattern.compile("storm",Pattern.CASE_INSENSITIVE);
	
	private final static Pattern sIconSunny=Pattern.compile("sunny",Pattern.CASE_INSENSITIVE);
	
	private final static Pattern sIconThunderstorm=Pattern.compile("thunderstorm",Pattern.CASE_INSENSITIVE);
	
	private final static Pattern sIconOvercast=Pattern.compile("overcast",Pattern.CASE_INSENSITIVE);
	

	//是否正在解析 forecast_conditions 元素内的预测信息
	private boolean inForcast = false;
	
	//保存天气的预测信息
	private WeatherInfo weather;
	
	/**
	 * Collects results across the whole parse, so one handler instance serves one document; read
	 * it through `getBaseWeather` after parsing ends.
	 */
	private BaseWeather baseWeather = new BaseWeather();
	
	public BaseWeather getBaseWeather(){
		return this.baseWeather;
	}

	/**
	 * Date of the previous forecast block; each completed block advances it by one day.
	 */
	private String dateTime;

	public XmlParseHandler() {
		baseWeather.setWeatherList(new ArrayList<WeatherInfo>());
	}
	

	@Override
	public void startDocument(){
		
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException {
		// Falls back to the qualified name when the parser is not namespace-aware and leaves
		// `localName` empty.
		String eleName = localName.length() != 0 ? localName : qName;
		
		//判断是否是错误信息，是的话就抛出异常
		if(eleName.equals("problem_cause")){
			// An unchecked exception escapes the SAX callback and stops parsing, so the caller
			// receives no `BaseWeather`.
			throw new IllegalArgumentException("the city is not existed!");
		}
		
		// 天气基本信息
		if (eleName.equals("postal_code")) {
			baseWeather.setCityName(attr.getValue("data"));
		}

		// 天气实况的更新时间
		if (eleName.equals("current_date_time")) {
			baseWeather.setUpdatetime(attr.getValue("data"));
		}

		// 预测起始日期，先减一天，每条预测结束时再逐日加一
		if (eleName.equals("forecast_date")) {
			// The day is reduced by one so the first block's `getNextDate` call yields the start
			// date itself. For example, "2011-06-15" stores "2011-06-14", and the forecasts become
			// "2011-06-15" and then "2011-06-16". The day is not re-padded, as in "2011-06-4",
			// which `getNextDate` still parses.
			String forecastDate = attr.getValue("data");
			String[] dateParts = forecastDate.split("-");
			int date = Integer.valueOf(dateParts[2]);
			dateParts[2] = String.valueOf(date - 1);
			dateTime = dateParts[0]+"-"+dateParts[1]+"-"+ dateParts[2];
		}

		// 当前气温
		if (eleName.equals("temp_c")) {
			baseWeather.setCurrent_temp(attr.getValue("data"));
		}

		// 当前湿度
		if (eleName.equals("humidity")) {
			baseWeather.setCurrent_humidity(attr.getValue("data"));
		}

		// 当前风向
		if (eleName.equals("wind_condition")) {
			baseWeather.setCurrent_wind(attr.getValue("data"));
		}
		
		//当前天气图标和简介
		if (!inForcast) {
			//获取天气图标信息
			if (eleName.equals("icon")) {
				baseWeather.setCurrent_img(attr.getValue("data"));
			}else if(eleName.equals("condition")){
				baseWeather.setCurrent_hint(attr.getValue("data"));
			}
		}
		
		//预测信息
		if (eleName.equals("forecast_conditions")) {
			// The flag is raised before the check below, so every nested element up to the
			// matching end tag fills this new `WeatherInfo`.
			weather = new WeatherInfo();
			inForcast = true;
		}

		//预测天气的详细信息
		if (inForcast) {
			
			if(eleName.equals("day_of_week")){
				weather.setCurrently_week(attr.getValue("data"));
			}else if(eleName.equals("low")){
				weather.setTemperature_min(attr.getValue("data"));
			}else if(eleName.equals("high")){
				weather.setTemperature_max(attr.getValue("data"));
			}else if(eleName.equals("icon")){
				weather.setCurrently_img(attr.getValue("data"));
			}else if(eleName.equals("condition")){
				weather.setCurrently_hint(attr.getValue("data"));
			}
		}
	}

	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		String eleName = localName.length() != 0 ? localName : qName;

		// Requires a `forecast_date` element earlier in the document; otherwise `dateTime` is null
		// and `getNextDate` fails.
		if (eleName.equals("forecast_conditions")) {
			inForcast = false;
			// The date is assigned at the end of the block, not the start, and then becomes the
			// base for the next block.
			weather.setCurrently_date(getNextDate(dateTime));
			dateTime = weather.getCurrently_date();
			baseWeather.getWeatherList().add(weather);
		}
	}
	
	
	
	/**
	 * Maps an icon URL to a drawable id by testing its last path segment against the patterns in
	 * order; `daynight` allows a night variant when `isNight` is true. The order matters because
	 * the tests are substring searches. "mostly_cloudy.gif" would also match cloudy, and
	 * "chance_of_rain" would also match rain, so the more specific pattern is tried first.
	 */
	public static int getImageName(String imgUrl,boolean daynight){
		
		int resource_id=R.drawable.chance_of_snow_night;
		// A string without '/' yields itself as the only segment.
		String[] imgname = imgUrl.split("/");
		String img = imgname[imgname.length - 1];
		
		
		if(sIconMostlySunny.matcher(img).find()){
			resource_id=daynight&&isNight()?R.drawable.mostly_sunny_night:R.drawable.mostly_sunny;
		}else if(sIconMostlyCloudy.matcher(img).find()){
			resource_id=daynight&&isNight()?R.drawable.mostly_cloudy_night:R.drawable.mostly_cloudy;
		}else if(sIconFewClouds.matcher(img).find()){
			resource_id=daynight&&isNight()?R.drawable.partly_cloudy_night:R.drawable.partly_cloudy;
		}else if(sIconScatter.matcher(img).find()){
			resource_id=daynight&&isNight()?R.drawable.chance_of_rain_night:R.drawable.chance_of_rain;
		}else if(sIconThunderstorm.matcher(img).find()){
			resource_id=daynight&&isNight()?R.drawable.thunderstorm_night:R.drawable.thunderstorm;
		}else if(sIconChance_of_storm.matcher(img).find()){
			resource_id=daynight&&isNight()?R.drawable.chance_of_storm_night:R.drawable.chance_of_storm;
		}else if(sIconChance_of_snow.matcher(img).find()){
			resource_id=daynight&&isNight()?R.drawable.chance_of_snow_night:R.drawable.chance_of_snow;
		}else if(sIconClear.matcher(img).find()){
			resource_id=daynight&&isNight()?R.drawable.sunny_night:R.drawable.sunny;
		}else if(sIconSunny.matcher(img).find()){
			resource_id=daynight&&isNight()?R.drawable.sunny_night:R.drawable.sunny;
		}else if(sIconCloudy.matcher(img).find()||sIconOvercast.matcher(img).find()){
			resource_id=daynight&&isNight()?R.drawable.cloudy_night:R.drawable.cloudy;
		}else if(sIconRain.matcher(img).find()){
			resource_id=daynight&&isNight()?R.drawable.rain_night:R.drawable.rain;
		}else if(sIconFog.matcher(img).find()){
			resource_id=daynight&&isNight()?R.drawable.fog_night:R.drawable.fog;
		}else if(sIconIcy.matcher(img).find()){
			resource_id=daynight&&isNight()?R.drawable.icy_night:R.drawable.icy;
		}else if(sIconStorm.matcher(img).find()){
			resource_id=daynight&&isNight()?R.drawable.storm_night:R.drawable.storm;
		}else if(sIconSnow.matcher(img).find()){
			resource_id=daynight&&isNight()?R.drawable.chance_of_snow_night:R.drawable.chance_of_snow;
		}else if(sIconDust.matcher(img).find()){
			resource_id=daynight&&isNight()?R.drawable.dust_night:R.drawable.dust;
		}else if(sIconSmoke.matcher(img).find()){
			resource_id=daynight&&isNight()?R.drawable.smoke_night:R.drawable.smoke;
		}else if(sIconSleet.matcher(img).find()){
			resource_id=daynight&&isNight()?R.drawable.sleet_night:R.drawable.sleet;
		}else if(sIconMist.matcher(img).find()){
			resource_id=daynight&&isNight()?R.drawable.mist_night:R.drawable.mist;
		}else if(sIconHaze.matcher(img).find()){
			resource_id=daynight&&isNight()?R.drawable.haze_night:R.drawable.haze;
		}else {
			// Any name matching no pattern gets the alert image, with no night variant.
			resource_id=R.drawable.alert;
		}
		
	
		return resource_id;
	}
	
	public static boolean isNight(){
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		// Hours 19 through 23 and 0 through 6 count as night: 18:30 is day and 06:45 is night.
		return hour>18||hour<=6;
	}


	/**
	 * Returns the day after a "yyyy-M-d" date, always zero-padding month and day, e.g. "2011-6-4"
	 * becomes "2011-06-05".
	 */
	public static String getNextDate(String dateTime) {
		String[] dateParts = dateTime.split("-");
		int date = Integer.valueOf(dateParts[2]);
		int month = Integer.valueOf(dateParts[1]);
		int year = Integer.valueOf(dateParts[0]);

		StringBuffer sb = new StringBuffer();

    	// The limit is keyed by month, with February's day 29 in leap years. A month outside the
    	// map throws here when unboxed. A day above the limit simply increments.
    	int maxDate = BaseWeather.MONTH_MAP.get(month)
    			+ (month == 2 && year % 4 == 0 && (year % 100 != 0 || year % 400 == 0) ? 1 : 0);
		// At the month's last day the date rolls to the 1st of the next month, e.g. with a 31-day
		// limit "2011-12-31" becomes "2012-01-01".
		if (maxDate == date) {
			date = 1;
			++month;
			if (month == 13) {
				month = 1;
				++year;
			}
		} else {
			++date;
		}

		sb.append(year).append("-");
		// Zero-padding keeps a fixed "yyyy-MM-dd" shape, so the string compares and parses the
		// same way as the feed's dates.
		if (month < 10) {
			sb.append("0");
		}
		sb.append(month).append("-");

		if (date < 10) {
			sb.append("0");
		}
		sb.append(date);

		return sb.toString();
	}

	

}
