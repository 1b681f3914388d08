/*
 * Encodes and decodes the info-match command, which carries a version/protocol element and an
 * exist element after a two-byte header. build writes both elements in that order behind the
 * header, then writes the header and returns the byte count. parse locates each element by tag in
 * the bytes after the header and stores the typed objects in the same fields the setters fill.
 */
package TalreRio.SyncCore.Command;

import TalreRio.Exception.BuildException;
import TalreRio.Exception.ParseException;
import TalreRio.SyncCore.Command.CommandBuilder.ExistTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.Util.ByteArrayPointer;

public class InfoMatchCmd extends BaseCommand {

    private VerProtoTlv verProtoTlv = null;
    private ExistTlv existTlv = null;

    public InfoMatchCmd() {
        super(CMD_INFOMATCH, ENCODE_NONE);
    }

    public InfoMatchCmd(byte encode) {
        super(CMD_INFOMATCH, encode);
    }

    public void setVerProtoTlv(VerProtoTlv verProtoTlv) {
        this.verProtoTlv = verProtoTlv;
    }

    public void setExistTlv(ExistTlv existTlv) {
        this.existTlv = existTlv;
    }

    @Override
    public int build(ByteArrayPointer bp) {
        // Both elements are checked before anything is written, so a missing one leaves the buffer
        // untouched.
        if (verProtoTlv == null)
            throw new BuildException("not found  verProtoTlv");

        if (existTlv == null)
            throw new BuildException("not found  existTlv");

        // skip the 2-byte command header, written last
        int length = 2;

        length += verProtoTlv.toByteArray(bp.getpPointer(), bp.getDataOff()
                + length);

        // Each element lands right after the previous one. If the version element takes 5 bytes,
        // the exist element starts at dataOff + 7 and the result is 7 plus its own size.
        length += existTlv.toByteArray(bp.getpPointer(), bp.getDataOff()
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
        // The view skips the header: with dataOff 10 and dataLen 30 it covers 28 bytes from offset
        // 12.
        np.setDataOff(bp.getDataOff() + 2);
        np.setDataLen(bp.getDataLen() - 2);

        tp = np.findTag(TLV_VERPROTO);
        // A missing tag fails the whole parse with ParseException, and fields assigned before the
        // failure keep their new values.
        if (tp == null)
            throw new ParseException("not found verProtoTlv");
        this.verProtoTlv = VerProtoTlv.toTypedTlvObj(tp);

        tp = np.findTag(TLV_EXIST);
        if (tp == null)
            throw new ParseException("not found existTlv");
        this.existTlv = ExistTlv.toTypedTlvObj(tp);

    }

}
