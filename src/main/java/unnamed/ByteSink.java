/*
 * Accepts bytes written either as an array slice or whole.
 */
package unnamed;

public interface ByteSink {
    void write(byte[] bytes, int offset, int length);

    void writeBytes(byte[] bytes);
}
