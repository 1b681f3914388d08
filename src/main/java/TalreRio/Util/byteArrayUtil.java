/*
 * Converts between primitives and big-endian byte arrays, and provides stream-style reads and
 * writes over one static buffer. setTarget sets buf and count; each read or write method then
 * copies at count and advances it by the value's width. Because the cursor is static, it is shared
 * by every caller, so a run of writes must finish before anything else calls setTarget. The
 * converters that take an offset check for null and bounds first; those that return arrays
 * allocate new ones. The hex helpers format bytes as "0xNN" text and parse pairs of hex digits
 * back into bytes.
 */
package TalreRio.Util;

import TalreRio.Exception.TalreRioException;

import java.lang.reflect.Array;

/**
 * <pre>
 *      字节数组处理工具
 * </pre>
 */

public class byteArrayUtil {
	/* 工作目标 */
	private static byte[] buf = null;
	/* 操作计数 */
	private static int count = 0;

	/* 重置操作计数 */
	public static void reset() {
		// Only rewinds to 0, not to the offset given to setTarget; buf is kept.
		count = 0;
	}

	public static int size() {
		// count is an absolute index into buf, not the number of bytes written: setTarget(b, 5)
		// followed by writeInt gives 9.
		return count;
	}
	/* 设置工作目标 */
	public static void setTarget( byte[] buffer, int off ) {
		buf = buffer;
		count = off;
	}



	/* 写byte数组 */
	public static void writeByteArray(byte[] value, int off, int len) {
		// 写实际数据域(长度)
		System.arraycopy(value, off, buf, count, len);
		// System.arraycopy throws IndexOutOfBoundsException before count moves if the range does
		// not fit.
		count+=len;
	}
	/* 读byte数组 */
	public static void readByteArray(byte[] value, int off, int len) {
		System.arraycopy( buf,count, value, off, len);
		count+=len;
	}
	/* 写byte */
	public static void writeByte(byte src) {

		buf[count++] = src;
	}

	/* 读byte */
	public static byte readByte() {

		return buf[count++];
	}
	/* 写int */
	public static void writeInt( int val ) {

		// intToByteArray checks bounds before writing, so a buffer that is too short throws and
		// count is unchanged.
		int len =intToByteArray( val, buf, count );
		count+=len;
	}
	/* 读int */
	public static int readInt(  ) {

		int val = byteArrayToInt(buf,count);
		count+=4;
		return val;
	}
	/* 写short */
	public static void writeShort( short val ) {

		int len = shortToByteArray( val, buf, count );
		count+=len;
	}
	/* 读short */
	public static short readShort(  ) {

		short val = byteArrayToShort( buf,count );
		count+=2;
		return val;
	}


	/**
	 * shortToByteArray(Short b) 将short转为高字节在前，低字节在后的byte数组
	 */
	public static int shortToByteArray(short s, byte[] b, int offset) {
		if (b == null) {
			throw new NullPointerException();
		}
		if ((b.length < (offset + 2))) {
			throw new IndexOutOfBoundsException();
		}

		// E.g. 0x1234 gives 0x12 then 0x34.
		b[offset] = (byte) (s >> 8);
		b[offset + 1] = (byte) (s & 0xff);

		return 2;
	}

	/**
	 * shortToByteArray(Short b) 将short转为高字节在前，低字节在后的byte数组
	 */
	public static byte[] shortToByteArray(short s) {
		return new byte[] { (byte) (s >> 8), (byte) (s & 0xff), };
	}

	public static final short byteArrayToShort(byte[] b, int offset) {
		if (b == null) {
			throw new NullPointerException();
		}
		if ((b.length < (offset + 2))) {
			throw new IndexOutOfBoundsException();
		}
		// The high byte is left unmasked so its sign carries: 0xFF,0xFE gives (-1<<8)+254 = -2;
		// the low byte is masked so it adds 0 to 255.
		return (short) ((b[offset] << 8) + (b[offset + 1] & 0xff));
	}

	/**
	 * intToByteArray(int value, byte[] b, int offset) 将int转为高字节在前，低字节在后的byte数组
	 *
	 * @param value
	 * @param b
	 * @param offset
	 * @return
	 */
	public static int intToByteArray(int value, byte[] b, int offset) {
		if (b == null) {
			throw new NullPointerException();
		}
		if ((b.length < (offset + 4))) {
			throw new IndexOutOfBoundsException();
		}
		// E.g. 0x01020304 gives 01 02 03 04; the cast keeps only the low 8 bits of each shift.
		b[offset] = (byte) (value >> 24);
		b[offset + 1] = (byte) ((value >> 16) & 0xff);
		b[offset + 2] = (byte) ((value >> 8) & 0xff);
		b[offset + 3] = (byte) (value & 0xff);
		return 4;
	}

