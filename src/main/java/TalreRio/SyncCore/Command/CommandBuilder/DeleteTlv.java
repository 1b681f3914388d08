/*
 * Builds and parses a composite TLV holding one target child followed by zero or more item
 * children. The length getters and toByteArray sum the children into the base data length.
 * toTypedTlvObj rebuilds the target and every item it finds by tag after the header.
 * getFirstItemTlv resets the shared nextIndex cursor that getNextItemTlv then advances.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import java.util.Vector;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_DELETE;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_ITEM;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_TARGET;

public class DeleteTlv extends TLV {
	private TargetTlv targetTlv;
	private Vector<ItemTlv> itemTlvs = new Vector<ItemTlv>();
	/**
	 * 0 means no iteration has started; otherwise the index of the next item getNextItemTlv
	 * returns.
	 */
	private int nextIndex;
	
	private DeleteTlv(byte tag, int length, byte[] value, int valOff)
	{
		super(tag, length, value, valOff);
	}
	
	public DeleteTlv(TargetTlv target)
	{
		super(TLV_DELETE, 0);
		
		targetTlv = target;
	}
	
	public Vector<ItemTlv> getItemTlvs()
	{
		return itemTlvs;
	}
	
	public void addItemTlv(ItemTlv itemTlv)
	{
		itemTlvs.add(itemTlv);
	}

	public ItemTlv getFirstItemTlv()
	{
		ItemTlv itemTlv = null;
		nextIndex = 0;
		if(itemTlvs.size() != 0){
			itemTlv = itemTlvs.elementAt(nextIndex);
			nextIndex++;
		}
		return itemTlv;
	}
	
	public ItemTlv getNextItemTlv()
	{
		// With an empty list getFirstItemTlv leaves the cursor at 0, so this also returns null;
		// e.g. with two items it yields item 1, then null.
		if(nextIndex==0 || nextIndex>=itemTlvs.size())
			return null;
		
		ItemTlv itemTlv = itemTlvs.elementAt(nextIndex);
		nextIndex++;
		
		return itemTlv;
	}
	
	public int getItemNum()
	{
		return itemTlvs.size();
	}
	
	public int getTlvDataLength()
	{
		int iDataLength = 0;
		iDataLength += targetTlv.getTlvLength();
		for(int i=0; i<itemTlvs.size(); i++)
		{
			ItemTlv itemTlv = itemTlvs.elementAt(i);
			iDataLength += itemTlv.getTlvLength();
		}
		
		super.setTlvDataLength(iDataLength);
		return super.getTlvDataLength();	
	}
	
	public int getTlvLength()
	{
		int iTlvLength = 0;
		iTlvLength += targetTlv.getTlvLength();
		for(int i=0; i<itemTlvs.size(); i++)
		{
			ItemTlv itemTlv = itemTlvs.elementAt(i);
			iTlvLength += itemTlv.getTlvLength();
		}
		
		// Target and item sizes are recomputed on each call, so items added since construction are
		// counted.
		super.setTlvDataLength(iTlvLength);
		return super.getTlvLength();
	}
	
	public int toByteArray(byte[] p, int offset)
	{
		int iDataLength = 0;
		// Target first, then items, each placed after room for the header and after the previous
		// child's returned size; the header goes last once the total is known.
		iDataLength += targetTlv.toByteArray(p, offset+TLV_FIXLEN+iDataLength);
		for(int i=0; i<itemTlvs.size(); i++)
		{
			ItemTlv itemTlv = itemTlvs.elementAt(i);
			iDataLength += itemTlv.toByteArray(p, offset+TLV_FIXLEN+iDataLength);
		}
		
		super.setTlvDataLength(iDataLength);
		super.setValue(p);
		super.setValOff(offset+TLV_FIXLEN);
		
		return super.toByteArray(p, offset);
	}
	
	static public TLV toTlvObj(ByteArrayPointer p)
	{
		return toTypedTlvObj(p);
	}
	
	static public DeleteTlv toTypedTlvObj(ByteArrayPointer p)
	{
		byte[] pData = p.getpPointer();
		int u_Off = p.getDataOff();
		
		DeleteTlv dlTlv = new DeleteTlv(pData[u_Off], byteArrayUtil.byteArrayToInt(pData, u_Off+1), pData, u_Off+TLV_FIXLEN);
		
		ByteArrayPointer dlTlvDataPointer = new ByteArrayPointer();
		dlTlvDataPointer.setpPointer(p.getpPointer());
		dlTlvDataPointer.setDataOff(u_Off+TLV_FIXLEN);
		dlTlvDataPointer.setDataLen(p.getDataLen()-TLV_FIXLEN);
			
		ByteArrayPointer tlvDataPointer = dlTlvDataPointer.findTag(TLV_TARGET);
		dlTlv.targetTlv = TargetTlv.toTypedTlvObj(tlvDataPointer);
		
		tlvDataPointer = dlTlvDataPointer.findTag(TLV_ITEM);
		// The do-while adds the item findTag found, then calls findNextTag until it returns null;
		// no item leaves the list empty.
		if(tlvDataPointer != null)
		{
			ItemTlv itemTlv;
			do{
				itemTlv = ItemTlv.toTypedTlvObj(tlvDataPointer);
				dlTlv.itemTlvs.add(itemTlv);
			}while((tlvDataPointer = dlTlvDataPointer.findNextTag(TLV_ITEM))!=null);
		}	
		
		return dlTlv;
	}
}
