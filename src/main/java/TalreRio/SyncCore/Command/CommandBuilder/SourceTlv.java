/*
 * Models a source TLV made of a location URI child and an optional filter child. The public
 * constructor wraps the given string in a new LocURITlv, while toTypedTlvObj finds both children
 * inside the parsed value region. Sizes are recomputed from whichever children are non-null each
 * time a length method or toByteArray runs, and the URI is written before the filter.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_FILTER;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_LOCURI;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_SOURCE;

// ------------------------------------------------------------------------------
// Class:
//   SourceTlv
/// <summary>
///   This clas is used to implement Source TLV.
///
///   This class extends basic TLV implement.
/// </summary>
//    ------------------------------------------------------------------------------
public class SourceTlv extends TLV
{
    // ------------------------------------------------------------------------------
    // Parses the TLV at the pointer's data offset.
    public static TLV toTlvObj(ByteArrayPointer baSource)
    {
        return toTypedTlvObj(baSource);
    }

    // ------------------------------------------------------------------------------
    // Implementation of Source TLV class.
    public SourceTlv(String sLocURI, FilterTlv filterTlv)
    {
        super(TLV_SOURCE, 0);
        // The URI child is created here from the string, so a built SourceTlv has a non-null URI.
        m_locUriTlv = new LocURITlv(sLocURI);

        if (filterTlv != null)
        {
            m_filterTlv = filterTlv;
        }
    }

    private SourceTlv(byte bTag, int iLength, byte[] baData, int off)
    {
        super(bTag, iLength, baData, off);
    }

    public FilterTlv getFilterTlv()
    {
        return m_filterTlv;
    }

    public LocURITlv getLocURITlv()
    {
        return m_locUriTlv;
    }

    public int getTlvDataLength()
    {
        // Both children are null-checked, so the data length is the URI's full length plus the
        // filter's if set; a 15-byte URI and a 20-byte filter give 35.
        int sz = 0;

        // Add up the required parts.
        if (m_locUriTlv != null)
        {
            sz += m_locUriTlv.getTlvLength();
        }

        // Add up the optional parts
        if (m_filterTlv != null)
        {
            sz += m_filterTlv.getTlvLength();
        }

        this.setTlvDataLength(sz);
        return super.getTlvDataLength();
    }

    public int getTlvLength()
    {
        int sz = 0;

        if (m_locUriTlv != null)
        {
            sz += m_locUriTlv.getTlvLength();
        }

        // Add up the optional parts.
        if (m_filterTlv != null)
        {
            sz += m_filterTlv.getTlvLength();
        }

        // Stored before the base call so the total follows the current children.
        this.setTlvDataLength(sz);

        return super.getTlvLength();
    }

    public int toByteArray(byte[] baTarget, int off)
    {
        int iSize = 0;

        if (m_locUriTlv != null)
        {
            // Children go right after this TLV's header slot, and the filter lands at the offset
            // the URI write advanced to.
            iSize += m_locUriTlv.toByteArray(baTarget, off + TLV_FIXLEN + iSize);
        }

        if (m_filterTlv != null)
        {
            iSize += m_filterTlv.toByteArray(baTarget, off + TLV_FIXLEN + iSize);
        }

        this.setTlvDataLength(iSize);
        // The value now points at the child bytes just written, before the base class writes at
        // off.
        this.setValue(baTarget);
        this.setValOff(off + TLV_FIXLEN);

        return super.toByteArray(baTarget, off);
    }

    // ------------------------------------------------------------------------------
    // Implementation of SourceTlv class.
    private FilterTlv m_filterTlv;
    private LocURITlv m_locUriTlv;

    public static SourceTlv toTypedTlvObj(ByteArrayPointer baSource)
    {
        byte[] baData = baSource.getpPointer();
        int off     = baSource.getDataOff();

        SourceTlv src = new SourceTlv(baData[off], byteArrayUtil.byteArrayToInt(baData, off + 1), baData, off + TLV_FIXLEN);
        ByteArrayPointer baNew = new ByteArrayPointer();
        // The child pointer spans only the region after this TLV's fixed header.
        baNew.setpPointer(baSource.getpPointer());
        baNew.setDataOff(off + TLV_FIXLEN);
        baNew.setDataLen(baSource.getDataLen() - TLV_FIXLEN);

        baSource = baNew.findTag(TLV_LOCURI);
        // The URI is parsed without a null check, so it must be present; the filter is optional
        // and stays null when absent.
        src.m_locUriTlv = LocURITlv.toTypedTlvObj(baSource);

        baSource = baNew.findTag(TLV_FILTER);

        if (baSource != null)
        {
            src.m_filterTlv = FilterTlv.toTypedTlvObj(baSource);
        }

        return src;
    }

}
