/*
 * Assembles and reads the initial sync command, which has five TLVs: VerProtoTlv, TargetTlv,
 * SourceTlv, AlertTlv and PutTlv. Callers fill all five through the setters before build. build
 * writes them in that order after a 2-byte gap and then writes the header into the gap. parse
 * skips that header and fills the same fields from the tags it finds. Every section is required on
 * both paths, so a single missing one aborts with BuildException or ParseException.
 */
package TalreRio.SyncCore.Command;

import TalreRio.Exception.BuildException;
import TalreRio.Exception.ParseException;
import TalreRio.SyncCore.Command.CommandBuilder.AlertTlv;
import TalreRio.SyncCore.Command.CommandBuilder.CredTlv;
import TalreRio.SyncCore.Command.CommandBuilder.PutTlv;
import TalreRio.SyncCore.Command.CommandBuilder.SourceTlv;
import TalreRio.SyncCore.Command.CommandBuilder.TargetTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.Util.ByteArrayPointer;

public class SyncInitCmd extends BaseCommand{

	public void setVerProtoTlv(VerProtoTlv verProtoTlv) {
		this.verProtoTlv = verProtoTlv;
	}

	public void setTargetTlv(TargetTlv targetTlv) {
		this.targetTlv = targetTlv;
	}

	public void setSourceTlv(SourceTlv sourceTlv) {
		this.sourceTlv = sourceTlv;
	}

	public void setAlertTlv(AlertTlv alertTlv) {
		this.alertTlv = alertTlv;
	}

	public void setPutTlv(PutTlv putTlv) {
		this.putTlv = putTlv;
	}

	/**
	 * These fields are shared by the setters, build and parse. All start as null, and build
	 * rejects any that are still null.
	 */
	private VerProtoTlv 	verProtoTlv = null;
	private TargetTlv 		targetTlv = null;	
	private SourceTlv 		sourceTlv = null;	
	private AlertTlv 		alertTlv = null;
	private PutTlv			putTlv = null;
	
	public SyncInitCmd(){
		super(CMD_SYNCINIT, ENCODE_NONE);
	}
	
	public SyncInitCmd(byte encodeVal){
		super(CMD_SYNCINIT, encodeVal);
	}

	/**
	 * The checks run in field order, so when several sections are missing, the exception names the
	 * first one.
	 */
	@Override
	public int build(ByteArrayPointer bp) {
		if(verProtoTlv == null){
			throw new BuildException("not found verproto tag");
		}
		
		if(targetTlv == null){
			throw new BuildException("not found targetTlv tag");
		}
		
		if(sourceTlv == null){
			throw new BuildException("not found sourceTlv tag");
		}
		
		if(alertTlv == null){
			throw new BuildException("not found alertTlv tag");
		}
		
		if(putTlv == null){
			throw new BuildException("not found putTlv tag");
		}
		// leave room for the 2-byte command header
		int length =  2;
		// Each TLV is written at DataOff plus the bytes counted so far, and its returned size is
		// then added, so the five TLVs sit back to back. The returned length includes the 2 header
		// bytes.
		length += verProtoTlv.toByteArray(bp.getpPointer(), bp.getDataOff()+length);
		length += targetTlv.toByteArray(bp.getpPointer(), bp.getDataOff()+length);
		length += sourceTlv.toByteArray(bp.getpPointer(), bp.getDataOff()+length);
		length += alertTlv.toByteArray(bp.getpPointer(), bp.getDataOff()+length);
		length += putTlv.toByteArray(bp.getpPointer(), bp.getDataOff()+length);
		
		super.writeHeader(bp.getpPointer(), bp.getDataOff());
		
		return length;
	}

	@Override
	public void parse(ByteArrayPointer bp) {
		if (bp == null) {
			throw new NullPointerException();
		}
		ByteArrayPointer np = new ByteArrayPointer();

		np.setpPointer(bp.getpPointer());
		// The view skips the 2-byte header and is shortened by the same amount.
		np.setDataOff(bp.getDataOff()+2);
		np.setDataLen(bp.getDataLen()-2);

		ByteArrayPointer tp = np.findTag(TLV_VERPROTO);
		if (tp == null){
			throw new ParseException("not found verproto tag");
		}
		verProtoTlv = VerProtoTlv.toTypedTlvObj(tp);
		
		// The target, source, alert and put tags are read in that order. Each is required, and its
		// absence raises ParseException.
		tp = np.findTag(TLV_TARGET);
		if(tp == null){
			throw new ParseException("not found target tag");
		}
		targetTlv = TargetTlv.toTypedTlvObj(tp);
		
		tp = np.findTag(TLV_SOURCE);
		if(tp == null){
			throw new ParseException("not found source tag");
		}
		sourceTlv = SourceTlv.toTypedTlvObj(tp);
		
		tp = np.findTag(TLV_ALERT);
		if(tp == null){
			throw new ParseException("not found alert tag");
		}
		alertTlv = AlertTlv.toTypedTlvObj(tp);
		
		tp = np.findTag(TLV_PUT);
		if (tp == null){
			throw new ParseException("not found put tag");
		}
		putTlv = PutTlv.toTypedTlvObj(tp);
	}
	
	/**
	 * Builds a sample command into a 1024-byte buffer starting at offset 0. Every section is set
	 * first, because build throws on any null one. The length that build returns is not used.
	 */
	public static void main(String[] args) {
		byte[] buffer = new byte[1024];
		int length = buffer.length;
		
		ByteArrayPointer bp = new ByteArrayPointer(buffer, length,0);
		
		SyncInitCmd syncInitCmd = new SyncInitCmd();
		
		byte[] bs = {1,0,10,5};
		CredTlv credTlv = new  CredTlv("1", "format", bs);
		
		AlertTlv alertTlv = new AlertTlv((byte)1, credTlv);
		SourceTlv sourceTlv = new SourceTlv("www.baidu.com", null);
		TargetTlv targetTlv = new TargetTlv("/photo/sdf", null);
	
		syncInitCmd.setAlertTlv(alertTlv);
		syncInitCmd.setSourceTlv(sourceTlv);
		syncInitCmd.setTargetTlv(targetTlv);
		syncInitCmd.setVerProtoTlv(new VerProtoTlv());
		PutTlv putTlv = new PutTlv((byte) 1);
		putTlv.setDevInfTlv("phone", "AABBCCDDEEFF", "photo", "1,2", length, 0);
		syncInitCmd.setPutTlv(putTlv);
		
		syncInitCmd.build(bp);
	}

	private void print() {

	}

}
