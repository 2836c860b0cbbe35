/*
 * Byte element that takes a byte array in and hands one back out.
 */
package unnamed;

public interface ByteSource extends ByteElement {
    void writeBytes(byte[] tokens) throws LabelledString;

    byte[] toBytes();
}
