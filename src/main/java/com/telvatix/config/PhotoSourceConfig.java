/*
 * Sync source settings for "photo". The constructor loads PhotoPreferences and fixes the name, the
 * remote URI and sync type 1. Anchor getters read those preferences, and the setters store into
 * them and save. getInst hands out a single instance and resets its sync type to 1 on repeat
 * calls.
 */
package com.telvatix.config;

import TalreRio.SyncConfig.SourceConfig;

import android.content.Context;

import com.telvatix.preferences.PhotoPreferences;

public class PhotoSourceConfig extends SourceConfig{
	private static SourceConfig sourceconfig = null;
	
    public PhotoSourceConfig(Context context){
    	// The preferences are loaded first because every anchor accessor below reads them.
    	PhotoPreferences.load(context);
        
    	super.setSourceName("photo");
        super.setRemoteUri("photo");
        super.setSyncType(1);
        
    }
    
    public static SourceConfig getInst(Context context)
    {
    	if(sourceconfig == null)
    	{
    		sourceconfig = new PhotoSourceConfig(context);
    	}
    	else
    	{
    		// A repeat call keeps the existing instance, ignores the Context and puts the sync
    		// type back to 1.
    		sourceconfig.setSyncType(1);
    	}
		return sourceconfig;
    }
    
    @Override
    public long getLastAnchor()
    {
    	return PhotoPreferences.getLastAnchor();
    }
    
    @Override
    public void setLastAnchor(long anchor)
    {
    	// The value goes to the superclass and the preferences alike, and save persists it right
    	// away.
    	super.setLastAnchor(anchor);
    	PhotoPreferences.setLastAnchor(anchor);
    	PhotoPreferences.save();
    }
    
    @Override
    public long getNextAnchor()
    {
    	return PhotoPreferences.getNextAnchor();
    }
    
    @Override
    public void setNextAnchor(long anchor)
    {
    	super.setNextAnchor(anchor);
    	PhotoPreferences.setNextAnchor(anchor);
    	PhotoPreferences.save();
    }
}
