/*
 * Registers and unregisters a caller's touch exploration callback on the Android
 * AccessibilityManager by wrapping it in TouchListenerWrapper, the type the platform accepts. Each
 * call builds a new wrapper, so removal finds the registered one through the wrapper's equals and
 * hashCode, which defer to the wrapped listener. Both methods return the manager's result, or
 * false when the device is below API level 19 or the listener is null.
 */
package unnamed;

import android.os.Build;
import android.view.accessibility.AccessibilityManager;

public final class AccessibilityHelper {
   public static boolean addTouchExplorationStateChangeListener(AccessibilityManager manager, TouchListener listener) {
      // The listener methods on AccessibilityManager exist from API level 19, so older devices
      // return false without reaching the manager.
      if (Build.VERSION.SDK_INT >= 19) {
         // A null listener yields false before any wrapper is built; the wrapper's equals and
         // hashCode call methods on the wrapped listener.
         if (listener == null) {
            return false;
         } else {
            TouchListenerWrapper wrapper = new TouchListenerWrapper(listener);
            return manager.addTouchExplorationStateChangeListener(wrapper);
         }
      } else {
         return false;
      }
   }

   public static boolean removeTouchExplorationStateChangeListener(AccessibilityManager manager, TouchListener listener) {
      if (Build.VERSION.SDK_INT >= 19) {
         if (listener == null) {
            return false;
         } else {
            // Removal works because wrappers compare equal by their wrapped listener
            TouchListenerWrapper wrapper = new TouchListenerWrapper(listener);
            return manager.removeTouchExplorationStateChangeListener(wrapper);
         }
      } else {
         return false;
      }
   }

   public interface TouchListener {
      void onTouchExplorationStateChanged(boolean enabled);
   }

   /**
    * Forwards each state change to the wrapped listener unchanged.
    */
   public static final class TouchListenerWrapper implements AccessibilityManager.TouchExplorationStateChangeListener {
      public final TouchListener listener;

      public TouchListenerWrapper(TouchListener listener) {
         this.listener = listener;
      }

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof TouchListenerWrapper)) {
            return false;
         } else {
            TouchListenerWrapper wrapper = (TouchListenerWrapper)other;
            return this.listener.equals(wrapper.listener);
         }
      }

      @Override
      public int hashCode() {
         return this.listener.hashCode();
      }

      @Override
      public void onTouchExplorationStateChanged(boolean enabled) {
         this.listener.onTouchExplorationStateChanged(enabled);
      }
   }
}
