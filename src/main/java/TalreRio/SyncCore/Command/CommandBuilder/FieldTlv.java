/*
 * Carries one field name as a string element, built from a String for sending or parsed from a
 * buffer by toTypedTlvObj, which copies the value bytes into s_field.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_FIELD;

public class FieldTlv extends TLV {

    private String s_field = null;

    public static TLV toTlvObj(ByteArrayPointer tlv) {
        return toTypedTlvObj(tlv);
    }

    public FieldTlv(String field) {
        super(TLV_FIELD, field, 0x00000000);
        this.s_field = field;
    }

    private FieldTlv(byte tag, int length, byte[] value, int valueOffset) {
        super(tag,length,value,valueOffset);
    }

    public String getFieldTlv() {
        return this.s_field;
    }

    public int toByteArray(byte[] buf, int offset) {
        return super.toByteArray(buf, offset);
    }

    public static FieldTlv toTypedTlvObj(ByteArrayPointer tlv) {
        byte[] pTlv   = tlv.getpPointer();
        int dataOff     = tlv.getDataOff();

        FieldTlv fieldTlv = new FieldTlv(pTlv[dataOff], byteArrayUtil.byteArrayToInt(pTlv,dataOff+1), pTlv, dataOff+TLV_FIXLEN);

        // Decodes getTlvDataLength() bytes from the value offset with the platform default
        // charset; s_field is null on a parsed object until this runs.
        fieldTlv.s_field = new String(fieldTlv.getValue(), fieldTlv.getValOff(), fieldTlv.getTlvDataLength());

        return fieldTlv;
    }
}
