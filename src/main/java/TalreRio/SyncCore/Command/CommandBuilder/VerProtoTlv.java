/*
 * Carries the protocol version string as a TLV. The version lives in one static field shared by
 * every instance, starting at "2.0": the constructor encodes its current value, and each parse
 * overwrites it with the decoded value bytes. A parse therefore changes what getVerProto returns
 * on every instance and what later constructed TLVs encode. main parses a sample buffer and logs
 * the result.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Exception.ReadResponseException;
import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.Log;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_VERPROTO;

public class VerProtoTlv extends TLV {
	
	/**
	 * Static and shared, so its value is the last one parsed, or "2.0" before any parse.
	 */
	private static String s_verProto = "2.0";

	public static TLV toTlvObj(ByteArrayPointer pointer) {
		return VerProtoTlv.toTypedTlvObj(pointer);
	}
	
	public VerProtoTlv() {
		super(TLV_VERPROTO, s_verProto, 0);
	}

	private VerProtoTlv(byte tag, int length, byte[] value, int valOff) {
		super(tag, length, value, valOff);
	}

	public String getVerProto() {
		return s_verProto;
	}

	@Override
	public int toByteArray(byte[] buffer, int offset) {

		return super.toByteArray(buffer, offset);
	}

	public static VerProtoTlv toTypedTlvObj(ByteArrayPointer p) {
		byte[] pTlv = p.getpPointer();
		int offset = p.getDataOff();

		VerProtoTlv tlv = new VerProtoTlv(pTlv[offset],
				readDataLength(pTlv, offset), pTlv,
				offset + TLV_FIXLEN);

		// Writes the static field, not an instance field, so the decoded value becomes the one
		// every instance reports.
		s_verProto = new String(tlv.getValue(), tlv.getValOff(),
				tlv.getTlvDataLength());

		return tlv;
	}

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

	/**
	 * Fills a 15-byte buffer with a tag byte, the header's length bytes, and then ten value bytes
	 * after the 5-byte header, and logs the version parsed from it.
	 */
	public static void main(String[] args) {
		byte[] buf = new byte[15 ];
		buf[0] = 5;
		buf[4] = 10;
		
		buf[5] = 70;
		buf[6] = 122;
		buf[7] = 83;
		buf[8] = 121;
		buf[9] = 110;
		buf[10] = 99;
		buf[11] = 47;
		buf[12] = 50;
		buf[13] = 46;
		buf[14] = 48;
		
		ByteArrayPointer p = new ByteArrayPointer(buf, buf.length, 0);
		
		VerProtoTlv verTlv = VerProtoTlv.toTypedTlvObj(p);
		
		Log.info(verTlv.getVerProto());
		
	}
}
