/*
 * Contract for a handler that runs a source's sync and matches its name.
 */
package TalreRio.SyncCore.SyncManager.SyncSource;

import TalreRio.SyncCore.SyncManager.SystemListener;

public interface SyncSourceHandler {
    public void startSyncProcess(SystemListener listener);
    public boolean isSyncSource(String sourceName);
}
