/*
 * Handles the search-info response, whose body holds a version/protocol element and a results
 * element. build writes the two elements after the two-byte header, then the header, and returns
 * the total length. parse logs its start, locates each element by tag past the header, and stores
 * typed objects that getResultsTlv then exposes. checkHead matches a buffer against this command's
 * code so the caller can choose this class before parse.
 */
package TalreRio.SyncCore.Command;

import TalreRio.Exception.BuildException;
import TalreRio.Exception.ParseException;
import TalreRio.SyncCore.Command.CommandBuilder.ResultsTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.Log;

public class SearchInfoRespCmd extends BaseCommand {

    private VerProtoTlv verProtoTlv = null;
    private ResultsTlv resultsTlv = null;

    public SearchInfoRespCmd() {
        super(CMD_SEARCHINFORESP, ENCODE_NONE);
    }

    public SearchInfoRespCmd(byte encode) {
        super(CMD_SEARCHINFORESP, encode);
    }

    @Override
    public int build(ByteArrayPointer bp) {
        // Validation precedes writing, so a missing element raises BuildException without touching
        // the buffer.
        if (verProtoTlv == null) {
            throw new BuildException("not found verProtoTlv tag");
        }
        if (resultsTlv == null) {
            throw new BuildException("not found resultsTlv tag");
        }

        // skip the 2-byte command header, written last
        int length = 2;

        length += verProtoTlv.toByteArray(bp.getpPointer(),
                bp.getDataOff() + length);

        // The offset grows with each element: a 5-byte version element puts the results element at
        // dataOff + 7.
        length += resultsTlv.toByteArray(bp.getpPointer(),
                bp.getDataOff() + length);

        super.writeHeader(bp.getpPointer(), bp.getDataOff());

        return length;
    }

    @Override
    public void parse(ByteArrayPointer bp) {
        // The log call runs before the null check, so even a null buffer produces this entry.
        Log.info(this, "Start SyncRespCmd parse");
        if (bp == null)
            throw new NullPointerException();

        ByteArrayPointer np;
        ByteArrayPointer tp;

        np = new ByteArrayPointer();
        np.setpPointer(bp.getpPointer());
        np.setDataOff(bp.getDataOff() + 2);
        // Both the offset and the length skip the two header bytes.
        np.setDataLen(bp.getDataLen() - 2);

        tp = np.findTag(TLV_VERPROTO);
        if (tp == null)
            throw new ParseException("not found verProtoTlv");
        this.verProtoTlv = VerProtoTlv.toTypedTlvObj(tp);

        tp = np.findTag(TLV_RESULT);
        if (tp == null) {
            throw new ParseException("not found resultsTlv");
        }
        this.resultsTlv = ResultsTlv.toTypedTlvObj(tp);
    }

    public static boolean checkHead(ByteArrayPointer bp) {
        return BaseCommand.checkHead(bp, CMD_SEARCHINFORESP);
    }

    public void setVerProtoTlv(VerProtoTlv verProtoTlv) {
        this.verProtoTlv = verProtoTlv;
    }

    public void setResultsTlv(ResultsTlv resultsTlv) {
        this.resultsTlv = resultsTlv;
    }

    /**
     * Null until parse or setResultsTlv has run.
     */
    public ResultsTlv getResultsTlv() {
        return this.resultsTlv;
    }

}
