/*
 * Lazily creates one shared instance of each of four sync source managers and hands it out: each
 * getter builds its manager on the first call and returns the same object afterwards. The getters
 * are not synchronized, and nothing here resets a manager once created. BasicSysListener reaches
 * the common manager through this factory to stop the sync thread.
 */
package TalreRio.SyncCore.SyncManager;

import TalreRio.SyncCore.SyncManager.SyncSource.SyncSourceCommonManager;
import TalreRio.SyncCore.SyncManager.SyncSource.SyncSourceLOManager;
import TalreRio.SyncCore.SyncManager.SyncSource.SyncSourceSearchManager;
import TalreRio.SyncCore.SyncManager.SyncSource.SyncSourceUserRegistManager;

public class SyncSourceManagerFactory {
	private static SyncSourceCommonManager commonManager = null;

	private static SyncSourceSearchManager searchManager = null;

	private static SyncSourceLOManager loManager = null;

	private static SyncSourceUserRegistManager registManager = null;

	public static SyncSourceCommonManager getSyncSourceCommonManager() {
		if (commonManager == null) {
			commonManager = new SyncSourceCommonManager();
		}

		return commonManager;
	}

	public static SyncSourceSearchManager getSyncSourceSearchManager() {
		if (searchManager == null) {
			searchManager = new SyncSourceSearchManager();
		}

		return searchManager;
	}

	public static SyncSourceLOManager getSyncSourceLOManager() {
		if (loManager == null) {
			loManager = new SyncSourceLOManager();
		}

		return loManager;
	}

	public static SyncSourceUserRegistManager getSyncSourceUserRegistManager() {
		if (registManager == null) {
			registManager = new SyncSourceUserRegistManager();
		}

		return registManager;
	}
}
