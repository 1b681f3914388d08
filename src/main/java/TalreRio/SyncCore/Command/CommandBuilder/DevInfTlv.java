/*
 * Builds and parses a composite TLV of seven children in fixed order: device type, device ID,
 * source reference, sync capability, max message size, max free size and UTC. The public
 * constructor checks the four strings and creates all seven children. Both length getters and
 * toByteArray derive this TLV's data length from the children's sizes. toTypedTlvObj looks up each
 * child by tag in the bytes after the header and rebuilds it with that child's own parser.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_DEVID;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_DEVINF;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_DEVTYP;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_MAXFREESIZE;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_MAXMSGSIZE;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_SOURCEREF;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_SYNCCAP;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_UTC;

public class DevInfTlv extends TLV{
	private DevTypTlv devTypTlv;
	private DevIDTlv devIDTlv;
	private SourceRefTlv sourceRefTlv;
	private SyncCapTlv syncCapTlv;
	private MaxMsgSizeTlv maxMsgSizeTlv;
	private MaxFreeSizeTlv maxFreeSizeTlv;
	private UTCTlv uTCTlv;
	
	private DevInfTlv(byte tag, int length, byte[] value, int valOff)
	{
		super(tag, length, value, valOff);
	}
	public DevInfTlv(String sDevTyp, String sDevID, String sSourceRef, String sSyncCap, int iMaxMsgSize, long lMaxFreeSize)
	{
		super(TLV_DEVINF, 0);
		
		// Any null or empty string is rejected before a child is built; the two sizes get no range
		// check, so zero or negative values pass through.
		if(sDevTyp==null || sDevID==null || sSourceRef==null || sSyncCap==null || sDevTyp.length()==0 || sDevID.length()==0 || sSourceRef.length()==0 || sSyncCap.length()==0)
			throw new IllegalArgumentException("element cannot be null");
		
		devTypTlv = new DevTypTlv(sDevTyp);
		devIDTlv =  new DevIDTlv(sDevID);
		sourceRefTlv = new SourceRefTlv(sSourceRef);
		syncCapTlv = new SyncCapTlv(sSyncCap);
		maxMsgSizeTlv = new MaxMsgSizeTlv(iMaxMsgSize);
		maxFreeSizeTlv = new MaxFreeSizeTlv(lMaxFreeSize);
		uTCTlv = new UTCTlv();
	}
	
	public DevTypTlv getDevTypTlv()
	{
		return devTypTlv;
	}

	public DevIDTlv getDevIDTlv()
	{
		return devIDTlv;
	}
	
	public SourceRefTlv getSourceRefTlv()
	{
		return sourceRefTlv;
	}
	
	public SyncCapTlv getSyncCapTlv()
	{
		return syncCapTlv;
	}
	
	public MaxMsgSizeTlv getMaxMsgSizeTlv()
	{
		return maxMsgSizeTlv;
	}
	
	public MaxFreeSizeTlv getMaxFreeSizeTlv()
	{
		return maxFreeSizeTlv;
	}
	
	public int getTlvDataLength()
	{
		// Sums all seven children's full sizes and caches the result as the base data length;
		// getTlvLength makes the same sum but returns the base's full length.
		int iDataLength = 0;
		
		iDataLength += devTypTlv.getTlvLength();
		iDataLength += devIDTlv.getTlvLength(); 
		iDataLength += sourceRefTlv.getTlvLength();
		iDataLength += syncCapTlv.getTlvLength();
		iDataLength += maxMsgSizeTlv.getTlvLength();
		iDataLength += maxFreeSizeTlv.getTlvLength();
		iDataLength += uTCTlv.getTlvLength();
		
		super.setTlvDataLength(iDataLength);
		return super.getTlvDataLength();
	}
	
	public int getTlvLength()
	{
		int iLength = 0;
		
		iLength += devTypTlv.getTlvLength();
		iLength += devIDTlv.getTlvLength();
		iLength += sourceRefTlv.getTlvLength();
		iLength += syncCapTlv.getTlvLength();
		iLength += maxMsgSizeTlv.getTlvLength();
		iLength += maxFreeSizeTlv.getTlvLength();
		iLength += uTCTlv.getTlvLength();
		
		// Setting the data length first keeps the base result in step with the children's current
		// sizes.
		super.setTlvDataLength(iLength);
		return super.getTlvLength();
	}
	
	public int toByteArray(byte[] p, int offset)
	{
		int iDataLength = 0;
		
		// Children go out in the same order as in the length sum, each after room for this TLV's
		// header and after the previous child's returned size; e.g. at offset 0 with a 9-byte type
		// child, the ID child starts at TLV_FIXLEN+9.
		iDataLength += devTypTlv.toByteArray(p, offset+TLV_FIXLEN+iDataLength);
		iDataLength += devIDTlv.toByteArray(p, offset+TLV_FIXLEN+iDataLength);
		iDataLength += sourceRefTlv.toByteArray(p, offset+TLV_FIXLEN+iDataLength);
		iDataLength += syncCapTlv.toByteArray(p, offset+TLV_FIXLEN+iDataLength);
		iDataLength += maxMsgSizeTlv.toByteArray(p, offset+TLV_FIXLEN+iDataLength);
		iDataLength += maxFreeSizeTlv.toByteArray(p, offset+TLV_FIXLEN+iDataLength);
		iDataLength += uTCTlv.toByteArray(p, offset+TLV_FIXLEN+iDataLength);
		
		// The total is known only after all seven are written, so the base writes the header last,
		// with the value pointing at the children in p.
		super.setTlvDataLength(iDataLength);
		super.setValue(p);
		super.setValOff(offset+TLV_FIXLEN);
		
		return super.toByteArray(p, offset);
	}
	
	static public TLV toTlvObj(ByteArrayPointer p)
	{
		return toTypedTlvObj(p);
	}
	
	static public DevInfTlv toTypedTlvObj(ByteArrayPointer p)
	{
		byte[] pData = p.getpPointer();
		int u_Off = p.getDataOff();
		
		DevInfTlv devInfTlv = new DevInfTlv(pData[u_Off], byteArrayUtil.byteArrayToInt(pData, u_Off + 1), pData, u_Off + TLV_FIXLEN);
		
		ByteArrayPointer devInfTlvDataPointer = new ByteArrayPointer();
		devInfTlvDataPointer.setpPointer(p.getpPointer());
		devInfTlvDataPointer.setDataOff(u_Off + TLV_FIXLEN);
		// The search window starts after the header and is sized from the pointer's data length
		// less the header, not from the length field just read.
		devInfTlvDataPointer.setDataLen(p.getDataLen() - TLV_FIXLEN);
				
		// Each child is found by its own findTag call on the window rather than by position, and
		// each result goes straight to that child's parser.
		ByteArrayPointer tlvDataPointer = devInfTlvDataPointer.findTag(TLV_DEVTYP);
		devInfTlv.devTypTlv = DevTypTlv.toTypedTlvObj(tlvDataPointer);            // DevTypTlv
		
		tlvDataPointer = devInfTlvDataPointer.findTag(TLV_DEVID);
		devInfTlv.devIDTlv = DevIDTlv.toTypedTlvObj(tlvDataPointer);              // DevIDTlv
		
		tlvDataPointer = devInfTlvDataPointer.findTag(TLV_SOURCEREF);
		devInfTlv.sourceRefTlv = SourceRefTlv.toTypedTlvObj(tlvDataPointer);      // SourceRefTlv
		
		tlvDataPointer = devInfTlvDataPointer.findTag(TLV_SYNCCAP);
		devInfTlv.syncCapTlv = SyncCapTlv.toTypedTlvObj(tlvDataPointer);          //syncCapTlv
		
		tlvDataPointer = devInfTlvDataPointer.findTag(TLV_MAXMSGSIZE);
		devInfTlv.maxMsgSizeTlv = MaxMsgSizeTlv.toTypedTlvObj(tlvDataPointer);    //maxMsgSizeTlv
		
		tlvDataPointer = devInfTlvDataPointer.findTag(TLV_MAXFREESIZE);
		devInfTlv.maxFreeSizeTlv = MaxFreeSizeTlv.toTypedTlvObj(tlvDataPointer);  //maxFreeSizeTlv
		
		tlvDataPointer = devInfTlvDataPointer.findTag(TLV_UTC);
		devInfTlv.uTCTlv = UTCTlv.toTypedTlvObj(tlvDataPointer);
			
		return devInfTlv;
	}
	
}
