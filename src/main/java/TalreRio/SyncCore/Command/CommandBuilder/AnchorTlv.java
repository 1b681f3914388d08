package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_ANCHOR;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_LAST;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_NEXT;

/**
 * AnchorTLV -> {NEXT_TLV, LAST_TAG(Optional)}
 * 
 * Development Scope: Support the NEXT_TLV, LAST_TAG(Optional)
 */
public class AnchorTlv extends TLV {

	// Reference the nextTlv in this object
	private NextTlv nextTlv;

	// Reference the lastTlv in this object
	private LastTlv lastTlv;

	/**
	 * Implement the toTlvObj function in abstract class TLV.
	 * 
	 * @param p
	 *            - The ByteArrayPointer
	 * @return the AnchorTlv object
	 */
	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}

	/**
	 * The constructor of AnchorTlv.
	 * 
	 * @param next
	 *            - The value of NEXT_TLV
	 * @param last
	 *            - The value of LAST_TLV
	 */
	public AnchorTlv(String next, String last) {
		super(TLV_ANCHOR, 0);

		if (next == null || next.length() == 0)
			throw new IllegalArgumentException("element cannot be null");
		this.nextTlv = new NextTlv(next);

		if (last != null)
			this.lastTlv = new LastTlv(last);
	}

	/**
	 * Construct the AnchorTlv by the TLV(tag, length, value, valOff)
	 * 
	 * @param tag
	 *            - The tag of the TLV
	 * @param length
	 *            - The length of the TLV
	 * @param value
	 *            - The value of the TLV
	 * @param valOff
	 *            - The offset of the TLV
	 */
	private AnchorTlv(byte tag, int length, byte[] value, int valOff) {
		super(tag, length, value, valOff);
	}

	/**
	 * Get the NEXT_TLV of this object.
	 * 
	 * @return - The object nextTlv
	 */
	public NextTlv getNextTlv() {
		return nextTlv;
	}

	/**
	 * Get the LAST_TLV of this object.
	 * 
	 * @return - The object lastTlv
	 */
	public LastTlv getLastTlv() {
		return lastTlv;
	}

	/**
	 * Get the value length of the object.
	 * 
	 * @return - The value length of the object
	 */
	@Override
	public int getTlvDataLength() {

		int dataLength = 0;

		dataLength += nextTlv.getTlvLength();
		if (lastTlv != null)
			dataLength += this.lastTlv.getTlvLength();

		super.setTlvDataLength(dataLength);
		return super.getTlvDataLength();
	}

	/**
	 * Get the length of the TLV included tag and length field.
	 * 
	 * @return - The length of the TLV
	 */
	@Override
	public int getTlvLength() {

		int dataLength = 0;

		dataLength += nextTlv.getTlvLength();
		if (lastTlv != null)
			dataLength += this.lastTlv.getTlvLength();
		super.setTlvDataLength(dataLength);

		return super.getTlvLength();
	}

	/**
	 * Copy the tag length and value of the TLV object into the parameter
	 * byteArray object according offset.
	 * 
	 * @param tlvBuf
	 *            - The byte array
	 * @param offset
	 *            - The starting point offset of the byte array
	 * @return the TLV length.
	 */
	@Override
	public int toByteArray(byte[] tlvBuf, int offset) {

		int dataLength = 0;

		// The value starts after the 1-byte tag and the 4-byte length
		dataLength += nextTlv.toByteArray(tlvBuf, offset + TLV_FIXLEN);

		if (lastTlv != null)
			dataLength += this.lastTlv.toByteArray(tlvBuf, offset + TLV_FIXLEN
					+ dataLength);

		super.setTlvDataLength(dataLength);
		super.setValue(tlvBuf);
		super.setValOff(offset + TLV_FIXLEN);
		return super.toByteArray(tlvBuf, offset);
	}

	/**
	 * According to ByteArray pointer, set the data off and data len of the
	 * message build an anchor TLV object.
	 * 
	 * @param p
	 *            - The ByteArray pointer
	 * @return - The AnchorTlv object
	 */
	public static AnchorTlv toTypedTlvObj(ByteArrayPointer p) {

		byte[] pTlv;
		AnchorTlv anchorTlv;
		ByteArrayPointer bp;
		ByteArrayPointer tp;
		int offset;

		pTlv = p.getpPointer();
		offset = p.getDataOff();

		anchorTlv = new AnchorTlv(pTlv[offset],
				byteArrayUtil.byteArrayToInt(pTlv, offset + 1), pTlv,
				offset + TLV_FIXLEN);

		bp = new ByteArrayPointer();
		bp.setpPointer(p.getpPointer());
		bp.setDataOff(offset + TLV_FIXLEN);
		bp.setDataLen(p.getDataLen() - TLV_FIXLEN);

		tp = bp.findTag(TLV_LAST);
		if (tp != null) {
			anchorTlv.lastTlv = LastTlv.toTypedTlvObj(tp);
		}

		tp = bp.findTag(TLV_NEXT);
		anchorTlv.nextTlv = NextTlv.toTypedTlvObj(tp);

		return anchorTlv;
	}
}
