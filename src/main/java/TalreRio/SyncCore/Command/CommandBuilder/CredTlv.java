/*
 * Builds and parses a composite TLV with three children in fixed order: type, format and data. The
 * public constructor checks its inputs and creates the children; the length getters and
 * toByteArray derive this TLV's data length from the children's sizes, and toTypedTlvObj rebuilds
 * them from a buffer by tag.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_CRED;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_DATA;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_FORMAT;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_TYPE;

public class CredTlv extends TLV {
	private TypeTlv typeTlv;
	private FormatTlv formatTlv;
	private DataTlv dataTlv;
	
	private CredTlv(byte tag, int length, byte[] value, int valOff)
	{
		super(tag, length, value, valOff);
	}
	
	public CredTlv(String type, String format, byte[] data)
	{
		super(TLV_CRED, 0);
	
		// Null type, format or data, and empty type or format, all get the same message; an empty
		// data array is accepted.
		if(type==null || format==null || data==null || type.length()==0 || format.length()==0)
			throw new IllegalArgumentException("element cannot be null");
		
		typeTlv = new TypeTlv(type);
		formatTlv = new FormatTlv(format);
		dataTlv = new DataTlv(data, data.length, 0);
	}
	
	public TypeTlv getTypeTlv()
	{
		return this.typeTlv;
	}
	
	public FormatTlv getFormatTlv()
	{
		return this.formatTlv;
	}
	
	public DataTlv getDataTlv()
	{
		return this.dataTlv;
	}
	
	public int getTlvDataLength()
	{
		int iDataLength = 0;
		iDataLength += typeTlv.getTlvLength();
		iDataLength += formatTlv.getTlvLength();
		iDataLength += dataTlv.getTlvLength();
		
		super.setTlvDataLength(iDataLength);
		return super.getTlvDataLength();
	}
	
	/**
	 * Stores the sum of the three children in the base before asking it for the full length, so
	 * the result follows the children's current sizes.
	 */
	public int getTlvLength()
	{
		int iTlvLength = 0;
		iTlvLength += typeTlv.getTlvLength();
		iTlvLength += formatTlv.getTlvLength();
		iTlvLength += dataTlv.getTlvLength();
		
		super.setTlvDataLength(iTlvLength);
		return super.getTlvLength();
	}
	
	public int toByteArray(byte[] p, int offset)
	{
		int iDataLength = 0;
		// Each child is written after room for this TLV's header and after the previous child's
		// returned size; the header is written last once the total is known.
		iDataLength += typeTlv.toByteArray(p, offset+TLV_FIXLEN+iDataLength);
		iDataLength += formatTlv.toByteArray(p, offset+TLV_FIXLEN+iDataLength);
		iDataLength += dataTlv.toByteArray(p, offset+TLV_FIXLEN+iDataLength);
		
		super.setTlvDataLength(iDataLength);
		super.setValue(p);
		super.setValOff(offset+TLV_FIXLEN);
		
		return super.toByteArray(p, offset);
	}
	
	static public TLV toTlvObj(ByteArrayPointer p)
	{
		return toTypedTlvObj(p);
	}
	
	static public CredTlv toTypedTlvObj(ByteArrayPointer p)
	{
		byte[] pData = p.getpPointer();
		int u_Off = p.getDataOff();
		
		CredTlv credTlv = new CredTlv(pData[u_Off], byteArrayUtil.byteArrayToInt(pData, u_Off+1), pData, u_Off+TLV_FIXLEN);
		
		ByteArrayPointer credTlvDataPointer = new ByteArrayPointer();
		credTlvDataPointer.setpPointer(p.getpPointer());
		credTlvDataPointer.setDataOff(u_Off+TLV_FIXLEN);
		// Children are looked up by tag after the header, over the pointer's data length less the
		// header rather than the length field just read.
		credTlvDataPointer.setDataLen(p.getDataLen()-TLV_FIXLEN);
		
		ByteArrayPointer tlvDataPointer = credTlvDataPointer.findTag(TLV_TYPE);
		credTlv.typeTlv = TypeTlv.toTypedTlvObj(tlvDataPointer);	
		
		tlvDataPointer = credTlvDataPointer.findTag(TLV_FORMAT);
		credTlv.formatTlv = FormatTlv.toTypedTlvObj(tlvDataPointer);
		
		tlvDataPointer = credTlvDataPointer.findTag(TLV_DATA);
		credTlv.dataTlv = DataTlv.toTypedTlvObj(tlvDataPointer);
		
		return credTlv;
	}
}
