/*
 * Wraps a Next string as a TLV element. The constructor lets the TLV base encode the string.
 * toTypedTlvObj reads the header from a byte buffer and rebuilds the string from the value bytes
 * that follow it.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_NEXT;

/**
 * Next元素的TLV
 * 
 */
public class NextTlv extends TLV {

	private String s_next; // next值

	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}

	public NextTlv(String next) {
		super(TLV_NEXT, next, 0);
		this.s_next = next;
	}

	/**
	 * Used only by toTypedTlvObj; s_next is filled in there from the value bytes.
	 */
	private NextTlv(byte type, int length, byte[] value, int valueOffset) {
		super(type, length, value, valueOffset);
	}

	/**
	 * 取得next值
	 * 
	 * @return
	 */
	public String getNext() {
		return s_next;
	}

	public int toByteArray(byte[] value, int offset) {
		return super.toByteArray(value, offset);

	}

	/**
	 * Tlv字节流转实例
	 * 
	 * @param p
	 *            字节流指针
	 * @return 对应实例
	 */
	public static NextTlv toTypedTlvObj(ByteArrayPointer p) {
		byte[] pTlv = p.getpPointer();
		int off = p.getDataOff();

		NextTlv nextTlv = new NextTlv(pTlv[off], byteArrayUtil.byteArrayToInt(
				pTlv, off + 1), pTlv, off + TLV_FIXLEN);
		// Exactly the declared data length is decoded with the platform default charset, and the
		// result is cached for getNext.
		nextTlv.s_next = new String(nextTlv.getValue(), nextTlv.getValOff(),
				nextTlv.getTlvDataLength());
		return nextTlv;
	}
}
