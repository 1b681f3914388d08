/*
 * Opens and keeps one shared SQLite database holding fingerprint tables for contacts, SMS and call
 * logs plus a photo table keyed by file name. getInst builds the helper once and reopens the
 * database whenever the cached handle is missing or closed; Close shuts it so the next getInst
 * opens it again. A schema version change drops every table, rebuilds them and resets the sync
 * anchors in the preference classes.
 */
package com.telvatix.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvatix.preferences.BasePreferences;
import com.telvatix.preferences.CallLogPreferences;
import com.telvatix.preferences.ContactPreferences;
import com.telvatix.preferences.PhotoPreferences;
import com.telvatix.preferences.SmsPreferences;

/**
 * Helper class for storing items fingerprint COLUMN_NAME
 *
 */
public class DbHelper extends SQLiteOpenHelper {
   /**
    * the _id column name in DB.
    */
   public static final String DB_ID_COLUMN_NAME = "_id";
   
   private static final String DATABASE_NAME = "TalreRioClient.db";
   
   public static final String PHOTO_TABLE_NAME = "photoSyncItems";
   //db fields name, used in photoSyncItems 
   public static final String ID_COLUMN_NAME = "filename";
   public static final String HASH_COLUMN_NAME = "hash";
   public static final String UPORDOWN_COLUMN_NAME = "upordown";
   public static final String ALIVE_COLUMN_NAME = "alive";
   
   /**
    * Shared by all callers; FPManager reaches its tables through getInst.
    */
   private static SQLiteDatabase fzDatabase = null;
   private static DbHelper dbhelper = null;
   
   private DbHelper(Context context) {
		super(context, DATABASE_NAME, null, 2);
	}
   
   public static SQLiteDatabase getInst(Context context){
	   if(fzDatabase==null || !fzDatabase.isOpen()){
		   // The helper is made from the first context passed in and kept; contexts passed later
		   // are ignored.
		   if(dbhelper==null){
			   dbhelper = new DbHelper(context);
		   }
		   // getWritableDatabase runs onCreate on a new file, or onUpgrade when the stored version
		   // is below 2.
		   fzDatabase = dbhelper.getWritableDatabase();
	   }
	   return fzDatabase;
   }
   
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The three fingerprint tables match the names FPManager builds from its prefix plus
		// SyncItems, each with an _id and a fingerprint column.
		db.execSQL("CREATE TABLE ContactSyncItems ("+
		        DB_ID_COLUMN_NAME + " INTEGER PRIMARY KEY,"+
		        "fingerprint LONG"+
		        ");"
		);
		
		db.execSQL("CREATE TABLE SmsSyncItems ("+
		        DB_ID_COLUMN_NAME + " INTEGER PRIMARY KEY,"+
		        "fingerprint LONG"+
		        ");"
		);
		
		db.execSQL("CREATE TABLE CallLogSyncItems ("+
				DB_ID_COLUMN_NAME + " INTEGER PRIMARY KEY,"+
				"fingerprint LONG"+
				");"
        );
        
        {
        	StringBuffer sqlbuf_photo = new StringBuffer("CREATE TABLE ");
        	StringBuffer sqlbuf_fields = new StringBuffer();
        	
	        sqlbuf_photo.append(PHOTO_TABLE_NAME);
	        sqlbuf_fields.append("(")
	        .append(ID_COLUMN_NAME).append(" TEXT PRIMARY KEY,")
	        .append(HASH_COLUMN_NAME).append(" TEXT,")
	        .append(UPORDOWN_COLUMN_NAME).append(" INTEGER,")
	        .append(ALIVE_COLUMN_NAME).append(" INTEGER")
	        .append(")");
	        
	        sqlbuf_photo.append(sqlbuf_fields);
	        db.execSQL(sqlbuf_photo.toString());
        }
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS ContactSyncItems");
		db.execSQL("DROP TABLE IF EXISTS SmsSyncItems");
		db.execSQL("DROP TABLE IF EXISTS CallLogSyncItems");
		db.execSQL("DROP TABLE IF EXISTS photoSyncItems");
		// Tables are rebuilt empty, so the anchors are zeroed and saved to match, whatever the old
		// version was.
		onCreate(db);
		ContactPreferences.setLastAnchor(0L);
		ContactPreferences.setNextAnchor(0L);
		CallLogPreferences.setLastAnchor(0L);
		CallLogPreferences.setNextAnchor(0L);
		SmsPreferences.setLastAnchor(0L);
		SmsPreferences.setNextAnchor(0L);
		PhotoPreferences.setLastAnchor(0L);
		PhotoPreferences.setNextAnchor(0L);
		
		BasePreferences.save();
		
	}
	
	/**
	 * Removes rows but keeps the tables and leaves the sync anchors unchanged.
	 */
	public void deleteAllData(SQLiteDatabase db){
		db.execSQL("delete from ContactSyncItems;");
		db.execSQL("delete from SmsSyncItems;");
		db.execSQL("delete from CallLogSyncItems;");
		db.execSQL("delete from photoSyncItems;");
	}


	public static void Close(){
		if(fzDatabase!=null){
			fzDatabase.close();
			// Nulling the handle makes the next getInst open a fresh one from the kept helper.
			fzDatabase = null;
		}
	}
}
