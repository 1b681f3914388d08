/*
 * Represents a final flag element with a one-byte value. The public constructor fixes that byte at
 * 0x01, and toTypedTlvObj rebuilds the element from a buffer and reads the byte into c_Final.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_FINAL;

public class FinalTlv extends TLV {

    private byte c_Final = 0x01;

    public static TLV toTlvObj(ByteArrayPointer tlv) {
        return toTypedTlvObj(tlv);
    }

    public FinalTlv() {
        super(TLV_FINAL, 0x01,new byte[]{0x01},0x00000000);
        this.c_Final = (byte) 0x01;
    }

    private FinalTlv(byte tag, int length, byte[] value, int valueOffset) {
        super(tag,length,value,valueOffset);
    }

    public byte getFinal(){
        return this.c_Final;
    }

    public int toByteArray(byte[] buf, int offset) {
        return super.toByteArray(buf, offset);
    }

    public static FinalTlv toTypedTlvObj(ByteArrayPointer tlv) {
        byte[] pTlv   = tlv.getpPointer();
        int dataOff     = tlv.getDataOff();
        // Reads the tag at dataOff and the length just after it; the value begins TLV_FIXLEN bytes
        // past dataOff.
        FinalTlv finalTlv = new FinalTlv(pTlv[dataOff], byteArrayUtil.byteArrayToInt(pTlv,dataOff+1), pTlv, dataOff+TLV_FIXLEN);

        finalTlv.c_Final = finalTlv.getValue()[finalTlv.getValOff()];

        return finalTlv;
    }
}
