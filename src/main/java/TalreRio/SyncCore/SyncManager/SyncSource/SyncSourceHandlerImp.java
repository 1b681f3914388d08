/*
 * Runs one sync session for a single sync source and reports how it went. startSyncProcess sizes
 * the shared work spaces, opens the server link, then runs three steps in order: the init
 * exchange, the subclass's processSync, and the session-complete message. It closes the link in a
 * finally block. Every message is built into sendWsPointer and every reply lands in
 * receiveWsPointer, so the two buffers are reused and overwritten each round. Subclasses implement
 * processSync and can call syncFinal and processDownRsp along the way. Failures are reported per
 * source name to the SystemListener and also to the SyncListener.
 */
package TalreRio.SyncCore.SyncManager.SyncSource;

import TalreRio.Exception.BuildException;
import TalreRio.Exception.DataAccessException;
import TalreRio.Exception.ParseException;
import TalreRio.Exception.ReadResponseException;
import TalreRio.Exception.WriteRequestException;
import TalreRio.SyncConfig.SysConfig;
import TalreRio.SyncCore.Command.CmdId;
import TalreRio.SyncCore.Command.CommandBuilder.AlertTlv;
import TalreRio.SyncCore.Command.CommandBuilder.AnchorTlv;
import TalreRio.SyncCore.Command.CommandBuilder.CredTlv;
import TalreRio.SyncCore.Command.CommandBuilder.DataTlv;
import TalreRio.SyncCore.Command.CommandBuilder.DevInfTlv;
import TalreRio.SyncCore.Command.CommandBuilder.EndTlv;
import TalreRio.SyncCore.Command.CommandBuilder.FinalTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ItemTlv;
import TalreRio.SyncCore.Command.CommandBuilder.PutTlv;
import TalreRio.SyncCore.Command.CommandBuilder.SourceRefTlv;
import TalreRio.SyncCore.Command.CommandBuilder.SourceTlv;
import TalreRio.SyncCore.Command.CommandBuilder.StatusTlv;
import TalreRio.SyncCore.Command.CommandBuilder.SyncTypeTlv;
import TalreRio.SyncCore.Command.CommandBuilder.TargetRefTlv;
import TalreRio.SyncCore.Command.CommandBuilder.TargetTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.SyncCore.Command.SessionCompleteCmd;
import TalreRio.SyncCore.Command.SyncFinalCmd;
import TalreRio.SyncCore.Command.SyncInitCmd;
import TalreRio.SyncCore.Command.SyncInitRespCmd;
import TalreRio.SyncCore.Command.SyncRespCmd;
import TalreRio.SyncCore.Command.TalreRioConstant;
import TalreRio.SyncCore.SyncManager.BasicSyncListener;
import TalreRio.SyncCore.SyncManager.CommunicationManage;
import TalreRio.SyncCore.SyncManager.SyncListener;
import TalreRio.SyncCore.SyncManager.SystemListener;
import TalreRio.SyncCore.SyncStatusManager.SyncState;
import TalreRio.Util.Base64;
import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.Log;
import TalreRio.Util.StringUtil;
import TalreRio.Util.byteArrayUtil;
import TalreRio.WorkSpace.TalreRioWorkSpace;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Vector;

public abstract class SyncSourceHandlerImp implements SyncSourceHandler {

	/**
	 * Copied from the config in initSyncSourceInfo; it sizes the work space and both pointers that
	 * wrap it.
	 */
	protected int maxMsgSize;
	// sync source
	protected SyncSource syncSource;
	// sync agent configuration
	protected SysConfig syscfg;
	
	// send step work space pointer
	protected ByteArrayPointer sendWsPointer = null;
	
	// receive step work space pointer
	protected ByteArrayPointer receiveWsPointer = null;
	
	protected int syncType;
	
	/**
	 * Taken from the source when a session starts, with a BasicSyncListener used when the source
	 * has none; DisconnectNetworkLink ends its session.
	 */
	protected SyncListener syncListener = null;
	
