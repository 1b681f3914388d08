/*
 * Carries a one-byte existence value. The constructor wraps the given byte as a length-1 value,
 * and toTypedTlvObj rebuilds the element from a buffer and copies the first value byte into
 * isExist.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_ISEXIST;

public class IsExistTlv extends TLV {

    /**
     * Defaults to 0, which a parsed object keeps only until toTypedTlvObj overwrites it.
     */
    private byte    isExist = 0;

    public static TLV toTlvObj(ByteArrayPointer tlv) {
        return toTypedTlvObj(tlv);
    }

    public IsExistTlv(byte isExist) {
        super(TLV_ISEXIST,1,new byte[]{isExist},0x00000000);
        this.isExist = isExist;
    }

    private IsExistTlv(byte tag, int length, byte[] value, int valueOffset) {
        super(tag, length, value, valueOffset);
    }

    public byte getIsExist() {
        return this.isExist;
    }

    public int toByteArray(byte[] buf, int offset) {
        return super.toByteArray(buf, offset);
    }

    public static IsExistTlv toTypedTlvObj(ByteArrayPointer tlv) {
        byte[] pTlv   = tlv.getpPointer();
        int dataOff     = tlv.getDataOff();
        IsExistTlv isExistTlv = new IsExistTlv(pTlv[dataOff], byteArrayUtil.byteArrayToInt(pTlv,dataOff+1), pTlv, dataOff+TLV_FIXLEN);

        // Only the first value byte is read, whatever length the header declares.
        isExistTlv.isExist = isExistTlv.getValue()[isExistTlv.getValOff()];

        return isExistTlv;
    }
}
