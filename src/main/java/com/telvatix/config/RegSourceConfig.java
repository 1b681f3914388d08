/*
 * Sync source for "userregister" with sync type 1 and no stored anchors. getInst creates one
 * shared instance on its first call and afterwards returns it without resetting the sync type.
 */
package com.telvatix.config;

import TalreRio.SyncConfig.SourceConfig;

import android.content.Context;

public class RegSourceConfig extends SourceConfig{
	private static SourceConfig sourceconfig = null;
	
    /**
     * The Context is not used.
     */
    public RegSourceConfig(Context context){
    	
        
    	super.setSourceName("userregister");
        super.setRemoteUri("userregister");
        super.setSyncType(1);		
        
    }
    
    public static SourceConfig getInst(Context context)
    {
    	if(sourceconfig == null)
    	{
    		sourceconfig = new RegSourceConfig(context);
    	}
    	
		return sourceconfig;
    }
}
