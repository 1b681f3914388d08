/*
 * Builds and parses a Put element made of a command-ID child followed by a device-information
 * child. The constructor creates the CmdIDTlv from the given byte. A DevInfTlv must be attached
 * with one of the setDevInfTlv methods before any length query or serialization, because
 * getTlvDataLength, getTlvLength and toByteArray all throw IllegalArgumentException while it is
 * null. Lengths are recomputed from both children on every call and stored before the base
 * computes its own result. toTypedTlvObj finds each child by its tag inside the body and decodes
 * it.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.Log;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_CMDID;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_DEVINF;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_PUT;

/**
 * Put元素的TLV
 * 
 */
public class PutTlv extends TLV {
	private CmdIDTlv cmdIDTlv;
	private DevInfTlv devInfTlv;

	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}

	public PutTlv(byte cmdid) {
		super(TLV_PUT, 0);
		this.cmdIDTlv = new CmdIDTlv(cmdid);
	}

	/**
	 * Used only by toTypedTlvObj; cmdIDTlv and devInfTlv are filled afterwards from the body
	 * bytes.
	 */
	private PutTlv(byte type, int length, byte[] value, int valueOffset) {
		super(type, length, value, valueOffset);
	}

	/**
	 * 创建DevInfTlv
	 * 
	 * @param devTyp
	 * @param devID
	 * @param sourceRef
	 * @param syncCap
	 */
	public void setDevInfTlv(String devTyp, String devID, String sourceRef,
			String syncCap, int maxMsgSize, int maxFreeSize) {
		this.devInfTlv = new DevInfTlv(devTyp, devID, sourceRef, syncCap, maxMsgSize,
				maxFreeSize);
	}

	/**
	 * 创建DevInfTlv
	 * 
	 * @param devInfTlv
	 *            DevInfTlv实例
	 */
	public void setDevInfTlv(DevInfTlv devInfTlv) {
		this.devInfTlv = devInfTlv;
	}

	/**
	 * 取得CmdIDTlv
	 * 
	 * @return
	 */
	public CmdIDTlv getCmdIDTlv() {
		return cmdIDTlv;
	}

	/**
	 * 取得DevInfTlv
	 * 
	 * @return
	 */
	public DevInfTlv getDevInfTlv() {
		return devInfTlv;
	}
	
	/**
	 * Stores the children's sum as the data length and returns it.
	 */
	public int getTlvDataLength() {
		int dataLength = 0;

		if (devInfTlv == null) {
			throw new IllegalArgumentException("element cannot be null");
		}
		// The getTlvLength values of both children are summed to give this element's data length;
		// the sum is stored first so that super.getTlvDataLength returns it.
		dataLength += cmdIDTlv.getTlvLength();
		dataLength += devInfTlv.getTlvLength();
		
		this.setTlvDataLength(dataLength);
		return super.getTlvDataLength();
	}

	/**
	 * Repeats the child sum so the base's total length reflects the current children even if
	 * getTlvDataLength was never called.
	 */
	public int getTlvLength() {
		int dataLength = 0;

		if (devInfTlv == null) {
			throw new IllegalArgumentException("element cannot be null");
		}
		dataLength += cmdIDTlv.getTlvLength();
		dataLength += devInfTlv.getTlvLength();
		
		this.setTlvDataLength(dataLength);
		return super.getTlvLength();
	}

	public int toByteArray(byte[] value, int offset) {
		int dataLength = 0;

		if (devInfTlv == null) {
			throw new IllegalArgumentException("element cannot be null");
		}
		// The command ID is written first and the device info directly after it; each call returns
		// the bytes it wrote, which moves the next write position forward.
		dataLength += cmdIDTlv.toByteArray(value, offset + TLV_FIXLEN + dataLength);
		dataLength += devInfTlv.toByteArray(value, offset + TLV_FIXLEN + dataLength);
		
		this.setTlvDataLength(dataLength);
		// The value buffer and offset are pointed at the children just written, so the base writes
		// this element's header at offset in front of them.
		this.setValue(value);
		this.setValOff(offset + TLV_FIXLEN);
		return super.toByteArray(value, offset);
	}

	/**
	 * Tlv字节流转实例
	 * 
	 * @param p
	 *            字节流指针
	 * @return 对应实例
	 */
	public static PutTlv toTypedTlvObj(ByteArrayPointer p) {
		byte[] pTlv = p.getpPointer();
		int off = p.getDataOff();

		PutTlv putTlv = new PutTlv(pTlv[off],
				byteArrayUtil.byteArrayToInt(pTlv, off + 1), pTlv, off + TLV_FIXLEN);

		ByteArrayPointer newBP = new ByteArrayPointer();
		newBP.setpPointer(p.getpPointer());
		newBP.setDataOff(off + TLV_FIXLEN);
		newBP.setDataLen(p.getDataLen() - TLV_FIXLEN);
		// Both children are located in the body window with findTag by their tags and decoded by
		// their own toTypedTlvObj.
		ByteArrayPointer bP = newBP.findTag(TLV_CMDID);
		putTlv.cmdIDTlv = CmdIDTlv.toTypedTlvObj(bP);
		bP = newBP.findTag(TLV_DEVINF);
		putTlv.devInfTlv = DevInfTlv.toTypedTlvObj(bP);

		return putTlv;
	}

	/**
	 * Round-trip check. It builds a Put with command ID 1 and sample device info, where
	 * maxFreeSize is 1024*1024*1024 = 1073741824, which still fits in an int. It writes the Put
	 * into a 100-byte buffer at offset 0, logs the bytes in hex and both lengths, and parses the
	 * buffer back through a pointer built from buff, getTlvLength and 0.
	 */
	public static void main(String[] args) {
		String devTyp = "photo";
		String devID = "AABBCCDDEEFF";
		String sourceRef = "PHOTO";
		String syncCap = "1,2,3,4,5,6,7";
		int maxMsgSize = 65536;
		int maxFreeSize = 1024 * 1024 * 1024;

		DevInfTlv devInfTlv = new DevInfTlv(devTyp, devID, sourceRef, syncCap,
				maxMsgSize, maxFreeSize);

		PutTlv putTlv = new PutTlv((byte) 1);
		putTlv.setDevInfTlv(devInfTlv);
		
		byte[] buff = new byte[100];
		putTlv.toByteArray(buff, 0);
		Log.infoHex(buff);
		Log.info("getTlvDataLength = " + putTlv.getTlvDataLength());
		Log.info("getTlvLength = " + putTlv.getTlvLength());
		
		ByteArrayPointer ap = new ByteArrayPointer(buff, putTlv.getTlvLength(), 0);
		PutTlv.toTypedTlvObj(ap);
	}
}
