/*
 * Abstract contract for a source that sorts pending items into add, replace, delete and other
 * lists, applies received items and result states, and serves an object's content by name in
 * chunks described by offset, maximum size and sequence. Implementations also report chunk size,
 * chunk count, object size and per-object chunk info, and handle resuming from a file position.
 */
package TalreRio.SyncCore.SyncManager.SyncSource;

import TalreRio.DataStoreManager.KeyValuePair;
import TalreRio.Exception.TalreRioException;
import TalreRio.SyncConfig.SourceConfig;
import TalreRio.SyncCore.SyncManager.SyncListener;
import TalreRio.SyncCore.SyncStatusManager.SyncItem;
import TalreRio.SyncCore.SyncStatusManager.SyncResState;

import java.util.ArrayList;
import java.util.List;

public abstract class SyncSourceLO extends SyncSourceImp {
	
	public SyncSourceLO(SourceConfig sourceConfig, SyncListener syncListener) {
		super(sourceConfig, syncListener);
	}
	
	/**
	 * The caller passes four lists for the implementation to fill; the first-sync flag lets it
	 * choose between a full and an incremental set.
	 */
	public abstract int getSyncItems(boolean isFirstSync, 
									  ArrayList<KeyValuePair> addItems, 
									  ArrayList<KeyValuePair> replaceItems, 
									  ArrayList<KeyValuePair> deleteItems,
									  ArrayList<KeyValuePair> otherItems);
	
	public abstract boolean processSyncItem(SyncItem syncItem);
	
	public abstract int processSyncState(List<SyncResState> resStates) throws TalreRioException;
	
	public abstract void fileProcess(String objName);
	
	public abstract ArrayList<byte[]> getObjChunkInfo(String objName);
	
	public abstract int breakpointDetectProcess(String objName, long fileSeek, byte[] rcvDataPointer);
	
	public abstract byte[] getItemContent(String objName, int off, int maxChunkSize, int chunkSeq);
	
	public abstract int getChunkSize(String objName);
	
	public abstract int getChunkNum(String objName);
	
	public abstract long getObjectSize(String objName);
	
	
}
