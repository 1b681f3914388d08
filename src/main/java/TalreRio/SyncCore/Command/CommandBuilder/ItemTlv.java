/*
 * Models one item element of a command as a TLV whose value is a run of child TLVs such as source,
 * target, references, chunk fields, data and indexes. A constructor or the parser sets itemtype,
 * and that kind picks which children getTlvDataLength, getTlvLength and toByteArray walk, so the
 * three switches must keep the same child set per kind. Each walk stores the children's sum as the
 * base TLV's data length before the base reports a size or writes. Parsing runs the other way:
 * toTypedTlvObj finds each known child tag in the value bytes, keeps what it finds and infers
 * itemtype from which references and anchor exist.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Exception.BuildException;
import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import java.util.Vector;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_ANCHOR;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_CANDELTASYNC;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_CHUNKNUM;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_CHUNKSEQ;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_CHUNKSUM;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_DATA;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_ERRINF;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_INDEX;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_ISEXIST;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_ITEM;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_LINK;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_SIZE;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_SOURCE;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_SOURCEREF;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_SYNCTYPE;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_TARGET;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_TARGETREF;

public class ItemTlv extends TLV{
	private CanDeltaSyncTlv canDeltaSyncTlv;
	private ErrInfTlv errInfTlv;
	private IsExistTlv isExistTlv;
	/**
	 * Filled with one element by the detect-response constructor, or by the parser with every
	 * TLV_INDEX child in order; only the DETECTRESP branches measure and write them.
	 */
	private Vector<IndexTLV> indexTlvs = new Vector<IndexTLV>();

	/**
	 * Kinds held in itemtype: DEFALUT writes every non-null child after a required source, while
	 * each other kind writes a fixed set of children that must all be non-null or measuring and
	 * writing throw NullPointerException.
	 */
	private final int ITEMTYPE_DEFALUT=0;
	private final int ITEMTYPE_RESP_ADD=1;
	private final int ITEMTYPE_RESP_UPD_DEL=2; 
	private final int ITEMTYPE_ALERT=3; 
	private final int ITEMTYPE_DETECTRESP=4; 
	/**
	 * Starts as the default kind; the alert, response and detect-response constructors and the
	 * parser set another kind.
	 */
	private int itemtype=ITEMTYPE_DEFALUT;
	private SourceRefTlv sourceRefTlv;
	private SourceTlv sourceTlv;
	private DataTlv dataTlv;
	private SizeTlv sizeTlv;
	private TargetTlv targetTlv;
	private ChunkNumTlv chunkNumTlv;
	private ChunkSizeTlv chunkSizeTlv;
	private CheckSumListTlv checkSumListTlv;
	private SyncTypeTlv syncTypeTlv;
	private AnchorTlv anchorTlv;
	private TargetRefTlv targetRefTlv;
	private LinkTlv linkTlv;
	private ChunkSeqTlv chunkSeqTlv;
	private ChunkSumTlv chunksumTlv;
	
	/**
	 * Returns the ItemTlv built by toTypedTlvObj typed as the base TLV, for callers that dispatch
	 * on the base type.
	 */
	public static TLV toTlvObj(ByteArrayPointer byteArrayPointer){
		return toTypedTlvObj(byteArrayPointer);
	}
	/**
	 * Called from toTypedTlvObj: tag, data length, buffer and value offset go to the base TLV
	 * unchanged.
	 */
	private ItemTlv(byte tag, int length, byte[] value, int valOff) {
		super(tag, length, value, valOff);
	}
	
	/**
	 * Further indexes can be added through the vector returned by getIndexTlvs. The 0 data length
	 * given to the base here and in every other public constructor is overwritten by
	 * setTlvDataLength whenever the item is measured or written.
	 */
	public ItemTlv(SourceRefTlv sourceRefTlv, IndexTLV indexTlv) {
		super(TLV_ITEM, 0);
		this.sourceRefTlv=sourceRefTlv;
		this.indexTlvs.add(indexTlv);
		this.itemtype=this.ITEMTYPE_DETECTRESP;
	}
	
	/**
	 * Default kind, so sourceTlv must be non-null: the default branches dereference it without a
	 * check.
	 */
	public ItemTlv(SourceTlv sourceTlv) {
		super(TLV_ITEM, 0);
		this.sourceTlv=sourceTlv;	
	}

	public ItemTlv(SourceTlv sourceTlv, DataTlv dataTlv, SizeTlv sizeTlv) {
		super(TLV_ITEM, 0);
		this.sourceTlv = sourceTlv;
		this.dataTlv = dataTlv;
		this.sizeTlv = sizeTlv;
	}
	
	public ItemTlv(SourceTlv sourceTlv,TargetTlv targetTlv) {
		super(TLV_ITEM, 0);
		this.sourceTlv=sourceTlv;
		this.targetTlv=targetTlv;
	}

	/**
	 * The parser fills neither chunkSizeTlv nor checkSumListTlv, so these two only come from this
	 * constructor or setChunkSizeTlv.
	 */
	public ItemTlv(SourceTlv sourceTlv,TargetTlv targetTlv,
			ChunkNumTlv chunkNumTlv,
			ChunkSizeTlv chunkSizeTlv,CheckSumListTlv checkSumListTlv) {
		super(TLV_ITEM, 0);
		this.sourceTlv=sourceTlv;
		this.targetTlv=targetTlv;
		this.chunkNumTlv=chunkNumTlv;
		this.chunkSizeTlv=chunkSizeTlv;
		this.checkSumListTlv=checkSumListTlv;
	}
	
	/**
	 * All four are required because the ALERT branches dereference each one; they are written in
	 * the order target, source, syncType, anchor.
	 */
	public ItemTlv(SyncTypeTlv syncTypeTlv,TargetTlv targetTlv,SourceTlv sourceTlv,AnchorTlv anchorTlv) {
		super(TLV_ITEM, 0);
		if(syncTypeTlv==null || targetTlv==null || sourceTlv==null || anchorTlv==null){
			throw new IllegalArgumentException("element cannot be null");
		}
		this.syncTypeTlv=syncTypeTlv;
		this.targetTlv=targetTlv;
		this.sourceTlv=sourceTlv;
		this.anchorTlv=anchorTlv;
		this.itemtype=this.ITEMTYPE_ALERT;
	}
	/**
	 * A non-null targetRef selects RESP_ADD (written as sourceRef, targetRef, data), a null one
	 * RESP_UPD_DEL (sourceRef, data); sourceRef and data are checked since both kinds always write
	 * them.
	 */
	public ItemTlv(TargetRefTlv targetRefTlv, SourceRefTlv sourceRefTlv, DataTlv dataTlv) {
		super(TLV_ITEM, 0);
		if (sourceRefTlv == null || dataTlv == null) {
			throw new IllegalArgumentException("element cannot be null");
		}
		if(targetRefTlv!=null){
			this.itemtype=this.ITEMTYPE_RESP_ADD;
		}else{
			this.itemtype=this.ITEMTYPE_RESP_UPD_DEL;
		}
		this.targetRefTlv = targetRefTlv;
		this.sourceRefTlv = sourceRefTlv;
		this.dataTlv = dataTlv;
	}

	/**
	 * Only data and source are required; every other child is written only when non-null, and
	 * chunkSeq counts only if chunkNum is also set.
	 */
	public ItemTlv(TargetTlv targetTlv, SourceTlv sourceTlv, LinkTlv linkTlv, ChunkNumTlv chunkNumTlv,
			ChunkSeqTlv chunkSeqTlv, SizeTlv sizeTlv, ChunkSumTlv chunksumTlv, DataTlv dataTlv) {
		super(TLV_ITEM, 0);
		if (dataTlv == null || sourceTlv == null) {
			throw new IllegalArgumentException("element cannot be null");
		}
		this.targetTlv = targetTlv;
		this.sourceTlv = sourceTlv;
		this.linkTlv = linkTlv;
		this.chunkNumTlv = chunkNumTlv;
		this.chunkSeqTlv = chunkSeqTlv;
		this.chunksumTlv = chunksumTlv;
		this.dataTlv = dataTlv;
		this.sizeTlv = sizeTlv;
		this.itemtype=this.ITEMTYPE_DEFALUT;
	}

	/**
	 * Getters return null for a child never set or absent from parsed input.
	 */
	public TargetRefTlv getTargetRefTlv() {
		return targetRefTlv;
	}

	public SourceRefTlv getSourceRefTlv() {
		return sourceRefTlv;
	}

	public TargetTlv getTargetTlv() {
		return targetTlv;
	}

	public SourceTlv getSourceTlv() {
		return sourceTlv;
	}
	public LinkTlv getLinkTlv(){
		return this.linkTlv;
	}

	/**
	 * errInfTlv is set only by the parser; no branch of the length or write methods includes it,
	 * so it is never serialized.
	 */
	public ErrInfTlv getErrInfTlv(){
		return this.errInfTlv;
	}
	public ChunkNumTlv getChunkNumTlv() {
		return chunkNumTlv;
	}

	public ChunkSeqTlv getChunkSeqTlv() {
		return chunkSeqTlv;
	}

	public SizeTlv getSizeTlv() {
		return sizeTlv;
	}

	public ChunkSumTlv getChunksumTlv() {
		return chunksumTlv;
	}

	public DataTlv getDataTlv() {
		return dataTlv;
	}
	
	/**
	 * Setters leave itemtype as it is, so a child set here is written only if the current kind's
	 * branch includes it; setLinkTlv on an ALERT item changes nothing in the output.
	 */
	public void setDataTlv(DataTlv dataTlv){
		this.dataTlv=dataTlv;
	}

	public void setLinkTlv(LinkTlv linkTlv){
		this.linkTlv=linkTlv;
	}
	
	public ChunkSizeTlv getChunkSizeTlv() {
		return chunkSizeTlv;
	}

	public void setChunkSizeTlv(ChunkSizeTlv chunkSizeTlv) {
		this.chunkSizeTlv = chunkSizeTlv;
	}

	public void setChunkNumTlv(ChunkNumTlv chunkNumTlv) {
		this.chunkNumTlv = chunkNumTlv;
	}

	/**
	 * chunkSeq is measured and written only inside the chunkNum check, so setting it without
	 * chunkNum leaves it out.
	 */
	public void setChunkSeqTlv(ChunkSeqTlv chunkSeqTlv) {
		this.chunkSeqTlv = chunkSeqTlv;
	}

	public void setSizeTlv(SizeTlv sizeTlv) {
		this.sizeTlv = sizeTlv;
	}

	public void setChunksumTlv(ChunkSumTlv chunksumTlv) {
		this.chunksumTlv = chunksumTlv;
	}
	/**
	 * Walks the same children as getTlvLength, so an unsupported itemtype or a missing required
	 * child throws here. Stores the sum as this item's data length and returns it.
	 */
	@Override
	public int getTlvDataLength(){
		int dataLength=0;
		switch(this.itemtype){
		case ITEMTYPE_DEFALUT:
			dataLength+=this.sourceTlv.getTlvLength();
			if(this.targetTlv!=null){
				dataLength+=this.targetTlv.getTlvLength();	
			}
			if(this.linkTlv!=null){
				dataLength+=this.linkTlv.getTlvLength();
			}
			if(this.chunkNumTlv!=null){
				dataLength+=this.chunkNumTlv.getTlvLength();
				if(this.chunkSeqTlv!=null)
				dataLength+=this.chunkSeqTlv.getTlvLength();
			}
			if(this.sizeTlv!=null){
				dataLength+=this.sizeTlv.getTlvLength();
			}
			if(this.chunksumTlv!=null){
				dataLength+=this.chunksumTlv.getTlvLength();
			}
			if(this.dataTlv!=null){
				dataLength+=this.dataTlv.getTlvLength();
			}
			if(this.targetRefTlv!=null){
				dataLength+=this.targetRefTlv.getTlvLength();
			}
			if(this.checkSumListTlv!=null){
				dataLength+=this.checkSumListTlv.getTlvLength();
			}
			if(this.chunkSizeTlv!=null){
				dataLength+=this.chunkSizeTlv.getTlvLength();
			}
			if(this.canDeltaSyncTlv!=null){
				dataLength+=this.canDeltaSyncTlv.getTlvLength();
			}
			if(this.isExistTlv!=null){
				dataLength+=this.isExistTlv.getTlvLength();
			}
			if(this.syncTypeTlv!=null){
				dataLength+=this.syncTypeTlv.getTlvLength();
			}
			if(this.anchorTlv!=null){
				dataLength+=this.anchorTlv.getTlvLength();
			}
			break;
		case ITEMTYPE_RESP_ADD:
			// Parsing picks RESP_ADD only when both references exist, but a parsed item may lack a
			// data child, in which case this line throws NullPointerException.
			dataLength+=this.sourceRefTlv.getTlvLength();
			dataLength+=this.targetRefTlv.getTlvLength();
			dataLength+=this.dataTlv.getTlvLength();
			break;
		case ITEMTYPE_RESP_UPD_DEL:
			dataLength+=this.sourceRefTlv.getTlvLength();
			dataLength+=this.dataTlv.getTlvLength();
			break;
		case ITEMTYPE_ALERT:
			dataLength+=this.targetTlv.getTlvLength();
			dataLength+=this.sourceTlv.getTlvLength();
			dataLength+=this.syncTypeTlv.getTlvLength();
			dataLength+=this.anchorTlv.getTlvLength();
			break;
		case ITEMTYPE_DETECTRESP:
			dataLength+=this.sourceRefTlv.getTlvLength();
			for(int i=0;i<indexTlvs.size();i++){
				dataLength+=this.indexTlvs.elementAt(i).getTlvLength();
			}
			break;
		default:
			throw new BuildException("itemtype isnot support...");
		}
		// Example: a default item with a 10-byte source and a 30-byte data child stores and
		// returns 40.
		super.setTlvDataLength(dataLength);
		return super.getTlvDataLength();
	}
	
	@Override
	public int getTlvLength(){
		int totalLength=0;
		switch(this.itemtype){
		case ITEMTYPE_DEFALUT:
			totalLength+=this.sourceTlv.getTlvLength();
			if(this.targetTlv!=null){
				totalLength+=this.targetTlv.getTlvLength();	
			}
			if(this.linkTlv!=null){
				totalLength+=this.linkTlv.getTlvLength();
			}
			if(this.chunkNumTlv!=null){
				totalLength+=this.chunkNumTlv.getTlvLength();
				if(this.chunkSeqTlv!=null)
				totalLength+=this.chunkSeqTlv.getTlvLength();
			}
			if(this.sizeTlv!=null){
				totalLength+=this.sizeTlv.getTlvLength();
			}
			if(this.chunksumTlv!=null){
				totalLength+=this.chunksumTlv.getTlvLength();
			}
			if(this.dataTlv!=null){
				totalLength+=this.dataTlv.getTlvLength();
			}
			if(this.targetRefTlv!=null){
				totalLength+=this.targetRefTlv.getTlvLength();
			}
			if(this.checkSumListTlv!=null){
				totalLength+=this.checkSumListTlv.getTlvLength();
			}
			if(this.chunkSizeTlv!=null){
				totalLength+=this.chunkSizeTlv.getTlvLength();
			}
			if(this.canDeltaSyncTlv!=null){
				totalLength+=this.canDeltaSyncTlv.getTlvLength();
			}
			if(this.isExistTlv!=null){
				totalLength+=this.isExistTlv.getTlvLength();
			}
			if(this.syncTypeTlv!=null){
				totalLength+=this.syncTypeTlv.getTlvLength();
			}
			if(this.anchorTlv!=null){
				totalLength+=this.anchorTlv.getTlvLength();
			}
			break;
		case ITEMTYPE_RESP_ADD:
			totalLength+=this.sourceRefTlv.getTlvLength();
			totalLength+=this.targetRefTlv.getTlvLength();
			totalLength+=this.dataTlv.getTlvLength();
			break;
		case ITEMTYPE_RESP_UPD_DEL:
			totalLength+=this.sourceRefTlv.getTlvLength();
			totalLength+=this.dataTlv.getTlvLength();
			break;
		case ITEMTYPE_ALERT:
			totalLength+=this.targetTlv.getTlvLength();
			totalLength+=this.sourceTlv.getTlvLength();
			totalLength+=this.syncTypeTlv.getTlvLength();
			totalLength+=this.anchorTlv.getTlvLength();
			break;
		case ITEMTYPE_DETECTRESP:
			totalLength+=this.sourceRefTlv.getTlvLength();
			for(int i=0;i<indexTlvs.size();i++){
				totalLength+=this.indexTlvs.elementAt(i).getTlvLength();
			}
			break;
		default:
			throw new BuildException("itemtype isnot support...");
		}
		super.setTlvDataLength(totalLength);
		return super.getTlvLength();
	}
	@Override
	public int toByteArray(byte[] arrayByte, int offset) {
		int dataLength = 0;
		switch(this.itemtype){
		// This default order differs from the length walks, with size, chunksum, chunkSize,
		// checkSumList and data last, and fixes the on-wire child order; the parser looks children
		// up by tag.
		case ITEMTYPE_DEFALUT:
			dataLength += this.sourceTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			if(this.targetTlv!=null){
				dataLength+=this.targetTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);	
			}
			if(this.linkTlv!=null){
				dataLength+=this.linkTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			}
			if(this.chunkNumTlv!=null){
				dataLength+=this.chunkNumTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
				if(this.chunkSeqTlv!=null){
					dataLength+=this.chunkSeqTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
				}
			}
			if(this.targetRefTlv!=null){
				dataLength+=this.targetRefTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			}
			if(this.canDeltaSyncTlv!=null){
				dataLength+=this.canDeltaSyncTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			}
			if(this.isExistTlv!=null){
				dataLength+=this.isExistTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			}
			if(this.syncTypeTlv!=null){
				dataLength+=this.syncTypeTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			}
			if(this.anchorTlv!=null){
				dataLength+=this.anchorTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			}
			if(this.sizeTlv!=null){
				dataLength+=this.sizeTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			}
			if(this.chunksumTlv!=null){
				dataLength+=this.chunksumTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			}
			if(this.chunkSizeTlv!=null){
				dataLength+=this.chunkSizeTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			}
			if(this.checkSumListTlv!=null){
				dataLength+=this.checkSumListTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			}
			if(this.dataTlv!=null){
				dataLength+=this.dataTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			}
			break;
		case ITEMTYPE_RESP_ADD:
			dataLength+=this.sourceRefTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			dataLength+=this.targetRefTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			dataLength+=this.dataTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			break;
		case ITEMTYPE_RESP_UPD_DEL:
			dataLength+=this.sourceRefTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			dataLength+=this.dataTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			break;
		case ITEMTYPE_ALERT:
			dataLength+=this.targetTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			dataLength+=this.sourceTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			dataLength+=this.syncTypeTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			dataLength+=this.anchorTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			break;
		case ITEMTYPE_DETECTRESP:
			dataLength+=this.sourceRefTlv.toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			for(int i=0;i<this.indexTlvs.size();i++){
				dataLength+=this.indexTlvs.elementAt(i).toByteArray(arrayByte, offset + TLV_FIXLEN + dataLength);
			}
			break;
		default:
			throw new BuildException("itemtype isnot supported...");
		}
		// The base value is pointed at the children just written in arrayByte before the base
		// toByteArray runs at the original offset; its result is returned.
		super.setTlvDataLength(dataLength);
		super.setValue(arrayByte);
		super.setValOff(offset+TLV_FIXLEN);
		setFlush(true);
		return super.toByteArray(arrayByte, offset);
	}

	/**
	 * Reads one item at the pointer's data offset: the tag byte, the length read from offset+1,
	 * and the value starting at offset+TLV_FIXLEN in the same buffer.
	 */
	public static ItemTlv toTypedTlvObj(ByteArrayPointer byteArrayPointer) {
		byte[] pTlv = byteArrayPointer.getpPointer();
		int offset = byteArrayPointer.getDataOff();
		ItemTlv itemT = new ItemTlv(pTlv[offset], byteArrayUtil.byteArrayToInt(pTlv, offset + 1), pTlv, offset + TLV_FIXLEN);

		// The child search window starts after this item's header and spans the incoming length
		// less TLV_FIXLEN, so the incoming length must include this header.
		ByteArrayPointer bap = new ByteArrayPointer();
		bap.setpPointer(byteArrayPointer.getpPointer());
		bap.setDataOff(offset + TLV_FIXLEN);
		bap.setDataLen(byteArrayPointer.getDataLen() - TLV_FIXLEN);

		// Each known tag is looked up once in the window and an absent tag leaves its field null;
		// chunkSize and checkSumList tags are not looked up.
		ByteArrayPointer childbap = bap.findTag(TLV_TARGETREF);
		if (childbap != null) {
			itemT.targetRefTlv = TargetRefTlv.toTypedTlvObj(childbap);
		}
		
		childbap = bap.findTag(TLV_SOURCEREF);
		if (childbap != null) {
			itemT.sourceRefTlv = SourceRefTlv.toTypedTlvObj(childbap);
		}
		
		childbap = bap.findTag(TLV_TARGET);
		if (childbap != null) {
			itemT.targetTlv = TargetTlv.toTypedTlvObj(childbap);
		}
		
		childbap = bap.findTag(TLV_SOURCE);
		if (childbap != null) {
			itemT.sourceTlv = SourceTlv.toTypedTlvObj(childbap);
		}
		
		childbap = bap.findTag(TLV_LINK);
		if (childbap != null) {
			itemT.linkTlv = LinkTlv.toTypedTlvObj(childbap);
		}
		
		childbap = bap.findTag(TLV_CHUNKNUM);
		if (childbap != null) {
			itemT.chunkNumTlv = ChunkNumTlv.toTypedTlvObj(childbap);
		}
		
		childbap = bap.findTag(TLV_CHUNKSEQ);
		if (childbap != null) {
			itemT.chunkSeqTlv = ChunkSeqTlv.toTypedTlvObj(childbap);
		}
		
		childbap = bap.findTag(TLV_SIZE);
		if (childbap != null) {
			itemT.sizeTlv = SizeTlv.toTypedTlvObj(childbap);
		}
		
		childbap = bap.findTag(TLV_DATA);
		if (childbap != null) {
			itemT.dataTlv = DataTlv.toTypedTlvObj(childbap);
		}
		
		childbap = bap.findTag(TLV_CHUNKSUM);
		if (childbap != null) {
			itemT.chunksumTlv = ChunkSumTlv.toTypedTlvObj(childbap);
		}
		
		childbap=bap.findTag(TLV_ISEXIST);
		if(childbap!=null){
			itemT.setIsExistTlv(IsExistTlv.toTypedTlvObj(childbap));
		}
		
		
		childbap=bap.findTag(TLV_CANDELTASYNC);
		if(childbap!=null){
			itemT.setCanDeltaSyncTlv(CanDeltaSyncTlv.toTypedTlvObj(childbap));
		}
		
		childbap = bap.findTag(TLV_SYNCTYPE);
		if (childbap != null) {
			itemT.syncTypeTlv = SyncTypeTlv.toTypedTlvObj(childbap);
		}
		
		childbap = bap.findTag(TLV_ANCHOR);
		if (childbap != null) {
			itemT.anchorTlv = AnchorTlv.toTypedTlvObj(childbap);
		}
		
		childbap = bap.findTag(TLV_ERRINF);
		if (childbap != null) {
			itemT.errInfTlv = ErrInfTlv.toTypedTlvObj(childbap);
		}
		
		// TLV_INDEX can repeat: findTag gives the first match and findNextTag each later one until
		// null, so indexes keep their order.
		childbap=bap.findTag(TLV_INDEX);
		if(childbap!=null){
			do {
				IndexTLV indexTLV=IndexTLV.toTypedTlvObj(childbap);
				itemT.indexTlvs.add(indexTLV);
			} while ((childbap=bap.findNextTag(TLV_INDEX))!=null );
		}
		
		// References are tested first: sourceRef without targetRef gives RESP_UPD_DEL and both
		// give RESP_ADD even when an anchor exists; otherwise an anchor gives ALERT and anything
		// else DEFALUT. DETECTRESP is never chosen here, so parsed indexes stay in indexTlvs but
		// are not written when a sourceRef item is serialized again.
		if(itemT.targetRefTlv==null && itemT.sourceRefTlv!=null){
			itemT.itemtype=itemT.ITEMTYPE_RESP_UPD_DEL;
		}else if(itemT.targetRefTlv!=null && itemT.sourceRefTlv!=null){
			itemT.itemtype=itemT.ITEMTYPE_RESP_ADD;
		}else if(itemT.anchorTlv!=null){
			itemT.itemtype=itemT.ITEMTYPE_ALERT;
		}else{
			itemT.itemtype=itemT.ITEMTYPE_DEFALUT;
		}
		return itemT;
	}
	public void setCanDeltaSyncTlv(CanDeltaSyncTlv canDeltaSyncTlv) {
		this.canDeltaSyncTlv = canDeltaSyncTlv;
	}
	public CanDeltaSyncTlv getCanDeltaSyncTlv() {
		return canDeltaSyncTlv;
	}
	public void setIsExistTlv(IsExistTlv isExistTlv) {
		this.isExistTlv = isExistTlv;
	}
	public IsExistTlv getIsExistTlv() {
		return isExistTlv;
	}
	/**
	 * Returns the vector itself, so adding to it changes what a DETECTRESP item measures and
	 * writes.
	 */
	public Vector<IndexTLV> getIndexTlvs() {
		return indexTlvs;
	}
}