	/**
	 * intToByteArray(int value) 将int转为高字节在前，低字节在后的byte数组
	 * @return
	 */
	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) (value >> 24),
				(byte) ((value >> 16) & 0xff), (byte) ((value >> 8) & 0xff),
				(byte) (value & 0xff) };
	}

	/**
	 * byteArrayToInt(byte[] b) 从byte数组中取出整型数据
	 */
	public static final int byteArrayToInt(byte[] b, int offset) {
		if (b == null) {
			throw new NullPointerException();
		}
		if ((b.length < (offset + 4))) {
			throw new IndexOutOfBoundsException();
		}
		// The first byte's sign lands in bit 31: FF FF FF FF gives -16777216+16711680+65280+255 =
		// -1.
		return (b[offset] << 24) + ((b[offset + 1] & 0xff) << 16)
				+ ((b[offset + 2] & 0xff) << 8) + (b[offset + 3] & 0xff);
	}

	/**
	 * longToByteArray(long value, byte[] b, int offset) 将long转为高字节在前，低字节在后的byte数组
	 *
	 * @param value
	 * @param b
	 * @param offset
	 * @return
	 */
	public static int longToByteArray(long value, byte[] b, int offset) {
		if (b == null) {
			throw new NullPointerException();
		}
		if ((b.length < (offset + 8))) {
			throw new IndexOutOfBoundsException();
		}
		b[offset] = (byte) (value >> 56);
		b[offset + 1] = (byte) ((value >> 48) & 0xff);
		b[offset + 2] = (byte) ((value >> 40) & 0xff);
		b[offset + 3] = (byte) ((value >> 32) & 0xff);
		b[offset + 4] = (byte) ((value >> 24) & 0xff);
		b[offset + 5] = (byte) ((value >> 16) & 0xff);
		b[offset + 6] = (byte) ((value >> 8) & 0xff);
		b[offset + 7] = (byte) (value & 0xff);
		return 8;
	}

	/**
	 * longToByteArray(long value) 将long转为高字节在前，低字节在后的byte数组
	 *
	 * @return
	 */
	public static byte[] longToByteArray(long value) {
		return new byte[] { (byte) (value >> 56),
				(byte) ((value >> 48) & 0xff), (byte) ((value >> 40) & 0xff),
				(byte) ((value >> 32) & 0xff), (byte) ((value >> 24) & 0xff),
				(byte) ((value >> 16) & 0xff), (byte) ((value >> 8) & 0xff),
				(byte) (value & 0xff) };
	}

	/**
	 * byteArrayToLong(byte[] b, int offset) 从高字节在前的byte数组中取出长整型数据
	 *
	 * @param b
	 * @param offset
	 * @return
	 */
	public static final long byteArrayToLong(byte[] b, int offset) {
		if (b == null) {
			throw new NullPointerException();
		}
		if ((b.length < (offset + 8))) {
			throw new IndexOutOfBoundsException();
		}
		// The casts and 0xffL masks make each term a long; an int shifted by 32 or more would wrap
		// the shift distance mod 32.
		return ((long) b[offset] << 56) + ((b[offset + 1] & 0xffL) << 48)
				+ ((b[offset + 2] & 0xffL) << 40)
				+ ((b[offset + 3] & 0xffL) << 32)
				+ ((b[offset + 4] & 0xffL) << 24)
				+ ((b[offset + 5] & 0xffL) << 16)
				+ ((b[offset + 6] & 0xffL) << 8) + (b[offset + 7] & 0xffL);
	}

	/**
	 * Bytes2HexString(byte[] b) 将byte 转为1个2位ascii字母组成的字符串，然后进行res += 组合为长字符串
	 */
	public static String Bytes2HexString(byte[] b) {
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			// Each byte becomes "0xNN " with a trailing space, e.g. {10, -1} gives "0x0A 0xFF ".
			ret += "0x" + hex.toUpperCase() + " ";
		}
		return ret;
	}


	/**
	 * Bytes2HexString(byte[] b, int offset, int len) 将byte 转为1个2位ascii字母组成的字符串，然后进行res += 组合为长字符串
	 */
	public static String Bytes2HexString(byte[] b, int offset, int len) {
		String ret = "";
		for (int i = 0; i < len; i++) {
			// No separator and no bounds check: it reads b[offset] through b[offset+len-1], e.g.
			// "0x0A0xFF".
			String hex = Integer.toHexString(b[offset +i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += "0x" + hex.toUpperCase();
		}
		return ret;
	}

	/**
	 * HexString2Bytes(String src) 先将src 中2个2位的ascii字母转为 分割的byte，然后合并为1个byte
	 */
	public static byte[] HexString2Bytes(String src) {
		// An odd-length string drops its last character; the digits must be ASCII hex.
		int len = src.length() / 2;
		byte[] ret = new byte[len];
		byte[] tmp = src.getBytes();
		for (int i = 0; i < len; i++) {
			ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
		}
		return ret;
	}

	/**
	 * uniteBytes(byte src0, byte src1) 将两个十六进制字符合并为一个byte
	 */
	public static byte uniteBytes(byte src0, byte src1) {
		byte high = Byte.decode("0x" + new String(new byte[] { src0 }))
				.byteValue();
		// Shifting clears the low nibble, so XOR with the low digit acts as OR: 'A','5' gives
		// 0xA0^0x05 = 0xA5; a non-hex character makes Byte.decode throw NumberFormatException.
		high = (byte) (high << 4);
		byte low = Byte.decode("0x" + new String(new byte[] { src1 }))
				.byteValue();
		return (byte) (high ^ low);
	}


	public static short[] byteArrayToShortArray(byte[] src, int offset, int len) {
		// Each short needs two bytes, e.g. len 6 gives 3 shorts, and an odd len is rejected.
		if( len %2 != 0 ) {
			throw new TalreRioException("byte[] to short error");
		}
		short[] shortArr = new short[len/2];
		// This end index is exclusive; offset walks up to it in steps of 2.
		int offsetMax = len + offset;
		int i = 0;
		while ( offset < offsetMax ) {
			shortArr[i] = byteArrayToShort(src, offset);
			offset +=2;
			i++;
		}
	return shortArr;
	}

	public static void main(String[] args) {
		byte[] buf = new byte[10];
		// Sets index 0 through reflection, so the output is "5 0 0 0 0 0 0 0 0 0 ".
		Array.setByte(buf, 0, (byte) 5);
		for (int i = 0; i < buf.length; i++) {
			System.out.print(buf[i] + " ");
		}

	}

}
