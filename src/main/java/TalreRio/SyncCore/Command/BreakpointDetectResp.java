/*
 * Encodes the reply to a breakpoint-detect message as the header, then the version tag, then the
 * status tag; parse does nothing.
 */
package TalreRio.SyncCore.Command;

import TalreRio.Exception.BuildException;
import TalreRio.SyncCore.Command.CommandBuilder.StatusTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.Util.ByteArrayPointer;

public class BreakpointDetectResp extends BaseCommand {

    private VerProtoTlv verProtoTlv = null;
    private StatusTlv statusTlv = null;

    public BreakpointDetectResp() {
        super(CMD_BREAKPOINTDETECTRESP, ENCODE_NONE);
    }

    public BreakpointDetectResp(byte encode) {
        super(CMD_BREAKPOINTDETECTRESP, encode);
    }

    public VerProtoTlv getVerProtoTlv() {
        return verProtoTlv;
    }

    public void setVerProtoTlv(VerProtoTlv verProtoTlv) {
        this.verProtoTlv = verProtoTlv;
    }

    public StatusTlv getStatusTlv() {
        return statusTlv;
    }

    public void setStatusTlv(StatusTlv statusTlv) {
        this.statusTlv = statusTlv;
    }

    @Override
    public int build(ByteArrayPointer bp) {

        // Both tags must be set before build; a missing one throws BuildException before any byte
        // is written.
        if (this.verProtoTlv == null)
            throw new BuildException("not found verProtoTlv tag");
        if (this.statusTlv == null)
            throw new BuildException("not found statusTlv tag");

        // Starts at 2 to leave room for the header, which is written last once the tags are in
        // place. Each toByteArray returns the bytes it wrote, and that moves the next offset.
        // Example: tags of 6 and 5 bytes give a returned length of 13.
        int length = 2;
        length += this.verProtoTlv.toByteArray((bp.getpPointer()), bp.getDataOff() + length);
        length += this.statusTlv.toByteArray(bp.getpPointer(), bp.getDataOff() + length);

        super.writeHeader((bp.getpPointer()), bp.getDataOff()); // 写头

        return length;
    }

    @Override
    public void parse(ByteArrayPointer bp) {

    }

}
