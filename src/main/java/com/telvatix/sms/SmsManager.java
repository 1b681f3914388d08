/*
 * Compares the SMS provider's rows with a stored table of message ids and hashes to produce lists
 * of new, updated and deleted messages for sync. It also applies incoming messages to the provider
 * and records each change's hash through FPManager. fillModifiedItemsLists must run before the
 * three list getters, which return null until it has. Messages travel as vMsg text built by Sms.
 */
package com.telvatix.sms;

import TalreRio.Util.Log;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.telvatix.util.DbHelper;
import com.telvatix.util.FPManager;
import android.provider.Telephony;

import java.util.ArrayList;

public class SmsManager
{
	private Context context;
	private ContentResolver cResolver;
	private FPManager hashManager;
	private ArrayList<String> newItemsList;
	private ArrayList<String> updItemsList;
	private ArrayList<String> delItemsList;
	private ArrayList<String> allItemsList;

	private final String SYNC_TYPE_SMS = "Sms";
	private final Uri smsUri = Telephony.Sms.CONTENT_URI;

	public SmsManager(Context parent)
	{
		context = parent;
		cResolver = parent.getContentResolver();
		hashManager = new FPManager(parent, SYNC_TYPE_SMS);
	}

	public ArrayList<String> getAllSmsList()
	{
		// A full listing calls hashManager.reset() first, then returns every provider id in
		// ascending order.
		hashManager.reset();

		String[] cols = new String[] { "_id" };
		Cursor smsCur = cResolver.query(smsUri, cols, null, null, "_id ASC");

		allItemsList = new ArrayList<String>(smsCur.getCount());

		while (smsCur.moveToNext())
		{
			allItemsList.add(smsCur.getString(0));
		}

		smsCur.close();

		return allItemsList;
	}

	public ArrayList<String> getNewSmsList()
	{
		return newItemsList;
	}

	public ArrayList<String> getUpdSmsList()
	{
		return updItemsList;
	}

	public ArrayList<String> getDelSmsList()
	{
		return delItemsList;
	}

	public void fillModifiedItemsLists()
	{
		newItemsList = new ArrayList<String>();
		updItemsList = new ArrayList<String>();
		delItemsList = new ArrayList<String>();

		String[] cols = new String[] { "_id", "type"};
		Cursor smsCur = cResolver.query(smsUri, cols, null, null, "_id ASC");

		SQLiteDatabase fzDatabase = DbHelper.getInst(context);
		// Column 1 of this table is read as the stored hash, and the merge below relies on its _id
		// values being ascending like the provider's.
		Cursor pItems = fzDatabase.rawQuery("SELECT * FROM  SmsSyncItems", null);

		int cIdColumn = smsCur.getColumnIndex("_id");
		int cTypeColumn = smsCur.getColumnIndex("type");
		int pIdColumn = pItems.getColumnIndex("_id");
		
		int type;
		
		long cId, pId, cHash, pHash;
		Log.info("Retrieving modified items...");

		// Long.MAX_VALUE marks an exhausted cursor, so the loop keeps draining the other side
		// until both are exhausted.
		pId = pItems.moveToFirst()? pItems.getLong(pIdColumn) : Long.MAX_VALUE;
		cId = smsCur.moveToFirst()? smsCur.getLong(cIdColumn) : Long.MAX_VALUE;

		// merge the provider ids with the stored ids, both sorted ascending
		while ((cId != Long.MAX_VALUE) || (pId != Long.MAX_VALUE))
		{		
			// A merge of two sorted id lists: provider ids 1, 2, 4 against stored ids 1, 3, 4 give
			// 2 as new, 3 as deleted, and 1 and 4 as candidates for update.
			if (cId < pId)
			{
				Log.debug("New item found. key: " + cId);
				newItemsList.add(Long.toString(cId));
				cId = smsCur.moveToNext() ? smsCur.getLong(cIdColumn) : Long.MAX_VALUE;
			}
			else if (cId > pId)
			{
				Log.debug("Deleted item found. key: " + pId);
				delItemsList.add(Long.toString(pId));
				pId = pItems.moveToNext() ? pItems.getLong(pIdColumn) : Long.MAX_VALUE;
			}
			else
			{	
				type = smsCur.getInt(cTypeColumn);
				
				// Only type 3 rows are rehashed; an id of any other type found in both lists is
				// never reported as updated.
				if(type == 3)
				{
					// The cursor passed to Sms is closed by its populate method.
					cHash = (new Sms(context, cResolver.query(smsUri, null, "_id=" + cId, null, null))).getHash();
					pHash = pItems.getLong(1);

					if (cHash != pHash)
					{
						Log.debug("Updated item found. key: " + cId);
						updItemsList.add(Long.toString(cId));
					}
				}
				
				pId = pItems.moveToNext() ? pItems.getLong(pIdColumn) : Long.MAX_VALUE;
				cId = smsCur.moveToNext() ? smsCur.getLong(cIdColumn) : Long.MAX_VALUE;
			}
		}

		smsCur.close();
		pItems.close();
		
		Log.info("Modified items collected");
	}
	

