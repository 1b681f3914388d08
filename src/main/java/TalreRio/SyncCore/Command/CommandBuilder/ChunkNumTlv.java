package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_CHUNKNUM;

/**
 * 声明分包数目
 * 
 * @see Development Scope: Support the CHUNK_NUM_TLV
 */

public class ChunkNumTlv extends TLV {
	// 分包数目

	private int i_chunknum;

	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}

	/**
	 * 新建分包数目消息，值以4字节存储
	 * 
	 * @param chunknum
	 *            分包数目
	 */
	public ChunkNumTlv(int chunknum) {
		super(TLV_CHUNKNUM, 4, byteArrayUtil
				.intToByteArray(chunknum), 0);
		i_chunknum = chunknum;
	}

	/**
	 * 构造ChunkNumTlv，参数为TLV(tag, length, value, valOff)
	 * 
	 * @param tag
	 * @param length
	 * @param value
	 * @param valOff
	 */
	private ChunkNumTlv(byte tag, int length, byte[] value, int valOff) {
		super(tag, length, value, valOff);
	}

	/**
	 * 获取分包数目
	 * 
	 * @return int 分包数目
	 */
	public int getChunkNum() {

		return i_chunknum;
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
	 * @return 根据ByteArrayPointer指针，设置offset和len值，从而构造ChunkNumTlv
	 *         offset(DataOff),len(DataLen) 返回新建ChunkNumTlv
	 */
	public static ChunkNumTlv toTypedTlvObj(ByteArrayPointer p) {

		byte[] pTlv;
		int offset;
		ChunkNumTlv chunknumTlv;

		pTlv = p.getpPointer();
		offset = p.getDataOff();
		// 1字节Tag，4字节Length，之后为Value
		chunknumTlv = new ChunkNumTlv(pTlv[offset], byteArrayUtil
				.byteArrayToInt(pTlv, offset + 1),
				pTlv, offset + TLV_FIXLEN);

		chunknumTlv.i_chunknum = byteArrayUtil.byteArrayToInt(chunknumTlv
				.getValue(), chunknumTlv.getValOff());

		return chunknumTlv;
	}
}
