/*
 * Carries a type string as a TLV: the public constructor gives the string to the base for encoding
 * and keeps a copy for getType. toTypedTlvObj checks and reads the header from a pointer, then
 * decodes the value bytes into the type string, and serialization is left wholly to the base
 * class.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Exception.ReadResponseException;
import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_TYPE;

public class TypeTlv extends TLV {
	private String s_type;

	public static TLV toTlvObj(ByteArrayPointer pointer) {
		return TypeTlv.toTypedTlvObj(pointer);
	}
	
	public TypeTlv(String type) {
		super(TLV_TYPE, type, 0);
		s_type = type;
	}

	private TypeTlv(byte tag, int length, byte[] value, int valOff) {
		super(tag, length, value, valOff);
	}

	public String getType() {
		return s_type;
	}

	@Override
	public int toByteArray(byte[] buffer, int offset) {
		return super.toByteArray(buffer, offset);
	}

	public static TypeTlv toTypedTlvObj(ByteArrayPointer p) {
		byte[] pTlv = p.getpPointer();
		int offset = p.getDataOff();

		TypeTlv tlv = new TypeTlv(pTlv[offset], readDataLength(pTlv, offset),
				pTlv, offset + TLV_FIXLEN);

		// Decodes exactly the checked data length from valOff, using the platform default charset,
		// which is what this String constructor uses.
		tlv.s_type = new String(tlv.getValue(), tlv.getValOff(),
				tlv.getTlvDataLength());
		return tlv;
	}

	/**
	 * Rejects a header that does not fit the buffer or a length that is negative or runs past its
	 * end.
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
