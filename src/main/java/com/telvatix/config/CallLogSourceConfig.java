/*
 * Sync source settings for "callLog". The constructor loads CallLogPreferences and sets the name,
 * the remote URI and sync type 1. The anchors are read from those preferences, and each setter
 * writes through to them and saves at once. getInst keeps one shared instance.
 */
package com.telvatix.config;

import TalreRio.SyncConfig.SourceConfig;

import android.content.Context;

import com.telvatix.preferences.CallLogPreferences;

public class CallLogSourceConfig extends SourceConfig{
	private static SourceConfig sourceconfig = null;
	
    public CallLogSourceConfig(Context context){
    	// The preferences are loaded before any anchor getter reads them.
    	CallLogPreferences.load(context);
        
    	super.setSourceName("callLog");
        super.setRemoteUri("callLog");
        super.setSyncType(1);
        
    }
    
    public static SourceConfig getInst(Context context)
    {
    	if(sourceconfig == null)
    	{
    		sourceconfig = new CallLogSourceConfig(context);
    	}
    	else
    	{
    		// On later calls the Context is ignored, and the sync type is reset to 1 so a change
    		// by an earlier caller does not carry over.
    		sourceconfig.setSyncType(1);
    	}
		return sourceconfig;
    }
    
    @Override
    public long getLastAnchor()
    {
    	// Reads the stored value, not the superclass field, so the anchor survives a restart.
    	return CallLogPreferences.getLastAnchor();
    }
    
    @Override
    public void setLastAnchor(long anchor)
    {
    	// Updates the superclass copy and the preferences, then saves, so both agree after each
    	// set.
    	super.setLastAnchor(anchor);
    	CallLogPreferences.setLastAnchor(anchor);
    	CallLogPreferences.save();
    }
    
    @Override
    public long getNextAnchor()
    {
    	return CallLogPreferences.getNextAnchor();
    }
    
    @Override
    public void setNextAnchor(long anchor)
    {
    	super.setNextAnchor(anchor);
    	CallLogPreferences.setNextAnchor(anchor);
    	CallLogPreferences.save();
    }
}
