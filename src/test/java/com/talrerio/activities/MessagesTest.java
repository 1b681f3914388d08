/*
 * Covers the messages tab and the thread screen on phone data filled by PhoneData, plus an unread
 * SMS from a stranger and an MMS in the first contact's thread. The start method fills the
 * providers, registers a proxy for the phone's SMS service so SmsManager can split and send, and
 * runs LoginActivity. messagesTab takes the intent LoginActivity started and opens the host on tab
 * 3. The helpers read rows through the adapter rather than the drawn list, and wait for name
 * lookups that finish off the main thread. count checks provider rows after each action.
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
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import com.android.internal.telephony.ISms;
import com.talrerio.stubs.PhoneData;
import com.talrerio.stubs.StubRunner;
import com.talrerio.stubs.Stubs;
import com.telvatix.preferences.SyncPreferences;

/**
 * The messages tab and the thread screen on the filled phone: 张三 (one unread SMS in, one sent,
 * and an MMS between), Alice Smith (one read SMS) and a stranger (one unread SMS, newest).
 */
@RunWith(StubRunner.class)
public class MessagesTest {
	/**
	 * A number with no contact, so its thread shows the number in the name field.
	 */
	private static final String STRANGER = "13612345678";
	private Application app;
	private ContentResolver cr;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
		Stubs.start();
		PhoneData.fill(cr);
		// One minute old, so this thread is the newest and comes first in the list.
		PhoneData.addSms(cr, "inbox", STRANGER, "验证码 1234", System.currentTimeMillis() - 60000L, 0);
		ContentValues mms = new ContentValues();
		// The MMS goes into the existing SMS thread of 13800138000, whose id the thread helper
		// reads from the SMS provider.
		mms.put("thread_id", thread("13800138000"));
		// The MMS date is in seconds, unlike SMS dates in milliseconds; this value places the MMS
		// between the thread's incoming and sent SMS.
		mms.put("date", (System.currentTimeMillis() - 1750000L) / 1000);
		mms.put("sub", new String("照片".getBytes("UTF-8"), "ISO-8859-1")); // as the phone stores MMS text
		mms.put("sub_cs", 106);
		cr.insert(Uri.parse("content://mms/inbox"), mms);
		// The static name cache is shared across tests, so it is cleared to make names come from a
		// fresh lookup.
		TabpageMessages.phone2NameMap.clear();
		// the phone's SMS service, which SmsManager asks for the subscription to split a message for
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
						: method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null));
		// Clears the SmsManager shadow's last sent message, so later checks only see sends from
		// this test.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		// Runs the launcher activity; the activity it starts is what messagesTab picks up.
		Robolectric.buildActivity(LoginActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
	}

	private long thread(String number) {
		// Takes the thread of the first SMS with this address; the number must have at least one
		// SMS, because moveToFirst is not checked.
		Cursor c = cr.query(Uri.parse("content://sms"), new String[] { "thread_id" }, "address = ?", new String[] { number }, null);
		c.moveToFirst();
		long id = c.getLong(0);
		c.close();
		return id;
	}

	private int count(String uri, String where) {
		// Passes the where text straight to the provider as SQL, with no arguments; a null
		// projection returns all columns.
		Cursor c = cr.query(Uri.parse(uri), null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TabpageMessages messagesTab() {
		// Tab index 3 opens the host on the messages tab.
		Intent main = shadowOf(app).getNextStartedActivity().putExtra("index", 3);
		TalreRioActivity host = Robolectric.buildActivity(TalreRioActivity.class, main).setup().get();
		shadowOf(app).clearNextStartedActivities();
		// The tab is a child activity hosted by the main screen's LocalActivityManager.
		return (TabpageMessages) host.getLocalActivityManager().getCurrentActivity();
	}

	/** The rows as "name|snippet", once the names are looked up. */
	private static String[] rows(ListView list) throws InterruptedException {
		// Builds fresh row views from the adapter on each try, up to 100 tries 50 ms apart, and
		// stops once every name is non-empty; on timeout it returns the last rows read.
		String[] rows = new String[list.getAdapter().getCount()];
		for (int tries = 0; tries < 100; tries++) {
			idle();
			boolean named = true;
			for (int i = 0; i < rows.length; i++) {
				View row = list.getAdapter().getView(i, null, list);
				CharSequence name = ((TextView) row.findViewById(R.id.sms_send_name)).getText();
				named &= name.length() > 0;
				rows[i] = name + "|" + ((TextView) row.findViewById(R.id.sms_body)).getText();
			}
			if (named)
				break;
			Thread.sleep(50);
		}
		return rows;
	}

	private static int icon(ListView list, int pos) {
		ImageView icon = (ImageView) list.getAdapter().getView(pos, null, list).findViewById(R.id.msgicon);
		// Returns the resource id the row's icon drawable was created from, so read and unread
		// icons can be compared.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/** Long-presses row pos and returns its context menu; the item with the given title is picked. */
	private static ListAdapter longPress(ListView list, int pos, String title) {
		idle();
		// Children exist only for visible rows, so the child index is the position minus the first
		// visible position.
		list.getChildAt(pos - list.getFirstVisiblePosition()).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		// Only the item whose title matches is clicked; a null title clicks nothing and just
		// returns the items for counting.
		for (int i = 0; i < items.getCount(); i++)
			if (((MenuItem) items.getItem(i)).getTitle().toString().equals(title))
				menu.getListView().performItemClick(null, i, i);
		idle();
		return items;
	}

	private ActivityController<ViewMessageActivity> open(Intent intent) {
		// setup() takes the activity through create, start and resume; idling then lets the posted
		// message loading finish.
		ActivityController<ViewMessageActivity> c = Robolectric.buildActivity(ViewMessageActivity.class, intent).setup();
		idle();
		return c;
	}

	private ActivityController<ViewMessageActivity> openThread(String number) {
		// The thread id goes in as an int extra, the same type the tab puts in the intent it
		// starts.
		return open(new Intent(app, ViewMessageActivity.class).putExtra("thread_id", (int) thread(number)));
	}

	private static String[] messages(ViewMessageActivity screen) {
		ListView list = screen.getListView();
		String[] texts = new String[list.getAdapter().getCount()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.msg_list_item)).getText().toString().split("\n")[0];
		return texts;
	}

	@Test
	public void threadsShowNamesOrNumberUnreadMarksNewestFirst() throws Exception {
		ListView list = (ListView) messagesTab().findViewById(R.id.msg_lv);
		// Newest first: the stranger's thread shows the number, a named thread shows the name, and
		// the contact with three messages shows the count in parentheses.
		assertEquals("[" + STRANGER + "|验证码 1234, Alice Smith|See you tonight, 张三(3)|好的，收到]",
				java.util.Arrays.toString(rows(list)));
		// Threads with an unread message use smsicon and the fully read thread uses sms_read.
		assertEquals(R.drawable.smsicon, icon(list, 0));
		assertEquals(R.drawable.sms_read, icon(list, 1));
		assertEquals(R.drawable.smsicon, icon(list, 2));
	}

	@Test
	public void threadOpensAndLongPressCallsAddsContactOrDeletesThread() throws Exception {
		TabpageMessages tab = messagesTab();
		ListView list = (ListView) tab.findViewById(R.id.msg_lv);
		rows(list);
		// Clicking position 2 must open that contact's thread, with its thread id in the intent.
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(ViewMessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(thread("13800138000"), open.getIntExtra("thread_id", 0));

		// The stranger's menu has three items: call, add to contact, and delete; the call item's
		// title includes the number.
		assertEquals(3, longPress(list, 0, tab.getString(R.string.recentCalls_callNumber, STRANGER)).getCount());
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + STRANGER, call.getDataString());
		longPress(list, 0, tab.getString(R.string.recentCalls_addToContact));
		Intent add = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
		assertEquals(STRANGER, add.getStringExtra("phone"));
		assertEquals(2, longPress(list, 1, null).getCount()); // a contact: call and delete, no "add"

		// Deleting the thread removes both its SMS and its MMS, leaving two threads.
		longPress(list, 2, tab.getString(R.string.conversationdelete));
		assertEquals(0, count("content://sms", "address = '13800138000'"));
		assertEquals(0, count("content://mms", null));
		assertEquals(2, rows(list).length);
	}

	/** A long-press before the row's name is looked up: call and delete; "add" waits for the lookup. */
	@Test
	public void longPressBeforeTheNameIsLookedUp() throws Exception {
		ListView list = (ListView) messagesTab().findViewById(R.id.msg_lv);
		rows(list);
		TabpageMessages.phone2NameMap.clear(); // as for a thread drawn before its lookup ends
		list.getChildAt(0).performLongClick();
		// With the cached name gone, the menu offers only call and delete.
		assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
	}

	@Test
	public void newMessageOpensComposeWithNoRecipients() throws Exception {
		TabpageMessages tab = messagesTab();
		// With no username saved, the new-message button opens LoginActivity instead of the
		// compose screen.
		tab.findViewById(R.id.msg_add_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		SyncPreferences.setUsername("zhangsan");
		SyncPreferences.save();
		tab.findViewById(R.id.msg_add_btn).performClick();
		Intent compose = shadowOf(app).getNextStartedActivity();
		// The compose intent carries a bare "smsto:" and must resolve to ViewMessageActivity.
		assertEquals("smsto:", compose.getDataString());
		assertEquals(ViewMessageActivity.class.getName(), app.getPackageManager().resolveActivity(compose, 0).activityInfo.name);
		ViewMessageActivity screen = open(compose).get();
		assertEquals(0, screen.getListView().getAdapter().getCount());
	}

	@Test
	public void threadShowsSmsAndMmsInOrderAndSends() throws Exception {
		ViewMessageActivity screen = openThread("13800138000").get();
		assertEquals("张三(13800138000)", ((TextView) screen.findViewById(R.id.view_msg_name)).getText().toString());
		assertEquals("[明天上午十点开会, 照片, 好的，收到]", java.util.Arrays.toString(messages(screen)));
		// Opening the thread marks its unread inbox messages as read.
		assertEquals(0, count("content://sms/inbox", "read = 0 AND address = '13800138000'"));

		TextView input = (TextView) screen.findViewById(R.id.edtTweetInput);
		input.setText("晚上见");
		screen.findViewById(R.id.messageEditSendButton).performClick();
		idle();
		// The text goes out through the multipart send, and a short text is sent as one part.
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("13800138000", sent.getDestinationAddress());
		assertEquals("[晚上见]", sent.getParts().toString());
		assertEquals(1, count("content://sms/sent", "body = '晚上见' AND address = '13800138000'"));
		assertEquals(4, messages(screen).length);
		// After the send, the bubble list grows to four and the input is cleared.
		assertEquals("", input.getText().toString());

		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		// With the input empty, nothing is sent, so the sent box keeps the filled message plus the
		// one just sent.
		screen.findViewById(R.id.messageEditSendButton).performClick();
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
		assertEquals(2, count("content://sms/sent", null));
	}

	@Test
	public void draftKeptWhenLeavingEditedOnReopenGoneWhenSent() throws Exception {
		ActivityController<ViewMessageActivity> first = openThread("15550001111");
		((TextView) first.get().findViewById(R.id.edtTweetInput)).setText("Running late");
		// Leaving the screen with unsent text stores it as a draft.
		first.pause().stop().destroy();
		assertEquals(1, count("content://sms/draft", "body = 'Running late'"));

		ActivityController<ViewMessageActivity> second = openThread("15550001111");
		TextView input = (TextView) second.get().findViewById(R.id.edtTweetInput);
		assertEquals("Running late", input.getText().toString());
		input.setText("Running late, 10 min");
		second.pause().stop().destroy();
		// The edited text replaces the existing draft instead of adding a second one.
		assertEquals(1, count("content://sms/draft", null));

		ViewMessageActivity again = openThread("15550001111").get();
		assertEquals("Running late, 10 min", ((TextView) again.findViewById(R.id.edtTweetInput)).getText().toString());
		assertEquals("[See you tonight]", java.util.Arrays.toString(messages(again))); // the draft is no bubble
		again.findViewById(R.id.messageEditSendButton).performClick();
		// Sending removes the draft and stores the text in the sent box.
		assertEquals(0, count("content://sms/draft", null));
		assertEquals(1, count("content://sms/sent", "body = 'Running late, 10 min'"));
	}

	@Test
	public void discardedMessageLeavesNoDraft() throws Exception {
		Intent compose = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:"));
		ActivityController<ViewMessageActivity> first = open(compose);
		((TextView) first.get().findViewById(R.id.edtTweetInput)).setText("never sent");
		// Pressing back with text in the input brings up a dialog; its positive button discards
		// the text and finishes the screen.
		first.get().onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(first.get().isFinishing());
		first.pause().stop().destroy();
		// No draft is kept, and a new compose screen opens with an empty input.
		assertEquals(0, count("content://sms/draft", null));
		assertEquals("", ((TextView) open(compose).get().findViewById(R.id.edtTweetInput)).getText().toString());
	}

	@Test
	public void messageCopyForwardDelete() throws Exception {
		ViewMessageActivity screen = openThread("13800138000").get();
		ListView list = screen.getListView();
		// The copy item puts the message body on the legacy text clipboard.
		longPress(list, 0, screen.getString(R.string.str_copy));
		android.text.ClipboardManager clip = (android.text.ClipboardManager) screen.getSystemService(Activity.CLIPBOARD_SERVICE);
		assertEquals("明天上午十点开会", clip.getText().toString());

		// Forwarding row 2 starts a compose intent, and the compose screen opens with that body
		// already in its input.
		longPress(list, 2, screen.getString(R.string.messageforward));
		Intent forward = shadowOf(app).getNextStartedActivity();
		assertEquals("smsto:", forward.getDataString());
		ViewMessageActivity compose = open(forward).get();
		assertEquals("好的，收到", ((TextView) compose.findViewById(R.id.edtTweetInput)).getText().toString());

		assertEquals(1, longPress(list, 1, screen.getString(R.string.messagedelete)).getCount()); // MMS: delete only
		assertEquals(0, count("content://mms", null));
		longPress(list, 0, screen.getString(R.string.messagedelete));
		// Deleting a single SMS removes it from the provider and the bubble list refreshes to the
		// remaining message.
		assertEquals(0, count("content://sms", "body = '明天上午十点开会'"));
		assertEquals("[好的，收到]", java.util.Arrays.toString(messages(screen)));
	}
}
