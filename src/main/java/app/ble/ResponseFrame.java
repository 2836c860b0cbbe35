package app.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;

import java.util.Arrays;

/** The reader's end-of-transmission frame: a result byte (0 = opened) followed by the reader's status payload. */
public final class ResponseFrame {
    private final byte[] frame;

    public ResponseFrame(byte[] frame) {
        this.frame = frame;
    }

    public OpeningStatus getStatus() {
        return frame.length > 0 && frame[0] == 0 ? OpeningStatus.SUCCESS : OpeningStatus.READER_FAILURE;
    }

    public byte[] getPayload() {
        return frame.length > 1 ? Arrays.copyOfRange(frame, 1, frame.length) : new byte[0];
    }
}
