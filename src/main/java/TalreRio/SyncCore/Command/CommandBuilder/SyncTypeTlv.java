/*
 * Carries a single sync-type byte as a TLV value of length 1. It is built from that byte, or
 * parsed by reading the first value byte.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_SYNCTYPE;

// ------------------------------------------------------------------------------
// Class:
//   SyncTypeTlv
/// <summary>
///   This class is used to implement SyncType TLV.
///
///   This class extends basic TLV implement.
/// </summary>
//    ------------------------------------------------------------------------------
public class SyncTypeTlv extends TLV
{
    // ------------------------------------------------------------------------------
    // Parses the TLV at the pointer's data offset.
    public static TLV toTlvObj(ByteArrayPointer baSource)
    {
        return toTypedTlvObj(baSource);
    }

    // ------------------------------------------------------------------------------
    // Implementation of SyncType Tlv class.
    public SyncTypeTlv(byte cSyncType)
    {
        // Wraps the byte in a new one-element array, so a built object's value has length 1.
        super(TLV_SYNCTYPE, 1, new byte[]{cSyncType}, 0);
        c_syncType = cSyncType;
    }

    private SyncTypeTlv(byte bTag, int iLength, byte[] baData, int off)
    {
        super(bTag, iLength, baData, off);
    }

    public byte getSyncType()
    {
        // For parsed objects this is the byte taken from the buffer in toTypedTlvObj.
        return c_syncType;
    }

    public int toByteArray (byte[] baTarget, int off)
    {
        return super.toByteArray(baTarget, off);
    }

  // ------------------------------------------------------------------------------
  // Implementation of SyntTypeTLV class
    private byte c_syncType;

    public static SyncTypeTlv toTypedTlvObj(ByteArrayPointer baSource)
    {
        byte[] baData = baSource.getpPointer();
        int off    = baSource.getDataOff();

        SyncTypeTlv syncTypeTlv = new SyncTypeTlv(baData[off], byteArrayUtil.byteArrayToInt(baData, off + 1), baData, off + TLV_FIXLEN);
        // Only the first value byte is read and the length field is not checked, so any bytes
        // beyond the first are ignored.
        syncTypeTlv.c_syncType  = syncTypeTlv.getValue()[syncTypeTlv.getValOff()];

        return syncTypeTlv;
    }
}
