/*
 * Carries a NextPage number as a 4-byte TLV. The constructor encodes the int with intToByteArray
 * and a declared length of 4. toTypedTlvObj reads the type byte, the length and the value start
 * from a buffer, then decodes the int from the value bytes.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_NEXTPAGE;

/**
 * NextPage元素的TLV
 * 
 */
public class NextPageTlv extends TLV {

	private int i_NextPage; // NextPage值

	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}

	public NextPageTlv(int NextPage) {
		super(TLV_NEXTPAGE, 4, byteArrayUtil.intToByteArray(NextPage), 0);
		this.i_NextPage = NextPage;
	}

	/**
	 * Used only by toTypedTlvObj, which sets i_NextPage after construction.
	 */
	private NextPageTlv(byte type, int length, byte[] value, int valueOffset) {
		super(type, length, value, valueOffset);
	}

	/**
	 * 取得NextPage
	 * 
	 * @return
	 */
	public int getNextPage() {
		return i_NextPage;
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
	public static NextPageTlv toTypedTlvObj(ByteArrayPointer p) {
		byte[] pTlv = p.getpPointer();
		int off = p.getDataOff();

		NextPageTlv nextPageTlv = new NextPageTlv(pTlv[off],
				byteArrayUtil.byteArrayToInt(pTlv, off + 1), pTlv, off + TLV_FIXLEN);
		// The number is cached from the value bytes so getNextPage does not need to touch the
		// buffer again.
		nextPageTlv.i_NextPage = byteArrayUtil.byteArrayToInt(nextPageTlv.getValue(), nextPageTlv.getValOff());
		return nextPageTlv;
	}
}
