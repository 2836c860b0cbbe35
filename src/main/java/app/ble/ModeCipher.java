package app.ble;

import unnamed.AesEngine;
import unnamed.BlockCipherMode;
import unnamed.CipherParams;
import unnamed.IsoPadding;
import unnamed.PaddedBlockMode;
import unnamed.PkcsPadding;
import unnamed.X923Padding;

public class ModeCipher extends CipherBase {
   public byte mode;
   public BlockCipherMode cipher;
   public boolean initialized;

   public ModeCipher(byte mode) {
      this.mode = mode;
   }

   private void initCipher(Key key) {
      if (key == null) {
         CryptoException.throwReason((short)2);
      }

      if (!key.isInitialized()) {
         CryptoException.throwReason((short)2);
      }

      if (!(key instanceof AesKey)) {
         CryptoException.throwReason((short)1);
      }

      AesKey k = (AesKey)key;
      switch(this.mode) {
      case 1:
         this.cipher = new BlockCipherMode(new AesEngine(k.createKey()));
         break;
      case 2:
         this.cipher = new PaddedBlockMode(new AesEngine(k.createKey()), new PkcsPadding());
         break;
      case 3:
         this.cipher = new PaddedBlockMode(new AesEngine(k.createKey()), new IsoPadding());
         break;
      case 4:
         this.cipher = new PaddedBlockMode(new AesEngine(k.createKey()), new X923Padding());
         break;
      case 5:
         this.cipher = new BlockCipherMode(k.createKey());
         break;
      case 6:
         this.cipher = new PaddedBlockMode(k.createKey(), new PkcsPadding());
         break;
      case 7:
         this.cipher = new PaddedBlockMode(k.createKey(), new IsoPadding());
         break;
      case 8:
         this.cipher = new PaddedBlockMode(k.createKey(), new X923Padding());
         break;
      case 13:
         this.cipher = new BlockCipherMode(new AesEngine(k.createKey()));
         break;
      case 14:
         this.cipher = new BlockCipherMode(k.createKey());
         // falls through: this mode still ends with reason 3
      default:
         CryptoException.throwReason((short)3);
      }

   }

   @Override
   public void encryptUpdate(Key key, byte encryptMode, byte[] src, short srcOffset, short length) throws CryptoException {
      switch(this.mode) {
      case 1:
      case 2:
      case 3:
      case 4:
         if (length != 8) {
            CryptoException.throwReason((short)1);
         }
         break;
      case 5:
      case 6:
      case 7:
      case 8:
         CryptoException.throwReason((short)1);
         break;
      default:
         break;
      }

      this.initCipher(key);
      byte[] iv = ArrayUtil.newBuffer(length, (byte)1);
      Util.arrayCopyNonAtomic(src, srcOffset, iv, (short)0, length);

      this.cipher.init(encryptMode == 2, new CipherParams(((AesKey)key).getKeyData(), iv));
      this.initialized = true;
   }

   @Override
   public byte getMode() {
      return this.mode;
   }

   @Override
   public void processAad(Key key, byte encryptMode) throws CryptoException {
      this.initCipher(key);
      this.cipher.init(encryptMode == 2, ((AesKey)key).getKeyData());
      this.initialized = true;
   }

   @Override
   public short update(byte[] src, short srcOffset, short length, byte[] dest, short destOffset) throws CryptoException {
      if (!this.initialized) {
         CryptoException.throwReason((short)4);
      }

      return (short)this.cipher.processBytes(src, srcOffset, length, dest, destOffset);
   }

   @Override
   public short doFinal(byte[] src, short srcOffset, short length, byte[] dest, short destOffset) throws CryptoException {
      if (!this.initialized) {
         CryptoException.throwReason((short)4);
      }

      short decLen = (short)this.cipher.processBytes(src, srcOffset, length, dest, destOffset);

      int finalLen;
      try {
         finalLen = this.cipher.finish(dest, destOffset + decLen);
      } catch (Exception e) {
         CryptoException.throwReason((short)5);
         return -1;
      }

      return (short)(finalLen + decLen);
   }
}
