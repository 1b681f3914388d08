/*
 * Abstract base that a storage layer extends so the common sync handler can use it. It supplies
 * changed-item ids and their contents for upload, takes the server's per-item status, and applies
 * items downloaded from the server.
 */
package TalreRio.SyncCore.SyncManager.SyncSource;

import TalreRio.Exception.TalreRioException;
import TalreRio.SyncConfig.SourceConfig;
import TalreRio.SyncCore.SyncManager.SyncListener;
import TalreRio.SyncCore.SyncStatusManager.SyncItem;
import TalreRio.SyncCore.SyncStatusManager.SyncResState;

import java.util.ArrayList;
import java.util.List;

public abstract class SyncSourceCommon extends SyncSourceImp {

    public SyncSourceCommon(SourceConfig sourceConfig, SyncListener syncListener) {
        super(sourceConfig, syncListener);
    }

    //获得同步项列表
    public abstract int getSyncItems(boolean flag, ArrayList<String> allList, ArrayList<String> addList, ArrayList<String> replaceList, ArrayList<String> delList);
    //获得同步项内容
    public abstract byte[] getItemContent(String localId);
    //向存储层通知同步项处理结果
    public abstract int processSyncState(List<SyncResState> state) throws TalreRioException;
    //处理接收到的同步项数据
    public abstract boolean processSyncItem(SyncItem item);

}
