/*
 * Wraps a Record string as a TLV element. The constructor passes the string to the TLV base for
 * encoding. toTypedTlvObj reads the header from a buffer and rebuilds the string from the value
 * bytes.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_RECORD;

/**
 * Record元素的TLV
 * 
 */
public class RecordTlv extends TLV {

	private String s_record; // Record值

	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}

	public RecordTlv(String Record) {
		super(TLV_RECORD, Record, 0);
		this.s_record = Record;
	}

	/**
	 * Used only by toTypedTlvObj; s_record stays unset until it is decoded there.
	 */
	private RecordTlv(byte type, int length, byte[] value, int valueOffset) {
		super(type, length, value, valueOffset);
	}

	/**
	 * 取得Record
	 * 
	 * @return
	 */
	public String getRecord() {
		return s_record;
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
	public static RecordTlv toTypedTlvObj(ByteArrayPointer p) {
		byte[] pTlv = p.getpPointer();
		int off = p.getDataOff();

		RecordTlv recordTlv = new RecordTlv(pTlv[off],
				byteArrayUtil.byteArrayToInt(pTlv, off + 1), pTlv, off + TLV_FIXLEN);
		// Exactly the declared data length is decoded with the platform default charset, and the
		// result is cached so getRecord returns it directly.
		recordTlv.s_record = new String(recordTlv.getValue(), recordTlv
				.getValOff(), recordTlv.getTlvDataLength());
		return recordTlv;
	}

}
