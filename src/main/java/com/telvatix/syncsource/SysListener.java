/*
 * Handles sync-engine system errors and the end of all syncing for the app. Connection and login
 * errors post a sync-error notification, and login errors also clear the saved login flag. Read or
 * write errors retry the named source by restarting SyncService after a 20 s pause, up to three
 * times counted in the shared static retrycount. syncAllOver stops the engine's sync thread and
 * the service and drops the singleton so the next getInst builds a fresh one.
 */
package com.telvatix.syncsource;

import TalreRio.SyncCore.SyncManager.SyncSourceManagerFactory;
import TalreRio.SyncCore.SyncManager.SystemListener;
import TalreRio.Util.Log;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvatix.preferences.SyncPreferences;
import com.talrerio.activities.LoginActivity;
import com.talrerio.activities.R;
import com.talrerio.activities.SyncService;

import java.util.ArrayList;

public class SysListener implements SystemListener {
	private Context context;
	public static final int PHOTO_EXCEED_NOTIFICATION = 3;
	public static final int SYNC_ERROR_NOTIFICATION = 2;
	public static final int FILE_EXCEED_NOTIFICATION = 4;
	private static SysListener syslistener=null;
	/**
	 * Shared with SmsSyncListener.endSyncing, which resets it after a sync ends.
	 */
	public static int retrycount=0;
	
	public SysListener(Context c)
	{
		context=c;
	}
	public static SysListener getInst(Context c)
	{
		if(syslistener==null)
			syslistener=new SysListener(c);
			
		return syslistener;
	}
	
	@Override
	public void buildError(String syncSyncName) {
		Log.error(this, "buildError" );
	}


	@Override
	public void connectionError(String syncSyncName) {
		Log.error(this, "connectionError");
		// Tapping opens wireless settings; it uses the same id as login errors, so either replaces
		// the other.
		showNotification( context,SYNC_ERROR_NOTIFICATION,R.string.toast_conn_failed, 
				new Intent("android.settings.WIRELESS_SETTINGS"));
	}

	@Override
	public void dataAccessError(String syncSyncName) {
		Log.error(this,"dataAccessError");
	}

	@Override
	public void loginError() {
		Log.error(this,"loginError");
		// The stored login flag is cleared and saved, and tapping the notification opens
		// LoginActivity.
		SyncPreferences.load(context);
		SyncPreferences.setIfHasLogin(false);
		SyncPreferences.save();
		Intent intent=new Intent(context,LoginActivity.class);
		showNotification( context,SYNC_ERROR_NOTIFICATION, R.string.loginerror,intent);
	}

	@Override
	public void otherError(String syncSyncName) {
		Log.error(this,"otherError");
	}

	@Override
	public void parseError(String syncSyncName) {
		Log.error(this,"parseError");
	}

	@Override
	public void readResponseError(String syncSyncName) {
		Log.error(this,"readResponseError");
		// Trace: failures 1, 2 and 3 each restart the source; the fourth makes the count 4, resets
		// it to 0 and does not restart, so a fifth failure starts a new round.
		if(++retrycount>3)
		retrycount=0;
		else
		{
			try {
				// Sleeps 20 s on the calling thread before restarting; an interrupt is printed and
				// the restart still happens.
				Thread.sleep(20000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Intent i=new Intent(context,SyncService.class);
			Bundle b=new Bundle();
			// SyncService receives a one-element "name" list holding the failing source, as
			// SmsSyncListener does for "sms".
			ArrayList<String> list=new ArrayList<String>(1);
			list.add(syncSyncName);
			b.putStringArrayList("name",list);
			i.putExtras(b);
			context.startService(i);
		}
			
	}

	@Override
	public void writeRequestError(String syncSyncName) {
		Log.error(this, "writeRequestError");
		// Same limit and restart as readResponseError on the one counter, so read and write
		// failures count together.
		if(++retrycount>3)
			retrycount=0;
			else
			{
				try {
					Thread.sleep(20000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Intent i=new Intent(context,SyncService.class);
				Bundle b=new Bundle();
				ArrayList<String> list=new ArrayList<String>(1);
				list.add(syncSyncName);
				b.putStringArrayList("name",list);
				i.putExtras(b);
				context.startService(i);
			}
	}
	
	public void syncAllOver() {

		Log.debug(this, "syncAllOver");
		SyncSourceManagerFactory.getSyncSourceCommonManager().stopSyncThread();
		context.stopService(new Intent(context, SyncService.class));
		
	  // Clearing the singleton makes the next getInst create a new listener with that call's
	  // Context.
	  syslistener=null;
	}
	
	
	public static void showNotification(Context context, int id, int strid, Intent intent)
	{
		NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
		CharSequence appName = context.getString(R.string.app_name);
		Notification notification = new Notification(R.drawable.logo_icon, 
				context.getString(R.string.syncfailedevent), System.currentTimeMillis());
		// Auto-cancel removes it when tapped, and notifying with the same id replaces an existing
		// notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		notification.setLatestEventInfo(context, appName, context.getString(strid), 
		PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		notifyMgr.notify(id, notification);
	}
}
