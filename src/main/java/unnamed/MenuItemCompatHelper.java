/*
 * Static helpers that apply newer menu-item features to any MenuItem. Each setter sends the value
 * to SupportMenuItem when the item implements it. Otherwise it calls the framework MenuItem method
 * only on Android O (API 26) or later. On older versions a plain MenuItem is left unchanged, with
 * no error and no effect.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.MenuItem;

import androidx.core.internal.view.SupportMenuItem;
import androidx.core.view.ActionProvider;

/**
 * Helper for accessing features in {@link MenuItem}.
 */
public final class MenuItemCompatHelper {

    /**
     * For a SupportMenuItem this returns whatever setSupportActionProvider returns. Any other item
     * is returned as is, and the provider is not attached.
     */
    public static MenuItem wrap(MenuItem item, ActionProvider supportItem) {
        if (item instanceof SupportMenuItem) {
            return ((SupportMenuItem) item).setSupportActionProvider(supportItem);
        }

        return item;
    }

    public static void setAlphabeticShortcut2(MenuItem item, char alphaChar, int alphaModifiers) {
        if (item instanceof SupportMenuItem) {
            ((SupportMenuItem) item).setAlphabeticShortcut(alphaChar, alphaModifiers);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The two-argument, modifier-aware shortcut setter on the framework MenuItem exists
            // only from API 26, so below that this branch is skipped.
            item.setAlphabeticShortcut(alphaChar, alphaModifiers);
        }
    }

    public static void setContentDescription2(MenuItem item, CharSequence contentDescription) {
        if (item instanceof SupportMenuItem) {
            ((SupportMenuItem) item).setContentDescription(contentDescription);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            item.setContentDescription(contentDescription);
        }
    }

    public static void setIconTintList2(MenuItem item, ColorStateList tint) {
        if (item instanceof SupportMenuItem) {
            ((SupportMenuItem) item).setIconTintList(tint);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A plain MenuItem before API 26 keeps its icon tint unchanged.
            item.setIconTintList(tint);
        }
    }

    public static void setIconTintMode2(MenuItem item, PorterDuff.Mode tintMode) {
        if (item instanceof SupportMenuItem) {
            ((SupportMenuItem) item).setIconTintMode(tintMode);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            item.setIconTintMode(tintMode);
        }
    }

    public static void setNumericShortcut2(MenuItem item, char numericChar, int numericModifiers) {
        if (item instanceof SupportMenuItem) {
            ((SupportMenuItem) item).setNumericShortcut(numericChar, numericModifiers);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // As with the alphabetic shortcut, the numeric shortcut modifiers reach a plain
            // MenuItem only on API 26 and later.
            item.setNumericShortcut(numericChar, numericModifiers);
        }
    }

    public static void setTooltipText2(MenuItem item, CharSequence tooltipText) {
        if (item instanceof SupportMenuItem) {
            ((SupportMenuItem) item).setTooltipText(tooltipText);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            item.setTooltipText(tooltipText);
        }
    }
}
