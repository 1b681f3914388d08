/*
 * Carries registration data between the app and the sync engine. The engine reads the info string
 * set through setUserRegistInfo, and each response value is handed to the RegisterSyncProcess;
 * isStopSync always answers false.
 */
package com.telvatix.syncsource;

import TalreRio.SyncConfig.SourceConfig;
import TalreRio.SyncCore.SyncManager.SyncListener;
import TalreRio.SyncCore.SyncManager.SyncSource.SyncSourceUserRegister;

import android.content.Context;

import com.talrerio.activities.RegisterSyncProcess;

public class RegisterSyncSource extends SyncSourceUserRegister{
	private RegisterSyncProcess rsc;
	private String registerinfo;
	
	public RegisterSyncSource(Context context,
			SourceConfig sourceConfig, SyncListener eventListener, RegisterSyncProcess rsc) {
		super(sourceConfig, eventListener);
		this.rsc = rsc;
	}

	/**
	 * Null until setUserRegistInfo is called.
	 */
	public String getUserRegistInfo() {
		return registerinfo;
	}

	public void processUserRegistRespInfo(int value) {
		rsc.registerSyncProcess(value);
	}

	public boolean isStopSync() {
		return false;
	}
	
	public void setUserRegistInfo(String reginfo){
		this.registerinfo = reginfo;
	}
}
