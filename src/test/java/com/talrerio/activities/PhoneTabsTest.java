/*
 * Robolectric tests that drive the app's tabbed host through its options menu, list rows, context
 * menus and letter strip, using a phone content provider that PhoneData fills. They then check the
 * provider, the lists and the intents that were started. Every test begins in start(), which runs
 * the launch intent through LoginActivity, and then calls tab(index). tab(index) builds the host
 * from the activity the login started and returns the child activity its LocalActivityManager
 * shows. The helpers menu, longPress and confirm press UI items and then idle the main looper, so
 * posted work finishes before any assertion. They share the app, cr and host fields, so tab must
 * run before menu.
 */
package com.talrerio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import com.talrerio.stubs.PhoneData;
import com.talrerio.stubs.StubRunner;
import com.talrerio.stubs.Stubs;
import com.telvatix.preferences.SyncPreferences;
import com.telvatix.util.FezoDbHelper;

/**
 * The main menu, the calls, contacts and photos tabs, on the filled phone (PhoneData), started
 * as the launcher starts the app.
 */
@RunWith(StubRunner.class)
public class PhoneTabsTest {
	private Application app;
	private ContentResolver cr;
	/**
	 * Set only by tab(); menu() calls the options-menu methods on it, so menu() is usable only
	 * after a tab has been built.
	 */
	private TalreRioActivity host;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
		Stubs.start();
		// The phone rows are written before LoginActivity runs, so anything the launch reads from
		// the resolver already holds PhoneData's contacts, calls and messages.
		PhoneData.fill(cr);
		// setup() takes the login through create, start and resume; tab() depends on this leaving
		// the host activity queued as the next started activity.
		Robolectric.buildActivity(LoginActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
	}

	private Activity tab(int index) {
		// Pops the activity the login started and adds the tab index as the "index" extra; if
		// nothing was started, getNextStartedActivity gives null and putExtra throws.
		Intent main = shadowOf(app).getNextStartedActivity().putExtra("index", index);
		host = Robolectric.buildActivity(TalreRioActivity.class, main).setup().get();
		// Empties the queue of started activities, so later getNextStartedActivity calls in a test
		// see only what the test's own actions start, not what the host started while being set
		// up.
		shadowOf(app).clearNextStartedActivities();
		// The host embeds its tabs through a LocalActivityManager, so the current activity is the
		// child chosen by the index extra.
		return host.getLocalActivityManager().getCurrentActivity();
	}

	private static void idle() {
		// Runs the tasks already posted to the main looper (dialog actions, list refreshes) so
		// their effects are visible to the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The host's options menu titles as prepared for the current tab; picks the item titled pick. */
	private List<String> menu(String pick) {
		// A new RoboMenu is used on each call, so its titles come only from this
		// onPrepareOptionsMenu call for the current tab. On the calls tab that gives six titles,
		// and on the messages tab seven.
		RoboMenu menu = new RoboMenu(host);
		host.onPrepareOptionsMenu(menu);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
			// Selecting happens inside the loop while titles are still being gathered; a pick that
			// matches no title just returns the titles and selects nothing.
			if (menu.getItem(i).getTitle().equals(pick))
				host.onOptionsItemSelected(menu.getItem(i));
		}
		idle();
		return titles;
	}

