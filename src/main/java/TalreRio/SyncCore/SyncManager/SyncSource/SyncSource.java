/*
 * Declares what a synchronization source offers: operation-type and result codes, its name and
 * remote URI, the last and next sync anchors, a stop flag, its listener and its config.
 */
package TalreRio.SyncCore.SyncManager.SyncSource;

import TalreRio.SyncConfig.SourceConfig;
import TalreRio.SyncCore.SyncManager.SyncListener;

public interface SyncSource {
    //operation type
    static final int OPERTYPE_ALL           = 0;
    static final int OPERTYPE_ADD           = 1;
    static final int OPERTYPE_DELETE        = 2;
    static final int OPERTYPE_REPLACE       = 3;
    //返回syncsource处理结果
    static final int RESULT_ERR_OK          = 0;
    static final int RESULT_ERR_STORE       = 1;

    //获取同步源名称
    public String getSourceName();
    //获取远端uri
    public String getSourceRemoteUri();
    //最近一次同步时间
    public long getLastAnchor();
    public void setLastAnchor(long lastAnchor);
    //本次同步时间（开始时间）
    public long getNextAnchor();
    public void setNextAnchor(long nextAnchor);

    public boolean isStopSync();
    public SyncListener getSyncListener();
    public SourceConfig getSyncSourceConfig();

}
