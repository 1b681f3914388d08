/*
 * Carries a PageSeq value as a 4-byte TLV. The constructor encodes the int with intToByteArray and
 * a declared length of 4. toTypedTlvObj reads the header from a buffer and decodes the int from
 * the value bytes.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_PAGESEQ;

/**
 * PageSeq元素的TLV
 * 
 */
public class PageSeqTlv extends TLV {

	private int i_PageSeq; // PageSeq值

	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}

	public PageSeqTlv(int PageSeq) {
		super(TLV_PAGESEQ, 4, byteArrayUtil.intToByteArray(PageSeq), 0);
		this.i_PageSeq = PageSeq;
	}

	/**
	 * Used only by toTypedTlvObj, which sets i_PageSeq after parsing the header.
	 */
	private PageSeqTlv(byte type, int length, byte[] value, int valueOffset) {
		super(type, length, value, valueOffset);
	}

	/**
	 * 取得PageSeq
	 * 
	 * @return
	 */
	public int getPageSeq() {
		return i_PageSeq;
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
	public static PageSeqTlv toTypedTlvObj(ByteArrayPointer p) {
		byte[] pTlv = p.getpPointer();
		int off = p.getDataOff();

		PageSeqTlv pageSeqTlv = new PageSeqTlv(pTlv[off],
				byteArrayUtil.byteArrayToInt(pTlv, off + 1), pTlv, off + TLV_FIXLEN);
		// The sequence number is decoded from the value offset past the header and cached for
		// getPageSeq.
		pageSeqTlv.i_PageSeq = byteArrayUtil.byteArrayToInt(
				pageSeqTlv.getValue(), pageSeqTlv.getValOff());
		return pageSeqTlv;
	}
}
