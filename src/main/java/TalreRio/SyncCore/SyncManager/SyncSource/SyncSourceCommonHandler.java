/*
 * Runs one upload-then-download synchronization round for a SyncSourceCommon storage layer.
 * processSync fetches changed ids from storage and indexes them in hash maps. It then calls
 * buildSyncMsg again and again, each time packing as many items as fit into one message, sends
 * each message until nothing is left, and then sends the final message. Next it reads status
 * responses, mapping each returned id back to its operation through the maps, and applies download
 * messages through processSyncDownMsg until a final command arrives. The list cursors, list_type
 * bits and itemNum persist between buildSyncMsg calls, so each message resumes where the last one
 * stopped.
 */
package TalreRio.SyncCore.SyncManager.SyncSource;

import TalreRio.SyncConfig.SysConfig;
import TalreRio.SyncCore.Command.CommandBuilder.AddTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ChunkNumTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ChunkSeqTlv;
import TalreRio.SyncCore.Command.CommandBuilder.DataTlv;
import TalreRio.SyncCore.Command.CommandBuilder.DeleteTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ItemTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ReplaceTlv;
import TalreRio.SyncCore.Command.CommandBuilder.SourceTlv;
import TalreRio.SyncCore.Command.CommandBuilder.TargetTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.SyncCore.Command.SyncCmd;
import TalreRio.SyncCore.Command.SyncFinalCmd;
import TalreRio.SyncCore.Command.SyncRespCmd;
import TalreRio.SyncCore.Command.TalreRioConstant;
import TalreRio.SyncCore.SyncStatusManager.SyncItem;
import TalreRio.SyncCore.SyncStatusManager.SyncResState;
import TalreRio.SyncCore.SyncStatusManager.SyncState;
import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SyncSourceCommonHandler extends SyncSourceHandlerImp{
    /**
     * Bit set of fast-sync lists fully packed: 0x01 add, 0x02 replace, 0x04 delete; a set bit
     * makes buildSyncItems skip that list in later messages.
     */
    private byte list_type;
    private SyncSourceCommon syncSource;
    private ArrayList<String> addList = null;
    private ArrayList<String> repList = null;
    private ArrayList<String> delList = null;
    private ArrayList<String> allList = null;
    //fast syncSource mapping with serverd ArrayList
    private HashMap<String, Boolean> addItemHashMap = null;
    private HashMap<String, Boolean> delItemHashMap = null;
    private HashMap<String, Boolean> repItemHashMap = null;
    //slow syncSource mapping with serverd ArrayList
    private HashMap<String, Boolean> allItemHashMap = null;
    //record the location of allList
    int all_list_index = 0;
    /**
     * Each index is the position of the next id to pack in its list; it moves past every packed
     * item and stops on an item that did not fit, so the next message retries that item.
     */
    int add_list_index = 0;
    int rep_list_index = 0;
    int del_list_index = 0;
    //states of processed download items
    private List<SyncState> syncList = new ArrayList<SyncState>();
    //record the number of sync Item in a sync cmd
    private int itemNum = 0;
    //Maximum item number
    private final int MAX_ITEM_NUM = 200;



    /**
     * Must run before processSync, because every list and map used there is created here and
     * list_type is reset to zero.
     */
    @Override
    public void initSyncSourceInfo(SyncSource ss, SysConfig syscfg) {
        super.initSyncSourceInfo(ss, syscfg);

        // Because of this cast only SyncSourceCommon implementations can be handled; any other
        // SyncSource throws ClassCastException here.
        syncSource = (SyncSourceCommon) ss;
        addList = new ArrayList<String>();
        repList = new ArrayList<String>();
        delList = new ArrayList<String>();
        allList = new ArrayList<String>();

        addItemHashMap = new HashMap<String, Boolean>();
        delItemHashMap = new HashMap<String, Boolean>();
        repItemHashMap = new HashMap<String, Boolean>();
        allItemHashMap = new HashMap<String, Boolean>();

        list_type = 0;
    }

    //process main flow
    @Override
    public boolean processSync() {
        // msgLen carries the last built message length out of the send loop, so a positive value
        // after the loop shows that a send failed.
        int msgLen = 0;
        boolean sent = false;
        boolean isSendDowMsg ;
        boolean result = true;

        //Get the synchronization type
            syncType = syncSource.getSyncSourceConfig().getSyncType();
            Log.debug("The sync type is : " + syncType);
        // Slow sync fetches and indexes the full id list; two-way sync fetches and indexes the
        // add, replace and delete lists. Any other type returns true without sending anything.
        switch (syncType) {
            case TalreRioConstant.SYNCTYPE_SLOW:
                getSlowSyncList();
                copyAllList();
                break;
            case TalreRioConstant.SYNCTYPE_TWO_WAY:
                getFastSyncList();
                copyFastList();
                break;
            default:
                Log.error("not supported sync type !");
                return true;
        }

        if (syncType == TalreRioConstant.SYNCTYPE_SLOW || syncType == TalreRioConstant.SYNCTYPE_TWO_WAY
                || syncType == TalreRioConstant.SYNCTYPE_ONE_WAY_FROM_CLIENT || syncType == TalreRioConstant.SYNCTYPE_REFRESH_FROM_CLIENT) {

            //build and send fast slow sync message
            do {

                // Each pass packs the next batch of pending items; 0 means nothing remained. For
                // example, 450 slow-sync items that all fit by size go out as 200, 200 and 50, and
                // the fourth pass returns 0.
                msgLen = buildSyncMsg(syncType, sendWsPointer);
                if (msgLen <= 0) {
                    break;
                }
                // The built message starts at offset 0 and is msgLen bytes long.
                sendWsPointer.setDataOff(0);
                sendWsPointer.setDataLen(msgLen);

                // false ends the loop with msgLen still positive, and the check below reports that
                // as a failure.
                sent = communicationManage.sendMsgAndReceiveState(sendWsPointer,receiveWsPointer,false);
            } while (sent);

            //the loop ended because a message could not be sent
            if (msgLen > 0){
                Log.error("Send synchronized information failed  ...");
                return false;
            }

            //send final message
            if(!syncFinal()){
                return false;
            }

            //receive and processing response message.
            Log.debug("start  process common sync response ......");
            // Status responses may span several messages. Reading continues until a message
            // without a response header arrives, and that message is then handled as download
            // data. A zero-length receive in either loop fails the sync.
            if (SyncRespCmd.checkHead(receiveWsPointer)) {
                while (true) {
                    // Each status message is parsed and its items are forwarded to storage before
                    // the next message is read.
                    SyncRespCmd syncRsp = new SyncRespCmd();
                    syncRsp.parse(receiveWsPointer);
                    Vector<ItemTlv> syncRspItem = syncRsp.getSyncRespItems();
                    if (syncRspItem != null) {
                        processSyncRspMsg(syncRspItem);
                    }
                    msgLen = communicationManage.receiveMsg(receiveWsPointer);
                    if (msgLen == 0) {
                        Log.error("Receive synchronized information failed ...");
                        return false;
                    }
                    // The new message's length must be set before checkHead or parse reads the
                    // buffer.
                    receiveWsPointer.setDataLen(msgLen);
                    if (!SyncRespCmd.checkHead(receiveWsPointer))
                        break;
                }

                //process download items
                isSendDowMsg = false;
                // The first non-status message may already be a final command; then nothing is
                // downloaded and startDown is never called.
                while (true) {
                    if (SyncFinalCmd.checkHead(receiveWsPointer)) {
                        Log.debug("end download !");
                        break;
                    }
                    Log.debug("receive download message !");
                    // startDown and endDown bracket the download phase once, and only when at
                    // least one download message arrived.
                    if (!isSendDowMsg) {
                        syncListener.startDown();
                        isSendDowMsg = true;
                    }

                    //parse sync cmd.
                    processSyncDownMsg(receiveWsPointer);
                    Log.debug("receive message from server ...... ");
                    msgLen = communicationManage.receiveMsg(receiveWsPointer);
                    if (msgLen == 0) {
                        Log.error("Receive synchronized information failed ...");
                        // A failed receive still lets endDown run below, but the method then
                        // returns false.
                        result = false;
                        break;
                    }
                    receiveWsPointer.setDataLen(msgLen);
                }
                if (isSendDowMsg){
                    syncListener.endDown();
                }

            } else {
                // A first reply without a status header fails the sync.
                return false;
            }

        }

        return result;
    }

    //parse sync cmd.
    private boolean processSyncDownMsg(ByteArrayPointer receiveWsPointer) {
        // Applies one download message, then passes syncList to processDownRsp and returns its
        // result. syncList holds the states of every item this handler has applied so far, not
        // only those from this message.
        ItemTlv item;
        //processing syncCmd  add replace delete
        if (SyncCmd.checkHead(receiveWsPointer)) {

            // Parsing splits the command into add, replace and delete item groups, which are
            // handled in that order.
            SyncCmd syncCmd = new SyncCmd();
            syncCmd.parse(receiveWsPointer);
            //addItem
            int i;
            Vector<ItemTlv> addItems = syncCmd.getAddItem();
            if (addItems != null) {
                for (i = 0; i < addItems.size(); i++) {
                    item = addItems.get(i);
                    SyncItem syncItem = new SyncItem();
                    // The source LocURI is the server's key for the item; the optional target
                    // LocURI is the local key.
                    String serverKey = item.getSourceTlv().getLocURITlv()
                            .getLocURI();
                    if (serverKey != null) {
                        syncItem.setServerKey(serverKey);
                    }
                    TargetTlv targetTlv = item.getTargetTlv();
                    if (targetTlv != null) {
                        String localKey = targetTlv.getLocURITlv().getLocURI();
                        if (localKey != null) {
                            syncItem.setLocalKey(localKey);
                        }

                    }
                    // Add items carry content; storage decides in processSyncItem whether the item
                    // is applied.
                    syncItem.setOperType(SyncSource.OPERTYPE_ADD);
                    syncItem.setContent(item.getDataTlv().getData());
                    //调用处理同步项方法
                    if (syncSource.processSyncItem(syncItem)) {

                        // Only items that storage accepted get a state; added items also record
                        // the local key as target ref, unlike replace and delete items.
                        SyncState state = new SyncState();
                        state.setChunkSeq(syncItem.getChunkSeq());
                        state.setSourceRef(syncItem.getServerKey());
                        state.setTargetRef(syncItem.getLocalKey());
                        syncList.add(state);
                    }
                }
            }
            //replaceItem
            Vector<ItemTlv> replaceItems = syncCmd.getReplaceItem();
            if (replaceItems != null) {
                for (i = 0; i < replaceItems.size(); i++) {
                    item = replaceItems.get(i);
                    SyncItem syncItem = new SyncItem();
                    String serverKey = item.getSourceTlv().getLocURITlv()
                            .getLocURI();
                    if (serverKey != null) {
                        syncItem.setServerKey(serverKey);
                    }
                    // As for added items, the target is optional.
                    String localKey = item.getTargetTlv() == null ? null
                            : item.getTargetTlv().getLocURITlv().getLocURI();
                    if (localKey != null) {
                        syncItem.setLocalKey(localKey);
                    }
                    // In a slow sync every downloaded item arrives as a replace and is passed to
                    // storage as OPERTYPE_ALL instead of OPERTYPE_REPLACE.
                    if (syncType == TalreRioConstant.SYNCTYPE_SLOW) {
                        syncItem.setOperType(SyncSource.OPERTYPE_ALL);
                    } else {
                        syncItem.setOperType(SyncSource.OPERTYPE_REPLACE);
                    }
                    syncItem.setContent(item.getDataTlv().getData());
                    //调用处理同步项方法
                    if (syncSource.processSyncItem(syncItem)) {

                        SyncState state = new SyncState();
                        state.setChunkSeq(syncItem.getChunkSeq());
                        state.setSourceRef(syncItem.getServerKey());
                        syncList.add(state);
                    }
                }
            }
            //deleteItem
            Vector<ItemTlv> deleteItems = syncCmd.getDeleteItem();
            if (deleteItems != null) {
                for (i = 0; i < deleteItems.size(); i++) {
                    item = deleteItems.get(i);
                    SyncItem syncItem = new SyncItem();
                    String serverKey = item.getSourceTlv().getLocURITlv()
                            .getLocURI();
                    if (serverKey != null) {
                        syncItem.setServerKey(serverKey);
                    }
                    String localKey = item.getTargetTlv().getLocURITlv()
                            .getLocURI();
                    if (localKey != null) {
                        syncItem.setLocalKey(localKey);
                    }
                    // Delete items carry no content, only keys.
                    syncItem.setOperType(SyncSource.OPERTYPE_DELETE);
                    //调用处理同步项方法
                    if (syncSource.processSyncItem(syncItem)) {

                        SyncState state = new SyncState();
                        state.setChunkSeq(syncItem.getChunkSeq());
                        state.setSourceRef(syncItem.getServerKey());
                        syncList.add(state);
                    }
                }
            }
        } else {
            // A message without a sync command header applies nothing and returns false, and
            // processDownRsp is not called.
            Log.error("Error !the received message is not download message.");
            return false;
        }
        //调用同步方法
        return processDownRsp(syncList);
    }

    //process sync response message
    private void processSyncRspMsg(Vector<ItemTlv> rspItem) {
        // Each status item becomes a SyncResState tagged with the operation its source ref was
        // uploaded under; an empty batch is not forwarded to storage.
        List<SyncResState> syncState = new ArrayList<SyncResState>();
        for (int i = 0; i < rspItem.size(); i++) {
            ItemTlv itemTlv = rspItem.get(i);
            SyncResState syncResState = new SyncResState();
            String sourceRef = itemTlv.getSourceRefTlv().getSourceRef();
            // getSyncCmd yields -1 for refs found in none of the maps, and the byte cast keeps
            // that value as -1.
            syncResState.setCmdType((byte) getSyncCmd(sourceRef));
            syncResState.setSourceRef(sourceRef);
            syncState.add(syncResState);

        }
        if (syncState.size() > 0) {
            syncSource.processSyncState(syncState);

        }
    }

    //build fast slow sync message according to the sync type.
    private int buildSyncMsg(int syncType, ByteArrayPointer wsPointer) {
        // For two-way and slow sync, returns 0 and writes nothing when no item was packed;
        // otherwise returns the length that SyncCmd.build wrote.
        int msgLen = 0;
        //verprotoTlv
        VerProtoTlv verProtoTlv = null;
        //targetTlv
        TargetTlv targetTlv = null;
        //SyncCmd
        SyncCmd syncCmd = null;
        //addTlv
        AddTlv addTlv = null;
        //replaceTlv
        ReplaceTlv fastReplaceTlv = null;
        ReplaceTlv slowReplaceTlv = null;
        //DeleteTlv
        DeleteTlv deleteTlv = null;

        // totalMsgLen starts at 2 plus the version TLV length; the builders add container and item
        // sizes to this base when they check against maxMsgSize.
        int totalMsgLen = 2;
        syncCmd = new SyncCmd();
        verProtoTlv = new VerProtoTlv();
        // All operation containers share one target TLV naming the remote URI.
        targetTlv = new TargetTlv(syncSource.getSourceRemoteUri(), null);

        totalMsgLen += verProtoTlv.getTlvLength();
        syncCmd.setVerProtoTlv(verProtoTlv);

        switch (syncType) {
            case TalreRioConstant.SYNCTYPE_TWO_WAY:
                addTlv = new AddTlv(targetTlv);
                fastReplaceTlv = new ReplaceTlv(targetTlv);
                deleteTlv = new DeleteTlv(targetTlv);
                //get sync item
                buildSyncItems(addTlv, fastReplaceTlv, deleteTlv, totalMsgLen);

                //No sync items to send, no message is built.
                if (addTlv.getItemNum() > 0 || fastReplaceTlv.getItemNum() > 0
                        || deleteTlv.getItemNum() > 0) {
                    // Only non-empty containers are attached, so a message holding only deletes
                    // carries no add or replace TLV.
                    if (addTlv.getItemNum() > 0) {
                        Log.debug("addTlv.getTlvLength = "+addTlv.getTlvLength());
                        syncCmd.setAddTlv(addTlv);
                    }
                    if (fastReplaceTlv.getItemNum() > 0) {
                        syncCmd.setReplaceTlv(fastReplaceTlv);

                    }
                    if (deleteTlv.getItemNum() > 0) {
                        syncCmd.setDeleteTlv(deleteTlv);
                    }

                } else {
                    return msgLen;
                }
                break;
            case TalreRioConstant.SYNCTYPE_SLOW:
                // A slow sync uploads every item as a replace.
                slowReplaceTlv = new ReplaceTlv(targetTlv);
                buildAllSyncItems(slowReplaceTlv, totalMsgLen);
                if (slowReplaceTlv.getItemNum() == 0) {
                    Log.debug("no update item to send !");
                    return msgLen;
                }
                syncCmd.setReplaceTlv(slowReplaceTlv);
                break;
            default:
                Log.error("not supported sync type !");
        }
        //build the message
        msgLen = syncCmd.build(wsPointer);
        return msgLen;
    }
    //Build the synchronization items according to the item number and message size
    private void buildAllSyncItems(ReplaceTlv replaceTlv, int totalMsgSize) {
        byte[]data;
        SourceTlv sourceTlv;
        DataTlv dataTlv;
        ItemTlv itemTlv;

        // Resumes at all_list_index and stops either on the item cap or on the first item that
        // would push the message over maxMsgSize; in both cases the index is left on that item for
        // the next message.
        for (int i = all_list_index; i < allList.size(); i++) {
            //build sync item.
            //Control the number of items through the maximum item number or message size.
            if(itemNum == MAX_ITEM_NUM){
                all_list_index =i;
                Log.debug("have format the maximum item numbers" + itemNum);
                itemNum = 0;
                break;
            }
            String localId = allList.get(i);
            data = syncSource.getItemContent(localId);
            // Ids for which storage returns no content are passed over and never sent.
            if(data == null){
                continue;
            }
            sourceTlv = new SourceTlv(localId, null);
            dataTlv = new DataTlv(data, data.length, 0);
            itemTlv = new ItemTlv(null,sourceTlv, null,new ChunkNumTlv(1),new ChunkSeqTlv(1),null,null,dataTlv);
            // With a maxMsgSize of 4096, for example, any item TLV longer than 3996 bytes is
            // dropped here.
            if (itemTlv.getTlvLength() > maxMsgSize - 100) continue; // fits in no message: skipped, the items after it still go
            // The check counts the replace container as built so far. For example, maxMsgSize
            // 4096, a base of 40, a container of 3900 bytes and a 200-byte item give 4140, so the
            // item waits for the next message.
            if (itemTlv.getTlvLength() + totalMsgSize
                    + replaceTlv.getTlvLength() > maxMsgSize) {
                all_list_index = i;
                return;
            } else {
                all_list_index = i+1;
                itemNum++;
                replaceTlv.addItemTlv(itemTlv);
            }
        }
    }

    //Build the synchronization items according to the item number and message size
    private void buildSyncItems(AddTlv addTlv, ReplaceTlv replaceTlv,
                               DeleteTlv deleteTlv, int totalMsgLen) {
        int i;
        SourceTlv sourceTlv;
        ItemTlv itemTlv;
        byte[]data;
        // The add, replace and delete lists are packed in that order into one message. A list is
        // marked done only once its last id has been reached, and each early return leaves the
        // current list's cursor on the item that did not fit or that hit the cap.
        if ((list_type & 0x01) != 0x01) {
            for (i = add_list_index; i < addList.size(); i++) {
                //build sync item.
                //Control the number of items through the maximum item number or message size.
                if(itemNum == MAX_ITEM_NUM){
                    add_list_index = i;
                    Log.debug("have format the maximum item number "+ itemNum);
                    itemNum = 0;
                    return;
                }
                String localId = addList.get(i);
                data = syncSource.getItemContent(localId);
                if(data == null){
                    continue;
                }
                sourceTlv = new SourceTlv(localId, null);
                DataTlv dataTlv = new DataTlv(data,data.length,0);
                itemTlv = new ItemTlv(null,sourceTlv, null,new ChunkNumTlv(1),new ChunkSeqTlv(1),null,null,dataTlv);
                if (itemTlv.getTlvLength() > maxMsgSize - 100) continue; // fits in no message: skipped, the items after it still go
                if (itemTlv.getTlvLength() + totalMsgLen + addTlv.getTlvLength() > maxMsgSize) {
                    add_list_index = i;
                    return;
                } else {
                    itemNum++;
                    add_list_index = i+1;
                    addTlv.addItemTlv(itemTlv);
                }
            }
            // Once adds are finished, their container size joins the base, so replace and delete
            // items are checked against the size of the whole message.
            totalMsgLen += addTlv.getTlvLength();
            list_type |= 0x01; // special mark add ArrayList has been processed.
        }
        if ((list_type & 0x02) != 0x02) {
            for (i = rep_list_index; i < repList.size(); i++) {
                //build sync item.
                //Control the number of items through the maximum item number or message size.
                if(itemNum == MAX_ITEM_NUM){
                    rep_list_index = i;
                    Log.debug("have format the maximum item numbers\ufffd\ufffd\u6cd5\ufffd\ufffd\ufffd\u6fe0\ufffd\ufffd\ufffd\ufffd\u62f7" + itemNum);
                    itemNum = 0;
                    return;
                }
                String localId = repList.get(i);
                data = syncSource.getItemContent(localId);
                if(data == null){
                    continue;
                }
                sourceTlv = new SourceTlv(localId, null);
                DataTlv dataTlv = new DataTlv(data,data.length,0);
                itemTlv = new ItemTlv(null,sourceTlv, null,new ChunkNumTlv(1),new ChunkSeqTlv(1),null,null,dataTlv);
                if (itemTlv.getTlvLength() > maxMsgSize - 100) continue; // fits in no message: skipped, the items after it still go
                if (itemTlv.getTlvLength() + replaceTlv.getTlvLength()
                        + totalMsgLen > maxMsgSize) {
                    rep_list_index = i;
                    return;
                } else {
                    itemNum++;
                    rep_list_index = i+1;
                    replaceTlv.addItemTlv(itemTlv);
                }
            }
            totalMsgLen += replaceTlv.getTlvLength();
            list_type |= 0x02;//  special mark replace ArrayList has been processed.
        }
        if ((list_type & 0x04) != 0x04) {
            for (i = del_list_index; i < delList.size(); i++) {
                //build sync item.
                //Control the number of items through the maximum item number or message size.
                if(itemNum == MAX_ITEM_NUM){
                    del_list_index = i;
                    Log.debug("have format the maximum item numbers" + itemNum);
                    itemNum = 0;
                    return;
                }
                // Delete items carry only the local id, so they are never dropped for missing or
                // oversized content.
                String localId = delList.get(i);
                sourceTlv = new SourceTlv(localId, null);
                itemTlv = new ItemTlv(sourceTlv);
                if (itemTlv.getTlvLength() + deleteTlv.getTlvLength()
                        + totalMsgLen > maxMsgSize) {
                    del_list_index = i;
                    return;
                } else {
                    itemNum++;
                    del_list_index = i+1;
                    deleteTlv.addItemTlv(itemTlv);
                }
            }
            totalMsgLen += deleteTlv.getTlvLength();
            list_type |= 0x04;//special mark delete ArrayList has been processed.
        }
    }

    /**
     * Checks the maps in the order add, delete, replace, all, so an id present in several lists
     * reports the first match; for example, an id in both addList and repList yields OPERTYPE_ADD.
     * Unknown keys give -1.
     */
    private int getSyncCmd(String key) {
        int cmd;
        if (addItemHashMap.get(key) != null) {
            cmd = SyncSource.OPERTYPE_ADD;
        } else if (delItemHashMap.get(key) != null) {
            cmd = SyncSource.OPERTYPE_DELETE;
        } else if (repItemHashMap.get(key) != null) {
            cmd = SyncSource.OPERTYPE_REPLACE;
        } else if (allItemHashMap.get(key) != null) {
            cmd = SyncSource.OPERTYPE_ALL;
        } else {
            Log.error("Error key,not found");
            cmd = -1;
        }
        return cmd;
    }

    private void copyAddList() {
        for (int i = 0; i < addList.size(); i++) {
            addItemHashMap.put(addList.get(i), true);
        }
    }
    private void copyRepList() {
        for (int i = 0; i < repList.size(); i++) {
            repItemHashMap.put(repList.get(i), true);
        }
    }
    private void copyDelList() {
        for (int i = 0; i < delList.size(); i++) {
            delItemHashMap.put(delList.get(i), true);
        }
    }

    /**
     * Each fast-sync list has its own map, so the order of these calls does not change the result.
     */
    private void copyFastList() {
        copyRepList();
        copyDelList();
        copyAddList();

    }

    private void copyAllList() {
        for (int i = 0; i < allList.size(); i++) {
            allItemHashMap.put(allList.get(i), true);
        }

    }

    //get fast sync ArrayList from storage layer.
    private void getFastSyncList() {
        // Fast sync clears its three lists before storage refills them; allList is passed in but
        // not cleared.
        addList.clear();
        repList.clear();
        delList.clear();
        syncSource.getSyncItems(false, allList, addList, repList, delList);
    }

    //Get slow sync ArrayList from storage layer
    private void getSlowSyncList() {
        // Slow sync clears only allList; the fast-sync lists keep whatever they already held.
        allList.clear();
        syncSource.getSyncItems(true, allList, addList, repList, delList);

    }

    @Override
    public SyncSource getSyncSource() {
        return syncSource;
    }

    public SysConfig getSyscfg() {
        return syscfg;
    }
}
