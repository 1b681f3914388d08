/*
 * Carries one int index as a four-byte value. The constructor encodes it with intToByteArray, and
 * toTypedTlvObj decodes it with byteArrayToInt, the same routine that reads each header's length.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_INDEX;

public class IndexTLV extends TLV {

    private int index = 0;

    public static TLV toTlvObj(ByteArrayPointer tlv) {
        return toTypedTlvObj(tlv);
    }

    public IndexTLV(int index) {
        // The declared length is 4, the size of one int.
        super(TLV_INDEX,4,byteArrayUtil.intToByteArray(index),0x00000000);
        this.index = index;
    }

    private IndexTLV(byte tag, int length, byte[] value, int valueOffset) {
        super(tag,length,value,valueOffset);
    }

    public int getIndex() {
        return this.index;
    }

    public int toByteArray(byte[] buf, int offset) {
        return super.toByteArray(buf, offset);
    }

    public static IndexTLV toTypedTlvObj(ByteArrayPointer tlv) {
        byte[] pTlv   = tlv.getpPointer();
        int dataOff     = tlv.getDataOff();

        IndexTLV indexTlv = new IndexTLV(pTlv[dataOff], byteArrayUtil.byteArrayToInt(pTlv,dataOff+1), pTlv, dataOff+TLV_FIXLEN);

        // Reads the int at the value offset, so the value must hold at least four bytes.
        indexTlv.index = byteArrayUtil.byteArrayToInt(indexTlv.getValue(),indexTlv.getValOff());

        return indexTlv;
    }
}
