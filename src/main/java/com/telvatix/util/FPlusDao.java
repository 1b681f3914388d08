/*
 * Stores app download entries in the fplus table of the contact database, upserting by package
 * name: putFPlusMsg queries for that name and chooses insert or update. getCreateSql supplies the
 * table schema used by FezoDbHelper.onCreate.
 */
package com.telvatix.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class FPlusDao {

	public static final String TABLE_NAME = "fplus";

	public static final String COLUMN_ID = "_id";

	public static final String COLUMN_APPNAME = "appname";

	public static final String COLUMN_LOGOURL = "logourl";

	public static final String COLUMN_APPURL = "appurl";

	public static final String COLUMN_PACKAGENAME = "packagename";

	public static final String COLUMN_DESC = "desc";

	public static final String COLUMN_VERSION = "version";
	
	public static final String COLUMN_SIZE = "size";
	
	public static final String COLUMN_ABOUT = "about";

	private Context context;

	public FPlusDao(Context c) {
		context = c;
	}

	private long insert(FPlus fplus) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_APPNAME, fplus.getAppName());
		cv.put(COLUMN_LOGOURL, fplus.getLogoUrl());
		cv.put(COLUMN_APPURL, fplus.getAppUrl());
		cv.put(COLUMN_PACKAGENAME, fplus.getPackageName());
		cv.put(COLUMN_ABOUT, fplus.getAbout());
		// A null version is left out, so the column gets no value of its own on insert.
		if (fplus.getVersion() != null)
			cv.put(COLUMN_VERSION, fplus.getVersion());
		cv.put(COLUMN_SIZE,fplus.getSize());
		cv.put(COLUMN_DESC, fplus.getDesc());
		return FezoDbHelper.getInst(context).insert(TABLE_NAME, null, cv);

	}

	private long update(FPlus fplus) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_APPNAME, fplus.getAppName());
		cv.put(COLUMN_LOGOURL, fplus.getLogoUrl());
		cv.put(COLUMN_APPURL, fplus.getAppUrl());
		cv.put(COLUMN_PACKAGENAME, fplus.getPackageName());
		cv.put(COLUMN_ABOUT, fplus.getAbout());
		// With a null version the stored version is left as it was.
		if (fplus.getVersion() != null)
			cv.put(COLUMN_VERSION, fplus.getVersion());
		cv.put(COLUMN_SIZE,fplus.getSize());
		cv.put(COLUMN_DESC, fplus.getDesc());
		// Every row with the package name is updated and the count of changed rows is returned.
		// String.valueOf turns a null name into the text null.
		return FezoDbHelper.getInst(context).update(TABLE_NAME, cv,
				COLUMN_PACKAGENAME + " = ?",
				new String[] { String.valueOf(fplus.getPackageName()) });
	}

	public static String getCreateSql() {
		StringBuffer sql = new StringBuffer();
		// _id is an INTEGER PRIMARY KEY, so SQLite fills it in on insert.
		sql.append("CREATE TABLE ").append(TABLE_NAME).append(" ( ")
				.append(COLUMN_ID).append(" INTEGER PRIMARY KEY NOT NULL, ")
				.append(COLUMN_APPNAME).append(" TEXT, ").append(COLUMN_LOGOURL)
				.append(" TEXT, ").append(COLUMN_APPURL).append(" TEXT, ")
				.append(COLUMN_PACKAGENAME).append(" TEXT, ").append(COLUMN_DESC)
				.append(" TEXT, ").append(COLUMN_VERSION).append(" TEXT, ")
				.append(COLUMN_SIZE).append(" LONG, ").append(COLUMN_ABOUT).append(" TEXT ")
				.append(")");
		
		return sql.toString();
	}

	// Inserts the record, or updates the one with the same package name.
	public void putFPlusMsg(FPlus fplus) {
		String packageName = fplus.getPackageName();
		Cursor cursor = FezoDbHelper.getInst(context).query(
				TABLE_NAME,
				null,
				COLUMN_PACKAGENAME + " = ?",
				new String[] { String.valueOf(packageName) }, null, null, null);
		// An empty result makes moveToFirst false, which sends the entry to insert.
		if (!cursor.moveToFirst()) {
			insert(fplus);
		} else {
			update(fplus);
		}
		// The cursor is only needed for the existence check and is closed after the write.
		cursor.close();
	}
	
	
}
