/*
 * Holds the filter text and paging state a search sync reads, and hands each batch of results to
 * the SearchSyncProcess. processSearchItem clears the next-search flag before forwarding, so a
 * further page needs the caller to set it again through setNext and setPageSeq.
 */
package com.telvatix.syncsource;

import TalreRio.DataStoreManager.SearchResults;
import TalreRio.SyncConfig.SourceConfig;
import TalreRio.SyncCore.SyncManager.SyncListener;
import TalreRio.SyncCore.SyncManager.SyncSource.SyncSourceSearch;

import android.content.Context;

import com.talrerio.activities.SearchSyncProcess;

public class SearchSyncSource extends SyncSourceSearch {

	/**
	 * Volatile so a stop or paging change written on one thread is seen by the thread running the
	 * sync.
	 */
	private volatile boolean isStopSync = false;
	private String filterFieldInfo;
	private String filterRecordInfo;
	private volatile boolean isNext = false;
	private volatile int pageseq = 0;
	private SearchSyncProcess search;
	
	public SearchSyncSource(Context context, SourceConfig sourceConfig, SyncListener eventListener, SearchSyncProcess search) {
		super(sourceConfig, eventListener);	
		this.search = search;
	}
	
	public String getFilterFieldInfo() { 
		return filterFieldInfo;
	}
	
	public String getFilterRecordInfo() {
		return filterRecordInfo;
	}
	
	public void setFilterFieldInfo(String info){
		this.filterFieldInfo = info;
	}

	public void setFilterRecordInfo(String info) {
		this.filterRecordInfo = info;
	}
	
	public int getNextPageSeq() {
		return pageseq;
	}
	
	public void setPageSeq(int pageseq){
		this.pageseq = pageseq;
	}

	public boolean isNextSearch() {
		return isNext;
	}

	public void setNext(boolean isNext){
		this.isNext= isNext;
	}
	
	public boolean processSearchItem(SearchResults result) {
		this.setNext(false);
		search.searchSyncProcess(result);
		return true;
	}

	public boolean isStopSync() {
		return isStopSync;
	}
	
	public void setStopSync(boolean stop) {
		isStopSync = stop;
	}
}
