/*
 * Holds account, sync-target and logging settings on the shared settings and editor from
 * BasePreferences: login flags, Base64-encoded credentials, the sync URL and mode, contact, video
 * and Wi-Fi options, document and photo folders, log output options and timestamps. Every setter
 * only stages a value on the shared editor, so changes reach storage, and become visible to
 * getters, only after BasePreferences.save commits. The photo folder is the one derived value:
 * getSyncPhoto falls back to getDefaultSyncPhoto, which scans candidate camera folders and stages
 * the winner.
 */
package com.telvatix.preferences;

import TalreRio.Util.Base64;
import TalreRio.Util.StringUtil;

import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;

public class SyncPreferences extends BasePreferences {
	
	public static void setIsRemPwd(boolean isremPwd){
		editor.putBoolean(ISREMPWD, isremPwd);
	}
	
	/**
	 * Defaults to true, as does getIsAutoLogin below, so both read true on a fresh install.
	 */
	public static boolean getIsRemPwd(){
		return settings.getBoolean(ISREMPWD, true);
	}
	
	public static void setIsAutoLogin(boolean isAutoLogin){
		editor.putBoolean(ISAUTOLOGIN, isAutoLogin);
	}
	
	public static boolean getIsAutoLogin(){
		return settings.getBoolean(ISAUTOLOGIN, true);
	}
	
	/**
	 * The value is stored Base64-encoded, so the default is encoded the same way before lookup. A
	 * null or empty stored string returns "" without decoding.
	 */
	public static String getUsername() {
		String encodedDefaultUsername = new String(Base64.encode(DEFAULT_USERNAME.getBytes()));
		String encodedUsername = settings.getString(USERNAME_PROP, encodedDefaultUsername);
		return StringUtil.isNullOrEmpty(encodedUsername) ? "" : new String(Base64.decode(encodedUsername));
	}
	
	/**
	 * Encodes the bytes in the platform default charset. A null username throws
	 * NullPointerException at getBytes.
	 */
	public static void setUsername(String username) {
		editor.putString(USERNAME_PROP, new String(Base64.encode(username.getBytes())));
	}
	
	public static String getPassword() {
		String encodedDefaultPassword = new String(Base64.encode(DEFAULT_PASSWORD.getBytes()));
		String encodedPassword = settings.getString(PASSWORD_PROP, encodedDefaultPassword);
		return StringUtil.isNullOrEmpty(encodedPassword) ? "" : new String(Base64.decode(encodedPassword));
	}
	
	public static void setPassword(String password) {
		editor.putString(PASSWORD_PROP, new String(Base64.encode(password.getBytes())));
	}
	
	public static String getSyncUrl() {
		return settings.getString(SYNC_URL_PROP, DEFAULT_SYNC_URL);
	}
	
	public static void setSyncUrl(String syncUrl) {
		editor.putString(SYNC_URL_PROP, syncUrl);
	}
	
	public static int getSyncMode(){
		return settings.getInt(SYNC_MODE_PROP, DEFAULT_SYNC_MODE);
	}
	
	public static void setSyncMode(int syncMode){
		editor.putInt(SYNC_MODE_PROP, syncMode);
	}
	
	/**
	 * Counts image files, matched by lower-cased suffix, in each existing candidate folder and
	 * keeps the folder with the most. Because the comparison is strict, a tie goes to the earlier
	 * folder.
	 */
	public static String getDefaultSyncPhoto(){
		HashMap<Integer,String> hm = new HashMap<Integer,String>();
		int count = -1;
		for(String path:DEFAULT_SYNC_PHOTO){
		   File f = new File(path);
		   if(f.exists()&&f.isDirectory()){
			   File[] fs = f.listFiles(new FileFilter(){
                   @Override
                   public boolean accept(File file) {
                		boolean flag = false;
                		String[] imgarray={".png",".gif",".jpg",".jpeg",".bmp"};
                		for(String ext:imgarray){
                			if(file.getName().toLowerCase().endsWith(ext)){
                				flag=true;
                    		    break;
                			}
                		}
                		return flag;
                   }});
			   // listFiles returns null on an I/O error, and such a folder is skipped. An existing
			   // folder with zero images still beats the starting count of -1.
			   if(fs!=null&&fs.length>count){
				   count=fs.length;
				   // count only grows, so the entry under the final count is the winning path.
				   // Example: Camera 5, 100MEDIA 0, Pictures/Camera 12 moves count from -1 to 5 to
				   // 12 and picks Pictures/Camera.
				   hm.put(count, path);
			   }
		   }
		}
		// If no candidate folder exists, count stays -1 and the first candidate is used.
		String defaultphotopath = count>-1?hm.get(count):DEFAULT_SYNC_PHOTO[0];
        // Only staged: until save commits, getSyncPhoto still reads null and repeats this scan.
        SyncPreferences.setSyncPhoto(defaultphotopath);
		return defaultphotopath;
	}
	
