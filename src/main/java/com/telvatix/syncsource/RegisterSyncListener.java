/*
 * Listens to the registration sync, where processError is the only callback with an effect: it
 * broadcasts the register screen's close action. startSyncing always answers true, isSyncing
 * always answers false, and every other callback is empty.
 */
package com.telvatix.syncsource;

import TalreRio.SyncCore.SyncManager.SyncListener;

import android.content.Context;
import android.content.Intent;

import com.talrerio.activities.RegisterActivity;

import java.util.List;

public class RegisterSyncListener implements SyncListener {

	private Context context;
	private static SyncListener registerlistener = null;
	
	public RegisterSyncListener(Context c){
		this.context = c;
	}
	
	/**
	 * Shared instance created on first use with the first context given; later contexts are not
	 * used.
	 */
	public static SyncListener getInst(Context c){
		if(registerlistener == null){
			registerlistener = new RegisterSyncListener(c);
		}
		return registerlistener;
	}
	
	@Override
	public void dataReceived(String date, int size) {
		
	}

	@Override
	public void endConnecting(int action) {

	}

	@Override
	public void endMapping() {
		
	}

	@Override
	public void endReceiving() {
		
	}

	@Override
	public void endSending() {
		
	}

	@Override
	public void endSession(int status) {
		
	}

	@Override
	public void endSyncing(int state) {
		
	}

	@Override
	public void itemAddSent(Object item) {
		
	}

	@Override
	public void itemDeleteSent(Object item) {
		
	}

	@Override
	public void itemDeleted(Object item) {
		
	}

	@Override
	public void itemReceived(Object item) {
		
	}

	@Override
	public void itemReplaceSent(Object item) {
		
	}

	@Override
	public void itemUpdated(Object item, Object update) {
		
	}

	@Override
	public void itemUpdated(Object item) {
		
	}

	@Override
	public void processError() {
		// Any processing error closes the register screen; no error details travel with the
		// broadcast.
		Intent intent = new Intent(RegisterActivity.ACTION_CLOSE);
		context.sendBroadcast(intent);
	}

	@Override
	public void startConnecting() {
		
	}

	@Override
	public void startMapping() {
		
	}

	@Override
	public void startReceiving(int number) {
		
	}

	@Override
	public void startSending(int numNewItems, int numUpdItems, int numDelItems) {
		
	}

	@Override
	public void startSession() {
	}

	@Override
	public boolean startSyncing(int alertCode) {
		return true;
	}

	@Override
	public void syncStarted(int alertCode) {
		
	}

	@Override
	public boolean isSyncing() {
		return false;
	}

	@Override
	public void syncAgain() {
		
	}

	@Override
	public void endDown() {
		
	}

	@Override
	public void startDown() {
		
	}

	@Override
	public void processOutSizeFile(List<String> fileName) {
		
	}
}
