/*
 * Syncs the phone's call log against a per-id hash store so that added, changed and removed
 * entries can be found and applied. fillModifiedItemsLists compares the call log, read in
 * ascending id order, with the CallLogSyncItems rows and sorts ids into new, updated and deleted
 * lists. The add, update and delete methods write to the call-log provider and then record or drop
 * the entry's CallHistory hash through the FPManager, so that the next comparison does not report
 * those same changes again. Entries move out as VCALLLOG text bytes and come in as CallHistory
 * objects.
 */
package com.telvatix.contact;

import TalreRio.Util.Log;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CallLog;

import com.telvatix.util.DbHelper;
import com.telvatix.util.FPManager;

import java.util.ArrayList;

public class CallLogManager {
	private Context context;
	private ContentResolver cResolver;
	/**
	 * Hash store keyed by call-log id under the CallLog sync type; every successful write here
	 * updates it.
	 */
	private FPManager callLogFPManager;
	private final String SYNC_TYPE_CALLLOG = "CallLog";
	/**
	 * These three stay null until fillModifiedItemsLists runs, and their getters return them as
	 * they are.
	 */
	private ArrayList<String> newItemsList = null;
	private ArrayList<String> updItemsList = null;
	private ArrayList<String> delItemsList = null;
	private ArrayList<String> allItemsList;

	public static Uri callLogURI = CallLog.Calls.CONTENT_URI;

	public CallLogManager(Context c) {
		context = c;
		cResolver = c.getContentResolver();
		callLogFPManager = new FPManager(c, SYNC_TYPE_CALLLOG);
	}
	
	
	/**
	 * Resets the hash store first, then lists every call-log id in ascending order as strings.
	 */
	public ArrayList<String> fillAllCallLogsList() {
		// reset first
		callLogFPManager.reset();
		allItemsList = new ArrayList<String>();

		String cols[] = {CallLog.Calls._ID};
		Cursor callHistoryCur = cResolver.query(callLogURI, cols, null, null,
				CallLog.Calls._ID + " ASC");

		int pCId = callHistoryCur.getColumnIndex(BaseColumns._ID);
		while (callHistoryCur.moveToNext()) 
		{				
			int id = callHistoryCur.getInt(pCId);
			allItemsList.add(Integer.toString(id));
		}
		
		callHistoryCur.close();
		return allItemsList;
	}

	public ArrayList<String> getNewCallLogList() {
		return newItemsList;
	}

	public ArrayList<String> getUpdCallLogList() {
		return updItemsList;
	}

	public ArrayList<String> getDelCallLogList() {
		return delItemsList;
	}
	

	public void fillModifiedItemsLists() {
		newItemsList = new ArrayList<String>();
		updItemsList = new ArrayList<String>();
		delItemsList = new ArrayList<String>();
		int cId;
		int pId;

		String cols[] = { CallLog.Calls._ID};
		Cursor callLogCur = cResolver.query(callLogURI, cols, null, null, CallLog.Calls._ID + " ASC");
		SQLiteDatabase fzDatabase = DbHelper.getInst(context);
		Cursor pItems = fzDatabase.rawQuery("SELECT * FROM  CallLogSyncItems", null);
				
		int cIdColumn = callLogCur.getColumnIndex(BaseColumns._ID);
		int pIdColumn = pItems.getColumnIndex(BaseColumns._ID);
		
		Log.info("Retrieving modified items...");

		// Integer.MAX_VALUE marks a cursor that has run out, so the merge loop ends only when both
		// sides are exhausted.
		if (pItems.moveToFirst()) {
			pId = pItems.getInt(pIdColumn);
		} else {
			pId = Integer.MAX_VALUE;
		}		
		if (callLogCur.moveToFirst()) {
			cId = callLogCur.getInt(cIdColumn);
		} else {
			cId = Integer.MAX_VALUE;
		}

		// merge the two id-sorted lists: phone entries against stored fingerprints
		while (cId != Integer.MAX_VALUE || pId != Integer.MAX_VALUE) {
			if (cId < pId) {
				Log.debug("New item found. key: " + cId);
				newItemsList.add(Integer.toString(cId));
				if (callLogCur.moveToNext()) {
					cId = callLogCur.getInt(cIdColumn);
				} else {
					cId = Integer.MAX_VALUE;
				}
			} else if (cId > pId) {
				Log.debug("Deleted item found. key: " + pId);
				delItemsList.add(Integer.toString(pId));

				if (pItems.moveToNext()) {
					pId = pItems.getInt(pIdColumn);
				} else {
					pId = Integer.MAX_VALUE;
				}
			} else if (cId == pId) {

				// Matching ids: the full entry is re-read and hashed from its VCALLLOG text, so it
				// lands in updItemsList only when that text differs from what was stored.
				Cursor cTemp = cResolver
						.query(callLogURI, null, CallLog.Calls._ID
								+ "=" + cId,
								null, null);

				
				CallHistory s = new CallHistory(cTemp);
				long cHash = s.getHash();				

				// The stored hash is read by position from the second column of CallLogSyncItems.
				long pHash = pItems.getLong(1);

				if (cHash != pHash) {
					Log.debug("Updated item found. key: " + cId);
					updItemsList.add(Integer.toString(cId));
				}

				if (pItems.moveToNext()) {
					pId = pItems.getInt(pIdColumn);
				} else {
					pId = Integer.MAX_VALUE;
				}

				if (callLogCur.moveToNext()) {
					cId = callLogCur.getInt(cIdColumn);
				} else {
					cId = Integer.MAX_VALUE;
				}
			}
		}

		callLogCur.close();
		pItems.close();
		Log.info("Modified items collected");
	}

