/*
 * Runs one user-registration exchange for a SyncSourceUserRegister: it prepares the send and
 * receive workspace buffers, connects to the host:port in the target URI, sends a UserRegisterCmd
 * carrying the source's registration info, and passes the parsed response code back to the source.
 * Unlike the search handler it makes a single request and then always ends the session and
 * disconnects. Failures are reported to the SystemListener by exception type and to the
 * SyncListener as processError.
 */
package TalreRio.SyncCore.SyncManager.SyncSource;

import TalreRio.Exception.BuildException;
import TalreRio.Exception.DataAccessException;
import TalreRio.Exception.ParseException;
import TalreRio.Exception.ReadResponseException;
import TalreRio.Exception.WriteRequestException;
import TalreRio.SyncConfig.SysConfig;
import TalreRio.SyncCore.Command.CommandBuilder.AlertTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.SyncCore.Command.UserRegisterCmd;
import TalreRio.SyncCore.Command.UserRegisterRespCmd;
import TalreRio.SyncCore.SyncManager.BasicSyncListener;
import TalreRio.SyncCore.SyncManager.CommunicationManage;
import TalreRio.SyncCore.SyncManager.SyncListener;
import TalreRio.SyncCore.SyncManager.SystemListener;
import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.Log;
import TalreRio.Util.StringUtil;
import TalreRio.WorkSpace.TalreRioWorkSpace;

public class SyncSourceUserRegistHandler implements SyncSourceHandler {
    /**
     * Static, so all instances share one listener; each startSyncProcess overwrites it with its
     * own source's listener or a new BasicSyncListener.
     */
    private static SyncListener syncListener;

    private int maxMsgSize;
    private SyncSourceUserRegister syncSource;
    private SysConfig syscfg;

    private ByteArrayPointer sendWsPointer = null;
    private ByteArrayPointer receiveWsPointer = null;

    private CommunicationManage communicationManage = CommunicationManage.getInst();

    /**
     * Must run before startSyncProcess, which reads maxMsgSize, syncSource and syscfg; the cast
     * throws ClassCastException for any other source type.
     */
    public void initSyncSourceInfo(SyncSource syncSource, SysConfig syscfg) {
        this.syncSource = (SyncSourceUserRegister) syncSource;
        this.syscfg = syscfg;
        maxMsgSize = syscfg.getMaxMsgSize();
    }

    public SyncSource getSyncSource() {
        return syncSource;
    }

    @Override
    public boolean isSyncSource(String syncSourceName) {
        // Exact, case-sensitive name match; throws NullPointerException if called before
        // initSyncSourceInfo.
        return syncSource.getSourceName().equals(syncSourceName);
    }

    @Override
    public void startSyncProcess(SystemListener systemListener) {

        TalreRioWorkSpace fzWS = TalreRioWorkSpace.getInst();
        fzWS.initTalreRioWorkSpace(maxMsgSize);

        // Relies on initTalreRioWorkSpace above having sized both buffers to maxMsgSize.
        sendWsPointer = new ByteArrayPointer(fzWS.getSendWorkSpace(), maxMsgSize, 0);
        receiveWsPointer = new ByteArrayPointer(fzWS.getRcvWorkSpace(), maxMsgSize, 0);

        syncListener = syncSource.getSyncListener();
        if (syncListener == null) {
            syncListener = new BasicSyncListener();
        }
        syncListener.startSession();

        // For a target URI such as "host:9000", index 0 is the host and index 1 the port text.
        String[] svrInfos = StringUtil.split(syscfg.getTargetURI(), ":");

        syncListener.startConnecting();
        try {
            communicationManage.EstablishingNetworkLink(svrInfos[0], Integer.valueOf(svrInfos[1]));

        } catch (ReadResponseException e) {
            Log.info("SyncSource :" + syncSource.getSourceName()
                    + " Establishing Network Link failures.");
            e.printStackTrace();
            systemListener.connectionError(syncSource.getSourceName());
            syncListener.processError();
            syncListener.endSession(0);
            // The finally of the try below does not run on this path, so the session is ended here
            // instead.
            return;
        }

        try {
            UserRegisterCmd userRegisterCmd = new UserRegisterCmd();
            userRegisterCmd.setVerProtoTlv(new VerProtoTlv());
            // Alert type byte 1 is sent together with the source's registration string.
            userRegisterCmd.setAlertTlv(new AlertTlv((byte) 1, syncSource.getUserRegistInfo()));
            int msgLen = userRegisterCmd.build(sendWsPointer);
            sendWsPointer.setDataLen(msgLen);

            boolean ret = communicationManage.sendMsgAndReceiveData(sendWsPointer, receiveWsPointer, false);
            // A failed exchange, or a header that is not a registration response, leaves the
            // source unnotified and raises no error.
            if (ret && UserRegisterRespCmd.checkHead(receiveWsPointer)) {
                UserRegisterRespCmd userRegisterRespCmd = new UserRegisterRespCmd();
                userRegisterRespCmd.parse(receiveWsPointer);
                syncSource.processUserRegistRespInfo(userRegisterRespCmd.getUserRegistResp());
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
            // Runs after success and after every caught error, so endSession(0) and the disconnect
            // happen once per connected session; a failed disconnect is only logged.
            Log.debug("close the connection with the server !");
            syncListener.endSession(0);
            try {
                if (!communicationManage.DisconnectNetworkLink()) {
                    Log.error("SyncSource :" + syncSource.getSourceName()
                            + " close collection failure.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
