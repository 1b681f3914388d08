/*
 * Carries a maximum message size as a 4-byte TLV. The constructor encodes the int with
 * byteArrayUtil.intToByteArray and declares a length of 4. toTypedTlvObj decodes the int from the
 * value bytes of a parsed buffer.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_MAXMSGSIZE;

/**
 * MaxMsgSize元素的TLV
 * 
 */
public class MaxMsgSizeTlv extends TLV {

	private int i_msgSize; // msgSize值
	
	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}
	
	public MaxMsgSizeTlv(int maxMsgSize) {
		super(TLV_MAXMSGSIZE, 4, byteArrayUtil.intToByteArray(maxMsgSize), 0);
		this.i_msgSize = maxMsgSize;
	}
	
	/**
	 * Used only by toTypedTlvObj; i_msgSize is assigned afterwards from the value bytes.
	 */
	private MaxMsgSizeTlv(byte type, int length, byte[] value, int valueOffset) {
		super(type, length, value, valueOffset);
	}
	
	/**
	 * 取得MsgSize值
	 * @return
	 */
	public int getMsgSize() {
		return i_msgSize;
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
	public static MaxMsgSizeTlv toTypedTlvObj(ByteArrayPointer p) {
		byte[] pTlv = p.getpPointer();
		int off = p.getDataOff();

		MaxMsgSizeTlv maxMsgSizeTlv = new MaxMsgSizeTlv(pTlv[off],
				byteArrayUtil.byteArrayToInt(pTlv, off + 1), pTlv, off + TLV_FIXLEN);
		// The int is read from the value offset that follows the header, so getMsgSize returns the
		// same number whether the object was built or parsed.
		maxMsgSizeTlv.i_msgSize = byteArrayUtil.byteArrayToInt(maxMsgSizeTlv.getValue(), maxMsgSizeTlv.getValOff());
		return maxMsgSizeTlv;
	}

}
