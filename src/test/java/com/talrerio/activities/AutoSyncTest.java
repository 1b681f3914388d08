/*
 * Drives the auto-sync path from the boot broadcast to the sync server stub under Robolectric.
 * setUp logs a user in on both the server and SyncPreferences. boot() stores the per-source
 * switches, sends the boot broadcast and starts the service that broadcast launches. A phone
 * change is then expected to schedule an alarm, and firing it hands the sources to
 * AsyncSyncThread, while serverHas polls the stub until the item arrives. The last two tests call
 * processSyncState directly and join the worker threads it starts, then check that the shared
 * database is still usable.
 */
package com.talrerio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Map;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract.RawContacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import com.talrerio.stubs.PhoneData;
import com.talrerio.stubs.StubRunner;
import com.talrerio.stubs.Stubs;
import com.talrerio.stubs.server.HttpStub;
import com.telvatix.config.CallLogSourceConfig;
import com.telvatix.config.ContactSourceConfig;
import com.telvatix.config.SmsSourceConfig;
import com.telvatix.preferences.AutoSyncPreferences;
import com.telvatix.preferences.SyncPreferences;
import com.telvatix.syncsource.CallLogSyncListener;
import com.telvatix.syncsource.CallLogSyncSource;
import com.telvatix.syncsource.ContactSyncListener;
import com.telvatix.syncsource.ContactSyncSource;
import com.telvatix.syncsource.SmsSyncListener;
import com.telvatix.syncsource.SmsSyncSource;
import com.telvatix.util.DbHelper;

import TalreRio.SyncCore.SyncStatusManager.SyncResState;

/**
 * Auto sync: after the boot broadcast, a change on the phone reaches the sync server by itself
 * when auto sync is on for its source, through AutoSyncService, the alarm and AsyncSyncThread.
 */
@RunWith(StubRunner.class)
public class AutoSyncTest {

	/**
	 * The same account name is used on the server stub and in SyncPreferences, so the lookups in
	 * serverHas match the logged-in user.
	 */
	private static final String USER = "autosync";

	private Application app;
	private AlarmManager alarms;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Stubs.start();
		// Clears items left by an earlier test, so serverHas and the isEmpty check only see
		// uploads from this test.
		Stubs.sync().reset();
		HttpStub.addUser(USER, "13811112222", "secret");
		SyncPreferences.load(app);
		SyncPreferences.setUsername(USER);
		// The password is saved in the form getHbtdPass derives from the plain one, the same as
		// the value LoginActivity stores.
		SyncPreferences.setPassword(LoginActivity.getHbtdPass("secret"));
		// The login flag and all three values above reach storage only through the save() on the
		// next line.
		SyncPreferences.setIfHasLogin(true);
		SyncPreferences.save();
		// The AlarmManager is kept so that its shadow can peek at and fire the scheduled alarm.
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	private void boot(boolean autoSync) {
		AutoSyncPreferences.load(app);
		// The same flag goes to all three sources, so one argument turns auto sync on or off for
		// contacts, SMS and call log together.
		AutoSyncPreferences.set_cont_state(autoSync);
		AutoSyncPreferences.set_sms_state(autoSync);
		AutoSyncPreferences.set_calllog_state(autoSync);
		AutoSyncPreferences.save();
		// setPackage limits delivery to this app's own receivers.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		// The broadcast is delivered on the main looper, so the receiver only runs, and asks for
		// the service, once the looper is idled.
		idle();
		// Robolectric only records a started service without running it, so the intent is checked
		// and then the service is built and given startCommand with startId 1 by hand.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AutoSyncService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(AutoSyncService.class, started).create().startCommand(0, 1);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void fireAlarm() throws Exception {
		// Only the earliest scheduled alarm is fired, and idle() then runs whatever it posted.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		shadowOf(alarms).fireAlarm(alarm);
		idle();
	}

	/**
	 * Polls up to 200 times, 50 ms apart (about ten seconds), and decodes each stored item as
	 * UTF-8 to match the text as a substring. Idling between tries lets the background sync's
	 * main-looper callbacks run. It returns false on timeout, so the caller's assertTrue reports
	 * the failure.
	 */
	private boolean serverHas(String source, String text) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (byte[] item : Stubs.sync().items(USER, source).values())
				if (new String(item, "UTF-8").contains(text))
					return true;
			idle();
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	public void phoneChangesReachTheServerWithAutoSyncOn() throws Exception {
		boot(true);
		// One number is shared by the contact and the call, so the number alone is enough to find
		// the contact and call items on the server.
		PhoneData.addContact(app.getContentResolver(), "赵六", "13512345678");
		PhoneData.addSms(app.getContentResolver(), "inbox", "13512345678", "自动同步的短信", System.currentTimeMillis(), 0);
		PhoneData.addCall(app.getContentResolver(), "13512345678", null, CallLog.Calls.INCOMING_TYPE,
				System.currentTimeMillis(), 30);
		// Lets the content observers see the three changes and schedule the alarm before fireAlarm
		// looks for it.
		idle();
		fireAlarm();
		// The keys contact, sms and callLog are the source names the server stub files the items
		// under.
		assertTrue(serverHas("contact", "13512345678"));
		assertTrue(serverHas("sms", "自动同步的短信"));
		assertTrue(serverHas("callLog", "13512345678"));
	}

