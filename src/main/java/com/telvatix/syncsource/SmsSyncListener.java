/*
 * Receives sync-engine callbacks for the SMS source and turns a few of them into app broadcasts
 * and restarts, leaving the rest empty. startSession and endSession bracket a run through the
 * isSyncing flag. A syncAgain request made meanwhile makes endSession restart SyncService for
 * "sms" once the shared database leaves any open transaction. endSyncing resets the retry counter
 * kept in SysListener, and processError and startDown send command broadcasts to the messages tab.
 */
package com.telvatix.syncsource;

import TalreRio.SyncCore.SyncManager.SyncListener;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvatix.util.DbHelper;
import com.talrerio.activities.SyncSelectActivity;
import com.talrerio.activities.SyncService;
import com.talrerio.activities.TabpageMessages;
import android.provider.Telephony;

import java.util.ArrayList;
import java.util.List;

public class SmsSyncListener implements SyncListener {

	private Context context;
	/**
	 * Lazily created shared instance; the Context passed on the first getInst call is the one
	 * kept.
	 */
	private static SyncListener smslistener=null;
	public boolean isSyncing=false;
	public boolean syncAgain=false;
	
	public SmsSyncListener(Context c)
	{
		context=c;
	}
	public static SyncListener getInst(Context c)
	{
		if(smslistener==null)
			smslistener=new SmsSyncListener(c);
			
		return smslistener;
	}
	@Override
	public boolean startSyncing(int syncType) {
		return true;
	}

	@Override
	public void endSyncing(int ret) {
		// Clears the counter that SysListener's read and write error handlers use to limit
		// automatic restarts.
		SysListener.retrycount=0;
	}


	@Override
	public void startConnecting() {
	
		
	}

	@Override
	public void endConnecting(int ret) {
		
		
	}

	@Override
	public void dataReceived(String serverId, int commandType) {
		
		
	}

	@Override
	public void itemReceived(Object item) {
		
		
	}


	@Override
	public void startReceiving(int received) {
		
		
	}

	@Override
	public void endReceiving() {
		
		
	}
	public void startSending(int create, int replace, int remove)
	{
		
	}
	
	public void syncStarted(int itemCount)
	{
		
	}
	public void itemAddSent(Object item)
	{
		
	}
	public void itemReplaceSent(Object item)
	{
		
	}
	public void itemUpdated(Object item,Object oldItem)
	{
	
	}
	public void itemUpdated(Object item)
	{
		
	}
	
	public void itemDeleted(Object item)
	{
	}

	public void itemDeleteSent(Object item)
	{
	}
	
	public void startMapping()
	{
	
	}
	public void endMapping()
	{
	
	}
	
	public void endSending()
	{
	}

	@Override
	public void startSession() {
		// Cleared again in endSession; a syncAgain request is acted on only at the next
		// endSession.
		isSyncing=true;
		
	}
	
	@Override
	public void processError()
	{
		this.endDown();
	}

	@Override
	public void endSession(int ret) {
		Intent intent = new Intent(SyncSelectActivity.ACTION_SYNC_REFRESH);
		intent.putExtra("name", "sms");
		context.sendBroadcast(intent);
		isSyncing=false;
		// The flag is cleared before the thread starts, so one request gives one restart.
		if(syncAgain)
		{
			syncAgain=false;
			new Thread() {
		        public void run() 
		        {
		        	try {
						// Waits 3 s, then rechecks every 10 s while the database is in a
						// transaction, such as the status batch SmsSyncSource.processSyncState
						// runs on its own thread; an interrupt is printed and the restart still
						// goes ahead.
						Thread.sleep(3000);
						while(DbHelper.getInst(context).inTransaction())
							Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		        	Intent i=new Intent(context,SyncService.class);
					
					Bundle b=new Bundle();
					ArrayList<String> list=new ArrayList<String>();
					list.add("sms");
					b.putStringArrayList("name",list);
					i.putExtras(b);

					context.startService(i);
		        }
			}.start();
		}
	}
	@Override
	public boolean isSyncing() {
		return isSyncing;
	}
	@Override
	public void syncAgain() {
		syncAgain=true;
		
	}
	
	public void endDown()
	{
		ContentResolver resolver = context.getContentResolver();
		// Deletes conversation threads whose read column is 100, then broadcasts cmd 2 to the
		// messages tab.
		resolver.delete(Telephony.Threads.CONTENT_URI, "read=100", null);
		Intent myIntent =new Intent();
		myIntent.setAction(TabpageMessages.ACTION_COMMAND_MSG);
		myIntent.putExtra("cmd", 2);
		context.sendBroadcast(myIntent);
	}

	@Override
	public void startDown() {
		// Broadcasts cmd 1 to the messages tab; endDown sends cmd 2.
		Intent myIntent =new Intent();
		myIntent.setAction(TabpageMessages.ACTION_COMMAND_MSG);
		myIntent.putExtra("cmd", 1);
		context.sendBroadcast(myIntent);
		
	}

	@Override
	public void processOutSizeFile(List<String> fileName) {
	
	}

}
