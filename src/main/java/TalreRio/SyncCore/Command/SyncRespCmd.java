/*
 * Builds and parses the sync response: a VerProtoTlv then a StatusTlv after a 2-byte header, both
 * required. The header is written into its reserved bytes only after the body. getSyncRespItems
 * reads the items back out of the parsed StatusTlv.
 */
package TalreRio.SyncCore.Command;

import TalreRio.Exception.BuildException;
import TalreRio.Exception.ParseException;
import TalreRio.SyncCore.Command.CommandBuilder.ItemTlv;
import TalreRio.SyncCore.Command.CommandBuilder.StatusTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.Log;

import java.util.Vector;

public class SyncRespCmd extends BaseCommand {

	private VerProtoTlv verProtoTlv = null;
	private StatusTlv statusTlv = null;

	public void setVerProtoTlv(VerProtoTlv verProtoTlv) {
		this.verProtoTlv = verProtoTlv;
	}

	public void setStatusTlv(StatusTlv statusTlv) {
		this.statusTlv = statusTlv;
	}

	public SyncRespCmd(){
		super(CMD_SYNCRESP, ENCODE_NONE);
	}

	public SyncRespCmd(byte encodeVal){
		super(CMD_SYNCRESP, encodeVal);
	}

	/**
	 * Throws BuildException before writing anything if either TLV is missing.
	 */
	@Override
	public int build(ByteArrayPointer bp) {
		if(verProtoTlv == null){
			throw new BuildException("not found verProtoTlv tag");
		}

		if(statusTlv == null){
			throw new BuildException("not found statusTlv tag");
		}

		// leave room for the 2-byte command header
		int length = 2;

		length += verProtoTlv.toByteArray(bp.getpPointer(), bp.getDataOff()+length);
		length += statusTlv.toByteArray(bp.getpPointer(), bp.getDataOff()+length);

		super.writeHeader(bp.getpPointer(), bp.getDataOff());

		return length;
	}

	@Override
	public void parse(ByteArrayPointer bp) {
		Log.info(this, "Start SyncRespCmd parse");
		if (bp == null) {
			throw new NullPointerException();
		}
		ByteArrayPointer np = new ByteArrayPointer();

		np.setpPointer(bp.getpPointer());
		// The search view starts after the 2-byte header, so its length is reduced by 2.
		np.setDataOff(bp.getDataOff()+2);
		np.setDataLen(bp.getDataLen()-2);

		ByteArrayPointer tp = np.findTag(TLV_VERPROTO);
		if (tp == null) {
			throw new ParseException("not found verProtoTlv");
		}
		verProtoTlv = VerProtoTlv.toTypedTlvObj(tp);

		tp = np.findTag(TLV_STATUS);
		if (tp == null){
			throw new ParseException("not found statusTlv");
		}

		statusTlv = StatusTlv.toTypedTlvObj(tp);
	}

	/**
	 * Reads statusTlv with no null check, so calling this before parse or setStatusTlv throws
	 * NullPointerException.
	 */
	public Vector<ItemTlv> getSyncRespItems()
	{
		return statusTlv.getItemTlvs();
	}

	public static boolean checkHead(ByteArrayPointer bp){
		return checkHead(bp, CMD_SYNCRESP);
	}
}
