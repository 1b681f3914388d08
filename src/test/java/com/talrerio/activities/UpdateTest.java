/*
 * Runs AboutActivity and TalreRioActivity against HttpStub, which advertises an update version
 * that each test may set. Results come back from work off the main thread, so every wait polls and
 * idles the main looper until a dialog or toast appears. HttpStub is reset before and after each
 * test, so the advertised version matches the installed one unless a test sets it. The start's
 * check stamps a check time in SyncPreferences, and a recent stamp makes later checks skip;
 * openAbout relies on this to keep the start's dialog out of the way.
 */
package com.talrerio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.software.update.AbstractRunnable;
import com.software.update.BaseUpdateManager;
import com.talrerio.stubs.StubRunner;
import com.talrerio.stubs.Stubs;
import com.talrerio.stubs.server.HttpStub;
import com.telvatix.preferences.SyncPreferences;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * About and update: AboutActivity (main menu) checks the update JSON on the HTTP stand-in; the
 * start (TalreRioActivity) checks it over https, no more often than its saved check time allows.
 */
@RunWith(StubRunner.class)
public class UpdateTest {
	/**
	 * The https address is the one the start checks; the third test passes it to its own
	 * BaseUpdateManager so that manager checks the same thing.
	 */
	private static final String UPDATE_URL = "https://updates.example/update/sync-android.json";
	private Application app;

	@Before
	public void setUp() {
		Stubs.start();
		// Clears any version an earlier test advertised; aboutSaysTheSameVersionIsCurrent sets
		// none and relies on the installed version being advertised.
		HttpStub.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		HttpStub.reset(); // the version back to the installed one, for the starts of other tests
	}

	/** Also the version comparison: 1.10 is newer than 1.9. */
	@Test
	public void aboutOffersTheNewerVersion() throws Exception {
		// The installed version becomes 1.9 and the advertised one 1.10. Compared as text, "1.10"
		// sorts before "1.9" because '1' < '9' at index 2, so a dialog here shows the parts are
		// compared as numbers.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		HttpStub.setUpdateVersion("1.10");
		AboutActivity about = openAbout();
		assertEquals(app.getString(R.string.about_version, "1.9"), ((TextView) about.findViewById(R.id.version)).getText().toString());
		about.findViewById(R.id.checkupdatebtn).performClick();
		// The wait ends on either outcome, so a failure toast stops it at once; the next assertion
		// then reports that toast's text as its message.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.getTextOfLatestToast() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), dialog != null);
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("当前版本号：1.9\n最新版本号：1.10\n"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button starts an ACTION_VIEW activity for the apk of the advertised
		// version, not a download inside the app.
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://updates.example/update/talrerio-1.10.apk", download.getDataString());
	}

	@Test
	public void aboutSaysTheSameVersionIsCurrent() throws Exception {
		AboutActivity about = openAbout();
		about.findViewById(R.id.checkupdatebtn).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.noneedupdatetext), ShadowToast.getTextOfLatestToast());
		// With equal versions only the toast appears; no dialog is ever created.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void startChecksNoMoreOftenThanItsCheckTimeAllows() throws Exception {
		HttpStub.setUpdateVersion("1.1");
		// setup() runs the start's own update check, which finds 1.1 newer and shows the dialog.
		Robolectric.buildActivity(TalreRioActivity.class).setup();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("最新版本号：1.1\n"));
		SyncPreferences.load(app);
		long checked = SyncPreferences.getVersionCheckTime();
		// The check stamped its time within the last minute.
		assertTrue(System.currentTimeMillis() - checked < 60000);

		final boolean[] shown = { false };
		// This second check comes soon after the stamp, so it must neither run the callback nor
		// move the saved check time.
		new BaseUpdateManager("talrerio", UPDATE_URL, app, new Handler(Looper.getMainLooper())).check(new AbstractRunnable() {
			public void run() {
				shown[0] = true;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown[0]);
		assertEquals(checked, SyncPreferences.getVersionCheckTime());
	}

	/** Opens About from the main menu, with the start's own check already done. */
	private AboutActivity openAbout() {
		SyncPreferences.load(app);
		// Stamping the check time now makes the host's start skip its own check, so the latest
		// dialog can only come from About.
		SyncPreferences.setVersionCheckTime();
		SyncPreferences.save();
		TalreRioActivity host = Robolectric.buildActivity(TalreRioActivity.class).setup().get();
		// Drops activities started during the host's setup, so the next started activity is the
		// one the menu click opens.
		shadowOf(app).clearNextStartedActivities();
		// The item at Menu.FIRST + 7 is the one that, as the next lines assert, opens
		// AboutActivity; clickMenuItem returns true when the click is handled.
		assertTrue(shadowOf(host).clickMenuItem(Menu.FIRST + 7));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
	}

	/**
	 * Polls every 20 ms for up to 10 s, idling the main looper on each pass so results posted from
	 * worker threads are delivered; fails with "timed out".
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
