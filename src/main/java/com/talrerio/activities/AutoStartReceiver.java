/*
 * Starts AutoSyncService with an explicit intent on any broadcast it receives, without checking
 * the intent's action.
 */
package com.talrerio.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStartReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		//启动auto sync service
		Intent i = new Intent(context, AutoSyncService.class);
		context.startService(i);
	}
}
