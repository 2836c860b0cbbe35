/*
 * Static guard and convenience helpers. The require-style checks return their input when it
 * passes; on failure they run the message function only for its side effects and then throw null,
 * which raises a NullPointerException. The Default variants take a bit mask that swaps an omitted
 * predicate for one that always answers true, leaving only the null check. Other helpers test for
 * null or emptiness, run an action depending on equality, drain a generated sequence, and run a
 * block inside a ResourceScope that is always closed afterwards.
 */
package app.ble;

import java.util.Iterator;

import unnamed.BinaryFunction;
import unnamed.NullaryFunction;
import unnamed.RuntimeChecks;
import unnamed.UnaryFunction;
import unnamed.UnitValue;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.InlineMarker;
import kotlin.sequences.SequencesKt;

public final class ChecksKt {
   /**
    * A Boolean passes only when it is true and comes back reboxed; any other non-null value passes
    * as is. The second test is false only for null, so null always fails. Example: Boolean.FALSE
    * fails, while "abc" is returned unchanged.
    */
   private static final <T> T requireTrueValue(T value, NullaryFunction message) {
      if (value instanceof Boolean) {
         boolean booleanValue = (Boolean)value;
         if (!booleanValue) {
            // If the message function throws, its exception escapes instead of the
            // NullPointerException.
            message.invoke();
            throw null;
         } else {
            Boolean result = booleanValue;
            return (T)result;
         }
      } else {
         if (!(value instanceof Object)) {
            message.invoke();
            throw null;
         } else {
            return value;
         }
      }
   }

   /**
    * Null fails without ever calling the predicate; otherwise the predicate decides.
    */
   public static final <T> T requireMatching(T value, UnaryFunction<? super T, Boolean> predicate, NullaryFunction message) {
      if (value != null && predicate.invoke(value).booleanValue()) {
         return value;
      } else {
         message.invoke();
         throw null;
      }
   }

   /**
    * Bit 2 of the mask replaces the predicate with an always-true one. For example, mask 2 turns
    * this into a plain non-null check, whatever predicate was passed. The marker is never read.
    */
   public static Object requireMatchingDefault(Object value, UnaryFunction predicate, NullaryFunction message, int mask, Object marker) {
      if ((mask & 2) != 0) {
         predicate = (UnaryFunction) v -> Boolean.TRUE;
      }

      if (value != null && (Boolean)predicate.invoke(value)) {
         return value;
      } else {
         message.invoke();
         throw null;
      }
   }

   /**
    * Same behaviour as requireMatching.
    */
   public static final <T> T requireMatch(T value, UnaryFunction<? super T, Boolean> predicate, NullaryFunction message) {
      if (value != null && predicate.invoke(value).booleanValue()) {
         return value;
      } else {
         message.invoke();
         throw null;
      }
   }

   /**
    * Same as requireMatchingDefault, but bit 1 selects the always-true predicate.
    */
   public static Object requireMatchDefault(Object value, UnaryFunction predicate, NullaryFunction message, int mask, Object marker) {
      if ((mask & 1) != 0) {
         predicate = (UnaryFunction) v -> Boolean.TRUE;
      }

      if (value != null && (Boolean)predicate.invoke(value)) {
         return value;
      } else {
         message.invoke();
         throw null;
      }
   }

   /**
    * The condition is evaluated exactly once, so the value that passes the check is the value
    * returned.
    */
   public static final boolean requireTrue(NullaryFunction<Boolean> condition, NullaryFunction message) {
      boolean result = condition.invoke().booleanValue();
      if (!result) {
         message.invoke();
         throw null;
      } else {
         return result;
      }
   }

   /**
    * Both values must be non-null before the predicate runs; only then are they wrapped in a new
    * Pair.
    */
   public static final <T, U> Pair<T, U> pairIfMatch(T value, U other, BinaryFunction<? super T, ? super U, Boolean> predicate, NullaryFunction message) {
      if (value != null && other != null && predicate.invoke(value, other).booleanValue()) {
         return new Pair<>(value, other);
      } else {
         message.invoke();
         throw null;
      }
   }

