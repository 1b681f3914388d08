package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import java.util.Vector;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_ALERT;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_CMDID;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_CRED;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_ITEM;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_REGISTER;

/**
 * AlertTLV -> {CMD_ID_TLV, CRED_TLV, ITEM_TLV, REGISTER_TLV}
 * 
 * Development Scope: Support the CMD_ID_TLV TAG, CRED_TLV TAG, ITEM_TLV TAG,
 * REGISTER_TLV TAG
 */
public class AlertTlv extends TLV {

	// Refer to the cmdIDTlv in this object
	private CmdIDTlv cmdIDTlv;

	// Reference the credTlvs in this object
	private CredTlv credTlv;

	// Reference the itemTlvs in this object
	private Vector<ItemTlv> itemTlvs;

	// Reference the registerTlv in this object
	private RegisterTlv registerTlv;

	// Point out the record getting to the index
	private int nextIndex;

	/**
	 * Implement the toTlvObj function in abstract class TLV.
	 * 
	 * @param p
	 *            - The ByteArrayPointer
	 * @return the AlertTlv object
	 */
	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}

	/**
	 * Construct the AlertTlv by the TLV(tag, length, value, valOff)
	 * 
	 * @param tag
	 *            - The tag of message
	 * @param length
	 *            - The length of message
	 * @param value
	 *            - The value of message
	 * @param valOff
	 *            - The offset of value
	 */
	private AlertTlv(byte tag, int length, byte[] value, int valOff) {
		super(tag, length, value, valOff);

		registerTlv = null;
		nextIndex = 0;

		// Declare the itemTlvs.
		itemTlvs = new Vector<ItemTlv>();
	}

	/*
	 * Build the AlertTlv with a command ID and a credTlv
	 */
	public AlertTlv(byte cmdID, CredTlv credTlv) {
		super(TLV_ALERT, 0);

		// The cmdIDTlv is necessary
		this.cmdIDTlv = new CmdIDTlv(cmdID);

		// The credTlv is necessary
		this.credTlv = credTlv;

		// Declare the itemTlvs.
		itemTlvs = new Vector<ItemTlv>();
	}

	/*
	 * Build the AlertTlv with a command ID and an optional register value
	 */
	public AlertTlv(byte cmdID, String register) {
		super(TLV_ALERT, 0);

		// The cmdIDTlv is necessary
		this.cmdIDTlv = new CmdIDTlv(cmdID);

		// The registerTLV is only added for a non-empty register
		if (register == null || register.length() == 0) {
			registerTlv = null;
		} else {
			registerTlv = new RegisterTlv(register);
		}

		// Declare the itemTlvs.
		itemTlvs = new Vector<ItemTlv>();
	}

	/*
	 * Set credTlv
	 */
	public void setCredTlv(CredTlv credTlv) {
		this.credTlv = credTlv;
	}

	/*
	 * Get the credTlv of this object
	 */
	public CredTlv getCredTlv() {
		return this.credTlv;
	}

	/*
	 * Get the CmdIDTlv of this object.
	 */
	public CmdIDTlv getCmdIDTlv() {
		return cmdIDTlv;
	}

	/*
	 * Get the RegisterTlv of this object.
	 */
	public RegisterTlv getRegisterTlv() {
		return registerTlv;
	}

	/*
	 * Add itemTlvs into this object iteratively.
	 */
	public void addItemTlv(ItemTlv itemtlv) {
		itemTlvs.add(itemtlv);
	}

	/**
	 * Get the first item TLV object, set the nextIndex to 1
	 * 
	 * @return
	 */
	public ItemTlv getFirstItemTlv() {

		ItemTlv itemTlv;

		nextIndex = 0;
		if (itemTlvs.size() != 0) {
			nextIndex++;
			itemTlv = itemTlvs.elementAt(0);
		} else
			itemTlv = null;

		return itemTlv;
	}

	/**
	 * Get next itemTlv object from vector itemTlvs, until it reach the end, and
	 * nextIndex++
	 * 
	 * @return
	 */
	public ItemTlv getNextItemTlv() {

		ItemTlv itemTlv;

		if (nextIndex == 0 || nextIndex >= itemTlvs.size())
			itemTlv = null;
		else
			itemTlv = itemTlvs.elementAt(nextIndex++);

		return itemTlv;
	}

	/**
	 * Get the value length of the object.
	 * 
	 * @return - The value length of the object
	 */
	@Override
	public int getTlvDataLength() {

		ItemTlv itemTlv;
		int dataLength = 0;

		dataLength += this.cmdIDTlv.getTlvLength();

		if (credTlv != null) {
			dataLength += this.credTlv.getTlvLength();
		}

		for (int i = 0; i < itemTlvs.size(); i++) {
			itemTlv = itemTlvs.elementAt(i);
			dataLength += itemTlv.getTlvLength();
		}

		if (this.registerTlv != null)
			dataLength += this.registerTlv.getTlvLength();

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

		ItemTlv itemTlv;
		int dataLength = 0;

		dataLength += this.cmdIDTlv.getTlvLength();

		if (credTlv != null) {
			dataLength += this.credTlv.getTlvLength();
		}

		for (int i = 0; i < itemTlvs.size(); i++) {
			itemTlv = itemTlvs.elementAt(i);
			dataLength += itemTlv.getTlvLength();
		}

		if (this.registerTlv != null)
			dataLength += this.registerTlv.getTlvLength();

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

		ItemTlv itemTlv;
		int dataLength = 0;

		// The value starts after the 1-byte tag and the 4-byte length
		dataLength += this.cmdIDTlv.toByteArray(tlvBuf, offset + TLV_FIXLEN
				+ dataLength);

		/* Add the CredTlv into the tlvBuf if has */
		if (credTlv != null)
			dataLength += credTlv.toByteArray(tlvBuf, offset + TLV_FIXLEN
					+ dataLength);

		for (int i = 0; i < itemTlvs.size(); i++) {
			itemTlv = itemTlvs.elementAt(i);
			dataLength += itemTlv.toByteArray(tlvBuf, offset + TLV_FIXLEN
					+ dataLength);
		}

		if (this.registerTlv != null)
			dataLength += this.registerTlv.toByteArray(tlvBuf, offset + TLV_FIXLEN
					+ dataLength);

		super.setTlvDataLength(dataLength);
		super.setValue(tlvBuf);
		super.setValOff(offset + TLV_FIXLEN);
		return super.toByteArray(tlvBuf, offset);
	}

	/*
	 * Construct the AlertTlv from ByteArray pointer.
	 */
	public static AlertTlv toTypedTlvObj(ByteArrayPointer p) {
		byte[] pTlv;
		int offset;
		AlertTlv alertTlv;
		ByteArrayPointer bp;
		ByteArrayPointer tp;
		ItemTlv itemTlv;

		pTlv = p.getpPointer();
		offset = p.getDataOff();

		alertTlv = new AlertTlv(pTlv[offset],
				byteArrayUtil.byteArrayToInt(pTlv, offset + 1), pTlv,
				offset + TLV_FIXLEN);

		bp = new ByteArrayPointer();
		bp.setpPointer(p.getpPointer());
		bp.setDataOff(offset + TLV_FIXLEN);
		bp.setDataLen(p.getDataLen() - TLV_FIXLEN);

		tp = bp.findTag(TLV_CMDID);
		alertTlv.cmdIDTlv = CmdIDTlv.toTypedTlvObj(tp);

		tp = bp.findTag(TLV_CRED);
		alertTlv.credTlv = CredTlv.toTypedTlvObj(tp);

		tp = bp.findTag(TLV_REGISTER);
		alertTlv.registerTlv = RegisterTlv.toTypedTlvObj(tp);

		tp = bp.findTag(TLV_ITEM);

		if (tp != null) {
			for (;;) {
				itemTlv = ItemTlv.toTypedTlvObj(tp);
				alertTlv.itemTlvs.add(itemTlv);

				tp = bp.findNextTag(TLV_ITEM);
				if (tp != null)
					continue;
				else
					break;
			}
		}

		return alertTlv;
	}
}
