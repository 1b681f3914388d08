/*
 * Contract for starting, finding by name and stopping background sync of sources, with a system
 * listener for error reports.
 */
package TalreRio.SyncCore.SyncManager.SyncSource;

import TalreRio.SyncConfig.SysConfig;
import TalreRio.SyncCore.SyncManager.SystemListener;

public interface SyncSourceManager {
	public void startSyncThread(SyncSource hd, SysConfig syscfg);
	
	public SyncSource findSyncSource(String syncSourceName);
	
	public void setSysListener(SystemListener sysListener);
	
	public void stopSyncThread();
}
