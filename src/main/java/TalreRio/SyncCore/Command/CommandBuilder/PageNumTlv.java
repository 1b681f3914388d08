/*
 * Carries a PageNum value as a 4-byte TLV. The constructor encodes the int with intToByteArray and
 * a declared length of 4. toTypedTlvObj decodes the type, the length and the value offset from a
 * buffer, then reads the int stored there.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_PAGENUM;

/**
 * PageNum元素的TLV
 * 
 */
public class PageNumTlv extends TLV {

	private int i_PageNum; // PageNum值

	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}

	public PageNumTlv(int PageNum) {
		super(TLV_PAGENUM, 4, byteArrayUtil.intToByteArray(PageNum), 0);
		this.i_PageNum = PageNum;
	}

	/**
	 * Used only by toTypedTlvObj, which fills i_PageNum once the header is read.
	 */
	private PageNumTlv(byte type, int length, byte[] value, int valueOffset) {
		super(type, length, value, valueOffset);
	}

	/**
	 * 取得PageNum
	 * 
	 * @return
	 */
	public int getPageNum() {
		return i_PageNum;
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
	public static PageNumTlv toTypedTlvObj(ByteArrayPointer p) {
		byte[] pTlv = p.getpPointer();
		int off = p.getDataOff();

		PageNumTlv pageNumTlv = new PageNumTlv(pTlv[off],
				byteArrayUtil.byteArrayToInt(pTlv, off + 1), pTlv, off + TLV_FIXLEN);
		// The page number is decoded from the value offset past the header and cached for
		// getPageNum.
		pageNumTlv.i_PageNum = byteArrayUtil.byteArrayToInt(
				pageNumTlv.getValue(), pageNumTlv.getValOff());
		return pageNumTlv;
	}
}
