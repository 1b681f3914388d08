/*
 * Keeps one helper for the contact database, which holds the contact table with its two indexes
 * and the fplus table from FPlusDao. getInst creates the helper once and asks it for a writable
 * database on each call. Any version change drops both tables, rebuilds them and clears the import
 * and login flags in SyncPreferences.
 */
package com.telvatix.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvatix.preferences.SyncPreferences;

/**
 * Helper class for the contact database
 *
 */
public class FezoDbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "contact.db";
	
	public static final String TABLE_NAME = "contact";

	public static final String DB_ID_COLUMN_NAME = "_id";
	
	public static final String DB_NAME_COLUMN_NAME = "displayname";
	
	public static final String DB_NUMBER_COLUMN_NAME = "phonenumber";
	
	public static final String DB_PY_COLUMN_NAME = "namepy";
	
	public static final String DB_PHOTO_COLUMN_NAME = "photo";
	
	public static final String DB_T9_COLUMN_NAME = "T9";
	
	public static final String DB_VERSION_COLUMN_NAME = "version";

	private static FezoDbHelper dbhelper = null;

	/**
	 * Private constructor, the instance is kept as a singleton by getInst.
	 * 
	 * @param context
	 */
	private FezoDbHelper(Context context) {
		super(context, DATABASE_NAME, null, 5);

	}

	public static SQLiteDatabase getInst(Context context) {
		if (dbhelper == null) {
			dbhelper = new FezoDbHelper(context);
		}
		// SQLiteOpenHelper returns its cached database while it is open, and opens it again after
		// Close.
		return dbhelper.getWritableDatabase();
	}

	/**
	 * Function used to create the tables used by this application
	 * 
	 * @param db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The transaction makes the tables and indexes appear together; if any statement throws,
		// none of them are kept.
		db.beginTransaction();

		try {
			db.execSQL("CREATE TABLE ["+TABLE_NAME+"] ("+
		    		" "+DB_ID_COLUMN_NAME+" INTEGER, "+
		    		" "+DB_NAME_COLUMN_NAME+" TEXT, "+
		    		" "+DB_NUMBER_COLUMN_NAME+" TEXT,"+
		    		" "+DB_PY_COLUMN_NAME+" TEXT, "+
		    		" "+DB_PHOTO_COLUMN_NAME+" BINARY,"+
		    		" "+DB_T9_COLUMN_NAME+" TEXT, "+
		    		" "+DB_VERSION_COLUMN_NAME+" INTEGER NOT NULL DEFAULT 1);"
		    );
			// Indexes on the DB_PY and T9 columns speed lookups filtered or sorted by those
			// columns.
			db.execSQL("CREATE INDEX namepyIndex ON "+TABLE_NAME+" ("+DB_PY_COLUMN_NAME+");");
			db.execSQL("CREATE INDEX t9Index ON "+TABLE_NAME+" ("+DB_T9_COLUMN_NAME+");");
			
			//apk下载用的fplus表也放在contact数据库中
			db.execSQL(FPlusDao.getCreateSql());
			
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS fplus");
		onCreate(db);
		// The rebuilt tables are empty, so the flags are reset and saved along with them.
		SyncPreferences.setImportContact(false);
		SyncPreferences.setIfHasLogin(false);
		SyncPreferences.save();
	}
	
	public static void Close(){
		if(dbhelper!=null){
			// dbhelper stays set, so a later getInst reuses it.
			dbhelper.close();
		}
	}
}
