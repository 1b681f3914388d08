/*
 * Wraps a Register string as a TLV element. The constructor lets the TLV base encode the string.
 * toTypedTlvObj parses the type byte and int length from a buffer, then turns the value bytes
 * after the header back into the string.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_REGISTER;

/**
 * Register元素的TLV
 * 
 */
public class RegisterTlv extends TLV {

	private String s_register; // Register值

	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}

	public RegisterTlv(String Register) {
		super(TLV_REGISTER, Register, 0);
		this.s_register = Register;
	}

	/**
	 * Used only by toTypedTlvObj, which fills s_register from the value bytes.
	 */
	private RegisterTlv(byte type, int length, byte[] value, int valueOffset) {
		super(type, length, value, valueOffset);
	}

	/**
	 * 取得Register
	 * 
	 * @return
	 */
	public String getRregister() {
		return s_register;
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
	public static RegisterTlv toTypedTlvObj(ByteArrayPointer p) {
		byte[] pTlv = p.getpPointer();
		int off = p.getDataOff();

		RegisterTlv registerTlv = new RegisterTlv(pTlv[off],
				byteArrayUtil.byteArrayToInt(pTlv, off + 1), pTlv, off + TLV_FIXLEN);
		// The string is decoded from exactly the declared data length using the platform default
		// charset, and cached so getRregister returns it.
		registerTlv.s_register = new String(registerTlv.getValue(), registerTlv
				.getValOff(), registerTlv.getTlvDataLength());
		return registerTlv;
	}

}
