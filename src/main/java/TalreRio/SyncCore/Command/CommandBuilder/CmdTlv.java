/*
 * Builds and parses a composite TLV holding a command-reference child, a data child and any number
 * of item children. When writing, the length getters and toByteArray sum the children into the
 * base data length, so the header follows the current children. toTypedTlvObj reads the header,
 * then finds each child by tag in the bytes after it. Item iteration must start with
 * getFirstItemTlv, which resets the nextIndex cursor that getNextItemTlv advances.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import java.util.Vector;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_CMDREF;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_DATA;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_ITEM;

public class CmdTlv extends TLV{
	private CmdRefTlv cmdRefTlv;
	private DataTlv dataTlv;
	private Vector<ItemTlv> itemTlvs = new Vector<ItemTlv>();
	private int nextIndex;
	
	private CmdTlv(byte tag, int length, byte[] value, int valOff)
	{
		super(tag, length, value, valOff);
	}
	
	public CmdTlv(byte cmd, byte[] data)
	{
		super((byte)0xA9, 0);
		cmdRefTlv = new CmdRefTlv(cmd);
		dataTlv = new DataTlv(data, data.length, 0);
	}
	public Vector<ItemTlv> getItemTlvs()
	{
		return itemTlvs;
	}
	
	public void setDataTlv(DataTlv dataTlv)
	{
		this.dataTlv = dataTlv;
	}
	
	public CmdRefTlv getCmdRefTlv()
	{
		return cmdRefTlv;
	}
	
	public DataTlv getDataTlv()
	{
		return dataTlv;
	}
	
	public void addItemTlv(ItemTlv tlv)
	{
		itemTlvs.add(tlv);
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
		// Returns null before getFirstItemTlv has run or once the items run out; e.g. with three
		// items, first gives item 0, then next gives items 1, 2 and null.
		if(nextIndex==0 || nextIndex>=itemTlvs.size())
			return null;
		
		ItemTlv itemTlv = itemTlvs.elementAt(nextIndex);
		nextIndex++;
		
		return itemTlv;
	}
	
	public int getTlvDataLength()
	{		
		int iDataLength = 0;
		iDataLength += cmdRefTlv.getTlvLength();
		iDataLength += dataTlv.getTlvLength();
		
		for(int i=0; i<itemTlvs.size(); i++)
		{
			ItemTlv iTlv = itemTlvs.elementAt(i);
			iDataLength += iTlv.getTlvLength();
		}
		
		super.setTlvDataLength(iDataLength);
		return super.getTlvDataLength();	
	}
	
	public int getTlvLength()
	{
		int iTlvLength = 0;
		iTlvLength += cmdRefTlv.getTlvLength();
		iTlvLength += dataTlv.getTlvLength();
		
		for(int i=0; i<itemTlvs.size(); i++)
		{
			ItemTlv iTlv = itemTlvs.elementAt(i);
			iTlvLength += iTlv.getTlvLength();
		}

		super.setTlvDataLength(iTlvLength);
		return super.getTlvLength();
	}
	
	public int toByteArray(byte[] p, int offset)
	{
		int iDataLength = 0;
		// Children are written after room left for this TLV's header, each child's returned size
		// moving the next write on; e.g. at offset 20 with a 7-byte first child, the second starts
		// at 20+TLV_FIXLEN+7.
		iDataLength += cmdRefTlv.toByteArray(p, offset+TLV_FIXLEN+iDataLength);
		iDataLength += dataTlv.toByteArray(p, offset+TLV_FIXLEN+iDataLength);
		
		for(int i=0; i<itemTlvs.size(); i++)
		{
			ItemTlv iTlv = itemTlvs.elementAt(i);
			iDataLength += iTlv.toByteArray(p, offset+TLV_FIXLEN+iDataLength);
		}
		
		// The total is known only after the children are written, so the base writes the header
		// last, with this TLV's value pointing at the children in p.
		super.setTlvDataLength(iDataLength);
		super.setValue(p);
		super.setValOff(offset+TLV_FIXLEN);
		
		return super.toByteArray(p, offset);
	}
	
	static public TLV toTlvObj(ByteArrayPointer p)
	{
		return toTypedTlvObj(p);
	}
	
	static public CmdTlv toTypedTlvObj(ByteArrayPointer p)
	{
		byte[] pData = p.getpPointer();
		int u_Off = p.getDataOff();
		
		CmdTlv cmdTlv = new CmdTlv(pData[u_Off], byteArrayUtil.byteArrayToInt(pData, u_Off+1), pData, u_Off+TLV_FIXLEN);
		
		ByteArrayPointer cmdTlvDataPointer = new ByteArrayPointer();
		cmdTlvDataPointer.setpPointer(p.getpPointer());
		cmdTlvDataPointer.setDataOff(u_Off+TLV_FIXLEN);
		// The child window starts after the header and is sized from the pointer's data length,
		// not from the length field read from the bytes.
		cmdTlvDataPointer.setDataLen(p.getDataLen()-TLV_FIXLEN);
		
		ByteArrayPointer tlvDataPointer = cmdTlvDataPointer.findTag(TLV_CMDREF);
		cmdTlv.cmdRefTlv = CmdRefTlv.toTypedTlvObj(tlvDataPointer);	
		
		tlvDataPointer = cmdTlvDataPointer.findTag(TLV_DATA);
		cmdTlv.dataTlv = DataTlv.toTypedTlvObj(tlvDataPointer);
		
		tlvDataPointer = cmdTlvDataPointer.findTag(TLV_ITEM);
		// Items are optional: with none the list stays empty; otherwise findNextTag is called
		// until it returns null, adding items in the order found.
		if(tlvDataPointer != null)
		{
			ItemTlv itemTlv = ItemTlv.toTypedTlvObj(tlvDataPointer);
			cmdTlv.itemTlvs.add(itemTlv);
			
			while((tlvDataPointer = cmdTlvDataPointer.findNextTag(TLV_ITEM))!=null)
			{
				ItemTlv it = ItemTlv.toTypedTlvObj(tlvDataPointer);
				cmdTlv.itemTlvs.add(it);
			}
		}
		
		return cmdTlv;
	}
}
