package unnamed;

import android.content.Context;

@Deprecated
public interface LegacyCallback {
  /**
   * Receives the context, image loader and request callback in one call.
   */
  void onCallback(Context context, ImageLoader imageLoader, ResultCallback requestCallback);
}
