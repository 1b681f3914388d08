package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_CHUNKSUM;

/**
 * The Class will build the ChunkSumTlv.
 */
public class ChunkSumTlv extends TLV {

	// 包数据

	private byte c_chunksum[];

	private int i_offset;

	private int i_len;

	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}

	/**
	 * 新建包数据消息，参数为存储数据(array)
	 * 
	 * @param chunksum
	 *            包数据(Byte array)
	 */
	public ChunkSumTlv(byte[] chunksum) {
		super(TLV_CHUNKSUM, chunksum.length, chunksum, 0);
		this.c_chunksum = chunksum;
		i_offset = 0;
		i_len = chunksum.length;
	}

	/**
	 * 构造ChunkSumTlv，参数为TLV(tag, length, value, valOff)
	 * 
	 * @param tag
	 * @param length
	 * @param value
	 * @param valOff
	 */
	private ChunkSumTlv(byte tag, int length, byte[] value, int valOff) {
		super(tag, length, value, valOff);
	}

	/**
	 * 获取当前数据包数据
	 * 
	 * @return ByteArrayPointer 当前数据包数据指针
	 */
	public ByteArrayPointer getChunkSum() {

		return new ByteArrayPointer(c_chunksum, i_len, i_offset);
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
	 * @return 根据ByteArrayPointer指针，设置offset和len值，从而构造ChunkSumTlv
	 *         offset(DataOff),len(DataLen) 返回新建ChunkSumTlv
	 */
	public static ChunkSumTlv toTypedTlvObj(ByteArrayPointer p) {

		byte[] pTlv;
		int offset;
		ChunkSumTlv chunksumTlv;

		pTlv = p.getpPointer();
		offset = p.getDataOff();
		// 1字节Tag，4字节Length，之后为Value
		chunksumTlv = new ChunkSumTlv(pTlv[offset], byteArrayUtil
				.byteArrayToInt(pTlv, offset + 1),
				pTlv, offset + TLV_FIXLEN);

		chunksumTlv.c_chunksum = chunksumTlv.getValue();

		chunksumTlv.i_len = chunksumTlv.getTlvDataLength();
		chunksumTlv.i_offset = chunksumTlv.getValOff();

		return chunksumTlv;
	}
}
