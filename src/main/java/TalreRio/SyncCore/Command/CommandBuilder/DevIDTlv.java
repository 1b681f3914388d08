/*
 * Wraps a device-identifier string as a TLV, keeping the string next to the base value so getDevID
 * needs no decoding.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_DEVID;

public class DevIDTlv extends TLV{
	private String s_devID;
	
	private DevIDTlv(byte tag, int length, byte[] value, int valOff)
	{
		super(tag, length, value, valOff);
	}
	
	public DevIDTlv(String sDevID)
	{
		
		super(TLV_DEVID, sDevID, 0);
		s_devID = sDevID;
	}
	
	public String getDevID()
	{
		return s_devID;
	}
	
	public int toByteArray(byte[] p, int offset)
	{
		return super.toByteArray(p, offset);
	}
	
	static public TLV toTlvObj(ByteArrayPointer p)
	{
		return toTypedTlvObj(p);
	}
	
	static public DevIDTlv toTypedTlvObj(ByteArrayPointer p)
	{
		byte[] pData = p.getpPointer();
		int u_Off = p.getDataOff();
		
		DevIDTlv devIDTlv = new DevIDTlv(pData[u_Off], byteArrayUtil.byteArrayToInt(pData, u_Off+1), pData, u_Off+TLV_FIXLEN);
		// Parsing rebuilds the string from the value bytes over the length field read from the
		// header, decoded with the platform default charset.
		devIDTlv.s_devID = new String(devIDTlv.getValue(), devIDTlv.getValOff(), devIDTlv.getTlvDataLength());
		return devIDTlv;
	}
}
