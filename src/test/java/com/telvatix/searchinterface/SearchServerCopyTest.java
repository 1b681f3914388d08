/*
 * Tests the server-search screens end to end under Robolectric. Records for one user are placed on
 * the stubbed sync server. A tab screen starts a search screen, whose button starts
 * SearchResultActivity, and the test waits for its page label before checking rows and the intents
 * each row's menu starts. Every activity is built from the intent the previous click recorded, and
 * its controller is kept so tearDown can destroy it and wait for the search engine to go idle. The
 * last test sends a register payload through the sync engine directly and reads the server's
 * result code.
 */
package com.telvatix.searchinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Telephony;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import TalreRio.SyncCore.SyncManager.SyncSourceManagerFactory;
import TalreRio.SyncCore.SyncManager.SyncSource.SyncSourceUserRegistManager;

import com.talrerio.activities.LoginActivity;
import com.talrerio.activities.R;
import com.talrerio.activities.RecentCallsListActivity;
import com.talrerio.activities.RegisterActivity;
import com.talrerio.activities.TabpageContact;
import com.talrerio.activities.TabpageMessages;
import com.talrerio.stubs.StubRunner;
import com.talrerio.stubs.Stubs;
import com.talrerio.stubs.server.HttpStub;
import com.telvatix.calendar.PickDate;
import com.telvatix.config.RegSourceConfig;
import com.telvatix.config.SystemConfig;
import com.telvatix.contact.CallHistory;
import com.telvatix.contact.Contact;
import com.telvatix.preferences.SyncPreferences;
import com.telvatix.sms.Sms;
import com.telvatix.syncsource.RegisterSyncListener;
import com.telvatix.syncsource.RegisterSyncSource;
import com.telvatix.syncsource.SysListener;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Searching the server's copy from the three search screens through SearchResultActivity and the
 * sync stand-in, the result actions, and registering over the sync protocol.
 */
