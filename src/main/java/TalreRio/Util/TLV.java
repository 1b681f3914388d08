/*
 * Encodes and decodes tag-length-value records: a one-byte tag, a four-byte big-endian length,
 * then `length` value bytes. toByteArray writes through byteArrayUtil's static cursor: it points
 * the cursor at the caller's buffer, then writes tag, length and value in that order. toTlvObj
 * parses a header in place and keeps a reference to the whole source array, with valOff marking
 * where the value starts, so the value bytes are not copied; getCopyValue extracts them. The
 * boolean constructors put a flag into bit 7 of the tag, and toLogInfo skips the value when that
 * bit is set.
 */
package TalreRio.Util;

import TalreRio.Exception.BuildException;

public class TLV {
    /* 固定长度 */
    public static final int TLV_FIXLEN = 5;

    /**
     * When true, toByteArray and toLogInfo skip the value bytes, but the header still carries the
     * full length.
     */
    private boolean isFlush = false;
    /**
     * 类型域
     */
    private byte tag;
    /**
     * 长度域
     */
    private int length;
    /**
     * 值域
     */
    private byte[] value;
    /**
     * 数据域偏移量
     */
    private int valOff;

    public TLV() {

    }
    /**
     * Value stays null, so toByteArray writes only the 5-byte header and returns 5, even though
     * the length field says `length`.
     */
    public TLV(byte tag, int length) {
        this.tag = tag;
        this.length = length;
    }


    /**
     * Stores the int as 4 big-endian bytes; the length argument is kept as given, apart from the
     * array size.
     */
    public TLV(byte tag, int length, int value) {
        super();
        this.tag = tag;
        this.length = length;
        this.value = byteArrayUtil.intToByteArray(value);
        this.valOff = 0;
    }

    public TLV(byte tag, int length, long value) {
        super();
        this.tag = tag;
        this.length = length;
        this.value = byteArrayUtil.longToByteArray(value);
        this.valOff = 0;
    }

    /**
     * The flag goes into bit 7 of the tag, e.g. tag 0x02 with true becomes 0x82; value is left
     * null.
     */
    public TLV(byte tag, int length, boolean flag) {
        super();
        this.tag = (byte) (tag | (flag? 1:0) << 7);
        this.length = length;
    }

    /**
     * The array is referenced, and valOff marks where this record's bytes begin inside it.
     */
    public TLV(byte tag, int length, byte[] value, int valOff) {
        super();
        this.tag = tag;
        this.length = length;
        this.value = value;
        setValOff(valOff);
    }

    public TLV(byte tag, String value, int valOff) {
        super();
        this.tag = tag;
        try {
            // Length is the UTF-8 byte count, not the character count, e.g. "é" gives 2.
            this.value = value.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            throw new BuildException(e);
        }
        this.length = this.value.length;
        this.valOff = valOff;
    }

    public TLV(byte tag, boolean flag) {
        super();
        this.tag = (byte) (tag | (flag? 1:0) << 7);
        this.length = 0;
        this.value = null;
        this.valOff = 0;
    }

    public TLV(byte tag, String value) {
        this(tag, value, 0);
    }

    public TLV(byte tag, byte[] value) {
        this(tag, value.length, value, 0);
    }


    /**
     * The byte tag is sign-extended to int, so a tag of 0x81 returns -127.
     */
    public int getTlvTag() {
        return this.tag;
    }
    public int getTlvDataLength() {
        return this.length;
    }
    /**
     * Full encoded size, e.g. length 10 gives 15.
     */
    public int getTlvLength() {
        return this.length + TLV_FIXLEN;
    }

    public void setTlvTag(byte tag) {
        this.tag =  tag;
    }

    public void setTlvDataLength(int length) {
        this.length = length;
    }

