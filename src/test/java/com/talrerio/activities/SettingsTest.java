/*
 * Robolectric tests for the TabpageSettings screen. Each test sets values in its widgets and
 * closes it with pause, stop and destroy, which is when the values are written. The values are
 * then read back from SyncPreferences and AutoSyncPreferences, or from a newly opened screen. The
 * folder picker is driven as an activity started for result, and its result is handed back to the
 * settings screen by the test. Log-to-file and Wi-Fi-only are checked through their effect on a
 * started SyncService.
 */
package com.talrerio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.talrerio.stubs.StubRunner;
import com.talrerio.stubs.Stubs;
import com.talrerio.stubs.server.HttpStub;
import com.telvatix.preferences.AutoSyncPreferences;
import com.telvatix.preferences.SyncPreferences;

/** The settings screen (opened from the main menu) and the folder picker it opens. */
@RunWith(StubRunner.class)
public class SettingsTest {
	private Application app;
	private File ext;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		ext = Environment.getExternalStorageDirectory();
		Stubs.start();
		// Stored values are loaded first, so only the log path changes when it is saved again.
		SyncPreferences.load(app);
		SyncPreferences.setLogPath(ext + "/TalreRioLog"); // not the machine's own /sdcard
		SyncPreferences.save();
	}

	private static void check(Activity screen, int id, boolean on) {
		((CompoundButton) screen.findViewById(id)).setChecked(on);
	}

	private static boolean checked(Activity screen, int id) {
		return ((CompoundButton) screen.findViewById(id)).isChecked();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void savedOnLeavingAndShownOnNextOpen() {
		ActivityController<TabpageSettings> first = Robolectric.buildActivity(TabpageSettings.class).setup();
		TabpageSettings screen = first.get();
		((TextView) screen.findViewById(R.id.syncPhoto)).setText(ext + "/Photos/Trip");
		check(screen, R.id.wificheckbox, true);
		((Spinner) screen.findViewById(R.id.spin_log)).setSelection(2);
		check(screen, R.id.outputtofile, true);
		check(screen, R.id.outputtoconsole, false);
		check(screen, R.id.setcheckbox6, true);
		check(screen, R.id.setcheckbox10, true);
		check(screen, R.id.fullname, true);
		// No value is saved while the screen is open; leaving it is what writes them.
		first.pause().stop().destroy();

		SyncPreferences.load(app);
		AutoSyncPreferences.load(app);
		// The saved path gains a trailing slash, and the next assertion shows the folder itself is
		// created.
		assertEquals(ext + "/Photos/Trip/", SyncPreferences.getSyncPhoto());
		assertTrue(new File(ext, "Photos/Trip").isDirectory());
		assertTrue(SyncPreferences.getWifiSync());
		assertEquals(2, SyncPreferences.getspin_log());
		assertTrue(SyncPreferences.getLogFile());
		assertFalse(SyncPreferences.getLogConsole());
		// With checkboxes 6 and 10 on and 7 left off, contacts and call-log auto sync are saved as
		// on and SMS as off.
		assertTrue(AutoSyncPreferences.get_cont_state() && AutoSyncPreferences.get_calllog_state());
		assertFalse(AutoSyncPreferences.get_sms_state());
		// Leaving with auto sync switched on starts AutoSyncService.
		assertEquals(AutoSyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		TabpageSettings again = Robolectric.buildActivity(TabpageSettings.class).setup().get();
		assertEquals(ext + "/Photos/Trip/", text(again, R.id.syncPhoto));
		assertEquals(2, ((Spinner) again.findViewById(R.id.spin_log)).getSelectedItemPosition());
		// Eight states read from the reopened screen. The last one is negated, because turning
		// fullname on leaves firstletter off.
		assertEquals("[true, true, false, true, false, true, true, true]", Arrays.toString(new boolean[] {
				checked(again, R.id.wificheckbox), checked(again, R.id.outputtofile), checked(again, R.id.outputtoconsole),
				checked(again, R.id.setcheckbox6), checked(again, R.id.setcheckbox7), checked(again, R.id.setcheckbox10),
				checked(again, R.id.fullname), !checked(again, R.id.firstletter) }));
	}

	/** Log level debug and log to file, saved on leaving: the next sync writes the engine's lines to the log folder. */
	@Test
	public void logToFileWritesTheSyncsLines() throws Exception {
		// The HTTP stub knows the user, and the stored password is in getHbtdPass's form with the
		// login flag set, so the sync can log in.
		HttpStub.addUser("logger", null, "secret");
		SyncPreferences.setUsername("logger");
		SyncPreferences.setPassword(LoginActivity.getHbtdPass("secret"));
		SyncPreferences.setIfHasLogin(true);
		SyncPreferences.save();
		ActivityController<TabpageSettings> settings = Robolectric.buildActivity(TabpageSettings.class).setup();
		((Spinner) settings.get().findViewById(R.id.spin_log)).setSelection(1);
		check(settings.get(), R.id.outputtofile, true);
		settings.pause().stop().destroy();

		// Syncs only the contact source.
		Intent sync = new Intent(app, SyncService.class).putStringArrayListExtra("name", new ArrayList<String>(Arrays.asList("contact")));
		Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
		File log = new File(ext, "TalreRioLog/talrerio.log");
		String text = "";
		// Polls at most 500 × 20 ms, about 10 seconds, rereading the whole log each round; the
		// assertion reports whatever text was read last.
		for (int i = 0; i < 500 && !text.contains("End Sync Process Thread"); i++) {
			Thread.sleep(20);
			text = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
		}
		assertTrue(text, text.contains("End Sync Process Thread")); // the engine's last line
	}

	@Test
	public void browseAndPickPhotoFolder() {
		new File(ext, "DCIM/Camera/2024").mkdirs();
		new File(ext, "DCIM/Trip").mkdirs();
		ActivityController<TabpageSettings> settings = Robolectric.buildActivity(TabpageSettings.class).setup();
		((TextView) settings.get().findViewById(R.id.syncPhoto)).setText(ext + "/DCIM");
		settings.get().findViewById(R.id.browse1).performClick();
		// browse1 starts the picker for a result; the same intent is reused to build the picker
		// and to deliver its result.
		ShadowActivity.IntentForResult browse = shadowOf(settings.get()).getNextStartedActivityForResult();
		assertEquals(SelectFilePathActivity.class.getName(), browse.intent.getComponent().getClassName());

		SelectFilePathActivity picker = Robolectric.buildActivity(SelectFilePathActivity.class, browse.intent).setup().get();
		ListView folders = (ListView) picker.findViewById(R.id.lv_file_browse);
		// rows() sorts every entry after "..", so the expected lists do not depend on the order
		// the folder returns.
		assertEquals("[.., Camera, Trip]", rows(folders).toString());
		int camera = rows(folders).indexOf("Camera");
		// Clicking a folder row enters it and lists its own subfolders.
		folders.performItemClick(folders.getChildAt(camera), camera, camera);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[.., 2024]", rows(folders).toString());
		folders.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// A long press on a folder picks it and finishes the picker with RESULT_OK.
		folders.getChildAt(1 - folders.getFirstVisiblePosition()).performLongClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

		// The picker's result intent is passed to the settings screen as onActivityResult would
		// get it, which fills syncPhoto with the picked path plus a slash.
		shadowOf(settings.get()).receiveResult(browse.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals(ext + "/DCIM/Camera/2024/", text(settings.get(), R.id.syncPhoto));
		settings.pause().stop().destroy();
		SyncPreferences.load(app);
		assertEquals(ext + "/DCIM/Camera/2024/", SyncPreferences.getSyncPhoto());
	}

	private static ArrayList<String> rows(ListView list) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("name"));
		// Row 0 ("..") stays first. Lists of two or fewer rows are left as they are.
		if (names.size() > 2)
			names.subList(1, names.size()).sort(null); // the folder's own order
		return names;
	}

	/** A sync asked for on a mobile network runs only when Wi-Fi only is off, or on Wi-Fi. */
	@Test
	public void wifiOnlyStopsSyncOnMobileNetwork() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		// The active network is mobile throughout the test; only the Wi-Fi entry changes in
		// stoppedAtStart.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, true));
		ActivityController<TabpageSettings> settings = Robolectric.buildActivity(TabpageSettings.class).setup();
		check(settings.get(), R.id.wificheckbox, true);
		settings.pause().stop().destroy();
		// With Wi-Fi only on and Wi-Fi disconnected, the service stops itself and shows
		// no_wifi_available. With Wi-Fi connected it keeps running.
		assertTrue(stoppedAtStart(false));
		assertEquals(app.getString(R.string.no_wifi_available), ShadowToast.getTextOfLatestToast());
		assertFalse(stoppedAtStart(true));

		// With Wi-Fi only off, the service runs on the mobile network alone.
		SyncPreferences.setWifiSync(false);
		SyncPreferences.save();
		assertFalse(stoppedAtStart(false));
	}

	/** Starts SyncService as the sync tab does (here with no source to sync) on a network with or without Wi-Fi. */
	private boolean stoppedAtStart(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		// Sets the Wi-Fi network's state for the service to read; connected and available both
		// follow wifi.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(wifi
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
		// An empty name list gives the service no source to sync.
		Intent sync = new Intent(app, SyncService.class).putStringArrayListExtra("name", new ArrayList<String>());
		SyncService service = Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1).get();
		// True only if the service called stopSelf while handling this start command.
		return shadowOf(service).isStoppedBySelf();
	}
}
