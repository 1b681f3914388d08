/*
 * Supplies UpdateManager's update-check time from SyncPreferences, calling load with the context
 * before each read or write so both act on freshly loaded preferences.
 */
package com.software.update;

import android.content.Context;
import android.os.Handler;

import com.telvatix.preferences.SyncPreferences;

public class BaseUpdateManager extends UpdateManager {

	public BaseUpdateManager(String preferName, String url,
			Context context, Handler showUpdateViewHandler) {
		super(preferName, url, context, showUpdateViewHandler);
	}

	@Override
	public long getCheckTime() {
		SyncPreferences.load(getContext());
		return SyncPreferences.getVersionCheckTime();
	}

	@Override
	public void saveCheckTime() {
		SyncPreferences.load(getContext());
		SyncPreferences.setVersionCheckTime();
		// Without save, the time set on the line above may never be persisted.
		SyncPreferences.save();
	}
}
