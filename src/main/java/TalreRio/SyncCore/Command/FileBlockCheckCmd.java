/*
 * Encodes a file block check request. build writes the version, source, target and local checksum
 * tags after a two-byte header and returns the total length. All four tags must be set beforehand
 * through the setters; parse is empty, so this command is only sent.
 */
package TalreRio.SyncCore.Command;

import TalreRio.Exception.BuildException;
import TalreRio.SyncCore.Command.CommandBuilder.LocalCheckSumsTlv;
import TalreRio.SyncCore.Command.CommandBuilder.SourceTlv;
import TalreRio.SyncCore.Command.CommandBuilder.TargetTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.Util.ByteArrayPointer;

public class FileBlockCheckCmd extends BaseCommand {
    private VerProtoTlv verProtoTlv = null;
    private SourceTlv sourceTlv = null;
    private TargetTlv targetTlv = null;
    private LocalCheckSumsTlv localCheckSumsTlv = null;

    public FileBlockCheckCmd() {
        super(CMD_FILEBLOCKCHECK, ENCODE_NONE);
    }

    public FileBlockCheckCmd(byte encode) {
        super(CMD_FILEBLOCKCHECK, encode);
    }

    public VerProtoTlv getVerProtoTlv() {
        return verProtoTlv;
    }

    public void setVerProtoTlv(VerProtoTlv verProtoTlv) {
        this.verProtoTlv = verProtoTlv;
    }

    public SourceTlv getSourceTlv() {
        return sourceTlv;
    }

    public void setSourceTlv(SourceTlv sourceTlv) {
        this.sourceTlv = sourceTlv;
    }

    public TargetTlv getTargetTlv() {
        return targetTlv;
    }

    public void setTargetTlv(TargetTlv targetTlv) {
        this.targetTlv = targetTlv;
    }

    public LocalCheckSumsTlv getLocalCheckSumsTlv() {
        return localCheckSumsTlv;
    }

    public void setLocalCheckSumsTlv(LocalCheckSumsTlv localCheckSumsTlv) {
        this.localCheckSumsTlv = localCheckSumsTlv;
    }

    @Override
    public int build(ByteArrayPointer bp) {

        // All checks run before any write, so a missing tag throws BuildException and leaves the
        // buffer untouched.
        if (verProtoTlv == null)
            throw new BuildException("not found  verProtoTlv");
        if (sourceTlv == null)
            throw new BuildException("not found  sourceTlv");
        if (targetTlv == null)
            throw new BuildException("not found  targetTlv");
        if (localCheckSumsTlv == null)
            throw new BuildException("not found  localCheckSumsTlv");

        // The order of these calls fixes the order of the tags in the output. Each tag's offset
        // comes from the running length, so changing the order moves every later tag. Example:
        // tags of 6, 10, 10 and 40 bytes give 68.
        int length = 2;
        length += verProtoTlv.toByteArray(bp.getpPointer(), bp.getDataOff() + length);
        length += sourceTlv.toByteArray(bp.getpPointer(), bp.getDataOff() + length);
        length += targetTlv.toByteArray(bp.getpPointer(), bp.getDataOff() + length);
        length += localCheckSumsTlv.toByteArray(bp.getpPointer(), bp.getDataOff() + length);

        // The header is written after the tags, but into the two bytes reserved at the start, so
        // its position does not depend on tag sizes.
        super.writeHeader(bp.getpPointer(), bp.getDataOff()); // 写头

        return length;
    }

    @Override
    public void parse(ByteArrayPointer bp) {

    }

}
