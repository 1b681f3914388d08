/*
 * Runs a polling search session against the server for one SyncSourceSearch. startSyncProcess sets
 * up the send and receive workspace buffers, opens the link to the host:port in the target URI,
 * runs the inherited sync init, and then calls processSync repeatedly until the source reports
 * stop. Each processSync pass that is due builds a SearchInfoCmd from the source's filter, remote
 * URI and next-page sequence, sends it, parses the reply into SearchResults and hands them to the
 * source. Errors go by exception type to the SystemListener and the SyncListener, and the link is
 * closed on every path after a successful connect.
 */
package TalreRio.SyncCore.SyncManager.SyncSource;

import TalreRio.DataStoreManager.SearchResults;
import TalreRio.Exception.BuildException;
import TalreRio.Exception.DataAccessException;
import TalreRio.Exception.ParseException;
import TalreRio.Exception.ReadResponseException;
import TalreRio.Exception.WriteRequestException;
import TalreRio.SyncConfig.SysConfig;
import TalreRio.SyncCore.Command.CommandBuilder.FilterTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ItemTlv;
import TalreRio.SyncCore.Command.CommandBuilder.NextPageTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ResultsTlv;
import TalreRio.SyncCore.Command.CommandBuilder.SearchTlv;
import TalreRio.SyncCore.Command.CommandBuilder.TargetTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.SyncCore.Command.SearchInfoCmd;
import TalreRio.SyncCore.Command.SearchInfoRespCmd;
import TalreRio.SyncCore.SyncManager.BasicSyncListener;
import TalreRio.SyncCore.SyncManager.SystemListener;
import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.Log;
import TalreRio.Util.StringUtil;
import TalreRio.WorkSpace.TalreRioWorkSpace;

public class SyncSourceSearchHandler extends SyncSourceHandlerImp {
    /**
     * The source narrowed to SyncSourceSearch; set by initSyncSourceInfo, which must run before
     * startSyncProcess.
     */
    private SyncSourceSearch syncSource;
    /**
     * Forces processSync to send on the first loop pass even if the source has not asked for a
     * next search; it is reset to true at the start of each session and cleared after the first
     * pass.
     */
    boolean firstSearch = true;

    @Override
    public void initSyncSourceInfo(SyncSource syncSource, SysConfig syscfg) {
        super.initSyncSourceInfo(syncSource, syscfg);
        // Throws ClassCastException if the source is not a SyncSourceSearch, so this handler only
        // pairs with search sources.
        this.syncSource = (SyncSourceSearch) syncSource;
    }

    @Override
    public void startSyncProcess(SystemListener systemListener) {
        this.systemListener = systemListener;
        Log.debug(this, "startSyncProcess " + syncSource.getClass().getName());

        TalreRioWorkSpace fzWS = TalreRioWorkSpace.getInst();
        fzWS.initTalreRioWorkSpace(maxMsgSize);

        // Both pointers wrap the shared workspace buffers at offset 0 with capacity maxMsgSize, so
        // initTalreRioWorkSpace must run first.
        sendWsPointer = new ByteArrayPointer(fzWS.getSendWorkSpace(), maxMsgSize, 0);
        receiveWsPointer = new ByteArrayPointer(fzWS.getRcvWorkSpace(), maxMsgSize, 0);

        // A source already flagged to stop gets no session at all: no listener callbacks and no
        // connection.
        if (syncSource.isStopSync()) {
            Log.info("SyncSource :" + syncSource.getSourceName() + " sync processing stop.");
        } else {
            syncListener = syncSource.getSyncListener();
            // Falling back to a BasicSyncListener means later callbacks never need a null check.
            if (syncListener == null) {
                syncListener = new BasicSyncListener();
            }
            syncListener.startSession();

            // The target URI is expected as host:port; for "host:9000" the split gives ["host",
            // "9000"], and index 1 is parsed as the port.
            String[] svrInfos = StringUtil.split(syscfg.getTargetURI(), ":");

            try {
                syncListener.startConnecting();
                communicationManage.EstablishingNetworkLink(svrInfos[0], Integer.valueOf(svrInfos[1]));
            } catch (ReadResponseException e) {
                Log.info("SyncSource :" + syncSource.getSourceName()
                        + " Establishing Network Link failures.");
                e.printStackTrace();
                systemListener.connectionError(syncSource.getSourceName());
                syncListener.processError();
                // This return comes before the try whose finally disconnects, so the session is
                // ended here directly.
                syncListener.endSession(0);
                return;
            }
    
            try {
                boolean initialized = processSyncInit();
                // On this early return the finally below still closes the link.
                if (!initialized) {
                    Log.error("SyncSource :" + syncSource.getSourceName() + " initialization failure.");
                    systemListener.loginError();
                    syncListener.processError();
                    Log.info("----------------------endSyncProcess------------");
                    return;
                }
    
                firstSearch = true;
                
                if (initialized) {
                    // keeps polling until the source is stopped; processSync only sends when a next search is requested
                    do {
                        // The return value is ignored, so a failed parse does not end the loop. A
                        // failed send or receive throws; otherwise only isStopSync ends it.
                        processSync();
                        firstSearch = false;
                    } while (!syncSource.isStopSync());
                    // The anchor only advances when the loop ends through a stop request; any
                    // exception jumps to the catches and leaves the last anchor unchanged.
                    endSession();

                    syncSource.setLastAnchor(syncSource.getNextAnchor());
                }
    
            } catch (ReadResponseException e) {
                e.printStackTrace();
                systemListener.readResponseError(syncSource.getSourceName());
                syncListener.processError();
            } catch (BuildException e) {
                e.printStackTrace();
                systemListener.buildError(syncSource.getSourceName());
                syncListener.processError();
            } catch (DataAccessException e) {
                e.printStackTrace();
                systemListener.dataAccessError(syncSource.getSourceName());
                syncListener.processError();
            } catch (ParseException e) {
                e.printStackTrace();
                systemListener.parseError(syncSource.getSourceName());
                syncListener.processError();
            } catch (WriteRequestException e) {
                e.printStackTrace();
                systemListener.writeRequestError(syncSource.getSourceName());
                syncListener.processError();
            } catch (Exception e) {
                e.printStackTrace();
                systemListener.otherError(syncSource.getSourceName());
                syncListener.processError();
            } finally {
                // Runs on every path after the connection succeeded, including the init-failure
                // return above.
                DisconnectNetworkLink();
                Log.info("----------------------endSyncProcess-------------------");
            }
        }
    }

