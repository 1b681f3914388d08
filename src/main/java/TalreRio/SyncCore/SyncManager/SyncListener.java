/*
 * Callback contract for reporting a sync session's progress: session and sync start and end,
 * connecting, sending and receiving items, mapping, and downloads. The constants form a result
 * code table: FAIL is 127, SUCCESS 128, the error codes 129 to 149, and two item transfer error
 * codes placed after them at 150 and 151.
 */
package TalreRio.SyncCore.SyncManager;

import java.util.List;

public interface SyncListener {
    public static final int GENERIC_ERROR = 149;
    public static final int CANCELLED = 148;
    public static final int SMART_SLOW_SYNC_UNSUPPORTED = 147;
    public static final int CONNECTION_BLOCKED_BY_USER = 146;
    public static final int SERVER_CONNECTION_REQUEST_ERROR = 145;
    public static final int WRITE_SERVER_REQUEST_ERROR = 144;
    public static final int READ_SERVER_RESPONSE_ERROR = 143;
    public static final int URI_NOT_FOUND_ERROR = 142;
    public static final int BACKEND_AUTH_ERROR = 141;
    public static final int BACKEND_ERROR = 140;
    public static final int SERVER_BUSY = 139;
    public static final int SERVER_ERROR = 138;
    public static final int ILLEGAL_ARGUMENT = 137;
    public static final int DATA_NULL = 136;
    public static final int ACCESS_ERROR = 135;
    public static final int CLIENT_ERROR = 134;
    public static final int SERVER_WRITE_ERROR = 133;  
    public static final int SERVER_READ_ERROR = 132;  
    public static final int CONN_NOT_FOUND = 131;  
    public static final int FORBIDDEN_ERROR = 130;
    public static final int INVALID_CREDENTIALS = 129;  
    public static final int SUCCESS = 128;
    public static final int ERROR_SENDING_ITEMS = 150;  
    public static final int ERROR_RECEIVING_ITEMS = 151;  
    public static final int FAIL = 127;

	/**
	 * A negative sentinel that no real item count can equal.
	 */
	public static final int ITEMS_NUMBER_UNKNOWN = -1;

	boolean startSyncing(int items);

	void syncAgain();
	
	void endSyncing(int resultCode);
	
	void startConnecting();
	
	void endConnecting(int resultCode);
	
	/**
	 * Takes separate counts of items to add, replace and delete, which match the per-item
	 * itemAddSent, itemReplaceSent and itemDeleteSent calls.
	 */
	void startSending(int addItem, int replaceItem, int deleteItem);
	
	void endSending();
	
	void startReceiving(int items);
	
	/**
	 * Takes the item as a plain Object, so implementations must know which concrete type each sync
	 * source delivers.
	 */
	void itemReceived(Object item);
	
	void itemAddSent(Object item);
	
	void itemReplaceSent(Object item);
	
	void itemDeleteSent(Object item);
	
	void endReceiving();
	
	void startMapping();
	
	void endMapping();
	
	void syncStarted(int resultCode);
	
	void itemDeleted(Object item);
	
	/**
	 * One overload gets both the old and new item; the one at the end of the interface gets only
	 * the new item.
	 */
	void itemUpdated(Object oldItem, Object newItem);
	
	void startSession();
	
	void endSession(int resultCode);
	
	void processError();
	
	void startDown();
	
	void endDown();
	
	boolean isSyncing();
	
	/**
	 * Reports received data by sync source name and byte count, apart from the item callbacks.
	 */
	void dataReceived(String syncSourceName, int dataLength);
	
	/**
	 * Takes a list of file ID strings rather than items.
	 */
	void processOutSizeFile(List<String> fileIDs);
	
	void itemUpdated(Object newItem);
}
