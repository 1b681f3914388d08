/*
 * Carries a sync capability string as a TLV value. It is built through the base class's string
 * constructor, or parsed by decoding the value bytes back into a String.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_SYNCCAP;

// ------------------------------------------------------------------------------
// Class:
//   SyncCapTlv
/// <summary>
///   This class is used to implement SyncCap TLV.
///
///   This class extends basic TLV implement.
/// </summary>
//    ------------------------------------------------------------------------------
public class SyncCapTlv extends TLV
{
    // ------------------------------------------------------------------------------
    // Parses the TLV at the pointer's data offset.
    public static TLV toTlvObj(ByteArrayPointer baSource)
    {
        return toTypedTlvObj(baSource);
    }

    // ------------------------------------------------------------------------------
    // Implementation of SyncCapTlv class.
    public SyncCapTlv(String sSyncCap)
    {
        // The base class turns the string into the value; the String is also kept for getSyncCap.
        super(TLV_SYNCCAP, sSyncCap, 0);
        s_syncCap = sSyncCap;
    }

    private SyncCapTlv(byte bTag, int iLength, byte[] baData, int off)
    {
        super(bTag, iLength, baData, off);
    }

    public String getSyncCap()
    {
        // Parsed objects return the string decoded in toTypedTlvObj.
        return s_syncCap;
    }

    public int toByteArray (byte[] baTarget, int off)
    {
        return super.toByteArray(baTarget, off);
    }

    // ------------------------------------------------------------------------------
    // Implemetation of SyncCapTlv class.
    private String s_syncCap;

    public static  SyncCapTlv toTypedTlvObj(ByteArrayPointer baSource)
    {
        byte[] baData = baSource.getpPointer();
        int off    = baSource.getDataOff();

        SyncCapTlv syncCapTlv = new SyncCapTlv(baData[off], byteArrayUtil.byteArrayToInt(baData, off + 1), baData, off + TLV_FIXLEN);
        // Decodes exactly data-length bytes from the value offset using the platform default
        // charset; a length of 0 yields an empty string.
        syncCapTlv.s_syncCap  = new String(syncCapTlv.getValue(), syncCapTlv.getValOff(), syncCapTlv.getTlvDataLength());

        return syncCapTlv;
    }

}
