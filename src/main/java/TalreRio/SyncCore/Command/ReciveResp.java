/*
 * Represents the receive-response command: after the two header bytes it holds a version/protocol
 * element and a receive-state element. build writes the elements in that order, then the header,
 * and returns the total size. parse looks each element up by tag in the body and keeps the typed
 * objects, after which getReciveState exposes the state value. checkHead lets a caller confirm the
 * command code before parsing.
 */
package TalreRio.SyncCore.Command;

import TalreRio.Exception.BuildException;
import TalreRio.Exception.ParseException;
import TalreRio.SyncCore.Command.CommandBuilder.ReciveStateTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.Util.ByteArrayPointer;

public class ReciveResp extends BaseCommand {

    private VerProtoTlv verProtoTlv = null;
    private ReciveStateTlv reciveStateTlv = null;

    public ReciveResp() {
        super(CMD_RECIVERESP, ENCODE_NONE);
    }

    public ReciveResp(byte encode) {
        super(CMD_RECIVERESP, encode);
    }

    public void setVerProtoTlv(VerProtoTlv verProtoTlv) {
        this.verProtoTlv = verProtoTlv;
    }

    public void setReciveStateTlv(ReciveStateTlv reciveStateTlv) {
        this.reciveStateTlv = reciveStateTlv;
    }

    @Override
    public int build(ByteArrayPointer bp) {
        if (verProtoTlv == null)
            throw new BuildException("not found  verProtoTlv");
        // Both required elements are validated before writing, so a failure never leaves a
        // half-built message.
        if (reciveStateTlv == null)
            throw new BuildException("not found  reciveStateTlv");

        // skip the 2-byte command header, written last
        int length = 2;

        length += verProtoTlv.toByteArray(bp.getpPointer(), bp.getDataOff()
                + length);

        // Starts right after the version element; the returned length is 2 plus both element
        // sizes, e.g. 2 + 5 + 4 = 11.
        length += reciveStateTlv.toByteArray(bp.getpPointer(), bp.getDataOff()
                + length);

        super.writeHeader(bp.getpPointer(), bp.getDataOff());

        return length;
    }

    @Override
    public void parse(ByteArrayPointer bp) {

        if (bp == null)
            throw new NullPointerException();

        ByteArrayPointer np;
        ByteArrayPointer tp;

        np = new ByteArrayPointer();
        np.setpPointer(bp.getpPointer());
        np.setDataOff(bp.getDataOff() + 2);
        np.setDataLen(bp.getDataLen() - 2);

        tp = np.findTag(TLV_VERPROTO);
        if (tp == null)
            throw new ParseException("not found verProtoTlv");
        // Assigned before the state tag is searched, so a ParseException for a missing state still
        // leaves this field replaced.
        this.verProtoTlv = VerProtoTlv.toTypedTlvObj(tp);

        tp = np.findTag(TLV_RECIVESTATE);
        if (tp == null)
            throw new ParseException("not found reciveStateTlv");
        this.reciveStateTlv = ReciveStateTlv.toTypedTlvObj(tp);
    }

    /**
     * Returns the state held by the receive-state element. Before parse or setReciveStateTlv that
     * field is null and this throws NullPointerException.
     */
    public short getReciveState() {
        return reciveStateTlv.getReciveState();
    }

    public static boolean checkHead(ByteArrayPointer bp) {
        return BaseCommand.checkHead(bp, CMD_RECIVERESP);
    }
}
