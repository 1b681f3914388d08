/*
 * Models a result container TLV holding a target reference, a page number, a page sequence and any
 * number of item children, and converts it between objects and bytes. A caller either builds it
 * with the public constructor plus addItemTlv, or gets it from toTypedTlvObj, which scans the
 * child region of a byte buffer. The length methods sum the children's full lengths and store that
 * sum as the data length before deferring to the base TLV. toByteArray writes the children behind
 * the header slot first. Item iteration shares one cursor, so it must start with getFirstItemTlv.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import java.util.Vector;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_ITEM;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_PAGENUM;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_PAGESEQ;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_RESULT;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_TARGETREF;

// ------------------------------------------------------------------------------
// Class:
//   ResultsTlv
/// <summary>
///   This class is used to implement Results TLV.
///
///   This class extends basic TLV implement.
/// </summary>
// ------------------------------------------------------------------------------
public class ResultsTlv extends TLV
{
    // ------------------------------------------------------------------------------
    // Parses the TLV at the pointer's data offset.
    public static TLV toTlvObj(ByteArrayPointer baSource)
    {
        return toTypedTlvObj(baSource);
    }

    // ------------------------------------------------------------------------------
    // Implementation of ResultsTlv class
    private ResultsTlv(byte bTag, int iLength, byte[] baSource, int off)
    {
        // Used only by the parser: the value stays inside the source array, starting after the
        // fixed header.
        super(bTag, iLength, baSource, off);
    }

    public ResultsTlv(TargetRefTlv refTlv, PageNumTlv pageNumTlv, PageSeqTlv pageSeqTlv)
    {
        // The data length starts at 0 and is recomputed from the children whenever a length or
        // serialization method runs, so all three children must be non-null before those are
        // called.
        super(TLV_RESULT, 0);
        m_refTlv = refTlv;
        m_pageNumTlv = pageNumTlv;
        m_pageSeqTlv = pageSeqTlv;
    }

    public TargetRefTlv getTargetRefTlv()
    {
        return m_refTlv;
    }

    public void       addItemTlv(ItemTlv itemTlv)
    {
        m_itemTlvs.add(itemTlv);
    }

    public PageNumTlv getPageNumTlv()
    {
        return m_pageNumTlv;
    }

    public PageSeqTlv getPageSeqTlv()
    {
        return m_pageSeqTlv;
    }

    public ItemTlv    getFirstItemTlv()
    {
        // Resets the shared cursor; after element 0 is returned the cursor is 1, which is what
        // lets getNextItemTlv proceed.
        m_iIndex = 0;
        ItemTlv retVal = null;

        if (m_itemTlvs.size() != 0)
        {
            retVal = m_itemTlvs.elementAt(m_iIndex++);
        }

        return retVal;
    }

    public ItemTlv    getNextItemTlv()
    {
        ItemTlv retVal = null;

        // A cursor of 0 means getFirstItemTlv was not called or found an empty list, so null is
        // returned; with three items, first returns index 0, next returns 1, then 2, then null.
        if ((m_iIndex != 0) && (m_iIndex < m_itemTlvs.size()))
        {
            retVal = m_itemTlvs.elementAt(m_iIndex++);
        }

        return retVal;
    }

    public int getTlvDataLength()
    {
        int iSize = 0;

        // Sums the full encoded length of every child, header included; children of 10, 7 and 7
        // bytes plus items of 20 and 30 give 74, which is stored as the data length before the
        // base class reports it.
        iSize += m_refTlv.getTlvLength();
        iSize += m_pageNumTlv.getTlvLength();
        iSize += m_pageSeqTlv.getTlvLength();

        for (int i = 0; i < m_itemTlvs.size(); i++)
        {
            iSize += m_itemTlvs.elementAt(i).getTlvLength();
        }

        this.setTlvDataLength(iSize);
        return super.getTlvDataLength();
    }

    public int getTlvLength()
    {
        // Same sum as getTlvDataLength; storing it first keeps the base class total current after
        // items are added.
        int iSize = 0;

        iSize += m_refTlv.getTlvLength();
        iSize += m_pageNumTlv.getTlvLength();
        iSize += m_pageSeqTlv.getTlvLength();

        for (int i = 0; i < m_itemTlvs.size(); i++)
        {
            iSize += m_itemTlvs.elementAt(i).getTlvLength();
        }

        this.setTlvDataLength(iSize);

        return super.getTlvLength();
    }

    public int toByteArray(byte[] baTarget, int off)
    {
        int iSize = 0;

        // Each child is written right after this TLV's fixed header slot, and iSize advances by
        // the count the child returns, so the next child lands directly behind it.
        iSize += m_refTlv.toByteArray(baTarget, off + TLV_FIXLEN + iSize);
        iSize += m_pageNumTlv.toByteArray(baTarget, off + TLV_FIXLEN + iSize);
        iSize += m_pageSeqTlv.toByteArray(baTarget, off + TLV_FIXLEN + iSize);

        for (int i = 0; i < m_itemTlvs.size(); i++)
        {
            iSize += m_itemTlvs.elementAt(i).toByteArray(baTarget, off + TLV_FIXLEN + iSize);
        }

        this.setTlvDataLength(iSize);
        // Points this TLV's value at the child bytes just written, with length iSize, before the
        // base class writes at off and returns its byte count.
        this.setValue(baTarget);
        this.setValOff(off + TLV_FIXLEN);

        return super.toByteArray(baTarget, off);
    }


    // ------------------------------------------------------------------------------
    // Implementation of Result TLV class
    private Vector<ItemTlv> m_itemTlvs = new Vector<ItemTlv>();
    private PageNumTlv      m_pageNumTlv;
    private PageSeqTlv      m_pageSeqTlv;
    private TargetRefTlv    m_refTlv;
    /**
     * Cursor shared by getFirstItemTlv and getNextItemTlv; it holds the index of the next item to
     * return.
     */
    private int             m_iIndex;

    public static ResultsTlv toTypedTlvObj(ByteArrayPointer baSource)
    {
        // The tag is read at the pointer's data offset and the length from the bytes right after
        // it.
        byte[] baData = baSource.getpPointer();
        int    off    = baSource.getDataOff();

        // Create Result TLV.
        ResultsTlv result = new ResultsTlv(baData[off], byteArrayUtil.byteArrayToInt(baData, off + 1),
                                           baData, off + TLV_FIXLEN);

        // Parse the child TLVs.
        ByteArrayPointer baNew = new ByteArrayPointer();
        // A second pointer covers only the child region after the fixed header, so tag searches
        // look only among the children.
        baNew.setpPointer(baSource.getpPointer());
        baNew.setDataOff(off + TLV_FIXLEN);
        baNew.setDataLen(baSource.getDataLen() - TLV_FIXLEN);

        // Target ref, page number and page sequence get no null check, unlike items, so each must
        // be present in the child region.
        baSource = baNew.findTag(TLV_TARGETREF);
        result.m_refTlv = TargetRefTlv.toTypedTlvObj(baSource);
        result.m_pageNumTlv = PageNumTlv.toTypedTlvObj(baNew.findTag(TLV_PAGENUM));
        result.m_pageSeqTlv = PageSeqTlv.toTypedTlvObj(baNew.findTag(TLV_PAGESEQ));

        baSource = baNew.findTag(TLV_ITEM);

        // Zero items is allowed and leaves the list empty; otherwise findNextTag continues on the
        // same pointer until it yields null.
        if (baSource != null)
        {
            do
            {
                ItemTlv itTlv = ItemTlv.toTypedTlvObj(baSource);
                result.m_itemTlvs.add(itTlv);
                baSource = baNew.findNextTag(TLV_ITEM);

            }
            while (baSource != null);
        }

        return result;
    }


}