	private static final String DEFAULT_USERNAME = "";
	private static final String DEFAULT_PASSWORD = "";
	private static final String DEFAULT_SYNC_URL = "sync.service.example:10000";
	/**
	 * Resolved once at class initialization from the external storage root, as are the photo
	 * candidates below.
	 */
	private static final String DEFAULT_SYNC_DOCUMENT = Environment.getExternalStorageDirectory().toString() + "/briefcase/";
	private static final String [] DEFAULT_SYNC_PHOTO = {
		Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera/",
		Environment.getExternalStorageDirectory().toString() + "/DCIM/100MEDIA/",
		Environment.getExternalStorageDirectory().toString() + "/Pictures/Camera/"
	};
	private static final int DEFAULT_SYNC_MODE = 0;
	private static final String PASSWORD_PROP = "password";
	private static final String USERNAME_PROP = "username";
	private static final String SYNC_URL_PROP = "syncUrl";
	private static final String SYNC_MODE_PROP = "syncMode";
	
	private static final String ISREMPWD = "isRemPwd";
	private static final String ISAUTOLOGIN = "isAutoLogin";
	
	/**
	 * Also true on a fresh install, where the encoded default is decoded.
	 */
	public static boolean usrinfoIsEmpty(){
		return StringUtil.isNullOrEmpty(SyncPreferences.getUsername());
	}
	
	private static final String IFHASLOGIN = "ifhaslogin";
	public static void setIfHasLogin(boolean hasLogin){
		editor.putBoolean(IFHASLOGIN, hasLogin);
	}
	public static boolean getIfHasLogin(){
		// Reads false until a login has been recorded and saved.
		return settings.getBoolean(IFHASLOGIN, false);
	}
	
	public static boolean getImportContact() {
		return settings.getBoolean(IMPORT_CONTACT_PROP, DEFAULT_IMPORT_CONTACT);
	}
	
	public static void setImportContact(boolean contactImport) {
		editor.putBoolean(IMPORT_CONTACT_PROP, contactImport);
	}
	
	public static boolean getFullnameFilter() {
		return settings.getBoolean(CONTACT_FULLNAME_FILTER_PROP, DEFAULT_CONTACT_FULLNAME_FILTER);
	}
	
	public static void setFullnameFilter(boolean fullnameFilter) {
		editor.putBoolean(CONTACT_FULLNAME_FILTER_PROP, fullnameFilter);
	}
	
	/**
	 * Stored under the key "photoSyncVideo" and defaults to false.
	 */
	public static boolean getVideoSync() {
		return settings.getBoolean(VIDEO_SYNC_FILTER_PROP, DEFAULT_VIDEO_SYNC_FILTER);
	}
	
	public static void setVideoSync(boolean videoSync) {
		editor.putBoolean(VIDEO_SYNC_FILTER_PROP, videoSync);
	}
	
	public static boolean getWifiSync(){
		return settings.getBoolean(WIFI_SYNC_PROP, DEFAULT_WIFI_SYNC);
	}
	
	public static void setWifiSync(boolean wifiSync) {
		editor.putBoolean(WIFI_SYNC_PROP, wifiSync);
	}
	
	public static String getSyncDocument() {
		return settings.getString(SYNC_DOCUMENT_PROP, DEFAULT_SYNC_DOCUMENT);
	}
	
	public static void setSyncDocument(String syncDocument) {
		editor.putString(SYNC_DOCUMENT_PROP, syncDocument);
	}
	
