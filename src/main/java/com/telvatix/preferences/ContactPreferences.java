/*
 * Stores two contact anchor longs under "contact_next" and "contact_last", each reading 0 until
 * set. Setters only stage on the shared editor, so values persist after BasePreferences.save.
 */
package com.telvatix.preferences;

public class ContactPreferences extends BasePreferences {

	public static long getNextAnchor() {
		return settings.getLong(NEXT_ANCHOR_PROP, DEFAULT_NEXT_ANCHOR);
	}
	
	public static void setNextAnchor(long nextAnchor) {
		editor.putLong(NEXT_ANCHOR_PROP, nextAnchor);
	}
	
	public static long getLastAnchor() {
		return settings.getLong(LAST_ANCHOR_PROP, DEFAULT_LAST_ANCHOR);
	}
	
	public static void setLastAnchor(long lastAnchor) {
		editor.putLong(LAST_ANCHOR_PROP, lastAnchor);
	}
	

	private static final long DEFAULT_NEXT_ANCHOR = 0;
	private static final long DEFAULT_LAST_ANCHOR = 0;
	
	private static final String NEXT_ANCHOR_PROP = "contact_next";
	private static final String LAST_ANCHOR_PROP = "contact_last";
	
}
