/*
 * Carries the info-match response: a version/protocol element plus a status element whose item
 * list callers read through getStatuTlvItemTlvs. build lays the two elements after the two header
 * bytes, then writes the header and returns the total length. parse finds both elements by tag
 * past the header. linkKey is only stored and returned through its setter and getter, and neither
 * build nor parse touches it. The static checkHead tests a buffer's header against this command's
 * code.
 */
package TalreRio.SyncCore.Command;

import TalreRio.Exception.BuildException;
import TalreRio.Exception.ParseException;
import TalreRio.SyncCore.Command.CommandBuilder.ItemTlv;
import TalreRio.SyncCore.Command.CommandBuilder.StatusTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.Util.ByteArrayPointer;

import java.util.Vector;

public class InfoMatchRespCmd extends BaseCommand {

    private VerProtoTlv verProtoTlv = null;
    private StatusTlv statusTlv = null;
    private String linkKey;

    public InfoMatchRespCmd() {
        super(CMD_INFOMATCHRESP, ENCODE_NONE);
    }

    public InfoMatchRespCmd(byte encode) {
        super(CMD_INFOMATCHRESP, encode);
    }

    public void setVerProtoTlv(VerProtoTlv verProtoTlv) {
        this.verProtoTlv = verProtoTlv;
    }

    /**
     * Requires statusTlv to be set or parsed first; otherwise the call throws
     * NullPointerException.
     */
    public Vector<ItemTlv> getStatuTlvItemTlvs() {
        return statusTlv.getItemTlvs();
    }

    public void setStatusTlv(StatusTlv statusTlv) {
        this.statusTlv = statusTlv;
    }

    public void setLinkKey(String linkKey) {
        this.linkKey = linkKey;
    }

    @Override
    public int build(ByteArrayPointer bp) {

        // Checks run before any write, so a missing element aborts with BuildException and writes
        // nothing.
        if (verProtoTlv == null)
            throw new BuildException("not found  verProtoTlv");

        if (statusTlv == null)
            throw new BuildException("not found  statusTlv");

        // skip the 2-byte command header, written last
        int length = 2;

        length += verProtoTlv.toByteArray(bp.getpPointer(), bp.getDataOff()
                + length);

        // The status element follows the version element; with a 5-byte version element it starts
        // at dataOff + 7.
        length += statusTlv.toByteArray(bp.getpPointer(), bp.getDataOff()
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
        // Skips the two header bytes and shrinks the length by 2 to match.
        np.setDataOff(bp.getDataOff() + 2);
        np.setDataLen(bp.getDataLen() - 2);

        tp = np.findTag(TLV_VERPROTO);
        if (tp == null)
            throw new ParseException("not found verProtoTlv");
        this.verProtoTlv = VerProtoTlv.toTypedTlvObj(tp);

        tp = np.findTag(TLV_STATUS);
        if (tp == null)
            throw new ParseException("not found statusTlv");
        this.statusTlv = StatusTlv.toTypedTlvObj(tp);
    }

    public String getLinkKey() {
        return linkKey;
    }

    /**
     * Delegates to the base check with CMD_INFOMATCHRESP so callers can pick this class before
     * calling parse.
     */
    public static boolean checkHead(ByteArrayPointer bp) {
        return BaseCommand.checkHead(bp, CMD_INFOMATCHRESP);
    }
}
