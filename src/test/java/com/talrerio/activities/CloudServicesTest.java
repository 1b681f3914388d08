/*
 * Exercises two account services against the HTTP server stub. The first is copying an SMS to the
 * cloud clipboard and pasting it back into a thread's input. The second is sending invite numbers
 * from the recommend screen. login registers the account, runs LoginHbtdTask and saves the
 * credentials; openThread inserts one SMS and opens its thread; copyToCloud drives the long-press
 * menu. Requests finish off the main thread, so await polls a condition while idling the main
 * looper and fails after ten seconds.
 */
package com.talrerio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.lanneren.task.hbtd.LoginHbtdTask;
import com.talrerio.stubs.PhoneData;
import com.talrerio.stubs.StubRunner;
import com.talrerio.stubs.Stubs;
import com.talrerio.stubs.server.HttpStub;
import com.telvatix.preferences.SyncPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account's services on the HTTP stand-in: the cloud clipboard of a message thread
 * (ViewMessageActivity, ClipBoardActivity) and recommending the app (main menu,
 * RecommondActivity).
 */
@RunWith(StubRunner.class)
public class CloudServicesTest {
	/**
	 * This body is expected on the server clipboard and, after the pick, back in the thread's
	 * input field.
	 */
	private static final String BODY = "明天上午十点开会";
	private Application app;

	@Before
	public void setUp() {
		Stubs.start();
		// Reset before each test, so the clipboard and invite lists checked below hold only what
		// this test sent.
		HttpStub.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void copyToCloudThenPasteFromTheClipboard() throws Exception {
		login("carol");
		ViewMessageActivity thread = openThread();
		copyToCloud(thread);
		assertEquals("复制到云剪切板成功！", ShadowToast.getTextOfLatestToast());
		// The account's clipboard holds exactly the copied body and nothing else.
		assertEquals(Collections.singletonList(BODY), HttpStub.clipboard("carol"));

		thread.findViewById(R.id.clipboard_upload_btn).performClick();
		// The upload button starts ClipBoardActivity for a result; this request intent is reused
		// below to deliver that result back.
		Intent pick = shadowOf(thread).getNextStartedActivityForResult().intent;
		assertEquals(ClipBoardActivity.class.getName(), pick.getComponent().getClassName());
		final ClipBoardActivity clipboard = Robolectric.buildActivity(ClipBoardActivity.class, pick).setup().get();
		// The clipboard list adapter appears only after the download, so the test waits for it
		// before counting.
		await(() -> clipboard.getListAdapter() != null);
		assertEquals(1, clipboard.getListAdapter().getCount());
		shadowOf(clipboard.getListView()).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(clipboard).getResultCode());
		// Handing the picked row's result intent back to the thread is what fills its input with
		// the text.
		shadowOf(thread).receiveResult(pick, Activity.RESULT_OK, shadowOf(clipboard).getResultIntent());
		assertEquals(BODY, ((EditText) thread.findViewById(R.id.edtTweetInput)).getText().toString());
	}

	@Test
	public void copyToCloudNotLoggedInShowsTheLoginToast() throws Exception {
		// The account exists on the server, but no login ran, so the copy is refused with the
		// login-error toast and nothing is stored.
		HttpStub.addUser("carol", "13800000003", "secret");
		ViewMessageActivity thread = openThread();
		copyToCloud(thread);
		assertEquals(app.getString(R.string.loginerror), ShadowToast.getTextOfLatestToast());
		assertTrue(HttpStub.clipboard("carol").isEmpty());
	}

	@Test
	public void recommendSendsTheNumbers() throws Exception {
		login("dave");
		TalreRioActivity host = Robolectric.buildActivity(TalreRioActivity.class).setup().get();
		// Drops activities started while the host was set up, so the next started activity is the
		// one the menu opened.
		shadowOf(app).clearNextStartedActivities();
		// In this menu, Menu.FIRST + 4 is the item that opens RecommondActivity.
		assertTrue(shadowOf(host).clickMenuItem(Menu.FIRST + 4));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(RecommondActivity.class.getName(), intent.getComponent().getClassName());
		RecommondActivity recommend = Robolectric.buildActivity(RecommondActivity.class, intent).setup().get();
		((EditText) recommend.findViewById(R.id.send_content)).setText("13800138000, 13900139000");
		// The input has two comma-separated numbers with a space; they must arrive as two separate
		// invites, in the same order, without the space.
		recommend.findViewById(R.id.sendcontent_btn).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.operate_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("13800138000", "13900139000"), HttpStub.invites("dave"));
	}

	/** An account on the stand-in, logged in as LoginActivity does it (session cookie, saved account). */
	private void login(String name) {
		HttpStub.addUser(name, "13800000009", "secret");
		String pass = LoginActivity.getHbtdPass("secret");
		// execute() runs the login on the calling thread and must return 0; the credentials are
		// saved only after it has passed.
		assertEquals(0, new LoginHbtdTask(name, pass, app).execute());
		SyncPreferences.load(app);
		SyncPreferences.setUsername(name);
		SyncPreferences.setPassword(pass);
		SyncPreferences.save();
	}

	private ViewMessageActivity openThread() {
		// The provider assigns the thread id, so it is read back from the row at the returned URI.
		Uri sms = PhoneData.addSms(app.getContentResolver(), "inbox", "13800138000", BODY, System.currentTimeMillis(), 0);
		Cursor c = app.getContentResolver().query(sms, new String[] { "thread_id" }, null, null, null);
		c.moveToFirst();
		Intent intent = new Intent(app, ViewMessageActivity.class).putExtra("thread_id", c.getInt(0));
		c.close();
		ViewMessageActivity thread = Robolectric.buildActivity(ViewMessageActivity.class, intent).setup().get();
		// Lets the message loading that was posted to the main looper finish before the screen is
		// used.
		shadowOf(Looper.getMainLooper()).idle();
		return thread;
	}

	/** Long-press on the message, "copy to cloud" from its menu, wait for the toast. */
	private void copyToCloud(ViewMessageActivity thread) throws Exception {
		ListView list = thread.getListView();
		// A ListView has no child views until it is laid out; laying it out at 480 by 800 creates
		// the row views.
		list.layout(0, 0, 480, 800);
		assertTrue(list.getChildAt(0).showContextMenu());
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the context menu is checked by its title before it is clicked, so a change in
		// menu order fails here instead of picking another action.
		MenuItem item = (MenuItem) shadowOf(menu).getAdapter().getItem(1);
		assertEquals(app.getString(R.string.str_copy_net), item.getTitle().toString());
		shadowOf(menu).clickOnItem(1);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// The deadline is checked before each 20 ms sleep, so a condition that never comes true
		// fails with "timed out" after about ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
