/*
 * Lists SMS/MMS conversation threads, newest first, and shows each with recipient names, snippet,
 * date and a read-state icon. A cursor queried in onCreate feeds SmsListAdapter. An SMSObserver on
 * that cursor posts UPDATESMS to mhandler, which requeries it, and a broadcast carrying a "cmd"
 * extra can detach or reattach that observer. Recipient names are resolved on background threads
 * from canonical addresses and contacts into the static phone2NameMap; a thread that stores a name
 * triggers another requery so rows redraw. Tapping a row opens the thread, and a long press offers
 * call, add-contact and delete items.
 */
package com.talrerio.activities;

import TalreRio.Util.StringUtil;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvatix.preferences.SyncPreferences;
import com.telvatix.searchinterface.SearchMsgActivity;
import com.telvatix.sms.SmsConsts;
import android.provider.Telephony;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;

import java.text.SimpleDateFormat;
import java.util.concurrent.ConcurrentHashMap;

public class TabpageMessages extends Activity implements View.OnClickListener {
	
	private CommandReceiver cmdReceiver;
	private ContentObserver mContentObserver;
	private Cursor smsCur;
	private SmsListAdapter mAdapter;
	
	public static final int UPDATESMS =1;
	/**
	 * Other code reads columns by index, so this order matters: 0 _id, 1 date, 2 message_count, 3
	 * recipient_ids, 4 snippet, 5 snippet_cs, 6 read.
	 */
	public static final String[] ALL_THREADS_PROJECTION = {
				"_id",
				"date",
				"message_count",
				"recipient_ids",
				"snippet",
				"snippet_cs",
				"read",
				"error",
				"has_attachment"
	};

	/**
	 * Maps a canonical address id, as a string, to a contact name, or to the raw number when no
	 * contact matched. It is static, so it outlives the activity, and both the UI thread and
	 * lookup threads use it, hence the concurrent map.
	 */
	public static ConcurrentHashMap<String, String> phone2NameMap = new ConcurrentHashMap<String, String>();
	
	/**
	 * CommandReceiver listens for this action and reads its int extra "cmd" as CMD_OBSERVE_STOP or
	 * CMD_OBSERVE_START.
	 */
	public static String ACTION_COMMAND_MSG = "com.talrerio.TabpageMessages";
	public static final int CMD_OBSERVE_STOP = 1;
	public static final int CMD_OBSERVE_START = 2;
	
	public static final String SORT_ORDER = "date DESC";

