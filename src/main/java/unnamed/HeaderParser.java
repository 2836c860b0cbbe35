/*
 * Reads fields out of a binary header. It first requires at least 11 bytes, then reads the index
 * at byte 9 and the flags at byte 10. From offset 11 it walks through optional sections that bits
 * of the flags switch on, each one advancing a shared position. Each section is bounds-checked
 * first. On a short buffer parse returns early, keeping the fields read so far and leaving later
 * fields with their previous values.
 */
package unnamed;

import com.brivono.fs.trframework.ByteUtils2;

public final class HeaderParser {

    public final byte[] shortField;
    public final byte[] longField;
    public int counter;
    public int index;
    public int flags;
    public boolean hasOffset;
    public int offsetValue;

    public HeaderParser()
    {
        shortField = new byte[2];
        longField = new byte[4];
    }

    /**
     * Written as pos <= length - count so the sum cannot overflow. For an 11-byte buffer at pos
     * 10, count 1 passes and count 2 fails.
     */
    private static boolean hasBytes(byte[] buffer, int pos, int count)
    {
        return pos >= 0 && count >= 0 && pos <= buffer.length - count;
    }

    public void parse(byte[] inBuffer)
    {
        if (inBuffer == null || !hasBytes(inBuffer, 0, 11)) {
            return;
        }
        DateTimeUtils.toLocalMillis(2000, 1, 1, 0, 0, 0);
        ByteUtils2.readUnsignedByte(inBuffer, 8);
        index = ByteUtils2.readByte(inBuffer, 9);
        int bufPos = 10;
        flags = ByteUtils2.readUnsignedByte(inBuffer, bufPos
            );
        bufPos++;
        // The low three flag bits give the length of an extension block that is skipped
        int extLen = flags & 7;
        if(extLen > 0) {
            if (!hasBytes(inBuffer, bufPos, extLen)) {
                return;
            }
            byte[] ext = new byte[extLen];
            int n = ByteUtils2.copyBytes(inBuffer, bufPos, ext, 0, extLen);
            bufPos += n;
        }
        // Flag bit 8 inserts a 3-byte offset value before the counter.
        hasOffset = ByteUtils2.hasFlag(flags, 8);
        if(hasOffset) {
            if (!hasBytes(inBuffer, bufPos, 3)) {
                return;
            }
            offsetValue = ByteUtils2.readUInt24At(1, inBuffer, bufPos);
            bufPos += 3;
        }
        if (!hasBytes(inBuffer, bufPos, 3)) {
            return;
        }
        counter = ByteUtils2.readUInt24At(1, inBuffer, bufPos);
        bufPos += 3;
        // Bit 16 adds two bytes copied into shortField. Bit 32 needs five bytes: four are copied
        // into longField and one more is read past.
        if(ByteUtils2.hasFlag(flags, 16)) {
            if (!hasBytes(inBuffer, bufPos, shortField.length)) {
                return;
            }
            int bytesCopied = ByteUtils2.copyBytes(inBuffer, bufPos, shortField, 0, shortField.length);
            bufPos += bytesCopied;
        }
        if(ByteUtils2.hasFlag(flags, 32)) {
            if (!hasBytes(inBuffer, bufPos, longField.length + 1)) {
                return;
            }
            int bytesCopied = ByteUtils2.copyBytes(inBuffer, bufPos, longField, 0, longField.length);
            bufPos += bytesCopied;
            ByteUtils2.readUnsignedByte(inBuffer, bufPos
            );
            bufPos++;


        }

        char format;
        if(ByteUtils2.hasFlag(flags, 64)) {
            if (!hasBytes(inBuffer, bufPos, 1)) {
                return;
            }
            // bufPos is not advanced here, so the checks below count from the format byte itself.
            format = (char)ByteUtils2.readUnsignedByte(inBuffer, bufPos
            );

            switch(format) {
                case 65:
                    if (hasBytes(inBuffer, bufPos, 18)) {
                        ByteUtils2.bytesToString(inBuffer, bufPos, 18);
                    }
                    break;
                case 68:
                    // The trailing block is the bytes left minus four. A 30-byte buffer at
                    // position 20 gives 6; a result of zero or less skips the copy.
                    int buffer = inBuffer.length - bufPos - 4;
                    if (buffer > 0) {
                        ByteUtils2.copyBytes(inBuffer, bufPos, new byte[buffer], 0, buffer);
                    }
            }
        }

    }
}
