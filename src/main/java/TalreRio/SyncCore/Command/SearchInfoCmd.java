/*
 * Encodes and decodes the search-info command: a version/protocol element followed by a search
 * element, behind a two-byte header. build fills the body first, writes the header last and
 * returns the byte count. parse rebuilds both typed fields from the body by tag. Both setters at
 * the bottom must be called before build.
 */
package TalreRio.SyncCore.Command;

import TalreRio.Exception.BuildException;
import TalreRio.Exception.ParseException;
import TalreRio.SyncCore.Command.CommandBuilder.SearchTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.Util.ByteArrayPointer;

public class SearchInfoCmd extends BaseCommand {

    private VerProtoTlv verProtoTlv = null;
    private SearchTlv searchTlv = null;

    public SearchInfoCmd() {
        super(CMD_SEARCHINFO, ENCODE_NONE);
    }

    public SearchInfoCmd(byte encode) {
        super(CMD_SEARCHINFO, encode);
    }

    @Override
    public int build(ByteArrayPointer bp) {
        // Null checks come first, so a missing element throws BuildException before the buffer is
        // modified.
        if (verProtoTlv == null)
            throw new BuildException("not found  verProtoTlv");

        if (searchTlv == null)
            throw new BuildException("not found  seacherTlv");

        // skip the 2-byte command header, written last
        int length = 2;

        length += verProtoTlv.toByteArray(bp.getpPointer(), bp.getDataOff()
                + length);

        // The search element is placed at dataOff + 2 + the version element's size.
        length += searchTlv.toByteArray(bp.getpPointer(), bp.getDataOff()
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
        // Body view: the header is excluded from both the offset and the length.
        np.setDataLen(bp.getDataLen() - 2);

        tp = np.findTag(TLV_VERPROTO);
        if (tp == null)
            throw new ParseException("not found verProtoTlv");
        this.verProtoTlv = VerProtoTlv.toTypedTlvObj(tp);

        // This second lookup decides searchTlv; if it fails, verProtoTlv has already been
        // replaced.
        tp = np.findTag(TLV_RESULT);
        if (tp == null)
            throw new ParseException("not found seacherTlv");
        this.searchTlv = SearchTlv.toTypedTlvObj(tp);

    }

    public void setVerProtoTlv(VerProtoTlv verProtoTlv) {
        this.verProtoTlv = verProtoTlv;
    }

    public void setSeacherTlv(SearchTlv seacherTlv) {
        this.searchTlv = seacherTlv;
    }

}
