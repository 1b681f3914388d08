/*
 * System-level callbacks: syncAllOver, which SyncProcessThread calls each time its queue is empty,
 * error hooks that name the failing sync source, and loginError, which takes no source.
 */
package TalreRio.SyncCore.SyncManager;

public interface SystemListener {
	void syncAllOver();

	void buildError(String syncSourceName);

	void parseError(String syncSourceName);

	void readResponseError(String syncSourceName);

	void writeRequestError(String syncSourceName);

	void dataAccessError(String syncSourceName);

	void otherError(String syncSourceName);
	
	void connectionError(String syncSourceName);
	
	void loginError();
}
