/*
 * Carries one item received from the server, or one chunk of a file, to the sync source. It holds
 * the item's server and local keys, the operation type, and the content as a ByteArrayPointer
 * window. For a chunked file, chunkNum, chunkSeq, size and fileOff place this piece within the
 * whole. Every field is plain mutable state, set one by one through its setter.
 */
package TalreRio.SyncCore.SyncStatusManager;

import TalreRio.Util.ByteArrayPointer;

/**
 * One item (or one chunk of a file) received from the server and handed to the sync source.
 */
public class SyncItem {

	private String serverKey;
	private String localKey;
	private int operType;
	private ByteArrayPointer content;
	/**
	 * Counts and sequence numbers are ints, while size and fileOff are longs, so file lengths and
	 * offsets are not capped at the int range.
	 */
	private int chunkNum;
	private int chunkSeq;
	private long size;
	private long fileOff;

	public String getServerKey() {
		return serverKey;
	}

	public void setServerKey(String serverKey) {
		this.serverKey = serverKey;
	}

	public String getLocalKey() {
		return localKey;
	}

	public void setLocalKey(String localKey) {
		this.localKey = localKey;
	}

	public int getOperType() {
		return operType;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}

	public ByteArrayPointer getContent() {
		return content;
	}

	public void setContent(ByteArrayPointer content) {
		this.content = content;
	}

	public int getChunkNum() {
		return chunkNum;
	}

	public void setChunkNum(int chunkNum) {
		this.chunkNum = chunkNum;
	}

	public int getChunkSeq() {
		return chunkSeq;
	}

	public void setChunkSeq(int chunkSeq) {
		this.chunkSeq = chunkSeq;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getFileOff() {
		return fileOff;
	}

	public void setFileOff(long fileOff) {
		this.fileOff = fileOff;
	}
}