@RunWith(StubRunner.class)
public class SearchServerCopyTest {
	/**
	 * Account made on the HTTP stub in setUp; every record the helpers put on the sync stub
	 * belongs to it.
	 */
	private static final String USER = "searcher8";
	private static final String PASS = "secret88";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every controller built is added here, so closeAll can destroy the screens each test leaves
	 * open.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		// Fresh stubs first, then the account on the HTTP stub, then the stored login whose hashed
		// password the searches present.
		Stubs.start();
		HttpStub.addUser(USER, "13700000008", PASS);
		login(PASS);
	}

	@After
	public void tearDown() throws Exception {
		closeAll();
	}

	/** Closes the screens opened so far and waits for their search to end. */
	private void closeAll() throws Exception {
		// A screen that already finished on its own, such as the results screen after a refused
		// password, is not destroyed twice.
		for (ActivityController<?> a : opened)
			if (!a.get().isDestroyed())
				a.destroy();
		// Runs pending main-looper work so the destroy callbacks take effect, then polls isBusy at
		// most 500 times, 10 ms apart (about 5 seconds).
		idle();
		// the engine's one thread ends once the search stops; the next search needs it free
		for (int i = 0; i < 500 && SyncSourceManagerFactory.getSyncSourceSearchManager().isBusy(); i++)
			Thread.sleep(10);
	}

	/** Contacts tab -> search by name: two of three cards match; call, SMS and add act on the number. */
	@Test
	public void contactSearchListsMatchesAndActsOnTheNumber() throws Exception {
		// Three cards on the server; the lower-case query "ann" matches the two given names "Ann"
		// and "Anna", so the name match ignores case.
		putContact("c1", "Lee", "Ann", "13800000001");
		putContact("c2", "Wong", "Anna", "13800000002");
		putContact("c3", "Ray", "Bob", "13800000003");

		Activity search = open(TabpageContact.class, R.id.friend_srch_btn, SearchContactActivity.class);
		((EditText) search.findViewById(R.id.cont_srch_et1)).setText("ann");
		// "1/1" means every match fits on one page.
		SearchResultActivity res = results(search, R.id.cont_srch_btn, "1/1");

		// Rows show the display name putContact stored, given name first.
		assertEquals("Ann Lee\nAnna Wong", rows(res, R.id.res_name));
		// Menu item ids 0, 1 and 2 are call, SMS and add-to-contacts; the add intent carries that
		// row's number and display name as extras.
		Intent call = action(res, 0, 0);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
		Intent sms = action(res, 0, 1);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("13800000001", sms.getData().getSchemeSpecificPart());
		Intent add = action(res, 1, 2);
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
		assertEquals("13800000002", add.getStringExtra("phone"));
		assertEquals("Anna Wong", add.getStringExtra("name"));
	}

	/** A condition nothing matches: the empty view shows, and the next page toasts. */
	@Test
	public void searchWithoutMatchShowsTheEmptyList() throws Exception {
		putContact("c1", "Lee", "Ann", "13800000001");
		// Built directly instead of through the tab, so the search screen starts with no intent.
		Activity search = build(SearchContactActivity.class, null);
		((EditText) search.findViewById(R.id.cont_srch_et2)).setText("555");
		// "0/0" is the page label when nothing matched.
		SearchResultActivity res = results(search, R.id.cont_srch_btn, "0/0");

		assertEquals(0, res.getListView().getAdapter().getCount());
		assertEquals(View.VISIBLE, res.findViewById(R.id.resemptylayout).getVisibility());
		res.findViewById(R.id.next_page).performClick();
		// With no further page, tapping next only shows the no_npage_toast text.
		assertEquals(res.getString(R.string.no_npage_toast), ShadowToast.getTextOfLatestToast());
	}

	/** The stand-in refuses a wrong password: the search screen toasts and closes. */
	@Test
	public void searchWithWrongPasswordCloses() throws Exception {
		// Replaces the stored password with the hash of a wrong one, so the stub server refuses
		// the search.
		login("wrong");
		Activity search = build(SearchContactActivity.class, null);
		((EditText) search.findViewById(R.id.cont_srch_et1)).setText("ann");
		search.findViewById(R.id.cont_srch_btn).performClick();
		// The results screen is built from the intent the search click recorded, and must then
		// finish by itself after the error.
		SearchResultActivity res = (SearchResultActivity) build(SearchResultActivity.class,
				shadowOf(app).getNextStartedActivity());
		await(() -> res.isFinishing());
		assertEquals("search error!", ShadowToast.getTextOfLatestToast());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The refused login also posts the sync-error notification.
		assertNotNull(shadowOf(nm).getNotification(SysListener.SYNC_ERROR_NOTIFICATION)); // the login notice
	}

	/**
	 * Messages tab -> search by content: 12 of 14 messages match, shown 10 and 2 on two pages; a
	 * found message is restored into the phone's SMS store, and its SMS action has the number.
	 */
	@Test
	public void smsSearchPagesAndRestoresAMessage() throws Exception {
		// Fourteen messages one minute apart; even i are type "2", odd i type "1", and only the
		// first twelve bodies contain "lunch". For i = 1 the address is "1390000" + 1001, giving
		// 13900001001.
		for (int i = 1; i <= 14; i++)
			putSms("s" + i, "1390000" + (1000 + i), 1700000000000L + i * 60000L, i % 2 == 0 ? "2" : "1",
					(i <= 12 ? "lunch at " : "dinner at ") + i);

		Activity search = open(TabpageMessages.class, R.id.srch_msg_btn, SearchMsgActivity.class);
		((EditText) search.findViewById(R.id.msg_srch_et2)).setText("lunch");
		// Twelve matches at ten a page give the label "1/2".
		SearchResultActivity res = results(search, R.id.msg_srch_btn, "1/2");
		assertEquals(10, res.getListView().getAdapter().getCount());
		// Newest first: page one runs from message 12 down to message 3.
		assertTrue(rows(res, R.id.sms_res_body).startsWith("lunch at 12\nlunch at 11\n"));

		res.findViewById(R.id.next_page).performClick();
		await(() -> page(res).endsWith("2/2"));
		// Page two holds the two oldest messages, 2 then 1.
		assertEquals("lunch at 2\nlunch at 1", rows(res, R.id.sms_res_body));

		// Row 1 on page two is message 1, and its item 2 starts an SMS intent with that address.
		Intent sms = action(res, 1, 2);
		assertEquals("13900001001", sms.getData().getSchemeSpecificPart());
		// Item 4 restores the message into the phone's SMS store. The query then finds it with its
		// address, type 1, and date 1700000000000 + 1 × 60000 = 1700000060000.
		action(res, 1, 4);
		Cursor c = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[] { "address", "type", "date" },
				"body = ?", new String[] { "lunch at 1" }, null);
		assertTrue(c.moveToFirst());
		assertEquals("13900001001", c.getString(0));
		assertEquals(1, c.getInt(1));
		assertEquals(1700000060000L, c.getLong(2));
		c.close();
	}

	/**
	 * Call-log tab -> search missed calls in a date range picked with PickDate; a rejected end
	 * date (before the start) is not used, the accepted one is.
	 */
	@Test
	public void callLogSearchByTypeAndDates() throws Exception {
		// Checkbox 3 selects type "3" calls. l2 has another type and l3 falls before the picked
		// start, so only l1 and l4 should be listed.
		putCall("l1", "13900000001", "2024.03.05 10:00", "3");
		putCall("l2", "13900000002", "2024.03.06 10:00", "1");
		putCall("l3", "13900000003", "2024.02.20 10:00", "3");
		putCall("l4", "13900000004", "2024.03.08 10:00", "3");

		Activity search = open(RecentCallsListActivity.class, R.id.srch_calllog_btn, SearchCallLogActivity.class);
		((CheckBox) search.findViewById(R.id.calllog_srch_chb3)).setChecked(true);
		pickDate(search, R.id.calllog_starttime, 2024, 3, 1);
		pickDate(search, R.id.calllog_endtime, 2024, 3, 10);
		// An end date before the start is refused with a toast, and the field keeps the end date
		// picked before it.
		pickDate(search, R.id.calllog_endtime, 2024, 2, 15);
		assertEquals("Invalidate Time", ShadowToast.getTextOfLatestToast());
		assertEquals("2024.03.10", ((EditText) search.findViewById(R.id.calllog_endtime)).getText().toString());
		SearchResultActivity res = results(search, R.id.calllog_srch_btn, "1/1");

		// Newest first: l4 is listed before l1.
		assertEquals("13900000004\n13900000001", rows(res, R.id.clog_res_number));
		Intent call = action(res, 1, 0);
		assertEquals("tel:13900000001", call.getDataString());
	}

	/** A name typed with a quote is searched for, and the picked end day counts to its end (calls, SMS). */
	@Test
	public void searchByQuotedNameUpToTheEndDay() throws Exception {
		// Two named calls, one name containing a quote; only the exact quoted name contains the
		// query, so "Brien" alone must not match.
		putCall("l1", "13900000001", "2024.03.10 18:00", "1", "O'Brien");
		putCall("l2", "13900000002", "2024.03.10 18:00", "1", "Brien");
		putSms("s1", "13900000003", at("2024.03.10 10:00"), "1", "late lunch");
		putSms("s2", "13900000004", at("2024.03.11 10:00"), "1", "late lunch again");
		Activity search = build(SearchCallLogActivity.class, null);
		((EditText) search.findViewById(R.id.calllog_srch_et4)).setText("O'Brien");
		// The picked end date is the calls' own day; a call in that evening still matches, so the
		// end day counts to its last moment.
		pickDate(search, R.id.calllog_endtime, 2024, 3, 10);
		SearchResultActivity res = results(search, R.id.calllog_srch_btn, "1/1");
		// A named call shows as name followed by its number in parentheses.
		assertEquals("O'Brien(13900000001)", rows(res, R.id.clog_res_number));

		// Closes the call-log screens and waits for the engine, which the message search needs
		// free.
		closeAll();
		search = build(SearchMsgActivity.class, null);
		((EditText) search.findViewById(R.id.msg_srch_et2)).setText("late lunch");
		pickDate(search, R.id.msg_endtime, 2024, 3, 10);
		res = results(search, R.id.msg_srch_btn, "1/1");
		// Only the message on the end day is found; the one a day later lies outside the range.
		assertEquals("late lunch", rows(res, R.id.sms_res_body));
	}

	/**
	 * The engine's register over the sync protocol, with the payload RegisterActivity builds: the
	 * account is made once; a name taken gets 5; no server reached toasts on the register screen.
	 */
	@Test
	public void registerOverSyncCreatesTheAccount() throws Exception {
		RegisterActivity reg = (RegisterActivity) build(RegisterActivity.class, null);
		((EditText) reg.findViewById(R.id.et_account)).setText("newuser8");
		((EditText) reg.findViewById(R.id.et_mobile)).setText("13600000008");
		((EditText) reg.findViewById(R.id.et_password)).setText("pass888");
		// formatinfo builds the register payload from the three fields just typed.
		String info = reg.formatinfo();

		// Code 0 means the account was created, and the stub stores it under the same password
		// hash login uses; the same payload again returns 5.
		assertEquals(0, register(info));
		assertEquals(LoginActivity.getHbtdPass("pass888"), HttpStub.accounts.get("newuser8"));
		assertEquals(5, register(info));

		// Points sync at port 1 on localhost, where nothing answers, so no code arrives: the
		// result stays -1 and the register_error toast shows.
		SyncPreferences.setSyncUrl("localhost:1");
		SyncPreferences.save();
		assertEquals(-1, register(info));
		assertEquals(reg.getString(R.string.register_error), ShadowToast.getTextOfLatestToast());
	}

	/** Runs one register through the engine's thread: the server's code, -1 if none came. */
	private int register(String info) throws Exception {
		// A one-element array lets the lambda listener write the code; it stays -1 when no
		// callback comes.
		final int[] code = { -1 };
		RegisterSyncSource src = new RegisterSyncSource(app, RegSourceConfig.getInst(app), new RegisterSyncListener(app),
				c -> code[0] = c);
		src.setUserRegistInfo(info);
		SyncSourceUserRegistManager manager = SyncSourceManagerFactory.getSyncSourceUserRegistManager();
		manager.startSyncThread(src, SystemConfig.getInst(app));
		// Waits until the manager's thread is no longer busy, so the callback has either run or
		// never will.
		await(() -> !manager.isBusy());
		return code[0];
	}

	private void login(String password) {
		// Loads the stored preferences before setting user, hashed password and login flag, then
		// saves them for the screens to read.
		SyncPreferences.load(app);
		SyncPreferences.setUsername(USER);
		SyncPreferences.setPassword(LoginActivity.getHbtdPass(password));
		SyncPreferences.setIfHasLogin(true);
		SyncPreferences.save();
	}

	private void putContact(String key, String family, String given, String mobile) {
		Contact c = new Contact();
		c.setFamilyName(family);
		c.setGivenName(given);
		// Display name as given name, a space, then family name, which the result rows show.
		c.setDisplayName(given + " " + family); // as the phone showed it
		c.addMobilePhone(mobile);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		c.toVCard(out);
		// The card's bytes are stored on the sync stub under this user's "contact" source and the
		// given key.
		Stubs.sync().putItem(USER, "contact", key, out.toByteArray());
	}

	private void putSms(String key, String address, long date, String type, String body) {
		Sms s = new Sms();
		s.setAddress(address);
		s.setDate(String.valueOf(date));
		s.setRead("1");
		s.setType(type);
		s.setBody(body);
		// vMsg text stored as UTF-8 bytes under the "sms" source.
		Stubs.sync().putItem(USER, "sms", key, s.formatvMsg().getBytes(StandardCharsets.UTF_8));
	}

	private void putCall(String key, String number, String when, String type) throws Exception {
		putCall(key, number, when, type, null);
	}

	private void putCall(String key, String number, String when, String type, String name) throws Exception {
		CallHistory h = new CallHistory();
		h.setNumber(number);
		// The date goes in as epoch milliseconds in string form, with duration 30 and isNew "0".
		h.setDate(String.valueOf(at(when)));
		h.setDuration("30");
		h.setType(type);
		h.setIsNew("0");
		String text = h.formatvOneCallLog();
		if (name != null)
			text = text.replace("END:", "NAME:" + name + "\r\nEND:");
		Stubs.sync().putItem(USER, "callLog", key, text.getBytes(StandardCharsets.UTF_8));
	}

	private static long at(String when) throws Exception {
		// Parses "yyyy.MM.dd HH:mm" in the default time zone into epoch milliseconds.
		return new SimpleDateFormat("yyyy.MM.dd HH:mm").parse(when).getTime();
	}

	private Activity build(Class<? extends Activity> cls, Intent intent) {
		// setup takes the activity through create, start and resume, and the controller is
		// recorded for closeAll.
		ActivityController<? extends Activity> a = Robolectric.buildActivity(cls, intent).setup();
		opened.add(a);
		return a.get();
	}

	/** Opens a tab's screen and taps its search button: the search screen it starts. */
	private Activity open(Class<? extends Activity> tab, int button, Class<?> expected) {
		build(tab, null).findViewById(button).performClick();
		Intent i = shadowOf(app).getNextStartedActivity();
		// Checks the click started the expected screen, then builds that screen from the same
		// intent so its extras reach it.
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return build(expected.asSubclass(Activity.class), i);
	}

	/** Taps the search button, opens the results screen it starts and waits for the page "seq/num". */
	private SearchResultActivity results(Activity search, int button, String page) throws Exception {
		search.findViewById(button).performClick();
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), i.getComponent().getClassName());
		SearchResultActivity res = (SearchResultActivity) build(SearchResultActivity.class, i);
		// Results come from the engine's background thread, so the page label is polled instead of
		// read once.
		await(() -> page(res).endsWith(page));
		return res;
	}

	private static String page(SearchResultActivity res) {
		return ((TextView) res.findViewById(R.id.res_page_tv)).getText().toString();
	}

	/** The text of one view of every row, one row a line. */
	private static String rows(SearchResultActivity res, int id) {
		ListView list = res.getListView();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(i > 0 ? "\n" : "").append(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText());
		return sb.toString();
	}

	/** Taps a row and picks the menu item with the given id: the activity it starts, if any. */
	private Intent action(SearchResultActivity res, int row, int itemId) {
		ListView list = res.getListView();
		// Lays the list out at 480 by 4000 pixels so its children exist and getChildAt(row) has a
		// view to click.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		list.performItemClick(list.getChildAt(row), row, row);
		idle();
		// The row click opens an AlertDialog whose list items are MenuItem objects; the one with
		// the matching id is clicked.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView menu = dialog.getListView();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			MenuItem item = (MenuItem) menu.getAdapter().getItem(i);
			if (item.getItemId() == itemId)
				menu.performItemClick(null, i, i);
		}
		idle();
		// Returns null when the chosen item started no activity.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Taps a date field, sets the date in PickDate and hands its result back. */
	private void pickDate(Activity search, int field, int y, int m, int d) {
		search.findViewById(field).performClick();
		// The date field starts PickDate for a result; PickDate is built from that request, and
		// its result code and intent are handed back by hand.
		Intent req = shadowOf(search).getNextStartedActivityForResult().intent;
		Activity pick = build(PickDate.class, req);
		((DatePicker) pick.findViewById(R.id.pickerview)).updateDate(y, m - 1, d);
		pick.findViewById(R.id.date).performClick();
		shadowOf(search).receiveResult(req, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private interface Check {
		boolean ok() throws Exception;
	}

	private static void await(Check c) throws Exception {
		// Polls up to 1000 times, 20 ms apart (about 20 seconds), idling the main looper before
		// each check so posted UI updates land first.
		for (int i = 0; i < 1000; i++) {
			idle();
			if (c.ok())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
