package unnamed;

import com.android.volley.toolbox.ByteArrayPool;

/** Pool of byte buffers: acquire gives one at least as large as asked for, release hands it back. */
public class BufferPool extends ByteArrayPool {
    public BufferPool(int sizeLimit) {
        super(sizeLimit);
    }

    public byte[] acquire(int len) {
        return getBuf(len);
    }

    public void release(byte[] buf) {
        returnBuf(buf);
    }
}
