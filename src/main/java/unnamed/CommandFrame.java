package unnamed;

import com.brivono.fs.trframework.Command;

import java.io.ByteArrayOutputStream;

/**
 * One command to the lock: [command][mode, StartConnection only][payload...]. The lock answers
 * [command][status][data...], or [command | 0x80][status] when it refuses the command.
 */
public class CommandFrame {
    public int commandCode;
    public int altResponseCode;
    private Integer mode;
    private final ByteArrayOutputStream payload = new ByteArrayOutputStream();

    public CommandFrame(Command command) {
        commandCode = command.code;
        altResponseCode = command.code | 0x80;
    }

    /** A frame prepared elsewhere (the server's RTC update cookie), sent as it is. */
    public CommandFrame(byte[] raw) {
        commandCode = raw[0] & 0xFF;
        altResponseCode = commandCode | 0x80;
        payload.write(raw, 1, raw.length - 1);
    }

    public void setMode(int mode) { this.mode = mode; }

    public void appendPayload(byte[] data) {
        if (data != null) {
            payload.write(data, 0, data.length);
        }
    }

    public void appendByte(byte b) { payload.write(b); }

    public byte[] buildFrame() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(commandCode);
        if (mode != null) {
            out.write(mode);
        }
        out.write(payload.toByteArray(), 0, payload.size());
        return out.toByteArray();
    }
}
