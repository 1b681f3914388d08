package com.talrerio.stubs;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stands in for the media provider (authority media), external images only, as FileSyncSource
 * (delete by _data) and DumpContacts/DumpContactObserver (_data and orientation of an image
 * URI) use it: content://media/external/images/media and .../media/ID.
 */
public class MediaStub extends StubProvider {
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI("media", "external/images/media", 1);
		matcher.addURI("media", "external/images/media/#", 2);
	}

	@Override
	protected String[] schema() {
		return new String[] { "CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
				+ " mime_type TEXT, orientation INTEGER DEFAULT 0, date_added INTEGER, datetaken INTEGER)" };
	}

	@Override
	protected String[] notifyUris() {
		return new String[] { "content://media/external/images/media" };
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
		return query("images", projection, where(uri), selection, args, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (where(uri) != null)
			throw new IllegalArgumentException("Unknown URI " + uri);
		long id = db.insertOrThrow("images", null, values);
		changed();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Updating always throws here, while the platform's media provider updates image rows.
		throw new UnsupportedOperationException("the app updates no image rows");
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Only the rows go; the platform's provider also deletes each row's file under _data.
		int count = db.delete("images", and(where(uri), selection), args);
		changed();
		return count;
	}
}
