/*
 * Decodes the first two bytes of its data as the unsigned 16-bit parsedValue; decode always
 * returns true.
 */
package unnamed;

import com.brivono.fs.trframework.ByteUtils2;

public class IntFieldRecord extends ByteBlockRecord {
   public int parsedValue;

   @Override
   public boolean decode() {
      this.parsedValue = ByteUtils2.readUInt16(1, this.data, 0);
      return true;
   }

   public IntFieldRecord() {
      super(2);
   }

   public IntFieldRecord(int length) {
      super(length);
   }
}
