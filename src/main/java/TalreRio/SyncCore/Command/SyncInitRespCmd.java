/*
 * Holds the response to the initial sync command: a VerProtoTlv and a StatusTlv, both required for
 * building and for parsing. After parse, the two lookup methods search the StatusTlv's CmdTlv
 * entries for the one whose CmdRefTlv carries a given command ID. One returns that entry's data
 * byte and the other returns its items.
 */
package TalreRio.SyncCore.Command;

import TalreRio.Exception.BuildException;
import TalreRio.Exception.ParseException;
import TalreRio.SyncCore.Command.CommandBuilder.CmdTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ItemTlv;
import TalreRio.SyncCore.Command.CommandBuilder.StatusTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.Log;

import java.util.Vector;

public class SyncInitRespCmd extends BaseCommand {

	private VerProtoTlv		verProtoTlv = null;
	private StatusTlv 		statusTlv = null;

	public SyncInitRespCmd(){
		super(CMD_SYNCINITRESP, ENCODE_NONE);
	}

	public SyncInitRespCmd(byte encodeVal){
		super(CMD_SYNCINITRESP, encodeVal);
	}

	public void setVerProtoTlv(VerProtoTlv verProtoTlv) {
		this.verProtoTlv = verProtoTlv;
	}

	public void setStatusTlv(StatusTlv statusTlv) {
		this.statusTlv = statusTlv;
	}

	/**
	 * The returned length is 2 plus the sizes of both TLVs. The header is written after the body.
	 */
	@Override
	public int build(ByteArrayPointer bp) {
		// leave room for the 2-byte command header
		int length = 2;

		if(verProtoTlv == null){
			throw new BuildException("not found verProtoTlv");
		}

		if(statusTlv == null){
			throw new BuildException("not found statusTlv");
		}

		length += verProtoTlv.toByteArray(bp.getpPointer(), bp.getDataOff()+length);
		length += statusTlv.toByteArray(bp.getpPointer(), bp.getDataOff()+length);

		super.writeHeader(bp.getpPointer(),bp.getDataOff());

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
		np.setDataOff(bp.getDataOff()+2);
		np.setDataLen(bp.getDataLen()-2);

		ByteArrayPointer tp = np.findTag(TLV_VERPROTO);
		if (tp == null){
			throw new ParseException("not found VERPROTO tag");
		}
		verProtoTlv = VerProtoTlv.toTypedTlvObj(tp);

		tp = np.findTag(TLV_STATUS);
		if (tp == null){
			throw new ParseException("not found status tag");
		}
		statusTlv = StatusTlv.toTypedTlvObj(tp);
	}

	/**
	 * Steps through the entries with getFirstCmdTlv, then getNextCmdTlv, until a CmdTlv's
	 * CmdRefTlv ID equals cmdId. Throws ParseException when no StatusTlv is set or it has no
	 * entries. Returns -1 when there are entries but none match; otherwise returns the matching
	 * entry's data byte as an int.
	 */
	public int getAlertCmdResp(byte cmdId){
		if ( null == statusTlv )
		{
			throw new ParseException("not found status ");
		}
		CmdTlv cmdTlv = statusTlv.getFirstCmdTlv();
		if ( null == cmdTlv )
		{
			throw new ParseException("not found cmd ");
		}
		while ( (null != cmdTlv) && (cmdTlv.getCmdRefTlv().getCmdID() != cmdId) )
		{
			cmdTlv = statusTlv.getNextCmdTlv();
		}
		return (null == cmdTlv) ? -1 : cmdTlv.getDataTlv().getByte();
	}

	/**
	 * Uses the same search as getAlertCmdResp but returns the matched entry's items, or null when
	 * no entry matches.
	 */
	public Vector<ItemTlv> getItemResp(byte cmdId)
	{
		if ( null == statusTlv )
		{
			throw new ParseException("not found status ");
		}
		CmdTlv cmdTlv = statusTlv.getFirstCmdTlv();
		if ( null == cmdTlv )
		{
			throw new ParseException("not found cmd ");
		}
		while ( (null != cmdTlv) && (cmdTlv.getCmdRefTlv().getCmdID() != cmdId) )
		{
			cmdTlv = statusTlv.getNextCmdTlv();
		}
		
		return (null == cmdTlv) ? null : cmdTlv.getItemTlvs();
	}

	public static boolean checkHead(ByteArrayPointer bp){
		return checkHead(bp, CMD_SYNCINITRESP);
	}
}
