/*
 * Carries a free-size value as an 8-byte TLV. The constructor converts the long with
 * byteArrayUtil.longToByteArray and declares a data length of 8. toTypedTlvObj reads the long back
 * from the value start of a parsed buffer.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_MAXFREESIZE;

/**
 * MaxFreeSize元素的TLV
 * 
 */
public class MaxFreeSizeTlv extends TLV {
	private long i_freeSize; // freeSize值

	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}

	public MaxFreeSizeTlv(long freeSize) {
		super(TLV_MAXFREESIZE, 8, byteArrayUtil.longToByteArray(freeSize), 0);
		this.i_freeSize = freeSize;
	}

	/**
	 * Used only by toTypedTlvObj, which fills i_freeSize after construction.
	 */
	private MaxFreeSizeTlv(byte type, int length, byte[] value, int valueOffset) {
		super(type, length, value, valueOffset);
	}

	/**
	 * 取得freeSize值
	 * @return
	 */
	public long getFreeSize() {
		return i_freeSize;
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
	public static MaxFreeSizeTlv toTypedTlvObj(ByteArrayPointer p) {
		byte[] pTlv = p.getpPointer();
		int off = p.getDataOff();

		MaxFreeSizeTlv maxFreeSizeTlv = new MaxFreeSizeTlv(pTlv[off],
				byteArrayUtil.byteArrayToInt(pTlv, off + 1), pTlv, off + TLV_FIXLEN);
		// The number is read starting at the value offset, just past the 5-byte header, and cached
		// so getFreeSize works the same for built and parsed objects.
		maxFreeSizeTlv.i_freeSize = byteArrayUtil
				.byteArrayToLong(maxFreeSizeTlv.getValue(), maxFreeSizeTlv
						.getValOff());
		return maxFreeSizeTlv;
	}

}
