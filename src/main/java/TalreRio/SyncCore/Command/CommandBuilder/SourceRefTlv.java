/*
 * Carries a source reference string as a TLV value. It is built from a String through the base
 * class's string constructor, or parsed by turning the value bytes back into a String.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_SOURCEREF;

// ------------------------------------------------------------------------------
// Class:
//   SourceRefTlv
/// <summary>
///   This class is used to implement Souce Ref TLV.
///
///   This class extends basic TLV implement.
/// </summary>
// ------------------------------------------------------------------------------
public class SourceRefTlv extends TLV
{
    // ------------------------------------------------------------------------------
    // Parses the TLV at the pointer's data offset.
    public static TLV toTlvObj(ByteArrayPointer baSource)
    {
        return toTypedTlvObj(baSource);
    }

    // ------------------------------------------------------------------------------
    // Implementation of Source Ref TLV clas.
    public SourceRefTlv(String sSourceRef)
    {
        // The base class constructor turns the string into the value bytes; the String itself is
        // also kept so getSourceRef can return it.
        super(TLV_SOURCEREF, sSourceRef, 0);
        s_sourceRef = sSourceRef;
    }

    private SourceRefTlv(byte bTag, int iLength, byte[] baData, int off)
    {
           super(bTag, iLength, baData, off);
    }

    public String getSourceRef()
    {
        // For parsed objects this is the string decoded in toTypedTlvObj.
        return s_sourceRef;
    }

    public int toByteArray (byte[] baTarget, int off)
    {
        return super.toByteArray(baTarget, off);
    }

    // ------------------------------------------------------------------------------
    // Implementation of SourceRefTLV
    private String s_sourceRef;

    public static  SourceRefTlv toTypedTlvObj(ByteArrayPointer baSource)
    {
        byte[] baData = baSource.getpPointer();
        int off    = baSource.getDataOff();

        SourceRefTlv sourceRefTlv = new SourceRefTlv(baData[off], byteArrayUtil.byteArrayToInt(baData, off + 1), baData, off + TLV_FIXLEN);
        // Decodes exactly data-length bytes from the value offset, and new String without a
        // charset uses the platform default; a data length of 0 yields an empty string.
        sourceRefTlv.s_sourceRef  = new String(sourceRefTlv.getValue(), sourceRefTlv.getValOff(), sourceRefTlv.getTlvDataLength());

        return sourceRefTlv;
    }
}
