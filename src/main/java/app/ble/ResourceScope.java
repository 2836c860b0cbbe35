/*
 * Collects Closeables as they are registered and closes them in reverse order. Every one is
 * attempted even when some fail, and the first failure is rethrown once all have been tried.
 */
package app.ble;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public final class ResourceScope implements Closeable {
   /**
    * Not cleared by close, so a second close closes every registered resource again.
    */
   private List<Closeable> closeables = new ArrayList<>();

   /**
    * Returns its argument so a resource can be registered where it is created. Registering the
    * same object twice makes it close twice.
    */
   public final <T extends Closeable> T register(T closeable) {
      this.closeables.add(closeable);
      return closeable;
   }

   @Override
   public final void close() {
      Throwable firstError = null;
      List<Closeable> closeables = this.closeables;
      if (!closeables.isEmpty()) {
         ListIterator<Closeable> iterator = closeables.listIterator(closeables.size());

         // Close in reverse order of registration, keeping the first failure
         while(iterator.hasPrevious()) {
            Closeable it = iterator.previous();

            try {
               it.close();
            } catch (Throwable e) {
               // Later failures are dropped, not attached as suppressed. Example: with A, B, C
               // registered and both B and A failing, close runs C, B, A and throws B's error.
               if (firstError == null) {
                  firstError = e;
               }
            }
         }
      }

      if (firstError != null) {
         throw sneakyThrow(firstError);
      }
   }

   // Rethrows a checked throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
