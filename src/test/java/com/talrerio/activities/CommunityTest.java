/*
 * Drives the community screen from the main menu through an app's detail page to its download
 * link. The host's menu item starts PagePlusActivity, which loads its list in the background. The
 * test lays the list out, checks the titles, and checks that each logo was decoded from downloaded
 * bytes. It then reads the fplus table and opens the first row's detail page. The same pixel
 * colour on the list row and the detail page shows that both use one fetched image.
 */
package com.talrerio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrerio.stubs.StubRunner;
import com.talrerio.stubs.Stubs;
import com.telvatix.util.FezoDbHelper;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Community (main menu): PagePlusActivity lists the apps the HTTP stand-in serves, keeps them in
 * the fplus table and loads their logos; a row opens DetailPlusActivity.
 */
@RunWith(StubRunner.class)
public class CommunityTest {

	@Test
	public void appsListedWithLogosAndARowOpensItsDetail() throws Exception {
		// Stubs are started before any activity is built, so the list request goes to the server
		// stub.
		Stubs.start();
		Application app = RuntimeEnvironment.getApplication();
		TalreRioActivity host = Robolectric.buildActivity(TalreRioActivity.class).setup().get();
		shadowOf(app).clearNextStartedActivities();
		// In the host's menu, Menu.FIRST + 5 is the item that opens PagePlusActivity.
		assertTrue(shadowOf(host).clickMenuItem(Menu.FIRST + 5));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(PagePlusActivity.class.getName(), intent.getComponent().getClassName());
		final PagePlusActivity plus = Robolectric.buildActivity(PagePlusActivity.class, intent).setup().get();
		await(() -> plus.getListAdapter() != null);
		final ListView list = plus.getListView();
		// The list only has child rows once it is laid out, so getChildCount and getChildAt depend
		// on this call.
		list.layout(0, 0, 480, 800);
		assertEquals(2, list.getChildCount()); // the app's own entry is left out
		assertEquals("随手记", ((TextView) list.getChildAt(0).findViewById(R.id.apptitle_txt)).getText().toString());
		assertEquals("计算器", ((TextView) list.getChildAt(1).findViewById(R.id.apptitle_txt)).getText().toString());
		// logo() returns null until a row shows a bitmap decoded from downloaded bytes, so this
		// waits past the default icon.
		await(() -> logo(list, 0) != null && logo(list, 1) != null); // fetched, not the default icon
		// The pixel at (10, 10) is compared between the two rows to show that each row got its own
		// image.
		int colour = logo(list, 0).getPixel(10, 10);
		assertTrue(colour != logo(list, 1).getPixel(10, 10));

		// Ordered by _id, so the first row is the first app the list stored.
		Cursor c = FezoDbHelper.getInst(app).query("fplus", new String[] { "packagename", "appurl" }, null, null, null, null, "_id");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("com.example.notes", c.getString(0));
		c.close();

		// Clicking row 0 must open the detail page of the first app, matching the first fplus row.
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(DetailPlusActivity.class.getName(), open.getComponent().getClassName());
		DetailPlusActivity detail = Robolectric.buildActivity(DetailPlusActivity.class, open).setup().get();
		assertEquals("随手记详情", ((TextView) detail.findViewById(R.id.plus_title_text)).getText().toString());
		assertEquals("轻便的记事本", ((TextView) detail.findViewById(R.id.appabout_txt)).getText().toString());
		assertEquals("随时记下想法", ((TextView) detail.findViewById(R.id.appdesc_txt)).getText().toString());
		assertEquals(colour, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.app_logo)).getDrawable()).getBitmap().getPixel(10, 10));
		// The download button starts an ACTION_VIEW intent on a URL built from the app's package
		// name.
		detail.findViewById(R.id.plusdownload).performClick();
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://sync.app-server.example/plus/com.example.notes.apk", download.getDataString());
	}

	/** The row's logo if it came over the network. */
	private static Bitmap logo(ListView list, int row) {
		// getCreatedFromBytes is non-null only for a bitmap decoded from a byte array, so a bitmap
		// built from a resource (the default icon) gives null here.
		Bitmap b = ((BitmapDrawable) ((ImageView) list.getChildAt(row).findViewById(R.id.web_fitem_icon)).getDrawable()).getBitmap();
		return shadowOf(b).getCreatedFromBytes() != null ? b : null;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms while idling the main looper, failing with "timed out" after ten
		// seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
