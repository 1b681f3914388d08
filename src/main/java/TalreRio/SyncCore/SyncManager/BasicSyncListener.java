/*
 * Answers every SyncListener callback with nothing: the void events are ignored, and both boolean
 * queries return false. Because of this, a sync source with no listener of its own can still
 * report progress without null checks at each call site.
 */
package TalreRio.SyncCore.SyncManager;

import java.util.List;

/**
 * The default SyncListener used when a source has none. It ignores every event.
 */
public class BasicSyncListener implements SyncListener {

	/**
	 * Returns false and keeps no count of the items announced.
	 */
	public boolean startSyncing(int items) {
		return false;
	}

	public void syncAgain() {
	}

	public void endSyncing(int resultCode) {
	}

	public void startConnecting() {
	}

	public void endConnecting(int resultCode) {
	}

	public void startSending(int addItem, int replaceItem, int deleteItem) {
	}

	public void endSending() {
	}

	public void startReceiving(int items) {
	}

	public void itemReceived(Object item) {
	}

	public void itemAddSent(Object item) {
	}

	public void itemReplaceSent(Object item) {
	}

	public void itemDeleteSent(Object item) {
	}

	public void endReceiving() {
	}

	public void startMapping() {
	}

	public void endMapping() {
	}

	public void syncStarted(int resultCode) {
	}

	public void itemDeleted(Object item) {
	}

	public void itemUpdated(Object oldItem, Object newItem) {
	}

	public void startSession() {
	}

	public void endSession(int resultCode) {
	}

	public void processError() {
	}

	public void startDown() {
	}

	public void endDown() {
	}

	/**
	 * Always false, since this listener records no start or end of a sync.
	 */
	public boolean isSyncing() {
		return false;
	}

	public void dataReceived(String syncSourceName, int dataLength) {
	}

	public void processOutSizeFile(List<String> fileIDs) {
	}

	public void itemUpdated(Object newItem) {
	}

}
