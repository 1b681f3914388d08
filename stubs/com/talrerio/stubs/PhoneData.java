package com.talrerio.stubs;

import java.util.ArrayList;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * A few contacts, calls and SMS put into the phone's provider stand-ins, as a phone in use would
 * hold them (Chinese and Latin names), for the start and the tests.
 */
public class PhoneData {

	public static final String[][] CONTACTS = { { "张三", "13800138000" }, { "李四", "13900139000" },
			{ "Alice Smith", "15550001111" }, { "王小明", "13700137000" } };

	public static void fill(ContentResolver cr) throws Exception {
		for (String[] c : CONTACTS)
			addContact(cr, c[0], c[1]);
		long now = System.currentTimeMillis();
		addCall(cr, "13800138000", "张三", CallLog.Calls.INCOMING_TYPE, now - 3600000L, 65);
		addCall(cr, "15550001111", "Alice Smith", CallLog.Calls.OUTGOING_TYPE, now - 7200000L, 120);
		addCall(cr, "13612345678", null, CallLog.Calls.MISSED_TYPE, now - 600000L, 0);
		addSms(cr, "inbox", "13800138000", "明天上午十点开会", now - 1800000L, 0);
		addSms(cr, "sent", "13800138000", "好的，收到", now - 1700000L, 1);
		addSms(cr, "inbox", "15550001111", "See you tonight", now - 900000L, 1);
	}

	public static long addContact(ContentResolver cr, String name, String number) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, name).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, number).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		return Long.parseLong(cr.applyBatch(ContactsContract.AUTHORITY, ops)[0].uri.getLastPathSegment());
	}

	public static Uri addCall(ContentResolver cr, String number, String name, int type, long date, long duration) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.CACHED_NAME, name);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, date);
		v.put(CallLog.Calls.DURATION, duration);
		v.put(CallLog.Calls.NEW, type == CallLog.Calls.MISSED_TYPE ? 1 : 0);
		return cr.insert(CallLog.Calls.CONTENT_URI, v);
	}

	public static Uri addSms(ContentResolver cr, String box, String address, String body, long date, int read) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("date", date);
		v.put("read", read);
		return cr.insert(Uri.parse("content://sms/" + box), v);
	}
}