	@Test
	public void nothingIsQueuedWithAutoSyncOff() throws Exception {
		boot(false);
		PhoneData.addContact(app.getContentResolver(), "钱七", "13612340000");
		idle();
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		// Even a direct check of the queue must upload nothing; the 500 ms sleep gives any
		// background upload time to show up.
		AsyncSyncThread.getInst(app).asyncCheckSource();
		Thread.sleep(500);
		assertTrue(Stubs.sync().items(USER, "contact").isEmpty());
	}

	@Test
	public void contactObserverPausedWhileASyncWritesContacts() throws Exception {
		boot(true);
		// A single vCard stored on the server with a null key, so syncing the contact source
		// brings it down to the phone.
		Stubs.sync().putItem(USER, "contact", null, ("BEGIN:VCARD\r\nVERSION:2.1\r\nN:孙;八;;;\r\n"
				+ "TEL;CELL:13700001111\r\nEND:VCARD\r\n").getBytes("UTF-8"));
		AsyncSyncThread.getInst(app).addSource("contact");
		AsyncSyncThread.getInst(app).asyncCheckSource();
		// Waits up to about ten seconds for the downloaded contact to be written as a raw contact.
		for (int i = 0; i < 200 && rawContactCount() == 0; i++) {
			idle();
			Thread.sleep(50);
		}
		// the sync ends, and its last broadcast is handled
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("fzsyncsdkthread"))
				t.join(10000);
		// Runs the broadcast posted at the end of the sync before the final checks.
		idle();
		assertEquals(1, rawContactCount());
		// the sync's own write queued nothing, and the observer runs again after it
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		// The static pause flag is read directly; it must be cleared once the sync's own write is
		// over.
		assertFalse(DumpContactObserver.pause);
	}

	/** A source's status writer runs beside the next source's sync, which reads the same database. */
	@Test
	public void statusWriterLeavesTheNextSourcesQueryOpen() throws Exception {
		// The cursor is opened before the status update and read only after its writer thread
		// ends, so a writer that closes the shared helper makes the later read fail.
		Cursor next = DbHelper.getInst(app).rawQuery("SELECT * FROM SmsSyncItems", null);
		new ContactSyncSource(app, ContactSourceConfig.getInst(app), ContactSyncListener.getInst(app))
				.processSyncState(new ArrayList<SyncResState>());
		// enumerate fills at most 200 entries and returns the count; only threads whose class is
		// nested in ContactSyncSource are joined, for at most 10 s each.
		Thread[] all = new Thread[200];
		for (int i = Thread.currentThread().getThreadGroup().enumerate(all) - 1; i >= 0; i--)
			if (all[i].getClass().getName().startsWith(ContactSyncSource.class.getName() + "$"))
				all[i].join(10000);
		assertFalse(next.moveToFirst()); // threw "connection pool has been closed"
		next.close();
	}

	/** A status update that fails (a key that is no number) ends its writer's transaction all the same. */
	@Test
	public void failedStatusUpdateLeavesTheDatabaseFree() throws Exception {
		SyncResState bad = new SyncResState();
		bad.setCmdType((byte) 2);
		bad.setSourceRef("x");
		ArrayList<SyncResState> list = new ArrayList<SyncResState>();
		// The one bad entry goes to all three sources, so each of their status writers meets the
		// same failure.
		list.add(bad);
		new ContactSyncSource(app, ContactSourceConfig.getInst(app), ContactSyncListener.getInst(app)).processSyncState(list);
		new SmsSyncSource(app, SmsSourceConfig.getInst(app), SmsSyncListener.getInst(app)).processSyncState(list);
		new CallLogSyncSource(app, CallLogSourceConfig.getInst(app), CallLogSyncListener.getInst(app)).processSyncState(list);
		Thread[] all = new Thread[200];
		for (int i = Thread.currentThread().getThreadGroup().enumerate(all) - 1; i >= 0; i--)
			if (all[i].getClass().getName().matches("com\\.telvatix\\.syncsource\\.(Contact|Sms|CallLog)SyncSource\\$.*"))
				all[i].join(5000);
		// The delete must get the database connection on another thread; join waits at most 5 s,
		// so a transaction still held shows up as a live thread.
		Thread write = new Thread(() -> DbHelper.getInst(app).delete("SmsSyncItems", null, null));
		write.start();
		write.join(5000);
		assertFalse(write.isAlive()); // waited for the connection a dead writer's transaction held
	}

	private int rawContactCount() {
		// Counts every raw contact row, with no selection.
		Cursor c = app.getContentResolver().query(RawContacts.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