	protected CommunicationManage communicationManage = null;
	
	/**
	 * Set on each startSyncProcess call; it receives the per-source error callbacks and the login
	 * error raised during init.
	 */
	protected SystemListener systemListener = null;
	
	/**
	 * Must run before startSyncProcess, which relies on maxMsgSize and communicationManage being
	 * set here.
	 */
	public void initSyncSourceInfo(SyncSource syncSource, SysConfig syscfg) {
		this.syncSource = syncSource;
		this.syscfg = syscfg;
		this.maxMsgSize = syscfg.getMaxMsgSize();
		communicationManage = CommunicationManage.getInst();
	}
	
	public SyncSource getSyncSource() {
		return this.syncSource;
	}
	
	@Override
	public boolean isSyncSource(String syncSourceName) {
		// An exact, case-sensitive match against the configured source name.
		return this.syncSource.getSourceName().equals(syncSourceName);
	}
	
	@Override
	public void startSyncProcess(SystemListener systemListener) {
		long syncTime = System.currentTimeMillis();
		this.systemListener = systemListener;
		Log.debug("startSyncProcess " + syncSource.getClass().getName());
		// Initialize the synchronization work space size
		TalreRioWorkSpace fzWS = TalreRioWorkSpace.getInst();
		// The work space is sized before the pointers wrap it; both pointers start at offset 0
		// with capacity maxMsgSize.
		fzWS.initTalreRioWorkSpace(this.maxMsgSize);
		sendWsPointer = new ByteArrayPointer(fzWS.getSendWorkSpace(), this.maxMsgSize, 0);
		receiveWsPointer = new ByteArrayPointer(fzWS.getRcvWorkSpace(), this.maxMsgSize, 0);

		// Check whether the source needs to be synchronized
		if (syncSource.isStopSync()) {
			// A stopped source returns here without connecting, without notifying any listener and
			// without a disconnect call.
			Log.info("SyncSource :" + this.syncSource.getSourceName() + " sync processing stop.");
		} else {
			syncListener = syncSource.getSyncListener();
			if (syncListener == null) {
				syncListener = new BasicSyncListener();
			}
			// start sync session
			syncListener.startSession();
			// Analyzing the IP and port of the server
			String[] svrInfos = StringUtil.split(this.syscfg.getTargetURI(), ":");
			syncListener.startConnecting();
			
			try {
				// If the link fails, the session is ended on the listener directly and the method
				// returns before the try with finally, so DisconnectNetworkLink is not called on
				// this path.
				communicationManage.EstablishingNetworkLink(svrInfos[0], Integer.valueOf(svrInfos[1]));
			} catch (ReadResponseException e) {
				Log.info("SyncSource :" + this.syncSource.getSourceName() + " Establishing Network Link failures.");
				e.printStackTrace();
				this.systemListener.connectionError(this.syncSource.getSourceName());
				syncListener.processError();
				syncListener.endSession(0);
				return;
			}

			// start Sync Processing 
			try {
				// Each step runs only if the previous one returned true. The last anchor advances
				// only after endSession succeeds too, so after any failure the next session sends
				// the same last anchor again.
				Log.debug("Start init ......");
				// send sync init package
				if (processSyncInit()) {
					Log.debug("Start sync ......");
					// sync processing
					if (processSync()) {
						Log.debug("end session ......");
						if (endSession()) {
							// keep the anchor of this sync as the last anchor
							syncSource.setLastAnchor(syncSource.getNextAnchor());
							syncListener.endSyncing(SyncListener.SUCCESS);
						} else {
							Log.error("SyncSource :" + this.syncSource.getSourceName() + " end session failure.");
						}
					} else {
						Log.error("SyncSource :" + this.syncSource.getSourceName() + " sync failure.");
					}
				} else {
					Log.error("SyncSource :" + this.syncSource.getSourceName() + " initialization failure.");
					syncListener.processError();
					// This return is inside the try, so the finally block still closes the link.
					return;
				}
			}  catch (ReadResponseException e) {
				// Each exception type maps to its own SystemListener callback, and the final
				// Exception catch handles anything else.
				e.printStackTrace();
				this.systemListener.readResponseError(syncSource.getSourceName());
				syncListener.processError();
			}  catch (BuildException e) {
				e.printStackTrace();
				this.systemListener.buildError(syncSource.getSourceName());
				syncListener.processError();
			}  catch (DataAccessException e) {
				e.printStackTrace();
				this.systemListener.dataAccessError(syncSource.getSourceName());
				syncListener.processError();
			}  catch (ParseException e) {
				e.printStackTrace();
				this.systemListener.parseError(syncSource.getSourceName());
				syncListener.processError();
			}  catch (WriteRequestException e) {
				e.printStackTrace();
				this.systemListener.writeRequestError(syncSource.getSourceName());
				syncListener.processError();
			} catch (Exception e) {
				e.printStackTrace();
				this.systemListener.otherError(syncSource.getSourceName());
				syncListener.processError();
			} finally {
				// disconnect connection with server
				Log.info("total time is : " + (System.currentTimeMillis() - syncTime) + " MS.");
				// Runs on every path once the link is up, including the early return after an init
				// failure.
				this.DisconnectNetworkLink();
				Log.info("----------------------endSyncProcess-------------------");
			}
		}
	}
	
