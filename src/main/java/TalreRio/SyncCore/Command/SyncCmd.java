/*
 * Holds the sections of a sync command and converts them to and from bytes. build writes a
 * VerProtoTlv, then whichever add, replace and delete TLVs hold items, and then the 2-byte header
 * in front. parse does the reverse: the VerProtoTlv is required and the other three are optional.
 * The setters and parse fill the same four fields, so the getters work the same way for a command
 * that was built here and one that was parsed.
 */
package TalreRio.SyncCore.Command;

import TalreRio.Exception.BuildException;
import TalreRio.Exception.ParseException;
import TalreRio.SyncCore.Command.CommandBuilder.AddTlv;
import TalreRio.SyncCore.Command.CommandBuilder.DeleteTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ItemTlv;
import TalreRio.SyncCore.Command.CommandBuilder.ReplaceTlv;
import TalreRio.SyncCore.Command.CommandBuilder.VerProtoTlv;
import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.Log;

import java.util.Vector;

public class SyncCmd extends BaseCommand{

	private VerProtoTlv verProtoTlv = null;
	private AddTlv addTlv = null;
	private ReplaceTlv replaceTlv = null;
	private DeleteTlv deleteTlv = null;

	public SyncCmd(){
		super(CMD_SYNC, ENCODE_NONE);
	}

	public SyncCmd(byte encodeVal){
		super(CMD_SYNC, encodeVal);
	}

	public Vector<ItemTlv> getReplaceItem(){
		return (replaceTlv != null) ? replaceTlv.getItemTlvs() : null;
	}

	public AddTlv				getAddTlv(){
		return addTlv;
	}

	public ReplaceTlv			getReplaceTlv(){
		return replaceTlv;
	}

	public DeleteTlv			getDeleteTlv(){
		return deleteTlv;
	}

	public Vector<ItemTlv> getAddItem(){
		return (addTlv!=null) ? addTlv.getItemTlvs() : null;
	}

	public Vector<ItemTlv> getDeleteItem(){
		return (deleteTlv!=null) ? deleteTlv.getItemTlvs() : null;
	}

	public void setVerProtoTlv(VerProtoTlv verProtoTlv) {
		this.verProtoTlv = verProtoTlv;
	}

	public void setAddTlv(AddTlv addTlv) {
		this.addTlv = addTlv;
	}

	public void setReplaceTlv(ReplaceTlv replaceTlv) {
		this.replaceTlv = replaceTlv;
	}

	public void setDeleteTlv(DeleteTlv deleteTlv) {
		this.deleteTlv = deleteTlv;
	}

	public VerProtoTlv getVerProtoTlv() {
		return verProtoTlv;
	}

	/**
	 * Requires verProtoTlv and at least one non-null change section, or else throws
	 * BuildException. Each toByteArray result is added to length, so each TLV starts right after
	 * the one before it. For example, a 5-byte VerProtoTlv and a 12-byte AddTlv are written at
	 * DataOff+2 and DataOff+7, and the method returns 19, header included.
	 */
	@Override
	public int build(ByteArrayPointer bp) {
		if(verProtoTlv == null){
			throw new BuildException("not found verProtoTlv");
		}

		if((addTlv == null) && (replaceTlv==null) && (deleteTlv==null)){
			throw new BuildException("not found delete or addTlv or replace ");
		}
		// leave room for the 2-byte command header
		int length = 2;

		length += verProtoTlv.toByteArray(bp.getpPointer(), bp.getDataOff()+length);

		// A section that is set but holds zero items is skipped. If every set section is empty,
		// the body is only the VerProtoTlv, even though the check above passed.
		if((addTlv!=null) && (addTlv.getItemNum()>0)){
			length += addTlv.toByteArray(bp.getpPointer(), bp.getDataOff()+length);
		}

		if((replaceTlv!=null) && (replaceTlv.getItemNum()>0)){
			length += replaceTlv.toByteArray(bp.getpPointer(), bp.getDataOff()+length);
		}

		if((deleteTlv!=null) && (deleteTlv.getItemNum()>0)){
			length += deleteTlv.toByteArray(bp.getpPointer(), bp.getDataOff()+length);
		}

		// The header is written last, into the two bytes reserved at DataOff.
		super.writeHeader(bp.getpPointer(), bp.getDataOff());

		return length;
	}

	/**
	 * A missing add, replace or delete tag leaves that field as it was, which is null on a fresh
	 * instance.
	 */
	@Override
	public void parse(ByteArrayPointer bp){

		Log.info(this, "Start SyncRespCmd parse");
		if (bp == null) {
			throw new NullPointerException();
		}
		ByteArrayPointer np = new ByteArrayPointer();

		np.setpPointer(bp.getpPointer());
		// The body view starts past the 2-byte header and is 2 bytes shorter. For example, DataOff
		// 10 and DataLen 30 give a view at 12 with length 28.
		np.setDataOff(bp.getDataOff()+2);
		np.setDataLen(bp.getDataLen()-2);

		ByteArrayPointer tp = np.findTag(TLV_VERPROTO);
		if (tp == null) {
			throw new ParseException("not found verProtoTlv");
		}
		verProtoTlv = VerProtoTlv.toTypedTlvObj(tp);

		tp = np.findTag(TLV_ADD);
		if(tp != null){
			addTlv = AddTlv.toTypedTlvObj(tp);
		}

		tp = np.findTag(TLV_REPLACE);
		if(tp != null){
			replaceTlv = ReplaceTlv.toTypedTlvObj(tp);
		}

		tp = np.findTag(TLV_DELETE);
		if(tp != null){
			deleteTlv = DeleteTlv.toTypedTlvObj(tp);
		}
	}

	public static boolean checkHead(ByteArrayPointer bp){
		return checkHead(bp, CMD_SYNC);
	}
}
