/*
 * Callback for delivering an int registration result code.
 */
package com.talrerio.activities;

public interface RegisterSyncProcess {
	public void registerSyncProcess(int resultCode);
}
