/*
 * Sync source named "searcher" whose remote URI is the caller's sUri, with sync type 1; each
 * construction is a separate instance.
 */
package com.telvatix.config;

import TalreRio.SyncConfig.SourceConfig;

import android.content.Context;

public class SearchSourceConfig extends SourceConfig{
	public SearchSourceConfig(Context context,String sUri){
    	
        
    	super.setSourceName("searcher");
        super.setRemoteUri(sUri);
        super.setSyncType(1);
        
    }
}
