/*
 * Builds the reader APDU session on first demand: invoke creates it from the stored keys and opens
 * it before returning, so callers always receive an opened session.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.MobileKeys;

import unnamed.st;
import kotlin.jvm.functions.Function0;

public final class SessionInitializer extends st implements Function0<ReaderApduSession> {
   public final MobileKeys keys;

   @Override
   public final ReaderApduSession invoke() {
      try {
         ReaderApduSession seosSession = new ReaderApduSession(this.keys);
         seosSession.openSession();
         return seosSession;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public SessionInitializer(MobileKeys keys) {
      super(0);
      this.keys = keys;
   }

   // Rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The unchecked cast lets any throwable, checked ones included, leave invoke unchanged.
      throw (T) thrown;
   }
}
