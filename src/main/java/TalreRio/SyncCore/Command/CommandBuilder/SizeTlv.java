/*
 * Wraps a 64-bit size as a TLV with a fixed 8-byte value. It is built from a long, or parsed from
 * a buffer by reading the long back out of the value bytes.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_SIZE;

// ------------------------------------------------------------------------------
// Class:
//   SizeTlv
/// <summary>
///   This class is used to implement Size TLV.
/// </summary>
//    ------------------------------------------------------------------------------
public class SizeTlv extends TLV
{
// ------------------------------------------------------------------------------
// Parses the TLV at the pointer's data offset.
     public static TLV toTlvObj(ByteArrayPointer baSource)
     {
        return toTypedTlvObj(baSource);
     }

// ------------------------------------------------------------------------------
// Implementation of the SizeTLV.
     public SizeTlv(long lSize)
     {
        // The value is the 8-byte encoding of lSize from byteArrayUtil, so built objects always
        // declare length 8; a size of 1024 yields an 8-byte value.
        super(TLV_SIZE, 8, byteArrayUtil.longToByteArray(lSize), 0);
        i_size = lSize;
     }

     private SizeTlv(byte bTag, int iLength, byte[] baData, int off)
     {
         super(bTag, iLength, baData, off);
     }

     public long getSize()
     {
         // For parsed objects this is the long decoded in toTypedTlvObj, not re-read from the
         // buffer.
         return i_size;
     }

     public int toByteArray(byte[] baTarget, int off)
     {
         return super.toByteArray(baTarget, off);
     }

     // ------------------------------------------------------------------------------
     // Implementation of SizeTLV class
     private long  i_size;

     public static SizeTlv toTypedTlvObj(ByteArrayPointer baSource)
     {
          byte[] baData = baSource.getpPointer();
          int    off  = baSource.getDataOff();

          SizeTlv size = new SizeTlv(baData[off], byteArrayUtil.byteArrayToInt(baData, off + 1), baData, off + TLV_FIXLEN);
          // Reads the long at the value offset without checking the length field, so the parser
          // relies on the value carrying at least 8 bytes.
          size.i_size = byteArrayUtil.byteArrayToLong(size.getValue(), size.getValOff());

          return size;
     }

}
