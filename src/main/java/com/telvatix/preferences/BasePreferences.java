/*
 * Wraps one private SharedPreferences file, "talrerioPref", in static state shared by every
 * preferences subclass. load opens the file and creates one editor, which all setters stage on
 * until save commits. Server lists are stored as one ';'-joined string per key, and a refresh
 * timestamp controls how often an IP list may be refreshed.
 */
package com.telvatix.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class BasePreferences {

	/**
	 * Both stay null until load runs, so any getter or setter called earlier throws
	 * NullPointerException.
	 */
	protected static SharedPreferences settings;
	protected static SharedPreferences.Editor editor;

	private static final String syncServer = "syncServer";
	private static final String pushServer = "pushServer";
	private static final String httpServer = "httpServer";
	
	private static final String refreshIpTime = "refresh_ip_time";
	
	
	public static void load(Context c) {
		settings = c.getSharedPreferences("talrerioPref", Context.MODE_PRIVATE);
		editor = settings.edit();
	}

	public static boolean save() {
		return editor.commit();
	}

	/**
	 * Wipes every key in the file, including those owned by subclasses, and commits at once.
	 */
	public static void clear() {
		editor.clear().commit();
	}
	
	public static void setHttpServer(List<String> servers){
		setServer(servers, httpServer);
	}
	
	public static List<String> getHttpServer(){
		return getServer(httpServer);
	}
	
	public static void setPushServer(List<String> servers){
		setServer(servers, pushServer);
	}
	
	public static List<String> getPushServer(){
		return getServer(pushServer);
	}
	
	public static void setSyncServer(List<String> servers){
		setServer(servers, syncServer);
	}
	
	public static List<String> getSyncServer(){
		return getServer(syncServer);
	}
	
	/**
	 * Joins entries with ';' and adds no separator after the last. For example, ["a","b"] is
	 * stored as "a;b", and an empty list stores "".
	 */
	private static void setServer(List<String> servers, String key){
		StringBuilder serverlist = new StringBuilder("");
		for(int i=0;i<servers.size();i++){
			if(i == (servers.size()-1))
				serverlist.append(servers.get(i));
			else
				serverlist.append(servers.get(i)+";");
		}
		editor.putString(key, serverlist.toString());
	}
	
	/**
	 * Inverse of setServer. "a;b" gives [a, b], and a missing or empty value gives an empty list.
	 * Because split drops trailing empty strings, "a;" gives just [a].
	 */
	private static List<String> getServer(String key){
		List<String> servers = new ArrayList<String>();
		String serverlist = settings.getString(key, "");
		if(!serverlist.equals("")){
			String [] servs = serverlist.split(";");
			for(int i=0;i<servs.length;i++)
				servers.add(servs[i]);
		}
		return servers;
	}
	
	public static long getRefresh_ip_time(){
		return settings.getLong(refreshIpTime, 0);
	}
	
	public static void setRefresh_ip_time(){
		editor.putLong(refreshIpTime, System.currentTimeMillis());
	}
	
	public static boolean canRefreshIpList(){
		// 8*60*60*1000 = 28,800,000 ms, which is eight hours and fits in an int. With no stored
		// time, the difference is the whole current epoch time, so this returns true.
		if(System.currentTimeMillis() - getRefresh_ip_time() >= 8*60*60*1000 )//how long we can refresh our ip list
		    return true;
		else
			return false;
	}
}
