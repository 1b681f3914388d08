/*
 * Follows a contact sync session through the sync engine's listener callbacks. startSession sets
 * isSyncing, and endSession broadcasts a refresh for "contact" and clears the flag. If syncAgain
 * was asked for in the meantime, endSession restarts the contact sync through SyncService on a
 * background thread after the database check. startDown and endDown broadcast ACTION_COMMAND_DUMP
 * with commands 1 and 2, and processError sends the same command as endDown.
 */
package com.telvatix.syncsource;

import TalreRio.SyncCore.SyncManager.SyncListener;
import TalreRio.Util.Log;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvatix.util.DbHelper;
import com.talrerio.activities.AutoSyncService;
import com.talrerio.activities.SyncSelectActivity;
import com.talrerio.activities.SyncService;

import java.util.ArrayList;
import java.util.List;

public class ContactSyncListener  implements SyncListener{
	/**
	 * Single shared instance created on the first getInst call, keeping the Context it was given
	 * then.
	 */
	private static SyncListener contactlistener=null;
	private Context context;
	public boolean  isSyncing=false;
	public boolean syncAgain=false;

	public ContactSyncListener(Context c){
		this.context=c;
	}
	public static SyncListener getInst(Context c){
		if(contactlistener==null){
			contactlistener=new ContactSyncListener(c);
		}
		return contactlistener;
	}	
	@Override
	public void startSession() {
		this.isSyncing=true;
	}

	@Override
	public void endSession(int state) {
		// Sent at the end of every session, whatever the state value.
		Intent i=new Intent(SyncSelectActivity.ACTION_SYNC_REFRESH);
		i.putExtra("name", "contact");
		context.sendBroadcast(i);
		this.isSyncing=false;
		if(this.syncAgain){
			// Cleared first, so one request made during the session yields one restart.
			this.syncAgain=false;
			new Thread(){
				@Override
				public void run() {
					// wait until no database transaction is running, then restart the sync
					try {
						// The first check comes after 3 seconds and later checks come every 10
						// seconds. For example, three true readings delay the restart by about 33
						// seconds. If the thread is interrupted, the wait ends early and the
						// service is still started.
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
					list.add("contact");
					// The restart passes the source name as a one-element string list under
					// "name", the same key the refresh broadcast uses for a plain string.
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
	public void processError() {
		// An error produces the same command 2 broadcast that a normal endDown sends.
		endDown();
	}
	/**
	 * check the sync status
	 */
	public boolean isSyncing() {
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
		Log.debug(this, "start dump conacts observer");
		Intent myIntent = new Intent();
		myIntent.setAction(AutoSyncService.ACTION_COMMAND_DUMP);
		// Command 2 here and command 1 in startDown are the only values this class sends under
		// "cmd".
		myIntent.putExtra("cmd", 2);
		context.sendBroadcast(myIntent);
	}
	@Override
	public void startDown() {
		Log.debug(this, "close dump conacts observer");
		Intent myIntent = new Intent();
		myIntent.setAction(AutoSyncService.ACTION_COMMAND_DUMP);
		myIntent.putExtra("cmd", 1);
		context.sendBroadcast(myIntent);
	}
}
