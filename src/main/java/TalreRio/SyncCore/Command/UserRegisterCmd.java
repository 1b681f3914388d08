/*
 * Builds the user register command from a VerProtoTlv and an AlertTlv. They are written in that
 * order after a reserved 2-byte header, which is filled in last. Both fields come only from the
 * setters, because parse reads nothing.
 */
package TalreRio.SyncCore.Command;

import TalreRio.Exception.BuildException;
import TalreRio.SyncCore.Command.CommandBuilder.AlertTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.Util.ByteArrayPointer;

public class UserRegisterCmd extends BaseCommand {

	private VerProtoTlv verProtoTlv = null;
	private AlertTlv alertTlv = null;

	public UserRegisterCmd()
	{
		super(CMD_USERREGISTER, ENCODE_NONE);
	}

	public UserRegisterCmd(byte encodeVal)
	{
		super(CMD_USERREGISTER, encodeVal);
	}

	/**
	 * Throws BuildException if either field is unset. The returned length counts the header plus
	 * both TLVs.
	 */
	@Override
	public int build(ByteArrayPointer bp) {
		
		if ( null == verProtoTlv )
		{
			throw new BuildException("not found verProtoTlv");
		}
		
		if ( null == alertTlv )
		{
			throw new BuildException("not found alertTlv");
		}
		
		// leave room for the 2-byte command header
		int length = 2;
		
		length += verProtoTlv.toByteArray(bp.getpPointer(), bp.getDataOff()+length);
		length += alertTlv.toByteArray(bp.getpPointer(), bp.getDataOff()+length);
		
		super.writeHeader(bp.getpPointer(), bp.getDataOff());
		
		return length;
	}

	@Override
	public void parse(ByteArrayPointer bp) {
		
	}

	public VerProtoTlv getVerProtoTlv() {
		return verProtoTlv;
	}

	public void setVerProtoTlv(VerProtoTlv verProtoTlv) {
		this.verProtoTlv = verProtoTlv;
	}

	public AlertTlv getAlertTlv() {
		return alertTlv;
	}

	public void setAlertTlv(AlertTlv alertTlv) {
		this.alertTlv = alertTlv;
	}
	
}
