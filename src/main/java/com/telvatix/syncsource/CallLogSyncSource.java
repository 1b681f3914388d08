/*
 * Connects the sync engine to the local call-log store held by a CallLogManager. processSyncItem
 * parses each incoming item's bytes into a CallHistory and then adds, updates or deletes a record.
 * getSyncItems reports which local keys to send, getItemContent supplies their bytes, and
 * processSyncState writes back the server's per-item results. That write-back runs on its own
 * thread inside one database transaction, so the engine gets its return value before the statuses
 * are stored.
 */
package com.telvatix.syncsource;

import TalreRio.Exception.TalreRioException;
import TalreRio.SyncConfig.SourceConfig;
import TalreRio.SyncCore.SyncManager.SyncListener;
import TalreRio.SyncCore.SyncManager.SyncSource.SyncSourceCommon;
import TalreRio.SyncCore.SyncStatusManager.SyncItem;
import TalreRio.SyncCore.SyncStatusManager.SyncResState;
import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.Log;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telvatix.contact.CallHistory;
import com.telvatix.contact.CallLogManager;
import com.telvatix.util.DbHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CallLogSyncSource extends SyncSourceCommon {

	private CallLogManager callLogManager;
	private boolean bstopSync  = false;
	private Context context;
	
	public CallLogSyncSource(Context c,SourceConfig sourceConfig, SyncListener syncListener) {
		super(sourceConfig, syncListener);	
		callLogManager = new CallLogManager(c);
		this.context=c;
	}

	public boolean processSyncItem(SyncItem syncItem) {
		boolean ret = false;
		ByteArrayPointer bap;
		// Operation types 0 and 3 both update the record at the item's local key, 1 adds a new
		// record and 2 deletes one. Any other value leaves ret false.
		switch (syncItem.getOperType()) {

		case 0:
			CallHistory callLogUpd=new CallHistory();
			bap=syncItem.getContent();
			// The content is a slice of a byte buffer, so only getDataLen bytes starting at
			// getDataOff are decoded, using the platform default charset.
			callLogUpd.parserVOneCallLog(new String(bap.getpPointer(),bap.getDataOff(),bap.getDataLen()));
			ret = callLogManager.updateCallLog(syncItem.getLocalKey(), callLogUpd);
			break;
		case 1:
			CallHistory callLogAdd=new CallHistory();
			bap=syncItem.getContent();
			callLogAdd.parserVOneCallLog(new String(bap.getpPointer(),bap.getDataOff(),bap.getDataLen()));
			String id = callLogManager.addCallLog(callLogAdd);
			// A null id means the add failed, so ret stays false and the local key is left
			// unchanged. Otherwise the new id becomes the item's local key.
			if (id != null) {
				ret = true;
				syncItem.setLocalKey((id));
			}
			break;
		case 2:
			try {
				ret = callLogManager.deleteCallLog((syncItem.getLocalKey()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
		case 3:
			CallHistory callLogCpy=new CallHistory();
			bap=syncItem.getContent();
			callLogCpy.parserVOneCallLog(new String(bap.getpPointer(),bap.getDataOff(),bap.getDataLen()));
			ret = callLogManager.updateCallLog(syncItem.getLocalKey(), callLogCpy);
			break;
		default:
			break;
		}
		return ret;
	}

	public int processSyncState(final List<SyncResState> statelist) throws TalreRioException {
        new Thread(){
            public void run(){
				Iterator<SyncResState> iterator = statelist.iterator();
				String key;
                        
				// The batch runs on the shared DbHelper database, the same one CallLogSyncListener
				// polls before restarting a sync.
				SQLiteDatabase db=DbHelper.getInst(context);
                db.beginTransaction();
                try {
				while (iterator.hasNext()) {
					SyncResState state = iterator.next();
					switch (state.getCmdType()) {
					case 0:
					case 1:
						key = state.getSourceRef();
						// Each source ref must be a decimal integer for parseInt, while getHash is
						// given the same key as a string.
						callLogManager.setItemStatusAdd(Integer.parseInt(key),callLogManager.getHash(key));
					    break;
					case 2:
						callLogManager.setItemStatusDelete(Integer.parseInt(state.getSourceRef()));
						break;
					case 3:
						key = state.getSourceRef();
						callLogManager.setItemStatus(Integer.parseInt(key),callLogManager.getHash(key));
						break;
					default:
						Log.error("processSyncState: error cmdtype");
						break;
					}
				}
                db.setTransactionSuccessful();
                } finally {
                    // a failed update rolls the batch back, and the database is free again
                    db.endTransaction();
                }
            }
        }.start();
		// Always 0, and returned before the thread has written any status.
		return 0;
	}

	public byte[] getItemContent(final String sLocalKey) {
		return callLogManager.getItemContent(sLocalKey);
	}
	
	public int getSyncItems(boolean firstSync, ArrayList<String> allCallLogList, ArrayList<String> newCallLogList, ArrayList<String> updCallLogList,
			ArrayList<String> delCallLogList) {
		// A first sync fills only the full list. Otherwise fillModifiedItemsLists must run before
		// the three getters read the new, updated and deleted keys. The caller's lists are
		// appended to, not cleared.
		if(firstSync)
		{
			allCallLogList.addAll(callLogManager.getAllCallLogList());
		}
		else
		{
			callLogManager.fillModifiedItemsLists();
			newCallLogList.addAll(callLogManager.getNewCallLogList());
			updCallLogList.addAll(callLogManager.getUpdCallLogList());
			delCallLogList.addAll(callLogManager.getDelCallLogList());
		}
		return 0;
	}

	public boolean isStopSync() {
		// The flag is only stored and returned; nothing in this class reads it.
		return bstopSync;
	}

	public void setStopSync(boolean stopsync) {
		bstopSync = stopsync;
	}
}
