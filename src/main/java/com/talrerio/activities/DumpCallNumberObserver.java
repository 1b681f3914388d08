/*
 * Mirrors the call log into the app's contact table as rows with version -2. onChange saves the
 * change time, broadcasts a widget update, and either starts a low-priority DumpThread or marks
 * the running one dirty so it repeats after it finishes. DumpThread walks call log ids and version
 * -2 contact ids in ascending order side by side, inserting rows only the call log has and
 * deleting rows only the table has. It then broadcasts a contact refresh.
 */
package com.talrerio.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.telvatix.preferences.AutoSyncPreferences;
import com.telvatix.util.FezoDbHelper;

public class DumpCallNumberObserver extends ContentObserver {
	public Context context;
	public DumpThread dumpthread = null;

	public DumpCallNumberObserver(Context c, Handler handler) {
		super(handler);
		context = c;
	}

	public class DumpThread extends Thread {
		@Override
		public void run() {

			final SQLiteDatabase db = FezoDbHelper.getInst(context);
			try {
				final ContentResolver cr = context.getContentResolver();

				final String[] clogCol = new String[] { CallLog.Calls._ID,
						CallLog.Calls.NUMBER };

				// The selection text ends the condition early, then adds grouping by number and
				// ordering by _id, and '--' turns the rest of the SQL into a comment.
				Cursor cl = cr.query(CallLog.Calls.CONTENT_URI, clogCol,
						"name is null) group by number order by _id --", null, null);

				final String[] pCol = new String[] { "_id" };

				Cursor cp = db.query("contact", pCol, "version=-2",
						null, null, null, "_id");

				long clId;
				long pId;

				// Long.MAX_VALUE marks an exhausted side, so the merge keeps going until both
				// cursors run out.
				if (cp.moveToFirst()) {
					pId = cp.getLong(0);
				} else {
					pId = Long.MAX_VALUE;
				}

				// Call log entries are stored under their id shifted by a fixed offset.
				if (cl.moveToFirst()) {
					clId = 0x5555555555555554L + cl.getLong(0);
				} else {
					clId = Long.MAX_VALUE;
				}

				// Both sides ascend by id, so comparing the current ids shows which side holds a
				// row the other lacks.
				while (clId != Long.MAX_VALUE || pId != Long.MAX_VALUE) {

					// A call log entry with no matching row has its number normalised and is
					// added, unless some contact row already has that number.
					if (clId < pId) {
						String pNum = cl.getString(1);
						pNum = PhoneNumberUtils.stripSeparators(pNum);
						if (!TextUtils.isEmpty(pNum)) {
							// Example: "+86123" becomes "123", and "+123" also becomes "123".
							if (pNum != null && pNum.startsWith("+86")) {
								pNum = pNum.substring(3);
							} else if (pNum != null && pNum.startsWith("+")) {
								pNum = pNum.substring(1);
							}
							Cursor c = db.query("contact", pCol,
									"phonenumber = ?", new String[] { pNum }, null,
									null, null);
							if (c.getCount() == 0) {
								ContentValues cv = new ContentValues();
								cv.put("_id", clId);
								cv.put("phonenumber", pNum);
								// This is the same character that ends the adapter's section
								// alphabet.
								cv.put("namepy", "常");
								cv.put("version", -2);
								db.insert("contact", null, cv);
							}
							c.close();
						}
						if (cl.moveToNext()) {
							clId = 0x5555555555555554L + cl.getLong(0);
						} else {
							clId = Long.MAX_VALUE;
						}
					} else if (clId > pId) {
						db.delete("contact", "_id=" + pId, null);
						if (cp.moveToNext()) {
							pId = cp.getLong(0);
						} else {
							pId = Long.MAX_VALUE;
						}
					} else if (clId == pId) {
						if (cp.moveToNext()) {
							pId = cp.getLong(0);
						} else {
							pId = Long.MAX_VALUE;
						}
						if (cl.moveToNext()) {
							clId = 0x5555555555555554L + cl.getLong(0);
						} else {
							clId = Long.MAX_VALUE;
						}
					}

				}
				cl.close();
				cp.close();
				Intent intent = new Intent(TabpageContact.ACTION_CONTACT_REFRESH);
				context.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A change that arrived during the run set bDirty, so the whole sync runs again on
			// this same thread.
			if (bDirty) {
				bDirty = false;
				this.run();
			}
		}

		private boolean bDirty = false;

		public void setDirty() {
			bDirty = true;
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		AutoSyncPreferences.load(context.getApplicationContext());
		AutoSyncPreferences.set_calllog_changetime(System.currentTimeMillis());
		AutoSyncPreferences.save();
		Intent intent = new Intent(BriefWidget.ACTION_WIDGET_CHANGE);
		context.sendBroadcast(intent);
		// 如果前一次刷新表的操作还没有做完，还是dirty状态，则再次标记。完成后会再次调用。
		if (dumpthread == null || !dumpthread.isAlive()) {
			dumpthread = new DumpThread();
			// The sync runs at the lowest thread priority.
			dumpthread.setPriority(Thread.MIN_PRIORITY);
			dumpthread.start();
		} else if (dumpthread.isAlive()) {
			dumpthread.setDirty();
		}
	}
}
