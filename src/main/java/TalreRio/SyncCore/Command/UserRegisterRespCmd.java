/*
 * Reads the user register response. parse takes a VerProtoTlv and a StatusTlv from the body after
 * the 2-byte header, and getUserRegistResp returns the int result of the first status entry. build
 * writes nothing and returns 0.
 */
package TalreRio.SyncCore.Command;

import TalreRio.Exception.ParseException;
import TalreRio.SyncCore.Command.CommandBuilder.StatusTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.Util.ByteArrayPointer;

public class UserRegisterRespCmd extends BaseCommand {

	private VerProtoTlv verProtoTlv = null;
	private StatusTlv statusTlv = null;

	public UserRegisterRespCmd()
	{
		// The command code here is the literal 19, while checkHead compares against
		// CMD_USERREGISTERRESP.
		super((byte) 19, ENCODE_NONE);
	}

	public UserRegisterRespCmd(byte encodeVal)
	{
		super((byte) 19, encodeVal);
	}

	@Override
	public int build(ByteArrayPointer bp) {

		return 0;
	}

	@Override
	public void parse(ByteArrayPointer bp) {

		if ( null == bp )
		{
			throw new NullPointerException();
		}
		ByteArrayPointer np = new ByteArrayPointer();

		np.setpPointer(bp.getpPointer());
		np.setDataOff(bp.getDataOff()+2);
		np.setDataLen(bp.getDataLen()-2);

		ByteArrayPointer tp = np.findTag(TLV_VERPROTO);
		if ( null == tp )
		{
			throw new ParseException("not found verProtoTlv");
		}
		verProtoTlv = VerProtoTlv.toTypedTlvObj(tp);

		tp = np.findTag(TLV_STATUS);
		if ( null == tp )
		{
			throw new ParseException("not found statusTlv");
		}
		statusTlv = StatusTlv.toTypedTlvObj(tp);
	}

	public VerProtoTlv getVerProtoTlv() {
		return verProtoTlv;
	}

	public StatusTlv getStatusTlv() {
		return statusTlv;
	}

	public static boolean checkHead(ByteArrayPointer bp)
	{
		return checkHead(bp, CMD_USERREGISTERRESP);
	}
	
	/**
	 * Takes the first CmdTlv without matching any command ID. Throws NullPointerException if
	 * statusTlv has not been set by parse.
	 */
	public int getUserRegistResp()
	{
		return statusTlv.getCmdTlvs().elementAt(0).getDataTlv().getInt();
	}
}
