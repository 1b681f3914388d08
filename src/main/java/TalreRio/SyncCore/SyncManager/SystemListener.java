package TalreRio.SyncCore.SyncManager;

/**
 * Calls made from the sync thread. syncAllOver repeats for as long as the queue stays empty.
 */
public interface SystemListener {
	void syncAllOver();

	void buildError(String syncSyncName);

	void parseError(String syncSyncName);

	void readResponseError(String syncSyncName);

	void writeRequestError(String syncSyncName);

	void dataAccessError(String syncSyncName);

	void otherError(String syncSyncName);
	
	void connectionError(String syncSyncName);
	
	void loginError();
}
