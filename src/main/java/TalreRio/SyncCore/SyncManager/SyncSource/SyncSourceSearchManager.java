/*
 * Registers a SyncSourceSearchHandler for a search source with the SyncProcessThread from getInst
 * and starts that thread if it is not yet running. Lookup, stop and the busy check all go through
 * the same getInst call.
 */
package TalreRio.SyncCore.SyncManager.SyncSource;

import TalreRio.SyncConfig.SysConfig;
import TalreRio.SyncCore.SyncManager.SyncProcessThread;
import TalreRio.SyncCore.SyncManager.SystemListener;

public class SyncSourceSearchManager implements SyncSourceManager {
    private SystemListener sysListener = null;

    @Override
    public void startSyncThread(SyncSource syncSource, SysConfig syscfg) {
        // A name the thread already holds is not registered twice; the call then does nothing.
        if (findSyncSource(syncSource.getSourceName()) == null) {
            SyncSourceSearchHandler hd = new SyncSourceSearchHandler();

            hd.initSyncSourceInfo(syncSource, syscfg);
            SyncProcessThread thread = SyncProcessThread.getInst(sysListener);
            thread.addSyncSourceHander(hd);
            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }

    @Override
    public SyncSource findSyncSource(String syncSourceName) {
        SyncProcessThread thread = SyncProcessThread.getInst(sysListener);
        // The cast assumes any handler found under this name is a search handler; one of another
        // type would throw ClassCastException.
        SyncSourceSearchHandler hd = (SyncSourceSearchHandler) thread.findSyncSource(syncSourceName);
        return hd != null ? hd.getSyncSource() : null;
    }

    @Override
    public void stopSyncThread() {
        SyncProcessThread.getInst(sysListener).setStopSyncSvrFlag(true);
    }

    @Override
    public void setSysListener(SystemListener sysListener) {
       this.sysListener = sysListener;
    }


    /**
     * Reports whether the thread is alive, not whether it holds handlers from this manager.
     */
    public boolean isBusy() {
        return SyncProcessThread.getInst(sysListener).isAlive();
    }
}
