/*
 * Finds the script subtag of a Locale, choosing a source by API level. From N on it uses ICU's
 * ULocale, from LOLLIPOP up to N a reflected addLikelySubtags(Locale), and below LOLLIPOP
 * reflected string-based addLikelySubtags and getScript. The static block fills the two Method
 * fields once per class load. Below LOLLIPOP a failed lookup leaves both null so the string
 * helpers fall back, while from LOLLIPOP up to N a failure throws IllegalStateException during
 * class initialization.
 */
package unnamed;

import android.icu.util.ULocale;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public final class LocaleScriptHelper {

    /**
     * Takes a String below LOLLIPOP and a Locale from LOLLIPOP up to N; from N on it is never
     * looked up and stays null.
     */
    public static Method sAddLikelySubtagsMethod;
    public static Method sGetScriptMethod;

    static {
        // Find methods required by the helper.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                Class<?> icuClass = Class.forName("libcore.icu.ICU");
                sGetScriptMethod = icuClass.getMethod("getScript", String.class);
                sAddLikelySubtagsMethod = icuClass.getMethod("addLikelySubtags", String.class);
            } catch (Exception e) {
                sGetScriptMethod = null;
                sAddLikelySubtagsMethod = null;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                Class<?> icuClass = Class.forName("libcore.icu.ICU");
                sAddLikelySubtagsMethod = icuClass.getMethod("addLikelySubtags", Locale.class);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static String getScriptFromLocale(Locale locale) {
        // Adds the likely subtags to the locale's string form, or returns it unchanged
        String localeString = locale.toString();
        try {
            if (sAddLikelySubtagsMethod != null) {
                return (String) sAddLikelySubtagsMethod.invoke(null, localeString);
            } else {
                return localeString;
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            return localeString;
        }
    }

    /**
     * Returns null when getScript was not found or the call fails, and getScript2 passes that null
     * on to its caller.
     */
    public static String getScriptFromTag(String tag) {
        try {
            if (sGetScriptMethod != null) {
                return (String) sGetScriptMethod.invoke(null, tag);
            } else {
                return null;
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            return null;
        }
    }

    public static String getScript2(Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return ULocale.addLikelySubtags(ULocale.forLocale(locale)).getScript();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                return ((Locale) sAddLikelySubtagsMethod.invoke(null, locale)).getScript();
            } catch (InvocationTargetException | IllegalAccessException e) {
                // OK try to use the locale
            }
            // Reached when the reflective call throws; falls back to the script the locale already
            // carries, without likely-subtag expansion.
            return locale.getScript();
        } else {
            String tag = getScriptFromLocale(locale);
            if (tag != null) {
                return getScriptFromTag(tag);
            }
            return null;
        }
    }
}
