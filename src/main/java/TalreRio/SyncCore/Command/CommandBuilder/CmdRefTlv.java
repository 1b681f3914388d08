/*
 * Wraps one command-reference byte as a TLV: the public constructor builds a one-byte value for
 * writing, and toTypedTlvObj rebuilds one from a buffer by reading the header and the first value
 * byte.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_CMDREF;

public class CmdRefTlv extends TLV {
	private int i_cmdID;
	
	private CmdRefTlv(byte tag, int length, byte[] value, int valOff)
	{
		super(tag, length, value, valOff);
	}
	
	public CmdRefTlv(byte cmdRef)
	{
		super(TLV_CMDREF, 1, new byte[]{cmdRef}, 0);
		i_cmdID = cmdRef;
	}
	
	public byte getCmdID()
	{
		return (byte) i_cmdID;
	}
	
	public int toByteArray(byte[] p, int offset)
	{
		return super.toByteArray(p, offset);
	}
	
	static public TLV toTlvObj(ByteArrayPointer p)
	{
		return toTypedTlvObj(p);
	}
	
	static public CmdRefTlv toTypedTlvObj(ByteArrayPointer p)
	{
		byte[] pData = p.getpPointer();
		int u_Off = p.getDataOff();
		
		CmdRefTlv crTlv = new CmdRefTlv(pData[u_Off], byteArrayUtil.byteArrayToInt(pData, u_Off+1), pData, u_Off+TLV_FIXLEN);
		// Only the first value byte is read, whatever the length field says; the int keeps the
		// sign-extended byte and getCmdID's cast gives back the same byte.
		crTlv.i_cmdID = crTlv.getValue()[crTlv.getValOff()];
		
		return crTlv;
	}
}
