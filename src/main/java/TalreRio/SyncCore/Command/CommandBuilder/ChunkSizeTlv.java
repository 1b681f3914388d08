package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_CHUNKSIZE;

/**
 * 表明分包的大小
 * 
 * @see Development Scope: Support the CHUNK_SIZE_TLV
 */

public class ChunkSizeTlv extends TLV {
	// 分包的大小

	private long i_chunksize;

	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}

	/**
	 * 新建分包大小消息，值以8字节存储
	 * 
	 * @param chunkSize
	 *            分包的大小
	 */
	public ChunkSizeTlv(long chunkSize) {
		super(TLV_CHUNKSIZE, 8, byteArrayUtil
				.longToByteArray(chunkSize), 0);
		this.i_chunksize = chunkSize;
	}

	/**
	 * 构造ChunkSizeTlv，参数为TLV(tag, length, value, valOff)
	 * 
	 * @param tag
	 * @param length
	 * @param value
	 * @param valOff
	 */
	private ChunkSizeTlv(byte tag, int length, byte[] value, int valOff) {
		super(tag, length, value, valOff);
	}

	/**
	 * 获取分包的大小
	 * 
	 * @return long 分包的大小
	 */
	public long getChunkSize() {

		return i_chunksize;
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
	 * @return 根据ByteArrayPointer指针，设置offset和len值，从而构造ChunkSizeTlv
	 *         offset(DataOff),len(DataLen) 返回新建ChunkSizeTlv
	 */
	public static ChunkSizeTlv toTypedTlvObj(ByteArrayPointer p) {

		byte[] pTlv;
		int offset;
		ChunkSizeTlv chunksizeTlv;

		pTlv = p.getpPointer();
		offset = p.getDataOff();
		// 1字节Tag，4字节Length，之后为Value
		chunksizeTlv = new ChunkSizeTlv(pTlv[offset], byteArrayUtil
				.byteArrayToInt(pTlv, offset + 1),
				pTlv, offset + TLV_FIXLEN);

		chunksizeTlv.i_chunksize = byteArrayUtil.byteArrayToLong(chunksizeTlv
				.getValue(), chunksizeTlv.getValOff());

		return chunksizeTlv;
	}
}
