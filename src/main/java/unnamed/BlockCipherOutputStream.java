package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.io.CipherIOException;
import org.bouncycastle.crypto.io.InvalidCipherTextIOException;

/**
 * Passes every written byte through one cipher before it reaches the wrapped stream. When several
 * cipher fields are set, blockCipher wins over cipher, and cipher wins over streamCipher.
 */
public class BlockCipherOutputStream extends FilterOutputStream
{
    public StreamCipher streamCipher;
    public BlockCipher blockCipher;
    public BufferedCipher cipher;

    public final byte[] singleByteBuffer = new byte[1];
    public byte[] outputBuffer;

    public BlockCipherOutputStream(OutputStream outputStream, BufferedCipher cipher)
    {
        super(outputStream);
        this.cipher = cipher;
    }

    /**
     * Grows outputBuffer so it can hold the output for inputLength bytes. It never shrinks, so one
     * array is reused across writes.
     */
    public final void ensureBufferCapacity(int inputLength, boolean encrypting)
    {
        int bufferLength;
        if (encrypting)
        {
            if (this.blockCipher != null)
            {
                bufferLength = this.blockCipher.getEncryptOutputSize(inputLength);
            }
            else if (this.cipher != null)
            {
                bufferLength = this.cipher.getEncryptOutputSize(inputLength);
            }
            else
            {
                bufferLength = inputLength;
            }
        }
        else
        {
            if (this.blockCipher != null)
            {
                bufferLength = this.blockCipher.getDecryptOutputSize(inputLength);
            }
            else if (this.cipher != null)
            {
                bufferLength = this.cipher.getDecryptOutputSize(inputLength);
            }
            else
            {
                bufferLength = inputLength;
            }
        }

        // The buffer is reallocated only when it is too small, so a longer earlier write leaves a
        // larger buffer in place.
        if (this.outputBuffer == null || this.outputBuffer.length < bufferLength)
        {
            this.outputBuffer = new byte[bufferLength];
        }
    }

    /**
     * Closes this output stream and releases any system resources associated with the stream.
     *
     * This method invokes the {@code doFinal} method of the underlying cipher
     * and writes any remaining output.
     *
     * Flush and close methods of the underlying {@code OutputStream}
     * are called, too.
     */
    @Override
    public void close() throws IOException
    {
        // A zero input length sizes the buffer for what doFinal can still emit from data the
        // cipher is holding.
        ensureBufferCapacity(0, true);

        // The first failure is kept rather than thrown, so the wrapped stream is still flushed and
        // closed.
        IOException exception = null;

        try
        {
            if (this.blockCipher != null)
            {
                int bytesWritten = this.blockCipher.doFinal(this.outputBuffer, 0);

                if (bytesWritten != 0)
                {
                    this.out.write(this.outputBuffer, 0, bytesWritten);
                }
            }
            else if (this.cipher != null)
            {
                int bytesWritten = this.cipher.doFinal(this.outputBuffer, 0);

                if (bytesWritten != 0)
                {
                    this.out.write(this.outputBuffer, 0, bytesWritten);
                }
            }
            else if (this.streamCipher != null)
            {
                // A stream cipher holds no pending bytes, so it only needs a reset here.
                this.streamCipher.reset();
            }
        }
        catch (LabelledString e)
        {
            exception = new InvalidCipherTextIOException("Error finalising cipher data", e);
        }
        catch (Exception e)
        {
            exception = new CipherIOException("Error closing stream: ", e);
        }

        try
        {
            this.flush();
            this.out.close();
        }
        catch (IOException e)
        {
            // A close failure is reported only if finishing the cipher succeeded.
            if (exception == null)
            {
                exception = e;
            }
        }

        if (exception != null)
        {
            throw exception;
        }
    }

    /**
     * Flushes the underlying output stream.
     */
    @Override
    public void flush() throws IOException
    {
        this.out.flush();
    }

    /**
     * Processes a single byte. With a stream cipher the resulting byte is
     * written to the underlying output stream directly; otherwise the byte
     * is passed on to {@code write(byte[], int, int)}.
     *
     * @param b the byte to be processed.
     */
    @Override
    public void write(int b) throws IOException
    {
        this.singleByteBuffer[0] = (byte)b;

        if (this.streamCipher != null)
        {
            // A stream cipher maps one byte to one byte, so the result skips outputBuffer.
            this.out.write(this.streamCipher.returnByte(this.singleByteBuffer[0]));
        }
        else
        {
            this.write(this.singleByteBuffer, 0, this.singleByteBuffer.length);
        }
    }

    /**
     * Writes {@code b.length} bytes to this output stream.
     */
    @Override
    public void write(byte[] b) throws IOException
    {
        this.write(b, 0, b.length);
    }

    /**
     * Writes {@code byteCount} bytes from the specified byte array
     * starting at offset {@code offset} to this output stream.
     *
     * @param array the buffer containing the data to be written.
     * @param offset the start offset in the buffer of the data.
     * @param byteCount the number of bytes to write.
     */
    @Override
    public void write(byte[] array, int offset, int byteCount) throws IOException
    {
        this.ensureBufferCapacity(byteCount, false);

        if (this.blockCipher != null)
        {
            // A block cipher may hold back a partial block, so bytesWritten can be 0 or smaller
            // than byteCount.
            int bytesWritten = this.blockCipher.processBytes(array, offset, byteCount, this.outputBuffer, 0);

            if (bytesWritten != 0)
            {
                this.out.write(this.outputBuffer, 0, bytesWritten);
            }
        }
        else if (this.cipher != null)
        {
            int bytesWritten = this.cipher.processBytes(array, offset, byteCount, this.outputBuffer, 0);

            if (bytesWritten != 0)
            {
                this.out.write(this.outputBuffer, 0, bytesWritten);
            }
        }
        else
        {
            // The output length equals byteCount here, which is why the return value is not
            // needed.
            this.streamCipher.processBytes(array, offset, byteCount, this.outputBuffer, 0);
            this.out.write(this.outputBuffer, 0, byteCount);
        }
    }
}
