/*
 * Holds an ordered list of ItemTlv children under the LocalCheckSums tag. Items are added with
 * addItems before toByteArray is called. toByteArray writes every item after the fixed header,
 * then lets the base write the header with the summed length. toTypedTlvObj scans the bytes after
 * the header and parses each Item tag it finds into the same list.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import java.util.Vector;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_ITEM;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_LOCAL_CHECKSUM;

/**
 * LocalCheckSums元素的TLV
 * 
 */
public class LocalCheckSumsTlv extends TLV {

	private Vector<ItemTlv> itemTlvs = new Vector<ItemTlv>(); // Item值
	
	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}
	
	public LocalCheckSumsTlv() {
		super(TLV_LOCAL_CHECKSUM, 0);
	}
	
	private LocalCheckSumsTlv(byte type, int length, byte[] value, int valueOffset) {
		super(type, length, value, valueOffset);
	}
	
	/**
	 * 取得全部ItemTlv
	 * @return
	 */
	public Vector<ItemTlv> getItemTlvs() {
		return itemTlvs;
	}
	
	/**
	 * 添加一个ItemTlv
	 * @param itemTlv
	 */
	public void addItems(ItemTlv itemTlv) {
		this.itemTlvs.add(itemTlv);
	}

	public int toByteArray(byte[] value, int offset) {
		int dataLength = 0;
		// 子元素写在5字节头(tag + 长度)之后
		for (int i = 0; i < itemTlvs.size(); i++) {
			// Each item returns the number of bytes it wrote, so dataLength ends as the total length of
			// all items, packed back to back.
			dataLength += itemTlvs.elementAt(i).toByteArray(value, (offset + TLV_FIXLEN + dataLength));
		}
		
		// The summed length and the value position are stored on this object before the base call,
		// so the header written by super.toByteArray carries the children's real length; with no
		// items dataLength stays 0.
		this.setTlvDataLength(dataLength);
		this.setValue(value);
		this.setValOff(offset + TLV_FIXLEN);
		return super.toByteArray(value, offset);
	}

	/**
	 * Tlv字节流转实例
	 * 
	 * @param p
	 *            字节流指针
	 * @return 对应实例
	 */
	public static LocalCheckSumsTlv toTypedTlvObj(ByteArrayPointer p) {
		byte[] pTlv = p.getpPointer();
		int off = p.getDataOff();

		LocalCheckSumsTlv localCheckSumsTlv = new LocalCheckSumsTlv(pTlv[off],
				byteArrayUtil.byteArrayToInt(pTlv, off + 1), pTlv, off + TLV_FIXLEN);

		ByteArrayPointer newBP = new ByteArrayPointer();
		newBP.setpPointer(p.getpPointer());
		newBP.setDataOff(off + TLV_FIXLEN);
		// The child search window starts right after this element's header, and its length is the
		// pointer's length minus the header size.
		newBP.setDataLen(p.getDataLen() - TLV_FIXLEN);
		ByteArrayPointer bP = newBP.findTag(TLV_ITEM);
		// If no Item tag is found, the list stays empty; otherwise findNextTag is called on the
		// same window until it returns null, and items are added in the order they are returned.
		if(bP != null) {
			do {
				ItemTlv itemTlv = ItemTlv.toTypedTlvObj(bP);
				localCheckSumsTlv.itemTlvs.add(itemTlv);
				bP = newBP.findNextTag(TLV_ITEM);
			} while (bP != null);
		}
		
		return localCheckSumsTlv;
	}

}
