/*
 * Sync source settings for "sms". SmsPreferences is loaded in the constructor and holds both
 * anchors, and each setter saves straight after writing. getInst keeps a single shared instance
 * and resets its sync type to 1 whenever it is fetched again.
 */
package com.telvatix.config;

import TalreRio.SyncConfig.SourceConfig;

import android.content.Context;

import com.telvatix.preferences.SmsPreferences;

public class SmsSourceConfig extends SourceConfig{
	private static SourceConfig sourceconfig = null;
	
    public SmsSourceConfig(Context context){
    	// The preferences are loaded here so the anchor getters have data to read.
    	SmsPreferences.load(context);
        
    	super.setSourceName("sms");
        super.setRemoteUri("sms");
        super.setSyncType(1);
        
    }
    
    public static SourceConfig getInst(Context context)
    {
    	if(sourceconfig == null)
    	{
    		sourceconfig = new SmsSourceConfig(context);
    	}
    	else
    	{
    		// The existing instance is reused as is, apart from the sync type, which goes back to
    		// 1.
    		sourceconfig.setSyncType(1);
    	}
		return sourceconfig;
    }
    
    @Override
    public long getLastAnchor()
    {
    	return SmsPreferences.getLastAnchor();
    }
    
    @Override
    public void setLastAnchor(long anchor)
    {
    	// Sets the superclass field, then the stored preference, and saves so the anchor persists.
    	super.setLastAnchor(anchor);
    	SmsPreferences.setLastAnchor(anchor);
    	SmsPreferences.save();
    }
    
    @Override
    public long getNextAnchor()
    {
    	return SmsPreferences.getNextAnchor();
    }
    
    @Override
    public void setNextAnchor(long anchor)
    {
    	super.setNextAnchor(anchor);
    	SmsPreferences.setNextAnchor(anchor);
    	SmsPreferences.save();
    }
}
