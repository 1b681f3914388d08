package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_CANDELTASYNC;

/**
 *
 * @Development Scope: Support the canDeltaSyncTlv TAG.
 */
public class CanDeltaSyncTlv extends TLV{

	//refer to the canDeltaSyncTlv value in this object
	private byte canDeltaSync;

	/**
	 * Implement the toTlvObj function in abstract class TLV.
	 * @param p - The ByteArrayPointer
	 * @return the CanDeltaSyncTlv object
	 */
	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}

	/**
	 * 构造方法，参数为一个字节的value
	 * @param value - The canDeltaSync flag
	 */
	public CanDeltaSyncTlv(byte value) {
		super(TLV_CANDELTASYNC, 1, new byte[]{value}, 0);
		this.canDeltaSync = value;
	}

	/**
	 * Construct the CanDeltaSyncTlv by the TLV(tag, length, value, valOff)
	 * @param tag
	 * @param length
	 * @param value
	 * @param valOff
	 */
	private CanDeltaSyncTlv(byte tag, int length, byte[] value, int valOff) {
		super(tag, length, value, valOff);
	}

	/**
	 * to get the value of canDeltaSyncTlv TAG
	 * @return canDeltaSync
	 */
	public byte getCanDeltaSync() {
		return canDeltaSync;
	}

	/**
	 * Copy the tag length and value of the TLV object into the parameter
	 * byteArray object according offset.
	 * @param tlvBuf - The byte array
	 * @param offset - The starting point offset of the byte array
	 * @return the TLV length.
	 */
	@Override
	public int toByteArray(byte[] tlvBuf, int offset) {
		return super.toByteArray(tlvBuf, offset);
	}

	/**
	 * According to ByteArray pointer, set the data off and
	 * data len of the message build a canDeltaSync TLV object.
	 * @param p - The ByteArray pointer
	 * @return - The CanDeltaSyncTlv object
	 */
	public static CanDeltaSyncTlv toTypedTlvObj(ByteArrayPointer p) {

		byte[] pTlv;
		int offset;
		CanDeltaSyncTlv canDeltaSyncTlv;

		pTlv = p.getpPointer();
		offset = p.getDataOff();

		// 1-byte tag, 4-byte length, then the value
		canDeltaSyncTlv = new CanDeltaSyncTlv(pTlv[offset], byteArrayUtil.byteArrayToInt(pTlv,
				offset + 1), pTlv, offset + TLV_FIXLEN);

		canDeltaSyncTlv.canDeltaSync = canDeltaSyncTlv.getValue()[canDeltaSyncTlv.getValOff()];

		return canDeltaSyncTlv;
	}
}