	/**
	 * Clicks BUTTON_POSITIVE or BUTTON_NEGATIVE on the most recently shown dialog, then idles so
	 * the dialog's action has completed.
	 */
	private static void confirm(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	/** Long-presses row pos and returns its context menu; the item with the given title is picked. */
	private static ListAdapter longPress(ListView list, int pos, String title) {
		// setSelection scrolls pos into view, and the idle gives the list a layout pass, so the
		// row exists as a child before it is pressed.
		list.setSelection(pos);
		idle();
		// getChildAt counts only attached rows, so the child index is pos minus the first visible
		// position. For example, pos 4 with row 2 first visible presses child 2.
		list.getChildAt(pos - list.getFirstVisiblePosition()).performLongClick();
		// The long press shows the context menu as an AlertDialog whose list adapter holds
		// MenuItem objects.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		// A null title matches no item, so the menu is only read. The returned adapter lets a
		// caller count the offered items.
		for (int i = 0; i < items.getCount(); i++)
			if (((MenuItem) items.getItem(i)).getTitle().toString().equals(title))
				menu.getListView().performItemClick(null, i, i);
		idle();
		return items;
	}

	private int count(Uri uri, String where) {
		// Takes no projection, selection args or sort order; a null where counts every row at uri.
		Cursor c = cr.query(uri, null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Each row is inflated fresh through getView instead of read from attached children, so rows
	 * scrolled off screen are included.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(text(list.getAdapter().getView(i, null, list), R.id.cont_name));
		return names;
	}

	@Test
	public void menuOnCallsTabDeletesAllCallsAfterConfirm() throws Exception {
		// The negative button must leave all three PhoneData calls in the log. Only the positive
		// button empties both the provider and the list's adapter.
		ListView calls = (ListView) tab(0).findViewById(android.R.id.list);
		assertEquals("[删除全部通话, 设置, 重新登录, 推荐给好友, 社区, 关于]", menu("删除全部通话").toString());
		confirm(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(3, count(CallLog.Calls.CONTENT_URI, null));
		menu("删除全部通话");
		confirm(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, count(CallLog.Calls.CONTENT_URI, null));
		assertEquals(0, calls.getAdapter().getCount());
	}

	@Test
	public void menuOnMessagesTabMarksAllReadAndDeletesAllSms() throws Exception {
		tab(3);
		assertEquals("[删除全部短信息, 短信息标记已读, 设置, 重新登录, 推荐给好友, 社区, 关于]", menu("短信息标记已读").toString());
		// After 短信息标记已读, no inbox row may still have read = 0.
		assertEquals(0, count(Uri.parse("content://sms/inbox"), "read = 0"));
		menu("删除全部短信息");
		confirm(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, count(Uri.parse("content://sms"), null));
		// The messages list is looked up again through the manager, so the count reflects the list
		// the tab shows after the delete.
		assertEquals(0, ((ListView) host.getLocalActivityManager().getCurrentActivity().findViewById(R.id.msg_lv)).getAdapter().getCount());
	}

	@Test
	public void menuOpensSettingsAboutAndRelogin() throws Exception {
		tab(1);
		menu("设置");
		// Each pick starts one activity, and getNextStartedActivity pops them in the order the
		// picks ran.
		assertEquals(TabpageSettings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		menu("关于");
		assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		menu("重新登录");
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Relogin finishes the host, sets LoginActivity's change-account flag and clears the saved
		// logged-in state.
		assertTrue(host.isFinishing());
		assertTrue(LoginActivity.isChangeAccount);
		assertEquals(false, SyncPreferences.getIfHasLogin());
	}

	@Test
	public void callLogNewestFirstAndRowDials() throws Exception {
		ListView calls = (ListView) tab(0).findViewById(android.R.id.list);
		String[] rows = new String[calls.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = text(calls.getAdapter().getView(i, null, calls), R.id.line1);
		// line1 of each row, read through fresh views; the test requires this order, with the
		// newest call first.
		assertEquals("[13612345678, 张三, Alice Smith]", java.util.Arrays.toString(rows));
		// Clicking row 1 (张三) must start ACTION_CALL with that row's number, so a row showing a
		// name still dials the number behind it.
		calls.performItemClick(calls.getChildAt(1), 1, calls.getItemIdAtPosition(1));
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13800138000", dial.getDataString());
	}

	@Test
	public void contactsByPinyinWithLetterStripAndOverlay() throws Exception {
		Activity contacts = tab(1);
		ListView list = (ListView) contacts.findViewById(R.id.friend_listview);
		// The last entry has an empty name. It sorts after every letter, under the 常 header that
		// row 4 shows below.
		assertEquals("[Alice Smith, 李四, 王小明, 张三, ]", names(list).toString());
		View row = list.getAdapter().getView(2, null, list);
		// Row 2 is the first name under W, so its letter header is made visible.
		assertEquals(View.VISIBLE, row.findViewById(R.id.header).getVisibility());
		assertEquals("W", text(row, R.id.header));
		assertEquals("常", text(list.getAdapter().getView(4, null, list), R.id.header));

		View strip = contacts.findViewById(R.id.zimulist);
		// Lets layout give the strip a height before the bands are derived from it.
		idle();
		// The strip is split into 28 equal bands, one for each section "#", A to Z and 常 checked
		// in pinyinOrderAndLetterIndex. "#" is band 0 and A is band 1, so V is band 22, and y =
		// 22.5 bands touches the middle of V.
		float band = strip.getHeight() / 28f;
		strip.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, band * 22.5f, 0)); // "V"
		idle();
		// No name starts with V, so the jump lands on the first row of the next filled section, W
		// at position 2.
		assertEquals(2, list.getFirstVisiblePosition()); // 王小明, the first at or after V
		// overlay is private in TabpageContact, so it is read by reflection.
		java.lang.reflect.Field field = TabpageContact.class.getDeclaredField("overlay");
		field.setAccessible(true);
		TextView overlay = (TextView) field.get(contacts);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// The overlay shows the letter of the row the list jumped to, W, and not the touched V.
		assertEquals("W", overlay.getText().toString());
		// Moving the main looper's clock one second ahead runs the delayed hide of the overlay.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, overlay.getVisibility());
	}

	@Test
	public void contactLongPressViewSmsDialEditAndDelete() throws Exception {
		Activity contacts = tab(1);
		ListView list = (ListView) contacts.findViewById(R.id.friend_listview);
		// Captured before any long press, and used later for both the view URI check and the
		// delete check.
		long id = list.getItemIdAtPosition(1); // 李四
		shadowOf(app).clearNextStartedActivities();
		// A contact with a phone number offers five context items.
		assertEquals(5, longPress(list, 1, contacts.getString(R.string.menu_viewContact)).getCount());
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), view.getData());
		longPress(list, 1, contacts.getString(R.string.menu_sendTextMessage));
		assertEquals("smsto:13900139000", shadowOf(app).getNextStartedActivity().getDataString());
		longPress(list, 1, contacts.getString(R.string.recentCalls_editNumberBeforeCall));
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900139000", dial.getDataString());
		longPress(list, 1, contacts.getString(R.string.menu_editContact));
		Intent edit = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		// The edit intent points at one raw contact. The trailing numeric id is cut off so only
		// the base URI is compared.
		assertEquals(ContactsContract.RawContacts.CONTENT_URI, Uri.parse(edit.getDataString().replaceAll("/\\d+$", "")));
		// Row 4 is the empty-name entry from the call log. Its menu has a single item, and the
		// null title leaves it unpicked.
		assertEquals(1, longPress(list, 4, null).getCount()); // a number from the call log only: SMS

		longPress(list, 1, contacts.getString(R.string.menu_deleteContact));
		assertEquals(0, count(ContactsContract.Contacts.CONTENT_URI, "_id = " + id));
		// The deleted contact disappears from the shown list without any refresh called by the
		// test.
		assertEquals("[Alice Smith, 王小明, 张三, ]", names(list).toString());
	}

	@Test
	public void addContactOpensInsertScreenAndListFollowsPhone() throws Exception {
		Activity contacts = tab(1);
		View add = contacts.findViewById(R.id.friend_title_text);
		add.performClick();
		// With no username saved, the add button sends the user to the login screen instead of the
		// insert screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		SyncPreferences.setUsername("zhangsan");
		SyncPreferences.save();
		add.performClick();
		Intent insert = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());

		PhoneData.addContact(cr, "陈七", "13500135000"); // what the insert screen does
		// The contact observer's onChange is called directly instead of waiting for a provider
		// notification, so the contacts list starts its refresh.
		new DumpContactObserver(app, null).onChange(false);
		ListView list = (ListView) contacts.findViewById(R.id.friend_listview);
		// Polls at most 200 × 50 ms, about 10 seconds, idling each round so posted results reach
		// the adapter, until a sixth row appears.
		for (int i = 0; i < 200 && list.getAdapter().getCount() < 6; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals("[Alice Smith, 陈七, 李四, 王小明, 张三, ]", names(list).toString());
	}

	/** Pinyin keys of contact.db and the A-Z index the strip jumps by. */
	@Test
	public void pinyinOrderAndLetterIndex() throws Exception {
		// A lowercase Latin name and a second Z name are added, and dump() then writes all
		// contacts into contact.db.
		PhoneData.addContact(cr, "bob", "13300133000");
		PhoneData.addContact(cr, "周八", "13200132000");
		new DumpContacts(app).dump();
		Cursor c = TabpageContact.createautoCursor(app, null);
		List<String> keys = new ArrayList<String>();
		while (c.moveToNext())
			keys.add(c.getString(c.getColumnIndex("namepy")));
		// Latin names are uppercased (bob → BOB) and Chinese names become toneless pinyin. The
		// empty-name entry carries 常, which sorts after every Latin letter.
		assertEquals("[ALICE SMITH, BOB, LISI, WANGXIAOMING, ZHANGSAN, ZHOUBA, 常]", keys.toString());
		ContactListAdapter index = new ContactListAdapter(app, c);
		String sections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ常";
		int[] first = new int[sections.length()];
		for (int s = 0; s < first.length; s++)
			first[s] = index.getPositionForSection(s);
		// Each section maps to the first row at or after it. C to L (sections 3–12) give 2 (LISI),
		// M to W (13–23) give 3 (WANGXIAOMING), X to Z (24–26) give 4 (ZHANGSAN), and 常 (27) gives
		// 6.
		assertEquals("[0, 0, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 6]",
				java.util.Arrays.toString(first));
		// Row 5 (ZHOUBA) is placed under Z, and row 6 under the last section, 常.
		assertEquals(sections.indexOf('Z'), index.getSectionForPosition(5));
		assertEquals(sections.length() - 1, index.getSectionForPosition(6));
		c.close();
	}

	@Test
	public void photosTabShowsPicturesOfSyncFolder() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip");
		folder.mkdirs();
		// notes.txt holds PNG data as well. Only a.jpg and b.PNG are counted, so the grid filters
		// by file extension in either case and not by content.
		for (String name : new String[] { "a.jpg", "b.PNG", "notes.txt" }) {
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		// A directory whose name ends in .jpg must not be counted as a picture.
		new File(folder, "sub.jpg").mkdir();
		SyncPreferences.load(app);
		// The trailing slash is kept, and photo_path shows this string unchanged.
		SyncPreferences.setSyncPhoto(folder.getPath() + "/");
		SyncPreferences.save();
		Activity photos = tab(4);
		assertEquals(folder.getPath() + "/", text(photos.getWindow().getDecorView(), R.id.photo_path));
		AdapterView<?> grid = (AdapterView<?>) photos.findViewById(R.id.grid);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
	}
}
