/*
 * Represents an end marker element whose value is a single byte. The public constructor builds one
 * carrying 0x01 for sending, and toTypedTlvObj rebuilds one from a received buffer, reading its
 * value byte back into c_End.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_END;

public class EndTlv extends TLV {

    private byte c_End  = (byte)0x01;

    public static TLV toTlvObj(ByteArrayPointer tlv) {
        return toTypedTlvObj(tlv);
    }

    public EndTlv() {
        super(TLV_END, 0x01,new byte[]{0x01},0x00000000);
        this.c_End = (byte) 0x01;
    }

    private EndTlv(byte tag, int length, byte[] value, int valueOffset) {
        super(tag,length,value,valueOffset);
    }

    public byte getEnd(){
        return this.c_End;
    }
    public int toByteArray(byte[] buf, int offset) {
        return super.toByteArray(buf, offset);
    }

    public static EndTlv toTypedTlvObj(ByteArrayPointer tlv) {
        byte[] pTlv   = tlv.getpPointer();
        int dataOff     = tlv.getDataOff();

        // Reads the tag byte at dataOff and the length from the bytes right after it; the value
        // starts TLV_FIXLEN bytes past dataOff.
        EndTlv endTlv = new EndTlv(pTlv[dataOff], byteArrayUtil.byteArrayToInt(pTlv,dataOff+1), pTlv, dataOff+TLV_FIXLEN);

        endTlv.c_End = endTlv.getValue()[endTlv.getValOff()];

        return endTlv;
    }
}
