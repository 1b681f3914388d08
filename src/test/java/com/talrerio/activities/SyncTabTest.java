package com.talrerio.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.CallLog.Calls;
import android.provider.Telephony.Sms;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import TalreRio.SyncCore.SyncManager.SyncProcessThread;
import TalreRio.SyncCore.SyncManager.SyncSourceManagerFactory;

import com.talrerio.stubs.PhoneData;
import com.talrerio.stubs.StubRunner;
import com.talrerio.stubs.Stubs;
import com.talrerio.stubs.server.HttpStub;
import com.telvatix.preferences.SyncPreferences;
import com.telvatix.syncsource.SysListener;
import com.telvatix.util.DbHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Sync now, as the user runs it from the sync tab: a tap on a source and OK start SyncService,
 * whose sources and the engine talk to the sync stand-in; an emptied phone gets its items back.
 */
@RunWith(StubRunner.class)
public class SyncTabTest {
	private static final String PASSWORD = "secret12";

	@Rule
	public TestName name = new TestName();

	private Application app;
	private ContentResolver cr;
	private String user;
	private SyncSelectActivity tab;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
		Stubs.start();
		Stubs.sync().breakAfterChunks(0);
		user = name.getMethodName().toLowerCase();
		HttpStub.addUser(user, null, PASSWORD);
		PhoneData.fill(cr);
		clearAppData(); // DbHelper keeps its database across tests (a static helper)
		TalreRioActivity host = Robolectric.buildActivity(TalreRioActivity.class).setup().get();
		((ViewGroup) host.findViewById(R.id.bottomBar)).getChildAt(2).performClick();
		idle();
		tab = (SyncSelectActivity) host.getLocalActivityManager().getCurrentActivity();
		while (shadowOf(app).getNextStartedService() != null)
			;
	}

	/** What LoginActivity stores after a good login. */
	private void logIn() {
		SyncPreferences.load(app);
		SyncPreferences.setUsername(user);
		SyncPreferences.setPassword(LoginActivity.getHbtdPass(PASSWORD));
		SyncPreferences.setIfHasLogin(true);
		SyncPreferences.save();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a source's row, confirms, and runs the SyncService it starts until the sync is over. */
	private void sync(int row) throws Exception {
		start(row);
		waitForSync();
	}

	private ServiceController<SyncService> start(int row) {
		tab.findViewById(row).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(SyncService.class.getName(), service.getComponent().getClassName());
		return Robolectric.buildService(SyncService.class, service).create().startCommand(0, 1);
	}

	private void waitForSync() throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (busy()) {
			assertTrue("sync still running", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		idle();
	}

	/**
	 * The sync thread, SyncService's thread or a source's state writer is alive (the thread group
	 * lists a thread from its start on, Thread.getAllStackTraces only once it runs).
	 */
	private static boolean busy() {
		Thread[] all = new Thread[200];
		int n = Thread.currentThread().getThreadGroup().enumerate(all);
		for (int i = 0; i < n; i++) {
			String cls = all[i].getClass().getName();
			if (cls.startsWith("com.telvatix.syncsource.") || cls.startsWith(SyncService.class.getName())
					|| cls.equals(SyncProcessThread.class.getName()))
				return true;
		}
		return false;
	}

	/** The phone as after a reset: providers and photos emptied, the app's data gone. */
	private void emptyPhone() {
		cr.delete(RawContacts.CONTENT_URI.buildUpon()
				.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(), null, null);
		cr.delete(Sms.CONTENT_URI, null, null);
		cr.delete(Calls.CONTENT_URI, null, null);
		for (File f : photos().listFiles())
			f.delete();
		clearAppData();
	}

	/** The app's data (fingerprints, anchors, settings) cleared; the user logs in again. */
	private void clearAppData() {
		File db = new File(DbHelper.getInst(app).getPath());
		DbHelper.Close();
		SQLiteDatabase.deleteDatabase(db);
		SyncPreferences.load(app);
		SyncPreferences.clear();
		logIn();
	}

	/** The photo folder (the settings' default). */
	private static File photos() {
		File dir = new File(SyncPreferences.getSyncPhoto());
		dir.mkdirs();
		return dir;
	}

	private Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(SysListener.SYNC_ERROR_NOTIFICATION);
	}

	/** The rows of a provider as "a|b|...", sorted. */
	private List<String> rows(Uri uri, String where, String... cols) {
		List<String> out = new ArrayList<String>();
		Cursor c = cr.query(uri, cols, where, null, null);
		while (c.moveToNext()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < cols.length; i++)
				sb.append(i == 0 ? "" : "|").append(c.getString(i));
			out.add(sb.toString());
		}
		c.close();
		Collections.sort(out);
		return out;
	}

	/**
	 * The phone's items of a source go up with a tap on its row, and come back with the next tap
	 * once the phone was emptied; the row shows the time of the last sync.
	 */
	private void upAndBack(int row, int timeText, String source, int count, Callable<List<String>> items) throws Exception {
		List<String> phone = items.call();
		sync(row);
		assertEquals(count, Stubs.sync().items(user, source).size());
		assertTrue(((TextView) tab.findViewById(timeText)).getText().toString()
				.startsWith(app.getString(R.string.lastSyncTimeTitle)));

		emptyPhone();
		assertEquals(0, items.call().size());
		sync(row);
		assertEquals(phone, items.call());
		assertEquals(count, Stubs.sync().items(user, source).size());
	}

	/** The service's end releases the sync's wake lock at once, not an hour later. */
	@Test
	public void serviceEndReleasesTheWakeLock() throws Exception {
		app.sendBroadcast(new Intent(app, SyncService.CancelPowerTaskReceiver.class)); // a lock an earlier test's service kept
		idle();
		ServiceController<SyncService> service = start(R.id.sync_calllog_rl);
		waitForSync();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		service.destroy();
		idle();
		assertFalse(lock.isHeld());
	}

	@Test
	public void contactsGoUpAndComeBackToAnEmptyPhone() throws Exception {
		upAndBack(R.id.sync_cont_rl, R.id.cont_time, "contact", PhoneData.CONTACTS.length, () -> {
			List<String> out = rows(Data.CONTENT_URI, Data.MIMETYPE + " = '" + StructuredName.CONTENT_ITEM_TYPE + "'",
					StructuredName.DISPLAY_NAME, StructuredName.FAMILY_NAME, StructuredName.GIVEN_NAME);
			out.addAll(rows(Phone.CONTENT_URI, null, Phone.NUMBER, Phone.TYPE));
			return out;
		});
		assertTrue(rows(Contacts.CONTENT_URI, null, Contacts.DISPLAY_NAME).containsAll(Arrays.asList("Alice Smith", "王小明")));
	}

	@Test
	public void smsGoUpAndComeBackToAnEmptyPhone() throws Exception {
		upAndBack(R.id.sync_sms_rl, R.id.sms_time, "sms", 3,
				() -> rows(Sms.CONTENT_URI, null, Sms.ADDRESS, Sms.BODY, Sms.TYPE, Sms.READ, Sms.DATE));
	}

	@Test
	public void callLogGoesUpAndComesBackToAnEmptyPhone() throws Exception {
		upAndBack(R.id.sync_calllog_rl, R.id.calllog_time, "callLog", 3,
				() -> rows(Calls.CONTENT_URI, null, Calls.NUMBER, Calls.TYPE, Calls.DATE, Calls.DURATION));
	}

	/** A photo over three chunks goes up; an emptied phone's download, broken off, is resumed by the app's retry. */
	@Test
	public void photoGoesUpAndComesBackResumingABrokenDownload() throws Exception {
		byte[] photo = new byte[150000];
		new Random(7).nextBytes(photo);
		Files.write(new File(photos(), "p1.jpg").toPath(), photo);
		sync(R.id.sync_photo_rl);
		assertArrayEquals(photo, Stubs.sync().items(user, "photo").get("p1.jpg"));
		assertTrue(((TextView) tab.findViewById(R.id.photo_time)).getText().toString()
				.startsWith(app.getString(R.string.lastSyncTimeTitle)));

		emptyPhone();
		Stubs.sync().breakAfterChunks(2);
		sync(R.id.sync_photo_rl);
		assertEquals(2 * 65536, new File(photos(), "p1.jpg.tmp").length());
		assertFalse(new File(photos(), "p1.jpg").exists());
		// SysListener starts SyncService again after the read error; fetching the first chunks again would break again
		Stubs.sync().breakAfterChunks(2);
		Robolectric.buildService(SyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
		waitForSync();
		assertArrayEquals(photo, Files.readAllBytes(new File(photos(), "p1.jpg").toPath()));
		assertFalse(new File(photos(), "p1.jpg.tmp").exists());
	}

	@Test
	public void aWrongPasswordEndsInTheLoginNotification() throws Exception {
		SyncPreferences.setPassword(LoginActivity.getHbtdPass("wrong"));
		SyncPreferences.save();
		sync(R.id.sync_cont_rl);
		assertEquals(app.getString(R.string.loginerror), notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
		assertFalse(SyncPreferences.getIfHasLogin());
		assertTrue(Stubs.sync().items(user, "contact").isEmpty());
	}

	/** The address typed in the settings is the next sync's server: one that can't be reached ends in the error notification. */
	@Test
	public void theServerAddressFromTheSettingsIsUsed() throws Exception {
		SyncPreferences.setLogPath(Environment.getExternalStorageDirectory() + "/TalreRioLog"); // not the machine's own /sdcard
		SyncPreferences.save();
		ActivityController<TabpageSettings> settings = Robolectric.buildActivity(TabpageSettings.class).setup();
		((EditText) settings.get().findViewById(R.id.serverpath)).setText("127.0.0.1:1");
		settings.pause();
		sync(R.id.sync_cont_rl);
		assertEquals(app.getString(R.string.toast_conn_failed), notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(Stubs.sync().items(user, "contact").isEmpty());
	}

	/** An SMS too long for any message stays on the phone; the ones after it still go up. */
	@Test
	public void anSmsTooLongToSendHoldsBackNoOther() throws Exception {
		cr.delete(Sms.CONTENT_URI, null, null);
		char[] body = new char[80000];
		Arrays.fill(body, 'x');
		PhoneData.addSms(cr, "inbox", "10086", new String(body), System.currentTimeMillis(), 1);
		PhoneData.addSms(cr, "inbox", "10010", "short", System.currentTimeMillis(), 1);
		sync(R.id.sync_sms_rl);
		assertEquals(1, Stubs.sync().items(user, "sms").size());
	}

	/** Waits until SyncService has handed the source to the sync thread. */
	private static void awaitQueued(String source) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (SyncSourceManagerFactory.getSyncSourceCommonManager().findSyncSource(source) == null) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** While the server is busy with the contacts, the SMS sync waits its turn: stopped from the tab, it never runs. */
	@Test
	public void aWaitingSyncIsStoppedFromTheTab() throws Exception {
		// the sync stand-in checks logins under this lock: holding it keeps the contacts sync at its start
		synchronized (HttpStub.accounts) {
			start(R.id.sync_cont_rl);
			awaitQueued("contact");
			start(R.id.sync_sms_rl);
			awaitQueued("sms");
			assertEquals(app.getString(R.string.syncisongoing), ((TextView) tab.findViewById(R.id.sms_time)).getText().toString());
			tab.findViewById(R.id.sync_sms_rl).performClick();
			AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.stopsyncsms), shadowOf(stop).getMessage().toString());
			stop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		waitForSync();
		assertEquals(PhoneData.CONTACTS.length, Stubs.sync().items(user, "contact").size());
		assertTrue(Stubs.sync().items(user, "sms").isEmpty());
		assertEquals(app.getString(R.string.notSyncYet), ((TextView) tab.findViewById(R.id.sms_time)).getText().toString());
	}

	/**
	 * A fast sync sends only what changed on the phone (a call the server changed meanwhile comes
	 * down unharmed); when the anchors disagree (the app's data cleared) the server asks for a slow
	 * sync, which matches the calls both sides have.
	 */
	@Test
	public void fastSyncSendsChangesSlowSyncDoublesNothing() throws Exception {
		sync(R.id.sync_calllog_rl);
		for (Map.Entry<String, byte[]> e : Stubs.sync().items(user, "callLog").entrySet())
			if (new String(e.getValue(), "UTF-8").contains("DURATION:65"))
				Stubs.sync().putItem(user, "callLog", e.getKey(), new String(e.getValue(), "UTF-8").replace("DURATION:65", "DURATION:99").getBytes("UTF-8"));
		PhoneData.addCall(cr, "10086", null, Calls.INCOMING_TYPE, System.currentTimeMillis(), 30);
		sync(R.id.sync_calllog_rl);
		assertEquals(4, Stubs.sync().items(user, "callLog").size());
		List<String> calls = rows(Calls.CONTENT_URI, null, Calls.NUMBER, Calls.DURATION);
		assertEquals(Arrays.asList("10086|30", "13612345678|0", "13800138000|99", "15550001111|120"), calls);

		clearAppData();
		sync(R.id.sync_calllog_rl);
		assertEquals(4, Stubs.sync().items(user, "callLog").size());
		assertEquals(calls, rows(Calls.CONTENT_URI, null, Calls.NUMBER, Calls.DURATION));
	}

	/** A contact deleted on the server goes from the phone, one deleted on the phone from the server. */
	@Test
	public void deletesGoBothWays() throws Exception {
		sync(R.id.sync_cont_rl);
		for (Map.Entry<String, byte[]> e : Stubs.sync().items(user, "contact").entrySet())
			if (new String(e.getValue(), "UTF-8").contains("N:张;三"))
				Stubs.sync().deleteItem(user, "contact", e.getKey());
		Cursor c = cr.query(Data.CONTENT_URI, new String[] { Data.RAW_CONTACT_ID }, StructuredName.DISPLAY_NAME + " = '李四'", null, null);
		c.moveToFirst();
		cr.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, c.getLong(0)), null, null);
		c.close();
		sync(R.id.sync_cont_rl);
		List<String> left = Arrays.asList("Alice Smith", "王小明");
		assertEquals(left, rows(Contacts.CONTENT_URI, null, Contacts.DISPLAY_NAME));
		assertEquals(2, Stubs.sync().items(user, "contact").size());
		assertFalse(Stubs.sync().items(user, "contact").values().stream().anyMatch(v -> new String(v).contains("李")));
	}
}
