/*
 * Builds and parses a Replace element made of one TargetTlv followed by any number of ItemTlv
 * children. Items are appended with addItemTlv. getFirstItemTlv and getNextItemTlv share the
 * nextIndex cursor to step through them. Length queries and toByteArray sum the children on every
 * call, and toByteArray writes the target and then the items after the fixed header before the
 * base writes the header. toTypedTlvObj finds the Target tag and then every Item tag in the body.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import java.util.Vector;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_ITEM;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_REPLACE;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_TARGET;

/**
 * Replace元素的TLV
 * 
 */
public class ReplaceTlv extends TLV {
	private Vector<ItemTlv> itemTlvs = new Vector<ItemTlv>(); // Item值
	private TargetTlv targetTlv;
	/**
	 * Cursor for getNextItemTlv: the index of the next item to return, where 0 means iteration has
	 * not started or the list was empty when getFirstItemTlv ran.
	 */
	private int nextIndex;
	
	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}
	
	private ReplaceTlv(byte type, int length, byte[] value, int valueOffset) {
		super(type, length, value, valueOffset);
	}
	
	public ReplaceTlv(TargetTlv targetTlv) {
		super(TLV_REPLACE, 0);
		this.targetTlv = targetTlv;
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
	public void addItemTlv(ItemTlv itemTlv) {
		this.itemTlvs.add(itemTlv);
	}
	
	/**
	 * 取得TargetTlv
	 * @return
	 */
	public TargetTlv getTargetTlv() {
		return targetTlv;
	}
	
	/**
	 * 取得第一条ItemTlv
	 * @return
	 */
	public ItemTlv getFirstItemTlv() {
		// Resets the cursor. If items exist, it becomes 1, so iteration continues at the second
		// item. Example: with 3 items, getFirstItemTlv returns index 0, getNextItemTlv returns 1
		// and then 2, and after that null.
		nextIndex = 0;
		ItemTlv item = null;
		if (itemTlvs.size() != 0) {
			nextIndex++;
			item = itemTlvs.elementAt(0);
		}
		return item;
	}
	
	/**
	 * 取得下一条ItemTlv
	 * @return
	 */
	public ItemTlv getNextItemTlv() {
		// Returns null if getFirstItemTlv was not called first or found no items, and once every
		// item has been returned.
		if (nextIndex == 0 || nextIndex >= itemTlvs.size()) {
			return null;
		} else {
			ItemTlv item = itemTlvs.elementAt(nextIndex);
			nextIndex++;
			return item;
		}
	}
	
	/**
	 * 取得Item个数
	 * @return
	 */
	public int getItemNum() {
		return itemTlvs.size();
	}
	
	/**
	 * Stores the children's sum as the data length and returns it.
	 */
	public int getTlvDataLength() {
		int dataLength = 0;

		// targetTlv must be non-null here and in getTlvLength and toByteArray, because each of
		// them dereferences it without a check.
		dataLength += targetTlv.getTlvLength();

		for (int i = 0; i < itemTlvs.size(); i++) {
			dataLength += itemTlvs.elementAt(i).getTlvLength();
		}
		this.setTlvDataLength(dataLength);
		return super.getTlvDataLength();
	}

	public int getTlvLength() {
		int dataLength = 0;

		dataLength += targetTlv.getTlvLength();

		for (int i = 0; i < itemTlvs.size(); i++) {
			dataLength += itemTlvs.elementAt(i).getTlvLength();
		}

		this.setTlvDataLength(dataLength);
		return super.getTlvLength();
	}

	public int toByteArray(byte[] value, int offset) {
		int dataLength = 0;
		// The target is written first and the items directly after it, each write starting where
		// the previous one ended.
		dataLength += targetTlv.toByteArray(value, offset + TLV_FIXLEN + dataLength);
		for (int i = 0; i < itemTlvs.size(); i++) {
			dataLength += itemTlvs.elementAt(i).toByteArray(value, (offset + TLV_FIXLEN + dataLength));
		}
		
		this.setTlvDataLength(dataLength);
		this.setValue(value);
		this.setValOff(offset + TLV_FIXLEN);
		// Among these builders, only this one calls setFlush(true); it does so before the base
		// writes the header.
		this.setFlush(true);
		return super.toByteArray(value, offset);
	}
	
	/**
	 * Tlv字节流转实例
	 * 
	 * @param p
	 *            字节流指针
	 * @return 对应实例
	 */
	public static ReplaceTlv toTypedTlvObj(ByteArrayPointer p) {
		byte[] pTlv = p.getpPointer();
		int off = p.getDataOff();

		ReplaceTlv replaceTlv = new ReplaceTlv(pTlv[off],
				byteArrayUtil.byteArrayToInt(pTlv, off + 1), pTlv, off + TLV_FIXLEN);
		
		ByteArrayPointer newBP = new ByteArrayPointer();
		newBP.setpPointer(p.getpPointer());
		newBP.setDataOff(off + TLV_FIXLEN);
		newBP.setDataLen(p.getDataLen() - TLV_FIXLEN);
		ByteArrayPointer bP = newBP.findTag(TLV_TARGET);
		replaceTlv.targetTlv = TargetTlv.toTypedTlvObj(bP);
		// After the target, Item tags are collected by repeated findNextTag calls until one
		// returns null. If there is no Item, the list stays empty and getFirstItemTlv returns
		// null.
		bP = newBP.findTag(TLV_ITEM);
		if(bP != null) {
			do {
				ItemTlv itemTlv = ItemTlv.toTypedTlvObj(bP);
				replaceTlv.itemTlvs.add(itemTlv);
				bP = newBP.findNextTag(TLV_ITEM);
			} while (bP != null);
		}
		
		return replaceTlv;
	}
}
