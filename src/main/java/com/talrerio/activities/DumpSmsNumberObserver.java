/*
 * Keeps the local "contact" table's SMS-only entries in step with the system's SMS/MMS address
 * list whenever that list changes. Each change broadcasts a widget refresh and then either starts
 * a low-priority DumpThread or, if one is still running, marks it dirty so it repeats its pass.
 * The thread merges the address rows with the stored rows whose version is -1 and broadcasts a
 * contact refresh when done. Stored ids are the address _id plus the same offset used for SMS-only
 * numbers in DumpContacts.
 */
package com.talrerio.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.telvatix.util.FezoDbHelper;

public class DumpSmsNumberObserver extends ContentObserver
{
  public Context context;
  public DumpThread dumpthread = null;
  public  DumpSmsNumberObserver(Context c, Handler handler)
  {
	super(handler);
	context =c;
  }
  
  
	public void onChange(boolean bSelfChange)
	{
		super.onChange(bSelfChange);
		Intent intent = new Intent(BriefWidget.ACTION_WIDGET_CHANGE);
		context.sendBroadcast(intent);
		// At most one worker runs at a time; a change that arrives mid-pass is not lost, because
		// the dirty flag makes the running thread do one more pass.
		if (dumpthread == null||!dumpthread.isAlive())
		{
			dumpthread = new DumpThread();
			dumpthread.setPriority(Thread.MIN_PRIORITY);
			dumpthread.start();
		} else
		{
			if (dumpthread.isAlive())
			{
				dumpthread.setDirty();
			}
		}
	}
	
	public class DumpThread extends Thread
	{
		private boolean bDirty = false;

		public void setDirty()
		{
			bDirty = true;
		}

		public void run()
		{
			SQLiteDatabase db = FezoDbHelper.getInst(context);
			try
			{

				ContentResolver cr = context.getContentResolver();
				Cursor smsCur = cr.query(Uri.parse("content://mms-sms/canonical-addresses"), null, null, null, "_id");
				String[] selColum =
				{ "_id" };
				// Long.MAX_VALUE marks an exhausted cursor, so the merge loop ends only when both
				// sides hit it.
				long pId = Long.MAX_VALUE;
				long cId = Long.MAX_VALUE;
				// Both cursors are ordered by _id ascending, which the merge below needs in order
				// to compare them step by step like two sorted lists.
				Cursor pItems = db.query("contact", selColum, "version=-1", null, null, null, "_id");
				if (pItems.moveToFirst())
				{
					pId = pItems.getLong(0);
				}
				if (smsCur.moveToFirst())
				{
					cId = 0x2aaaaaaaaaaaaaaaL + smsCur.getLong(0);
				}
				// Merge the SMS addresses with the stored SMS-only entries: add new ones, drop stale ones
				while (cId != Long.MAX_VALUE || pId != Long.MAX_VALUE)
				{
					// An address id lower than the next stored id has no stored row yet, so it is
					// added unless its number already exists in the table.
					if (cId < pId)
					{
						String formatNum = PhoneNumberUtils.stripSeparators(smsCur.getString(1));
						if (!TextUtils.isEmpty(formatNum))
						{
							if (formatNum != null && formatNum.startsWith("+86"))
							{
								formatNum = formatNum.substring(3);
							} else if (formatNum != null && formatNum.startsWith("+"))
							{
								formatNum = formatNum.substring(1);
							}
							Cursor c = db.query("contact", selColum, "phonenumber = ?", new String[]
							{ formatNum }, null, null, null);
							if (c.getCount() == 0)
							{
								ContentValues newContact = new ContentValues();
								newContact.put(ContactsContract.RawContactsEntity._ID, cId);
								newContact.put("phonenumber", formatNum);
								newContact.put("namepy", "常");
								newContact.put("version", -1);
								db.insert("contact", null, newContact);
							}
							c.close();
						}
						if (smsCur.moveToNext())
						{
							cId = 0x2aaaaaaaaaaaaaaaL + smsCur.getLong(0);
						} else
						{
							cId = Long.MAX_VALUE;
						}
					} else if (cId > pId)
					{
						// A stored id lower than the next address id means that address is gone.
						// For example, stored offset+3 with addresses offset+2 and offset+5
						// deletes the offset+3 row.
						db.delete("contact", BaseColumns._ID + "=" + pId, null);
						if (pItems.moveToNext())
						{
							pId = pItems.getLong(0);
						} else
						{
							pId = Long.MAX_VALUE;
						}
					} else if (cId == pId)
					{
						// Equal ids are already in step, so both sides just advance.
						if (pItems.moveToNext())
						{
							pId = pItems.getLong(0);
						}
						else
						{
							pId = Long.MAX_VALUE;
						}
						if (smsCur.moveToNext())
						{
							cId = 0x2aaaaaaaaaaaaaaaL + smsCur.getLong(0);
						} else
						{
							cId = Long.MAX_VALUE;
						}
					}
				} // while
				smsCur.close();
				pItems.close();
				Intent intent = new Intent(TabpageContact.ACTION_CONTACT_REFRESH);
				context.sendBroadcast(intent);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// A pass that was asked for during this run starts again here, after the flag is
			// cleared, so a change made in the meantime is picked up.
			if (bDirty)
			{
				bDirty = false;
				run();
			}
		}
	}
}
