/*
 * A single Robolectric test, with native graphics so the screens render, that runs the app's
 * launch path end to end. It fills the phone, puts one JPEG in the sync photo folder and launches
 * LoginActivity. It then checks that contact.db holds every PhoneData contact and builds the host
 * from the activity the login started. The test clicks each of the five bottom-bar tabs in turn,
 * checks which child activity shows, and saves a screen image for each.
 */
package com.talrerio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.talrerio.stubs.StubRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.talrerio.stubs.PhoneData;
import com.talrerio.stubs.Screens;
import com.talrerio.stubs.Stubs;
import com.telvatix.preferences.SyncPreferences;
import com.telvatix.util.FezoDbHelper;

/**
 * The start, as the phone's launcher runs it: first run imports the contacts into contact.db,
 * then the five tabs show, each tab's activity opening when its tab is picked. The screens are
 * saved under target/screens/ (this is also the README's start command).
 */
@RunWith(StubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherImportsContactsAndShowsTheFiveTabs() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Stubs.start();
		PhoneData.fill(app.getContentResolver());
		SyncPreferences.load(app);
		// One picture is written into the folder the preferences name, so the photos tab has
		// something to show.
		File photos = new File(SyncPreferences.getSyncPhoto());
		photos.mkdirs();
		Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(0x43, 0xA0, 0x47));
		FileOutputStream out = new FileOutputStream(new File(photos, "IMG_0001.jpg"));
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The package's launch intent must resolve to LoginActivity, which is what the launcher
		// would run.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(LoginActivity.class, launch).setup();

		// version >= 0 with namepy ordering, so the first row is Alice Smith, whose pinyin key
		// sorts first.
		Cursor c = FezoDbHelper.getInst(app).query("contact", new String[] { "displayname", "namepy", "T9" },
				"version >= 0", null, null, null, "namepy");
		assertEquals(PhoneData.CONTACTS.length, c.getCount());
		c.moveToFirst();
		assertEquals("Alice Smith", c.getString(0));
		c.close();

		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(TalreRioActivity.class.getName(), main.getComponent().getClassName());
		TalreRioActivity host = Robolectric.buildActivity(TalreRioActivity.class, main).setup().get();
		// Starting the host also starts a service.
		assertNotNull(shadowOf(app).getNextStartedService());

		Class<?>[] tabs = { RecentCallsListActivity.class, TabpageContact.class, SyncSelectActivity.class,
				TabpageMessages.class, TabpagePhotos.class };
		ViewGroup bar = (ViewGroup) host.findViewById(R.id.bottomBar);
		// The bar has one child for each tab activity, in the same order as tabs.
		assertEquals(tabs.length, bar.getChildCount());
		for (int i = 0; i < tabs.length; i++) {
			bar.getChildAt(i).performClick();
			// The tab switch is posted, so the looper is idled before the current child activity
			// is read.
			shadowOf(Looper.getMainLooper()).idle();
			Activity tab = host.getLocalActivityManager().getCurrentActivity();
			assertEquals(tabs[i], tab.getClass());
			assertEquals(i, host.getCurrentTab());
			Screens.save(host, "tab" + i + "_" + tabs[i].getSimpleName());
		}
		// "tab0" is the local activity id of the calls tab, which keeps its list after the other
		// tabs are opened.
		ListView calls = (ListView) host.getLocalActivityManager().getActivity("tab0").findViewById(android.R.id.list);
		assertTrue(calls.getAdapter().getCount() > 0);
	}
}
