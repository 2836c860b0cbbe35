/* Stand-in for the proprietary Seos access library (com.assaabloy.seos.access, not served): called members only. */
package com.assaabloy.seos.access.domain;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** Reads Seos data objects: two-byte tag, one-byte length, value. */
public final class SeosInputStream {
    private final DataInputStream in;

    public SeosInputStream(InputStream in) {
        this.in = new DataInputStream(in);
    }

    /** The next object, null at the end of the stream. */
    public SeosObject readObject() throws IOException {
        int high = in.read();
        if (high < 0) {
            return null;
        }
        int tag = (high << 8) | in.readUnsignedByte();
        byte[] value = new byte[in.readUnsignedByte()];
        in.readFully(value);
        return new SeosObject(new SeosTag(tag), value);
    }
}
