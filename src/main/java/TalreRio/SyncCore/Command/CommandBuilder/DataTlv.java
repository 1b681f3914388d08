/*
 * Holds a byte slice as a TLV value and decodes it on demand as a byte, short, int, long or UTF-8
 * string. The three fields give the value's array, start and length, whether set by a constructor
 * or by toTypedTlvObj from a parsed buffer; main round-trips a string through toByteArray and
 * toTypedTlvObj.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Exception.BuildException;
import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.Log;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import java.io.UnsupportedEncodingException;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_DATA;

public class DataTlv extends TLV {
	private byte[] c_data;
	private int i_offset;
	private int i_len;
	
	private DataTlv(byte tag, int length, byte[] value, int valOff)
	{
		super(tag, length, value, valOff);
	}
	
	public DataTlv(byte[] p, int len, int offset)
	{
		super(TLV_DATA, len, p, offset);
		c_data = p;
		i_offset = offset;
		i_len = len;
	}
	
	public DataTlv(byte[] p)
	{
		super(TLV_DATA, p.length, p, 0);
		c_data = p;
		i_offset = 0;
		i_len = p.length;
	}
	
	public ByteArrayPointer getData()
	{
		return new ByteArrayPointer(c_data, i_len, i_offset);
	}

	public int toByteArray(byte[] p, int offset)
	{
		return super.toByteArray(p, offset);
	}
	
	public int getInt()
	{
		// The numeric getters read from the start of the slice through byteArrayUtil; only
		// getString uses i_len.
		return byteArrayUtil.byteArrayToInt(c_data, i_offset);
	}
	
	public byte getByte()
	{
		return c_data[i_offset];
	}

	public short getShort()
	{
		return byteArrayUtil.byteArrayToShort(c_data, i_offset);
	}
	
	public long getLong()
	{
		return byteArrayUtil.byteArrayToLong(c_data, i_offset);
	}

	public String getString()
	{
		String s = null;
		try {
			s = new String(c_data ,i_offset, i_len, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this wrap is not expected to
			// fire.
			throw new BuildException(e);
		}
		return s;
	}
	
	static public TLV toTlvObj(ByteArrayPointer p)
	{
		return toTypedTlvObj(p);
	}
	
	static public DataTlv toTypedTlvObj(ByteArrayPointer p)
	{
		byte[] pData = p.getpPointer();
		int u_Off = p.getDataOff();
		
		DataTlv dTlv = new DataTlv(pData[u_Off], byteArrayUtil.byteArrayToInt(pData, u_Off+1), pData, u_Off+TLV_FIXLEN);
		dTlv.c_data = dTlv.getValue();
		// The slice comes from the parsed header, so i_len is the length field read from the
		// bytes.
		dTlv.i_len = dTlv.getTlvDataLength();
		dTlv.i_offset = dTlv.getValOff();
		return dTlv;
	}
	
	public static void main(String[] arg)
	{
		byte[] p = new byte[100];
		String str = "this is \ufffd\ufffd\ufffd\ufffd test....";
		
		try {
			DataTlv dTlv = new DataTlv(str.getBytes("UTF-8"), str.getBytes("UTF-8").length, 0);
			ByteArrayPointer pointer = new ByteArrayPointer();
			pointer.setpPointer(p);
			pointer.setDataLen(str.getBytes("UTF-8").length);
			pointer.setDataOff(50);
			
			int len = dTlv.toByteArray(pointer.getpPointer(), pointer.getDataOff());
			// The pointer length is reset to the bytes written, so the parser sees the whole
			// encoded TLV starting at offset 50.
			pointer.setDataLen(len);
			DataTlv dt = toTypedTlvObj(pointer);
			Log.info(dt.getString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
}
