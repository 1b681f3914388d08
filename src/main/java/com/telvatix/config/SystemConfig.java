/*
 * Device-wide sync settings. The constructor loads SyncPreferences and sets the telephony device
 * ID, the maximum message size and the device model. getInst builds a single instance and points
 * it at the sync URL from preferences on every call. If that throws UnknownHostException, it tries
 * the first saved server, and failing that it shows a no-network notification and returns null, so
 * callers must handle null. The user name and password come from SyncPreferences, and the free
 * size is the SD card's free bytes.
 */
package com.telvatix.config;

import TalreRio.SyncConfig.SysConfig;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.telvatix.preferences.BasePreferences;
import com.telvatix.preferences.SyncPreferences;
import com.telvatix.syncsource.SysListener;
import com.talrerio.activities.R;

import java.io.File;
import java.net.UnknownHostException;
import java.util.List;

public class SystemConfig extends SysConfig{

	private static SysConfig systemconfig =  null;
	
    public SystemConfig(Context context)throws UnknownHostException{
    	
    	SyncPreferences.load(context);
    	
        //		Device id
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
        String m_szDevIdShort = mTelephonyMgr.getDeviceId();
        
        //if running on emulator
        if("000000000000000".equals(m_szDevIdShort) || m_szDevIdShort == null)
        {
        	// String concatenation gives "000000000000000emulator" for the zero ID and
        	// "nullemulator" when the ID is null.
        	m_szDevIdShort += "emulator";
        }
    	
        setDevID(m_szDevIdShort);
        
        setMaxMsgSize(MAXMSGSIZE);
    	setDevType(android.os.Build.MODEL);
    }
    
    public static SysConfig getInst(Context context)
    {
    	try
    	{
			if(systemconfig == null)
			{
				systemconfig = new SystemConfig(context);
			}
			// Re-read on every call, so a sync URL changed in preferences takes effect on the next
			// getInst.
			systemconfig.setTargetURI(SyncPreferences.getSyncUrl());
		} 
    	catch (UnknownHostException e) 
		{
			//使用最近的server尝试连接
			 List<String> server = BasePreferences.getSyncServer();
			 
			 if(server.size()>0)
			 { 
				 try 
				 { 
					// The first saved server is the only fallback that is tried.
					systemconfig.setTargetURI(server.get(0)); 
					return systemconfig;
				 } 
				 catch (UnknownHostException e1)
				 {
						e1.printStackTrace();
				 }
	    	 }
			 // The notification opens the wireless settings screen.
			 SysListener.showNotification(context, SysListener.SYNC_ERROR_NOTIFICATION, R.string.toast_nonetwork, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			 
    		e.printStackTrace();
			
    		return null;
		}
    	
		return systemconfig;
    }
    
	//获取sdcar可用空间,单位为b
    private long getSDCardFreeMemory() {
    	long freeSpace = 0;
    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
    		File path = Environment.getExternalStorageDirectory();
    		
    		StatFs stat = new StatFs(path.getPath());
    		long blockSize = stat.getBlockSize();
    		long availableBlocks = stat.getAvailableBlocks();
    		// Free bytes are available blocks times block size, e.g. 1000 × 4096 = 4,096,000; the
    		// result is 0 when no card is mounted.
    		freeSpace = availableBlocks * blockSize;
    	}
    	return freeSpace;
    }
	
	@Override
	public long getMaxFreeSize()
	{
		return getSDCardFreeMemory();
	}
	 
	@Override
	public String getUserName()
	{
		return SyncPreferences.getUsername();
	}
	
	@Override
	public String getPassword()
	{
		return SyncPreferences.getPassword();
	}
	
	public final static String DEVTYPE = "AndPhone"; 
	public final static int MAXMSGSIZE = 75776;
}
