/*
 * Wraps a fresh drawable made from a shared TintState and applies that state's tint.
 * getConstantState hands back the same state the drawable was built with.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

/** Draws a new drawable of the state's delegate, tinted with the state's tint list and mode. */
public class TintedDrawable extends DrawableWrapper {
    public static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;

    public final TintState state;

    public TintedDrawable(TintState state, Resources res) {
        super(newDelegate(state, res));
        this.state = state;
        // The delegate is null when the state has none, so tinting is skipped; a null tint list
        // keeps the delegate's own tint, while the mode is always set.
        Drawable drawable = getWrappedDrawable();
        if (drawable != null) {
            if (state.tintList != null) {
                drawable.setTintList(state.tintList);
            }
            drawable.setTintMode(state.tintMode);
        }
    }

    static Drawable newDelegate(TintState state, Resources res) {
        Drawable.ConstantState delegate = state.delegate;
        // With resources, newDrawable(res) builds against them; without them, the no-argument form
        // is used.
        return delegate == null ? null : res != null ? delegate.newDrawable(res) : delegate.newDrawable();
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }
}
