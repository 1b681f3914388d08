/*
 * Pairs an optional field element with an optional record element inside one filter container.
 * Built objects create the children from strings, while parsed objects find them by tag within the
 * value area. Length and encoding methods visit the field first, then the record, skipping
 * whichever is null.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_FIELD;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_FILTER;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_RECORD;

public class FilterTlv extends TLV {

    private FieldTlv        fieldTlv = null;
    private RecordTlv       recordTlv = null;

    public static TLV toTlvObj(ByteArrayPointer tlv) {
        return toTypedTlvObj(tlv);
    }

    public FilterTlv(String field, String record) {
        // The zero data length is replaced whenever getTlvDataLength, getTlvLength or toByteArray
        // sums the children.
        super(TLV_FILTER,0x0000);

        // A null string leaves that child out entirely, so a filter built from two nulls encodes
        // with no data.
        if(field != null)
            this.fieldTlv = new FieldTlv(field);

        if(record != null)
            this.recordTlv = new RecordTlv(record);
    }

    private FilterTlv(byte tag, int length, byte[] value, int valueOffset) {
        super(tag, length, value, valueOffset);
    }

    public FieldTlv getFieldTlv() {
        return fieldTlv;
    }

    public RecordTlv getRecordTlv() {
        return recordTlv;
    }

    public int getTlvDataLength(){
        int dataLen = 0;

        if(this.fieldTlv != null)
            dataLen += this.fieldTlv.getTlvLength();
        if(this.recordTlv != null)
            dataLen += this.recordTlv.getTlvLength();
        // For example, a field child of total length 8 and a record child of 12 give a data length
        // of 20.
        super.setTlvDataLength(dataLen);

        return super.getTlvDataLength();
    }

    public int getTlvLength(){
        int dataLen = 0;

        if(this.fieldTlv != null)
            dataLen += this.fieldTlv.getTlvLength();
        if(this.recordTlv != null)
            dataLen += this.recordTlv.getTlvLength();
        super.setTlvDataLength(dataLen);

        return super.getTlvLength();
    }

    public int toByteArray(byte[] buf, int offset) {
        int dataLen = 0;

        // Children go after a TLV_FIXLEN gap reserved for this element's header; the field's
        // written size moves the record's start.
        if(this.fieldTlv != null)
            dataLen += this.fieldTlv.toByteArray(buf, offset+TLV_FIXLEN+dataLen);
        if(this.recordTlv != null)
            dataLen += this.recordTlv.toByteArray(buf, offset+TLV_FIXLEN+dataLen);
        // Records where the children sit in buf before the base call at offset.
        super.setTlvDataLength(dataLen);
        super.setValue(buf);
        super.setValOff(offset+TLV_FIXLEN);

        return super.toByteArray(buf, offset);
    }

    public static FilterTlv toTypedTlvObj(ByteArrayPointer tlv) {
        FilterTlv filterTlv;
        ByteArrayPointer bp;
        ByteArrayPointer tp;
        byte []pTlv   = tlv.getpPointer();
        int dataOff     = tlv.getDataOff();
        filterTlv       = new FilterTlv(pTlv[dataOff], byteArrayUtil.byteArrayToInt(pTlv,dataOff+1), pTlv, dataOff+TLV_FIXLEN);
        bp              = new ByteArrayPointer();
        bp.setpPointer(tlv.getpPointer());
        bp.setDataOff(dataOff+TLV_FIXLEN);
        // Limits bp to this element's value so the tag searches cannot match past its end.
        bp.setDataLen(tlv.getDataLen()-TLV_FIXLEN);

        // Each missing tag leaves the matching child null.
        tp = bp.findTag(TLV_FIELD);
        if (tp != null) {
            filterTlv.fieldTlv = FieldTlv.toTypedTlvObj(tp);
        }

        tp = bp.findTag(TLV_RECORD);
        if (tp != null) {
            filterTlv.recordTlv = RecordTlv.toTypedTlvObj(tp);
        }

        return filterTlv;
    }
}
