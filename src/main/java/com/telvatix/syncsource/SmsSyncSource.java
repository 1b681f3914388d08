/*
 * Adapts the local SMS store, through SmsManager, to the sync engine's source interface.
 * getSyncItems reports all or changed message keys, and getItemContent supplies their bytes.
 * processSyncItem applies incoming add, update and delete items. processSyncState records server
 * results as per-item status on a background thread inside one database transaction. The stop flag
 * set by setStopSync is read back through isStopSync.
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

import com.telvatix.sms.Sms;
import com.telvatix.sms.SmsManager;
import com.telvatix.util.DbHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SmsSyncSource extends SyncSourceCommon {
	/**
	 * Set only through setStopSync; read back through isStopSync.
	 */
	private boolean bstopSync;
	private SmsManager sm;
	private Context context;
	

	public SmsSyncSource(Context c,SourceConfig sourceConfig, SyncListener syncListener) {
		super(sourceConfig,syncListener);
		bstopSync=false;
		sm=new SmsManager(c);
		context=c;
	}
	
	@Override
	public boolean processSyncItem(SyncItem syncItem) {
		
		boolean ret=false;
		// Operation type 2 deletes, 1 adds, and 0 and 3 both update by local key; any other type
		// returns false.
		switch(syncItem.getOperType()) {
		case 2:
			try {
				// A NumberFormatException here is printed and the item reports false.
				ret=sm.deleteSms(syncItem.getLocalKey());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			Sms newsms = new Sms();
			ByteArrayPointer bapadd = syncItem.getContent();
			// The vMsg text is decoded from the pointer's offset and length with the platform
			// default charset.
			newsms.parsevMsg( new String( bapadd.getpPointer(), bapadd.getDataOff(), bapadd.getDataLen()));
			// A null key means the add failed; otherwise the new key is stored on the item so
			// later operations can address it.
			String key=sm.addSms(newsms);
			if(key!=null)
			{
				ret=true;
				syncItem.setLocalKey(key);
			}
			break;
		case 0:
			Sms sms = new Sms();
			ByteArrayPointer bap = syncItem.getContent();
			sms.parsevMsg( new String( bap.getpPointer(), bap.getDataOff(), bap.getDataLen()));
			ret = sm.updateSms(syncItem.getLocalKey(), sms);	
			break;
		case 3:
			Sms updsms = new Sms();
			ByteArrayPointer updbap = syncItem.getContent();
			updsms.parsevMsg( new String( updbap.getpPointer(), updbap.getDataOff(), updbap.getDataLen()));
			ret = sm.updateSms(syncItem.getLocalKey(), updsms);
			break;
		}
		
		return ret;
	}
	@Override
	public int processSyncState(final List<SyncResState> statelist)throws TalreRioException {
		// Runs on its own thread, so the method returns 0 before any status is written;
		// SmsSyncListener.endSession waits on the same database's transaction before restarting.
		new Thread() {
			public void run() {
		
				Iterator<SyncResState> iterator = statelist.iterator(); 
				SQLiteDatabase db=DbHelper.getInst(context);
				// All status updates in the list commit together in one transaction; DbHelper stays
				// open for the next source.
				db.beginTransaction();
				try {
				while(iterator.hasNext())
				{
					SyncResState state=iterator.next();
					
					switch(state.getCmdType()) 
					{
					// Command types 0 and 1 both mark the item added with its current hash, 3
					// records status with the hash, and 2 marks it deleted; unknown types are only
					// logged.
					case 0:
					{
						String sourceref = state.getSourceRef();
						
						// Integer.parseInt throws on a non-numeric ref, stopping the loop before
						// setTransactionSuccessful is reached.
						sm.setItemStatusAdd(Integer.parseInt(sourceref), sm.getHash(sourceref));					
						break;
					}
					case 1:
					{
						String key = state.getSourceRef();
						sm.setItemStatusAdd(Integer.parseInt(key), sm.getHash(key));
						break;
					}
					case 2:
					{
						sm.setItemStatusDelete(Integer.parseInt(state.getSourceRef()));
						break;
					}
					case 3:
					{
						String key = state.getSourceRef();
						sm.setItemStatus(Integer.parseInt(key), sm.getHash(key) );
						break;
					}
					default:
						Log.error("processSyncState: error cmdtype") ;
					}
				}//while
				
				db.setTransactionSuccessful();
				} finally {
					// a failed update rolls the batch back, and the database is free again
					db.endTransaction();
				}
				
			}
		}.start();
		return 0;
	}
	
	@Override
	public byte[] getItemContent(String sourceRef ) {
		return sm.getItemContent(sourceRef);
	}

	@Override
	public int getSyncItems(boolean getall,
			ArrayList<String> itemlist,
			ArrayList<String> newlist, 
			ArrayList<String> updatelist,
			ArrayList<String> dellist) {
		if ( getall ){
			itemlist.addAll( sm.getAllSmsList() );
		} else{
			// Called before the three lists are read so they are filled for this request.
			sm.fillModifiedItemsLists();
			newlist.addAll( sm.getNewSmsList() );
			updatelist.addAll( sm.getUpdSmsList() );
			dellist.addAll( sm.getDelSmsList() );
		}
		// Returns 0 in both branches.
		return 0;
	}

	@Override
	public boolean isStopSync() {
		return bstopSync;
		
	}

	public void setStopSync(boolean stopsync) {
		this.bstopSync = stopsync;
	}

}
