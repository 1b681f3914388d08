package com.talrerio.stubs;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Common part of the phone-provider stand-ins (contacts, SMS/MMS, call log, media), which
 * Robolectric does not have: an in-memory SQLite database (the phone's data for this run),
 * queries through SQLiteQueryBuilder as the platform providers make them, cursors that find
 * columns regardless of case (as cursors do after crossing processes on a phone), and change
 * notifications on the provider's URIs.
 */
abstract class StubProvider extends ContentProvider {
	protected SQLiteDatabase db;
	private boolean inBatch;

	/** DDL of the tables and views. */
	protected abstract String[] schema();

	/** URIs notified on every change; the first is set on returned cursors. */
	protected abstract String[] notifyUris();

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String sql : schema())
			db.execSQL(sql);
		return true;
	}

	/** Closes the database; Stubs calls it when a new application (test) takes over. */
	@Override
	public void shutdown() {
		db.close();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** Runs the batch in one transaction; the base class resolves back references. */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops) throws OperationApplicationException {
		ContentProviderResult[] results;
		db.beginTransaction();
		inBatch = true;
		try {
			results = super.applyBatch(ops);
			db.setTransactionSuccessful();
		} finally {
			inBatch = false;
			db.endTransaction();
		}
		changed();
		return results;
	}

	protected Cursor query(String table, String[] projection, String where, String selection, String[] args, String groupBy, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table);
		if (where != null)
			qb.appendWhere(where);
		Cursor c = new AnyCaseCursor(qb.query(db, projection, selection, args, groupBy, null, sortOrder));
		c.setNotificationUri(getContext().getContentResolver(), Uri.parse(notifyUris()[0]));
		return c;
	}

	protected void changed() {
		if (!inBatch)
			for (String uri : notifyUris())
				getContext().getContentResolver().notifyChange(Uri.parse(uri), null);
	}

	/** "(a) AND (b)", leaving out an empty part. */
	protected static String and(String a, String b) {
		if (TextUtils.isEmpty(a))
			return b;
		if (TextUtils.isEmpty(b))
			return a;
		return "(" + a + ") AND (" + b + ")";
	}

	protected static String[] ids(Cursor c) {
		String[] ids = new String[c.getCount()];
		for (int i = 0; c.moveToNext(); i++)
			ids[i] = c.getString(0);
		c.close();
		return ids;
	}

	static class AnyCaseCursor extends CursorWrapper {
		AnyCaseCursor(Cursor c) {
			super(c);
		}

		@Override
		public int getColumnIndex(String name) {
			int i = super.getColumnIndex(name);
			String[] names = getColumnNames();
			for (int j = 0; i < 0 && j < names.length; j++)
				if (names[j].equalsIgnoreCase(name))
					i = j;
			return i;
		}

		@Override
		public int getColumnIndexOrThrow(String name) {
			int i = getColumnIndex(name);
			if (i < 0)
				throw new IllegalArgumentException("column '" + name + "' does not exist");
			return i;
		}
	}
}
