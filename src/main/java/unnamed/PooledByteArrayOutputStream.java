/*
 * A ByteArrayOutputStream whose internal buffer is borrowed from a BufferPool and handed back when
 * it is replaced, closed or finalized. Both write overloads grow the buffer through the pool
 * before delegating to the base class.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Our implementation of ByteArrayOutputStream that uses BufferPool to manage underlying
 * byte[] array.
 */
public class PooledByteArrayOutputStream extends ByteArrayOutputStream {

    public final BufferPool pool;

    public PooledByteArrayOutputStream(BufferPool pool, int size) {
        this.pool = pool;
        // The initial buffer holds at least 256 bytes, so a requested size of 10 still acquires
        // 256.
        buf = pool.acquire(Math.max(size, 256));
    }

    public final void ensureCapacity(int additionalBytes) {
        if (count + additionalBytes <= buf.length) {
            return;
        }
        // Growth requests double the needed size. For example, count 250 plus 10 more bytes
        // acquires 520. The old contents are copied over before the old buffer goes back to the
        // pool.
        byte[] newBuf = pool.acquire((count + additionalBytes) * 2);
        System.arraycopy(buf, 0, newBuf, 0, count);
        pool.release(buf);
        buf = newBuf;
    }

    @Override
    public void close() throws IOException {
        pool.release(buf);
        // After release the field is cleared, so this stream no longer refers to a buffer the pool
        // may hand to someone else.
        buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        pool.release(buf);
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        // Capacity is ensured first so the base class finds enough room and never grows the buffer
        // itself outside the pool.
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }

    @Override
    public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }

}
