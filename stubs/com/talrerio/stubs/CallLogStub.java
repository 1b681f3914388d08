package com.talrerio.stubs;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stands in for the call log provider (authority call_log) as CallLogManager, CallHistory,
 * DumpContacts, DumpCallNumberObserver and TalreRioActivity use it: content://call_log/calls
 * and calls/ID. Selections go through SQLiteQueryBuilder as on the phone, so the app's
 * "name is null) group by number --" selection works as it does there.
 */
public class CallLogStub extends StubProvider {
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI("call_log", "calls", 1);
		matcher.addURI("call_log", "calls/#", 2);
	}

	@Override
	protected String[] schema() {
		return new String[] { "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
				+ " duration INTEGER, type INTEGER, new INTEGER DEFAULT 1, name TEXT, numbertype INTEGER, numberlabel TEXT,"
				+ " is_read INTEGER DEFAULT 0, presentation INTEGER DEFAULT 1, countryiso TEXT, geocoded_location TEXT)" };
	}

	@Override
	protected String[] notifyUris() {
		return new String[] { "content://call_log", "content://call_log/calls" };
	}

	private static String where(Uri uri) {
		switch (matcher.match(uri)) {
		case 1:
			return null;
		case 2:
			return "_id = " + ContentUris.parseId(uri);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return query("calls", projection, where(uri), selection, args, null, sortOrder == null ? "date DESC" : sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (where(uri) != null)
			throw new IllegalArgumentException("Unknown URI " + uri);
		long id = db.insertOrThrow("calls", null, values);
		changed();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int count = db.update("calls", values, and(where(uri), selection), args);
		changed();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int count = db.delete("calls", and(where(uri), selection), args);
		changed();
		return count;
	}
}
