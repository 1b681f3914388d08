package com.talrerio.stubs.server;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stands in for the weather XML API of www.google.com (GET /ig/api?hl=zh-cn|en-us&weather=CITY),
 * as WeatherHelper/BaseWeather ask for it and XmlParseHandler reads it: every value in a "data"
 * attribute, a forecast_information block, current_conditions and four forecast_conditions, in
 * GB2312. A city not in the table gets problem_cause.
 */
class WeatherStub {
	/** Condition: key (icon name), Chinese text, English text. */
	private static final String[][] CONDITIONS = {
		{ "sunny", "晴", "Sunny" }, { "partly_cloudy", "局部多云", "Partly Cloudy" }, { "cloudy", "阴", "Cloudy" },
		{ "rain", "小雨", "Light rain" }, { "thunderstorm", "雷阵雨", "Thunderstorm" }, { "fog", "雾", "Fog" } };

	/**
	 * City: Chinese name, English name, current temp °C, humidity %, wind (zh), wind (en),
	 * current condition, then four days of "low,high,condition" (°C, condition index).
	 */
	private static final String[][] CITIES = {
		{ "北京", "Beijing", "26", "40", "北风 3 级", "N at 11 km/h", "0", "17,29,0", "18,30,1", "16,27,3", "15,25,2" },
		{ "上海", "Shanghai", "28", "70", "东南风 2 级", "SE at 7 km/h", "1", "23,30,1", "24,31,4", "22,27,3", "22,28,1" },
		{ "广州", "Guangzhou", "31", "80", "南风 2 级", "S at 7 km/h", "4", "26,33,4", "26,32,3", "25,31,3", "26,33,1" },
		{ "武汉", "Wuhan", "29", "65", "东风 1 级", "E at 4 km/h", "5", "24,32,0", "25,33,0", "24,30,4", "23,29,3" } };

	private static final String[] WEEK_ZH = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	private static final String[] WEEK_EN = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	static byte[] answer(String hl, String city) {
		boolean en = "en-us".equalsIgnoreCase(hl);
		String[] c = find(city);
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?><xml_api_reply version=\"1\"><weather module_id=\"0\" tab_id=\"0\">");
		if (c == null) {
			x.append(el("problem_cause", ""));
		} else {
			Calendar day = Calendar.getInstance();
			SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			SimpleDateFormat now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss +0000", Locale.US);
			now.setTimeZone(TimeZone.getTimeZone("GMT"));
			String[] cur = CONDITIONS[Integer.parseInt(c[6])];
			x.append("<forecast_information>").append(el("city", en ? c[1] : c[0]))
					.append(el("postal_code", en ? c[1] : c[0])).append(el("forecast_date", ymd.format(day.getTime())))
					.append(el("current_date_time", now.format(new Date()))).append(el("unit_system", "SI"))
					.append("</forecast_information><current_conditions>").append(el("condition", cur[en ? 2 : 1]))
					.append(el("temp_c", c[2])).append(el("humidity", (en ? "Humidity: " : "湿度： ") + c[3] + "%"))
					.append(el("icon", "/ig/images/weather/" + cur[0] + ".gif"))
					.append(el("wind_condition", (en ? "Wind: " : "风向： ") + c[en ? 5 : 4])).append("</current_conditions>");
			for (int i = 0; i < 4; i++) {
				String[] f = c[7 + i].split(",");
				String[] cond = CONDITIONS[Integer.parseInt(f[2])];
				int dow = day.get(Calendar.DAY_OF_WEEK) - 1;
				x.append("<forecast_conditions>").append(el("day_of_week", (en ? WEEK_EN : WEEK_ZH)[dow]))
						.append(el("low", f[0])).append(el("high", f[1]))
						.append(el("icon", "/ig/images/weather/" + cond[0] + ".gif"))
						.append(el("condition", cond[en ? 2 : 1])).append("</forecast_conditions>");
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return x.append("</weather></xml_api_reply>").toString().getBytes(Charset.forName("GB2312"));
	}

	/** By Chinese name (with or without 市) or English name in any case. */
	private static String[] find(String city) {
		if (city == null)
			return null;
		city = city.trim();
		if (city.endsWith("市"))
			city = city.substring(0, city.length() - 1);
		for (String[] c : CITIES)
			if (c[0].equals(city) || c[1].equalsIgnoreCase(city))
				return c;
		return null;
	}

	private static String el(String name, String data) {
		return "<" + name + " data=\"" + data.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\"/>";
	}
}
