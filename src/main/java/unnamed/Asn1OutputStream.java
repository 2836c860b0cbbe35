/*
 * Writes ASN.1 tag-length-value encodings to a wrapped OutputStream. Items and primitives get
 * their own encode method called with this stream, and that code calls back into writeTag or
 * writeByte, writeLength and the byte writers here to emit the header and content. derStream and
 * dlStream return other stream kinds built over the same underlying OutputStream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class Asn1OutputStream
{
    public OutputStream out;

    public Asn1OutputStream(
        OutputStream out)
    {
        this.out = out;
    }

    public Asn1OutputStream derStream()
    {
        return new DerOutputStream(out);
    }

    public Asn1OutputStream dlStream()
    {
        return new DlOutputStream(out);
    }

    public void writeByte(int b)
            throws IOException
    {
        out.write(b);
    }

    public void writeBytes(byte[] bytes)
            throws IOException
    {
        out.write(bytes);
    }

    public void writeBytesRange(byte[] bytes, int off, int len)
            throws IOException
    {
        out.write(bytes, off, len);
    }

    public void writeTaggedObject(int flags, int tagNo, byte[] bytes)
            throws IOException
    {
        writeTag(flags, tagNo);
        writeLength(bytes.length);
        writeBytes(bytes);
    }

    /**
     * Unlike writeTaggedObject, the tag goes out as one raw byte, so tagNo must already be a
     * complete single identifier octet; only its low eight bits reach the stream.
     */
    public void writeSimpleObject(int tagNo, byte[] bytes)
            throws IOException
    {
        writeByte(tagNo);
        writeLength(bytes.length);
        writeBytes(bytes);
    }

    public void writeObject(Asn1Primitive obj)
            throws IOException
    {
        if (obj == null)
        {
            throw new IOException("null object detected");
        }

        // The object writes its own tag, length and content bytes to this stream.
        obj.encode(this);
    }

    /**
     * Lengths up to 127 use one byte. Larger ones use a count byte with the high bit set, then the
     * length big-endian. For 300 (0x012C), the shifts give 1 then 0, so size is 2 and the bytes
     * are 0x82, 0x01, 0x2C.
     */
    public void writeLength(int length)
            throws IOException
    {

        if (length > 127)
        {
            int size = 1;
            int val = length;

            while ((val >>>= 8) != 0)
            {
                size++;
            }

            writeByte((byte)(size | 0x80));

            for (int i = (size - 1) * 8; i >= 0; i -= 8)
            {
                writeByte((byte)(length >> i));
            }
        }
        else
        {
            writeByte((byte)length);
        }
    }

    public void writeEncodable(Item obj)
            throws IOException
    {
        if (obj == null)
        {
            throw new IOException("null object detected");
        }

        obj.toASN1Primitive().encode(this);
    }

    /**
     * Tag numbers below 31 share one byte with the flags. Larger ones set the low five bits to
     * 0x1F and follow with the number in base 128, high bit on every group but the last.
     */
    public void writeTag(int flags, int tagNo)
            throws IOException
    {
        if (tagNo < 31)
        {
            writeByte(flags | tagNo);
        }
        else
        {
            writeByte(flags | 0x1f);
            if (tagNo < 128)
            {
                writeByte(tagNo);
            }
            else
            {
                // Groups fill from the end backwards, and five seven-bit slots cover any
                // non-negative int. For 200, slot 4 gets 0x48, 200 >> 7 is 1, and slot 3 gets
                // 0x81, so 0x81 0x48 is written.
                final byte[] stack = new byte[5];
                int pos = stack.length;
                stack[--pos] = (byte)(tagNo & 0x7F);
                do
                {
                    tagNo >>= 7;
                    stack[--pos] = (byte)((tagNo & 0x7F) | 0x80);
                }
                while (tagNo > 127);
                writeBytesRange(stack, pos, stack.length - pos);
            }
        }
    }

    // Drops the first byte written through it and passes on the rest.
    public class SkipFirstByteStream
            extends Asn1OutputStream
    {
        /**
         * Cleared by the first writeByte call. Only writeByte is overridden, so bytes sent through
         * writeBytes or writeBytesRange are never dropped.
         */
        public boolean first = true;
        public SkipFirstByteStream(OutputStream os)
        {
            super(os);
        }
        @Override
        public void writeByte(int b) throws IOException
        {
            if (first)
            {
                first = false;
            }
            else
            {
                super.writeByte(b);
            }
        }
    }
}
