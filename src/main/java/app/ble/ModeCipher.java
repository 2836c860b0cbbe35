/*
 * Implements a Java Card style cipher on top of Bouncy Castle: the mode byte picks a chaining mode
 * and padding, and the block cipher comes from a SecureKey. One of the two init overloads must run
 * first. It checks the key, builds a fresh buffered cipher and sets the initialized flag. Only
 * then may update and doFinal process data.
 */
package app.ble;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.paddings.X923Padding;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class ModeCipher extends CipherBase {
   /**
    * Selects the chaining and padding; set once in the constructor and read on each init.
    */
   public byte mode;
   public BufferedBlockCipher cipher;
   /**
    * Stays false until an init succeeds; update and doFinal throw reason 4 while it is false.
    */
   public boolean initialized;

   public ModeCipher(byte mode) {
      this.mode = mode;
   }

   /**
    * Checks run in order: a null or uninitialized key fails with reason 2, and a key that is not a
    * SecureKey fails with reason 1. A new cipher is built on every call, so re-init discards any
    * buffered data.
    */
   private void initCipher(Key key) {
      if (key == null) {
         CryptoException.throwIt((short)2);
      }

      if (!key.isInitialized()) {
         CryptoException.throwIt((short)2);
      }

      if (!(key instanceof SecureKey)) {
         CryptoException.throwIt((short)1);
      }

      SecureKey k = (SecureKey)key;
      // Modes 1–4 wrap the block cipher in CBC and modes 5–8 use it bare, each with no padding,
      // PKCS7, ISO 7816-4 or X9.23 in that order; unlisted modes fail with reason 3.
      switch(this.mode) {
      case 1:
         this.cipher = new BufferedBlockCipher(new CBCBlockCipher(k.createKey()));
         break;
      case 2:
         this.cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(k.createKey()), new PKCS7Padding());
         break;
      case 3:
         this.cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(k.createKey()), new ISO7816d4Padding());
         break;
      case 4:
         this.cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(k.createKey()), new X923Padding());
         break;
      case 5:
         this.cipher = new BufferedBlockCipher(k.createKey());
         break;
      case 6:
         this.cipher = new PaddedBufferedBlockCipher(k.createKey(), new PKCS7Padding());
         break;
      case 7:
         this.cipher = new PaddedBufferedBlockCipher(k.createKey(), new ISO7816d4Padding());
         break;
      case 8:
         this.cipher = new PaddedBufferedBlockCipher(k.createKey(), new X923Padding());
         break;
      // Modes 13 and 14 build the same ciphers as modes 1 and 5.
      case 13:
         this.cipher = new BufferedBlockCipher(new CBCBlockCipher(k.createKey()));
         break;
      case 14:
         this.cipher = new BufferedBlockCipher(k.createKey());
         break;
      default:
         CryptoException.throwIt((short)3);
      }

   }

   @Override
   public void init(Key key, byte encryptMode, byte[] src, short srcOffset, short length) throws CryptoException {
      // CBC modes 1–4 need an IV of exactly 8 bytes, modes 5–8 reject any IV, and other modes
      // accept any length here.
      switch(this.mode) {
      case 1:
      case 2:
      case 3:
      case 4:
         if (length != 8) {
            CryptoException.throwIt((short)1);
         }
         break;
      case 5:
      case 6:
      case 7:
      case 8:
         CryptoException.throwIt((short)1);
         break;
      default:
         break;
      }

      this.initCipher(key);
      byte[] iv = JCSystem.makeTransientByteArray(length, (byte)1);
      Util.arrayCopyNonAtomic(src, srcOffset, iv, (short)0, length);

      // The Java Card encrypt mode value 2 maps to forEncryption true; any other value decrypts.
      this.cipher.init(encryptMode == 2, new ParametersWithIV(((SecureKey)key).getKeyParameters(), iv));
      this.initialized = true;
   }

   @Override
   public byte getMode() {
      return this.mode;
   }

   @Override
   public void init(Key key, byte encryptMode) throws CryptoException {
      this.initCipher(key);
      this.cipher.init(encryptMode == 2, ((SecureKey)key).getKeyParameters());
      this.initialized = true;
   }

   @Override
   public short update(byte[] src, short srcOffset, short length, byte[] dest, short destOffset) throws CryptoException {
      if (!this.initialized) {
         CryptoException.throwIt((short)4);
      }

      return (short)this.cipher.processBytes(src, srcOffset, length, dest, destOffset);
   }

   @Override
   public short doFinal(byte[] src, short srcOffset, short length, byte[] dest, short destOffset) throws CryptoException {
      if (!this.initialized) {
         CryptoException.throwIt((short)4);
      }

      // Example: PKCS7 mode 2 encrypting 20 bytes with an 8-byte block gives 16 bytes here and 8
      // from doFinal, so 24 is returned.
      short decLen = (short)this.cipher.processBytes(src, srcOffset, length, dest, destOffset);

      int finalLen;
      try {
         finalLen = this.cipher.doFinal(dest, destOffset + decLen);
      } catch (Exception e) {
         CryptoException.throwIt((short)5);
         return -1;
      }

      return (short)(finalLen + decLen);
   }
}
