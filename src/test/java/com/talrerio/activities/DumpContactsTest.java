/*
 * Checks that DumpContacts.dump copies phone numbers from contacts, SMS and call log into the
 * contact table of FezoDbHelper's database. Each test fills the Robolectric providers, loads
 * SyncPreferences, runs dump once and reads the table back. The version column tells the sources
 * apart: the SMS sender is expected at -1, the caller at -2, and contact rows above both, so
 * "version DESC" yields contact, SMS, call. The second test sets the device model to OMS. Under
 * that model, a raw contact joined to a photo-only contact without a name is expected to be
 * skipped.
 */
package com.talrerio.activities;

import static org.junit.Assert.assertEquals;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Telephony;

import com.talrerio.stubs.PhoneData;
import com.talrerio.stubs.Stubs;
import com.telvatix.preferences.SyncPreferences;
import com.telvatix.util.FezoDbHelper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.talrerio.stubs.StubRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(StubRunner.class)
public class DumpContactsTest {
	/** The phone has one contact, an SMS from a stranger and a call from another: contact.db gets all three numbers. */
	@Test
	public void fillsContactDbFromPhone() throws Exception {
		Stubs.start();
		Context ctx = RuntimeEnvironment.getApplication();
		ContentResolver cr = ctx.getContentResolver();
		// One batch creates a raw contact and two data rows; the back reference to result 0 fills
		// RAW_CONTACT_ID with the id from the first insert.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, "张三").build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, "+86 138-0000-0001")
				.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		cr.applyBatch(ContactsContract.AUTHORITY, ops);
		ContentValues sms = new ContentValues();
		sms.put("address", "13900000009");
		sms.put("body", "你好");
		// The SMS sender is not a contact, so only the SMS source can supply this number.
		cr.insert(Telephony.Sms.Inbox.CONTENT_URI, sms);
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, "10086");
		call.put(CallLog.Calls.DATE, System.currentTimeMillis());
		call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		// The caller is in neither contacts nor SMS, so only the call log can supply it.
		cr.insert(CallLog.Calls.CONTENT_URI, call);

		SyncPreferences.load(ctx);
		new DumpContacts(ctx).dump();

		Cursor c = FezoDbHelper.getInst(ctx).query("contact", new String[] { "displayname", "phonenumber", "version" },
				null, null, null, null, "version DESC");
		assertEquals(3, c.getCount());
		c.moveToNext();
		assertEquals("张三", c.getString(0));
		// "+86 138-0000-0001" is expected to be stored as "13800000001", without the prefix or
		// separators.
		assertEquals("13800000001", c.getString(1));
		c.moveToNext();
		assertEquals("13900000009", c.getString(1));
		// The SMS sender's row has version -1, below every contact row.
		assertEquals(-1, c.getInt(2));
		c.moveToNext();
		assertEquals("10086", c.getString(1));
		// The caller's row has version -2, so it sorts last.
		assertEquals(-2, c.getInt(2));
		c.close();
	}

	/** An "OM" phone: a raw contact joined to a contact with a photo and no name is left out, the others come in. */
	@Test
	public void omsPhoneSkipsAContactWithNoName() throws Exception {
		Stubs.start();
		// The model is set before dump runs, so dump follows the OMS branch.
		ShadowBuild.setModel("OMS");
		Context ctx = RuntimeEnvironment.getApplication();
		ContentResolver cr = ctx.getContentResolver();
		// A named contact with a photo, which must still be copied under OMS.
		addPhoto(cr, PhoneData.addContact(cr, "张三", "13800000001"));
		ContentValues raw = new ContentValues();
		raw.putNull(RawContacts.ACCOUNT_NAME);
		// A raw contact with neither a name nor a number; addPhoto then gives it only a photo.
		long photoOnly = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, raw));
		addPhoto(cr, photoOnly);
		// The second contact has an empty name; the update below moves its raw contact under the
		// photo-only contact's id.
		long joined = PhoneData.addContact(cr, "", "13900000002");
		ContentValues join = new ContentValues();
		join.put(RawContacts.CONTACT_ID, photoOnly);
		cr.update(ContentUris.withAppendedId(RawContacts.CONTENT_URI, joined), join, null, null);

		SyncPreferences.load(ctx);
		new DumpContacts(ctx).dump();

		Cursor c = FezoDbHelper.getInst(ctx).query("contact", new String[] { "displayname", "phonenumber" },
				"version > 0", null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToNext();
		assertEquals("张三", c.getString(0));
		assertEquals("13800000001", c.getString(1));
		c.close();
	}

	private static void addPhoto(ContentResolver cr, long rawContactId) {
		// Adds one photo data row of three bytes to the given raw contact.
		ContentValues photo = new ContentValues();
		photo.put(Data.RAW_CONTACT_ID, rawContactId);
		photo.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		photo.put(Photo.PHOTO, new byte[] { 1, 2, 3 });
		cr.insert(Data.CONTENT_URI, photo);
	}
}
