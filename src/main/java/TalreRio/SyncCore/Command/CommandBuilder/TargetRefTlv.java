package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_TARGETREF;

// ------------------------------------------------------------------------------
// Class:
//   TargetRefTlv
/// <summary>
///    This clas is used to implement Target Ref TLV.
///
///    This class extends basic TLV implement.
/// </summary>
//    ------------------------------------------------------------------------------
public class TargetRefTlv extends TLV
{
    // ------------------------------------------------------------------------------
    // Parses the TLV at the pointer's data offset.
    public static TLV toTlvObj(ByteArrayPointer baSource)
    {
        return toTypedTlvObj(baSource);
    }

    // ------------------------------------------------------------------------------
    // Implementation of Tartget Ref TLV class
    public TargetRefTlv(String sTargetRef)
    {
        super(TLV_TARGETREF, sTargetRef, 0);
        s_targetRef = sTargetRef;
    }

    private TargetRefTlv(byte bTag, int iLength, byte[] baData, int off)
    {
        super(bTag, iLength, baData, off);
    }

    public String getTargetRef()
    {
        return s_targetRef;
    }

    public int toByteArray(byte[] baTarget, int off)
    {
        return super.toByteArray(baTarget, off);
    }

    // ------------------------------------------------------------------------------
    // Implementation of TargetRef TLV class.
    private String s_targetRef;

    public static TargetRefTlv toTypedTlvObj(ByteArrayPointer baSource)
    {
        byte[] baData = baSource.getpPointer();
        int off    = baSource.getDataOff();

        TargetRefTlv targetRefTlv = new TargetRefTlv(baData[off], byteArrayUtil.byteArrayToInt(baData, off + 1), baData, off + TLV_FIXLEN);
        targetRefTlv.s_targetRef  = new String(targetRefTlv.getValue(), targetRefTlv.getValOff(), targetRefTlv.getTlvDataLength());

        return targetRefTlv;
    }

}
