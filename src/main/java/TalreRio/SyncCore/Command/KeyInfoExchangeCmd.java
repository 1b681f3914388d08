/*
 * Encodes and decodes the key-info exchange command, whose body after the two-byte header is a
 * single version/protocol element. build writes that element, then the header, and returns 2 plus
 * the element's size. parse locates the element by tag and keeps it. checkHead tests a buffer for
 * this command's code.
 */
package TalreRio.SyncCore.Command;

import TalreRio.Exception.BuildException;
import TalreRio.Exception.ParseException;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.Util.ByteArrayPointer;

public class KeyInfoExchangeCmd extends BaseCommand {

    private VerProtoTlv verProtoTlv = null;

    public void setVerProtoTlv(VerProtoTlv verProtoTlv) {
        this.verProtoTlv = verProtoTlv;
    }

    public KeyInfoExchangeCmd() {
        super(CMD_KEYINFOEXCHANGE, ENCODE_NONE);
    }

    public KeyInfoExchangeCmd(byte encode) {
        super(CMD_KEYINFOEXCHANGE, encode);
    }

    public int build(ByteArrayPointer bp) {
        // skip the 2-byte command header, written last
        int length = 2;

        // The check happens before any byte is written, so a missing element leaves the buffer as
        // it was.
        if (verProtoTlv == null)
            throw new BuildException("not found  verProtoTlv");

        length += verProtoTlv.toByteArray(bp.getpPointer(), bp.getDataOff()
                + length);

        super.writeHeader(bp.getpPointer(), bp.getDataOff());

        return length;
    }

    public void parse(ByteArrayPointer bp) {

        if (bp == null)
            throw new NullPointerException();

        ByteArrayPointer np;
        ByteArrayPointer tp;

        np = new ByteArrayPointer();
        np.setpPointer(bp.getpPointer());
        np.setDataOff(bp.getDataOff() + 2);
        // View of the body only: the offset moves past the header and the length drops by the same
        // 2 bytes.
        np.setDataLen(bp.getDataLen() - 2);

        tp = np.findTag(TLV_VERPROTO);
        // Parsing fails with ParseException when the tag is absent from the body.
        if (tp == null)
            throw new ParseException("not found verProtoTlv");
        this.verProtoTlv = VerProtoTlv.toTypedTlvObj(tp);

    }

    public static boolean checkHead(ByteArrayPointer bp) {
        return BaseCommand.checkHead(bp, CMD_KEYINFOEXCHANGE);
    }
}