	/**
	 * Returns the VCALLLOG text as default-charset bytes, the same form getHash checksums.
	 */
	public byte[] getItemContent(String key) {		
		
		Cursor cTemp = cResolver.query(callLogURI, null, CallLog.Calls._ID
				+ "=?", new String[] { key }, null);			
		
		CallHistory oneCallHistory = new CallHistory(cTemp);

		return (oneCallHistory.getContent().getBytes());
	}

	public String addCallLog(CallHistory item) {				

		ContentValues pCV = item.getCV();
		Uri newCallLogUri = insertContentValues(pCV, callLogURI);		
			
		String id = null;
		if(newCallLogUri == null) {			
			id = null;
		} 
		else {
			id = newCallLogUri.getPathSegments().get(1);
			item.setId(newCallLogUri.getLastPathSegment());
			// The stored hash is taken from the item as sent, not as read back from the provider.
			setItemStatusAdd(Integer.parseInt(id), item.getHash());
		}

		return id;
	}
	
	public boolean exists(String key) {
		boolean retVal = false;
		if(key != null) {
			String cols[] = {CallLog.Calls._ID};
			// The key is appended to the URI to select that one row; a null key returns false
			// without a query.
			Uri uri = Uri.withAppendedPath(callLogURI, key);

			Cursor c = cResolver.query(uri, cols, null, null, null);

			if (c.moveToFirst()) {
				retVal = true;
			}

			c.close();
		}
		return retVal;
	}
	
	public boolean updateCallLog(String key, CallHistory item) {
		boolean retVal = true;
				
		
		// A missing entry is inserted, keeping the given key as its _id when there is one; its
		// hash is then recorded through update rather than insert.
		if(!exists(key)) {
			Log.info("Tried to update a non existing sms. Creating a new one ");
			String id = null;
			ContentValues pCV = item.getCV();
			if (key != null)  {
				pCV.put(CallLog.Calls._ID, key);
				id = key;
			}
			Uri newCallLogUri = insertContentValues(pCV, callLogURI);
						
			if(key == null) {
				id = newCallLogUri.getPathSegments().get(1);				
			}				
			
			setItemStatus(Integer.parseInt(id), item.getHash());
		}
		else {
			// Only non-empty fields from getCV are written; when no row changes the result is
			// false and the stored hash is left alone.
			int count = cResolver.update(Uri.withAppendedPath(callLogURI, key), item.getCV(), null, null);

			if (count > 0) {
				setItemStatus(Integer.parseInt(key), item.getHash());
			} else {
				retVal = false;
			}
		}
		
		return retVal;
	}
	
	public boolean deleteCallLog(String key) {
		
		boolean retVal = true;

		
		Uri.Builder builder = callLogURI.buildUpon();		
		builder.appendEncodedPath(key);
				
		if (exists(key)) {
			// Once the provider delete has run, the stored hash for this key is removed; a key
			// that does not exist returns true with nothing changed.
			int count = cResolver.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?", new String[] { key });
			
			if (count >= 0) 
			{
				setItemStatusDelete(Integer.valueOf(key));
			} 
			else 
			{
				retVal = false;
			}
		}
		return retVal;
	}


	/**
	 * A null ContentValues gives a null URI without a provider call, which addCallLog turns into a
	 * null id.
	 */
	private Uri insertContentValues(ContentValues cv, Uri uri) {
		Uri retUri = null;
		if (cv != null) 
		{
			retUri = cResolver.insert(uri, cv);
		}
		return retUri;
	}

	public void setItemStatus(int id, long hash) {
		callLogFPManager.update(id, hash);
	}

	public void setItemStatusAdd(int id, long hash) {
		
		callLogFPManager.insert(id, hash);
	}

	public void setItemStatusDelete(int id) {		
		callLogFPManager.delete(id);
	}

	/**
	 * Returns 0 when the query gives no cursor or no row for the key; otherwise the CRC32 of the
	 * entry's VCALLLOG text.
	 */
	public long getHash(String key) {
		long hash = 0;
		Cursor c = cResolver.query(callLogURI, null, " _id = ?",
				new String[] { key }, null);
		if(c != null) {
			if(c.moveToFirst()) {				
				CallHistory s = new CallHistory(c);
				hash = s.getHash();
			} else {
				Log.debug("Insert : can not mov to first");
			}
			c.close();
		} else {
			Log.debug("Insert : cursor c is  null ! \n");				
		}		

		return hash;
	}

	/**
	 * Goes through fillAllCallLogsList, so it also resets the hash store.
	 */
	public ArrayList<String> getAllCallLogList()
	{
		return fillAllCallLogsList();
	}
}