   /**
    * Bit 4 of the mask makes the predicate always true, so only the two null checks remain.
    */
   public static Pair pairIfMatchDefault(Object value, Object other, BinaryFunction predicate, NullaryFunction message, int mask, Object marker) {
      if ((mask & 4) != 0) {
         predicate = (BinaryFunction) (a, b) -> Boolean.TRUE;
      }

      if (value != null && other != null && (Boolean)predicate.invoke(value, other)) {
         return new Pair<>(value, other);
      } else {
         message.invoke();
         throw null;
      }
   }

   /**
    * Whenever this returns, the result is true.
    */
   public static final boolean requireFlag(boolean condition, NullaryFunction message) {
      if (!condition) {
         message.invoke();
         throw null;
      } else {
         return condition;
      }
   }

   public static final boolean isNull(Object value) {
      return value == null;
   }

   public static final boolean isNotNull(Object value) {
      return value != null;
   }

   public static final boolean isNullOrEmpty(CharSequence sequence) {
      return sequence == null || sequence.length() == 0;
   }

   /**
    * Membership uses equals through ArraysKt.contains, so a null value matches a null element of
    * the array.
    */
   public static final <T> boolean isIn(T value, T... values) {
      return ArraysKt.contains(values, value);
   }

   /**
    * value must not be null, because getClass on null throws a NullPointerException.
    */
   public static final String simpleNameOf(Object value) {
      return value.getClass().getSimpleName();
   }

   /**
    * The type parameter is erased, so this returns Object's simple name whatever T is.
    */
   private static final <T> String simpleNameOfObject() {
      return Object.class.getSimpleName();
   }

   /**
    * When the two values compare equal under RuntimeChecks.areEqual, the action receives value,
    * cast unchecked to U.
    */
   public static final <T, U extends T> void ifEqual(T value, U other, UnaryFunction<? super U, UnitValue> action) {
      if (RuntimeChecks.areEqual(value, other)) {
         action.invoke((U)value);
      }

   }

   public static final <T, U extends T> void ifNotEqual(T value, U other, UnaryFunction<? super T, UnitValue> action) {
      if (!RuntimeChecks.areEqual(value, other)) {
         action.invoke(value);
      }

   }

   /**
    * Kotlin's generateSequence keeps calling source until it returns null, and each non-null
    * result goes to the action in turn. The loop only ends when source yields null.
    */
   public static final <T> void forEachSequence(NullaryFunction<? extends T> source, UnaryFunction<? super T, UnitValue> action) {
      Iterator iterator = SequencesKt.generateSequence(source).iterator();

      while(iterator.hasNext()) {
         Object element = iterator.next();
         action.invoke((T)element);
      }

   }

   /**
    * Returns a read-only list holding exactly one element.
    */
   public static final <T> Iterable<T> singletonIterable(T value) {
      return CollectionsKt.listOf(value);
   }

   /**
    * The scope is closed on both paths. If the block throws, closeFinally attaches any close
    * failure to that exception as suppressed and the block's exception propagates. On success, a
    * close failure propagates and the result is lost.
    */
   public static final <T> T useResources(UnaryFunction<? super ResourceScope, ? extends T> block) {
      ResourceScope scope = new ResourceScope();

      Object result;
      try {
         result = block.invoke(scope);
      } catch (Throwable e) {
         try {
            throw e;
         } finally {
            InlineMarker.finallyStart(1);
            CloseableKt.closeFinally(scope, e);
            InlineMarker.finallyEnd(1);
         }
      }

      InlineMarker.finallyStart(1);
      CloseableKt.closeFinally(scope, null);
      InlineMarker.finallyEnd(1);
      return (T)result;
   }
}
