/*
 * Holds the protocol's shared constants: command codes, encodings, search and sync flags, state
 * values, element tags, strings and sync types. Fields in an interface are implicitly public,
 * static and final, so these compile-time constants are inlined into the code that reads them, and
 * changing one means recompiling its users. Command codes go into the command constructors and
 * checkHead. Tag bytes are what the parse methods pass to findTag, and encode bytes are the
 * optional constructor argument.
 */
package TalreRio.SyncCore.Command;

public interface TalreRioConstant {

   
    //instruction
    public static final byte CMD_KEYINFOEXCHANGE = (byte)0x01;
    public static final byte CMD_HEARTBEAT = (byte)0x02;
    public static final byte CMD_SYNCINIT = (byte) 0x03;
    public static final byte CMD_SYNCINITRESP = (byte) 0x04;
    public static final byte CMD_SYNC = (byte) 0x05;
    public static final byte CMD_SYNCRESP = (byte) 0x06;
    public static final byte CMD_SYNCFINAL = (byte) 0x07;
    /**
     * Codes are listed in declaration order, not numeric order: 0x0c is declared before 0x0b here,
     * so look a value up rather than assume a sequence.
     */
    public static final byte CMD_RECIVERESP = (byte) 0x0c;
    public static final byte CMD_SESSSIONCOMPLETE= (byte) 0x0b;
    public static final byte CMD_SEARCHINFO = (byte) 0x0d;
    public static final byte CMD_SEARCHINFORESP = (byte) 0x0e;
    public static final byte CMD_INFOMATCH = (byte) 0x0f;
    /**
     * Request and response codes in these pairs differ by one, e.g. 0x0f and 0x10 here, or 0x0d
     * and 0x0e just above.
     */
    public static final byte CMD_INFOMATCHRESP = (byte) 0x10;
    public static final byte CMD_FILEBLOCKCHECK = (byte) 0x11;
    public static final byte CMD_FILEBLOCKCHECKRESP = (byte) 0x12;
    public static final byte CMD_USERREGISTER = (byte) 0x13;
    public static final byte CMD_USERREGISTERRESP = (byte) 0x14;
    public static final byte CMD_BREAKPOINTDETECT = (byte) 0x19;
    public static final byte CMD_BREAKPOINTDETECTRESP = (byte) 0x1a;
    
    
    //for encode/decode
    public static final byte ENCODE_NONE = (byte)0x00;
    /**
     * These are passed as the encode argument of the command constructors; ENCODE_NONE is the
     * value the no-argument constructors use.
     */
    public static final byte ENCODE_DES = (byte)0x01;
    public static final byte ENCODE_AES = (byte)0x02;
    
    //search result
    public static final byte ITEM_EXIST = (byte)0x01;
    public static final byte ITEM_NOT_EXIST = (byte)0x02;
    
    
    // recommend delta sync or forbidden sync
    public static final byte RECOMMEND_DELTA_SYNC = (byte)0x01;
    public static final byte FORBIDDEN_DELTA_SYNC = (byte)0x02;
    
    
    //data state
    public static final short STATE_RECIVEDATA_SUCESS = (short)0x0001;
    
    
    //sync state
    public static final byte STATE_CMDPROCESS_SUCCESS = (byte) 0x01;
    /**
     * The command-process states run from 0x01 to 0x09 with no gaps, one byte each.
     */
    public static final byte STATE_CMDPROCESS_FAIL = (byte) 0x02;
    public static final byte STATE_CMDPROCESS_DEVICE_FULL = (byte) 0x03;
    public static final byte STATE_CMDPROCESS_SERVER_BUSY = (byte) 0x04;
    public static final byte STATE_CMDPROCESS_REFRESH_REQUIRED = (byte) 0x05;
    public static final byte STATE_CMDPROCESS_GENERIC_ERROR = (byte) 0x06;
    public static final byte STATE_CMDPROCESS_PROCESSING_ERROR = (byte) 0x07;
    public static final byte STATE_CMDPROCESS_BACKEND_AUTH_ERROR = (byte) 0x08;
    public static final byte STATE_CMDPROCESS_SYNC_SOURCE_ERROR = (byte) 0x09;
    
    //minimum chunk size : 64k 
    public static final long MIN_CHUNK_SIZE = (long) 0x10000;
    
