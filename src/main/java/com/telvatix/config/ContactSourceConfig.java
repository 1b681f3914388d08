/*
 * Sync source settings for "contact", built like the call-log one. ContactPreferences is loaded in
 * the constructor and backs both anchors, and each setter saves immediately. getInst returns one
 * shared instance and sets its sync type back to 1 on every call after the first.
 */
package com.telvatix.config;

import TalreRio.SyncConfig.SourceConfig;

import android.content.Context;

import com.telvatix.preferences.ContactPreferences;

public class ContactSourceConfig extends SourceConfig{
	private static SourceConfig sourceconfig = null;
	
    public ContactSourceConfig(Context context){
    	// The preferences must be loaded before getLastAnchor or getNextAnchor reads from them.
    	ContactPreferences.load(context);
        
    	super.setSourceName("contact");
        super.setRemoteUri("contact");
        super.setSyncType(1);
        
    }
    
    public static SourceConfig getInst(Context context)
    {
    	if(sourceconfig == null)
    	{
    		sourceconfig = new ContactSourceConfig(context);
    	}
    	else
    	{
    		// The Context is unused here; only the sync type is restored to 1.
    		sourceconfig.setSyncType(1);
    	}
		return sourceconfig;
    }
    
    @Override
    public long getLastAnchor()
    {
    	return ContactPreferences.getLastAnchor();
    }
    
    @Override
    public void setLastAnchor(long anchor)
    {
    	// The superclass field and the preference are both set, then saved, so a later read from
    	// preferences sees the new anchor.
    	super.setLastAnchor(anchor);
    	ContactPreferences.setLastAnchor(anchor);
    	ContactPreferences.save();
    }
    
    @Override
    public long getNextAnchor()
    {
    	return ContactPreferences.getNextAnchor();
    }
    
    @Override
    public void setNextAnchor(long anchor)
    {
    	super.setNextAnchor(anchor);
    	ContactPreferences.setNextAnchor(anchor);
    	ContactPreferences.save();
    }
}
