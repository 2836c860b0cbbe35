/*
 * Callback told whether a drawable loaded or failed.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface DrawableListener {
    void onDrawableFailed(Drawable drawable);

    void onDrawableLoaded(Drawable drawable);
}
