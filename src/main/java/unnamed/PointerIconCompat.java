/*
 * Wraps a platform PointerIcon in an untyped holder; below API 24, where PointerIcon is
 * unavailable, getSystemIcon returns a wrapper holding null.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.PointerIcon;

public final class PointerIconCompat {

  public Object a;

  public PointerIconCompat(Object realIcon) {
    this.a = realIcon;
  }

  public static PointerIconCompat getSystemIcon(Context tContext, int t) {
    if (Build.VERSION.SDK_INT >= 24) {
      return new PointerIconCompat(PointerIcon.getSystemIcon(tContext, t));
    }
    return new PointerIconCompat(null);
  }

  public Object a() {
    return a;
  }

}
