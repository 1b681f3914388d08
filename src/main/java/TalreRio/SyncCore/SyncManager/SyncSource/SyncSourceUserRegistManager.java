/*
 * Registers a user-registration source: it wraps each new source in a SyncSourceUserRegistHandler,
 * adds it to the SyncProcessThread from getInst and starts that thread if needed. Lookup, stop and
 * the busy check use the same getInst call.
 */
package TalreRio.SyncCore.SyncManager.SyncSource;

import TalreRio.SyncConfig.SysConfig;
import TalreRio.SyncCore.SyncManager.SyncProcessThread;
import TalreRio.SyncCore.SyncManager.SystemListener;

public class SyncSourceUserRegistManager implements SyncSourceManager {
    private SystemListener sysListener = null;

    @Override
    public SyncSource findSyncSource(String syncSourceName) {
        SyncProcessThread thread = SyncProcessThread.getInst(sysListener);
        // The cast assumes the handler found under this name is a registration handler; a handler
        // of another type under the same name would throw ClassCastException.
        SyncSourceUserRegistHandler hd = (SyncSourceUserRegistHandler) thread
                .findSyncSource(syncSourceName);

        return hd != null ? hd.getSyncSource() : null;
    }

    @Override
    public void setSysListener(SystemListener listener) {
        this.sysListener = listener;
    }

    @Override
    public void startSyncThread(SyncSource syncSource, SysConfig syscfg) {
        // Registration is skipped when a handler with this name is already held, so repeated calls
        // do not queue duplicates.
        if (findSyncSource(syncSource.getSourceName()) == null) {
            SyncSourceUserRegistHandler hd = new SyncSourceUserRegistHandler();

            hd.initSyncSourceInfo(syncSource, syscfg);
            SyncProcessThread thread = SyncProcessThread.getInst(sysListener);
            thread.addSyncSourceHander(hd);
            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }

    @Override
    public void stopSyncThread() {
        // Sets the stop flag on the same thread that startSyncThread adds handlers to.
        SyncProcessThread.getInst(sysListener).setStopSyncSvrFlag(true);
    }

    public boolean isBusy() {
        return SyncProcessThread.getInst(sysListener).isAlive();
    }

}
