/*
 * Exposes one SeosInputStream read as a no-argument function. Each invoke reads the next object
 * from the stream and rethrows any failure unchanged, so checked exceptions pass through an
 * interface that does not declare them.
 */
package app.ble;

import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;

import unnamed.LambdaBase;
import unnamed.NullaryFunction;

public final class ReadSeosObjectFunction extends LambdaBase implements NullaryFunction<SeosObject> {
   public final SeosInputStream stream;

   public ReadSeosObjectFunction(SeosInputStream stream) {
      super(0);
      this.stream = stream;
   }

   @Override
   public final SeosObject invoke() {
      try {
         return this.stream.readObject();
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   // Rethrows a checked throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original throwable itself is thrown. The RuntimeException
      // return type lets callers write throw at the call site.
      throw (T) thrown;
   }
}
