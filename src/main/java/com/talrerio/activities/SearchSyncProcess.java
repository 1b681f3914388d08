/*
 * Callback for delivering SearchResults from a search.
 */
package com.talrerio.activities;

import TalreRio.DataStoreManager.SearchResults;

public interface SearchSyncProcess {
	public void searchSyncProcess(SearchResults result);
}
