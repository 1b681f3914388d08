/*
 * Abstract base for sources that consume search results. It supplies field and record filter text
 * and pages through results, using the next page sequence and a flag that says whether another
 * search follows.
 */
package TalreRio.SyncCore.SyncManager.SyncSource;

import TalreRio.DataStoreManager.SearchResults;
import TalreRio.SyncConfig.SourceConfig;
import TalreRio.SyncCore.SyncManager.SyncListener;

public abstract class SyncSourceSearch extends SyncSourceImp {
	
	public SyncSourceSearch(SourceConfig sourceConfig, SyncListener syncListener) {
		super(sourceConfig, syncListener);
	}
	
	public abstract boolean processSearchItem(SearchResults searchItems);
	
	public abstract String getFilterFieldInfo();
	
	public abstract String getFilterRecordInfo();
	
	public abstract int getNextPageSeq();
	
	public abstract boolean isNextSearch();
}
