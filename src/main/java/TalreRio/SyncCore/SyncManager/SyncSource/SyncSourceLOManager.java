/*
 * Queues sync handlers on the shared SyncProcessThread obtained through getInst. startSyncThread
 * creates and initializes a handler only when no handler for that source name is already queued,
 * then starts the thread if it is not running. findSyncSource looks up handlers by name, and
 * stopSyncThread sets the thread's stop flag rather than interrupting it.
 */
package TalreRio.SyncCore.SyncManager.SyncSource;

import TalreRio.SyncConfig.SysConfig;
import TalreRio.SyncCore.SyncManager.SyncProcessThread;
import TalreRio.SyncCore.SyncManager.SystemListener;

public class SyncSourceLOManager implements SyncSourceManager {
	private SystemListener sysListener = null;
	
	@Override
	public void startSyncThread(SyncSource syncSource, SysConfig syscfg) {
		// A second request for a name that is already queued is ignored.
		if (this.findSyncSource(syncSource.getSourceName()) == null) {
			SyncSourceLOHandler hd = new SyncSourceLOHandler();
			hd.initSyncSourceInfo(syncSource, syscfg);
			SyncProcessThread thread = SyncProcessThread.getInst(sysListener);
			thread.addSyncSourceHander(hd);
			if (!thread.isAlive())
				thread.start();
		}
	}

	@Override
	public SyncSource findSyncSource(String syncSourceName) {
		SyncProcessThread thread = SyncProcessThread.getInst(sysListener);
		SyncSourceLOHandler hd = (SyncSourceLOHandler)thread.findSyncSource(syncSourceName);
		// Returns the source held by the matching handler, or null when no handler has that name.
		return hd != null ? hd.getSyncSource() : null;
	}

	@Override
	public void setSysListener(SystemListener sysListener) {
		this.sysListener = sysListener;
	}

	@Override
	public void stopSyncThread() {
		SyncProcessThread.getInst(sysListener).setStopSyncSvrFlag(true);
	}

}
