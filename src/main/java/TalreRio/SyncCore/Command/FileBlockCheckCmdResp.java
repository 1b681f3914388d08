/*
 * Decodes the reply to a file block check. parse skips the two-byte header, then searches the
 * remaining bytes for the version, source, target and status tags and keeps each as a typed object
 * in this instance. build is inherited from the base and writes nothing. Getters expose the parsed
 * tags, and setters let a caller fill them directly.
 */
package TalreRio.SyncCore.Command;

import TalreRio.Exception.ParseException;
import TalreRio.SyncCore.Command.CommandBuilder.SourceTlv;
import TalreRio.SyncCore.Command.CommandBuilder.StatusTlv;
import TalreRio.SyncCore.Command.CommandBuilder.TargetTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.Util.ByteArrayPointer;

public class FileBlockCheckCmdResp extends BaseCommand {

    private VerProtoTlv verProtoTlv = null;
    private SourceTlv sourceTlv = null;
    private TargetTlv targetTlv = null;
    private StatusTlv statusTlv = null;

    public FileBlockCheckCmdResp() {
        super(CMD_FILEBLOCKCHECKRESP, ENCODE_NONE);
    }

    public FileBlockCheckCmdResp(byte encode) {
        super(CMD_FILEBLOCKCHECKRESP, encode);
    }

    public void setVerProtoTlv(VerProtoTlv verProtoTlv) {
        this.verProtoTlv = verProtoTlv;
    }

    public void setSourceTlv(SourceTlv sourceTlv) {
        this.sourceTlv = sourceTlv;
    }

    public void setTargetTlv(TargetTlv targetTlv) {
        this.targetTlv = targetTlv;
    }

    public void setStatusTlv(StatusTlv statusTlv) {
        this.statusTlv = statusTlv;
    }

    public VerProtoTlv getVerProtoTlv() {
        return verProtoTlv;
    }

    public SourceTlv getSourceTlv() {
        return sourceTlv;
    }

    public TargetTlv getTargetTlv() {
        return targetTlv;
    }

    public StatusTlv getStatusTlv() {
        return statusTlv;
    }

    @Override
    public void parse(ByteArrayPointer bp) {
        // A null pointer fails at once, before any pointer is built or any tag is read.
        if (bp == null)
            throw new NullPointerException();
        // A fresh pointer shares the caller's array but starts past the header, so the caller's
        // offset and length stay as they were. Example: data at offset 0 with length 30 gives a
        // search over offset 2 with length 28.
        ByteArrayPointer np = new ByteArrayPointer();
        np.setpPointer(bp.getpPointer());
        np.setDataOff(bp.getDataOff() + 2);
        np.setDataLen(bp.getDataLen() - 2);

        ByteArrayPointer tp = null;
        // 获得verProto
        tp = np.findTag(TLV_VERPROTO);
        // All four tags (version, source, target, status) are required; the first missing one throws
        // ParseException, leaving fields already parsed in this call assigned.
        if (tp == null) {
            throw new ParseException("not found verProtoTlv");
        }
        verProtoTlv = VerProtoTlv.toTypedTlvObj(tp);

        // 获得syncSource
        tp = np.findTag(TLV_SOURCE);
        if (tp == null) {
            throw new ParseException("not found sourceTlv");
        }
        sourceTlv = SourceTlv.toTypedTlvObj(tp);

        // 获得target
        tp = np.findTag(TLV_TARGET);
        if (tp == null) {
            throw new ParseException("not found targetTlv");
        }
        targetTlv = TargetTlv.toTypedTlvObj(tp);

        // 获得NoenStatus
        tp = np.findTag(TLV_STATUS);
        if (tp == null) {
            throw new ParseException("not found statusTlv");
        }
        statusTlv = StatusTlv.toTypedTlvObj(tp);

    }

    public static boolean checkHead(ByteArrayPointer bp) {
        // As in the base check, only the first element of the array is compared with the response
        // command byte.
        return checkHead(bp, CMD_FILEBLOCKCHECKRESP);
    }

}
