/*
 * Carries a VerProtoTlv and a FinalTlv, which build writes in that order after a reserved 2-byte
 * header and parse reads back. Both sections are mandatory. build throws BuildException and parse
 * throws ParseException when either one is missing.
 */
package TalreRio.SyncCore.Command;

import TalreRio.Exception.BuildException;
import TalreRio.Exception.ParseException;
import TalreRio.SyncCore.Command.CommandBuilder.FinalTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.Log;

public class SyncFinalCmd extends BaseCommand {

	private VerProtoTlv verProtoTlv = null;
	private FinalTlv finalTlv = null;

	public SyncFinalCmd(){
		super(CMD_SYNCFINAL, ENCODE_NONE);
	}

	public SyncFinalCmd(byte encodeVal){
		super(CMD_SYNCFINAL, encodeVal);
	}

	/**
	 * The header is written last, into the first two bytes. The returned length counts those two
	 * bytes plus both TLVs.
	 */
	@Override
	public int build(ByteArrayPointer bp) {
		if(verProtoTlv == null){
			throw new BuildException("not found verProtoTlv");
		}
		if(finalTlv == null){
			throw new BuildException("not found finalTlv");
		}

		// leave room for the 2-byte command header
		int length = 2;

		length += verProtoTlv.toByteArray(bp.getpPointer(), bp.getDataOff()+length);
		length += finalTlv.toByteArray(bp.getpPointer(), bp.getDataOff()+length);

		super.writeHeader(bp.getpPointer(), bp.getDataOff());

		return length;
	}

	@Override
	public void parse(ByteArrayPointer bp){
		Log.info(this, "Start SyncRespCmd parse");
		if (bp == null) {
			throw new NullPointerException();
		}
		ByteArrayPointer np = new ByteArrayPointer();

		np.setpPointer(bp.getpPointer());
		// Tags are searched only in the body that follows the 2-byte header.
		np.setDataOff(bp.getDataOff()+2);
		np.setDataLen(bp.getDataLen()-2);

		ByteArrayPointer tp = np.findTag(TLV_VERPROTO);
		if (tp == null) {
			throw new ParseException("not found verProtoTlv");
		}
		verProtoTlv = VerProtoTlv.toTypedTlvObj(tp);

		tp = np.findTag(TLV_FINAL);
		if (tp == null){
			throw new ParseException("not found finalTlv");
		}
		finalTlv = FinalTlv.toTypedTlvObj(tp);
	}

	public void setVerProtoTlv(VerProtoTlv verProtoTlv) {
		this.verProtoTlv = verProtoTlv;
	}

	public void setFinalTlv(FinalTlv finalTlv) {
		this.finalTlv = finalTlv;
	}

	// 是否是同步final命令
	public boolean getIsSyncFianl(){
		// True when finalTlv is set, either by setFinalTlv or by a successful parse.
		return (finalTlv != null) ? true : false;
	}

	public static boolean checkHead(ByteArrayPointer bp){
		return checkHead(bp, CMD_SYNCFINAL);
	}
}
