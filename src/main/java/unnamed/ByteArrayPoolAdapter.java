/*
 * Supplies the byte[] details a generic array pool needs: reading length, allocating, one byte per
 * element, and the tag naming this pool.
 */
package unnamed;

/**
 * Byte array adapter for an array pool.
 */
public final class ByteArrayPoolAdapter implements ArrayAdapterInterface<byte[]> {
  @Override
  public int getArrayLength(byte[] array) {
    return array.length;
  }

  @Override
  public byte[] newArray(int len) {
    return new byte[len];
  }

  @Override
  public int getElementSizeInBytes() {
    return 1;
  }

  @Override
  public String getTag() {
    return "ByteArrayPool";
  }
}
