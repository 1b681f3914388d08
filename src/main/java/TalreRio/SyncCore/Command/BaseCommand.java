/*
 * Base for protocol commands whose encoded form starts with a two-byte header: the command type,
 * then the encoding byte. Here build writes nothing and returns 0, and parse only logs.
 */
package TalreRio.SyncCore.Command;

import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.Log;

public class BaseCommand implements TalreRioConstant {

    // 缺省协议版本号 如果要修改一个tlv的协议版本号，请给该tlv加一个VersionProtocal tlv
    protected String verProto = "2.0";
    protected byte cmdType;
    protected byte encode;

    public BaseCommand(byte cmdtype, byte encode) {
        this.cmdType = cmdtype;
        this.encode = encode;
    }

    public int build(ByteArrayPointer bp) {
        Log.debug("build command ....");
        return 0;
    }

    public void parse(ByteArrayPointer bp) {
        Log.debug("parse command ....");
    }

    public void writeHeader(byte[] buffer, int offset) {
        buffer[offset] = cmdType;
        buffer[offset + 1] = encode;
    }

    public static boolean checkHead(ByteArrayPointer bp, byte cmd) {
        // Compares element zero of the pointer's array, not the byte at its data offset.
        return (bp.getpPointer()[0] == cmd);
    }

}
