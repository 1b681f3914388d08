/*
 * On any broadcast, starts a background drain of the sync sources queued in the shared
 * AsyncSyncThread.
 */
package com.talrerio.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoSyncReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		//调用同步
		AsyncSyncThread.getInst(context).asyncCheckSource();
	}
}
