/*
 * Wraps one transport agent in a process-wide singleton and sends and receives framed messages
 * with it. EstablishingNetworkLink must run first, to create the agent or point it at a new
 * address; the send and receive methods use the agent directly, and DisconnectNetworkLink drops it
 * so the next connect builds a new one. New requests take the next value of a per-manager sequence
 * counter, while responses reuse the sequence number the agent already holds. All instance methods
 * are synchronized on the instance, so the counter and the agent are used by one thread at a time.
 */
package TalreRio.SyncCore.SyncManager;

import TalreRio.CommunicationToolit.BaseTransportAgentImpl;
import TalreRio.Exception.ReadResponseException;
import TalreRio.SyncCore.Command.ReciveResp;
import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.Log;

public class CommunicationManage {
	private static CommunicationManage instance = null;
	private static Object classLock = CommunicationManage.class;

	private BaseTransportAgentImpl baseTransportAgent;

	/**
	 * Caps both connection attempts and send-and-check rounds at two.
	 */
	private final int RETRY_NUMBER = 2;

	private CommunicationManage() {

	}

	public static CommunicationManage getInst() {
		synchronized(classLock){
			if (instance == null) {
				instance = new CommunicationManage();
			}
		}

		return instance;
	}

	/**
	 * Raised by one for each new request; a retried request keeps its number.
	 */
	int msgSeq = 0;

	public synchronized int getReceiveState() {
		return baseTransportAgent.getReceiveState();
	}
	
