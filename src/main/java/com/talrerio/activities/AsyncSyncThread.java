/*
 * Collects sync source names ("contact", "callLog", "sms") in a queue and runs them on a
 * background thread. addSource enqueues a name once, and asyncCheckSource starts a thread that
 * drains the queue. For each name it builds the matching sync source with its config and listener,
 * then passes it to the common manager's startSyncThread. Queued names stay until asyncCheckSource
 * is next called. If SystemConfig gives null, nothing is taken from the queue.
 */
package com.talrerio.activities;

import TalreRio.SyncConfig.SourceConfig;
import TalreRio.SyncConfig.SysConfig;
import TalreRio.SyncCore.SyncManager.SyncSource.SyncSource;
import TalreRio.SyncCore.SyncManager.SyncSourceManagerFactory;

import android.content.Context;

import com.telvatix.config.CallLogSourceConfig;
import com.telvatix.config.ContactSourceConfig;
import com.telvatix.config.SmsSourceConfig;
import com.telvatix.config.SystemConfig;
import com.telvatix.syncsource.CallLogSyncListener;
import com.telvatix.syncsource.CallLogSyncSource;
import com.telvatix.syncsource.ContactSyncListener;
import com.telvatix.syncsource.ContactSyncSource;
import com.telvatix.syncsource.SmsSyncListener;
import com.telvatix.syncsource.SmsSyncSource;
import com.telvatix.syncsource.SysListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AsyncSyncThread {
	/**
	 * A single instance is created lazily by getInst. It keeps the first Context it receives and
	 * ignores the contexts from later calls.
	 */
	private static AsyncSyncThread instance = null;
	private Context context;
	private BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
	
	public static AsyncSyncThread getInst(Context c) {
		if (instance == null) {
			instance = new AsyncSyncThread(c);
		}
		return instance;
	}

	public AsyncSyncThread(Context c) {
		this.context = c;
	}

	public void asyncCheckSource() {
		final SysListener sysListener = SysListener.getInst(context);
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					SysConfig sysconfig = SystemConfig.getInst(context);
					if (sysconfig != null) {
						// The loop runs until the queue is empty, so names added while it runs are
						// handled in the same pass.
						while (!queue.isEmpty()) {
							// Names other than the three recognised ones are removed and skipped.
							String syncsource = queue.take();
							if(syncsource.equals("contact")){
								SourceConfig sc = ContactSourceConfig.getInst(context);
								SyncSource syncSource = new ContactSyncSource(context, sc,
										ContactSyncListener.getInst(context));
								// The system listener is set again before each start, so every
								// source started here reports to the same SysListener.
								SyncSourceManagerFactory.getSyncSourceCommonManager().setSysListener(sysListener);
								SyncSourceManagerFactory.getSyncSourceCommonManager()
										.startSyncThread(syncSource, sysconfig);
							}else if(syncsource.equals("callLog")){
								SourceConfig sc = CallLogSourceConfig.getInst(context);
								SyncSource syncSource = new CallLogSyncSource(context, sc,
										CallLogSyncListener.getInst(context));
								SyncSourceManagerFactory.getSyncSourceCommonManager().setSysListener(sysListener);
								SyncSourceManagerFactory.getSyncSourceCommonManager()
										.startSyncThread(syncSource, sysconfig);
							}else if(syncsource.equals("sms")){
								SourceConfig sc = SmsSourceConfig.getInst(context);
								SyncSource syncSource = new SmsSyncSource(context, sc,
										SmsSyncListener.getInst(context));
								SyncSourceManagerFactory.getSyncSourceCommonManager().setSysListener(sysListener);
								SyncSourceManagerFactory.getSyncSourceCommonManager()
										.startSyncThread(syncSource, sysconfig);
							}
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}
	
	public void addSource(String syncSource){
		// Duplicates collapse while a name waits, so adding "sms" twice before a drain gives one
		// sms sync. After the name is taken it can be queued again.
		if(!queue.contains(syncSource)){
			queue.add(syncSource);
		}		
	}
}
