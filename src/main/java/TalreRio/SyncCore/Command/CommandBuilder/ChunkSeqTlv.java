package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_CHUNKSEQ;

/**
 * The Class will build the ChunkSeqTlv.
 */
public class ChunkSeqTlv extends TLV {

	// 包序号

	private int i_chunkseq;

	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}

	/**
	 * 新建包序号消息，值以4字节存储
	 * 
	 * @param chunkseq
	 *            包序号
	 */
	public ChunkSeqTlv(int chunkseq) {
		super(TLV_CHUNKSEQ, 4, byteArrayUtil
				.intToByteArray(chunkseq), 0);
		i_chunkseq = chunkseq;
	}

	/**
	 * 构造ChunkSeqTlv，参数为TLV(tag, length, value, valOff)
	 * 
	 * @param tag
	 * @param length
	 * @param value
	 * @param valOff
	 */
	private ChunkSeqTlv(byte tag, int length, byte[] value, int valOff) {
		super(tag, length, value, valOff);
	}

	/**
	 * 获取当前数据包序号值
	 * 
	 * @return int 包序号
	 */
	public int getChunkSeq() {

		return i_chunkseq;
	}

	/**
	 * 将Tag、Length和Value写入到数组中。
	 * 
	 * @param tlvBuf
	 *            列表数组
	 * @param offset
	 *            数组中的起始位置
	 * @return int: TLV的长度
	 */
	@Override
	public int toByteArray(byte[] tlvBuf, int offset) {
		return super.toByteArray(tlvBuf, offset);
	}

	/**
	 * @param p
	 *            ByteArrayPointer指针
	 * @return 根据ByteArrayPointer指针，设置offset和len值，从而构造ChunkSeqTlv
	 *         offset(DataOff),len(DataLen) 返回新建ChunkSeqTlv
	 */
	public static ChunkSeqTlv toTypedTlvObj(ByteArrayPointer p) {

		byte[] pTlv;
		int offset;
		ChunkSeqTlv chunkseqTlv;

		pTlv = p.getpPointer();
		offset = p.getDataOff();
		// 1字节Tag，4字节Length，之后为Value
		chunkseqTlv = new ChunkSeqTlv(pTlv[offset], byteArrayUtil
				.byteArrayToInt(pTlv, offset + 1),
				pTlv, offset + TLV_FIXLEN);

		chunkseqTlv.i_chunkseq = byteArrayUtil.byteArrayToInt(chunkseqTlv
				.getValue(), chunkseqTlv.getValOff());

		return chunkseqTlv;
	}
}
