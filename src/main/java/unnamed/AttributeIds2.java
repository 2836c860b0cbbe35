package unnamed;

import androidx.core.R;

/** The attributes of a color state list item (androidx.core's ColorStateListItem) and their indices. */
public final class AttributeIds2 {
    public static final int[] colorStateListItem = R.styleable.ColorStateListItem;
    public static final int itemColor = R.styleable.ColorStateListItem_android_color;
    public static final int itemAlpha = R.styleable.ColorStateListItem_android_alpha;
    public static final int itemFallbackAlpha = R.styleable.ColorStateListItem_alpha;
}
