package TalreRio.Util;

/**
 * A window onto a byte array: dataLen bytes from dataOff. findTag and findNextTag walk the
 * TLVs (tag, 4-byte big-endian length, value) that lie side by side in the window, one level
 * deep, and return a window on the whole TLV found, header included.
 */
public class ByteArrayPointer {

	private byte[] pPointer;
	private int dataOff;
	private int dataLen;
	/* where findNextTag goes on from */
	private int nextOff = -1;

	public ByteArrayPointer() {
	}

	public ByteArrayPointer(byte[] p, int dataLen, int dataOff) {
		this.pPointer = p;
		this.dataLen = dataLen;
		this.dataOff = dataOff;
	}

	public byte[] getpPointer() {
		return pPointer;
	}

	public void setpPointer(byte[] p) {
		this.pPointer = p;
	}

	public int getDataOff() {
		return dataOff;
	}

	public void setDataOff(int dataOff) {
		this.dataOff = dataOff;
	}

	public int getDataLen() {
		return dataLen;
	}

	public void setDataLen(int dataLen) {
		this.dataLen = dataLen;
	}

	public ByteArrayPointer findTag(byte tag) {
		return find(tag, dataOff);
	}

	public ByteArrayPointer findNextTag(byte tag) {
		if (nextOff < 0)
			return null;
		return find(tag, nextOff);
	}

	private ByteArrayPointer find(byte tag, int off) {
		// a last TLV cut short (a message larger than the buffer) is still found
		int end = Math.min(dataOff + dataLen, pPointer.length);
		while (off + TLV.TLV_FIXLEN <= end) {
			int len = byteArrayUtil.byteArrayToInt(pPointer, off + 1);
			if (len < 0)
				break;
			if (pPointer[off] == tag) {
				nextOff = off + TLV.TLV_FIXLEN + len;
				return new ByteArrayPointer(pPointer, TLV.TLV_FIXLEN + len, off);
			}
			off += TLV.TLV_FIXLEN + len;
		}
		nextOff = -1;
		return null;
	}
}
