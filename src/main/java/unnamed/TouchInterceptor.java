/*
 * Declares one callback that receives a MotionEvent and returns a boolean decision.
 */
package unnamed;

import android.view.MotionEvent;

public interface TouchInterceptor {
  boolean intercept(MotionEvent event);
}
