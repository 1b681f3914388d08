/*
 * Starts, looks up and stops source synchronization through the SyncProcessThread returned by
 * getInst. Starting wraps a source in a new SyncSourceCommonHandler, registers it with the thread
 * and starts the thread if it is not alive; a source whose name is already registered is ignored.
 */
package TalreRio.SyncCore.SyncManager.SyncSource;

import TalreRio.SyncConfig.SysConfig;
import TalreRio.SyncCore.SyncManager.SyncProcessThread;
import TalreRio.SyncCore.SyncManager.SystemListener;

public class SyncSourceCommonManager implements SyncSourceManager {

    private SystemListener sysListener = null;

    @Override
    public void startSyncThread(SyncSource syncSource, SysConfig syscfg)
    {
        if(null == findSyncSource(syncSource.getSourceName()))
        {
            SyncSourceCommonHandler hd = new SyncSourceCommonHandler();
            hd.initSyncSourceInfo(syncSource, syscfg);
            SyncProcessThread thread = SyncProcessThread.getInst(sysListener);
            thread.addSyncSourceHander(hd);
            if(!thread.isAlive())
            {
                thread.start();
            }
        }
    }

    @Override
    public SyncSource findSyncSource(String syncSourceName)
    {
        SyncProcessThread thread = SyncProcessThread.getInst(sysListener);
        // The cast requires every registered handler to be a SyncSourceCommonHandler.
        SyncSourceCommonHandler hd = (SyncSourceCommonHandler)thread.findSyncSource(syncSourceName);
        return (null != hd)?hd.getSyncSource():null;
    }

    @Override
    public void stopSyncThread()
    {
        // Only sets the thread's stop flag and returns without waiting for the thread.
        SyncProcessThread.getInst(sysListener).setStopSyncSvrFlag(true);
    }

    @Override
    public void setSysListener(SystemListener sysListener) {
        this.sysListener = sysListener;
    }
}
