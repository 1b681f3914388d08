/*
 * Keeps one contact per raw contact, with the contact's _id and lookup key both equal to the raw
 * contact's _id; the platform's provider joins raw contacts into aggregated contacts and gives
 * each an opaque lookup key.
 */
package com.talrerio.stubs;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * Stands in for the contacts provider (authority com.android.contacts) as ContactManager,
 * DumpContacts, DumpContactObserver, TabpageContact, LoginActivity and the SMS screens use it:
 * raw_contacts (version bumped on every change to the contact or its data, deleted flag, hard
 * delete for sync adapters), data (mimetype, data1..data15), the contacts view (one contact per
 * raw contact, contact _id = raw contact _id), data/phones, phone_lookup/NUMBER, and the
 * phone_lookup table (normalized_number = stripped reversed number) that the app's selections join,
 * and names given as display names only split into given and family name.
 */
public class ContactsStub extends StubProvider {
	private static final String PHONE = "vnd.android.cursor.item/phone_v2";
	private static final int RAW = 1, RAW_ID = 2, DATA = 3, DATA_ID = 4, PHONES = 5, CONTACTS = 6, CONTACT_ID = 7, LOOKUP = 8;
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		matcher.addURI(a, "raw_contacts", RAW);
		matcher.addURI(a, "raw_contacts/#", RAW_ID);
		matcher.addURI(a, "data", DATA);
		matcher.addURI(a, "data/#", DATA_ID);
		matcher.addURI(a, "data/phones", PHONES);
		matcher.addURI(a, "contacts", CONTACTS);
		matcher.addURI(a, "contacts/#", CONTACT_ID);
		matcher.addURI(a, "phone_lookup/*", LOOKUP);
	}

	private static final String DATA_COLUMNS = "data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT,"
			+ " data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 BLOB";

	@Override
	protected String[] schema() {
		// A contact's display_name here is only its name row's data1, or else a phone number.
		// custom_ringtone and send_to_voicemail are fixed values. The platform also falls back to
		// other kinds, such as email, and stores those two per contact.
		return new String[] {
			"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, version INTEGER NOT NULL DEFAULT 1,"
					+ " deleted INTEGER NOT NULL DEFAULT 0, dirty INTEGER NOT NULL DEFAULT 1, account_name TEXT, account_type TEXT,"
					+ " sourceid TEXT, aggregation_mode INTEGER NOT NULL DEFAULT 0, starred INTEGER NOT NULL DEFAULT 0)",
			"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
					+ " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0,"
					+ " data_version INTEGER NOT NULL DEFAULT 0, " + DATA_COLUMNS + ")",
			"CREATE TABLE phone_lookup (data_id INTEGER, raw_contact_id INTEGER, normalized_number TEXT)",
			"CREATE VIEW view_contacts AS SELECT r._id AS _id, r._id AS name_raw_contact_id, r.starred AS starred, r._id AS lookup,"
					+ " COALESCE((SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = 'vnd.android.cursor.item/name'),"
					+ " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + PHONE + "')) AS display_name,"
					+ " (SELECT MIN(_id) FROM data WHERE raw_contact_id = r._id AND mimetype = 'vnd.android.cursor.item/photo'"
					+ " AND data15 IS NOT NULL) AS photo_id,"
					+ " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + PHONE + "') AS has_phone_number,"
					+ " 0 AS times_contacted, 0 AS last_time_contacted, NULL AS custom_ringtone, 0 AS send_to_voicemail"
					+ " FROM raw_contacts r WHERE r.deleted = 0",
			"CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, r.account_name AS account_name,"
					+ " r.account_type AS account_type, r.version AS version, c.display_name AS display_name,"
					+ " c.photo_id AS photo_id, c.lookup AS lookup, c.starred AS starred, c.has_phone_number AS has_phone_number"
					+ " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN view_contacts c ON c._id = r.contact_id" };
	}

	@Override
	protected String[] notifyUris() {
		return new String[] { "content://com.android.contacts", "content://com.android.contacts/contacts",
				"content://com.android.contacts/raw_contacts", "content://com.android.contacts/data" };
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		switch (matcher.match(uri)) {
		case RAW:
			return query("raw_contacts", projection, null, selection, args, null, sortOrder);
		case RAW_ID:
			return query("raw_contacts", projection, "_id = " + ContentUris.parseId(uri), selection, args, null, sortOrder);
		case DATA:
			return query("view_data", projection, null, selection, args, null, sortOrder);
		case DATA_ID:
			return query("view_data", projection, "_id = " + ContentUris.parseId(uri), selection, args, null, sortOrder);
		case PHONES:
			return query("view_data", projection, "mimetype = '" + PHONE + "'", selection, args, null, sortOrder);
		case CONTACTS:
			return query("view_contacts", projection, null, selection, args, null, sortOrder);
		case CONTACT_ID:
			return query("view_contacts", projection, "_id = " + ContentUris.parseId(uri), selection, args, null, sortOrder);
		case LOOKUP:
			return query("(SELECT contact_id AS _id, display_name, data1 AS number, data2 AS type, data3 AS label, photo_id, lookup"
					+ " FROM view_data WHERE mimetype = '" + PHONE + "' AND PHONE_NUMBERS_EQUAL(data1, "
					+ DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()) + "))", projection, null, selection, args, "_id", sortOrder);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		switch (matcher.match(uri)) {
		case RAW:
			id = db.insertOrThrow("raw_contacts", null, values);
			db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = " + id);
			break;
		case DATA:
			id = db.insertOrThrow("data", null, values);
			dataChanged(new String[] { String.valueOf(id) });
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		changed();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int count;
		switch (matcher.match(uri)) {
		case RAW:
		case RAW_ID: {
			String[] ids = ids(query(uri, new String[] { "_id" }, selection, args, null));
			count = db.update("raw_contacts", values, in(ids), null);
			db.execSQL("UPDATE raw_contacts SET version = version + 1, dirty = 1 WHERE " + in(ids));
			break;
		}
		case DATA:
		case DATA_ID: {
			String[] ids = ids(query(uri, new String[] { "_id" }, selection, args, null));
			count = db.update("data", values, in(ids), null);
			dataChanged(ids);
			break;
		}
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		changed();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int count;
		switch (matcher.match(uri)) {
		case RAW:
		case RAW_ID: {
			String[] ids = ids(query(uri, new String[] { "_id" }, selection, args, null));
			if (uri.getBooleanQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, false)) {
				db.delete("phone_lookup", "raw_contact_id IN (" + TextUtils.join(",", ids) + ")", null);
				db.delete("data", "raw_contact_id IN (" + TextUtils.join(",", ids) + ")", null);
				count = db.delete("raw_contacts", in(ids), null);
			} else {
				db.execSQL("UPDATE raw_contacts SET deleted = 1, dirty = 1, version = version + 1 WHERE " + in(ids));
				count = ids.length;
			}
			break;
		}
		case DATA:
		case DATA_ID: {
			String[] ids = ids(query(uri, new String[] { "_id" }, selection, args, null));
			db.execSQL("UPDATE raw_contacts SET version = version + 1, dirty = 1"
					+ " WHERE _id IN (SELECT raw_contact_id FROM data WHERE " + in(ids) + ")");
			db.delete("phone_lookup", "data_id IN (" + TextUtils.join(",", ids) + ")", null);
			count = db.delete("data", in(ids), null);
			break;
		}
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		changed();
		return count;
	}

	/** After data rows were written: their raw contacts get a new version, phone rows a fresh lookup row. */
	private void dataChanged(String[] ids) {
		// version and dirty rise on every write, even when the URI carries caller_is_syncadapter;
		// the platform's provider leaves dirty alone for sync adapter callers.
		db.execSQL("UPDATE raw_contacts SET version = version + 1, dirty = 1"
				+ " WHERE _id IN (SELECT raw_contact_id FROM data WHERE " + in(ids) + ")");
		db.delete("phone_lookup", "data_id IN (" + TextUtils.join(",", ids) + ")", null);
		Cursor c = db.rawQuery("SELECT _id, raw_contact_id, data1 FROM data WHERE mimetype = ? AND " + in(ids), new String[] { PHONE });
		while (c.moveToNext()) {
			ContentValues v = new ContentValues();
			v.put("data_id", c.getLong(0));
			v.put("raw_contact_id", c.getLong(1));
			v.put("normalized_number", PhoneNumberUtils.getStrippedReversed(c.getString(2)));
			db.insert("phone_lookup", null, v);
		}
		c.close();
		// as the platform's provider does, a name written as a display name only is split: "Alice Smith"
		// into given and family name, a Chinese name after its first character (the family name)
		c = db.rawQuery("SELECT _id, data1 FROM data WHERE mimetype = ? AND data1 IS NOT NULL AND data2 IS NULL"
				+ " AND data3 IS NULL AND " + in(ids), new String[] { StructuredName.CONTENT_ITEM_TYPE });
		while (c.moveToNext()) {
			String name = c.getString(1).trim();
			// Only the last space splits, so "Mary Ann Smith" gives given name "Mary Ann" and
			// family name "Smith", where the platform's splitter also fills prefix, middle name
			// and suffix. A name given only as parts gets no display name built here.
			int cut = name.lastIndexOf(' ');
			boolean cjk = cut < 0 && name.length() > 1 && name.charAt(0) >= 0x3000;
			ContentValues v = new ContentValues();
			v.put("data2", cut > 0 ? name.substring(0, cut) : cjk ? name.substring(1) : name);
			v.put("data3", cut > 0 ? name.substring(cut + 1) : cjk ? name.substring(0, 1) : null);
			db.update("data", v, "_id = " + c.getLong(0), null);
		}
		c.close();
	}

	private static String in(String[] ids) {
		return "_id IN (" + TextUtils.join(",", ids) + ")";
	}
}
