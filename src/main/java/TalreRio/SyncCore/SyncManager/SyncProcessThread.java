/*
 * Runs queued sync source handlers one at a time, in the order they were added, on a single
 * low-priority thread. Handlers join a shared vector through addSyncSourceHander under the class
 * lock; run takes the first one, calls its startSyncProcess with the current system listener, and
 * then removes it. While the queue is empty it calls the listener's syncAllOver and sleeps 10 ms.
 * getInst creates the thread once but never starts it, and replaces the static listener on each
 * call; when the loop ends, the static instance is cleared so the next getInst builds a new
 * thread.
 */
package TalreRio.SyncCore.SyncManager;

import TalreRio.SyncCore.SyncManager.SyncSource.SyncSourceHandler;
import TalreRio.Util.Log;

import java.util.Vector;

public class SyncProcessThread extends Thread {
	private static SyncProcessThread syncProcessThread = null;
	
	private static Object classLock = SyncProcessThread.class;
	/**
	 * Static and replaced by every getInst call, so a running thread uses whichever listener was
	 * passed most recently.
	 */
	private static SystemListener g_sysListener = null;
	private Vector<SyncSourceHandler> syncSourceHandles = new Vector<SyncSourceHandler>();
	private boolean bStopSyncSvr; // 停止同步服务标识
	/**
	 * Set inside the loop and cleared after it, so run does nothing while a run on this instance
	 * is still looping.
	 */
	private boolean isRun = false ;
	
	private SyncProcessThread(String name) {
		super.setName(name);
		super.setPriority(Thread.MIN_PRIORITY);
	}

	public static SyncProcessThread getInst(SystemListener sysListener) {
		synchronized(classLock){
			if (syncProcessThread == null){
				syncProcessThread = new SyncProcessThread("fzsyncsdkthread");
			}
			
			// A null listener falls back to BasicSysListener, so run never calls through a null
			// listener.
			g_sysListener = sysListener;
			
			if (g_sysListener == null) {
				g_sysListener = new BasicSysListener();
			}
			
			return syncProcessThread;
		}
		
	}

	public void run() {
		Log.debug("Start Sync Process Thread ....");

		if (!isRun()) {
			// Clears any stop request made before the loop starts.
			bStopSyncSvr = false;
			while (!stopping()) {
				isRun = true;
				int size = 0;
				
				synchronized(classLock){
					size = syncSourceHandles.size();
				}
				
				if (size == 0) {
					try {
						g_sysListener.syncAllOver();

						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					SyncSourceHandler hd;
					synchronized(classLock){
						// The handler stays in the vector while it runs, so addSyncSourceHander
						// rejects a duplicate of it and findSyncSource can still find it.
						hd = syncSourceHandles.elementAt(0);
					}
					
					Log.debug("syncSourceHandles statrt "
							+ hd.getClass().getName());
					try {
						hd.startSyncProcess(g_sysListener);
					} catch (RuntimeException e) {
						// A handler that throws is dropped like a finished one, so the thread lives on
						// for the next.
						e.printStackTrace();
					}
					
					synchronized(classLock){
						// Removes by object, not by index, so it removes the handler that just
						// ran.
						syncSourceHandles.remove(hd);
					}					
					Log.debug("syncSourceHandles remove "
							+ hd.getClass().getName());
				}
			}

			isRun = false;
			Log.debug("End Sync Process Thread ....");
		}
	}

	/**
	 * The thread ends once it is told to stop and nothing is queued, deciding both under the lock
	 * that adds take, so a handler added meanwhile is run rather than left on a dying thread.
	 */
	private boolean stopping() {
		synchronized(classLock){
			if (!bStopSyncSvr || !syncSourceHandles.isEmpty()) {
				// A stop request that arrives while handlers are still queued is cleared here, so
				// stopping after they finish needs a new request.
				bStopSyncSvr = false;
				return false;
			}
			// Cleared under the same lock as the empty check, so a getInst after this builds a
			// fresh thread instead of returning this finished one.
			syncProcessThread = null;
			return true;
		}
	}

	public void addSyncSourceHander(SyncSourceHandler syncSourceHandle) {
		synchronized(classLock){
			// A handler already queued, judged by equals, is not added again.
			if (!syncSourceHandles.contains(syncSourceHandle)){
				Log.info(syncSourceHandle,
						"addSyncSourceHander(SyncSourceHandler syncSourceHandle)....");
				syncSourceHandles.add(syncSourceHandle);
			}
		}
	}

	public void setStopSyncSvrFlag(boolean stop) {
		// Written without the lock; stopping reads it under the lock on the next loop pass.
		bStopSyncSvr = stop;
	}

	public boolean isRun() {
		return isRun;
	}

	/**
	 * Returns the first queued handler, including the one running, whose isSyncSource matches the
	 * name, or null if none does.
	 */
	public SyncSourceHandler findSyncSource(String syncSourceName){
		SyncSourceHandler handler = null ;
		synchronized(classLock){
			int size = syncSourceHandles.size();
			for (int i = 0 ; i < size ; i++){
				if (syncSourceHandles.elementAt(i).isSyncSource(syncSourceName)){
					handler = syncSourceHandles.elementAt(i);
					break;
				}
			}
		}
		return handler ;
	}
}
