package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_CMDID;

/**
 * CmdIDTLV（命令ID） Development Scope: Support the CMD_ID_TLV
 */

public class CmdIDTlv extends TLV {
	// 命令ID

	private int i_cmdID;

	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}

	/**
	 * 新建命令ID消息，值以1字节存储
	 * 
	 * @param cmdID
	 *            命令ID
	 */
	public CmdIDTlv(byte cmdID) {
		super(TLV_CMDID, 1, new byte[] { cmdID }, 0);
		this.i_cmdID = cmdID;
	}

	/**
	 * 构造CmdIDTlv，参数为TLV(tag, length, value, valOff)
	 * 
	 * @param tag
	 * @param length
	 * @param value
	 * @param valOff
	 */
	private CmdIDTlv(byte tag, int length, byte[] value, int valOff) {
		super(tag, length, value, valOff);
	}

	/**
	 * 获取命令ID
	 * 
	 * @return byte 命令ID
	 */
	public byte getCmdID() {

		return (byte) this.i_cmdID;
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
	 * @return 根据ByteArrayPointer指针，设置offset和len值，从而构造CmdIDTlv
	 *         offset(DataOff),len(DataLen) 返回新建CmdIDTlv
	 */
	public static CmdIDTlv toTypedTlvObj(ByteArrayPointer p) {

		byte[] pTlv;
		int offset;
		CmdIDTlv cmdIDTlv;

		pTlv = p.getpPointer();
		offset = p.getDataOff();
		// 1字节Tag，4字节Length，之后为Value
		cmdIDTlv = new CmdIDTlv(pTlv[offset], byteArrayUtil.byteArrayToInt(
				pTlv, offset + 1), pTlv, offset + TLV_FIXLEN);

		cmdIDTlv.i_cmdID = cmdIDTlv.getValue()[cmdIDTlv.getValOff()];

		return cmdIDTlv;
	}
}
