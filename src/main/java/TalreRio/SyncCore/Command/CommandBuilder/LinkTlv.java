/*
 * Holds a TLV_LINK element whose value is a string. The public constructor passes the string to
 * the base TLV; toTypedTlvObj reads tag, length and value offset from a buffer and decodes the
 * value bytes back into the string.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_LINK;

public class LinkTlv extends TLV{
	private String s_link;

	public static TLV toTlvObj(ByteArrayPointer byteArrayPointer){
		return toTypedTlvObj(byteArrayPointer);
	}
	public LinkTlv(String link){
		super(TLV_LINK, link, 0);
		s_link=link;
	}
	private LinkTlv(byte tag, int length, byte[] value, int valOff){
		super(tag, length, value, valOff);
	}
	
	public String getLink(){
		return s_link;
	}
	@Override
	public int toByteArray(byte[] arrayByte, int offset) {
		return super.toByteArray(arrayByte, offset);
	}
	
	public static LinkTlv toTypedTlvObj(ByteArrayPointer byteArrayPointer)
	{
		byte[] pTlv=byteArrayPointer.getpPointer();
		int offset=byteArrayPointer.getDataOff();
		LinkTlv linkTlv=new LinkTlv(pTlv[offset],byteArrayUtil.byteArrayToInt(pTlv,offset+1),
				pTlv,offset+TLV_FIXLEN);
		// Decodes exactly the data length with the platform default charset; a zero length gives
		// an empty string.
		linkTlv.s_link=new String(linkTlv.getValue(),linkTlv.getValOff(),linkTlv.getTlvDataLength());
		return linkTlv;
	}

}
