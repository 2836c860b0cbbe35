/*
 * Mutable holder for one value, with a shared empty instance reached through a companion object,
 * so each empty() call returns the same EMPTY box cast to the requested type.
 */
package app.ble;

import app.ble.ConfigBuilderMarker;

public final class Box<T> {
   public static final Companion Companion = new Companion((ConfigBuilderMarker)null);
   /**
    * Built with the private constructor, so its value starts as null.
    */
   private static final Box<Object> EMPTY = new Box<>();
   private T value;

   private Box() {
   }

   public Box(T value) {
      this.value = value;
   }

   public final T getValue() {
      return this.value;
   }

   public final void setValue(T value) {
      this.value = value;
   }

   public static final <T> Box<T> empty() {
      return Companion.emptyInstance();
   }

   public static final Box getEmpty() {
      return EMPTY;
   }

   public static final class Companion {
      private Companion() {
      }

      public final <T> Box<T> emptyInstance() {
         Box box = Box.getEmpty();
         return box;
      }

      /**
       * The marker argument is ignored; this only delegates to the private constructor.
       */
      public Companion(ConfigBuilderMarker marker) {
         this();
      }
   }
}
