/*
 * Reads and writes on/off flags for four data types (contact, SMS, photo, call log) and a call-log
 * change time, using the settings and editor shared through BasePreferences. Getters read stored
 * values directly; setters only stage a value on the shared editor, so nothing persists until
 * BasePreferences.save commits, and BasePreferences.load must run first.
 */
package com.telvatix.preferences;

public class AutoSyncPreferences extends BasePreferences {

    public static boolean get_cont_state(){
        return settings.getBoolean("contact", DEFAULT_AUTO_CHECKED_CONT);
    }

    public static void set_cont_state(boolean checked) {
        editor.putBoolean("contact", checked);
    }

    public static boolean get_sms_state(){
        return settings.getBoolean("sms", DEFAULT_AUTO_CHECKED_SMS);
    }

    public static void set_sms_state(boolean checked) {
        editor.putBoolean("sms", checked);
    }

    public static boolean get_photo_state(){
        return settings.getBoolean("photo", DEFAULT_AUTO_CHECKED_PHOTO);
    }

    public static void set_photo_state(boolean checked) {
        editor.putBoolean("photo", checked);
    }

    public static boolean get_calllog_state(){
        return settings.getBoolean("calllog", DEFAULT_AUTO_CHECKED_CALLLOG);
    }

    public static void set_calllog_state(boolean checked) {
        editor.putBoolean("calllog", checked);
    }

    /**
     * Returns 0 when no change time has been stored.
     */
    public static long get_calllog_changetime() {
        return settings.getLong(CALLLOG_CHANGE_TIME, 0);
    }

    public static void set_calllog_changetime(long time) {
        editor.putLong(CALLLOG_CHANGE_TIME, time);
    }

    /**
     * Every flag reads false until a value has been set and saved.
     */
    private static final boolean DEFAULT_AUTO_CHECKED_CONT = false;
    private static final boolean DEFAULT_AUTO_CHECKED_SMS = false;
    
    private static final boolean DEFAULT_AUTO_CHECKED_PHOTO = false;
    private static final boolean DEFAULT_AUTO_CHECKED_CALLLOG = false;

    private static final String CALLLOG_CHANGE_TIME = "callchange";
    
    private static final String AUTO_CHECKED_CONT = "contact";

    private static final String AUTO_CHECKED_SMS = "sms";
    private static final String AUTO_CHECKED_PHOTO = "photo";
    private static final String AUTO_CHECKED_CALLLOG = "calllog";

}
