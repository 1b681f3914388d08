package TalreRio.CommunicationToolit;

import java.io.IOException;

/**
 * 传输器
 * 
 * 
 */
public interface TransportAgent {

	/** 缺省接收状态。 */
	int RECEIVESTATE_DEFAULT = 0;

	/** 接收数据完成。 */
	int RECEIVESTATE_DONE = 1;

	/** 中间状态。 */
	int RECEIVESTATE_FLASH = 2;

	/**
	 * 设置发送消息的长度到消息头
	 * 
	 * @param msgLen
	 *            发送消息的长度
	 */
	void setSendMsgLen(int msgLen);

	/**
	 * 得到接收消息的长度
	 * 
	 * @return 接收消息的长度
	 */
	int getRcvMsgLen();

	/**
	 * 设置发送消息的流水
	 * 
	 * @param msgseq
	 *            发送消息的流水
	 */
	void setMsgSeq(int msgseq);

	/**
	 * 获取消息的流水
	 * 
	 * @return 消息的流水
	 */
	int getMsgSeq();

	/**
	 * 断开连接
	 */
	void disConnect();

	/**
	 * 打开连接
	 * 
	 * @return 成功连接返回true
	 */
	boolean openConnection();

	/**
	 * 接收服务器的响应的消息
	 * 
	 * @param pmem
	 *            用来存放响应消息的内存的首地址
	 * @param offset
	 *            消息偏移
	 * @return 接收到的消息的长度
	 * @throws IOException
	 *             网络异常
	 */
	int receiveMsg(byte[] pmem, int offset) throws IOException;

	/**
	 * 发送完整的消息头、消息体
	 * 
	 * @param pmem
	 *            消息在内存中的首地址
	 * @param offset
	 *            消息偏移
	 * @param len
	 *            消息的长度
	 * @return 成功发送消息的长度
	 * @throws IOException
	 *             网络异常
	 */
	int sendMsg(byte[] pmem, int offset, int len) throws IOException;

}
