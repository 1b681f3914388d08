/*
 * Carries a receive state as a 2-byte TLV. The constructor encodes the short with shortToByteArray
 * and a declared length of 2. toTypedTlvObj reads the header from a buffer and decodes the short
 * from the value bytes.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_RECIVESTATE;

/**
 * RecivState元素的TLV
 * 
 */
public class ReciveStateTlv extends TLV {

	private short i_rcvSta; // RecivState值

	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}

	public ReciveStateTlv(short RecivState) {
		super(TLV_RECIVESTATE, 2, byteArrayUtil.shortToByteArray(RecivState), 0);
		this.i_rcvSta = RecivState;
	}

	/**
	 * Used only by toTypedTlvObj, which assigns i_rcvSta after reading the header.
	 */
	private ReciveStateTlv(byte type, int length, byte[] value, int valueOffset) {
		super(type, length, value, valueOffset);
	}

	/**
	 * 取得RecivState
	 * 
	 * @return
	 */
	public short getReciveState() {
		return i_rcvSta;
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
	public static ReciveStateTlv toTypedTlvObj(ByteArrayPointer p) {
		byte[] pTlv = p.getpPointer();
		int off = p.getDataOff();

		ReciveStateTlv reciveStateTlv = new ReciveStateTlv(pTlv[off],
				byteArrayUtil.byteArrayToInt(pTlv, off + 1), pTlv, off + TLV_FIXLEN);
		// Two bytes are decoded as a short starting at the value offset past the 5-byte header,
		// and the result is cached for getReciveState.
		reciveStateTlv.i_rcvSta = byteArrayUtil.byteArrayToShort(
				reciveStateTlv.getValue(), reciveStateTlv.getValOff());
		return reciveStateTlv;
	}

}
