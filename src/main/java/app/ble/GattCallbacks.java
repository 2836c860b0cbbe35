package app.ble;

import android.os.SystemClock;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The exchange with a reader over one GATT characteristic. Every value written or notified is one chunk: a header byte
 * then data. Header bit MORE: more chunks of the same message follow; bit EOT: the message ends the session. The reader
 * sends command APDUs, each answered by the secure session; its EOT message carries the opening result.
 */
public final class GattCallbacks {
    private static final Logger LOG = LoggerFactory.getLogger(GattCallbacks.class);
    static final int MORE = 0x80;
    static final int EOT = 0x40;
    private static final long SESSION_TIMEOUT_MS = 10000L;
    private static final int ATT_HEADER = 3;
    private final ResponseListener listener;
    private final BleScheduler scheduler;
    private final SessionCallback session;
    private final boolean logFrames;
    private final ArrayDeque<byte[]> outgoing = new ArrayDeque<>();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private int chunkSize = 20 - 1;
    private long startedAt;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            listener.onSessionTimeout(SessionTimeoutSource.SESSION, SystemClock.elapsedRealtime() - startedAt);
        }
    };

    GattCallbacks(ResponseListener listener, BleScheduler scheduler, SessionCallback session, boolean logFrames) {
        this.listener = listener;
        this.scheduler = scheduler;
        this.session = session;
        this.logFrames = logFrames;
    }

    /** Opens the secure session for this device and starts the session timer; false when it cannot be opened. */
    public boolean canConnect(ScannedDevice device) {
        try {
            session.reset();
        } catch (RuntimeException e) {
            return false;
        }
        startedAt = SystemClock.elapsedRealtime();
        scheduler.postDelayed(timeout, SESSION_TIMEOUT_MS);
        return true;
    }

    public void onMtuChanged(int mtu) {
        chunkSize = mtu - ATT_HEADER - 1;
    }

    /** Forgets what was not sent or not fully received. */
    public void reset() {
        outgoing.clear();
        incoming.reset();
    }

    /** Splits a message into chunks to be written. */
    public void enqueue(byte[] message) {
        int offset = 0;
        do {
            int length = Math.min(chunkSize, message.length - offset);
            byte[] chunk = new byte[length + 1];
            chunk[0] = (byte) (offset + length < message.length ? MORE : 0);
            System.arraycopy(message, offset, chunk, 1, length);
            outgoing.add(chunk);
            offset += length;
        } while (offset < message.length);
    }

    public boolean hasNextChunk() {
        return !outgoing.isEmpty();
    }

    public byte[] nextChunk() {
        byte[] chunk = outgoing.poll();
        listener.onFragmentSent(chunk);
        return chunk;
    }

    /** The reader writes again: what is left of the previous answer is not sent. */
    public void prepareReceive() {
        outgoing.clear();
    }

    /** A chunk from the reader: a whole command is answered by the session, the EOT message ends the session. */
    public void receive(byte[] chunk) {
        if (chunk == null || chunk.length == 0) {
            return;
        }
        listener.onFragmentReceived(chunk);
        incoming.write(chunk, 1, chunk.length - 1);
        if ((chunk[0] & MORE) != 0) {
            return;
        }
        byte[] message = incoming.toByteArray();
        incoming.reset();
        if ((chunk[0] & EOT) != 0) {
            scheduler.removeCallbacks(timeout);
            if (logFrames) {
                LOG.debug("end of transmission {}", HexUtils.toHex(message));
            }
            listener.onResponseReceived(message);
        } else {
            enqueue(session.transmit(message));
        }
    }

    /** Ends the secure session and the timer. */
    public void release() {
        scheduler.removeCallbacks(timeout);
        reset();
        session.close();
    }
}
