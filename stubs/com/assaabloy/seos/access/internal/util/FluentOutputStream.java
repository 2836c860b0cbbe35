/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.*, not served): called members only. */
package com.assaabloy.seos.access.internal.util;

import java.io.ByteArrayOutputStream;

/** Byte buffer with chained writes. */
public class FluentOutputStream {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public FluentOutputStream write(byte[] data) {
        out.write(data, 0, data.length);
        return this;
    }

    public FluentOutputStream write(byte value) {
        out.write(value);
        return this;
    }

    /** Writes length as a big-endian number of the given byte count. */
    public FluentOutputStream writeLength(int length, int byteCount) {
        for (int i = byteCount - 1; i >= 0; i--) out.write(length >>> (8 * i));
        return this;
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
