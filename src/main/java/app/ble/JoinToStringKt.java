/*
 * Joins items into one string with a separator, no prefix or suffix and no length limit. By
 * default each item is turned into text with String.valueOf.
 */
package app.ble;

import kotlin.collections.CollectionsKt;
import unnamed.UnaryFunction;

public final class JoinToStringKt {
   public static final <T> String joinToString(CharSequence separator, Iterable<? extends T> iterable) {
      return joinToStringDefault(separator, iterable, (UnaryFunction)null, 4, (Object)null);
   }

   /**
    * Bit 4 of the mask swaps in StringifyFunction whatever transform is passed; the two-argument
    * overload always sets it.
    */
   public static String joinToStringDefault(CharSequence separator, Iterable iterable, UnaryFunction transform, int mask, Object marker) {
      return joinToString(separator, iterable, (mask & 4) != 0 ? StringifyFunction.INSTANCE : transform);
   }

   public static final <T> String joinToString(CharSequence separator, Iterable<? extends T> iterable, UnaryFunction<? super T, String> transform) {
      // A limit of -1 means nothing is truncated, so "..." never appears. Example: [1, null, 3]
      // with ", " gives "1, null, 3".
      return CollectionsKt.joinToString(iterable, separator, "", "", -1, "...", transform);
   }
}
