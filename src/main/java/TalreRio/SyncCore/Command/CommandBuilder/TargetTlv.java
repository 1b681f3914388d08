/*
 * Builds and parses a composite target TLV whose value is a LocURI child TLV followed by an
 * optional Filter child TLV. When building, the public constructor holds the children, and the
 * length and serialization methods add up the children's full encoded lengths and write the
 * children after the fixed header before handing the header to the base class. When parsing,
 * toTypedTlvObj checks the header against the buffer, then searches the bytes after the header for
 * the LocURI and Filter tags and parses each child it finds.
 */
package TalreRio.SyncCore.Command.CommandBuilder;

import TalreRio.Exception.ReadResponseException;
import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.TLV;
import TalreRio.Util.byteArrayUtil;

import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_FILTER;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_LOCURI;
import static TalreRio.SyncCore.Command.TalreRioConstant.TLV_TARGET;

public class TargetTlv extends TLV {
	
	private LocURITlv locURITlv;
	private FilterTlv filterTlv;
	
	public static TLV toTlvObj(ByteArrayPointer pointer) {
		return TargetTlv.toTypedTlvObj(pointer);
	}
	
	public TargetTlv(String locURI, FilterTlv filterTlv) {
		// The length passed here is a placeholder; the real data length is recomputed from the
		// children by each length or serialization call.
		super(TLV_TARGET, 0);
		locURITlv = new LocURITlv(locURI);

		if (filterTlv != null) {
			this.filterTlv = filterTlv;
		}
	}

	private TargetTlv(byte tag, int length, byte[] value, int valOff) {
		super(tag, length, value, valOff);
	}

	public FilterTlv getFilterTlv() {
		return filterTlv;
	}

	public LocURITlv getLocURITlv() {
		return locURITlv;
	}

	@Override
	public int getTlvDataLength() {
		// Each present child counts with its whole encoded size (header plus value), and the sum
		// is stored in the base before it is read back, so the stored length never goes stale
		// after a child changes.
		int length = 0;

		if (locURITlv != null) {
			length += locURITlv.getTlvLength();
		}
		if (filterTlv != null) {
			length += filterTlv.getTlvLength();
		}
		
		super.setTlvDataLength(length);
		return super.getTlvDataLength();
	}

	@Override
	public int getTlvLength() {

		int length = 0;

		if (locURITlv != null) {
			length += locURITlv.getTlvLength();
		}
		if (filterTlv != null) {
			length += filterTlv.getTlvLength();
		}
		super.setTlvDataLength(length);
		return super.getTlvLength();
	}

	@Override
	public int toByteArray(byte[] buffer, int offset) {
		int length = 0;

		// child TLVs are written after the 5-byte tag/length header
		if (locURITlv != null) {
			length += locURITlv.toByteArray(buffer, offset + TLV_FIXLEN + length);
		}
		if (filterTlv != null) {
			length += filterTlv.toByteArray(buffer, offset + TLV_FIXLEN + length);
		}

		super.setTlvDataLength(length);
		// The base value buffer is pointed at the caller's buffer where the children were just
		// written, so the value bytes the base sees are those already in place.
		super.setValue(buffer);
		super.setValOff(offset + TLV_FIXLEN);
		return super.toByteArray(buffer, offset);

	}

	public static TargetTlv toTypedTlvObj(ByteArrayPointer p) {
		byte[] pTlv = p.getpPointer();
		int offset = p.getDataOff();

		// The parsed instance keeps a view into the source array: tag from the first byte, a
		// checked data length, and the value starting right after the header.
		TargetTlv tlv = new TargetTlv(pTlv[offset], readDataLength(pTlv, offset), pTlv, offset + TLV_FIXLEN);
		byte tag;
		ByteArrayPointer bp = new ByteArrayPointer();
		
		bp.setpPointer(p.getpPointer());
		bp.setDataOff(offset + TLV_FIXLEN);
		// The child search covers the pointer's data length minus the header; when no Filter tag
		// is found, filterTlv stays null.
		bp.setDataLen(p.getDataLen() - TLV_FIXLEN);
		tag = TLV_LOCURI;

		ByteArrayPointer tp = bp.findTag(tag);

		tlv.locURITlv = LocURITlv.toTypedTlvObj(tp);
		tag = TLV_FILTER;
		tp = bp.findTag(tag);
		if(tp != null){
			tlv.filterTlv = FilterTlv.toTypedTlvObj(tp);
		}
		return tlv;
	}

	private static int readDataLength(byte[] buf, int offset) {
		// The whole header must fit inside the buffer, and the length read after the tag byte must
		// be non-negative and fit in the bytes after the header, or a ReadResponseException is
		// thrown. For example, with a 20-byte buffer at offset 0 and a 5-byte header, a length of
		// 15 passes and 16 fails.
		if (offset < 0 || offset > buf.length - TLV_FIXLEN) {
			throw new ReadResponseException("TLV header exceeds message data");
		}
		int length = byteArrayUtil.byteArrayToInt(buf, offset + 1);
		if (length < 0 || length > buf.length - offset - TLV_FIXLEN) {
			throw new ReadResponseException("TLV length exceeds message data");
		}
		return length;
	}
	
	
}
