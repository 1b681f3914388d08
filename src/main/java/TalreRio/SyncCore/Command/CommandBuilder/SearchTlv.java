/*
 * Models a search TLV made of a required target child and an optional next-page child, and
 * serializes and parses them as nested TLVs. Built objects get their data length from the children
 * on each length call or toByteArray. Parsed objects come from toTypedTlvObj, which scans the
 * region after the header. A null next-page child is skipped in every size and write step, so a
 * search without one encodes only the target.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_NEXTPAGE;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_SEARCH;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_TARGET;

// ------------------------------------------------------------------------------
// Class:
//   SearchTlv
/// <summary>
///   This class is used to implement search TLV.
/// </summary>
//    ------------------------------------------------------------------------------
public class SearchTlv extends TLV
{
    // ------------------------------------------------------------------------------
    // Parses the TLV at the pointer's data offset.
    public static TLV toTlvObj(ByteArrayPointer baSource)
    {
        return toTypedTlvObj(baSource);
    }

    // ------------------------------------------------------------------------------
    // Implementation of the SearchTlv class.
    public SearchTlv(TargetTlv targetTlv, NextPageTlv nextPageTlv)
    {
        // Data length 0 is a placeholder; the length methods and toByteArray recompute it from the
        // children, and the target must not be null when they run.
        super(TLV_SEARCH, 0);
        m_targetTlv = targetTlv;
        m_nextPageTlv = nextPageTlv;
    }

    private SearchTlv(byte bTag, int iLength, byte[] baData, int off)
    {
        super(bTag, iLength, baData, off);
    }

    public TargetTlv getTargetTlv()
    {
        return m_targetTlv;
    }

    public NextPageTlv getNextPageTlv()
    {
        return m_nextPageTlv;
    }

    public int getTlvDataLength()
    {
        int sz = 0;

        // Data length is the target's full length plus the next page's when present: a 12-byte
        // target and a 9-byte next page give 21, and the target alone gives 12.
        sz += m_targetTlv.getTlvLength();

        // Add up the optional parts
        if (m_nextPageTlv != null)
        {
            sz += m_nextPageTlv.getTlvLength();
        }

        this.setTlvDataLength(sz);
        return super.getTlvDataLength();
    }

    public int getTlvLength()
    {
        int sz = 0;

        sz += m_targetTlv.getTlvLength();

        // Add up the optional parts
        if (m_nextPageTlv != null)
        {
            sz += m_nextPageTlv.getTlvLength();
        }

        // Stored before the base call so the total reflects the current children.
        this.setTlvDataLength(sz);

        return super.getTlvLength();
    }

    public int toByteArray(byte[] baTarget, int off)
    {
        int iSize = 0;

        // The target is written first, right after the header slot, and the next page follows at
        // the offset iSize has advanced to.
        iSize += m_targetTlv.toByteArray(baTarget, off + TLV_FIXLEN + iSize);

        if (m_nextPageTlv != null)
        {
            iSize += m_nextPageTlv.toByteArray(baTarget, off + TLV_FIXLEN + iSize);
        }

        this.setTlvDataLength(iSize);
        // Points the value at the child bytes just written before the base class writes this TLV
        // at off.
        this.setValue(baTarget);
        this.setValOff(off + TLV_FIXLEN);

        return super.toByteArray(baTarget, off);
    }

    // ------------------------------------------------------------------------------
    // Implementation of SearchTlv class.
    private TargetTlv   m_targetTlv;
    private NextPageTlv m_nextPageTlv;

    public static SearchTlv toTypedTlvObj(ByteArrayPointer baSource)
    {
        byte[] baData = baSource.getpPointer();
        int off = baSource.getDataOff();

        // Create Search Tlv.
        SearchTlv searchTlv = new SearchTlv(baData[off], byteArrayUtil.byteArrayToInt(baData, off + 1), baData, off + TLV_FIXLEN);

        // Parse the child TLVs.
        ByteArrayPointer baNew = new ByteArrayPointer();
        // Child searches are confined to the bytes after this TLV's fixed header.
        baNew.setpPointer(baSource.getpPointer());
        baNew.setDataOff(off + TLV_FIXLEN);
        baNew.setDataLen(baSource.getDataLen() - TLV_FIXLEN);

        baSource = baNew.findTag(TLV_TARGET);
        // The target is parsed without a null check, so it must be present; the next page is
        // parsed only when found and otherwise stays null.
        searchTlv.m_targetTlv = TargetTlv.toTypedTlvObj(baSource);

        baSource = baNew.findTag(TLV_NEXTPAGE);

        if (baSource != null)
        {
            searchTlv.m_nextPageTlv = NextPageTlv.toTypedTlvObj(baSource);
        }

        return searchTlv;
    }

}