	/**
	 * Makes up to RETRY_NUMBER attempts and returns true on the first success. An attempt that
	 * returns false sleeps 50 seconds while holding this object's lock, so other calls on the
	 * manager wait. An attempt that throws is printed and the next one follows at once. When every
	 * attempt fails, a ReadResponseException with CONNECT_ERROR is thrown.
	 */
	public synchronized boolean EstablishingNetworkLink(String ipAddr, int port) throws ReadResponseException {
		Log.debug("connecting the server : " + ipAddr + " , Port: " + port
				+ " ......");

		if (baseTransportAgent == null) {
			baseTransportAgent = new BaseTransportAgentImpl(ipAddr, port);
		} else {
			baseTransportAgent.setServerIP(ipAddr);
			baseTransportAgent.setServerPort(port);
		}
		
		for(int i = 0; i < RETRY_NUMBER; i++){
			try {
				boolean isConnect = baseTransportAgent.openConnection();
				if (isConnect){
					return true;
				}else{
					Log.debug("Sleep 50000 millis, try reConnect ....");
					Thread.sleep(50000);
				}
			} catch (ReadResponseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		throw new ReadResponseException(ReadResponseException.CONNECT_ERROR);
	}

	public synchronized boolean DisconnectNetworkLink() {
		if ((baseTransportAgent != null) ) {
			baseTransportAgent.disConnect();
		}

		baseTransportAgent = null;

		return true;
	}

	/**
	 * Sends the message, reads one reply into rBP and sets its data length, then checks the reply
	 * header with ReciveResp.checkHead. A bad header sends the same bytes again. It returns false
	 * for an empty message or when a send or receive returns 0, and throws RECEIVE_MSG_ERROR when
	 * every round gets a bad header. Example: round 1 bad, round 2 good gives a break with retry
	 * at 2 and a return of true.
	 */
	public synchronized boolean sendMsgAndReceiveState(ByteArrayPointer sBP, ByteArrayPointer rBP, boolean isRsp) {
		boolean result = false;
		int sendMsgLen = sBP.getDataLen();
		if (sendMsgLen == 0) {
			Log.error("message length is zero ...");
			return result;
		} else {
			int msgLen = sendMsgLen;
			int retry;
			for(retry = 1; retry <= RETRY_NUMBER; retry++){
				baseTransportAgent.setSendMsgLen(msgLen);
				
				if (isRsp) {
					// A response echoes the sequence number the agent already holds instead of
					// taking a new one.
					baseTransportAgent.setMsgSeq(baseTransportAgent.getMsgSeq());
				} else {
					// a new sequence number only on the first attempt, retries reuse it
					if (retry == 1){
						msgSeq++;
					}
					baseTransportAgent.setMsgSeq(msgSeq);
				}
				
				if (baseTransportAgent.sendMsg(sBP.getpPointer(),
						sBP.getDataOff(), msgLen) == 0) {
					Log.error("Send msg failed ...");
					return result;
				}
				
				int rcvMsgLen = baseTransportAgent.receiveMsg(rBP.getpPointer(),
						rBP.getDataOff());
				if (rcvMsgLen == 0) {
					Log.error("Receive msg response failed ...");
					return result;
				}
				rBP.setDataLen(rcvMsgLen);
				
				if (ReciveResp.checkHead(rBP)) {
					break;
				}
			}
			// retry only passes RETRY_NUMBER when the loop ran out without a break, meaning no
			// round had a good header.
			if (retry > RETRY_NUMBER){
				Log.error("Send msg failed ...");
				throw new ReadResponseException(ReadResponseException.RECEIVE_MSG_ERROR);
			}
		}
		
		return true ;
	}
	
	/**
	 * After a successful status exchange, reads a second message into the same offset of rBP,
	 * overwriting the status reply. Returns true only when that read gives a non-zero length;
	 * exceptions from the status exchange pass through.
	 */
	public synchronized boolean sendMsgAndReceiveData(ByteArrayPointer sBP, ByteArrayPointer rBP, boolean isRsp) {
		boolean result = false;
		
		if (sendMsgAndReceiveState(sBP, rBP, isRsp)){
			int rcvMsgLen = baseTransportAgent.receiveMsg(rBP.getpPointer(),
					rBP.getDataOff());
			rBP.setDataLen(rcvMsgLen);

			if (rcvMsgLen == 0) {
				return result;
			} else {
				result = true;
			}	
		}
		return result;
	}
	
	/**
	 * Sends only the header, declaring dataLen bytes, so the body must follow through sendMsgBody.
	 * A request takes a new sequence number each call.
	 */
	public synchronized boolean sendMsgHeader(int dataLen , boolean isRsp){
		if (isRsp) {
			baseTransportAgent.setMsgSeq(baseTransportAgent.getMsgSeq());
		} else {
			msgSeq++;
			baseTransportAgent.setMsgSeq(msgSeq);
		}

		baseTransportAgent.setSendMsgLen(dataLen);

		if (baseTransportAgent.sendMsgHead() == 0) {
			return false;
		}else{
			return true;
		}		
	}
	
	public synchronized boolean sendMsgBody(ByteArrayPointer sBP){
		if (baseTransportAgent.sendMsgBody(sBP.getpPointer(),
				sBP.getDataOff(), sBP.getDataLen()) == 0) {
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Sends raw bytes without touching the sequence number or the declared length, so it relies on
	 * a header sent just before.
	 */
	public synchronized boolean sendMsgBody(byte[] buf, int offset, int len){
		if (baseTransportAgent.sendMsgBody(buf, offset, len) == 0) {
			return false;
		}else {
			return true;
		}
	}

	/**
	 * Sends one framed message and reads no reply; an empty message returns false without sending.
	 */
	public synchronized boolean sendMsg(ByteArrayPointer sBP, boolean isRsp) {
		boolean result = false;
		int sendMsgLen = sBP.getDataLen();
		if (sendMsgLen == 0) {
			Log.error("message length is zero ...");
			return result;
		} else {
			int msgLen = sendMsgLen;
			baseTransportAgent.setSendMsgLen(msgLen);
			if (isRsp) {
				baseTransportAgent.setMsgSeq(baseTransportAgent.getMsgSeq());
			} else {
				msgSeq++;
				baseTransportAgent.setMsgSeq(msgSeq);
			}
			
			if (baseTransportAgent.sendMsg(sBP.getpPointer(),
					sBP.getDataOff(), msgLen) == 0) {
				Log.error("Send msg failed ...");
				return result;
			} else {
				result = true;
			}


		}

		return result;
	}

	/**
	 * The length given to the agent is the pointer's full data length, but only flushMsgLen bytes
	 * from its offset are passed to sendMsg, and only flushMsgLen is checked for zero.
	 */
	public synchronized boolean sendFlushMsg(ByteArrayPointer sBP, int flushMsgLen, boolean isRsp) {
		boolean result = false;
		
		int sendMsgLen = sBP.getDataLen();
		
		if (flushMsgLen == 0) {
			Log.error("message length is zero ...");
			return result;
		} else {
			int msgLen = flushMsgLen;
			baseTransportAgent.setSendMsgLen(sendMsgLen);
			if (isRsp) {
				baseTransportAgent.setMsgSeq(baseTransportAgent.getMsgSeq());
			} else {
				msgSeq++;
				baseTransportAgent.setMsgSeq(msgSeq);
			}
			if (baseTransportAgent.sendMsg(sBP.getpPointer(),
					sBP.getDataOff(), msgLen) == 0) {
				Log.error("Send msg failed ...");
				return result;
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns the received length without storing it in rBP's data length.
	 */
	public synchronized int receiveMsg(ByteArrayPointer rBP){

		return baseTransportAgent.receiveMsg(rBP.getpPointer(), rBP.getDataOff());

	}
	
	public synchronized int receiveData(ByteArrayPointer rBP){
		return baseTransportAgent.receiveData(rBP.getpPointer(), rBP.getDataOff());
	}
	
	/**
	 * True only when a positive-length message arrives and its header passes checkHead; rBP's data
	 * length is set whenever something arrives.
	 */
	public synchronized boolean receiveStatus(ByteArrayPointer rBP){
		boolean result = false;
		
		int rcvMsgLen = baseTransportAgent.receiveMsg(rBP.getpPointer(), rBP.getDataOff());
		
		if (rcvMsgLen <= 0) {
			Log.error("Receive msg response failed ... 1111");
			return result;
		} else {
			rBP.setDataLen(rcvMsgLen);
			if (ReciveResp.checkHead(rBP)) {
				result = true;
			}
		}
		return result;
	}

}