    //tag
    public static final byte TLV_VERPROTO = (byte) 0x05;
    /**
     * Every tag value in this block is distinct, which keeps each findTag lookup unambiguous.
     * Check new tags against the whole list, since the values are not in order (0x0f is declared
     * after 0x11).
     */
    public static final byte TLV_CMDID = (byte) 0x0b;
    public static final byte TLV_SYNCTYPE = (byte) 0x0c;
    public static final byte TLV_DATA = (byte) 0x10;
    public static final byte TLV_LOCURI = (byte) 0x11;
    public static final byte TLV_FORMAT = (byte) 0x0f;
    public static final byte TLV_TYPE = (byte) 0x0e;
    public static final byte TLV_LAST = (byte) 0x15;
    public static final byte TLV_NEXT = (byte) 0x14;
    public static final byte TLV_UTC = (byte) 0x19;
    public static final byte TLV_DEVID = (byte) 0x18;
    public static final byte TLV_DEVTYP = (byte) 0x17;
    public static final byte TLV_SOURCEREF = (byte) 0x1a;
    public static final byte TLV_SYNCCAP = (byte) 0x1b;
    public static final byte TLV_MAXMSGSIZE = (byte) 0x1c;
    public static final byte TLV_MAXFREESIZE = (byte) 0x1d;
    public static final byte TLV_CMDREF = (byte) 0x1f;
    public static final byte TLV_ERRINF = (byte) 0x20;
    public static final byte TLV_TARGETREF = (byte) 0x35;
    public static final byte TLV_RECIVESTATE = (byte) 0x30;
    public static final byte TLV_FIELD = (byte) 0x31;
    public static final byte TLV_RECORD = (byte) 0x32;
    public static final byte TLV_CHUNKNUM = (byte) 0x2a;
    public static final byte TLV_CHUNKSEQ = (byte) 0x2b;
    public static final byte TLV_SIZE = (byte) 0x2c;
    public static final byte TLV_CHUNKSUM = (byte) 0x2d;
    public static final byte TLV_END = (byte) 0x2e;
    public static final byte TLV_FINAL = (byte) 0x26;
    public static final byte TLV_LINK = (byte) 0x25;
    /**
     * Tags of 0x80 and above are negative as Java bytes: (byte) 0x9e is -98, so comparing them
     * with an unmasked int read from a stream needs & 0xff.
     */
    public static final byte TLV_STATUS = (byte) 0x9e;
    public static final byte TLV_EXIST = (byte) 0xb4;
    public static final byte TLV_RESULT = (byte) 0xb6;
    public static final byte TLV_ITEM = (byte) 0xa4;
    public static final byte TLV_CHECKSUMLIST = (byte) 0xb7;
    public static final byte TLV_LOCAL_CHECKSUM = (byte) 0xbf;
    public static final byte TLV_CHUNKSIZE = (byte) 0x40;
    public static final byte TLV_CANDELTASYNC = (byte) 0x38;
    public static final byte TLV_DEVINF = (byte) 0x96;
    public static final byte TLV_FILTER = (byte) 0x92;
    public static final byte TLV_ANCHOR = (byte) 0x93;
    public static final byte TLV_CRED = (byte) 0x8d;
    public static final byte TLV_GET = (byte) 0x8a;
    public static final byte TLV_PUT = (byte) 0x89;
    public static final byte TLV_ADD = (byte) 0xa1;
    public static final byte TLV_REPLACE = (byte) 0xa2;
    public static final byte TLV_DELETE = (byte) 0xa3;
    public static final byte TLV_ALERT = (byte) 0x88;
    public static final byte TLV_SOURCE = (byte) 0x87;
    public static final byte TLV_SEARCH = (byte) 0xb3;
    public static final byte TLV_INDEX = (byte) 0x3a;
    public static final byte TLV_ISEXIST = (byte) 0x39;
    public static final byte TLV_TARGET = (byte) 0x86;
    public static final byte TLV_REGISTER = (byte) 0x3b;
    public static final byte TLV_NEXTPAGE = (byte) 0x3c;
    public static final byte TLV_PAGENUM = (byte) 0x3d;
    public static final byte TLV_PAGESEQ = (byte) 0x3e;

    public static final String ERRINF_CODE = "1";
    public static final String FORMAT = "b64";
    public static final String TYPE = "syncml:auth-basic";
    /**
     * Lists the same seven numbers as the SYNCTYPE_ values below, as one comma-separated string.
     */
    public static final String SYNC_CAPBILITY = "1,2,3,4,5,6,7";
    
    //sync types
    public static final int SYNCTYPE_TWO_WAY = 1;
    /**
     * Sync types are plain ints from 1 to 7, unlike the byte-sized codes above.
     */
    public static final int SYNCTYPE_SLOW = 2;
    public static final int SYNCTYPE_ONE_WAY_FROM_CLIENT = 3;
    public static final int SYNCTYPE_REFRESH_FROM_CLIENT = 4;
    public static final int SYNCTYPE_ONE_WAY_FROM_SERVER = 5;
    public static final int SYNCTYPE_REFRESH_FROM_SERVER = 6;
    public static final int SYNCTYPE_SERVER_ALERTED = 7;
    
}
