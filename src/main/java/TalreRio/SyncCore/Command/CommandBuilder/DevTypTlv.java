/*
 * Wraps a device-type string as a TLV, storing the string next to the base value so getDevType
 * returns it without decoding.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_DEVTYP;

public class DevTypTlv extends TLV {
	private String s_devType;
	
	public DevTypTlv(String sService)
	{
		super(TLV_DEVTYP, sService, 0);
		s_devType = sService;
	}
	
	private DevTypTlv(byte tag, int length, byte[] value, int valOff)
	{
		super(tag, length, value, valOff);
	}
	
	public String getDevType()
	{
		return s_devType;
	}
	
	public int toByteArray(byte[] p, int offset)
	{
		return super.toByteArray(p, offset);
	}
	
	static public TLV toTlvObj(ByteArrayPointer p)
	{
		return toTypedTlvObj(p);
	}
	
	static public DevTypTlv toTypedTlvObj(ByteArrayPointer p)
	{
		byte[] pData = p.getpPointer();
		int u_Off = p.getDataOff();
		
		DevTypTlv devTypTlv = new DevTypTlv(pData[u_Off], byteArrayUtil.byteArrayToInt(pData, u_Off+1), pData, u_Off+TLV_FIXLEN);
		// Parsing rebuilds the string from the value bytes over the length field read from the
		// header, decoded with the platform default charset.
		devTypTlv.s_devType = new String(devTypTlv.getValue(), devTypTlv.getValOff(), devTypTlv.getTlvDataLength());
		return devTypTlv;
	}
}
