package unnamed;

public interface BufferCodec  {
  void init(boolean encode, CodecParameters params) ;

  int getBlockSize();

  /**
   * Processes length bytes from offset; may throw CodecException.
   */
  byte[] process(byte[] input, int offset, int length) throws CodecException;

  int getOutputSize();
}
