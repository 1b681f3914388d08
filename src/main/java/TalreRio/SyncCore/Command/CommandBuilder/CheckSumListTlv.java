package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import java.util.Vector;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_CHECKSUMLIST;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_DATA;

/**
 * <p>
 * Title:CheckSumListTlv
 * </p>
 * 
 * @see CheckSumListTlv -> {DataTlv (0..*)}
 * 
 *      <p>
 *      Develop Scope: Support the DATA_TLV.
 *      </p>
 */
public class CheckSumListTlv extends TLV {

	// Reference the dataTlv in this object
	private Vector<DataTlv> dataTlvs;

	/**
	 * Implement the toTlvObj function in abstract class TLV.
	 * 
	 * @param p
	 *            - The ByteArrayPointer
	 * @return the CheckSumListTlv object
	 */
	public static TLV toTlvObj(ByteArrayPointer p) {
		return toTypedTlvObj(p);
	}

	/**
	 * 构造方法，新建CheckSumListTlv
	 */
	public CheckSumListTlv() {
		super(TLV_CHECKSUMLIST, 0);
		// Declare the dataTlvs.
		dataTlvs = new Vector<DataTlv>();
	}

	/**
	 * Construct the CheckSumListTlv by the TLV(tag, length, value, valOff)
	 * 
	 * @param tag
	 * @param length
	 * @param value
	 * @param valOff
	 */
	private CheckSumListTlv(byte tag, int length, byte[] value, int valOff) {
		super(tag, length, value, valOff);
		// Declare the dataTlvs.
		dataTlvs = new Vector<DataTlv>();
	}

	/**
	 * get the dataTlvs of this object.
	 * 
	 * @return - The dataTlv of this object.
	 */
	public Vector<DataTlv> getDataTlvs() {
		return dataTlvs;
	}

	/**
	 * 添加dataTlv TLV数据项
	 * 
	 * @param dataTlv
	 */
	public void addDataTlv(DataTlv dataTlv) {
		dataTlvs.add(dataTlv);
	}

	/**
	 * Get the value length of the object.
	 * 
	 * @return - The value length of the object
	 */
	@Override
	public int getTlvDataLength() {

		DataTlv dataTlv;
		int dataLength = 0;

		for (int i = 0; i < dataTlvs.size(); i++) {
			dataTlv = dataTlvs.elementAt(i);
			dataLength += dataTlv.getTlvLength();
		}

		super.setTlvDataLength(dataLength);
		return super.getTlvDataLength();
	}

	/**
	 * Get the length of the TLV included tag and length field.
	 * 
	 * @return - The length of the TLV
	 */
	@Override
	public int getTlvLength() {

		DataTlv dataTlv;
		int dataLength = 0;

		for (int i = 0; i < dataTlvs.size(); i++) {

			dataTlv = dataTlvs.elementAt(i);
			dataLength += dataTlv.getTlvLength();
		}
		super.setTlvDataLength(dataLength);

		return super.getTlvLength();
	}

	/**
	 * Copy the tag length and value of the TLV object into the parameter
	 * byteArray object according offset.
	 * 
	 * @param tlvBuf
	 *            - The byte array
	 * @param offset
	 *            - The starting point offset of the byte array
	 * @return the TLV length.
	 */
	@Override
	public int toByteArray(byte[] tlvBuf, int offset) {

		DataTlv dataTlv;
		int dataLength = 0;

		// The value starts after the 1-byte tag and the 4-byte length
		for (int i = 0; i < dataTlvs.size(); i++) {
			dataTlv = dataTlvs.elementAt(i);
			dataLength += dataTlv.toByteArray(tlvBuf, offset + TLV_FIXLEN
					+ dataLength);
		}

		super.setTlvDataLength(dataLength);
		super.setValue(tlvBuf);
		super.setValOff(offset + TLV_FIXLEN);
		return super.toByteArray(tlvBuf, offset);
	}

	/**
	 * According to ByteArray pointer, set the data off and data len of the
	 * message build a checksum list TLV object.
	 * 
	 * @param p
	 *            - The ByteArray pointer
	 * @return - The CheckSumListTlv object
	 */
	public static CheckSumListTlv toTypedTlvObj(ByteArrayPointer p) {

		byte[] pTlv;
		CheckSumListTlv checksumListTlv;
		ByteArrayPointer bp;
		ByteArrayPointer tp;
		int offset;

		DataTlv dataTlv;
		pTlv = p.getpPointer();
		offset = p.getDataOff();

		checksumListTlv = new CheckSumListTlv(pTlv[offset],
				byteArrayUtil.byteArrayToInt(pTlv, offset + 1), pTlv,
				offset + TLV_FIXLEN);

		bp = new ByteArrayPointer();
		bp.setpPointer(p.getpPointer());
		bp.setDataOff(offset + TLV_FIXLEN);
		bp.setDataLen(p.getDataLen() - TLV_FIXLEN);

		tp = bp.findTag(TLV_DATA);

		if (tp != null) {
			for (;;) {
				dataTlv = DataTlv.toTypedTlvObj(tp);
				checksumListTlv.dataTlvs.add(dataTlv);
				tp = bp.findNextTag(TLV_DATA);
				if (tp != null) {
					continue;
				} else {
					break;
				}
			}
		}

		return checksumListTlv;
	}
}
