/*
 * Represents a one-byte UTC flag TLV. The public constructor encodes a single value byte of 1, and
 * parsing checks the header bounds and then takes the first value byte as the flag.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Exception.ReadResponseException;
import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_UTC;

public class UTCTlv extends TLV {

	/**
	 * Starts at 1, so a parsed TLV with an empty value reports 1.
	 */
	private byte c_UTC = 1;

	public static TLV toTlvObj(ByteArrayPointer pointer) {
		return UTCTlv.toTypedTlvObj(pointer);
	}
	
	public UTCTlv() {
		super(TLV_UTC, 1, new byte[] { 1 }, 0);
		c_UTC = 1;
	}

	private UTCTlv(byte tag, int length, byte[] value, int valOff) {
		super(tag, length, value, valOff);
	}

	public byte getUtc() {
		return c_UTC;
	}

	@Override
	public int toByteArray(byte[] buffer, int offset) {
		return super.toByteArray(buffer, offset);
	}

	public static UTCTlv toTypedTlvObj(ByteArrayPointer p) {
		byte[] pTlv = p.getpPointer();
		int offset = p.getDataOff();

		UTCTlv tlv = new UTCTlv(pTlv[offset], readDataLength(pTlv, offset),
				pTlv, offset + TLV_FIXLEN);

		// With a zero data length no value byte exists, so the default is kept rather than reading
		// the byte after the header.
		if (tlv.getTlvDataLength() > 0) {
			tlv.c_UTC = tlv.getValue()[tlv.getValOff()];
		}

		return tlv;
	}

	/**
	 * Header must fit the buffer; the length must be non-negative and fit in the remaining bytes.
	 */
	private static int readDataLength(byte[] buf, int offset) {
		if (offset < 0 || offset > buf.length - TLV_FIXLEN) {
			throw new ReadResponseException("TLV header exceeds message data");
		}
		int length = byteArrayUtil.byteArrayToInt(buf, offset + 1);
		if (length < 0 || length > buf.length - offset - TLV_FIXLEN) {
			throw new ReadResponseException("TLV length exceeds message data");
		}
		return length;
	}
}
