/*
 * A Writer that collects characters until a newline and then empties its buffer, so completed
 * lines are not kept anywhere.
 */
package unnamed;

import java.io.Writer;

/**
 * A {@link Writer} that buffers text line by line and discards each completed line.
 */
@Deprecated
public class LineWriter extends Writer {
    public StringBuilder buffer = new StringBuilder(128);
    public final String tag;

    public LineWriter(String tag) {
        this.tag = tag;
    }

    /** Empties the buffer. */
    public final void flushBuffer() {
        // An empty buffer is left alone; otherwise its whole contents are deleted.
        if (this.buffer.length() > 0) {
            this.buffer.toString();
            this.buffer.delete(0, buffer.length());
        }
    }

    @Override
    public void close() {
        flushBuffer();
    }

    @Override
    public void flush() {
        flushBuffer();
    }

    @Override
    public void write(char[] input, int offset, int length) {
        // Reads length characters starting at offset; text after the last newline stays buffered
        // until flush or close.
        for (int i = 0; i < length; ++i) {
            char ch = input[offset + i];

            if (ch == '\n') {
                flushBuffer();
            } else {
                buffer.append(ch);
            }
        }
    }
}
