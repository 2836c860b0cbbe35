/*
 * Deprecated hook that receives a context, the Glide instance and its registry.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

@Deprecated
public interface LegacyCallback {
  void onCallback(Context context, Glide imageLoader, Registry requestCallback);
}
