/*
 * Default SystemListener: when all sync work is over, it stops the sync thread of the shared
 * common sync source manager, and each of its error callbacks does nothing.
 */
package TalreRio.SyncCore.SyncManager;

import TalreRio.Util.Log;

public class BasicSysListener implements SystemListener {

	public void syncAllOver() {
		Log.debug(this, "syncAllOver");
		// The factory creates the common manager on first use, so this call works even if nothing
		// has asked for it yet.
		SyncSourceManagerFactory.getSyncSourceCommonManager()
				.stopSyncThread();
	}

	public void buildError(String syncSourceName) {

	}

	public void dataAccessError(String syncSourceName) {

	}

	public void otherError(String syncSourceName) {

	}

	public void parseError(String syncSourceName) {

	}

	public void readResponseError(String syncSourceName) {
	}

	public void writeRequestError(String syncSourceName) {
	}
	
	public void connectionError(String syncSourceName) {
	}

	@Override
	public void loginError() {
	}
}
