package TalreRio.SyncCore.SyncManager;

import TalreRio.Util.Log;

/**
 * The default SystemListener used when none is given. It ignores every error callback.
 */
public class BasicSysListener implements SystemListener {

	public void syncAllOver() {
		Log.debug(this, "syncAllOver");
		// The sync thread calls this whenever its queue is empty.
		SyncSourceManagerFactory.getSyncSourceCommonManager()
				.stopSyncThread();
	}

	public void buildError(String syncSyncName) {

	}

	public void dataAccessError(String syncSyncName) {

	}

	public void otherError(String syncSyncName) {

	}

	public void parseError(String syncSyncName) {

	}

	public void readResponseError(String syncSyncName) {
	}

	public void writeRequestError(String syncSyncName) {
	}
	
	public void connectionError(String syncSyncName) {
	}

	@Override
	public void loginError() {
	}
}
