/*
 * Wraps a LocURI string as a TLV element. The public constructor hands the string to the TLV base
 * for encoding. toTypedTlvObj rebuilds an instance from a byte buffer: it reads the type byte,
 * then the int length right after it, then turns the value bytes after the fixed header back into
 * the string.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_LOCURI;

/**
 * LocURI元素的TLV
 * 
 */
public class LocURITlv extends TLV {

	private String s_locURI; // 本机URI

	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}

	public LocURITlv(String LocURI) {
		super(TLV_LOCURI, LocURI, 0);
		this.s_locURI = LocURI;
	}

	/**
	 * Used only by toTypedTlvObj; s_locURI stays unset until that method fills it from the value
	 * bytes.
	 */
	private LocURITlv(byte type, int length, byte[] value, int valueOffset) {
		super(type, length, value, valueOffset);
	}

	/**
	 * 取得LocURI
	 * 
	 * @return
	 */
	public String getLocURI() {
		return s_locURI;
	}

	public int toByteArray(byte[] value, int offset) {
		return super.toByteArray(value, offset);

	}

	/**
	 * Tlv字节流转实例
	 * 
	 * @param p
	 *            Tlv字节流指针
	 * @return 对应实例
	 */
	public static LocURITlv toTypedTlvObj(ByteArrayPointer p) {
		byte[] pTlv = p.getpPointer();
		int off = p.getDataOff();

		LocURITlv locURITlv = new LocURITlv(pTlv[off],
				byteArrayUtil.byteArrayToInt(pTlv, off + 1), pTlv, off + TLV_FIXLEN);
		// Decodes exactly the declared data length using the platform default charset, and caches
		// the result so getLocURI needs no further parsing.
		locURITlv.s_locURI = new String(locURITlv.getValue(), locURITlv
				.getValOff(), locURITlv.getTlvDataLength());
		return locURITlv;
	}
}
