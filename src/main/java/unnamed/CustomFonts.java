package unnamed;

import android.content.Context;

import com.touchcamp.R;

/**
 * For the apps with their own fonts: the regular font (font_name.font_name_ext) replaces the
 * default and sans-serif typefaces, and bold_font the default bold one.
 */
public class CustomFonts {

    public static void setup(Context context) {
        String font = context.getString(R.string.font_name);
        if (font.length() > 0) {
            String path = "fonts/" + font + "." + context.getString(R.string.font_name_ext);
            FontOverrider.overrideFontFromAsset(context, "DEFAULT", path);
            FontOverrider.overrideFontFromAsset(context, "SANS_SERIF", path);
        }
        String bold = context.getString(R.string.bold_font);
        if (bold.length() > 0) {
            FontOverrider.overrideFontFromAsset(context, "DEFAULT_BOLD", "fonts/" + bold);
        }
    }
}