	private AdapterView.OnItemClickListener item_click = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent i = new Intent(TabpageMessages.this, ViewMessageActivity.class);
			// getItem positions the adapter's cursor on the row, and column 0 is the thread _id.
			int threadid = ((Cursor)mAdapter.getItem(position)).getInt(0);
			i.putExtra("thread_id", threadid);
			startActivity(i);
		}
	};
	
	View.OnCreateContextMenuListener mLongClickMenu = new View.OnCreateContextMenuListener() {
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			int selectedPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			if (selectedPosition >= 0) {
				// smsCur is the same cursor the adapter draws from, so moving it here also moves
				// the adapter's position.
				smsCur.moveToPosition(selectedPosition);
				String ids = smsCur.getString(3);

				if (!StringUtil.isNullOrEmpty(ids)) {
					// Only the first space-separated recipient is used for the menu; for example,
					// ids "12 37" give recipient 12.
					String recip_id = ids.split(" ")[0];
					Cursor cursor = getContentResolver().query(Uri.parse("content://mms-sms/canonical-addresses"), null, "_id=" + recip_id, null, null);
					String number = null;
					if (cursor.moveToFirst()) {
						number = cursor.getString(1);
					}
					cursor.close();
					// This is null until a lookup thread has cached the id.
					String name = phone2NameMap.get(recip_id);
					menu.setHeaderTitle(name);
					if (Telephony.Mms.isPhoneNumber(number))
					{
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
						menu.add(0, 0, 0, getString(R.string.recentCalls_callNumber, name)).setIntent(intent);
						// A lookup that finds no contact stores the number itself as the name, so
						// equality means the number has no contact and can be added.
						if (number.equals(name)) {
							Intent addContactIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
							if (Build.MODEL.startsWith("OM")) {
								addContactIntent.setType("vnd.android.cursor.item/person");
								addContactIntent.putExtra("phone", name);
								addContactIntent.putExtra("phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
							} else {
								addContactIntent.setType("vnd.android.cursor.item/contact");
								addContactIntent.putExtra("phone", name);
								addContactIntent.putExtra("phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
							}
							addContactIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							menu.add(0, 1, 0, R.string.recentCalls_addToContact).setIntent(addContactIntent);
						}
					}

					// Items 0 and 1 carry intents, which onContextItemSelected starts; id 2 is
					// handled there.
					menu.add(0, 2, 0, getString(R.string.conversationdelete));
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_msg);
		
		ListView msglv = (ListView)findViewById(R.id.msg_lv);
		msglv.setItemsCanFocus(true);
		msglv.setEmptyView(this.findViewById(R.id.msgemptylayout));
		
		// The activity owns smsCur and closes it in onDestroy.
		smsCur = getContentResolver().query(SmsConsts.AllThreadsUri, ALL_THREADS_PROJECTION, null, null, SORT_ORDER);
		
		// With a null handler, onChange may arrive off the main thread, so the observer only posts
		// a message to mhandler.
		mContentObserver = new SMSObserver(null);
		smsCur.registerContentObserver(mContentObserver);
		
		mAdapter = new SmsListAdapter(this, smsCur);
		msglv.setAdapter(mAdapter);
		msglv.setOnItemClickListener(item_click);
		msglv.setOnCreateContextMenuListener(mLongClickMenu);
		
		cmdReceiver = new CommandReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_COMMAND_MSG);
		registerReceiver(cmdReceiver, filter);
		
		Button srch_btn = (Button) findViewById(R.id.srch_msg_btn);
		srch_btn.setOnClickListener(this);
		
		Button add_btn = (Button) findViewById(R.id.msg_add_btn);
		add_btn.setOnClickListener(this);
		
		// Fills the name cache in bulk at low priority, while single-id lookups from
		// getContactProfile run at high priority.
		getContactNameThread.setPriority(Thread.MIN_PRIORITY);
		getContactNameThread.start();
	} 
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
		boolean ret;
		int selectedPosition = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
		// The cursor must be on the long-pressed row before its thread id is read.
		smsCur.moveToPosition(selectedPosition);
		
		switch(item.getItemId()){
		case 2:
			ContentResolver cr = getContentResolver();
			int threadid = smsCur.getInt(0);
			// Deletes the whole conversation; the registered observer then sees the change and the
			// list requeries.
			cr.delete(ContentUris.withAppendedId(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI, threadid), null, null);
			ret = true;
			break;
		default:
			// an item's intent is started from this activity, as the menu's own context is not one
			ret = item.getIntent() != null;
			if (ret)
				startActivity(item.getIntent());
			else
				ret = super.onContextItemSelected(item);
			break;
		}
		return ret; 
	}

	@Override
	public void onClick(View v) {
		// Both buttons first require stored user info; without it the login screen opens instead.
		if(SyncPreferences.usrinfoIsEmpty())
		{
			startActivity(new Intent(this, LoginActivity.class));
		}
		else
		{
			switch(v.getId())
			{
				case R.id.srch_msg_btn:
					Intent search = new Intent(this, SearchMsgActivity.class);
					startActivity(search);
					break;
				case R.id.msg_add_btn:
					// An smsto: URI with no address opens a compose screen with no recipient
					// filled in.
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("smsto:"));
					startActivity(intent);
					break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cmdReceiver != null)
			unregisterReceiver(cmdReceiver);
		 
		// The adapter is detached from the cursor before the observer is removed and the cursor
		// closed.
		mAdapter.changeCursor(null);
		if (mContentObserver != null) {
			smsCur.unregisterContentObserver(mContentObserver);
		}
		smsCur.close();
	}
	
	/**
	 * Nothing sets this back to true, so after the first back press shows the toast, every later
	 * back press finishes the activity.
	 */
	boolean isFirstPressBack = true;
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			
			if(isFirstPressBack)
			{
				isFirstPressBack = false;
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			}
			else
			{
				finish();
			}
			
			// Back is always consumed here and never passed to the superclass.
			return handled;
		}
		else if(keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			Intent search = new Intent(this, SearchMsgActivity.class);
			startActivity(search);
		}
		else{
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	/**
	 * Turns a text column and its charset column into a string. An empty value yields a fixed
	 * placeholder, charset 0 returns the stored text as is, and any other charset re-encodes the
	 * text to bytes with PduPersister and decodes them with that charset. The adapter passes
	 * columns 4 and 5, snippet and snippet_cs.
	 */
	public static String extractEncStrFromCursor(Cursor cursor,
		int columnRawBytes, int columnCharset) {
		String rawBytes = cursor.getString(columnRawBytes);
		int charset = cursor.getInt(columnCharset);
		
		if (TextUtils.isEmpty(rawBytes)) {
			return "(无主题)";
		} else {
			if (charset == 0) {
				return rawBytes;
			} else {
				// A charset is stored, so decode the text with it.
				return new EncodedStringValue(charset, PduPersister.getBytes(rawBytes))
				.getString();
			}
		}
	}
	
	private class CommandReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			int cmd = intent.getIntExtra("cmd", -1);
			// Clearing the field lets a later start create a fresh observer, and it turns repeated
			// stops or starts into no-ops.
			if (cmd == CMD_OBSERVE_STOP) {
				if (mContentObserver != null) {
					smsCur.unregisterContentObserver(mContentObserver);
					mContentObserver = null;
				}
			} else if (cmd == CMD_OBSERVE_START) {
				if (mContentObserver == null) {
					mContentObserver = new SMSObserver(null);
					smsCur.registerContentObserver(mContentObserver);
					// Calling onChange at once forces a requery, which picks up changes made while
					// no observer was attached.
					mContentObserver.onChange(false);
				}
			}
		}
	}

	private class SMSObserver extends ContentObserver {  
		public SMSObserver(Handler handler) {  
			super(handler);  
		}  
		public void onChange(boolean bSelfChange) {  
			super.onChange(bSelfChange);  
			mhandler.sendEmptyMessage(UPDATESMS);
		}  
	}  
	
	/**
	 * Built without a Looper argument, this handler is bound to the thread that constructs the
	 * activity, so requery runs there rather than on an observer or lookup thread.
	 */
	private final Handler mhandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case UPDATESMS:
					// requery reruns the thread query on the same cursor, and the adapter redraws
					// from the new data.
					smsCur.requery();
					break;
			}
		}
	};

	/**
	 * getView builds and fills every row itself, reusing rows through ViewCache, so the bindView
	 * and newView overrides are not reached from it.
	 */
	public class SmsListAdapter extends CursorAdapter {
		private final SimpleDateFormat df = new SimpleDateFormat("yy/MM/dd HH:mm");
		private final LayoutInflater mFactory;

		public SmsListAdapter(Context context, Cursor c) {
			// autoRequery is false; data refreshes only through the observer and mhandler path.
			super(context, c, false);
			
			 mFactory = getLayoutInflater();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row=convertView;
			ViewCache viewCache ;

			if (row == null) {
				row=mFactory.inflate(R.layout.msg_lv, parent, false);
				viewCache = new ViewCache(row);
				row.setTag(viewCache);
			} else {
				viewCache = (ViewCache)row.getTag();
			}
			
		   	Cursor cur = (Cursor)getItem(position);
		   	String recipient_ids = cur.getString(3);
		   	int count = cur.getInt(2);
		   	String profile = getContactProfile(recipient_ids,count);
		   	viewCache.name.setText(profile);
		   	viewCache.body.setText(extractEncStrFromCursor(cur, 4, 5));
			// smsCur is the adapter's cursor, already moved to this row by getItem, so column 1 is
			// this row's date.
			viewCache.time.setText(df.format(smsCur.getLong(1)));
			
			// An unread thread always gets the unread icon. A read thread gets the
			// multiple-message icon when it has more than one message, for example read=1 with
			// count=3, and otherwise the plain read icon.
			int isRead = cur.getInt(6);
			if(isRead == 0)
			{
				viewCache.iv_read.setImageResource(R.drawable.smsicon);
			}
			else if(count >1)
			{
				viewCache.iv_read.setImageResource(R.drawable.multiplemsg);
			}
			else
			{
				viewCache.iv_read.setImageResource(R.drawable.sms_read);
			}
			return row;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return null;
		}
		
		// Returns null and starts a lookup if any recipient name is not cached yet.
		private String getContactProfile(String ids,int count)
		{
			if(!StringUtil.isNullOrEmpty(ids))
			{
				StringBuilder profile = new StringBuilder();
				String[] recipientIds = ids.split(" ");
				for(String recipientId : recipientIds)
				{
					if(!phone2NameMap.containsKey(recipientId))
					{
						Thread t = new getNameThread(recipientId);
						t.setPriority(Thread.MAX_PRIORITY);
						t.start();
						return null;
					}
					if (recipientId != recipientIds[0]) {
						profile.append(",");
					}

					profile.append(phone2NameMap.get(recipientId));						
				}	
				if(count>1)
					profile.append("("+count+")");
				
				return profile.toString();
			}

			return null;
		}

	}
	
	/**
	 * Holds a row's subviews, looked up once when the row is inflated and kept in its tag.
	 */
	final static class ViewCache
	{
    	private TextView name;
    	private TextView body;
    	private TextView time;
    	private ImageView iv_read;
    	    	
		public ViewCache(View baseView)
		{
			name = (TextView)baseView.findViewById(R.id.sms_send_name);
	    	body = (TextView)baseView.findViewById(R.id.sms_body);
	    	time = (TextView)baseView.findViewById(R.id.sms_send_time);
	    	iv_read = (ImageView) baseView.findViewById(R.id.msgicon);
		}
	}

	/**
	 * Walks every canonical address, skips ids already cached, and stores either the first
	 * matching contact's value or the raw number. It posts no UPDATESMS, so rows show these names
	 * at the next requery.
	 */
	private Thread getContactNameThread = new Thread() {
		public void run() {
			Cursor cursor = getContentResolver().query(Uri.parse("content://mms-sms/canonical-addresses"), null, null, null, null);
			String id, number, name;
			while (cursor.moveToNext()) {
				id = cursor.getString(0);

				if (phone2NameMap == null || !phone2NameMap.containsKey(id)) {
					number = cursor.getString(1);
					name = number;
					// Formatting characters are removed so the number can be compared and reduced
					// to its caller-id match key.
					number = PhoneNumberUtils.stripSeparators(number);
					if (!StringUtil.isNullOrEmpty(number)) {
						// Match the contact phone by its caller-id minimal match suffix.
						String selection = "PHONE_NUMBERS_EQUAL(data1,?) AND mimetype='vnd.android.cursor.item/phone_v2' AND raw_contact_id IN (SELECT raw_contact_id  FROM phone_lookup WHERE normalized_number GLOB('+*'))".replace("+",
							PhoneNumberUtils.toCallerIDMinMatch(number));
						Cursor c = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							SmsConsts.CALLER_ID_PROJECTION,
							selection,
							new String[] {number}, null
						);
						if (c.moveToFirst()) {
							// The first column of the first matching contact row becomes the
							// cached name.
							name = c.getString(0);
						}
						c.close();
					}
					if (phone2NameMap == null) break;
					phone2NameMap.put(id, name);
				}
			}
			cursor.close();
		}
	};
	
	/**
	 * Resolves a single recipient id, stores the result and posts UPDATESMS so the row that asked
	 * for it redraws with a name.
	 */
	private class getNameThread extends Thread{
		public getNameThread(String recipientId) {
			id = recipientId;
		}
		
		private String id;
		public void run() {
			String number = null;
			// The id is placed straight into the selection, and column 1 of the canonical address
			// row is taken as the number.
			Cursor cursor = getContentResolver().query(Uri.parse("content://mms-sms/canonical-addresses"), null, "_id=" + id, null, null);
			if (cursor.moveToFirst()) {
				number = cursor.getString(1);
			}
			cursor.close();
			
			String name = number;
			number = PhoneNumberUtils.stripSeparators(number);
			if (!StringUtil.isNullOrEmpty(number)) {
				// The one '+' in the GLOB pattern is replaced by the caller-id min-match key of
				// the number. Only raw contacts with a phone_lookup normalized_number matching
				// that key qualify, and the full number is then compared with PHONE_NUMBERS_EQUAL.
				String selection = "PHONE_NUMBERS_EQUAL(data1,?) AND mimetype='vnd.android.cursor.item/phone_v2' AND raw_contact_id IN (SELECT raw_contact_id  FROM phone_lookup WHERE normalized_number GLOB('+*'))".replace("+",
					PhoneNumberUtils.toCallerIDMinMatch(number));
				cursor = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					SmsConsts.CALLER_ID_PROJECTION,
					selection,
					new String[] {number}, null
				);
				if (cursor.moveToFirst()) {
					name = cursor.getString(0);
				}
				cursor.close();
			}
			// When no canonical address row is found, name stays null and nothing is cached, so
			// the id remains uncached and a later redraw looks it up again.
			if (phone2NameMap != null && name != null) {
				phone2NameMap.put(id, name);
				mhandler.sendEmptyMessage(UPDATESMS);
			}
		}
	}
}
