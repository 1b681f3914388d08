/*
 * Holds a SourceConfig and a SyncListener given at construction. Name, remote URI and both anchors
 * are read and written straight through the config, so anchor changes made during a session land
 * in that config object. Subclasses supply the rest of the SyncSource contract.
 */
package TalreRio.SyncCore.SyncManager.SyncSource;

import TalreRio.SyncConfig.SourceConfig;
import TalreRio.SyncCore.SyncManager.SyncListener;

public abstract class SyncSourceImp implements SyncSource {
	private SourceConfig sourceConfig;
	/**
	 * May be null; in that case the handler substitutes a BasicSyncListener when a session starts.
	 */
	private SyncListener syncListener;
	
	public SyncSourceImp(SourceConfig sourceConfig, SyncListener syncListener) {
		this.sourceConfig = sourceConfig;
		this.syncListener = syncListener;
	}
	
	@Override
	public SyncListener getSyncListener() {		
		return this.syncListener;
	}
	
	@Override
	public SourceConfig getSyncSourceConfig() {
		return this.sourceConfig;
	}
	
	@Override
	public void setLastAnchor(long lastAnchor) {
		sourceConfig.setLastAnchor(lastAnchor);
	}
	
	@Override
	public long getLastAnchor() {
		return sourceConfig.getLastAnchor();
	}
	
	@Override
	public void setNextAnchor(long nextAnchor) {
		sourceConfig.setNextAnchor(nextAnchor);
	}
	
	@Override
	public long getNextAnchor() {
		return sourceConfig.getNextAnchor();
	}

	@Override
	public String getSourceName() {
		return sourceConfig.getSourceName();
	}
	
	@Override
	public String getSourceRemoteUri() {
		return sourceConfig.getRemoteUri();
	}
}
