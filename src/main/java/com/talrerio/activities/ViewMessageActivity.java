/*
 * Shows one SMS/MMS conversation and lets the user read, send, copy, forward and delete its
 * messages. onCreate works out the thread id and recipients from saved state, intent extras or the
 * intent's data URI, and restores any draft. onStart derives whichever of the two is still
 * missing, queries the thread's messages into mCursor and puts resolved contact names in the
 * title. The adapter turns each cursor row into a cached MessageItem bound to a MessageListItem
 * view. The context menu and its handler share mCursor, and onDestroy writes any unsent input back
 * as the thread's draft.
 */
package com.talrerio.activities;

import TalreRio.Util.StringUtil;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvatix.common.http.ReturnCode;
import com.telvatix.common.http.task.SyncClipboardAdd;
import com.telvatix.sms.SmsConsts;
import com.talrerio.activities.mms.MessageItem;
import com.talrerio.activities.mms.MessageListItem;
import com.google.android.mms.MmsException;
import android.provider.Telephony;
import com.talrerio.activities.mms.layout.LayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ViewMessageActivity extends ListActivity implements
		View.OnClickListener
{
	/**
	 * Request code for ClipBoardActivity; onActivityResult matches it before putting the returned
	 * "clipText" into the input box.
	 */
	public static final int REQ_CODE_GET_CLIPBOARDLIST = 1;

	/**
	 * Positions here must match the COLUMN_ constants below, e.g. "body" is index 4 =
	 * COLUMN_SMS_BODY. "date", "read" and "locked" appear twice, once per message kind, so MMS
	 * values are read by index (13, 14, 20) rather than by name.
	 */
	public static final String[] PROJECTION = new String[] {
			// For SMS
			"transport_type", "_id", "thread_id", "address", "body", "date",
			"read", "type", "status", "locked", "error_code",
			// For MMS
			"sub", "sub_cs", "date", "read", "m_type", "msg_box", "d_rpt",
			"rr", "err_type", "locked" };

	/**
	 * Indexes into PROJECTION; reordering PROJECTION requires changing these too.
	 */
	public static final int COLUMN_MSG_TYPE = 0;
	public static final int COLUMN_ID = 1;
	public static final int COLUMN_THREAD_ID = 2;

	public static final int COLUMN_SMS_ADDRESS = 3;
	public static final int COLUMN_SMS_BODY = 4;
	public static final int COLUMN_SMS_DATE = 5;
	public static final int COLUMN_SMS_READ = 6;
	public static final int COLUMN_SMS_TYPE = 7;
	public static final int COLUMN_SMS_STATUS = 8;
	public static final int COLUMN_SMS_LOCKED = 9;
	public static final int COLUMN_SMS_ERROR_CODE = 10;

	public static final int COLUMN_MMS_SUBJECT = 11;
	public static final int COLUMN_MMS_SUBJECT_CHARSET = 12;
	public static final int COLUMN_MMS_DATE = 13;
	public static final int COLUMN_MMS_READ = 14;
	public static final int COLUMN_MMS_MESSAGE_TYPE = 15;
	public static final int COLUMN_MMS_MESSAGE_BOX = 16;
	public static final int COLUMN_MMS_DELIVERY_REPORT = 17;
	public static final int COLUMN_MMS_READ_REPORT = 18;
	public static final int COLUMN_MMS_ERROR_TYPE = 19;
	public static final int COLUMN_MMS_LOCKED = 20;

	/**
	 * Upper bound for the adapter's MessageItem cache; adding a 51st entry evicts the least
	 * recently accessed one.
	 */
	private static final int CACHE_SIZE = 50;

	public static final int STATUS_COMPLETE = 0;

	public static final int STATUS_PENDING = 64;

	public static final int STATUS_FAILED = 128;

	public static final int STATUS_NONE = -1;

	/**
	 * Zero or less means no thread is known yet; onStart then derives one from the recipients.
	 */
	private long threadid;

	/**
	 * Recipient numbers. An empty list means no valid recipient: sending does nothing and Back
	 * offers to discard.
	 */
	private List<String> addr = new ArrayList<String>();

	private Cursor mCursor;

	private ViewSmsListAdapter mAdapter;

	private EditText content;

	private TextView nameView;

	private boolean hasdraft = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_message);

		LayoutManager.init(this);

		content = (EditText) findViewById(R.id.edtTweetInput);
		findViewById(R.id.messageEditSendButton).setOnClickListener(this);

		nameView = (TextView) findViewById(R.id.view_msg_name);
		findViewById(R.id.view_msg_call_btn).setOnClickListener(
				titleCallBtnClick);

		findViewById(R.id.clipboard_upload_btn).setOnClickListener(
				clipboardUploadBtnClick);

		ListView list = getListView();
		list.setBackgroundColor(Color.TRANSPARENT);
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setDividerHeight(0);
		list.setDivider(null);

		list.setOnCreateContextMenuListener(mLongClickMenu);

		// On recreation only the recipients come back from the bundle; threadid is not saved, so
		// it stays 0 and onStart derives it again from the recipients.
		if (savedInstanceState != null)
		{
			String recipient = savedInstanceState.getString("recipients");
			if (!StringUtil.isNullOrEmpty(recipient))
				addr = new LinkedList<String>(Arrays.asList(recipient.split(";")));
		}
		else
		{
			Intent i = getIntent();
			// The default of 0 means no thread was passed.
			threadid = i.getIntExtra("thread_id", 0);

			if (threadid > 0)
			{
				markSmsAsReadBySmsId(threadid);
			}
			else
			{

				// With a data URI of two or more path segments the second is the thread id, e.g.
				// segments [conversations, 42] give 42; a non-numeric segment leaves threadid at
				// 0. Otherwise the scheme-specific part is the recipient list, e.g.
				// "smsto:123;456" gives "123;456", which is split into two recipients.
				Uri intentData = i.getData();
				String recipient = null;
				if (intentData != null)
				{
					if (intentData.getPathSegments().size() >= 2)
					{
						try
						{
							threadid = Integer.parseInt(intentData
									.getPathSegments().get(1));
							markSmsAsReadBySmsId(threadid);
						}
						catch (NumberFormatException e)
						{
						}
					}
					else recipient = intentData.getSchemeSpecificPart();
				}
				else recipient = i.getStringExtra("address");
				if (!StringUtil.isNullOrEmpty(recipient))
					addr = new LinkedList<String>(Arrays.asList(recipient.split(";")));
			}

			// A passed-in body takes priority; the stored draft is loaded only when no body was
			// given.
			String body = i.getStringExtra("sms_body");
			if (!StringUtil.isNullOrEmpty(body)) content.setText(body);
			else loadDraft();
		}

		content.requestFocus();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Joins the recipients with ";" and drops the trailing one, e.g. ["123","456"] becomes
		// "123;456", the format onCreate splits.
		if (addr.size() > 0)
		{
			StringBuffer n = new StringBuffer();
			for (String add : addr)
				n.append(add).append(";");
			n.deleteCharAt(n.length() - 1);
			outState.putString("recipients", n.toString());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart()
	{
		// Order matters here. A thread id is derived from the recipients only when none is known
		// and there are recipients (the phone makes no thread for none), and recipients are loaded
		// from the thread only when none were given.
		if (threadid <= 0 && !addr.isEmpty()) threadid = ensureThreadId();
		if (addr.isEmpty()) getAddressFrom(threadid);
		// Opens a new cursor over every message of the thread on each start; onStop closes it. The
		// adapter and the context menu both read from it.
		ContentResolver cr = getContentResolver();
		mCursor = cr.query(
				ContentUris.withAppendedId(
						Telephony.MmsSms.CONTENT_CONVERSATIONS_URI, threadid),
				PROJECTION, null, null, null);

		if (!addr.isEmpty())
		{
			StringBuffer profile = new StringBuffer();
			for (String add : addr)
			{
				// The "+" in the selection is replaced by the number's caller-ID min match, so the
				// GLOB matches normalized numbers beginning with that string. The first column of
				// SmsConsts.CALLER_ID_PROJECTION is used as the name.
				String number = PhoneNumberUtils.stripSeparators(add);
				String selection = "PHONE_NUMBERS_EQUAL(data1,?) AND mimetype='vnd.android.cursor.item/phone_v2' AND raw_contact_id IN (SELECT raw_contact_id  FROM phone_lookup WHERE normalized_number GLOB('+*'))";
				selection = selection.replace("+",
						PhoneNumberUtils.toCallerIDMinMatch(number));

				Cursor cursor = cr.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						SmsConsts.CALLER_ID_PROJECTION,// Which columns to
														// return
						selection,// Which rows to filter
						new String[] { number }, null);

				if (cursor.moveToFirst())
					profile.append(cursor.getString(0))
							.append("(").append(add).append(")");
				else profile.append(add);
				cursor.close();
				profile.append(";");
			}
			// Any recipient adds at least its number and ";", so this holds whenever addr is
			// non-empty. E.g. ["123"] with a contact "Ann" gives "Ann(123)" once the trailing ";"
			// is removed.
			if (profile.length() > 1) // > ";".length();
			{
				profile.deleteCharAt(profile.length() - 1);
				nameView.setText(profile.toString());
			}
		}

		// The adapter is rebuilt for each new cursor, so its message cache starts empty on every
		// start.
		mAdapter = new ViewSmsListAdapter(this, mCursor);
		setListAdapter(mAdapter);
		super.onStart();
	}

	public void loadDraft()
	{
		// Type 3 rows are drafts; only the first row found is used.
		Cursor cursor = getContentResolver().query(
				ContentUris.withAppendedId(
						Telephony.Sms.Conversations.CONTENT_URI, threadid),
				new String[] { "body" }, "type=3", null, null);
		if (cursor.moveToFirst())
		{
			// This flag lets onDestroy replace the stored draft, or delete it when the user clears
			// the text.
			hasdraft = true;
			content.setText(cursor.getString(0));
		}
		cursor.close();
	}

	@Override
	public void onBackPressed()
	{
		// With no recipients, a confirmation dialog is shown. Confirming deletes the thread's
		// draft rows, clears the input and finishes; cancelling stays on the screen.
		if (addr.isEmpty()) // 接收者为空 -> 抛弃短信
		{
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("舍弃")
					.setMessage("您的信息没有有效的接收者，将被舍弃")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									getContentResolver().delete(
											ContentUris.withAppendedId(
													Telephony.Sms.Conversations.CONTENT_URI,
													threadid),
											"type=3",
											null);
									content.setText(""); // so onDestroy keeps no draft
									finish();
								}
							}).setNegativeButton("取消", null).show();
		}
		else super.onBackPressed();
	}

	@Override
	protected void onStop()
	{
		// onStart opens a fresh cursor each time, so the old one is released here.
		if (mCursor != null && !mCursor.isClosed())
			mCursor.close();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		ContentResolver cr = getContentResolver();
		String draft = content.getText().toString();

		// A draft loaded at start is removed, and non-empty input is stored as the thread's one
		// type 3 (draft) row: emptied input leaves no draft, edited input replaces it.
		if (hasdraft)
		{
			cr.delete(ContentUris.withAppendedId(
					Telephony.Sms.Conversations.CONTENT_URI, threadid),
					"type=3", null);
		}
		if (!StringUtil.isNullOrEmpty(draft))
		{
			ContentValues cv = new ContentValues(3);
			cv.put("thread_id", threadid);
			cv.put("body", draft);
			cv.put("type", Telephony.Sms.MESSAGE_TYPE_DRAFT);
			cr.insert(Telephony.Sms.CONTENT_URI, cv);
		}

		// Runs last, after the draft is written, so the provider sees the thread's final content
		// when it clears obsolete threads.
		cr.delete(Telephony.Threads.OBSOLETE_THREADS_URI, null, null);

		super.onDestroy();
	}

	/**
	 * Binds conversation cursor rows to MessageListItem views. The true flag makes CursorAdapter
	 * requery on content changes, so a deleted message leaves the list without further code.
	 */
	public class ViewSmsListAdapter extends CursorAdapter
	{

		private String sLocalNumber;

		/**
		 * Maps an address to the views currently showing its messages; outgoing messages are filed
		 * under the local number. Entries move as views are recycled.
		 */
		private HashMap<String, HashSet<MessageListItem>> mAddressToMessageListItems = new HashMap<String, HashSet<MessageListItem>>();

		private final LayoutInflater inflater = getLayoutInflater();

		/**
		 * Access-ordered (third argument true), so each get refreshes an entry's position, and
		 * removeEldestEntry drops the least recently used entry once size exceeds CACHE_SIZE. Keys
		 * come from getKey.
		 */
		private final LinkedHashMap<Long, MessageItem> mMessageItemCache = new LinkedHashMap<Long, MessageItem>(
				10, 1.0f, true)
		{
			@SuppressWarnings("rawtypes")
			@Override
			protected boolean removeEldestEntry(Map.Entry eldest)
			{
				return size() > CACHE_SIZE;
			}
		};

		public ViewSmsListAdapter(Context context, Cursor cursor)
		{
			super(context, cursor, true);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			// Only views of type MessageListItem are bound, so the root of viewmsg_lv must be one.
			if (view instanceof MessageListItem)
			{
				String type = cursor.getString(COLUMN_MSG_TYPE);
				long msgId = cursor.getLong(COLUMN_ID);
				MessageItem msgItem = getCachedMessageItem(type, msgId, cursor);
				if (msgItem != null)
				{
					MessageListItem mli = (MessageListItem) view;
					// Remove the MessageItem from the previous
					// MessageListItem
					MessageItem oldMessageItem = mli.getMessageItem();
					if (oldMessageItem != null)
					{
						String oldAddress = oldMessageItem.mAddress;
						if (oldAddress != null)
						{
							HashSet<MessageListItem> set = mAddressToMessageListItems
									.get(oldAddress);
							if (set != null) set.remove(mli);
						}
					}

					mli.bind(msgItem);
					String addr;
					// Outgoing messages are keyed by the phone's own number, incoming ones by the
					// sender's address.
					if (!Telephony.Sms.isOutgoingFolder(msgItem.mBoxId))
						addr = msgItem.mAddress;
					else addr = getLocalNumber();
					HashSet<MessageListItem> set = mAddressToMessageListItems
							.get(addr);
					if (set == null)
					{
						set = new HashSet<MessageListItem>();
						mAddressToMessageListItems.put(addr, set);
					}
					set.add(mli);
				}
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			return inflater.inflate(R.layout.viewmsg_lv, parent, false);
		}

		/**
		 * On a cache miss it builds the item from the cursor's current row, but only if the cursor
		 * is open and on a row. An MmsException leaves the result null, so callers must handle
		 * null. The item is cached under a key from its own type and id.
		 */
		public MessageItem getCachedMessageItem(String type, long msgId,
				Cursor c)
		{
			MessageItem item = mMessageItemCache.get(getKey(type, msgId));
			if (item == null && c != null && isCursorValid(c))
			{
				try
				{
					item = new MessageItem(ViewMessageActivity.this, type, c);
					mMessageItemCache.put(getKey(item.mType, item.mMsgId), item);
				}
				catch (MmsException e)
				{
				}
			}
			return item;
		}

		private boolean isCursorValid(Cursor cursor)
		{
			// Check whether the cursor is valid or not.
			if (cursor.isClosed() || cursor.isBeforeFirst()
					|| cursor.isAfterLast())
			{
				return false;
			}
			return true;
		}

		/**
		 * Negates MMS ids so an SMS and an MMS with the same _id cannot collide, e.g. SMS 5 maps
		 * to 5 and MMS 5 maps to -5. A null type throws NullPointerException.
		 */
		private long getKey(String type, long id)
		{
			if (type.equals("mms"))
			{
				return -id;
			}
			else
			{
				return id;
			}
		}

		/**
		 * Fetched lazily once; if getLine1Number returns null, the next call asks again.
		 */
		public String getLocalNumber()
		{
			if (sLocalNumber == null)
			{
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				sLocalNumber = tm.getLine1Number();
			}
			return sLocalNumber;
		}

	}

	/**
	 * Moves the shared cursor to the pressed row. SMS items get copy, cloud copy and forward;
	 * every item gets delete. The item ids 0 to 3 are the ones onContextItemSelected switches on.
	 */
	View.OnCreateContextMenuListener mLongClickMenu = new View.OnCreateContextMenuListener()
	{
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo)
		{
			int selectedPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

			mCursor.moveToPosition(selectedPosition);
			String type = mCursor.getString(COLUMN_MSG_TYPE);
			long msgId = mCursor.getLong(COLUMN_ID);
			MessageItem msgItem = mAdapter
					.getCachedMessageItem(type, msgId, mCursor);
			menu.setHeaderTitle(R.string.messageheader);

			if (msgItem.isSms())
			{
				menu.add(0, 2, 0, R.string.str_copy);// copy to clipboard
				menu.add(0, 3, 0, R.string.str_copy_net);// copy to clipboard in
															// the net
				menu.add(0, 0, 0, R.string.messageforward);// forward
			}

			menu.add(0, 1, 0, R.string.messagedelete);
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The cursor is repositioned here because it may have moved since the menu was built.
		final int selectedPosition = ((AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo()).position;

		mCursor.moveToPosition(selectedPosition);
		switch (item.getItemId())
		{
		case 1: // delete
		{
			String type = mCursor.getString(COLUMN_MSG_TYPE);
			long msgId = mCursor.getLong(COLUMN_ID);
			Uri uri;
			// The row's type column picks the MMS or SMS table for the delete.
			if ("mms".equals(type))
			{
				uri = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI,
						msgId);
			}
			else
			{
				uri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI,
						msgId);
			}
			getContentResolver().delete(uri, null, null);
			break;
		}
		case 2:// copy to clipboard
		{
			ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			// Reads the SMS body column, which is valid because this item is offered only for SMS.
			clip.setText(mCursor.getString(COLUMN_SMS_BODY));
			break;
		}
		case 0: // forward
		{
			// An "smsto:" URI with no number opens a compose screen that carries the body over
			// without a recipient.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:"));
			intent.putExtra("exit_on_sent", true);
			intent.putExtra("forwarded_message", true);
			intent.putExtra("sms_body", mCursor.getString(COLUMN_SMS_BODY));
			startActivity(intent);
			break;
		}
		case 3: // copy to netclipboard
		{
			final String body = mCursor.getString(COLUMN_SMS_BODY);
			// The upload runs off the main thread, and its return code is posted to mHandler so
			// the toast is shown on the thread that owns that handler.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					SyncClipboardAdd task = new SyncClipboardAdd(
							getApplicationContext(),
							body, 0);
					int returnCode = task.execute();
					Message msg = new Message();
					msg.what = returnCode;
					mHandler.sendMessage(msg);
				}
			}).start();
		}
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Turns the upload's return code into a toast: login errors show the login-error string,
	 * success shows a success message, and any other code shows a failure message.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case ReturnCode.username_pass_error:
			case ReturnCode.not_login:
			{
				Toast.makeText(ViewMessageActivity.this, R.string.loginerror, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			case ReturnCode.success:
			{
				Toast.makeText(ViewMessageActivity.this, "复制到云剪切板成功！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
			{
				Toast.makeText(ViewMessageActivity.this, "复制到云剪切板失败！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			}
		}
	};

	/**
	 * Sets read = 1 only on the thread's rows that are still unread.
	 */
	public void markSmsAsReadBySmsId(long threadId)
	{
		ContentValues values = new ContentValues(1);
		values.put("read", Integer.valueOf(1));

		String where = "read = 0";

		getContentResolver().update(
				ContentUris.withAppendedId(
						Telephony.MmsSms.CONTENT_CONVERSATIONS_URI, threadId),
				values, where, null);
		return;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.messageEditSendButton:
			// Nothing happens without recipients or text. The text is split into parts once; then,
			// for each recipient, a Sent row is recorded with the same timestamp before the
			// multipart send.
			if (!addr.isEmpty())
			{
				SmsManager manager = SmsManager.getDefault();
				String message = content.getText().toString();
				if (!StringUtil.isNullOrEmpty(message))
				{
					long curTime = System.currentTimeMillis();
					ArrayList<String> parts = manager.divideMessage(message);
					try
					{
						for (String address : addr)
						{
							Telephony.Sms.Sent.addMessage(
									getContentResolver(), address, message,
									null, curTime);
							manager.sendMultipartTextMessage(address, null,
									parts, null, null);
						}
					}
					catch (IllegalArgumentException e)
					{
						e.printStackTrace();
						break;
					}
					catch (SecurityException e)
					{
						e.printStackTrace();
					}
					// Deleting the draft and clearing the input mean onDestroy will not save the
					// sent text as a draft.
					getContentResolver().delete(
							ContentUris.withAppendedId(
									Telephony.Sms.Conversations.CONTENT_URI,
									threadid),
							"type=3", null);
					content.setText(null);
				}
			}
		default:
			break;
		}
	}

	private View.OnClickListener titleCallBtnClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// With one recipient it dials at once, with several it offers a picker, and with none
			// it does nothing. ACTION_CALL needs the call permission, so SecurityException is
			// caught.
			if (addr.size() == 1)
			{
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts(
						"tel", addr.get(0), null));
				try
				{
					startActivity(intent);
				}
				catch (SecurityException e)
				{
					e.printStackTrace();
				}
			}
			else if (addr.size() > 1)
				new AlertDialog.Builder(ViewMessageActivity.this)
						.setTitle("拨打电话")
						.setItems(
								addr.toArray(new String[addr.size()]),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{
										Intent intent = new Intent(
												Intent.ACTION_CALL,
												Uri.fromParts("tel", addr
														.get(which), null));
										try
										{
											startActivity(intent);
										}
										catch (SecurityException e)
										{
											e.printStackTrace();
										}
									}
								}).show();
		}
	};

	private View.OnClickListener clipboardUploadBtnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(ViewMessageActivity.this,
					ClipBoardActivity.class);
			startActivityForResult(intent, REQ_CODE_GET_CLIPBOARDLIST);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for the clipboard request is used; its "clipText" replaces the
		// current input.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case REQ_CODE_GET_CLIPBOARDLIST:
			{
				content.setText(data.getStringExtra("clipText"));
			}
			}
		}
	}

	public void getAddressFrom(long threadId)
	{
		// Clears addr, then reads the thread's space-separated recipient_ids and resolves each
		// through canonical-addresses, taking column 1 as the number. E.g. "3 7" makes two
		// lookups; ids with no row are skipped, and a thread that is not found leaves addr empty.
		addr.clear();
		Cursor cursor = getContentResolver().query(SmsConsts.AllThreadsUri,
				new String[] { "recipient_ids" }, "_id=" + threadId,
				null, null);

		if (cursor != null && cursor.moveToFirst())
		{
			String recip = cursor.getString(0);
			if (!StringUtil.isNullOrEmpty( recip))
			{
				String[] recipientIds = recip.split(" ");
				for (String id : recipientIds)
				{
					Cursor cur = getContentResolver().query(
							Uri.parse("content://mms-sms/canonical-addresses"),
							null, "_id=" + id, null, null);
					if (cur.moveToFirst()) addr.add(cur.getString(1));
					cur.close();
				}
			}
			cursor.close();
		}

	}

	public long ensureThreadId()
	{
		// The set collapses duplicate numbers; the provider returns the existing thread for that
		// recipient set or creates one.
		HashSet<String> set = new HashSet<String>();
		for (String address : addr)
			set.add(address);
		return Telephony.Threads.getOrCreateThreadId(this, set);
	}
}
