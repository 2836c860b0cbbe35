package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import org.junit.Test;

/** J29: the pooled output stream grows through a Volley byte array pool and hands its buffers back to it. */
public class VolleyCopiesTest {
    @Test
    public void pooledStreamGrowsIntoPoolBuffersAndHandsThemBack() throws Exception {
        BufferPool pool = new BufferPool(4096);
        byte[] small = new byte[256];
        byte[] large = new byte[2048];
        pool.release(small);
        pool.release(large);
        byte[] data = new byte[700];
        Arrays.fill(data, (byte) 7);
        byte[] expected = new byte[701];
        expected[0] = 1;
        System.arraycopy(data, 0, expected, 1, 700);

        PooledByteArrayOutputStream out = new PooledByteArrayOutputStream(pool, 10);
        out.write(1);
        out.write(data, 0, data.length);
        assertArrayEquals(expected, out.toByteArray());
        // Growing to 1402 took the pool's 2048 buffer and gave the 256 one back.
        assertArrayEquals(expected, Arrays.copyOf(large, 701));
        assertSame(small, pool.acquire(200));
        out.close();
        assertSame(large, pool.acquire(1402));
    }
}
