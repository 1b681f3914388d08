/*
 * Frames and exchanges binary messages with one server over a TCP socket. Each message starts with
 * a 36-byte header of five fields: a length, a flag, a client session, a five-word server session
 * and a sequence number. openConnection connects and stamps a time-based client session into the
 * outgoing header. setMsgSeq and setSendMsgLen must fill the header before sendMsg, or before
 * sendMsgHead followed by sendMsgBody, writes it. receiveMsg reads one reply header and as much
 * body as fits the caller's buffer, and receiveData drains whatever is left; the server session
 * from the last received header is copied into each outgoing header.
 */
package TalreRio.CommunicationToolit;

import TalreRio.Exception.ReadResponseException;
import TalreRio.Exception.WriteRequestException;
import TalreRio.Util.Log;
import TalreRio.Util.byteArrayUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

public class BaseTransportAgentImpl implements TransportAgent {
	private final int TRAN_MEM_SIZE = 1024; // Size of communications buffers

	// 通讯头结构
	// uint32_t msgLen; // 消息长度
	// uint32_t trxFlag; // 交易标志
	// uint32_t cSession; // 客户端SESSION
	// uint32_t sSession[5]; // 服务器端SESSION
	// uint32_t msgSeq; // 消息序列号
	private final int OFFSET_MSGLEN = 0;
	private final int OFFSET_FLAG = 4;
	private final int OFFSET_CSESSION = 8;
	/**
	 * The server session field holds five ints, bytes 12 through 31, so the next field starts at
	 * 32; setSSession copies exactly that 20-byte span.
	 */
	private final int OFFSET_SSESSION = 12;
	private final int OFFSET_MSGSEQ = 32;

	private final int MSGHEADER_LEN = 36; // 消息头的长度
	/**
	 * Outgoing header, filled in field by field by the setters and written as-is on each send;
	 * fields keep their last values between sends until changed or cleared.
	 */
	private byte sendMsgHeader[] = new byte[MSGHEADER_LEN];
	/**
	 * Last header read by receiveMsg; its server session bytes feed the next outgoing header.
	 */
	private byte rcvMsgHeader[] = new byte[MSGHEADER_LEN];

	private int msgSeq;
	private int cSession;
	/**
	 * Body length announced by the last received header, and the body bytes stored so far;
	 * receiveData subtracts the second from the first to know how much remains.
	 */
	private int rcvMsgTotalLen;
	private int rcvMsgLen;
	/**
	 * Length field last set by setSendMsgLen; a value of 36 or less makes sendMsg and sendMsgHead
	 * send nothing.
	 */
	private int sendMsgLen;

	private String serverIP;
	private int serverPort;

	/**
	 * One of the RECEIVESTATE constants: DEFAULT after any send, FLASH when a body read stopped
	 * because the caller's buffer filled, DONE otherwise.
	 */
	private int receiveState;// 接收状体

	private OutputStream out;
	private InputStream in;
	private int timeout; // 接收数据的超时时间
	private Socket socket;

	public BaseTransportAgentImpl() {
	}

	/**
	 * 构造入口点
	 * 
	 * @param serverIP
	 * @param serverPort
	 */
	public BaseTransportAgentImpl(String serverIP, int serverPort) {
		this.serverIP = serverIP;
		this.serverPort = serverPort;
		// The same value bounds both the connect attempt and each blocking read.
		this.timeout = 180000; // 缺省接收超时时间为3分钟，单位毫秒
	}

	/**
	 * 构造入口点
	 * 
	 * @param serverIP
	 * @param serverPort
	 * @param timeout
	 */
	public BaseTransportAgentImpl(String serverIP, int serverPort, int timeout) {
		this.serverIP = serverIP;
		this.serverPort = serverPort;
		this.timeout = timeout;
	}