	/**
	 * Returns false if sending fails, the reply header check fails, the alert reports an auth
	 * error, or the item status is FAIL. Returns true when there is no item status or the status
	 * is anything else. On REFRESH_REQUIRED it switches the source to slow sync and calls itself
	 * again, rebuilding the message with the new sync type; this repeats for as long as the server
	 * keeps asking.
	 */
	protected boolean processSyncInit() {
		// Resets the write position so each attempt, including a recursive retry, writes its
		// message from the start of the send buffer.
		sendWsPointer.setDataOff(0);
		CmdId cmdId = new CmdId();
		// Ids come in order from a fresh CmdId, alert first and put second; the alert id is the
		// key used to look up the alert's status and items in the reply.
		byte alertCmdId = (byte) cmdId.next();
		byte putCmdId = (byte) cmdId.next();
		//Construct init message
		buildInitMsg(alertCmdId, putCmdId);
		// send init message
		boolean sent = communicationManage.sendMsgAndReceiveData(sendWsPointer, receiveWsPointer, false);
		if (!sent) {
			Log.error("Send initialization information failed ...");
			return false;
		}
		// Analyze the server's response message
		SyncInitRespCmd syncInitRespCmd = new SyncInitRespCmd();
		// If the header check fails, control falls through to the final return false.
		if (SyncInitRespCmd.checkHead(receiveWsPointer)) {
			syncInitRespCmd.parse(receiveWsPointer);
			int state = syncInitRespCmd.getAlertCmdResp(alertCmdId);
			// Only the auth error is singled out here; any other alert state goes on to the item
			// check.
			switch (state) {
			case TalreRioConstant.STATE_CMDPROCESS_BACKEND_AUTH_ERROR:
				Log.error("SyncSource :" + this.syncSource.getSourceName() + " error user name or password .Login error !");
				this.systemListener.loginError();
				return false;
			}
			Vector<ItemTlv> itemList = syncInitRespCmd.getItemResp(alertCmdId);
			// An alert reply with no items counts as success.
			if (itemList == null) {
				return true;
			}
			// Get the item in the response message
			byte sta = itemList.get(0).getDataTlv().getValue()[itemList.get(0).getDataTlv().getValOff()];
			switch (sta) {
			case TalreRioConstant.STATE_CMDPROCESS_FAIL :
				Log.error("syncSource " + syncSource.getSourceName() + " error !");
				return false;
				
			case TalreRioConstant.STATE_CMDPROCESS_REFRESH_REQUIRED :
				// set the sync type to slow sync and send the init message again
				syncSource.getSyncSourceConfig().setSyncType(TalreRioConstant.SYNCTYPE_SLOW);
				return processSyncInit();
					
			// any other state: initialization succeeded
			default :
				Log.info("SyncSource :" + this.syncSource.getSourceName() + " process SyncInitRespCmd success.");
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds the SyncInitCmd into sendWsPointer, records its length as the pointer's data length
	 * and returns that length. As a side effect it sets the next anchor to the current time;
	 * startSyncProcess later promotes that value to the last anchor after a fully successful
	 * session.
	 */
	private int buildInitMsg(byte alertId, byte putID) {
		// init VerProtoTlv
		VerProtoTlv verProtoTlv = new VerProtoTlv();
		//init TargetTlv
		TargetTlv targetTlv = new TargetTlv(this.syncSource.getSourceRemoteUri(), null);
		// init SourceTlv
		SourceTlv sourceTlv = new SourceTlv(this.syncSource.getSourceName(), null);
		// Credentials are joined as user:password and Base64-encoded from the platform-default
		// byte form.
		String login = this.syscfg.getUserName() + ":" + this.syscfg.getPassword();
		//Get the user name and password, and Base64 encoding
		String b64login = new String(Base64.encode(login.getBytes()));
		byte[] b64loginByte = null;
		try {
			// Base64 output is ASCII, so taking its UTF-8 bytes leaves the encoded text unchanged;
			// every Java platform supports UTF-8, so the catch is not expected to run.
			b64loginByte = b64login.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		//init CredTlv
		CredTlv credTlv = new CredTlv("syncml:auth-basic", "b64", b64loginByte);
		// save the sync begin time
		syncSource.setNextAnchor(System.currentTimeMillis());
		//init AlertTlv
		AlertTlv alertTlv = new AlertTlv(alertId, credTlv);
		//init ItemTlv
		AnchorTlv anchorTlv = new AnchorTlv(String.valueOf(syncSource.getNextAnchor()), String.valueOf(syncSource.getLastAnchor()));
		Log.debug(syncSource.getSourceName() + "  Last anchor: " + syncSource.getLastAnchor());
		// Read from the source config on every build, so a retry after REFRESH_REQUIRED carries
		// the slow sync type.
		SyncTypeTlv syncTypeTlv = new SyncTypeTlv((byte) syncSource.getSyncSourceConfig().getSyncType());
		ItemTlv itemTlv = new ItemTlv(syncTypeTlv, targetTlv, sourceTlv, anchorTlv);
		//add ItemTlv
		alertTlv.addItemTlv(itemTlv);
		//init DevInfTlv
		DevInfTlv devInf = new DevInfTlv(syscfg.getDevType(), syscfg.getDevID(), syncSource.getSourceName(), 
				"1,2,3,4,5,6,7", syscfg.getMaxMsgSize(), syscfg.getMaxFreeSize());
		//init PutTlv
		PutTlv putTlv = new PutTlv(putID);
		// The device info sent with the put carries the device type, device id, source name, and
		// the max message and free sizes from the config.
		putTlv.setDevInfTlv(devInf);
		//init synchronous initialization command
		SyncInitCmd syncInitCmd = new SyncInitCmd();
		syncInitCmd.setAlertTlv(alertTlv);
		syncInitCmd.setPutTlv(putTlv);
		syncInitCmd.setSourceTlv(sourceTlv);
		syncInitCmd.setTargetTlv(targetTlv);
		syncInitCmd.setVerProtoTlv(verProtoTlv);
		//Construct Synchronous Initialization Command
		int msgLen = syncInitCmd.build(sendWsPointer);
		// The length returned by build is recorded on the pointer as its data length.
		sendWsPointer.setDataLen(msgLen);
		return msgLen;
	}
	
	protected abstract boolean processSync();
	
	/**
	 * Sends the final package and waits for a reply. It returns false only when the send or
	 * receive fails; the reply left in receiveWsPointer is not checked here.
	 */
	protected boolean syncFinal() {
		Log.debug("send sync final package ......");
		//Construct Synchronous Completion Command
		SyncFinalCmd syncFinal = new SyncFinalCmd();
		syncFinal.setVerProtoTlv(new VerProtoTlv());
		syncFinal.setFinalTlv(new FinalTlv());
		int msgLen = syncFinal.build(sendWsPointer);
		sendWsPointer.setDataLen(msgLen);
		//send data and receive
		boolean sent = communicationManage.sendMsgAndReceiveData(sendWsPointer, receiveWsPointer, false);
		if (!sent) {
			Log.error("Send synchronized final information failed  ...");
			return false;
		}
		return true;
	}
	
	//process response message of putTlv of server.
	protected boolean processDownRsp(List<SyncState> syncList) {
		// construct synchronous response message
		buildSyncRespMsg(syncList);
		// The states are already encoded in the send buffer by this point. The caller's list is
		// emptied so it can collect the next batch.
		syncList.clear();
		//send data and receive state
		return communicationManage.sendMsgAndReceiveState(sendWsPointer, receiveWsPointer, true);
	}

	/**
	 * Puts one item into the status for each SyncState, in list order; an empty list builds a
	 * status with no items.
	 */
	private int buildSyncRespMsg(List<SyncState> syncList) {
		SyncRespCmd syncRespCmd = new SyncRespCmd();
		VerProtoTlv verProtoTlv = new VerProtoTlv();
		syncRespCmd.setVerProtoTlv(verProtoTlv);
		StatusTlv statusTlv = new StatusTlv();
		// construct ItemTlv
		for (int i = 0; i < syncList.size(); i++) {
			SyncState syncState = syncList.get(i);
			String targetRef = syncState.getTargetRef();
			TargetRefTlv targetRefTlv = null;
			// A missing target ref leaves the item's TargetRefTlv null rather than building an
			// empty one.
			if (targetRef != null) {
				targetRefTlv = new TargetRefTlv(targetRef);
			}  
			SourceRefTlv sourceRefTlv = new SourceRefTlv(syncState.getSourceRef());
			// The chunk sequence is carried as a 4-byte array with length 4 and offset 0.
			DataTlv dataTlv = new DataTlv(byteArrayUtil.intToByteArray(syncState.getChunkSeq()), 4, 0);
			ItemTlv itemTlv = new ItemTlv(targetRefTlv, sourceRefTlv, dataTlv);
			statusTlv.addItemTlv(itemTlv);
		}
		syncRespCmd.setStatusTlv(statusTlv);
		int msgLen = syncRespCmd.build(sendWsPointer);
		sendWsPointer.setDataLen(msgLen);
		return msgLen;
	}
	
	/*
	 * tell the server that all of synchronous process have been completed, and end the session.
	 */
	protected boolean endSession() {
		//Build and send (tell the server that all synchronized processing has been completed, and end the session)
		VerProtoTlv verProtoTlv = new VerProtoTlv();
		EndTlv endTlv = new EndTlv();
		SessionCompleteCmd sessionCompleteCmd = new SessionCompleteCmd();
		sessionCompleteCmd.setEndTlv(endTlv);
		sessionCompleteCmd.setVerProtoTlv(verProtoTlv);
		int msgLen = sessionCompleteCmd.build(sendWsPointer);
		sendWsPointer.setDataLen(msgLen);
		// Only sends; no reply is read, so true means only that the send succeeded.
		if (!communicationManage.sendMsg(sendWsPointer, false)) {
			Log.error("Send endSession msg failed ...");
			return false;
		}
		return true;
	}
	
	/**
	 * Ends the listener session with 0 before closing the link. Any exception from closing is
	 * caught and printed, so the finally block in startSyncProcess cannot throw from here.
	 */
	protected void DisconnectNetworkLink() {
		//Executing the end synchronous notification
		syncListener.endSession(0);
		Log.debug("close the connection with the server !");
		//close the connection with server
		try {
			// A false result is logged as a close failure and is not passed back to the caller.
			if (!communicationManage.DisconnectNetworkLink()) {
				Log.error("SyncSource :" + syncSource.getSourceName() + " close collection failure.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
