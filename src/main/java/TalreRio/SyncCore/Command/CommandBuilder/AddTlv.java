package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import java.util.Vector;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_ADD;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_ITEM;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_TARGET;

/**
 * AddTLV -> {TARGET_TLV, ITEM_TLV (0..*)}
 */
public class AddTlv extends TLV {

	// Reference the items in this object
	private Vector<ItemTlv> itemTlvs;

	// Reference the target in this object
	private TargetTlv targetTlv;

	// Point out the record getting to the index
	private int nextIndex;

	/**
	 * Implement the toTlvObj function in abstract class TLV.
	 * 
	 * @param p
	 *            - The ByteArrayPointer
	 * @return the AddTlv object
	 */
	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}

	/**
	 * Construct the AddTlv by the TLV(tag, length, value, valOff)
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
	private AddTlv(byte tag, int length, byte[] value, int valOff) {
		super(tag, length, value, valOff);
		nextIndex = 0;

		// Declare the itemTlvs.
		itemTlvs = new Vector<ItemTlv>();
	}

	/**
	 * The constructor of the AddTlv class.
	 * 
	 * @param targetTlv
	 *            - All the items in this object refer to this target
	 */
	public AddTlv(TargetTlv targetTlv) {
		super(TLV_ADD, 0);

		// Point to the target
		this.targetTlv = targetTlv;

		// Declare the itemTlvs.
		itemTlvs = new Vector<ItemTlv>();
	}

	/**
	 * Get the itemTlvs of this object.
	 * 
	 * @return - The itemTlvs of this object
	 */
	public Vector<ItemTlv> getItemTlvs() {
		return itemTlvs;
	}

	/**
	 * Get the targetTlv of this object.
	 * 
	 * @return - The targetTlv of this object
	 */
	public TargetTlv getTargetTlv() {
		return targetTlv;
	}

	/**
	 * Add the parameter itemTlv into this object.
	 * 
	 * @param itemTlv
	 *            - To be add into this object.
	 */
	public void addItemTlv(ItemTlv itemTlv) {
		itemTlvs.add(itemTlv);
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
	 * 
	 * Get the length of the TLV excluded TAG and LENGTH fields.
	 * <p>
	 * 
	 * Layers: addTlv => itemTlv => dataTlv
	 * 
	 * @return
	 */
	@Override
	public int getTlvDataLength() {

		ItemTlv itemTlv;
		int dataLength = 0;

		dataLength += this.targetTlv.getTlvLength();

		for (int i = 0; i < itemTlvs.size(); i++) {
			itemTlv = itemTlvs.elementAt(i);
			dataLength += itemTlv.getTlvLength();
		}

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

		dataLength += this.targetTlv.getTlvLength();

		for (int i = 0; i < itemTlvs.size(); i++) {

			itemTlv = itemTlvs.elementAt(i);
			dataLength += itemTlv.getTlvLength();
		}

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
		dataLength += this.targetTlv.toByteArray(tlvBuf, offset + TLV_FIXLEN
				+ dataLength);

		for (int i = 0; i < itemTlvs.size(); i++) {
			itemTlv = itemTlvs.elementAt(i);
			dataLength += itemTlv.toByteArray(tlvBuf, offset + TLV_FIXLEN
					+ dataLength);
		}

		super.setTlvDataLength(dataLength);
		super.setValue(tlvBuf);
		super.setValOff(offset + TLV_FIXLEN);

		setFlush(true);
		return super.toByteArray(tlvBuf, offset);
	}

	/**
	 * 
	 * @param p
	 *            - the pointer of ByteArray
	 * @return new AddTlv object.
	 */
	public static AddTlv toTypedTlvObj(ByteArrayPointer p) {
		byte[] pTlv;
		int offset;
		AddTlv addTlv;
		ByteArrayPointer bp;
		ByteArrayPointer tp;
		ItemTlv itemTlv;

		pTlv = p.getpPointer();
		offset = p.getDataOff();
		addTlv = new AddTlv(pTlv[offset], byteArrayUtil.byteArrayToInt(pTlv,
				offset + 1), pTlv, offset + TLV_FIXLEN);

		bp = new ByteArrayPointer();
		bp.setpPointer(p.getpPointer());
		bp.setDataOff(offset + TLV_FIXLEN);
		bp.setDataLen(p.getDataLen() - TLV_FIXLEN);

		tp = bp.findTag(TLV_TARGET);
		addTlv.targetTlv = TargetTlv.toTypedTlvObj(tp);

		tp = bp.findTag(TLV_ITEM);

		if (tp != null) {
			for (;;) {
				itemTlv = ItemTlv.toTypedTlvObj(tp);
				addTlv.itemTlvs.add(itemTlv);

				tp = bp.findNextTag(TLV_ITEM);
				if (tp != null)
					continue;
				else
					break;
			}
		}

		return addTlv;
	}

	/**
	 * Get the number of Item(s) in this addTlv.
	 * 
	 * @return
	 */
	public int getItemNum() {

		return itemTlvs.size();
	}

}
