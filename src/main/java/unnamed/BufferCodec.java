/*
 * Contract for a byte-range codec: it is set up with a direction flag and Bouncy Castle
 * CipherParameters, then processes slices of input.
 */
package unnamed;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;

public interface BufferCodec  {
  void init(boolean encode, CipherParameters params) ;

  int getBlockSize();

  /**
   * Processes length bytes from offset; may throw InvalidCipherTextException.
   */
  byte[] process(byte[] input, int offset, int length) throws InvalidCipherTextException;

  int getOutputSize();
}