    @Override
    public boolean processSync() {

        if (firstSearch || syncSource.isNextSearch()) {

            FilterTlv filterTlv = new FilterTlv(syncSource.getFilterFieldInfo(), syncSource.getFilterRecordInfo());
            TargetTlv targetTlv = new TargetTlv(syncSource.getSourceRemoteUri(), filterTlv);
            NextPageTlv nextPageTlv = null;

            // With a sequence of 0 the SearchTlv gets a null NextPageTlv; any other value, such as
            // 3, is sent as NextPageTlv(3).
            int nextPageSeq = syncSource.getNextPageSeq();
            if (nextPageSeq != 0) {
                nextPageTlv = new NextPageTlv(nextPageSeq);
            }
            
            SearchTlv seacherTlv = new SearchTlv(targetTlv, nextPageTlv);
            SearchInfoCmd searchInfoCmd = new SearchInfoCmd();
            searchInfoCmd.setVerProtoTlv(new VerProtoTlv());
            searchInfoCmd.setSeacherTlv(seacherTlv);

            // build encodes the command through sendWsPointer and returns its length, which
            // setDataLen records for the send.
            int msgLen = searchInfoCmd.build(sendWsPointer);
            sendWsPointer.setDataLen(msgLen);

            boolean sent = communicationManage.sendMsgAndReceiveData(sendWsPointer, receiveWsPointer, false);
            if (!sent) {
                Log.error("recive search resp failed ...");
                throw new ReadResponseException("recive search resp failed ...");
            } else {
                SearchInfoRespCmd searchInfoRespCmd = new SearchInfoRespCmd();
                // A reply whose header does not check out as a search response is dropped without
                // parsing and without notifying the source.
                boolean checkHead = SearchInfoRespCmd.checkHead(receiveWsPointer);
                try {
                    if (checkHead) {
                        searchInfoRespCmd.parse(receiveWsPointer);
                        SearchResults result = new SearchResults();

                        ResultsTlv resultsTlv = searchInfoRespCmd.getResultsTlv();
                        result.setPageNum(resultsTlv.getPageNumTlv().getPageNum());
                        result.setPageSeq(resultsTlv.getPageSeqTlv().getPageSeq());
                        result.setTargetRef(resultsTlv.getTargetRefTlv().getTargetRef());

                        // resultsTlv holds the iteration position: getFirstItemTlv starts it and
                        // each getNextItemTlv advances until null, so a reply with no items still
                        // hands an empty SearchResults to the source.
                        ItemTlv itemTlv = resultsTlv.getFirstItemTlv();
                        while (itemTlv != null) {
                            result.addItem(itemTlv.getDataTlv().getString());
                            itemTlv = resultsTlv.getNextItemTlv();
                        }

                        syncSource.processSearchItem(result);
                    }
                } catch (ParseException e) {
                    Log.info(this, "Parse SearchInfoRespCmd failed...");
                    return false;
                }
            }
            return false;
        } else {
            return true;
        }
    }
}
