/*
 * Holds a TLV_LAST element whose value is a string. The public constructor passes the string to
 * the base TLV; toTypedTlvObj reads tag, length and value offset from a buffer and decodes the
 * value bytes back into the string.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_LAST;

public class LastTlv extends TLV{
	private String s_last;
	public static TLV toTlvObj(ByteArrayPointer byteArrayPointer){
		return toTypedTlvObj(byteArrayPointer);
	}
	
	public LastTlv(String last){
		super(TLV_LAST, last, 0);
		s_last=last;
	}
	private LastTlv(byte tag, int length, byte[] value, int valOff){
		super(tag, length, value, valOff);
	}
	
	public String getLast(){
		return s_last;
	}
	@Override
	public int toByteArray(byte[] arrayByte, int offset) {
		return super.toByteArray(arrayByte, offset);
	}
	
	public static LastTlv toTypedTlvObj(ByteArrayPointer byteArrayPointer)
	{
		byte[] pTlv=byteArrayPointer.getpPointer();
		int offset=byteArrayPointer.getDataOff();
		LastTlv lastT=new LastTlv(pTlv[offset],
									byteArrayUtil.byteArrayToInt(pTlv,offset+1),
									pTlv,offset+TLV_FIXLEN);
		// Decodes exactly the data length with the platform default charset; a zero length gives
		// an empty string.
		lastT.s_last=new String(lastT.getValue(),lastT.getValOff(),lastT.getTlvDataLength());
		return lastT;
	}

}
