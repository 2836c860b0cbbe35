package unnamed;

import androidx.core.R;

/** Library attributes read in the app namespace. */
public final class AppAttrs {
    public static final int alpha = R.attr.alpha;
}
