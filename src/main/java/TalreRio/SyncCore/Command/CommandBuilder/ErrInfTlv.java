/*
 * Carries an error-information string. The public constructor hands the string to the TLV base for
 * encoding, while toTypedTlvObj parses a received element and rebuilds s_errInf from its value
 * bytes.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_ERRINF;

public class ErrInfTlv extends TLV {

    private String s_errInf = null;

    public static TLV toTlvObj(ByteArrayPointer tlv) {
        return toTypedTlvObj(tlv);
    }

    public ErrInfTlv(String errInf) {
        super(TLV_ERRINF, errInf, 0x00000000);
        this.s_errInf = errInf;
    }

    /**
     * Used only by toTypedTlvObj; s_errInf stays null until that method fills it in.
     */
    private ErrInfTlv(byte tag, int length, byte[] value, int valueOffset) {
        super(tag,length,value,valueOffset);
    }

    public String getErrInf() {
        return this.s_errInf;
    }

    public int toByteArray(byte[] buf, int offset) {
        return super.toByteArray(buf, offset);
    }

    public static ErrInfTlv toTypedTlvObj(ByteArrayPointer tlv) {
        byte[] pTlv   = tlv.getpPointer();
        int dataOff     = tlv.getDataOff();
        ErrInfTlv errInfTlv = new ErrInfTlv(pTlv[dataOff], byteArrayUtil.byteArrayToInt(pTlv,dataOff+1), pTlv, dataOff+TLV_FIXLEN);

        // Decodes getTlvDataLength() bytes starting at the value offset, using the platform
        // default charset.
        errInfTlv.s_errInf = new String(errInfTlv.getValue(), errInfTlv.getValOff(), errInfTlv.getTlvDataLength());

        return errInfTlv;
    }
}