	public byte[] getItemContent(String key)
	{
		byte[] content = null;
		Sms sms;

		// Returns null when no row has this id; otherwise the vMsg text as default-charset bytes.
		sms = new Sms(context, cResolver.query(smsUri, null, "_id=?", new String[] { String.valueOf(key) }, null));

		if (sms.exists())
		{
			content = sms.getContent().getBytes();
		}

		return content;
	}

	public String addSms(Sms item)
	{
		String id = null;
		ContentValues pCV = item.getCV();

		Uri newSmsUri = insertContentValues(pCV, smsUri);

		if (newSmsUri == null)
		{
			id = null;
		}
		else
		{
			id = newSmsUri.getPathSegments().get(0);
			item.setId(newSmsUri.getLastPathSegment());
			// Only a successful insert records a hash; when the provider returns null, null is
			// returned and nothing is stored.
			setItemStatusAdd(Integer.parseInt(id), item.getHash());
		}

		return id;
	}

	public boolean exists(String key)
	{
		boolean ret = false;

		if (key != null)
		{
			String[] cols = new String[] { "_id" };
			Uri uri = Uri.withAppendedPath(smsUri, key);

			Cursor cur = cResolver.query(uri, cols, null, null, null);
			
			if (cur.moveToFirst())
			{
				ret = true;
			}
			
			cur.close();
		}
		
		return ret;
	}

	public boolean updateSms(String key, Sms item)
	{
		boolean ret = true;

		if (!exists(key))
		{
			Log.info("Tried to update a non existing sms. Creating a new one ");
			
			String id = null;
			ContentValues pCV = item.getCV();
			
			if (key != null)
			{
				// The recreated row is requested under the caller's id so that the id stays the
				// same on both sides; with no key the id comes from the returned URI.
				pCV.put("_id", key);
				id = key;
			}
			
			Uri newSmsUri = insertContentValues(pCV, smsUri);

			if (key == null)
			{
				id = newSmsUri.getPathSegments().get(0);
			}

			// The missing-row branch always returns true; in the update branch a count of zero
			// returns false and leaves the stored hash unchanged.
			setItemStatus(Integer.parseInt(id), item.getHash());
		}
		else
		{
			if (cResolver.update(Uri.withAppendedPath(smsUri, key), item.getCV(), null, null) > 0)
			{
				setItemStatus(Integer.parseInt(key), item.getHash());
			}
			else
			{
				ret = false;
			}
		}

		return ret;
	}

	public boolean deleteSms(String key)
	{
		boolean ret = false;

		Uri.Builder builder = smsUri.buildUpon();

		builder.appendEncodedPath(key);

		// Any count of zero or more counts as success, so the delete is recorded even when no row
		// matched; a non-numeric key makes Integer.valueOf throw.
		if (cResolver.delete(builder.build(), "", null) >= 0)
		{
			setItemStatusDelete(Integer.valueOf(key));
			ret = true;
		}

		return ret;
	}

	private Uri insertContentValues(ContentValues cv, Uri uri)
	{
		Uri ret = null;

		if (cv != null)
		{
			ret = cResolver.insert(uri, cv);
		}

		return ret;
	}

	public void setItemStatus(int id, long hash)
	{
		hashManager.update(id, hash);
	}

	public void setItemStatusAdd(int id, long hash)
	{
		hashManager.insert(id, hash);
	}

	public void setItemStatusDelete(int id)
	{
		hashManager.delete(id);
	}

	public long getHash(String key)
	{
		long hash = 0;
		
		Cursor c = cResolver.query(smsUri, null, " _id = ?", new String[] { String.valueOf(key) }, null);

		if (c != null)
		{
			if (c.moveToFirst())
			{
				// Only type 3 rows get a real hash, which matches the rows that
				// fillModifiedItemsLists compares; a missing row or a row of another type returns
				// 0.
				if(c.getInt(c.getColumnIndex("type")) == 3)
				{
					Sms s = new Sms(context, c);
					hash = s.getHash();
				}
				else
				{
					c.close();
				}
			}
			else
			{
				Log.debug("Insert : can not mov to first");
			}
		}
		else
		{
			Log.debug("Insert : cursor c is  null ! \n");
		}

		return hash;
	}

}
