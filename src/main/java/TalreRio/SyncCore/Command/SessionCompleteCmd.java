/*
 * Builds and reads the session-complete command, carrying a version/protocol element and an end
 * element after a two-byte header. build writes the body, then the header, and returns the size.
 * parse restores both elements by tag, and isEndSession reports on the end element.
 */
package TalreRio.SyncCore.Command;

import TalreRio.Exception.BuildException;
import TalreRio.Exception.ParseException;
import TalreRio.SyncCore.Command.CommandBuilder.EndTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.Util.ByteArrayPointer;

public class SessionCompleteCmd extends BaseCommand {

	private VerProtoTlv verProtoTlv = null;
	private EndTlv endTlv = null;

	public void setVerProtoTlv(VerProtoTlv verProtoTlv) {
		this.verProtoTlv = verProtoTlv;
	}

	public void setEndTlv(EndTlv endTlv) {
		this.endTlv = endTlv;
	}

	public SessionCompleteCmd() {
		super(CMD_SESSSIONCOMPLETE, ENCODE_NONE);
	}

	public SessionCompleteCmd(byte encode) {
		super(CMD_SESSSIONCOMPLETE, encode);
	}

	@Override
	public int build(ByteArrayPointer bp) {

		// Both elements are required and checked before anything is written.
		if (verProtoTlv == null)
			throw new BuildException("not found verProtoTlv tag");

		if (endTlv == null)
			throw new BuildException("not found endTlv tag");

		// skip the 2-byte command header, written last
		int length = 2;

		length += verProtoTlv.toByteArray(bp.getpPointer(),
				bp.getDataOff() + length);

		// Placed right after the version element, so the returned length is 2 plus both element
		// sizes.
		length += endTlv.toByteArray(bp.getpPointer(), bp.getDataOff() + length);

		super.writeHeader(bp.getpPointer(), bp.getDataOff());

		return length;
	}

	@Override
	public void parse(ByteArrayPointer bp) {

		if (bp == null)
			throw new NullPointerException();

		ByteArrayPointer np, tp;

		np = new ByteArrayPointer();
		np.setpPointer(bp.getpPointer());
		np.setDataOff(bp.getDataOff() + 2);
		// The view starts after the header and is 2 bytes shorter than the whole command.
		np.setDataLen(bp.getDataLen() - 2);

		tp = np.findTag(TLV_VERPROTO);
		if (tp == null)
			throw new ParseException("not found verproto tag");
		this.verProtoTlv = VerProtoTlv.toTypedTlvObj(tp);

		tp = np.findTag(TLV_END);
		if (tp == null)
			throw new ParseException("not found end tag");
		this.endTlv = EndTlv.toTypedTlvObj(tp);

	}

	/**
	 * Never returns false: with an end element it returns true, and without one it throws
	 * ParseException, so it also serves as a presence check after parse.
	 */
	public boolean isEndSession() {
		if (endTlv == null)
			throw new ParseException("not found final");
		return true;
	}

	public static boolean checkHead(ByteArrayPointer bp) {
		return BaseCommand.checkHead(bp, CMD_SESSSIONCOMPLETE);
	}
}
