/*
 * Groups an optional target, an optional source and any number of items into one container
 * element. Lengths and encoding walk the children in the order target, source, items, skipping
 * null ones, while toTypedTlvObj parses each child tag from the value area. Items can be read
 * through getItemTlvs or through the cursor pair getFirstDataTlv and getNextItemTlv, which share
 * nextIndex.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import java.util.Vector;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_EXIST;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_ITEM;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_SOURCE;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_TARGET;

public class ExistTlv extends TLV {

    // Elements of ExistTlv
    private TargetTlv       targetTlv   = null;
    private SourceTlv       sourceTlv   = null;
    private Vector<ItemTlv> itemTlvs    = new Vector<ItemTlv>();

    /**
     * Cursor for getNextItemTlv; 0 means no item has been handed out yet, so getNextItemTlv
     * returns null.
     */
    private int             nextIndex           = 0;

    public static TLV toTlvObj(ByteArrayPointer tlv) {
        return toTypedTlvObj(tlv);
    }

    private ExistTlv(byte tag, int length, byte[] value, int valueOffset) {
        super(tag, length, value, valueOffset);
    }

    public ExistTlv(TargetTlv targetTlv, SourceTlv sourceTlv) {
        // Data length starts at zero and is recomputed from the children by the length and
        // encoding methods.
        super(TLV_EXIST,0x0000);
        this.targetTlv  = targetTlv;
        this.sourceTlv  = sourceTlv;
    }

    public TargetTlv getTargetTlv(){
        return this.targetTlv;
    }

    public Vector<ItemTlv> getItemTlvs(){
        return this.itemTlvs;
    }

    public void addItemTlv(ItemTlv itemTlv){
        this.itemTlvs.add(itemTlv);
    }

    public int getItemNum(){

        return this.itemTlvs.size();
    }

    public SourceTlv getSourceTlv(){

        return this.sourceTlv;
    }

    /**
     * Resets the cursor: for items A, B, C it returns A and sets nextIndex to 1; with no items it
     * returns null and nextIndex stays 0.
     */
    public ItemTlv getFirstDataTlv(){
        ItemTlv itemTlv = null;

        this.nextIndex = 0;
        if (this.itemTlvs.size() != 0) {
            this.nextIndex++;
            itemTlv = this.itemTlvs.elementAt(0);
        }
        return itemTlv;
    }

    public ItemTlv getNextItemTlv() {
        ItemTlv itemTlv = null;

        // Continuing the example, later calls return B, then C, then null once nextIndex reaches
        // 3; before getFirstDataTlv, index 0 always gives null.
        if (this.nextIndex != 0 && this.nextIndex < this.itemTlvs.size()) {
            itemTlv = this.itemTlvs.elementAt(this.nextIndex++);
        }

        return itemTlv;
    }

    public int getTlvDataLength(){
        int dataLen = 0;

        if(this.targetTlv != null)
            dataLen += this.targetTlv.getTlvLength();
        if(this.sourceTlv != null)
            dataLen += this.sourceTlv.getTlvLength();
        for (int i=0; i<this.itemTlvs.size(); i++){
            dataLen += this.itemTlvs.elementAt(i).getTlvLength();
        }
        // Stores the sum in the base object so the returned length tracks the current children.
        super.setTlvDataLength(dataLen);

        return super.getTlvDataLength();
    }

    public int getTlvLength(){
        int dataLen = 0;

        if(this.targetTlv != null)
            dataLen += this.targetTlv.getTlvLength();
        if(this.sourceTlv != null)
            dataLen += this.sourceTlv.getTlvLength();
        for (int i=0; i<this.itemTlvs.size(); i++){
            dataLen += this.itemTlvs.elementAt(i).getTlvLength();
        }
        super.setTlvDataLength(dataLen);

        return super.getTlvLength();
    }

    /**
     * Children start at offset+TLV_FIXLEN, leaving room for this element's header, and each
     * child's returned size moves the next child's start.
     */
    public int toByteArray(byte[] buf, int offset) {
        int dataLen = 0;

        if(this.targetTlv != null)
            dataLen += this.targetTlv.toByteArray(buf, offset+TLV_FIXLEN+dataLen);
        if(this.sourceTlv != null)
            dataLen += this.sourceTlv.toByteArray(buf, offset+TLV_FIXLEN+dataLen);
        for (int i=0; i<this.itemTlvs.size(); i++){
            dataLen += this.itemTlvs.elementAt(i).toByteArray(buf, offset+TLV_FIXLEN+dataLen);
        }
        // Points the base object at the children just written in buf, with their total length,
        // before the base call at offset.
        super.setTlvDataLength(dataLen);
        super.setValue(buf);
        super.setValOff(offset+TLV_FIXLEN);

        return super.toByteArray(buf, offset);
    }

    public static ExistTlv toTypedTlvObj(ByteArrayPointer tlv) {
        ExistTlv existTlv;
        ByteArrayPointer bp;
        ByteArrayPointer tp;
        byte []pTlv   = tlv.getpPointer();
        int dataOff     = tlv.getDataOff();
        existTlv        = new ExistTlv(pTlv[dataOff], byteArrayUtil.byteArrayToInt(pTlv,dataOff+1), pTlv, dataOff+TLV_FIXLEN);
        bp              = new ByteArrayPointer();
        bp.setpPointer(tlv.getpPointer());
        bp.setDataOff(dataOff+TLV_FIXLEN);
        // bp spans only the value area, so the tag searches stay inside this element.
        bp.setDataLen(tlv.getDataLen()-TLV_FIXLEN);

        tp = bp.findTag(TLV_TARGET);
        if (tp != null) {
            existTlv.targetTlv = TargetTlv.toTypedTlvObj(tp);
        }

        tp = bp.findTag(TLV_SOURCE);
        if (tp != null) {
            existTlv.sourceTlv = SourceTlv.toTypedTlvObj(tp);
        }

        tp = bp.findTag(TLV_ITEM);
        if (tp != null) {
            do {
                ItemTlv itemTlv = ItemTlv.toTypedTlvObj(tp);
                existTlv.itemTlvs.add(itemTlv);
                // Repeats on the same bp until findNextTag returns null; items are added in the
                // order they are found.
                tp = bp.findNextTag(TLV_ITEM);
            } while (tp != null);
        }

        return existTlv;
    }
}