    /**
     * 获取数据域(注意TLV.valOff)
     * @return
     */
    public byte[] getValue() {
        return this.value;
    }
    public byte[] getCopyValue() {
        byte[] copy = new byte[this.length];
        // Copies `length` bytes starting at valOff, so a parsed record yields just its own value;
        // a null value or a range past the array end throws.
        System.arraycopy(this.value, valOff, copy, 0, this.length);
        return copy;
    }


    public void setValue(byte[] value) {
        this.value = value;
    }

    /**
     * 设置value域偏移量
     */
    public void setValOff( int offset ) {
        this.valOff = offset;
    }
    public int getValOff() {
        return this.valOff;
    }

    /**
     * 数据转换
     *
     * @param buffer
     * @param offset
     * @return
     */
	public int toByteArray(byte[] buffer, int offset) {

        // Must come first: it sets the shared static cursor that the writes below advance.
        byteArrayUtil.setTarget(buffer, offset);

        byteArrayUtil.writeByte(tag);
        byteArrayUtil.writeInt(length);

        int i;
        if (value != null) {
            // Copies from valOff, so a parsed record re-encodes straight from its source buffer.
            if( ! isFlush() ) {
                byteArrayUtil.writeByteArray(value, valOff, length);
            }
            // Returns the bytes accounted for, not the end offset: length+5 even when the flush
            // flag skipped the value bytes, and only 5 when value is null.
            i = this.getTlvLength();
        } else {
            i = TLV.TLV_FIXLEN;
        }
        return i;

	}

    /**
     * 数据拆包
     *
     * @param bapb
     * @return
     */
    public static TLV toTlvObj(ByteArrayPointer bapb) {

        byte[] data = bapb.getpPointer();
        int offset = bapb.getDataOff();
        TLV tlv = new TLV();

        tlv.tag = data[offset];
        tlv.value = data;
        // The value starts right after the 5-byte header.
        tlv.valOff = offset+TLV_FIXLEN;

        tlv.length = byteArrayUtil.byteArrayToInt(data, offset+1 );
        // Rejects a negative length or one running past the array, e.g. a 20-byte array at offset
        // 0 gives valOff 5, so the largest length allowed is 15.
        if (tlv.length < 0 || tlv.length > data.length - tlv.valOff) {
            throw new IndexOutOfBoundsException();
        }

        return tlv;

    }


    /**
     * Demo: a header-only record at offset 0 returns 5, then a 10-byte record written at offset 5
     * returns 15, and all 20 bytes are printed.
     */
    public static void main(String[] args) {
        byte[] buffer = new byte[1024];

        TLV tlv = new TLV((byte) (0x81), 10);
        int index = tlv.toByteArray(buffer, 0);
        System.out.println("len = " + index);

        TLV dt1 = new TLV((byte) 2, 10);

        byte[] data = new byte[10];
        dt1.setValue(data);
        int i;
        // Filling after setValue still works because the record holds the array itself.
        for ( i = 0; i < 10; i++ ) {
            data[i]= (byte) ( '1' + i );
        }
        dt1.toLogInfo();

        int index1 = dt1.toByteArray(buffer, index);
        System.out.println("len1 = " + index1);

        for ( i = 0; i < index+index1; i++ ) {
            // The mask prints each byte unsigned, 0 to 255.
            System.out.print ( (buffer[i]&0x000000FF) + " ");
        }

    }

    public void setFlush(boolean isFlash) {
        this.isFlush = isFlash;
    }

    public boolean isFlush() {
        return isFlush;
    }
    public void toLogInfo() {
        Log.debugHex( new byte[] { this.tag }, 0,1);
        Log.debugHex(  byteArrayUtil.intToByteArray(this.length), 0,4);
        // Records with bit 7 set come from the flag constructors, which leave value null, so only
        // the header is dumped.
        if( (this.tag &0x80 ) != 0x80 ) {
            if( ! isFlush ) {

                Log.debugHex( this.value, this.valOff, this.length );
            }
        }




    }
}