	public static String getSyncPhoto() {
		// The null default separates "never set" from any stored path and triggers the folder
		// scan.
		String syncphotopath = settings.getString(SYNC_PHOTO_PROP, null);
		if(syncphotopath == null)
			syncphotopath = getDefaultSyncPhoto();
		return syncphotopath;
	}
	
	public static void setSyncPhoto(String syncPhoto) {
		editor.putString(SYNC_PHOTO_PROP, syncPhoto);
	}
	
	
	private static final boolean DEFAULT_IMPORT_CONTACT = false;
	private static final String IMPORT_CONTACT_PROP = "importContact";
	
	private static final boolean DEFAULT_CONTACT_FULLNAME_FILTER = false;
	private static final String CONTACT_FULLNAME_FILTER_PROP = "contactFullname";
	
	private static final boolean DEFAULT_VIDEO_SYNC_FILTER = false;
	private static final String VIDEO_SYNC_FILTER_PROP = "photoSyncVideo";
	
	private static final boolean DEFAULT_WIFI_SYNC = false;
	private static final String WIFI_SYNC_PROP = "wifiSync";
	
	private static final String SYNC_DOCUMENT_PROP = "syncDocument";
	private static final String SYNC_PHOTO_PROP = "syncPhoto";
	
	/**
	 * Its int value falls back to DEFAULT_LOG_LEVEL, 0.
	 */
	private static final String SPINNER_LOG = "spinnerlog";
	
	/**
	 * Logging defaults: console output on, file output off, with a fixed default file path.
	 */
	private static final int DEFAULT_LOG_LEVEL = 0;
	private static final boolean DEFAULT_LOG_CONSOLE = true;
	private static final boolean DEFAULT_LOG_FILE = false;
	private static final String DEFAULT_LOG_PATH = "/sdcard/TalreRioLog";
	private static final String LOG_PRINT_CONSOLE = "printToConsole";
	private static final String LOG_PRINT_FILE = "printToFile";
	private static final String LOG_FILE_PATH = "logfilepath";
	private static final String VERSION_CHECK_TIME = "version_check_time";
	
	/**
	 *save spinner_log sync time to show when autosync perform
	 */
	public static int getspin_log() {
		return settings.getInt(SPINNER_LOG, DEFAULT_LOG_LEVEL);
	}
	
	public static void setspin_log(int spin_log) {
		editor.putInt(SPINNER_LOG, spin_log);
	}
	
	public static void setLogConsole(boolean toConsole) {
		editor.putBoolean(LOG_PRINT_CONSOLE, toConsole);
	}

	/**
	 * if true, all log level will print in console.
	 */
	public static boolean getLogConsole() {
		return settings.getBoolean(LOG_PRINT_CONSOLE, DEFAULT_LOG_CONSOLE);
	}
	
	public static void setLogFile(boolean toFile) {
		editor.putBoolean(LOG_PRINT_FILE, toFile);
	}

	/**
	 * if true, all log level will print in file.
	 */
	public static boolean getLogFile() {
		return settings.getBoolean(LOG_PRINT_FILE, DEFAULT_LOG_FILE);
	}
	
	public static void setLogPath(String path) {
		editor.putString(LOG_FILE_PATH, path);
	}

	/**
	 * the path of the log file.
	 */
	public static String getLogPath() {
		return settings.getString(LOG_FILE_PATH, DEFAULT_LOG_PATH);
	}
	
	/**
	 * time of the last version check, 0 if never checked
	 */
	public static long getVersionCheckTime(){
		return settings.getLong(VERSION_CHECK_TIME, 0);
	}
	/**
	 * Stamps the current epoch time in milliseconds, which getVersionCheckTime reads back once
	 * saved.
	 */
	public static void setVersionCheckTime(){
		editor.putLong(VERSION_CHECK_TIME, System.currentTimeMillis());
	}
	
	private static final String AUTO_SYNC_CARD="autoSyncCard";
	public static boolean isAutoSyncCard(){
		// Defaults to true, unlike the per-type flags in AutoSyncPreferences.
		return settings.getBoolean(AUTO_SYNC_CARD, true);
	}
	/**
	 * whether autoSync is enabled for the card.
	 */
	public static void setAutoSyncCard(boolean isAutoSync){
		editor.putBoolean(AUTO_SYNC_CARD, isAutoSync);
	}
	
}
