/*
 * Serializes a heartbeat command. build requires a version/protocol element and writes it after
 * the two header bytes. It then writes the header at the start and returns the total size. parse
 * reads nothing.
 */
package TalreRio.SyncCore.Command;

import TalreRio.Exception.BuildException;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.Util.ByteArrayPointer;

public class HeartBeatCmd extends BaseCommand {

    private VerProtoTlv verProtoTlv = null;

    public void setVerProtoTlv(VerProtoTlv verProtoTlv) {
        this.verProtoTlv = verProtoTlv;
    }

    public HeartBeatCmd() {
        super(CMD_HEARTBEAT, ENCODE_NONE);
    }

    public HeartBeatCmd(byte encode) {
        super(CMD_HEARTBEAT, encode);
    }

    public int build(ByteArrayPointer bp) {
        // skip the 2-byte command header, written last
        int length = 2;

        if (verProtoTlv == null)
            throw new BuildException("not found verProtoTlv");

        // toByteArray returns the number of bytes it wrote, so length becomes 2 plus that count.
        length += verProtoTlv.toByteArray(bp.getpPointer(), bp.getDataOff()
                + length);

        super.writeHeader(bp.getpPointer(), bp.getDataOff());

        return length;
    }

    public void parse(ByteArrayPointer bp) {

    }
}
