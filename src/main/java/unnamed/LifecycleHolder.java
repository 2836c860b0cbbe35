/*
 * Exposes an androidx Lifecycle through one getter.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

public interface LifecycleHolder {
   Lifecycle getLifecycle();
}
