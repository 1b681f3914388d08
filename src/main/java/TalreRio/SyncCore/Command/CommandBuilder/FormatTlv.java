/*
 * Carries a format string as an element. A String given to the constructor is passed to the TLV
 * base for encoding, and toTypedTlvObj parses a received element back into s_format.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_FORMAT;

public class FormatTlv extends TLV {

    private String s_format = null;

    public static TLV toTlvObj(ByteArrayPointer tlv) {
        return toTypedTlvObj(tlv);
    }

    public FormatTlv(String format) {
        super(TLV_FORMAT, format, 0x00000000);
        this.s_format = format;
    }

    /**
     * Parsing-only constructor; s_format stays null until toTypedTlvObj sets it.
     */
    private FormatTlv(byte tag, int length, byte[] value, int valueOffset) {
        super(tag,length,value,valueOffset);
    }

    public String getFormat() {
        return this.s_format;
    }

    public int toByteArray(byte[] buf, int offset) {
        return super.toByteArray(buf, offset);
    }

    public static FormatTlv toTypedTlvObj(ByteArrayPointer tlv) {
        byte[] pTlv   = tlv.getpPointer();
        int dataOff     = tlv.getDataOff();
        FormatTlv formatTlv = new FormatTlv(pTlv[dataOff], byteArrayUtil.byteArrayToInt(pTlv,dataOff+1), pTlv, dataOff+TLV_FIXLEN);

        // Takes getTlvDataLength() bytes from the value offset, decoded with the platform default
        // charset.
        formatTlv.s_format = new String(formatTlv.getValue(), formatTlv.getValOff(), formatTlv.getTlvDataLength());

        return formatTlv;
    }
}
