/*
 * Reacts to photo sync sessions by tracking whether one is running and broadcasting a photo
 * refresh to the selection screen when it ends. If syncAgain was called in the meantime, it starts
 * the sync service for photos again after three seconds. It also resets the shared retry counter
 * when syncing ends and raises a notification for files that exceed the size limit; the other
 * callbacks do nothing.
 */
package com.telvatix.syncsource;

import TalreRio.SyncCore.SyncManager.SyncListener;
import TalreRio.Util.Log;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talrerio.activities.R;
import com.talrerio.activities.SyncSelectActivity;
import com.talrerio.activities.SyncService;

import java.util.ArrayList;
import java.util.List;

public class PhotoSyncListener implements SyncListener {

	private Context context;
	private static SyncListener photolistener = null;
	public boolean isSyncing = false;
	public boolean syncAgain = false;

	public PhotoSyncListener(Context c) {
		context = c;
	}

	/**
	 * Returns one shared instance, created with the first context passed; later contexts are
	 * ignored.
	 */
	public static SyncListener getInst(Context c) {
		if (photolistener == null) {
			photolistener = new PhotoSyncListener(c);
		}
		return photolistener;
	}

	@Override
	public void dataReceived(String date, int size) {
	}

	@Override
	public void endConnecting(int action) {
	}

	@Override
	public void endMapping() {
	}

	@Override
	public void endReceiving() {
	}

	@Override
	public void endSending() {
	}

	@Override
	public void endSession(int status) {
		Intent intent = new Intent(SyncSelectActivity.ACTION_SYNC_REFRESH);
		intent.putExtra("name", "photo");
		context.sendBroadcast(intent);
		isSyncing = false;
		// A request made while a session was running is acted on here once, and the flag is
		// cleared first so the restart is not repeated.
		if (syncAgain) {
			syncAgain = false;
			// restart the photo sync after a short delay
			new Thread() {
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Intent i = new Intent(context, SyncService.class);
					Bundle b = new Bundle();
					ArrayList<String> list = new ArrayList<String>();
					list.add("photo");
					b.putStringArrayList("name", list);
					i.putExtras(b);
					context.startService(i);
				}
			}.start();
		}
	}

	@Override
	public void endSyncing(int state) {
		SysListener.retrycount = 0;
	}

	@Override
	public void itemAddSent(Object item) {

	}

	@Override
	public void itemDeleteSent(Object item) {

	}

	@Override
	public void itemDeleted(Object item) {
	}

	@Override
	public void itemReceived(Object item) {

	}

	@Override
	public void itemReplaceSent(Object item) {

	}

	@Override
	public void itemUpdated(Object item, Object update) {

	}

	@Override
	public void itemUpdated(Object item) {
	}

	@Override
	public void startConnecting() {
	}

	@Override
	public void startMapping() {
	}

	@Override
	public void startReceiving(int number) {

	}

	@Override
	public void startSending(int numNewItems, int numUpdItems, int numDelItems) {

	}

	@Override
	public void startSession() {
		isSyncing = true;
	}

	@Override
	public boolean startSyncing(int alertCode) {
		return false;
	}

	@Override
	public void syncStarted(int alertCode) {
	}

	@Override
	public void processError() {
	}

	@Override
	public boolean isSyncing() {
		return this.isSyncing;
	}

	@Override
	public void syncAgain() {
		syncAgain = true;
	}

	@Override
	public void endDown() {
		Log.debug(this, "refresh photo gridview");
	}

	@Override
	public void startDown() {

	}

	@Override
	public void processOutSizeFile(List<String> fileName) {
		Log.error(this, "out size error");
		SysListener.showNotification(context, SysListener.PHOTO_EXCEED_NOTIFICATION,
				R.string.photoexceedsize, null);
	}

}
