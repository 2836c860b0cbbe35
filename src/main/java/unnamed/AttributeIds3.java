package unnamed;

import com.touchcamp.R;

/**
 * The attribute sets the app's custom views read (res/values/attrs.xml), in the index order each
 * view reads them.
 */
public final class AttributeIds3 {
    public static final int[] LU_FONT_ICON = R.styleable.LuFontIcon;
    public static final int[] ACCESS_FEATURE_ITEM = R.styleable.AccessFeatureItem;
    public static final int[] CUSTOM_TOOLBAR_ITEM = R.styleable.CustomToolbarItem;
    public static final int[] DATE_PICKER_VIEW = R.styleable.DatePickerView;
    public static final int[] ICON_BUTTON_VIEW = R.styleable.IconButtonView;
    public static final int[] ICON_TEXT_VIEW = R.styleable.IconTextView;
    public static final int[] MAX_WIDTH = R.styleable.MaxWidth;
    public static final int[] ATTRS = MAX_WIDTH;
}
