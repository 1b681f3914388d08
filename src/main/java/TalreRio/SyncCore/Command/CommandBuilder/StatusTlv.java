/*
 * Models a status TLV that holds any number of command children and any number of item children,
 * with no fixed child. Callers build it empty and add children, or get it from toTypedTlvObj,
 * which collects every matching command child and then every item child from the value region.
 * Each list has its own cursor, so getFirstCmdTlv or getFirstItemTlv must come before the matching
 * getNext call. Length methods and toByteArray recompute the data length from both lists each
 * time, and on output all command children come before all item children.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import java.util.Vector;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_ITEM;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_STATUS;

// ------------------------------------------------------------------------------
// Class:
//   StatusTlv
/// <summary>
///   This clas is used to implement Status TLV.
///
///   This class extends basic TLV implement.
/// </summary>
//    ------------------------------------------------------------------------------
public class StatusTlv extends TLV
{
    // ------------------------------------------------------------------------------
    // Parses the TLV at the pointer's data offset.
    public static TLV toTlvObj(ByteArrayPointer baSource)
    {
        return toTypedTlvObj(baSource);
    }

    // ------------------------------------------------------------------------------
    // Implementation of Status TLV class.
    public StatusTlv()
    {
        // Starts with data length 0, which stays its encoded data length while both lists are
        // empty.
        super(TLV_STATUS, 0);
    }

    private StatusTlv(byte bTag, int iLength, byte[] baData, int off)
    {
        super(bTag, iLength, baData, off);
    }

    public void addCmdTlv(CmdTlv cmdTlv)
    {
        m_cmdTlvs.add(cmdTlv);
    }

    public CmdTlv getFirstCmdTlv()
    {
        // Resets the command cursor; it becomes 1 once element 0 is returned.
        m_iIndexCmd = 0;
        CmdTlv retVal = null;

        if (m_cmdTlvs.size() != 0)
        {
            retVal = m_cmdTlvs.elementAt(m_iIndexCmd++);
        }

        return retVal;
    }

    public CmdTlv getNextCmdTlv()
    {
        CmdTlv retVal = null;

        // Returns null until getFirstCmdTlv has found at least one command; with two commands,
        // first gives index 0, next gives 1, then null.
        if ((m_iIndexCmd != 0) && (m_iIndexCmd < m_cmdTlvs.size()))
        {
            retVal = m_cmdTlvs.elementAt(m_iIndexCmd++);
        }

        return retVal;
    }

    public void       addItemTlv(ItemTlv itemTlv)
    {
        m_itemTlvs.add(itemTlv);
    }

    public ItemTlv    getFirstItemTlv()
    {
        // Item iteration uses its own cursor, so it can interleave with command iteration without
        // disturbing it.
        m_iIndexItem = 0;
        ItemTlv retVal = null;

        if (m_itemTlvs.size() != 0)
        {
            retVal = m_itemTlvs.elementAt(m_iIndexItem++);
        }

        return retVal;
    }

    public ItemTlv    getNextItemTlv()
    {
        ItemTlv retVal = null;

        if ((m_iIndexItem != 0) && (m_iIndexItem < m_itemTlvs.size()))
        {
            retVal = m_itemTlvs.elementAt(m_iIndexItem++);
        }

        return retVal;
    }

    public Vector<ItemTlv> getItemTlvs()
    {
        // Returns the live list, so changes made through it affect later length calculations and
        // serialization.
        return m_itemTlvs;
    }

    public Vector<CmdTlv> getCmdTlvs()
    {
        return m_cmdTlvs;
    }

    public int getTlvDataLength()
    {
        int sz = 0;

        // Add up the optional parts.
        for (int i = 0; i < m_cmdTlvs.size(); i++)
        {
            sz += m_cmdTlvs.elementAt(i).getTlvLength();
        }

        for (int i = 0; i < m_itemTlvs.size(); i++)
        {
            sz += m_itemTlvs.elementAt(i).getTlvLength();
        }

        this.setTlvDataLength(sz);
        return super.getTlvDataLength();
    }

    public int getTlvLength()
    {
        int sz = 0;

        // Add up the optional parts.
        for (int i = 0; i < m_cmdTlvs.size(); i++)
        {
            sz += m_cmdTlvs.elementAt(i).getTlvLength();
        }

        for (int i = 0; i < m_itemTlvs.size(); i++)
        {
            sz += m_itemTlvs.elementAt(i).getTlvLength();
        }

        // Stored before the base call so the total follows the current lists.
        this.setTlvDataLength(sz);

        return super.getTlvLength();
    }

    public int toByteArray(byte[] baTarget, int off)
    {
        int iSize = 0;

        for (int i = 0; i < m_cmdTlvs.size(); i++)
        {
            CmdTlv cmdTlv = m_cmdTlvs.elementAt(i);
            // Commands are laid out first, back to back after the header slot, and items continue
            // from the offset iSize has reached.
            iSize += cmdTlv.toByteArray(baTarget, off + TLV_FIXLEN + iSize);
        }

        for (int i = 0; i < m_itemTlvs.size(); i++)
        {
            ItemTlv it = m_itemTlvs.elementAt(i);
            iSize += it.toByteArray(baTarget, off + TLV_FIXLEN + iSize);
        }

        this.setTlvDataLength(iSize);
        // The value now points at the child bytes just written, before the base class writes at
        // off.
        this.setValue(baTarget);
        this.setValOff(off + TLV_FIXLEN);

        return super.toByteArray(baTarget, off);
    }

    // ------------------------------------------------------------------------------
    // Implementation of StatusTlv class.
    private Vector<ItemTlv>          m_itemTlvs = new Vector<ItemTlv>();
    private Vector<CmdTlv>           m_cmdTlvs = new Vector<CmdTlv>();
    /**
     * Index of the next command for getNextCmdTlv; 0 means iteration has not started.
     */
    private int                      m_iIndexCmd;
    private int                      m_iIndexItem;

    public static StatusTlv toTypedTlvObj(ByteArrayPointer baSource)
    {
        byte[] baData = baSource.getpPointer();
        int off     = baSource.getDataOff();

        StatusTlv status = new StatusTlv(baData[off], byteArrayUtil.byteArrayToInt(baData, off + 1), baData, off + TLV_FIXLEN);

        ByteArrayPointer baNew = new ByteArrayPointer();
        // The child pointer spans only the bytes after this TLV's fixed header.
        baNew.setpPointer(baSource.getpPointer());
        baNew.setDataOff(off + TLV_FIXLEN);
        baNew.setDataLen(baSource.getDataLen() - TLV_FIXLEN);

        // Add the cmd TLVs to the status TLV.
        baSource = baNew.findTag((byte) -87);

        // The search uses a literal tag byte rather than a named constant, and each match is
        // parsed as a CmdTlv; if none is found the command list stays empty.
        if (baSource != null)
        {
            do
            {
                CmdTlv cmdTlv = CmdTlv.toTypedTlvObj(baSource);
                status.m_cmdTlvs.add(cmdTlv);
                baSource = baNew.findNextTag((byte) -87);
            }
            while (baSource != null);
        }

        // Items are looked up with a fresh findTag on the same child pointer once the command loop
        // has ended.
        baSource = baNew.findTag(TLV_ITEM);

        if (baSource != null)
        {
            do
            {
                ItemTlv itTlv = ItemTlv.toTypedTlvObj(baSource);
                status.m_itemTlvs.add(itTlv);
                baSource = baNew.findNextTag(TLV_ITEM);
            }
            while (baSource != null);
        }

        return status;
    }

}
