/*
 * Tracks one call-log sync session through the sync engine's listener callbacks. startSession sets
 * isSyncing, and endSession broadcasts a refresh for "callLog" and clears the flag. If syncAgain
 * was requested during the session, endSession also restarts the call-log sync through SyncService
 * on a background thread. Most other callbacks are empty, and endSyncing resets a shared retry
 * counter.
 */
package com.telvatix.syncsource;

import TalreRio.SyncCore.SyncManager.SyncListener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvatix.util.DbHelper;
import com.talrerio.activities.SyncSelectActivity;
import com.talrerio.activities.SyncService;

import java.util.ArrayList;
import java.util.List;

public class CallLogSyncListener  implements SyncListener{
	/**
	 * Shared instance created on the first getInst call. The Context given on that first call is
	 * kept for every later broadcast and service start.
	 */
	private static SyncListener callLogListener=null;
	private Context context;
	public boolean  isSyncing=false;
	public boolean syncAgain=false;

	public CallLogSyncListener(Context c){
		this.context=c;
	}
	public static SyncListener getInst(Context c){
		if(callLogListener==null){
			callLogListener=new CallLogSyncListener(c);
		}
		return callLogListener;
	}	
	@Override
	public void startSession() {
		this.isSyncing=true;
	}

	@Override
	public void endSession(int state) {
		Intent i=new Intent(SyncSelectActivity.ACTION_SYNC_REFRESH);
		i.putExtra("name", "callLog");
		context.sendBroadcast(i);
		this.isSyncing=false;
		// The flag is cleared before the thread starts, so one request made during the session
		// leads to one restart.
		if(this.syncAgain){
			this.syncAgain=false;
			new Thread(){
				@Override
				public void run() {
					// wait until no database transaction is running, then restart the sync
					try {
						// Example timing: if inTransaction reports true on two checks, the service
						// starts about 3 + 10 + 10 = 23 seconds after endSession. An interruption
						// ends the wait early, but the restart still goes ahead.
						Thread.sleep(3000);
						while(DbHelper.getInst(context).inTransaction()){
							Thread.sleep(10000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Intent i=new Intent(context, SyncService.class);
					Bundle b=new Bundle();
					ArrayList<String> list=new ArrayList<String>();
					list.add("callLog");
					// The restart request carries the source names as a string list under "name",
					// whereas the refresh broadcast above puts a single string under the same key.
					b.putStringArrayList("name", list);
					i.putExtras(b);
					context.startService(i);
				}
			}.start();
		}
	}

	@Override
	public void startConnecting() {
	}

	@Override
	public void endConnecting(int state) {
	}

	@Override
	public void syncStarted(int alertCode) {
	}

	@Override
	public void endSyncing(int state) {
		// Sets the static retry counter on SysListener back to zero whenever a sync finishes.
		SysListener.retrycount=0;
	}

	@Override
	public void startReceiving(int numItems) {
		
	}

	@Override
	public void endReceiving() {
	}

	@Override
	public void itemReceived(Object o) {
		
	}

	@Override
	public void itemDeleted(Object o) {
	}

	@Override
	public void itemUpdated(Object oldItem, Object newItem) {
	}

	@Override
	public void itemUpdated(Object oldItem) {
	}

	@Override
	public void startSending(int newItemsNumber, int updItemsNumber,
			int delItemsNumber) {
	}

	@Override
	public void itemAddSent(Object o) {
	}

	@Override
	public void itemReplaceSent(Object o) {
	}

	@Override
	public void itemDeleteSent(Object o) {
	}

	@Override
	public void endSending() {
	}

	@Override
	public void startMapping() {
	}

	public void endMapping() {
	}

	@Override
	public void dataReceived(String Data, int iLen) {
	}

	@Override
	public boolean startSyncing(int numSources) {
		return true;
	}
	/**
	 * this callback method will be called when there is an error 
	 * occurred when processing SyncML messages
	 */
	public void processError(){
		
	}
	/**
	 * check the sync status
	 */
	public boolean isSyncing() {
		// Returns the flag that startSession sets and endSession clears.
		return this.isSyncing;
	}
	public void syncAgain() {
		// Only records the request; endSession performs the restart.
		this.syncAgain=true;
	}
	public void processOutSizeFile(List<String> al) {
		
	}
	@Override
	public void endDown() {
	}
	@Override
	public void startDown() {
	}
}
