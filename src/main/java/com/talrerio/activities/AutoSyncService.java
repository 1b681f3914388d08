/*
 * Background service that registers two content observers each on raw contacts, SMS and the call
 * log. The Dump* observers keep local copies in step. Each SourceObserver, when auto sync is on
 * for its source, queues that source with AsyncSyncThread and schedules AutoSyncReceiver after
 * SYNC_DELAY. A broadcast receiver lets other code set the static DumpContactObserver.pause flag,
 * which SourceObserver also reads to skip contact changes made by a sync. Everything registered in
 * onCreate is unregistered in onDestroy.
 */
package com.talrerio.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.telvatix.preferences.AutoSyncPreferences;

/**
 * Watches the phone's contacts, SMS and calls: keeps contact.db in step through the dump
 * observers and, for each source whose auto sync is on, queues it with AsyncSyncThread and
 * sets the alarm that runs AutoSyncReceiver. ACTION_COMMAND_DUMP with cmd 1 pauses the contact
 * observer (a sync writes contacts), cmd 2 resumes it.
 */
public class AutoSyncService extends Service {

	/**
	 * The action that commandReceiver listens for. Senders put an int extra "cmd" on it: 1 pauses
	 * the contact handling, 2 resumes it.
	 */
	public static String ACTION_COMMAND_DUMP = "com.talrerio.AutoSyncService";

	/* how long changes gather before the sync runs */
	static final long SYNC_DELAY = 30 * 1000L;

	private static final Uri SMS_URI = Uri.parse("content://sms");

	/**
	 * The contact observer comes from DumpContactObserver.getInst, while the SMS and call ones are
	 * created per service instance.
	 */
	private DumpContactObserver contactObserver;
	private DumpSmsNumberObserver smsObserver;
	private DumpCallNumberObserver callObserver;
	private ContentObserver contactChange;
	private ContentObserver smsChange;
	private ContentObserver callChange;

	private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0, and any value other than 1 or 2 is ignored.
			int cmd = intent.getIntExtra("cmd", 0);
			if (cmd == 1)
				DumpContactObserver.pause = true;
			else if (cmd == 2)
				DumpContactObserver.pause = false;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Created on the main thread, so every observer's onChange runs there.
		Handler handler = new Handler();
		contactObserver = DumpContactObserver.getInst(getApplicationContext());
		smsObserver = new DumpSmsNumberObserver(getApplicationContext(), handler);
		callObserver = new DumpCallNumberObserver(getApplicationContext(), handler);
		contactChange = new SourceObserver(handler, "contact");
		smsChange = new SourceObserver(handler, "sms");
		callChange = new SourceObserver(handler, "callLog");
		// Registered with notifyForDescendants true, so changes under each URI's child paths also
		// fire. Each URI gets both a dump observer and a SourceObserver.
		getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, contactObserver);
		getContentResolver().registerContentObserver(SMS_URI, true, smsObserver);
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callObserver);
		getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, contactChange);
		getContentResolver().registerContentObserver(SMS_URI, true, smsChange);
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callChange);
		registerReceiver(commandReceiver, new IntentFilter(ACTION_COMMAND_DUMP));
	}

	@Override
	public void onDestroy() {
		// Unregisters exactly what onCreate registered, so no observer or receiver outlives the
		// service.
		unregisterReceiver(commandReceiver);
		getContentResolver().unregisterContentObserver(contactObserver);
		getContentResolver().unregisterContentObserver(smsObserver);
		getContentResolver().unregisterContentObserver(callObserver);
		getContentResolver().unregisterContentObserver(contactChange);
		getContentResolver().unregisterContentObserver(smsChange);
		getContentResolver().unregisterContentObserver(callChange);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Queues its source when auto sync is on for it; a contact change made by a sync itself
	 * (observer paused) is not queued.
	 */
	private class SourceObserver extends ContentObserver {
		private final String source;

		SourceObserver(Handler handler, String source) {
			super(handler);
			this.source = source;
		}

		@Override
		public void onChange(boolean selfChange) {
			// Reloads the preferences on every change, so toggling auto sync takes effect without
			// restarting the service.
			AutoSyncPreferences.load(getApplicationContext());
			boolean on;
			// The strings here must match the names passed to SourceObserver in onCreate. Any name
			// other than "contact" or "sms" falls to the call-log setting.
			if (source.equals("contact"))
				on = AutoSyncPreferences.get_cont_state() && !DumpContactObserver.pause;
			else if (source.equals("sms"))
				on = AutoSyncPreferences.get_sms_state();
			else
				on = AutoSyncPreferences.get_calllog_state();
			if (!on)
				return;
			// Queues the source first, so the alarm's receiver finds it waiting.
			AsyncSyncThread.getInst(getApplicationContext()).addSource(source);
			Intent alarm = new Intent(AutoSyncService.this, AutoSyncReceiver.class);
			// Uses the same request code and intent each time, so every change yields the same
			// PendingIntent, and set replaces the pending alarm rather than adding one. Changes at
			// 0 s and 20 s therefore fire a single alarm at 50 s, SYNC_DELAY after the last
			// change.
			PendingIntent pending = PendingIntent.getBroadcast(AutoSyncService.this, 0, alarm,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// Elapsed realtime is unaffected by wall-clock changes, and the WAKEUP type fires even
			// while the device sleeps.
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + SYNC_DELAY, pending);
		}
	}
}