	/**
	 * 设置发送消息的长度到消息头
	 * 
	 * @param msgLen
	 */
	public void setSendMsgLen(int msgLen) {

		// The length field counts every byte after itself, the rest of the header (32) plus the
		// body; for a 19-byte body the field becomes 19 + 36 - 4 = 51.
		sendMsgLen = msgLen + MSGHEADER_LEN - 4;
		// -4 指消息长度字段后到消息末尾的长度
		byteArrayUtil.intToByteArray(sendMsgLen, sendMsgHeader, OFFSET_MSGLEN);

	}

	/**
	 * 得到接收消息的长度
	 */
	public int getRcvMsgLen() {

		// 接收消息的长度
		return rcvMsgLen;
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	/**
	 * @return the serverPort
	 */
	public int getServerPort() {
		return serverPort;
	}

	/**
	 * @param serverPort
	 *            the serverPort to set
	 */
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	/**
	 * 设置发送消息的流水
	 * 
	 * @param msgSeq
	 */
	public void setMsgSeq(int msgSeq) {

		// Written into the outgoing header at once, so it applies to every later send until
		// changed; receiveMsg later overwrites the msgSeq field with the reply's number but leaves
		// these header bytes alone.
		byteArrayUtil.intToByteArray(msgSeq, sendMsgHeader, OFFSET_MSGSEQ);
		this.msgSeq = msgSeq;

	}

	public int getMsgSeq() {
		return this.msgSeq;

	}

	/**
	 * 断开连接
	 */
	public void disConnect() {

		// Streams are closed before the socket; an IOException is only printed, and the reset
		// below still runs so openConnection will build a new Socket.
		try {
			if (socket != null) {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				if (!socket.isClosed())
					socket.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		socket = null;
		// Clearing both headers drops the sessions, length and sequence, so they must be set again
		// after reconnecting.
		Arrays.fill(sendMsgHeader, (byte) 0);
		Arrays.fill(rcvMsgHeader, (byte) 0);
	} // end of disConnect

	/**
	 * 打开连接
	 * 
	 * @return 成功连接返回true，失败抛出ReadResponseException
	 * 
	 */
	public synchronized boolean openConnection() throws ReadResponseException {

		// An existing connected socket is reused and nothing inside the check below runs, so the
		// client session stays as it was.
		if (socket == null) {
			socket = new Socket();
		}
		try {

			if (!socket.isConnected()) {
				socket.connect(new InetSocketAddress(serverIP, serverPort),
						timeout);// 创建与服务器连接的Socket
				Log.debug("Connection is success..., " + "Server IP: "
						+ serverIP + " , Port: " + serverPort);
				socket.setSoTimeout(timeout); // 设置超时时间

				in = socket.getInputStream();
				out = socket.getOutputStream();

				Arrays.fill(sendMsgHeader, (byte) 0);
				Arrays.fill(rcvMsgHeader, (byte) 0);
				// A fresh client session is stamped only for a new connection, after the headers
				// are cleared.
				setCSession();
			}

		} catch (IOException ioe) {
			Log.debug("TCP/IP Connection failed..., Server IP: " + serverIP
					+ " , Port: " + serverPort);
			Log.error(ioe.getMessage());
			// Failure tears everything down so the next call starts from a new Socket.
			disConnect();
			throw new ReadResponseException(ioe);
		}
		return true;

	}

	/**
	 * 接收服务器的响应的消息
	 * 
	 * @param pmem
	 * @param offset
	 * @return 返回接收到的消息体长度
	 * 
	 */
	synchronized public int receiveMsg(byte[] pmem, int offset)
			throws ReadResponseException {
		int len = 0;
		rcvMsgLen = 0;
		receiveState = RECEIVESTATE_DONE;

		int rcvlen, readlen;
		try {
			Log.debug("receive msg ..., " + "Server IP: " + serverIP
					+ " , Port: " + serverPort);
			Arrays.fill(rcvMsgHeader, (byte) 0);
			rcvlen = MSGHEADER_LEN;

			// 1.接收消息的消息头
			while (rcvlen > 0) {
				// read may return fewer bytes than asked, so the loop advances len until all 36
				// header bytes are in; -1 means the server closed the stream.
				readlen = in.read(rcvMsgHeader, len, rcvlen);
				if (readlen == -1) {
					Log.error("receive msg failed..., " + "Server IP: "
							+ serverIP + " , Port: " + serverPort);
					throw new ReadResponseException(
							ReadResponseException.DISCONNECT_ERROR);
				}
				rcvlen -= readlen;
				len += readlen;
			}
			len = 0;
			// The reply's sequence number replaces msgSeq, so getMsgSeq reports it after a
			// receive. The length field is turned back into a body length: a field of 51 gives 51
			// - 36 + 4 = 19 body bytes.
			msgSeq = byteArrayUtil.byteArrayToInt(rcvMsgHeader, OFFSET_MSGSEQ);
			// 得到整个响应的消息长度，（+4）指消息长度字段后到消息末尾的长度
			rcvMsgTotalLen = byteArrayUtil.byteArrayToInt(rcvMsgHeader,
					OFFSET_MSGLEN)
					- MSGHEADER_LEN + 4;
			Log.debug("receive msg total len : " + rcvMsgTotalLen);

			// An oversize body is only logged; the loop below fills the buffer and leaves the
			// remainder for receiveData.
			if (rcvMsgTotalLen > pmem.length - offset) {
				Log.info("Receiving data than communications buffer size");
			}

			// 2.接收消息的消息体
			rcvlen = rcvMsgTotalLen;
			while (rcvlen > 0) {
				// Each read asks for the smaller of the space left in pmem after offset and the
				// bytes still owed, so the buffer is never overrun; a 19-byte body with 10 bytes
				// of space reads at most 10.
				if (rcvlen > pmem.length - offset - len) {
					readlen = in.read(pmem, (offset + len), pmem.length
							- offset - len);// 将响应的消息顺序的存入缓冲区
				} else {
					readlen = in.read(pmem, (offset + len), rcvlen);// 将响应的消息顺序的存入缓冲区
				}
				if (readlen == -1) {
					Log.error("receive msg failed..., " + "Server IP: "
							+ serverIP + " , Port: " + serverPort);
					throw new ReadResponseException(
							ReadResponseException.DISCONNECT_ERROR);
				}
				Log.debug("receive msg len : " + readlen);
				rcvlen -= readlen;
				len += readlen;// 已接收到消息的长度

				// When pmem is full and the message still has bytes, arrived or not, the state becomes
				// RECEIVESTATE_FLASH and the caller must call receiveData with a fresh buffer.
				if ((len == (pmem.length - offset))) {
					if (rcvlen > 0) {
						receiveState = RECEIVESTATE_FLASH;
						break;
					}
				}
			}
			// 3.没有需要接受的数据，接受完成。
			if (receiveState != RECEIVESTATE_FLASH) {
				receiveState = RECEIVESTATE_DONE;
			}
			// rcvMsgLen was zeroed at the start, so this records only the body bytes taken in this
			// call, which receiveData later subtracts from the total.
			rcvMsgLen = rcvMsgLen + len;

		} catch (IOException ioe) {
			Log.debug("receive msg failed..., " + "Server IP: " + serverIP
					+ " , Port: " + serverPort);
			throw new ReadResponseException(ioe);
		}

		return len;

	} // end of receiveMsg

	synchronized public int receiveData(byte[] pmem, int offset)
			throws ReadResponseException {
		int len = 0;
		int rcvlen, readlen;

		receiveState = RECEIVESTATE_DONE;

		// Local copies shadow the fields; the remainder is the total minus what earlier calls
		// stored, e.g. 19 - 10 = 9. If nothing remains, the loop is skipped, 0 is returned and the
		// state is DONE.
		int rcvMsgTotalLen = this.rcvMsgTotalLen;
		int rcvMsgLen = this.rcvMsgLen;
		rcvlen = rcvMsgTotalLen - rcvMsgLen;// 剩余未接收的消息长度

		try {

			// 1.接收消息的数据
			Log.debug("receive data ..., " + "Server IP: " + serverIP
					+ " , Port: " + serverPort);
			while (rcvlen > 0) {
				if (rcvlen > pmem.length - offset - len) {
					readlen = in.read(pmem, (offset + len), pmem.length
							- offset - len);// 将响应的消息顺序的存入缓冲区
				} else {
					readlen = in.read(pmem, (offset + len), rcvlen);// 将响应的消息顺序的存入缓冲区
				}

				if (readlen == -1) {
					Log.error("receive msg failed..., " + "Server IP: "
							+ serverIP + " , Port: " + serverPort);
					throw new ReadResponseException(
							ReadResponseException.DISCONNECT_ERROR);
				}
				Log.debug("receive data msg len : " + readlen);
				rcvlen -= readlen;
				len += readlen;// 已接收到消息的长度

				// A full buffer with bytes still owed ends the call with FLASH, so callers repeat
				// receiveData with a fresh buffer until the state is DONE.
				if ((len == (pmem.length - offset))) {

					if (rcvlen > 0) {
						receiveState = RECEIVESTATE_FLASH;
						break;
					}
				}
			}
			// 3.没有需要接受的数据，接受完成。
			if (receiveState != RECEIVESTATE_FLASH) {
				receiveState = RECEIVESTATE_DONE;
			}

		} catch (IOException ioe) {
			Log.debug("receive msg failed..., " + "Server IP: " + serverIP
					+ " , Port: " + serverPort);

			throw new ReadResponseException(ioe);
		}
		// Accumulating here lets the next call resume where this one stopped.
		this.rcvMsgLen = this.rcvMsgLen + len;
		return len;
	}

	/**
	 * 发送消息头
	 * 
	 * @return 成功返回发送消息头的长度，失败返回0
	 * 
	 */
	synchronized public int sendMsgHead() throws WriteRequestException {
		// Clearing the receive counters makes a later receiveData find nothing left until
		// receiveMsg reads a new header.
		int result = MSGHEADER_LEN;// 表示消息头
		rcvMsgLen = 0;
		rcvMsgTotalLen = 0;
		receiveState = RECEIVESTATE_DEFAULT;

		try {
			// A length field of 36 or less, meaning setSendMsgLen was given 4 or less or never
			// called, returns 0 with nothing written; unlike sendMsg, sendMsgLen is not reset
			// here.
			if ((sendMsgLen == 0) || (sendMsgLen <= MSGHEADER_LEN)) {
				Log.error("Message length is error ...");

				result = 0;
			} else {
				Log.debug("send msg header..., " + "Server IP: " + serverIP
						+ " , Port: " + serverPort);
				// Echoes the server session from the last received header.
				setSSession(rcvMsgHeader, OFFSET_SSESSION);

				out.write(sendMsgHeader, 0, MSGHEADER_LEN);// 将消息头发送到服务器
				out.flush();// 强行输出
				Log.debug("send msg header success...");
			}
		} catch (IOException ioe) {
			Log.debug("send msg failed..., " + "Server IP: " + serverIP
					+ " , Port: " + serverPort);
			throw new WriteRequestException(ioe);
		}
		return result;
	}

	/**
	 * 发送消息体
	 * 
	 * @param pmem
	 * @param offset
	 * @param len
	 * @return 成功返回发送消息的长度，失败返回0
	 * 
	 */
	synchronized public int sendMsgBody(byte[] pmem, int offset, int len)
			throws WriteRequestException {
		rcvMsgLen = 0;
		rcvMsgTotalLen = 0;
		receiveState = RECEIVESTATE_DEFAULT;

		try {
			// Writes only the body, so sendMsgHead must have sent the matching header first; len
			// is not checked against sendMsgLen.
			if (len == 0) {
				Log.error("Message length is zero ...");

				len = 0;
			} else {
				Log.debug("send msg bady..., " + "Server IP: " + serverIP
						+ " , Port: " + serverPort);
				Log.debug("send msg total len : " + len);

				out.write(pmem, offset, len);
				out.flush();// 强行输出
			}
		} catch (IOException ioe) {
			Log.debug("send msg failed..., " + "Server IP: " + serverIP
					+ " , Port: " + serverPort);
			throw new WriteRequestException(ioe);
		}
		return len;
	}

	/**
	 * 发送完整的消息头、消息体
	 * 
	 * @param pmem
	 * @param offset
	 * @param len
	 * @return 成功返回发送消息的长度，失败返回0
	 * 
	 */
	synchronized public int sendMsg(byte[] pmem, int offset, int len)
			throws WriteRequestException {
		int msglen = len;
		rcvMsgLen = 0;
		rcvMsgTotalLen = 0;
		receiveState = RECEIVESTATE_DEFAULT;

		try {
			if ((sendMsgLen == 0) || (sendMsgLen <= MSGHEADER_LEN)) {
				Log.error("Message length is error ...");

				len = 0;
				return len;
			} else {
				Log.debug("send msg header..., " + "Server IP: " + serverIP
						+ " , Port: " + serverPort);
				setSSession(rcvMsgHeader, OFFSET_SSESSION);
				// Header and body are written back to back and flushed once; the count returned is
				// the body length only.
				out.write(sendMsgHeader, 0, MSGHEADER_LEN);// 将消息头和消息体顺序发送到服务器
				Log.debug("send msg total len : " + msglen);

				out.write(pmem, offset, msglen);
				out.flush();// 强行输出
			}

		} catch (IOException ioe) {
			Log.debug("send msg failed..., " + "Server IP: " + serverIP
					+ " , Port: " + serverPort);
			throw new WriteRequestException(ioe);
		}
		// Reset after each successful send, so setSendMsgLen must be called before every sendMsg.
		sendMsgLen = 0;

		return len;

	} // end of sendMsg

	/**
	 * 用当前时间生成客户端session并写入发送消息头中客户端session的位置
	 */
	private void setCSession() {

		// The cast keeps only the low 32 bits of the millisecond clock, so the value can be
		// negative.
		cSession = (int) System.currentTimeMillis();
		byteArrayUtil.intToByteArray(cSession, sendMsgHeader, OFFSET_CSESSION);

	}

	/**
	 * 将响应消息头中的服务器端的session赋给发送消息的服务器端的session
	 * 
	 * @param sSession
	 */
	private void setSSession(byte[] sSession, int offset) {

		// Copies 32 - 12 = 20 bytes from the given header at offset into the same positions of the
		// outgoing header.
		System.arraycopy(sSession, offset, sendMsgHeader, OFFSET_SSESSION,
				OFFSET_MSGSEQ - OFFSET_SSESSION);

	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return this.timeout;
	}

	/**
	 * Demo loop: sends a fixed text with a rising sequence number and reads each reply into a
	 * 1024-byte buffer, stopping when a reply carries an empty body.
	 */
	public static void main(String args[]) {
		String test = "haha, it's test....";
		BaseTransportAgentImpl baseTransportAgent = new BaseTransportAgentImpl(
				"10.8.2.131 ", 4703, 18000);
		boolean bConnect = baseTransportAgent.openConnection();

		if (bConnect) {

			for (int i = 0;; i++) {
				baseTransportAgent.setMsgSeq(i);
				baseTransportAgent.setSendMsgLen(test.length());
				baseTransportAgent.sendMsg(test.getBytes(), 0, test.length());
				byte[] bodymsg = new byte[1024];
				int len = baseTransportAgent.receiveMsg(bodymsg, 0);
				if (len == 0)
					return;
			}
		}

	}

	/**
	 * @return the receiveState
	 */
	public int getReceiveState() {
		return receiveState;
	}
}
