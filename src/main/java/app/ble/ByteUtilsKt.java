package app.ble;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.nio.ByteBuffer;
import java.util.UUID;

import unnamed.RuntimeChecks;

public final class ByteUtilsKt {
    public static final byte[] uuidToBytes(UUID uuid) {
       RuntimeChecks.checkParameter(uuid, StringDecoder.decode("", 'm', (char)4));
       ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[16]);
       byteBuffer.putLong(uuid.getMostSignificantBits());
       byteBuffer.putLong(uuid.getLeastSignificantBits());
       byte[] result = byteBuffer.array();
       return result;
    }

   public static final String bytesToHex(byte[] bytes) {
      RuntimeChecks.checkParameter(bytes, StringDecoder.decodeKeyed("", '\u0002', 'P', (char)1));
      String hex = HexUtils.toHex(bytes);
       return hex;
   }

   public static final byte[] hexToBytes(String hex) {
       RuntimeChecks.checkParameter(hex, StringDecoder.decodeKeyed("", '\u0011', '\u00ba', (char)3));
       byte[] bytes = HexUtils.toBytes(hex);
      return bytes;
   }
}
