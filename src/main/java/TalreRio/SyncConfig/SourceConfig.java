/*
 * Abstract holder for one sync source's settings: its name, remote URI, filter, sync type and the
 * pair of anchors for a sync run. The string constants are fixed source-type names a caller can
 * use as sourceName; nothing here checks that a name is one of them. Values come from the full
 * constructor or from the setters and are stored as given, without validation.
 */
package TalreRio.SyncConfig;

public abstract class SourceConfig {
    public static final String CONTACT = "contact";
    public static final String MAIL = "mail";

	public static final String USERREGISTER = "userregister";

    public static final String SMS = "sms";

    public static final String DOCUMENT = "file";
    public static final String PHOTO = "photo";
    public static final String VERSION = "version";

    public static final String SEARCHER = "searcher";
    public static final String MAGIC = "magic";

    public static final String CALENDAR = "calendar";
    
    public static final String TASK = "task";
    
    public static final String NOTE = "note";
    
    public static final String CALLLOG = "callLog";

    private String sourceName;
    private String remoteUri;
    private String filter;
    /**
     * lastAnchor and nextAnchor are plain longs with no ordering enforced here; the no-argument
     * constructor leaves both at zero and the strings null.
     */
    private long lastAnchor;
    private long nextAnchor;
    private int syncType;

    public SourceConfig() {

    }
    
    /**
     * Copies all six values in one step; no field is derived or checked.
     */
    public SourceConfig(String sourceName, String remoteUri, String filter, long lastAnchor, long nextAnchor, int syncType){
        this.sourceName = sourceName;
        this.remoteUri = remoteUri;
        this.filter = filter;
        this.lastAnchor = lastAnchor;
        this.nextAnchor = nextAnchor;
        this.syncType = syncType;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setRemoteUri(String remoteUri) {
        this.remoteUri = remoteUri;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getFilter() {
        return filter;
    }

    public void setLastAnchor(long lastAnchor) {
        this.lastAnchor = lastAnchor;
    }

    public long getLastAnchor() {
        return lastAnchor;
    }

    public void setNextAnchor(long nextAnchor) {
        this.nextAnchor = nextAnchor;
    }

    public void setSyncType(int syncType) {
        this.syncType = syncType;
    }

    public int getSyncType() {
        return syncType;
    }

    public long getNextAnchor() {
        return nextAnchor;
    }

}
