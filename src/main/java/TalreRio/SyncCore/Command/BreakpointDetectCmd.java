/*
 * Decodes a breakpoint-detect message. parse skips the two-byte header, then looks up the version
 * tag and the exist tag in the rest and turns each into a typed object. Both tags are required,
 * and a missing one throws ParseException. build writes nothing and reports length 0, so this
 * command is only read here.
 */
package TalreRio.SyncCore.Command;

import TalreRio.Exception.ParseException;
import TalreRio.SyncCore.Command.CommandBuilder.ExistTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ItemTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.Log;

import java.util.Vector;

public class BreakpointDetectCmd extends BaseCommand {

    private VerProtoTlv verProtoTlv = null;
    private ExistTlv existTlv = null;

    public BreakpointDetectCmd() {
        super(CMD_BREAKPOINTDETECT, ENCODE_NONE);
    }

    public BreakpointDetectCmd(byte encode) {
        super(CMD_BREAKPOINTDETECT, encode);
    }

    public VerProtoTlv getVerProtoTlv() {
        return verProtoTlv;
    }

    public void setVerProtoTlv(VerProtoTlv verProtoTlv) {
        this.verProtoTlv = verProtoTlv;
    }

    public void setExistTlv(ExistTlv existTlv) {
        this.existTlv = existTlv;
    }

    public ExistTlv getExistTlv() {
        return existTlv;
    }

    public Vector<ItemTlv> getExistItems() {
        // Null when existTlv has been neither parsed nor set.
        return existTlv != null ? existTlv.getItemTlvs() : null;
    }

    @Override
    public int build(ByteArrayPointer bp) {
        return 0;
    }

    @Override
    public void parse(ByteArrayPointer bp) {
        Log.info(this, "Start BreakpointDetectCmd parse");
        if (bp == null)
            throw new NullPointerException();
        // A separate pointer over the same array leaves the caller's offset and length unchanged.
        // Example: data at offset 10 with length 40 gives a tag search over offset 12 with length
        // 38.
        ByteArrayPointer np = new ByteArrayPointer();
        np.setpPointer(bp.getpPointer());
        np.setDataOff(bp.getDataOff() + 2);
        np.setDataLen(bp.getDataLen() - 2);

        ByteArrayPointer tp = null;
        // 获得verProto
        tp = np.findTag(TLV_VERPROTO);
        if (tp == null) {
            throw new ParseException("not found verProtoTlv");
        }
        // If the exist tag is then missing, verProtoTlv stays assigned while the call throws.
        verProtoTlv = VerProtoTlv.toTypedTlvObj(tp);

        // 获得NoenExistTlvs
        tp = np.findTag(TLV_EXIST);
        if (tp == null) {
            throw new ParseException("not found resultsTlv");
        }
        existTlv = ExistTlv.toTypedTlvObj(tp);

    }

    public static boolean checkHead(ByteArrayPointer bp) {
        return checkHead(bp, CMD_BREAKPOINTDETECT);
    }

}
