/*
 * Swaps Typeface's static system fonts by reflection, so text that uses a built-in family renders
 * with a supplied Typeface. overrideFontFromAsset loads the font from app assets and passes it to
 * overrideSystemFont.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class FontOverrider {

    public static void overrideSystemFont(String fieldName, Typeface typeface) {
        // Only on API level 21, the private sSystemFontMap is replaced with a new map that holds
        // just the "serif" entry. Any other fieldName, matched case-insensitively, returns without
        // change. On other levels, the static Typeface field with exactly the name fieldName is
        // set. Reflection failures are printed, not thrown.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            Map<String, Typeface> newMap = new HashMap<>();
            if (!fieldName.toLowerCase().equals("serif")) {
                return;
            }

            // Note: This will impact all serif font rendering
            newMap.put("serif", typeface);

            try {
                final Field staticField = Typeface.class.getDeclaredField("sSystemFontMap");
                staticField.setAccessible(true);
                staticField.set(null, newMap);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        } else {
            try {
                final Field staticField = Typeface.class.getDeclaredField(fieldName);
                staticField.setAccessible(true);
                staticField.set(null, typeface);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public static void overrideFontFromAsset(Context context, String fieldName, String fontAssetPath) {
        Typeface newFont = Typeface.createFromAsset(context.getAssets(), fontAssetPath);
        FontOverrider.overrideSystemFont(fieldName, newFont);
    }
}
