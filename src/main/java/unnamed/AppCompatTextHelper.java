/*
 * Reads a TextView's AppCompat attributes once at inflation and keeps the compound-drawable tint
 * and tint mode in public fields, which applyCompoundDrawablesTints later pushes onto the
 * drawables. loadFromAttributes has to run first for the tint to be known. It applies the text
 * appearance's all-caps before the view's own textAllCaps, so an explicit value on the view wins.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.R;

/**
 * Applies AppCompat's text attributes to a TextView: the tint of its compound drawables and the
 * all-caps of its text appearance. (appcompat's own AppCompatTextHelper is package-private.)
 */
public class AppCompatTextHelper {
    public final TextView view;
    /**
     * Null means the attribute was not set, and applyCompoundDrawablesTints then leaves the
     * drawables' own tint untouched.
     */
    public ColorStateList drawableTint;
    public PorterDuff.Mode drawableTintMode;

    public AppCompatTextHelper(TextView view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        Context context = view.getContext();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppCompatTextView, defStyleAttr, 0);
        // -1 marks a missing textAppearance and is checked again after the array is recycled.
        int appearance = a.getResourceId(R.styleable.AppCompatTextView_android_textAppearance, -1);
        if (a.hasValue(R.styleable.AppCompatTextView_drawableTint)) {
            drawableTint = a.getColorStateList(R.styleable.AppCompatTextView_drawableTint);
        }
        if (a.hasValue(R.styleable.AppCompatTextView_drawableTintMode)) {
            drawableTintMode = parseTintMode(a.getInt(R.styleable.AppCompatTextView_drawableTintMode, -1));
        }
        boolean hasAllCaps = a.hasValue(R.styleable.AppCompatTextView_textAllCaps);
        boolean allCaps = a.getBoolean(R.styleable.AppCompatTextView_textAllCaps, false);
        // Every value needed after this point is already copied into locals or fields, since a
        // recycled TypedArray must not be read.
        a.recycle();
        // The appearance goes first so the view's own textAllCaps, applied next, overrides it: an
        // appearance with allCaps true and a view with textAllCaps false ends with caps off.
        if (appearance != -1) {
            onSetTextAppearance(context, appearance);
        }
        if (hasAllCaps) {
            view.setAllCaps(allCaps);
        }
    }

    public void applyCompoundDrawablesTints() {
        if (drawableTint == null && drawableTintMode == null) {
            return;
        }
        // getCompoundDrawablesRelative returns start, top, end and bottom, with null for empty
        // slots, which are skipped.
        for (Drawable drawable : view.getCompoundDrawablesRelative()) {
            if (drawable != null) {
                if (drawableTint != null) {
                    drawable.setTintList(drawableTint);
                }
                if (drawableTintMode != null) {
                    drawable.setTintMode(drawableTintMode);
                }
                // A stateful tint list picks its color from the drawable's state, so the state is
                // synced with the view's current one.
                if (drawable.isStateful()) {
                    drawable.setState(view.getDrawableState());
                }
            }
        }
    }

    public void onSetTextAppearance(Context context, int resId) {
        TypedArray a = context.obtainStyledAttributes(resId, R.styleable.TextAppearance);
        if (a.hasValue(R.styleable.TextAppearance_textAllCaps)) {
            view.setAllCaps(a.getBoolean(R.styleable.TextAppearance_textAllCaps, false));
        }
        a.recycle();
    }

    /** The tint mode of an attribute value, as the framework numbers them; null for an unknown one. */
    public static PorterDuff.Mode parseTintMode(int value) {
        // Any other value returns null, which leaves drawableTintMode unset, as if the attribute
        // were absent.
        switch (value) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return null;
        }
    }
}
