package com.telvatix.util;

import TalreRio.Util.Log;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps per-item fingerprints in one of the SyncItems tables, chosen by the prefix.
 */
public class FPManager {
   /**
    * the fingerprint column name in DB.
    */
   private static final String FP_COLUMN_NAME = "fingerprint";
   
   /**
    * the _id column name in DB.
    */
   private static final String ID_COLUMN_NAME = "_id";

   /**
    * the items, photo, contact, etc;
    */
   private String hashTableName = "";
   
   private Context context;
   
   /**
    * @param c
    * @param itemsType prefix of the hash table name
    */
   public FPManager(Context c, String itemsType){
       context = c;
       // For example, "Contact" gives "ContactSyncItems"; the prefix is case sensitive.
       hashTableName = itemsType+"SyncItems";
   }
   
   /**
    * Empties the table but keeps it.
    */
   public void reset(){
	   SQLiteDatabase fzDatabase = DbHelper.getInst(context);
       fzDatabase.delete(hashTableName, null, null);
       Log.debug("Delete all the hash records.");
   }
    
   /**
    * Insert hash record
    * @param _id
    * @param hash
    */
   public void insert(int _id, long hash) 
   {
      
      // Create the data to insert
      ContentValues cv = new ContentValues();
      cv.put(ID_COLUMN_NAME, _id);
      cv.put(FP_COLUMN_NAME, hash);
      
      SQLiteDatabase fzDatabase = DbHelper.getInst(context);
      // Try to insert the record in the db
      if (fzDatabase.insert(hashTableName, null, cv) != -1)
      {
         Log.debug("Insert a new hash record. Id: " + _id + " hash: " + hash);
      } else {
         Log.error("Error while insert a new hash record. Id: " + _id + " hash: " + hash);
      }
   }
   
   /**
    * Update the hash of a record
    * @param _id
    * @param newHash
    */
   public void update(int _id, long newHash) 
   {
      SQLiteDatabase fzDatabase = DbHelper.getInst(context);
      
      ContentValues cv = new ContentValues();
      // _id is written back with the same value, so the row key does not change.
      cv.put(ID_COLUMN_NAME, _id);
      cv.put(FP_COLUMN_NAME, newHash);
     
      // If no row has this _id, nothing changes and the debug line is still logged.
      fzDatabase.update(hashTableName, cv, ID_COLUMN_NAME+"="+_id, null);
      Log.debug("Update hash record. Id: " + _id);
   }
   
   /**
    * Delete the hash of a record
    * @param _id
    */
   public void delete(int _id) 
   {
      SQLiteDatabase fzDatabase = DbHelper.getInst(context);
      
      fzDatabase.delete(hashTableName, ID_COLUMN_NAME+"="+_id, null);
      Log.debug("Delete hash record. Id: " + _id);
   }
}
